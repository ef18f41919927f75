/*
 * Turns push message data, given as a string map, into Android system notifications. handleMessage
 * reads the shared fields (order id, timestamp, type) and hands off by type to one of four show
 * methods. On Android O and later, each show method first registers the notification channel
 * through ensureChannel. It then builds an activity Intent carrying the message fields as extras,
 * wraps it in a PendingIntent, and posts the result through NotificationManager under a tag and id
 * pair. Order and term-order pushes older than maxAgeSeconds are dropped without showing anything.
 */
package app.notification;

import ids.DrawableIds;
import ids.IconIds;
import ids.SoundIds;
import app.ids.StringIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.OrderNotificationActivity;
import com.quanenor.tma.ui.activity.RateActivity;

import java.util.Map;

import compat.NotificationChannelFactory;

public class GcmNotifier {

    // Order pushes older than this many seconds are ignored
    private static int maxAgeSeconds = 5 * 60;

    /**
     * Registers the app's single channel at default importance, with a fixed id and a localized
     * name, and returns that id. Registering an id that already exists leaves the channel in
     * place, so calling this before every notification is harmless. It returns an empty string
     * when the system service is unavailable. Callers only invoke it on O and later, because
     * NotificationChannel needs API 26.
     */
    private String ensureChannel() {
        String channelId = "connection_service_quanenor_tma";
        CharSequence channelName = App.getInstance().getApplicationContext().getString(StringIds.channelName);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = NotificationChannelFactory.create(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        }
        return "";
    }

    private void showNewsNotification(String title, String text) {
        // Stays empty below O, where NotificationCompat ignores the channel id.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = ensureChannel();
        }

        NotificationCompat.Builder builder;
        // The id is whole seconds since the epoch, truncated to int. For example, clock readings
        // of 5,001 ms and 5,999 ms both give 5, so two news pushes within one second share the tag
        // and id, and the second replaces the first.
        int notifyId = (int)(System.currentTimeMillis() / 1000L);

        // Carries no extras and no flags, so a tap only opens the activity.
        Intent orderNotificationIntent = new Intent().setClass(App.getInstance().getApplicationContext(), OrderNotificationActivity.class);
        // A per-second request code keeps news
        // PendingIntents apart, because extras are not compared when matching PendingIntents.
        // Below O, FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                App.getInstance().getApplicationContext(),
                notifyId, orderNotificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(App.getInstance().getApplicationContext(), channelId);

