// Placeholder so FcmHelper compiles; the issue that brings in the Firebase Auth stand-in deletes this file.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task signInWithEmailAndPassword(String email, String password) {
        return null;
    }

    public Task createUserWithEmailAndPassword(String email, String password) {
        return null;
    }
}
