/*
 * Handles the second sign-in, made with the new email. Failure is only logged. Success writes the
 * profile with the new email, using the user and names held by the LoginFallbackListener.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RetryLoginListener implements OnCompleteListener {
    final LoginFallbackListener loginListener;

    RetryLoginListener(LoginFallbackListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onComplete(Task task) {
        if(!task.isSuccessful()) {
            Log.e("FcmHelper", "Firebase login failed " + loginListener.email);
        }
        else {
            FcmHelper.updateFirebaseProfile(loginListener.user, loginListener.firstName, loginListener.lastName, loginListener.email, loginListener.phone);
            Log.i("FcmHelper", "Firebase login succeed " + loginListener.email + " " + loginListener.user.getDisplayName());
        }
    }
}