        // Auto-cancel removes the notification when tapped. The sound URI is built from the
        // package name and the raw resource id.
        builder.setContentIntent(notifyIntent)
                .setAutoCancel(true)
                .setSmallIcon(IconIds.notificationIcon)
                .setSound(Uri.parse("android.resource://" + App.getInstance().getApplicationContext().getPackageName() + "/" + SoundIds.notificationSound))
                .setContentTitle(title)
                .setContentText(text);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag "news_notification" together with the per-second id is what identifies this
        // notification to the system.
        notificationManager.notify("news_notification", notifyId, notification);
    }

    /**
     * Shows a new-order notification, but only for fresh pushes with a known address. For example,
     * with now at 1000 and timestamp 600, the age is 400, which exceeds 300, so the push is
     * dropped. A missing timestamp parses to 0 and is therefore always stale. A timestamp in the
     * future gives a negative age and passes.
     */
    private void showOrderNotification(int orderId, String city, String street, String buildingNumber, String taxiDescription, int timestamp) {
        long now = System.currentTimeMillis() / 1000L;
        if ((now - timestamp) > maxAgeSeconds) return;

        // Both city and street must be non-empty. The building number and taxi description may be
        // empty.
        if (city.isEmpty() || street.isEmpty()) return;

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = ensureChannel();
        }

        NotificationCompat.Builder builder;
        Intent orderNotificationIntent = new Intent().setClass(App.getInstance().getApplicationContext(), OrderNotificationActivity.class);
        // CLEAR_TOP reuses an OrderNotificationActivity already in the task and closes the
        // activities above it. NEW_TASK lets the activity start from outside an activity context.
        orderNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        orderNotificationIntent.putExtra("PARAM_ORDER_ID", orderId);
        orderNotificationIntent.putExtra("PARAM_ORDER_CITY", city);
        orderNotificationIntent.putExtra("PARAM_ORDER_STREET", street);
        orderNotificationIntent.putExtra("PARAM_ORDER_BUILDING_NUMBER", buildingNumber);
        orderNotificationIntent.putExtra("PARAM_TAXI_DESCRIPTION", taxiDescription);

        // The request code is the order id, so a repeat push for the same order matches the
        // existing PendingIntent. Below O, FLAG_UPDATE_CURRENT replaces its extras. On O and
        // later, FLAG_IMMUTABLE returns the existing PendingIntent with its earlier extras.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                App.getInstance().getApplicationContext(), orderId, orderNotificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(App.getInstance().getApplicationContext(), channelId);

        builder.setContentIntent(notifyIntent)
                .setAutoCancel(true)
                .setSmallIcon(IconIds.notificationIcon)
                .setSound(Uri.parse("android.resource://" + App.getInstance().getApplicationContext().getPackageName() + "/" + SoundIds.notificationSound))
                .setContentTitle(App.getInstance().getApplicationContext().getString(StringIds.notificationTitle))
                .setContentText(App.getInstance().getApplicationContext().getString(StringIds.newOrderText));

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id both derive from the order id, for example tag "order_notification42"
        // with id 42. A later push for the same order therefore replaces the shown notification
        // instead of adding another.
        notificationManager.notify("order_notification" + String.valueOf(orderId), orderId, notification);
    }

    /**
     * Shows a prompt to rate a finished order and opens RateActivity. Unlike the order paths, it
     * has no age check and no empty-address check.
     */
    private void showRatingNotification(int orderId, String city, String street, String building, int corporateId) {
        Log.d("GcmService", "handleOrderRating");

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = ensureChannel();
        }

        NotificationCompat.Builder builder;
        Intent showRateActivityIntent = new Intent().setClass(App.getInstance().getApplicationContext(), RateActivity.class);
        // EXCLUDE_FROM_RECENTS keeps the rating screen out of the recent-apps list.
        showRateActivityIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        showRateActivityIntent.putExtra("PARAM_ORDER_ID", orderId);
        showRateActivityIntent.putExtra("PARAM_ORDER_STREET", street);
        showRateActivityIntent.putExtra("PARAM_ORDER_CITY", city);
        showRateActivityIntent.putExtra("PARAM_ORDER_BUILDING_NUMBER", building);
        showRateActivityIntent.putExtra("PARAM_CORPORATE_ID", corporateId);

        // The request code is the hash of both ids joined by a colon. For example, corporateId 12
        // and orderId 345 give "12:345".hashCode(), so ratings for different orders get separate
        // PendingIntents, and 1 with 2345 differs from 12 with 345.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                App.getInstance().getApplicationContext(), 
                (String.valueOf(corporateId) + ":" + String.valueOf(orderId)).hashCode(), 
                showRateActivityIntent, 
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(App.getInstance().getApplicationContext(), channelId);

        builder.setContentIntent(notifyIntent)
                .setAutoCancel(true)
                .setSmallIcon(DrawableIds.rateIcon)
                .setSound(Uri.parse("android.resource://" + App.getInstance().getApplicationContext().getPackageName() + "/" + SoundIds.notificationSound))
                .setContentTitle(App.getInstance().getApplicationContext().getString(StringIds.notificationTitle))
                .setContentText(App.getInstance().getApplicationContext().getString(StringIds.rateOrderText));

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag carries the corporate id and the numeric id is the order id. For example,
        // corporate 12 and order 345 give tag "order_rating_notification12" with id 345, so only a
        // repeat of that same pair replaces it.
        notificationManager.notify("order_rating_notification" + String.valueOf(corporateId), orderId, notification);
    }

    /**
     * Shows a term (scheduled) order notification. It uses the same age cutoff as
     * showOrderNotification, but it requires only a non-empty street, so the city may be empty.
     * The date string is passed on as given, with no parsing.
     */
    private void showTermOrderNotification(int orderId, String city, String street, String buildingNumber, String dateString, int timestamp) {
        long now = System.currentTimeMillis() / 1000L;
        if ((now - timestamp) > maxAgeSeconds) return;

        if (street.isEmpty()) return;

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = ensureChannel();
        }

        NotificationCompat.Builder builder;
        Intent orderNotificationIntent = new Intent().setClass(App.getInstance().getApplicationContext(), OrderNotificationActivity.class);
        orderNotificationIntent.putExtra("PARAM_ORDER_ID", orderId);
        orderNotificationIntent.putExtra("PARAM_ORDER_CITY", city);
        orderNotificationIntent.putExtra("PARAM_ORDER_STREET", street);
        orderNotificationIntent.putExtra("PARAM_ORDER_BUILDING_NUMBER", buildingNumber);
        orderNotificationIntent.putExtra("PARAM_ORDER_DATE", dateString);
        // This flag, together with the date extra, is all that tells OrderNotificationActivity
        // apart from a plain order launch.
        orderNotificationIntent.putExtra("PARAM_IS_TERM_ORDER", true);

        // Matching PendingIntents compares neither extras nor flags. So with the same order id
        // this shares a PendingIntent with showOrderNotification, which targets the same activity
        // class.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                App.getInstance().getApplicationContext(), 
                orderId, 
                orderNotificationIntent, 
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(App.getInstance().getApplicationContext(), channelId);

        builder.setContentIntent(notifyIntent)
                .setAutoCancel(true)
                .setSmallIcon(IconIds.notificationIcon)
                .setSound(Uri.parse("android.resource://" + App.getInstance().getApplicationContext().getPackageName() + "/" + SoundIds.notificationSound))
                .setContentTitle(App.getInstance().getApplicationContext().getString(StringIds.notificationTitle))
                .setContentText(App.getInstance().getApplicationContext().getString(StringIds.termOrderText));

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag prefix differs from plain orders, so a term order and a plain order with the
        // same id are shown as separate notifications.
        notificationManager.notify("term_order_notification" + String.valueOf(orderId), orderId, notification);
    }

    /**
     * Entry point for incoming push data. A message with no type key, or a null type, is ignored.
     */
    public void handleMessage(Map<String, String> data) {
        Log.d("GcmService", "handleMessage" + data.toString());

        if (!data.containsKey("notification_type")) return;

        if (data.get("notification_type") == null) return;

        String orderIdValue = data.containsKey("order_id") ? data.get("order_id") : "0";
        // The order id and timestamp are parsed with Integer.valueOf. For example, "42" gives 42,
        // while an absent key or a null value gives 0. A non-numeric string throws
        // NumberFormatException out of this method.
        int orderId = orderIdValue == null ? 0 : Integer.valueOf(orderIdValue);
        String timestampValue = data.containsKey("timestamp") ? data.get("timestamp") : "0";
        int timestamp = timestampValue == null ? 0 : Integer.valueOf(timestampValue);
        // The containsKey test here always holds, because the checks above already returned when
        // the key was absent.
        String notificationType = data.containsKey("notification_type") ? data.get("notification_type") : "";
        // The switch has no default branch, so unrecognized types produce no notification.
        switch (notificationType) {
            case "news_notification":
                // A missing title or body becomes an empty string, so the notification still
                // posts.
                String title = data.containsKey("notification_title") ? data.get("notification_title") : "";
                String text = data.containsKey("notification_body") ? data.get("notification_body") : "";
                showNewsNotification(title, text);
                break;
            case "term_order_notification":
                String termOrderCity = data.containsKey("order_city") ? data.get("order_city") : "";
                String termOrderStreet = data.containsKey("order_street") ? data.get("order_street") : "";
                String termOrderBuildingNumber = data.containsKey("order_building_number") ? data.get("order_building_number") : "";
                String termOrderDate = data.containsKey("order_date") ? data.get("order_date") : "";
                showTermOrderNotification(orderId, termOrderCity, termOrderStreet, termOrderBuildingNumber, termOrderDate, timestamp);
                break;
            case "order_notification":
                String orderCity = data.containsKey("order_city") ? data.get("order_city") : "";
                String orderStreet = data.containsKey("order_street") ? data.get("order_street") : "";
                String orderBuildingNumber = data.containsKey("order_building_number") ? data.get("order_building_number") : "";
                String taxiDescription = data.containsKey("taxi_description") ? data.get("taxi_description") : "";
                showOrderNotification(orderId, orderCity, orderStreet, orderBuildingNumber, taxiDescription, timestamp);
                break;

            case "order_rating_notification":
                // The corporate id follows the same rule as the order id: absent or null gives 0,
                // and non-numeric text throws.
                String corporateIdValue = data.containsKey("corporate_id") ? data.get("corporate_id") : "0";
                int corporateId = corporateIdValue != null ? Integer.valueOf(corporateIdValue) : 0;
                String ratingOrderCity = data.containsKey("order_city") ? data.get("order_city") : "";
                String ratingOrderStreet = data.containsKey("order_street") ? data.get("order_street") : "";
                String ratingOrderBuildingNumber = data.containsKey("order_building_number") ? data.get("order_building_number") : "";
                showRatingNotification(orderId, ratingOrderCity, ratingOrderStreet, ratingOrderBuildingNumber, corporateId);
                break;
        }
    }
}
