/*
 * Connects the app under test to an OrderServer and an ApiServer on loopback by writing their
 * addresses and port into the default shared preferences, and grants the location and notification
 * permissions. It also offers steps that walk the real screens. launch starts StartActivity, next
 * builds whatever activity the previous one started, enterPhone and firstRun fill in the login
 * form, and waitFor pumps the main looper while background threads answer. Construct it before any
 * screen is built, so the screens read the new settings, and call stop afterwards to release both
 * servers.
 */
package com.quanenor.tma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.LoginActivity;
import com.quanenor.tma.ui.activity.MainActivity;
import com.quanenor.tma.ui.activity.StartActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import orderserver.OrderServer;

import org.robolectric.Robolectric;

import standin.ApiServer;

/**
 * The app under Robolectric against the stand-in servers on loopback: the app's settings point at
 * them, and the runtime permissions are granted as the user would.
 */
public class AppRun {
    public final OrderServer orderServer;
    public final ApiServer api;

    public AppRun() throws IOException {
        // Uses the order server's default step between order states.
        this(OrderServer.STEP);
    }

    /** With the order server moving orders one state every step milliseconds. */
    public AppRun(long step) throws IOException {
        orderServer = new OrderServer(step);
        // ApiServer is created after OrderServer because it needs the port the order server is
        // listening on.
        api = new ApiServer(orderServer.getPort());
        App app = App.getInstance();
        // Every HTTP setting points at the one ApiServer address, with the gateway and voucher
        // services under their own paths. commit writes synchronously, so the values are in place
        // before any screen reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_address", api.address())
                .putString("gateway_url", api.address() + "/gateway")
                .putString("voucher_service_address", api.address() + "/vouchers")
                .putString("search_address", api.address()).putString("geocoder_address", api.address())
                .putInt("order_port", orderServer.getPort()).commit();
        // Granting through the application's shadow makes permission checks pass without any
        // request dialog.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
                permission.POST_NOTIFICATIONS);
    }

    public void stop() throws IOException {
        api.stop();
        orderServer.close();
    }

    /** Runs the main looper (its clock 100 ms a step) and the background threads until done holds (20 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // The 20 s limit is real time, while each pass moves the looper's clock 100 ms and sleeps
        // only 10 ms, so main-thread delays pass about ten times faster; for example, a 2 s delay
        // runs after about 20 passes, roughly 200 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives socket and worker threads time to post their results, which
                // the next idle then runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // done is checked once more, so a condition that became true on the last pass is not
        // reported as a timeout.
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** Starts the screen that the given one opened last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call uses up one
        // start; the class check fails at once if the screen opened something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built with the very intent that was started, extras included.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app as the launcher does and waits for the splash to hand over. */
    public static StartActivity launch() {
        // The MAIN/LAUNCHER intent imitates a start from the launcher. waitFor returns once the
        // splash is finishing, and next can then pick up the activity it started.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(start::isFinishing);
        return start;
    }

    /** Login with the phone: the terms ticked, the password the server sends by SMS typed in. */
    public LoginActivity enterPhone(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.phone)).setText("+" + phone);
        // The terms box is ticked before the login tap, and waitFor then blocks until the password
        // field is shown, the sign that the phone step went through.
        login.findViewById(R.id.terms).performClick();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.findViewById(R.id.password).isShown());
        return login;
    }

    /** The first run: config, login, home. */
    public MainActivity firstRun(String phone) {
        LoginActivity login = enterPhone(next(launch(), LoginActivity.class), phone);
        ((EditText) login.findViewById(R.id.password)).setText(api.passwordSent(phone));
        // The password was read back from what ApiServer recorded as sent to that phone, and a
        // second login tap submits it; once the login screen is finishing, the activity it started
        // must be MainActivity.
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }
}
