package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.Booking;
import app.task.AddOrderRunnable;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import flow.OrderFlow;
import flow.OrderFlowConfig;

import java.io.IOException;
import java.util.Date;

import model.Address;
import model.OrderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import travel.protocol.AuthResult;

/** The orders after they are placed: current orders, watching one, history; against the stand-in order server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreensTest implements OrderFlow.OrderFlowListener {
    static final String PHONE = "48500100400";
    AppRun run;

    @Before
    public void setUp() throws IOException {
        run = new AppRun();
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onRequestCompleted() {
    }

    /** Places an order on the order server as the order form does and keeps it in App's orders. */
    long place(String street) {
        Booking b = new Booking();
        b.title = PHONE;
        b.origin = street;
        b.serviceId = "Oslo";
        b.weight = 59.91;
        b.volume = 10.75;
        b.contactName = "Harbour";
        b.price = 59.92;
        b.deposit = 10.76;
        b.endDate = b.startDate;
        AuthResult[] placed = new AuthResult[1];
        new AddOrderRunnable(b, PHONE, true, "", this, App.getInstance().getServerConfig(0), "") {
            public void onSuccess2(AuthResult t) { placed[0] = t; }
            public void onError(int errorCode) { }
        }.run();
        b.id = placed[0].expiresAt;
        App.getInstance().getOrders().put(new OrderKey(b.id, 0), b);
        return b.id;
    }

    static CurrentOrdersActivity openCurrentOrders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.current_orders_button).performClick();
        return AppRun.next(main, CurrentOrdersActivity.class);
    }

    static View row(CurrentOrdersActivity current, int position) {
        ListView list = current.findViewById(R.id.orders_list);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.txt_mass)).getText().toString();
    }

    @Test
    public void currentOrdersFollowTheServerAndCancelThere() {
        long id = place("Main Street");
        Booking gone = new Booking();
        gone.endDate = new Date(0);
        App.getInstance().getOrders().put(new OrderKey(4711, 0), gone);
        CurrentOrdersActivity current = openCurrentOrders();

        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_2)));
        assertEquals(current.getString(R.string.status_label_10), status(row(current, 1)));
        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_3)));
        assertEquals("Main Street, Oslo", ((TextView) row(current, 0).findViewById(R.id.text_summary)).getText().toString());

        row(current, 0).findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_9)));
        assertEquals(9, run.orderServer.order(id).status.code);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(current.getString(R.string.order_cancelled), ((TextView) done.findViewById(R.id.confirmTitle)).getText().toString());
    }

    @Test
    public void orderAgainOpensTheFormWithTheSameAddresses() {
        place("Main Street");
        CurrentOrdersActivity current = openCurrentOrders();

        row(current, 0).findViewById(R.id.btn_reject).performClick();
        Intent again = shadowOf(current).getNextStartedActivity();
        assertEquals(NewOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Main Street", ((Address) again.getParcelableExtra("address_from")).street);
        assertEquals("Harbour", ((Address) again.getParcelableExtra("address_to")).street);
    }
}
