/*
 * Runs a phone login screen as a small step machine: an int mode (0 to 4) is saved with the phone
 * text in private preferences, so a recreated screen resumes the same step. The login button first
 * checks the terms box, then, by mode and app settings, requests a password, offers phone
 * verification or logs in. Verification calls the number the server returns; VerifyPhoneTask then
 * polls the server every 2 s until it returns the password or the attempt limit is reached, and
 * LoginTask logs in with it. After a successful login the result is stored in the app, settings
 * are loaded when required, the home screen opens and the saved step is cleared.
 */
package com.quanenor.tma.ui.activity;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.core.DateHelper;

import app.dialog.ConfirmDialog;
import app.dialog.WaitDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.PreferenceItem;

import java.util.ArrayList;

import settings.LoadSettingsTask;

import api.ApiClient;
import api.AuthRequest;
import api.DialogUtils;

import responses.LoginResult;
import results.PasswordResult;
import results.PhonePasswordResult;
import results.VerifyResult;

public class LoginActivity extends Activity {

  private static final String TAG = "LoginActivity";
  private static final String PREFERENCES = "SHARED_PREFERENCES_LOGIN_ACTIVITY_QUANENOR_MOBILE_APP";
  private static final String PREF_MODE = "LOGIN_ACTIVITY_MODE";
  private static final String PREF_PHONE = "LOGIN_ACTIVITY_PHONE_NUMBER";

  private EditText phoneField;
  private EditText passwordField;
  private EditText smsCodeField;
  private Button loginButton;
  private Button resetButton;
  private View optionalView;
  private View extraView;
  private PreferenceItem termsCheckBox;
  private SharedPreferences prefs;
  private VerifyPhoneTask verifyTask;
  /**
   * Holds the delayed retries of VerifyPhoneTask, so they can be dropped with the task.
   */
  private Handler verifyHandler = new Handler();
  private AnalyticsTracker tracker;

  private WaitDialog progressDialog = null;
  /**
   * Current step: 0 phone entry, 1 waiting for phone verification, 2 verification declined or
   * failed, 3 password requested or login failed, 4 password entry for the demo number. Only
   * applyMode and loadSavedState change it.
   */
  private int mode = 0;
  /**
   * Verification responses handled in the current poll run; handleVerifyResult compares it with
   * maxAttempts before incrementing it.
   */
  private int attempts = 0;
  /**
   * Limit for the current poll run, reset by scheduleVerification: 3 when the screen resumes in
   * mode 1, 30 after the verification call starts.
   */
  private int maxAttempts = 30;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (App.getInstance().useSensorOrientation())
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    if (App.getInstance().isHotelMode())
      getWindow().addFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    tracker = App.getInstance().getTracker();
    setContentView(Layouts.activity_login);
    prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

