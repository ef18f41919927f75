// Placeholder so FcmHelper compiles; the issue that brings in the Firebase Auth stand-in deletes this file.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential();
    }
}
