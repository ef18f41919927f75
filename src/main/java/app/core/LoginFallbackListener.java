/*
 * Continues the sign-in started by FcmHelper.updateAccount when the email is unchanged. It carries
 * everything needed for a second attempt and hands itself to RetryLoginListener, which reads these
 * fields. A successful first sign-in updates the profile. A failed one retries with the new email
 * and the same password.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

class LoginFallbackListener implements OnCompleteListener {
    /**
     * These fields are package-private and final so that RetryLoginListener can read them after
     * the retry.
     */
    final FcmHelper fcmHelper;
    final FirebaseUser user;
    final String email;
    final FirebaseAuth firebaseAuth;
    final String password;
    final Activity activity;
    final String firstName;
    final String lastName;
    final String phone;

    LoginFallbackListener(FcmHelper fcmHelper, FirebaseUser user, String email, FirebaseAuth firebaseAuth, String password, Activity activity, String firstName, String lastName, String phone) {
        this.fcmHelper = fcmHelper;
        this.user = user;
        this.email = email;
        this.firebaseAuth = firebaseAuth;
        this.password = password;
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
    }

    @Override
    public void onComplete(Task task) {
        if(!task.isSuccessful()) {
            // The user object was captured before sign-in, so its email is still the old one here.
            Log.e("FcmHelper", "Firebase login failed " + user.getEmail() + " try again with " + email);
            // try again with the new email
            firebaseAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(activity, new RetryLoginListener(this));
        }
        else {
            // On success, the profile is written with the user's current email, not with the email
            // parameter.
            FcmHelper.updateFirebaseProfile(user, firstName, lastName, user.getEmail(), phone);
            Log.i("FcmHelper", "Firebase login succeed " + user.getEmail() + " " + user.getDisplayName());
        }
    }
}
