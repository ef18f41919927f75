/*
 * Delivers data messages to TmaFirebaseMessagingService through Robolectric, finds the
 * notifications it posts by tag and id, and opens the activity each notification's content intent
 * names. The notification tag joins the notification type with an id from the push, and the
 * notification id is the order id. The rating tests sign in to run.api with ApiClient.getPassword
 * and the password the server sent, then send ratings through RateActivity and read them back from
 * the account's ratings.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.TmaFirebaseMessagingService;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pushes delivered to the messaging service, their notifications, the screens their taps open, and the rating. */
@RunWith(RobolectricTestRunner.class)
public class PushRateTest {
    static final String PHONE = "48500100300";
    AppRun run;

    @Before
    public void setUp() throws IOException {
        // A new AppRun for each test, stopped in tearDown.
        run = new AppRun();
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    /** Delivers a data message to the app's messaging service, as the push service does. */
    static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come in key, value pairs. An odd number of strings makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        // The service is created and then given the intent as start command 1, the same path a
        // delivered message takes.
        Robolectric.buildService(TmaFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    static String secondsAgo(int seconds) {
        // The push timestamp is in epoch seconds, so the milliseconds are divided by 1000 before
        // the offset is taken off.
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    static Notification posted(String tag, int id) {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that tag and id pair.
        return shadowOf(manager).getNotification(tag, id);
    }

    /** Taps the notification: starts the screen its intent names. */
    static <T extends Activity> T tap(Notification notification, Class<T> type) {
        // The intent that was saved in the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a hidden view, so assertNull means that the view is not shown.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void orderPushesOpenTheirOwnOrder() {
        push("notification_type", "order_notification", "order_id", "1001", "timestamp", secondsAgo(250),
                "order_city", "Oslo", "order_street", "Main", "order_building_number", "5", "taxi_description", "White sedan");
        push("notification_type", "order_notification", "order_id", "1002", "timestamp", secondsAgo(10),
                "order_city", "Oslo", "order_street", "Side", "order_building_number", "", "taxi_description", "Grey van");

        // The tag is the type followed by the order id. A push 250 s old is still posted.
        OrderNotificationActivity first = tap(posted("order_notification1001", 1001), OrderNotificationActivity.class);
        assertEquals("Order no. 1001", text(first, R.id.notificationOrder));
        // The address joins street, building number and city.
        assertEquals("Main 5, Oslo", text(first, R.id.notificationAddress));
        assertEquals("White sedan", text(first, R.id.notificationTaxi));
        assertNull(text(first, R.id.notificationDate));
        OrderNotificationActivity second = tap(posted("order_notification1002", 1002), OrderNotificationActivity.class);
        // An empty building number is left out along with its space.
        assertEquals("Side, Oslo", text(second, R.id.notificationAddress));
    }

    @Test
    public void aPreOrderPushShowsItsDateAndStalePushesAreDropped() {
        push("notification_type", "term_order_notification", "order_id", "1003", "timestamp", secondsAgo(0),
                "order_street", "Main", "order_date", "2030-01-02 10:00");
        push("notification_type", "order_notification", "order_id", "1004", "timestamp", secondsAgo(310),
                "order_city", "Oslo", "order_street", "Main");

        OrderNotificationActivity screen = tap(posted("term_order_notification1003", 1003), OrderNotificationActivity.class);
        assertEquals(screen.getString(R.string.termOrderText), text(screen, R.id.notificationText));
        // A pre-order push shows its order date and termOrderText, and has no taxi line.
        assertEquals("2030-01-02 10:00", text(screen, R.id.notificationDate));
        assertNull(text(screen, R.id.notificationTaxi));
        // A push 310 s old is not posted; the 250 s push in the test before was, so the cutoff
        // lies between those two ages.
        assertNull(posted("order_notification1004", 1004));
    }

    @Test
    public void aRatingPushLeadsToARatingOnTheServer() throws Exception {
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        new ApiClient(account, run.api.address()).getPassword(App.getInstance().getAppPassword(), new Date(), 0);
        // The password the server sent for PHONE completes the sign-in the rating needs.
        account.password = run.api.passwordSent(PHONE);
        App.getInstance().setAuthRequest(account);
        push("notification_type", "order_rating_notification", "order_id", "12345678", "corporate_id", "100",
                "order_city", "Oslo", "order_street", "Main", "order_building_number", "5");

        // For ratings the tag ends with corporate_id (100) and the notification id is the order
        // id.
        RateActivity rate = tap(posted("order_rating_notification100", 12345678), RateActivity.class);
        assertEquals("Main 5, Oslo", text(rate, R.id.rateAddressText));
        // Only the second row of stars is tapped, giving ratingTwo 2; the test expects ratingOne
        // to stay at 5.
        rate.findViewById(R.id.rateDriverStars).findViewById(R.id.star2).performClick();
        ((EditText) rate.findViewById(R.id.rateCommentInput)).setText("Fine");
        rate.findViewById(R.id.rateSubmitButton).performClick();
        AppRun.waitFor(() -> rate.findViewById(R.id.rateThankYouText).isShown());

        JSONObject rating = run.api.accounts.get(PHONE).ratings.get(0);
        assertEquals(12345678, rating.getInt("orderId"));
        assertEquals(100, rating.getInt("corporateId"));
        assertEquals(5, rating.getInt("ratingOne"));
        assertEquals(2, rating.getInt("ratingTwo"));
        assertEquals("Fine", rating.getString("comment"));
        // After sending, the submit button is hidden and the thank-you text shows.
        assertFalse(rate.findViewById(R.id.rateSubmitButton).isShown());
    }

    @Test
    public void ratingPushesWhoseIdsRunTogetherOpenTheirOwnOrder() {
        push("notification_type", "order_rating_notification", "order_id", "2345", "corporate_id", "1",
                "order_city", "Oslo", "order_street", "Main");
        push("notification_type", "order_rating_notification", "order_id", "345", "corporate_id", "12",
                "order_city", "Oslo", "order_street", "Side");

        // Joined together, both pushes would read "12345" (1 + 2345 and 12 + 345). Tag and id keep
        // them apart, so the notification tagged 12 with id 345 opens order 345 on Side.
        Intent second = shadowOf(posted("order_rating_notification12", 345).contentIntent).getSavedIntent();
        assertEquals(345, second.getIntExtra("PARAM_ORDER_ID", 0));
        assertEquals("Side", second.getStringExtra("PARAM_ORDER_STREET"));
    }

    @Test
    public void aRefusedRatingKeepsTheFormToSendAgain() throws Exception {
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        new ApiClient(account, run.api.address()).getPassword(App.getInstance().getAppPassword(), new Date(), 0);
        // A password the server did not send, so the first submit is refused.
        account.password = "000000";
        App.getInstance().setAuthRequest(account);
        Intent intent = new Intent(App.getInstance(), RateActivity.class).putExtra("PARAM_ORDER_ID", 7).putExtra("PARAM_CORPORATE_ID", 100);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        rate.findViewById(R.id.rateSubmitButton).performClick();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please log in again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the refusal the form stays and no thank-you text shows, so the rating can be sent
        // again.
        assertFalse(rate.findViewById(R.id.rateThankYouText).isShown());

        // With the password the server sent, the same form sends the rating, and the server stores
        // it for order 7.
        account.password = run.api.passwordSent(PHONE);
        App.getInstance().setAuthRequest(account);
        rate.findViewById(R.id.rateSubmitButton).performClick();
        AppRun.waitFor(() -> rate.findViewById(R.id.rateThankYouText).isShown());
        assertEquals(7, run.api.accounts.get(PHONE).ratings.get(0).getInt("orderId"));
    }

    @Test
    public void aNewTokenReachesTheApp() {
        // A new-token intent goes to the service the same way a data message does; the token is
        // then held in App as pending.
        Robolectric.buildService(TmaFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t-1")).create().startCommand(0, 1);
        assertEquals("t-1", App.getInstance().getPendingFcmToken());
    }
}
