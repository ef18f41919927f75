// Stand-in for Firebase Authentication's e-mail provider: makes the credential of an e-mail address and password.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
