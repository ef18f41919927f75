// Placeholder so FcmHelper compiles; the issue that brings in app.profile.UserProfileService deletes this file.
package app.profile;

public class UserProfileService {
    public void updateProfile(String uid, String email, String firstName, String lastName, String phone) {
    }

    public void deleteProfile(String uid) {
    }
}
