// Placeholder so FcmHelper compiles; the issue that brings in the Firebase Auth stand-in deletes this file.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    public static class Builder {
        public Builder setDisplayName(String name) {
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest();
        }
    }
}
