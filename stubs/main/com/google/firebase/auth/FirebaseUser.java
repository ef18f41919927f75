// Stand-in for Firebase Authentication's user: its id, e-mail address, password and display name.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    final String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request built without setDisplayName clears the name here; Firebase leaves the name
        // unchanged.
        displayName = request.displayName;
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!credential.email.equals(email) || !credential.password.equals(password))
            return FirebaseAuth.failure("Wrong e-mail address or password");
        return FirebaseAuth.done(null, null);
    }

    /**
     * Firebase may refuse this without a recent sign-in
     * (FirebaseAuthRecentLoginRequiredException); this stub never does.
     */
    public Task<Void> updateEmail(String newEmail) {
        synchronized (auth) {
            if (auth.users.containsKey(newEmail))
                return FirebaseAuth.failure("The e-mail address is already in use");
            auth.users.remove(email);
            email = newEmail;
            auth.users.put(email, this);
        }
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> delete() {
        synchronized (auth) {
            auth.users.remove(email);
            if (auth.currentUser == this)
                auth.currentUser = null;
        }
        return FirebaseAuth.done(null, null);
    }
}
