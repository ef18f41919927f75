// Placeholder so FcmHelper compiles; the issue that brings in the Firebase Auth stand-in deletes this file.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();

    public abstract String f();

    public abstract Task delete();

    public abstract Task reauthenticate(AuthCredential credential);

    public abstract Task updateEmail(String email);

    public abstract Task updateProfile(UserProfileChangeRequest request);
}
