/*
 * Fills four fields from App's stored profile, whose array order (first name, last name, e-mail,
 * phone) matches the argument order of setProfile. Save trims the fields and stores them, then has
 * FcmHelper push them to the account and renew the news topic subscription. Delete removes the
 * account through FcmHelper, blanks the stored profile and closes the screen. The delete button's
 * visibility tracks whether FirebaseAuth has a current user, checked on create and after each
 * save.
 */
package com.quanenor.tma.ui.activity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.core.FcmHelper;
import app.dialog.ConfirmDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

/**
 * The user's profile: first name, last name, e-mail address and phone. Saving keeps it in the app,
 * brings the sign-in account and the profile store up to date and renews the push registration.
 * An existing sign-in account can be deleted here.
 */
public class MyProfileActivity extends Activity
{
	private EditText firstNameText;
	private EditText lastNameText;
	private EditText emailText;
	private EditText phoneText;
	private AnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (App.getInstance().useSensorOrientation())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (App.getInstance().isHotelMode())
		{
			// Hotel mode hides the status bar and keeps the display on while this screen is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Kept for onResume, which sets the screen name and sends an event each time the screen
		// returns.
		tracker = App.getInstance().getTracker();

		setContentView(R.layout.activity_my_profile);

		firstNameText = findViewById(R.id.firstName);
		lastNameText = findViewById(R.id.lastName);
		emailText = findViewById(R.id.email);
		phoneText = findViewById(R.id.profilePhone);

		String[] profile = App.getInstance().getProfile();
		// getProfile must return at least four entries, since index 3 is read.
		firstNameText.setText(profile[0]);
		lastNameText.setText(profile[1]);
		emailText.setText(profile[2]);
		phoneText.setText(profile[3]);

		findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The trimmed values are both stored and sent, so surrounding spaces never reach
				// the account.
				String firstName = firstNameText.getText().toString().trim();
				String lastName = lastNameText.getText().toString().trim();
				String email = emailText.getText().toString().trim();
				String phone = phoneText.getText().toString().trim();

				App.getInstance().setProfile(firstName, lastName, email, phone);

				FcmHelper fcmHelper = new FcmHelper();
				fcmHelper.updateAccount(MyProfileActivity.this, firstName, lastName, email, phone);
				fcmHelper.updateTopicSubscription(getString(R.string.news_topic));

				App.getInstance().showToast(R.string.profileSaved);
				// Rechecks the current FirebaseAuth user, so the button matches whatever account
				// exists after saving.
				showDeleteButton();
			}
		});

		findViewById(R.id.deleteAccountButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConfirmDialog dialog = new ConfirmDialog(MyProfileActivity.this,
						getString(R.string.confirmDeleteAccount), null);
				dialog.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new FcmHelper().deleteAccount(MyProfileActivity.this);
						// Clears the profile with empty strings, in the same four-field order that
						// save uses.
						App.getInstance().setProfile("", "", "", "");
						finish();
					}
				});
				// Cancel runs no action, so the profile and account stay as they were.
				dialog.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
			}
		});
		showDeleteButton();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		tracker.setScreenName("MyProfileActivity");
		tracker.send(new AnalyticsEvent().build());

		App.getInstance().onActivityResumed();
	}

	/**
	 * Only a sign-in account that exists can be deleted.
	 */
	private void showDeleteButton()
	{
		findViewById(R.id.deleteAccountButton).setVisibility(
				FirebaseAuth.getInstance().getCurrentUser() != null ? View.VISIBLE : View.GONE);
	}
}
