/*
 * Links the device and account to Firebase and to the app's HTTP server. Push tokens come from
 * FirebaseMessaging, either in register, in fetchToken or as a pending token. Every one goes
 * through storeAndRegister, which saves it in App and then posts it to the server in a
 * RegisterTokenTask. updateTopicSubscription subscribes or unsubscribes from App settings, then
 * makes sure a token gets registered. updateAccount keeps the Firebase Auth user in step with the
 * profile, using a password built from a resource integer and the phone number. Failures are
 * logged, not reported to callers.
 */
package app.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanenor.tma.application.App;

import api.ApiClient;
import app.ids.AppResources;
import app.model.ServerResponse;
import app.profile.UserProfileService;

public class FcmHelper {

    /**
     * doInBackground runs the network call on a worker thread, and onPostExecute runs on the main
     * thread.
     */
    private class RegisterTokenTask extends AsyncTask<Void, Void, ServerResponse> {
        private String token;
        private String userId;
        private boolean forceRefresh;

        public RegisterTokenTask(String token, String userId, boolean forceRefresh) {
            this.token = token;
            this.userId = userId;
            this.forceRefresh = forceRefresh;
        }

        protected ServerResponse sendRegistration(Void... params) {
            // A new client is built for each call from the App's current API address and session
            // token.
            ApiClient client = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());
            return client.register(token, userId, forceRefresh);
        }

        protected void handleResult(ServerResponse response) {
            // The server response is handed to the base class unchanged, and nothing here inspects
            // it.
            super.onPostExecute(response);
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            return sendRegistration(params);
        }

