/*
 * Acts as the splash and entry screen: it asks for any missing location and notification
 * permissions, then either logs a registered account in or loads configuration and opens the login
 * screen. Login runs in an AsyncTask after a short delay. On success the result is stored, push
 * registration may happen and settings may be reloaded; the activity then opens the home screen
 * chosen by mode and type, and finishes. The permissionsPending flag, set in onCreate before the
 * first onResume, makes login wait for the permission answer. Notification extras on the launching
 * intent can add an order or rating screen.
 */
package com.quanenor.tma.ui.activity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import api.ApiClient;
import api.DialogUtils;

import com.quanenor.tma.application.App;

import config.LoadConfigTask;

import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppConfig;

import resources.AnimIds;
import resources.LayoutIds;
import app.ids.StringIds;
import resources.ViewIds;

import responses.LoginResult;

import settings.LoadSettingsTask;

import app.core.FcmHelper;

public class StartActivity extends Activity
{
	private static final String	LOG_TAG								= "StartActivity";
	/**
	 * Maximum age, in seconds, that an order notification may have and still open its screen;
	 * handleNotificationIntent compares it with the intent's timestamp extra.
	 */
	private static int			NOTIFICATION_MAX_AGE_SECONDS		= 300;

	private final int			PERMISSION_REQUEST					= 124;

	
	LinearLayout		loadingLayout;
	/**
	 * Running login task, or null. startLoginFlow creates one only when this is null, so repeated
	 * resumes while a login is in flight do not start a second one.
	 */
	LoginTask			loginTask									= null;

	/**
	 * While a permission request is outstanding, onResume must not start login; the onResume that
	 * follows onRequestPermissionsResult starts it once location is granted.
	 */
	private boolean	permissionsPending = false;
	
