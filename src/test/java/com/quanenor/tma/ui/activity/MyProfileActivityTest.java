/*
 * Opens the profile screen the way MainActivity does after a first run for PHONE, then saves,
 * changes the e-mail and deletes the account in one ordered test. Each save fills the name and
 * e-mail fields and clicks save; the FirebaseAuth current user is checked right after the click,
 * while the API server's profiles and pushTokens maps are awaited with waitFor because they are
 * filled from background calls. Each step depends on the one before: the profile is created,
 * renamed, given a new e-mail and finally removed.
 */
package com.quanenor.tma.ui.activity;

import static com.quanenor.tma.ui.activity.VoucherAccountsActivityTest.dialogWith;
import static com.quanenor.tma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The profile screen as MainActivity opens it after the first login: saving reaches the profile
 * store on the HTTP server, the sign-in stand-in and the push registration; deleting removes the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
	static final String PHONE = "48500100200";
	AppRun run;
	/**
	 * The same server object as run.api, named so that its maps read shortly in the test.
	 */
	ApiServer server;
	MyProfileActivity activity;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		server = run.api;
		// firstRun completes the first login for the phone and returns the MainActivity it ends
		// on.
		MainActivity main = run.firstRun(PHONE);
		main.findViewById(R.id.my_profile_button).performClick();
		// AppRun.next picks up the activity that the click started.
		activity = AppRun.next(main, MyProfileActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	/**
	 * The last name is always the same, so only first name and e-mail change between saves.
	 */
	void save(String firstName, String email) {
		((EditText) activity.findViewById(R.id.firstName)).setText(firstName);
		((EditText) activity.findViewById(R.id.lastName)).setText("Nowak");
		((EditText) activity.findViewById(R.id.email)).setText(email);
		activity.findViewById(R.id.saveButton).performClick();
	}

	@Test
	public void profileIsSavedEmailChangedAndAccountDeleted() throws Exception {
		assertEquals(PHONE, ((EditText) activity.findViewById(R.id.profilePhone)).getText().toString());
		save("Anna", "anna@example.com");
		// Read right after the click: the sign-in user already carries the e-mail and the first
		// and last name joined by a space.
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		assertEquals("anna@example.com", user.getEmail());
		assertEquals("Anna Nowak", user.getDisplayName());
		// The server keeps the profile under the sign-in user's uid but the push token under the
		// phone.
		waitFor(() -> server.profiles.containsKey(user.getUid()) && server.pushTokens.containsKey(PHONE));
		assertEquals("Nowak", server.profiles.get(user.getUid()).getString("lastName"));

		// the same e-mail: signed in again with it, the new name reaches both
		save("Anne", "anna@example.com");
		// The user object fetched before is still the current one and now has the new name.
		assertEquals("Anne Nowak", user.getDisplayName());
		waitFor(() -> server.profiles.get(user.getUid()).optString("firstName").equals("Anne"));

		save("Anne", "anna.nowak@example.com");
		assertEquals("anna.nowak@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
		// The e-mail toast appears only on this save, where the address changed.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.EMAIL_UPDATED)));
		waitFor(() -> server.profiles.get(user.getUid()).optString("email").equals("anna.nowak@example.com"));

		activity.findViewById(R.id.deleteAccountButton).performClick();
		// dialogWith finds the shown dialog that holds the confirm button.
		dialogWith(R.id.confirmOkButton).findViewById(R.id.confirmOkButton).performClick();
		// Deleting empties the server's profiles, signs the user out and closes the screen.
		waitFor(() -> server.profiles.isEmpty());
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertTrue(activity.isFinishing());
	}
}
