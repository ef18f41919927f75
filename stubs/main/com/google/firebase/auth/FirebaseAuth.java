// Stand-in for Firebase Authentication: e-mail and password accounts kept in memory, and the one signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    final Map<String, FirebaseUser> users = new HashMap<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        // Firebase fails with FirebaseAuthInvalidUserException or
        // FirebaseAuthInvalidCredentialsException, not IllegalStateException.
        if (user == null || !user.password.equals(password))
            return failure("Wrong e-mail address or password");
        currentUser = user;
        return done(user, null);
    }

    public synchronized Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        // Firebase fails here with FirebaseAuthUserCollisionException and also rejects passwords
        // under six characters, which this stub accepts.
        if (users.containsKey(email))
            return failure("The e-mail address is already in use");
        currentUser = new FirebaseUser(this, UUID.randomUUID().toString(), email, password);
        users.put(email, currentUser);
        return done(currentUser, null);
    }

    static <T> Task<T> failure(String message) {
        return done(null, new IllegalStateException(message));
    }

    /** A task already completed with the result or the failure. */
    static <T> Task<T> done(T result, Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (exception == null)
            source.setResult(result);
        else
            source.setException(exception);
        return source.getTask();
    }
}