	// Analytics.
	private AnalyticsTracker	tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Follow the device orientation sensor.
		if (App.getInstance().useSensorOrientation())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (App.getInstance().isHotelMode())
		{
			// Fullscreen and keep the screen on.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Initialize analytics.
		tracker = App.getInstance().getTracker();

		setContentView(LayoutIds.activityStart);

		View logo = findViewById(ViewIds.splashLogo);
		logo.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.logoAnimation));

		loadingLayout = findViewById(ViewIds.splashLoadingLayout);
		hideLoading();

		// Called last, so permissionsPending is already set when the first onResume decides
		// whether to start login.
		requestRequiredPermissions();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != PERMISSION_REQUEST)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Starts as granted, so a result with no fine-location entry counts as granted, for
		// example when only notifications were asked for. The coarse-location and notification
		// results are never checked.
		boolean locationGranted = true;

		// Check result for each permission
		for (int i = 0; i < permissions.length; i++)
		{
			int permissionResult = -1;

			if (permissions[i].compareTo(permission.ACCESS_FINE_LOCATION) == 0)
			{
				permissionResult = grantResults[i];
				locationGranted = (permissionResult == PackageManager.PERMISSION_GRANTED) ? true : false;
			}
		}

		// On denial permissionsPending stays true, so no later onResume starts login; the dialog's
		// only button finishes the activity.
		if (locationGranted == true)
		{
			permissionsPending = false;
		}
		else
		{
			ConfirmDialog dialog = new ConfirmDialog(this,
					getString(StringIds.permissionDeniedMessage), null);

			dialog.setPositiveButton(StringIds.ok,
					new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							StartActivity.this.finish();
						}
					});

			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		tracker.setScreenName("StartActivity");
		tracker.send(new AnalyticsEvent().build());

		if (permissionsPending == false)
		{
			startLoginFlow();
		}

		App.getInstance().setStarted(true);
	}

	/**
	 * Fine and coarse location are requested together, and only when fine location is missing.
	 * Notifications are asked for only on Android 13 (TIRAMISU) and later. With nothing missing,
	 * the flag is cleared and the first onResume starts login at once.
	 */
	private void requestRequiredPermissions()
	{
		List<String> pendingPermissions = new ArrayList<String>();

		// Check location permission.
		if (ContextCompat.checkSelfPermission(this,
				permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			pendingPermissions.add(permission.ACCESS_FINE_LOCATION);
			pendingPermissions.add(permission.ACCESS_COARSE_LOCATION);
		}

		// Check notifications permission.
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) && (ContextCompat
				.checkSelfPermission(this, permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED))
		{
			pendingPermissions.add(permission.POST_NOTIFICATIONS);
		}

		if (pendingPermissions.isEmpty() == false)
		{
			permissionsPending = true;
			requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]),
					PERMISSION_REQUEST);
		}
		else
		{
			permissionsPending = false;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, LoginResult>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			showLoading();
		}

		@Override
		protected LoginResult doInBackground(Void... params)
		{		
			ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance()
					.getApiAddress());

			String requestAppId = App.getInstance().getAppPassword();
			return client.login(requestAppId);
		}

		@Override
		protected void onPostExecute(LoginResult result)
		{
			super.onPostExecute(result);

			hideLoading();

			if (result == null || !result.isSuccess())
			{
				Log.e(LOG_TAG, "LoginTask failed");
				DialogUtils.showError(StartActivity.this, result,
						new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// For result code 2 the button generates a new app id and leaves
								// this activity open. No login restarts from here, but loginTask
								// is null again, so the next onResume starts one. Any other
								// failure finishes the activity.
								if (result != null && result.code == 2)
								{
									// Generate new app id.
									App.getInstance().generateNewAppId();
								}
								else
								{
									finish();
								}
							}
						});
			}
			else
			{
				// Store the login result.
				Log.i(LOG_TAG, "LoginTask succeed");

				// The result is saved and handed to App before any navigation, so the screens
				// opened next can read it.
				result.save();

				App.getInstance().setLoginResult(result);

				if (App.getInstance().isPushEnabled() == true)
				{
					// Register for push notification.
					if (result.pushSenderId != null && !result.pushSenderId.isEmpty())
					{
						FcmHelper fcmHelper = new FcmHelper();

						fcmHelper.register(StartActivity.this, result.loginId, result.profileId,
								result.pushSenderId, App.getInstance().getAccount().getId());
					}
				}

				fetchAccountsThenNavigate();
			}

			loginTask = null;
		}
	}
	
	private void hideLoading()
	{
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * When settings are loaded, the returned accounts replace the stored ones only if the list is
	 * non-empty. Both paths then handle notification extras and finish this activity.
	 */
	private void fetchAccountsThenNavigate()
	{
		if (App.getInstance().shouldLoadSettings())
		{
			LoadSettingsTask loadSettingsTask = new LoadSettingsTask(new LoadSettingsTask.Callback()
			{
				@Override
				public void onLoaded(ArrayList accounts)
				{
					if (accounts.isEmpty() == false)
					{
						App.getInstance().setAccounts(accounts);
					}

					navigateToHome(App.getInstance().getHomeScreenType());

					// Handled after the home screen is started, so a notification's order or
					// rating screen is launched after it.
					handleNotificationIntent();

					finish();
				}
			});

			loadSettingsTask.execute();
		}
		else
		{
			navigateToHome(App.getInstance().getHomeScreenType());

			handleNotificationIntent();
			
			finish();
		}
	}

	/**
	 * Hotel mode always opens MainActivity, whatever the type. Otherwise type 2 opens
	 * MainAdvancedActivity, type 3 opens SelectActivity, and any other value, such as 0 or 1,
	 * opens MainActivity.
	 */
	private void navigateToHome(int type)
	{
		if (App.getInstance().isHotelMode())
		{
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else if (type == 2)
		{
			Intent intent = new Intent(StartActivity.this, MainAdvancedActivity.class);
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else if (type == 3)
		{
			Intent intent = new Intent(StartActivity.this, SelectActivity.class);
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else
		{
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		
	}

	private void showLoading()
	{
		loadingLayout.setVisibility(View.VISIBLE);
	}	

	/**
	 * A registered account logs in after an 800 ms delay. Otherwise, after 2000 ms, the
	 * configuration is loaded and the login screen is opened; a null configuration shows an error
	 * whose button finishes this activity.
	 */
	private void startLoginFlow()
	{
		if (App.getInstance().getAccount().isRegistered())
		{
			if (loginTask == null)
			{
				// Start login.
				loginTask = new LoginTask();

				// Run simple splash screen delay.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Start login.
						loginTask.execute();
					}
				}, 800);
			}
		}
		else
		{
			// Run simple splash screen delay.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					LoadConfigTask loadConfigTask = new LoadConfigTask(
							new LoadConfigTask.ConfigCallback() {
								@Override
								public void onConfigLoaded(AppConfig config) {
									if (config == null) {
										DialogUtils.showError(
												StartActivity.this,
												null,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														finish();
													}
												});
										return;
									}

									App.getInstance().setConfig(config);

									startActivity(new Intent(StartActivity.this, LoginActivity.class)
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

									finish();
								}
							});
					loadConfigTask.execute();
				}
			}, 2000);
		}
	}

	/**
	 * Reads a number stored as a string extra. A missing key gives "0" and so 0, a null or
	 * non-string value gives 0, and "42" gives 42. A non-numeric string makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private int parseIntExtra(Intent intent, String key)
	{
		String raw = intent.hasExtra(key) ? intent.getStringExtra(key) : "0";
		if (raw == null) {
			return 0;
		}
		return Integer.valueOf(raw);
	}

	private String getStringExtraOrEmpty(Intent intent, String key)
	{
		return intent.hasExtra(key) ? intent.getStringExtra(key) : "";
	}

	/**
	 * Intents without a notification_type extra are ignored; any other type than the three handled
	 * below does nothing.
	 */
	private void handleNotificationIntent()
	{
		Intent intent = getIntent();
		if (intent == null || !intent.hasExtra("notification_type")) {
			return;
		}

		String type = intent.getStringExtra("notification_type");
		int orderId = parseIntExtra(intent, "order_id");
		int corporateId = parseIntExtra(intent, "corporate_id");
		int timestamp = parseIntExtra(intent, "timestamp");
		long now = System.currentTimeMillis() / 1000;

		if (type == null) {
			return;
		}

		if (type.equals("order_notification") || type.equals("term_order_notification")) {
			// Order notifications open only while fresh. With timestamp 1000, a current time of
			// 1250 gives 250 seconds and opens the screen, while 1400 gives 400 and skips it. A
			// missing timestamp parses to 0, so the notification is skipped.
			if ((now - timestamp) <= NOTIFICATION_MAX_AGE_SECONDS) {
				openOrderNotification(intent, type, orderId);
			}
		} else if (type.equals("order_rating_notification")) {
			// Rating notifications are not age-checked.
			openRateScreen(intent, orderId, corporateId);
		}
	}

	/**
	 * Both order types pass the order id and address. A plain order adds the taxi description; a
	 * term order adds the date and a term-order flag.
	 */
	private void openOrderNotification(Intent intent, String type, int orderId)
	{
		Intent orderIntent = new Intent(this, OrderNotificationActivity.class);
		orderIntent.putExtra("PARAM_ORDER_ID", orderId);
		orderIntent.putExtra("PARAM_ORDER_CITY", getStringExtraOrEmpty(intent, "order_city"));
		orderIntent.putExtra("PARAM_ORDER_STREET", getStringExtraOrEmpty(intent, "order_street"));
		orderIntent.putExtra("PARAM_ORDER_BUILDING_NUMBER",
				getStringExtraOrEmpty(intent, "order_building_number"));

		if (type.equals("order_notification")) {
			orderIntent.putExtra("PARAM_TAXI_DESCRIPTION",
					getStringExtraOrEmpty(intent, "taxi_description"));
		} else if (type.equals("term_order_notification")) {
			orderIntent.putExtra("PARAM_ORDER_DATE", getStringExtraOrEmpty(intent, "order_date"));
			orderIntent.putExtra("PARAM_IS_TERM_ORDER", true);
		}

		startActivity(orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Carries the same order id and address extras as an order notification, plus the parsed
	 * corporate id.
	 */
	private void openRateScreen(Intent intent, int orderId, int corporateId)
	{
		Intent rateIntent = new Intent(this, RateActivity.class);
		rateIntent.putExtra("PARAM_ORDER_ID", orderId);
		rateIntent.putExtra("PARAM_ORDER_CITY", getStringExtraOrEmpty(intent, "order_city"));
		rateIntent.putExtra("PARAM_ORDER_STREET", getStringExtraOrEmpty(intent, "order_street"));
		rateIntent.putExtra("PARAM_ORDER_BUILDING_NUMBER",
				getStringExtraOrEmpty(intent, "order_building_number"));
		rateIntent.putExtra("PARAM_CORPORATE_ID", corporateId);

		startActivity(rateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