    phoneField = findViewById(Ids.phone);
    // With an editable prefix the field starts with the prefix and the user types after it.
    // Otherwise the field starts empty and getPhoneNumber adds the prefix later.
    phoneField.setText(App.getInstance().isPrefixEditable() ? App.getInstance().getPhonePrefix() : "");
    // Puts the cursor after the prefilled prefix.
    phoneField.setSelection(phoneField.getText().length());
    phoneField.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Keeps a leading plus on any non-empty text. The insert fires this watcher again, but the
        // first character is then already a plus, so it stops after one pass.
        if (App.getInstance().isPrefixEditable())
          if (s.length() > 0 && !s.subSequence(0, 1).toString().equals("+"))
            s.insert(0, "+");
      }
    });

    smsCodeField = findViewById(Ids.sms_code);
    optionalView = findViewById(Ids.optional);
    if (!App.getInstance().isOptionalFieldVisible())
      optionalView.setVisibility(View.GONE);
    passwordField = findViewById(Ids.password);
    extraView = findViewById(Ids.extra);

    loginButton = findViewById(Ids.login);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every step needs the terms box checked, and it is unchecked each time the screen is
        // created.
        if (!termsCheckBox.isChecked()) {
          new ConfirmDialog(LoginActivity.this, getString(Strings.acceptTerms), null).show();
          return;
        }
        // The demo number goes straight to password entry
        if (mode == 2 || mode == 0) {
          if (getPhoneNumber().equals("48111222333")) {
            applyMode(4);
            return;
          }
        }
        // In mode 4 the demo number logs in at once, with the fixed key from getLoginPassword.
        if (mode == 4) {
          if (getPhoneNumber().equals("48111222333")) {
            new LoginTask().execute();
            return;
          }
        }
        // These checks do not exclude one another. From mode 0 with password entry enabled,
        // applyMode(2) sets mode 2, so the next block also runs in the same click and
        // GetPasswordTask starts immediately. Without password entry the dialog leaves mode at 0
        // until it is answered, so nothing else runs.
        if (mode == 0) {
          if (App.getInstance().isPasswordEntryEnabled())
            applyMode(2);
          else
            showVerificationDialog();
        }
        // Mode 1 or 2 requests a password again, or offers verification again when password entry
        // is off.
        if (mode == 2 || mode == 1) {
          if (App.getInstance().isPasswordEntryEnabled())
            new GetPasswordTask().execute();
          else
            showVerificationDialog();
        }
        // Mode 3 logs in with whatever the password field holds.
        if (mode == 3) {
          new LoginTask().execute();
        }
      }
    });

    resetButton = findViewById(Ids.reset);
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clears the login data stored in the app and returns to step 0; applyMode saves that step
        // at once.
        App.getInstance().clearLoginData();
        passwordField.setText(null);
        applyMode(0);
      }
    });

    termsCheckBox = findViewById(Ids.terms);
    termsCheckBox.setChecked(false);
    termsCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        termsCheckBox.toggle();
      }
    });

    TextView terms = findViewById(Ids.terms_text);
    terms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = App.getInstance().getTermsUrl();
        // With an empty terms URL the text does nothing.
        if (!url.isEmpty()) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(i);
        }
      }
    });

    // Restores a saved step and phone number, or shows step 0.
    refreshState();
  }

  @Override
  protected void onResume() {
    super.onResume();

    tracker.setScreenName(TAG);
    tracker.send(new AnalyticsEvent().build());

    // Back on screen while waiting for verification, a short run with a limit of 3 checks whether
    // the call has already succeeded.
    if (mode == 1)
      scheduleVerification(3);

    if (mode == 1 || mode == 2)
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    App.getInstance().setLoginVisible(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Polling ends with this screen; a screen created again in mode 1 restarts it in onResume.
    if (verifyTask != null)
      verifyTask.cancel(true);
    // Drops a retry that was posted but not yet started, so no new VerifyPhoneTask starts after
    // the screen is gone.
    verifyHandler.removeCallbacksAndMessages(null);
    // Closes the wait dialog so it is not left on a destroyed window.
    dismissProgress();
  }

  /**
   * A new instance starts with mode 0. A saved non-zero step therefore reloads the phone text and
   * step, for example saved mode 3 gives loadSavedState then applyMode(3). When the saved step is
   * 0, the field keeps its prefilled prefix.
   */
  void refreshState() {

    if (mode != prefs.getInt(PREF_MODE, 0))
      loadSavedState();
    applyMode(mode);
  }

  void loadSavedState() {
    String phone = prefs.getString(PREF_PHONE, "");
    // Setting the text fires the phone watcher, so the plus is restored when the prefix is
    // editable.
    phoneField.setText(phone);

    mode = prefs.getInt(PREF_MODE, 0);
  }

  /**
   * Runs on every applyMode, so each step change also stores the phone text at that moment.
   */
  void saveState() {
    prefs.edit().putString(PREF_PHONE, phoneField.getText().toString()).apply();
    prefs.edit().putInt(PREF_MODE, mode).apply();
  }

  /**
   * Sets and saves the step, then updates the controls. Only step 0 leaves the phone and SMS code
   * fields editable and hides the reset button. Step 4 always shows the password field; step 3
   * shows it only when password entry is enabled.
   */
  private void applyMode(int aMode) {
    mode = aMode;
    saveState();
    switch (mode) {
    case 0:
      loginButton.setText(getString(Strings.makeLogin));
      resetButton.setVisibility(View.GONE);
      passwordField.setVisibility(View.GONE);
      extraView.setVisibility(View.GONE);
      phoneField.setEnabled(true);
      smsCodeField.setEnabled(true);
      break;
    case 1:
      // Modes 1 and 2 label the button by whether the next click requests a password or offers
      // verification.
      loginButton.setText(getString(App.getInstance().isPasswordEntryEnabled() ? Strings.makeLoginNext : Strings.loginSubmit));
      resetButton.setVisibility(View.VISIBLE);
      passwordField.setVisibility(View.GONE);
      extraView.setVisibility(View.GONE);
      phoneField.setEnabled(false);
      smsCodeField.setEnabled(false);
      break;
    case 2:
      loginButton.setText(getString(App.getInstance().isPasswordEntryEnabled() ? Strings.makeLoginNext : Strings.loginSubmit));
      resetButton.setVisibility(View.VISIBLE);
      passwordField.setVisibility(View.GONE);
      extraView.setVisibility(View.GONE);
      phoneField.setEnabled(false);
      smsCodeField.setEnabled(false);
      break;
    case 3:
      loginButton.setText(getString(Strings.phrase4));
      resetButton.setVisibility(View.VISIBLE);
      passwordField.setVisibility(App.getInstance().isPasswordEntryEnabled() ? View.VISIBLE : View.GONE);
      extraView.setVisibility(App.getInstance().isPasswordEntryEnabled() ? View.VISIBLE : View.GONE);
      phoneField.setEnabled(false);
      smsCodeField.setEnabled(false);
      break;
    case 4:
      loginButton.setText(getString(Strings.loginSubmit));
      resetButton.setVisibility(View.VISIBLE);
      passwordField.setVisibility(View.VISIBLE);
      extraView.setVisibility(View.VISIBLE);
      phoneField.setEnabled(false);
      smsCodeField.setEnabled(false);
      break;
    }
  }

  /**
   * LoginTask passes this to client.login from its background thread. The demo number uses a fixed
   * key; every other number uses the app password.
   */
  public String getLoginPassword() {
    // The demo number logs in with a fixed key
    if (getPhoneNumber().equals("48111222333"))
      return "DEMO_PASSWORD_PLACEHOLDER";
    return App.getInstance().getAppPassword();
  }

  void showVerificationDialog() {
    // Accepting starts the call request and moves to mode 1. Declining moves to mode 2, where the
    // next click offers this dialog again unless password entry is enabled.
    ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, getString(Strings.phrase3), null);
    dialog.setPositiveButton(Strings.verificationAccept, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        new GetPhonePasswordTask().execute();
        // Mode 1 is set before the request ends; if GetPhonePasswordTask fails, it sets mode 2.
        applyMode(1);
      }
    });
    dialog.setNegativeButton(Strings.makeLoginLater, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        applyMode(2);
      }
    });
    dialog.show();
  }

  /**
   * A new poll starts only when the previous one reached its limit or attempts is 0. attempts is
   * also 0 while a first poll is still in flight, so any existing task and pending retry are
   * dropped first.
   * Otherwise only the counter and limit are reset, and the running loop continues under the new
   * limit.
   */
  void scheduleVerification(int maxAttempts) {
    // Example: during a 30-try run with attempts at 5, a call with 3 takes the else branch.
    // attempts goes back to 0 and the running loop gets up to 4 more responses under the new
    // limit.
    if (this.attempts >= this.maxAttempts || this.attempts == 0) {
      this.attempts = 0;
      this.maxAttempts = maxAttempts;
      if (verifyTask != null)
        verifyTask.cancel(true);
      verifyHandler.removeCallbacksAndMessages(null);
      this.verifyTask = new VerifyPhoneTask();
      verifyTask.execute();
    } else {
      this.attempts = 0;
      this.maxAttempts = maxAttempts;
    }
  }

  /**
   * One dialog is reused, so each poll in a verification run only updates the message of the
   * dialog already shown.
   */
  private void showProgress(int resId) {
    if (progressDialog == null)
      progressDialog = new WaitDialog(this);
    progressDialog.setMessage(getString(resId));
    progressDialog.show();
  }

  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // Cleared so the next showProgress creates a new dialog.
      progressDialog = null;
    }
  }

  private void onLoginSucceeded() {
    // When settings must be loaded, the next screen opens only from the load callback. An empty
    // list leaves the app's accounts unchanged.
    if (App.getInstance().shouldLoadSettings()) {
      LoadSettingsTask loadTask = new LoadSettingsTask(new LoadSettingsTask.Callback() {
        @Override
        public void onLoaded(ArrayList settings) {
          if (!settings.isEmpty())
            App.getInstance().setAccounts(settings);
          startNextScreen(App.getInstance().getHomeScreenType());
        }
      });
      loadTask.execute();
    } else {
      startNextScreen(App.getInstance().getHomeScreenType());
    }
  }

  private void startNextScreen(int screen) {
    // Hotel mode always opens MainActivity. Otherwise screen type 2 opens the advanced screen, 3
    // the select screen, and any other value MainActivity.
    if (App.getInstance().isHotelMode())
      startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    else if (screen == 2)
      startActivity(new Intent(LoginActivity.this, MainAdvancedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    else if (screen == 3)
      startActivity(new Intent(LoginActivity.this, SelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    else
      startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    // The saved step and phone are removed so a later login screen starts at step 0; finish takes
    // this screen off the back stack.
    clearSavedLogin();
    finish();
  }

  private void clearSavedLogin() {
    prefs.edit().remove(PREF_MODE).apply();
    prefs.edit().remove(PREF_PHONE).apply();
  }

  // asynctasks

  private class GetPhonePasswordTask extends AsyncTask<Void, Void, PhonePasswordResult> {
    private String phone = "";
    private int smsCode = 0;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgress(Strings.sending);
      // Inputs are read here on the UI thread, so doInBackground does not touch views.
      phone = getPhoneNumber();
      smsCode = getSmsCode();
    }

    @Override
    protected PhonePasswordResult doInBackground(Void... args) {
      AuthRequest req = new AuthRequest();
      req.phone = phone;

      ApiClient client = new ApiClient(req, App.getInstance().getApiAddress());

      // Sends the app password, the current time and the SMS code, which is 0 when the field is
      // empty or not a number.
      return client.getPhonePassword(App.getInstance().getAppPassword(), DateHelper.now(), smsCode);
    }

    @Override
    protected void onPostExecute(PhonePasswordResult resp) {
      super.onPostExecute(resp);
      // On success the wait dialog stays open: the number returned in the password field is
      // called, and a 30-try poll waits for the server to confirm it.
      if (resp != null && resp.isSuccess()) {
        Log.i(TAG, "GetPhonePasswordTask succeed");
        App.getInstance().callNumber(resp.password);
        scheduleVerification(30);
      } else {
        Log.e(TAG, "GetPhonePasswordTask failed");
        DialogUtils.showError(LoginActivity.this, resp, null);
        // Failure falls back to mode 2, where the next click can try again.
        applyMode(2);
        dismissProgress();
      }
    }
  }

  private class VerifyPhoneTask extends AsyncTask<Void, Void, VerifyResult> {
    private String phone = "";

    /**
     * Runs on the background thread through doInBackground, using the phone read in onPreExecute.
     */
    protected VerifyResult verifyPhonePassword(Void... args) {
      AuthRequest req = new AuthRequest();
      req.phone = phone;

      ApiClient client = new ApiClient(req, App.getInstance().getApiAddress());
      return client.verifyPhone(App.getInstance().getAppPassword());
    }

    protected void onPreExecute() {
      super.onPreExecute();
      // Each poll is a new task, so this runs on every retry and keeps the shared dialog shown.
      showProgress(Strings.sending);
      phone = getPhoneNumber();
    }

    protected void handleVerifyResult(VerifyResult resp) {
      super.onPostExecute(resp);
      // The check uses the count before the increment. With a limit of 30, responses counted 0 to
      // 29 are handled and the 31st stops the loop, even if it holds the password. A null response
      // stops at once. Both stops leave the mode at 1.
      if (resp == null || attempts++ >= maxAttempts) {
        Log.e(TAG, "VerifyPhonePasswordTask failed");
        dismissProgress();
      } else {
        if (resp.isSuccess()) {
          Log.i(TAG, "VerifyPhonePasswordTask succeed");
          // LoginTask reads the password from this field in its onPreExecute, so it must be set
          // before execute.
          passwordField.setText(resp.password);
          new LoginTask().execute();
        } else {
          // Poll again until the attempt limit is reached
          // Polls are 2 s apart, so a limit of 30 waits about a minute plus request time.
          verifyHandler.postDelayed(new Runnable() {
            public void run() {
              // A new task is needed because an AsyncTask instance runs only once. It is stored in
              // verifyTask so onDestroy and scheduleVerification can cancel it.
              verifyTask = new VerifyPhoneTask();
              verifyTask.execute();
            }
          }, 2000);
        }
      }
    }

    @Override
    protected VerifyResult doInBackground(Void... voids) {
      return verifyPhonePassword(voids);
    }

    @Override
    protected void onPostExecute(VerifyResult res) {
      handleVerifyResult(res);
    }
  }

  private class LoginTask extends AsyncTask<Void, Void, LoginResult> {
    private String phone = "";
    private String password = "";

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgress(Strings.sending);
      phone = getPhoneNumber();
      // Read on the UI thread; in mode 1 this is the password the verification poll wrote.
      password = passwordField.getText().toString();
    }

    @Override
    protected LoginResult doInBackground(Void... args) {
      AuthRequest req = new AuthRequest();
      req.phone = phone;
      req.password = password;

      ApiClient client = new ApiClient(req, App.getInstance().getApiAddress());
      return client.login(getLoginPassword());
    }

    @Override
    protected void onPostExecute(LoginResult resp) {
      super.onPostExecute(resp);
      // The dialog closes on either result, and also ends any verification run that led here.
      dismissProgress();
      if (resp == null || !resp.isSuccess()) {
        Log.e(TAG, "LoginTask failed");
        DialogUtils.showError(LoginActivity.this, resp, null);
        // A failed login moves to mode 3, so the next click runs LoginTask again.
        applyMode(3);
      } else {
        Log.i(TAG, "LoginTask succeed");
        // Stores the phone and password this login used, not the current field contents, together
        // with the saved result.
        AuthRequest req = new AuthRequest();
        req.phone = phone;
        req.password = password;
        resp.save();
        App.getInstance().setAuthRequest(req);
        App.getInstance().setLoginResult(resp);

        onLoginSucceeded();
      }
    }
  }

  private class GetPasswordTask extends AsyncTask<Void, Void, PasswordResult> {
    private String phone = "";
    private int smsCode = 0;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgress(Strings.sending);
      phone = getPhoneNumber();
      smsCode = getSmsCode();
    }

    @Override
    protected PasswordResult doInBackground(Void... args) {
      AuthRequest req = new AuthRequest();
      req.phone = phone;

      ApiClient client = new ApiClient(req, App.getInstance().getApiAddress());

      return client.getPassword(App.getInstance().getAppPassword(), DateHelper.now(), smsCode);
    }

    @Override
    protected void onPostExecute(PasswordResult resp) {
      super.onPostExecute(resp);
      // On failure the mode is unchanged, so the next click repeats the same request.
      dismissProgress();
      if (resp == null || !resp.isSuccess()) {
        Log.e(TAG, "GetPasswordTask failed");
        DialogUtils.showError(LoginActivity.this, resp, null);
      } else {
        Log.i(TAG, "GetPasswordTask succeed");
        // Mode 3 shows the password field when password entry is enabled, and the next click logs
        // in.
        applyMode(3);
      }
    }
  }

  /**
   * Empty or non-numeric text gives 0. For example, "12a" fails to parse and returns 0, and so
   * does a value too large for an int.
   */
  private int getSmsCode() {
    String s = smsCodeField.getText().toString();
    if (TextUtils.isEmpty(s))
      return 0;
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Builds the number without a leading plus. For example, a fixed prefix "+1" and field "2345"
   * give "+12345" and then "12345"; an editable field holding "+12345" gives the same result.
   */
  private String getPhoneNumber() {
    String phone = phoneField.getText().toString();
    if (!App.getInstance().isPrefixEditable())
      phone = App.getInstance().getPhonePrefix() + phone;
    return phone.length() > 0 && phone.substring(0, 1).equals("+") ? phone.substring(1) : phone;
  }
}
