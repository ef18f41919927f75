/*
 * Drives the app's start, login and main screens under Robolectric, each test with a fresh AppRun
 * whose api field is the fake backend the test inspects afterwards for what the app sent. Tests
 * either use the AppRun helpers (firstRun, enterPhone, launch, next) or build an activity directly
 * and click its views, then poll with AppRun.waitFor until background replies reach the UI.
 * Preferences such as password_entry and hotel_mode are written before the activity is built, so
 * the screen sees them when it is set up.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import app.billing.Booking;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.io.IOException;
import java.util.Date;

import model.OrderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: splash, login and the main screen, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginMainTest {
    /**
     * The phone number without its plus sign; it is the key into run.api.accounts and pushTokens,
     * while tests that type it into the phone field prefix "+".
     */
    static final String PHONE = "48500100200";
    AppRun run;

    @Before
    public void setUp() throws IOException {
        run = new AppRun();
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    @Test
    public void firstRunLogsInAndTheNextStartGoesStraightHome() {
        // firstRun takes the whole first-start path with this phone, so the account is registered
        // before the second launch.
        run.firstRun(PHONE);
        assertTrue(App.getInstance().getAccount().isRegistered());

        // The second launch must lead straight to MainActivity, and by then the app has sent a
        // push token for this phone.
        AppRun.next(AppRun.launch(), MainActivity.class);
        assertTrue(run.api.pushTokens.containsKey(PHONE));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        LoginActivity login = run.enterPhone(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The login reply arrives off the main thread, so the test polls until the error dialog
        // exists.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Wrong phone number or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(App.getInstance().getAccount().isRegistered());
    }

    @Test
    public void aLoginLeftWhileWaitingForTheCallStopsPolling() {
        // With password_entry off, pressing login leads to a confirm dialog and then a dial intent
        // instead of a password check.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("password_entry", false).commit();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.phone)).setText("+" + PHONE);
        login.findViewById(R.id.terms).performClick();
        login.findViewById(R.id.login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_DIAL, shadowOf(App.getInstance()).getNextStartedActivity().getAction());
        // The screen is destroyed before the server sees the call, so nothing left running may
        // finish the login.
        screen.pause().stop().destroy();

        // The server is told PHONE called the number it handed out, which is what completes this
        // kind of login.
        run.api.call(PHONE, run.api.accounts.get(PHONE).callNumber);
        int[] steps = {0};
        // waitFor serves only as a delay here: the condition first holds on its 101st check,
        // giving any leftover polling time to act before the asserts.
        AppRun.waitFor(() -> ++steps[0] > 100);
        assertFalse(App.getInstance().getAccount().isRegistered());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void nothingIsSentBeforeTheTermsAreAccepted() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("+" + PHONE);
        // The terms box is never clicked, so login must stop at the terms dialog.
        login.findViewById(R.id.login).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.acceptTerms), ((TextView) dialog.findViewById(R.id.confirmTitle)).getText().toString());
        // No account exists on the server, which shows no request was sent.
        assertNull(run.api.accounts.get(PHONE));
    }

    @Test
    public void theHotelAddressNeedsTheAccessCode() {
        // hotel_mode is set before MainActivity is built, so the address button asks for the
        // access code.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("hotel_mode", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A code other than the app's access code gives the wrongCode toast and starts nothing.
        enterCode(main, "0000");
        assertEquals(main.getString(R.string.wrongCode), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        enterCode(main, App.getInstance().getAccessCode());
        assertEquals(HotelAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the access-code dialog from the address button and submits the code; callers then
     * check the toast or the started activity.
     */
    void enterCode(MainActivity main, String code) {
        main.findViewById(R.id.address_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText(code);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void mainRemovesAnOrderTheOrderServerNoLongerHas() throws Exception {
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        // Logs in through ApiClient rather than the UI: getPassword makes the server issue a
        // password, which passwordSent reads back.
        new ApiClient(account, run.api.address()).getPassword(App.getInstance().getAppPassword(), new Date(), 0);
        account.password = run.api.passwordSent(PHONE);
        App.getInstance().setAuthRequest(account);
        OrderKey gone = new OrderKey(4711, 0);
        // The order is created on the server in state 1 and also put into the app's local orders.
        assertTrue(new ApiClient(account, run.api.address()).updateOrder(gone, 1, null, null, null, null).isSuccess());
        App.getInstance().getOrders().put(gone, new Booking());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity makes the app drop its local copy, after which the server's record
        // under "4711/0" is in state 2.
        AppRun.waitFor(() -> App.getInstance().getOrders().isEmpty());
        assertEquals(2, run.api.accounts.get(PHONE).orders.get("4711/0").getInt("state"));
    }
}