        @Override
        protected void onPostExecute(ServerResponse serverResponse) {
            handleResult(serverResponse);
        }
    }

    private void fetchToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("FcmHelper", "getInstanceId failed", task.getException());
                        return;
                    }

                    String token = task.getResult();
                    // The user id is read from the App account when the token arrives, not when
                    // the request starts.
                    String userId = App.getInstance().getAccount().getId();
                    storeAndRegister(token, userId, true);
                });
    }

    /**
     * After a login: registers this device's push token for the account with the HTTP server.
     */
    public void register(Activity activity, String loginId, String profileId, String senderId, String accountId) {
        // Only accountId is sent with the token. A failed token request is dropped without
        // logging.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        storeAndRegister(task.getResult(), accountId, true);
                    }
                });
    }

    private void storeAndRegister(String token, String userId, boolean forceRefresh) {
        App.getInstance().storeFcmToken(token, userId, forceRefresh);
        // App receives the caller's forceRefresh value, but the server registration is always sent
        // with true.
        registerToken(token, userId, true);
    }

    private void registerToken(String token, String userId, boolean forceRefresh) {
        new RegisterTokenTask(token, userId, forceRefresh).execute();
    }

    /**
     * Sets the Firebase display name to "first last". The UserProfileService update starts at
     * once, without waiting for the Firebase profile update to finish.
     */
    static void updateFirebaseProfile(FirebaseUser firebaseUser, String firstName, String lastName, String email, String phone) {
        String displayName = firstName + " " + lastName;
        UserProfileChangeRequest.Builder builder = new UserProfileChangeRequest.Builder();
        builder = builder.setDisplayName(displayName);
        UserProfileChangeRequest upcr = builder.build();

        firebaseUser.updateProfile(upcr).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    Log.d("FcmHelper", "Firebase user profile updated.");
                }
            }
        });

        UserProfileService service = new UserProfileService();
        service.updateProfile(firebaseUser.getUid(), email, firstName, lastName, phone);
    }

    public void deleteAccount(Activity activity) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        UserProfileService service = new UserProfileService();
        // The server-side profile deletion is requested before the Firebase user is deleted, and
        // neither call waits for the other.
        service.deleteProfile(firebaseUser.getUid());

        // remove the Firebase user
        firebaseUser.delete()
            .addOnCompleteListener(activity, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if(!task.isSuccessful()) {
                        Log.e("FcmHelper", "Firebase delete user failed");
                    }
                    else {
                        Log.i("FcmHelper", "Firebase delete user succeed");
                    }
                }
            });
    }

    public void updateTopicSubscription(String topic) {
        try {
            // The App setting decides between subscribing and unsubscribing. Each result is only
            // logged.
            if(App.getInstance().isTopicSubscriptionEnabled()) {
                FirebaseMessaging.getInstance()
                        .subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                String msg = "Subscribed";
                                if (!task.isSuccessful()) {
                                    msg = "Subscribe failed";
                                }
                                Log.d("FcmHelper", msg);
                            }
                        });
            }
            else {
                FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                String msg = "Unsubscribed";
                                if (!task.isSuccessful()) {
                                    msg = "Unsubscribe failed";
                                }
                                Log.d("FcmHelper", msg);
                            }
                        });
            }

            String token = App.getInstance().getPendingFcmToken();
            String userId = App.getInstance().getAccount().getId();
            // A pending token is registered and then cleared, so the next call does not register
            // it again. With no pending token, the else-if test is always true, so a fresh token
            // is fetched.
            if(!TextUtils.isEmpty(token)) {
                storeAndRegister(token, userId, true);
                App.getInstance().setPendingFcmToken(null);
            } else if(TextUtils.isEmpty(token) || !App.getInstance().isFcmTokenRegistered()) {
                // request a fresh token
                fetchToken();
            }
        }
        catch (Exception ex) {
            // Any exception, including one from reading the account, is logged and stops the rest
            // of this method.
            Log.w("FcmHelper", "updateTopicSubscription failed", ex);
        }
    }
    public void updateAccount(Activity activity, String firstName, String lastName, String email, String phone) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        // The password is the resource integer as decimal text followed by the phone number,
        // encoded as Base64 with DEFAULT flags (which adds a trailing line break) from the
        // platform's default charset bytes. The same phone number always gives the same password.
        String passwordPrefix = "" + activity.getResources().getInteger(AppResources.IntegerIds.PASSWORD_PREFIX);
        String password = Base64.encodeToString((passwordPrefix + phone).getBytes(), Base64.DEFAULT);
        if(firebaseUser != null) {
            // The email-change path runs only when the new email is non-empty and differs from the
            // Firebase user's email.
            if(!email.isEmpty() && email.compareTo(firebaseUser.getEmail()) != 0) {
                // The profile is written before reauthentication, so it changes even if the email
                // update later fails.
                updateFirebaseProfile(firebaseUser, firstName, lastName, email, phone);
                // Reauthentication uses the current Firebase email with the derived password. It
                // succeeds only if the phone number matches the one the password was first built
                // from.
                AuthCredential credential = EmailAuthProvider.getCredential(firebaseUser.getEmail(), password);
                firebaseUser.reauthenticate(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if(!task.isSuccessful()) {
                                Log.e("FcmHelper", "Firebase reauthenticate failed");
                            }
                            else {
                                Log.i("FcmHelper", "Firebase reauthenticate succeed " + firebaseUser.getEmail());
                                // The email is updated only after reauthentication succeeds, and a
                                // toast confirms it only on success.
                                firebaseUser.updateEmail(email)
                                    .addOnCompleteListener(activity, new OnCompleteListener() {
                                        @Override
                                        public void onComplete(Task task) {
                                            if(!task.isSuccessful()) {
                                                Log.e("FcmHelper", "Firebase update email failed from " + firebaseUser.getEmail() + " to " + email + " exception: " + task.getException().getMessage());
                                            }
                                            else {
                                                Log.i("FcmHelper", "Firebase update email succeed " + email);
                                                App.getInstance().showToast(AppResources.StringIds.EMAIL_UPDATED);
                                            }
                                        }
                                    });
                            }
                        }
                    });
            } else {
                // With the same or an empty email and Firebase sync turned off, the server profile
                // and the Firebase user are both deleted, and nothing else runs.
                if(!App.getInstance().isFirebaseSyncEnabled()) {
                    deleteAccount(activity);
                    return;
                }
                // sign in with the stored email
                final String oldEmail = firebaseUser.getEmail();
                // Signs in with the stored email. LoginFallbackListener retries with the new email
                // if this fails, and updates the profile if it succeeds.
                firebaseAuth.signInWithEmailAndPassword(oldEmail, password)
                    .addOnCompleteListener(activity, new LoginFallbackListener(this, firebaseUser, email, firebaseAuth, password, activity, firstName, lastName, phone));
                return;
            }
        }

        // A new Firebase user is created only when none is signed in and an email was given. On
        // success, the profile is written for the newly current user.
        if(firebaseUser == null && !email.isEmpty()) {
            // no current user: create one
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if(!task.isSuccessful()) {
                            Log.e("FcmHelper", "Firebase create user failed");
                        }
                        else {
                            Log.i("FcmHelper", "Firebase create user succeed");
                            updateFirebaseProfile(firebaseAuth.getCurrentUser(), firstName, lastName, email, phone);
                        }
                    }
                });
        }
    }

}
