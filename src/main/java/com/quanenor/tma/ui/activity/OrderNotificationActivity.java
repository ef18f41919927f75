/*
 * Reads the order's fields from intent extras and passes each row to show, which hides any row
 * whose text is null or empty. An order id of 0, which is also the value when the extra is absent,
 * hides the heading and number rows. The date row appears only for a term order.
 */
package com.quanenor.tma.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanenor.tma.R;

/**
 * Shows the order an order notification tells of: its number, pickup address and taxi, and for a
 * pre-order (term order) its date. Opened by a tap on GcmNotifier's notifications and by
 * StartActivity for a push tapped in the system tray.
 */
public class OrderNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_notification);

        Intent intent = getIntent();
        int orderId = intent.getIntExtra("PARAM_ORDER_ID", 0);
        boolean termOrder = intent.getBooleanExtra("PARAM_IS_TERM_ORDER", false);

        // termOrder chooses between the two heading texts.
        show(R.id.notificationText, orderId == 0 ? null : getString(termOrder ? R.string.termOrderText : R.string.newOrderText));
        show(R.id.notificationOrder, orderId == 0 ? "" : getString(R.string.orderNumber, orderId));
        // Built from three optional extras. E.g. street "Main", no number and city "Oslo" give
        // "Main, Oslo", while all three missing give "", which hides the row.
        show(R.id.notificationAddress, address(intent.getStringExtra("PARAM_ORDER_STREET"),
                intent.getStringExtra("PARAM_ORDER_BUILDING_NUMBER"), intent.getStringExtra("PARAM_ORDER_CITY")));
        show(R.id.notificationTaxi, intent.getStringExtra("PARAM_TAXI_DESCRIPTION"));
        // Passing null for a regular order hides the date even when the extra is present.
        show(R.id.notificationDate, termOrder ? intent.getStringExtra("PARAM_ORDER_DATE") : null);
    }

    /** A row shows only when it has a text. */
    private void show(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** "Main 5, Oslo"; the parts that are missing are left out. */
    private static String address(String street, String number, String city) {
        String address = street == null ? "" : street;
        if (number != null && !number.isEmpty())
            address += " " + number;
        if (city != null && !city.isEmpty())
            address += address.isEmpty() ? city : ", " + city;
        return address;
    }
}
