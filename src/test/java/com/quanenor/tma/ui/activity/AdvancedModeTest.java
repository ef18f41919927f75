/*
 * Drives the advanced-mode screens under Robolectric against the API and order servers that AppRun
 * starts for each test. Each test builds its activities, clicks their views, answers whichever
 * dialog ShadowDialog reports as latest, and polls with AppRun.waitFor while background calls
 * reach the servers. The login helper stores home screen type 2 so the first-run flow ends on
 * MainAdvancedActivity, and it keeps that controller in the home field so tearDown can destroy it
 * before the servers stop. Results are checked both on screen and in what the servers recorded.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.GpsService;

import java.io.IOException;
import java.util.Date;

import model.Address;
import model.PaymentRequest;

import orderserver.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Advanced mode: the advanced home, its order form and the discounts, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedModeTest {
    /**
     * Every account in this class uses this phone; the API server looks up the sent password,
     * cards and payment requests by it.
     */
    static final String PHONE = "48500300400";
    AppRun run;
    /**
     * Only login and the order test set this; a test that leaves it null skips the destroy step in
     * tearDown.
     */
    ActivityController<MainAdvancedActivity> home;

    @Before
    public void setUp() throws IOException {
        // A new AppRun for each test, stopped again in tearDown.
        run = new AppRun();
    }

    @After
    public void tearDown() throws IOException {
        // destroyed, the home screen cancels its timer, which would otherwise fire into a later test
        if (home != null)
            home.pause().stop().destroy();
        // Runs only after the home screen has been taken down.
        run.stop();
    }

    /** Types the text into the input dialog that is open and confirms it. */
    static void enter(String text) {
        // Relies on the input dialog being the latest one shown; if it is not, findViewById
        // returns null and setText throws a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nonEmptyInput)).setText(text);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    static String confirmTitle() {
        // Callers first wait until the latest dialog has a confirm title, because the check behind
        // it runs in the background.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle)).getText().toString();
    }

    @Test
    public void discountsListTheServersAndAKeyAddsOne() {
        // Only the phone is set and no login is made; the discounts screen is built with just this
        // account.
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        App.getInstance().setAuthRequest(account);
        DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
        // No discount exists for this phone yet, so the empty text is what appears first.
        AppRun.waitFor(() -> discounts.findViewById(R.id.empty_discounts_text).isShown());

        discounts.findViewById(R.id.btn_add_discount).performClick();
        enter("NOPE");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle) != null);
        // An unknown key ends in the failure title, not in a new row.
        assertEquals(discounts.getString(R.string.ask_key_fail), confirmTitle());

        discounts.findViewById(R.id.btn_add_discount).performClick();
        enter("WELCOME10");
        ListView list = discounts.findViewById(R.id.discounts_list);
        // A valid key shows the list holding exactly one row.
        AppRun.waitFor(() -> list.isShown() && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("WELCOME10", ((TextView) row.findViewById(R.id.text_code)).getText().toString());

        // Details, then OK: the discount becomes the selected one and the screen closes.
        row.findViewById(R.id.btn_cancel).performClick();
        // The row's button opens a details dialog, and that dialog is now the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("WELCOME10", App.getInstance().getSelectedDiscount().code);
        assertTrue(discounts.isFinishing());
    }

    /** The first run with home screen type 2: config, login, the advanced home. */
    MainAdvancedActivity login() {
        // commit writes synchronously, so the launch below already reads type 2, which routes to
        // the advanced home, and bills off, which hides the bills entry.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("home_screen_type", 2)
                .putBoolean("bill_details_enabled", false).commit();
        LoginActivity login = run.enterPhone(AppRun.next(AppRun.launch(), LoginActivity.class), PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(run.api.passwordSent(PHONE));
        login.findViewById(R.id.login).performClick();
        AppRun.waitFor(login::isFinishing);
        // Robolectric does not start the next activity by itself, so its intent is replayed into a
        // new controller that is kept in home for tearDown.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainAdvancedActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(MainAdvancedActivity.class, intent).setup();
        return home.get();
    }

    @Test
    public void advancedHomeAfterLoginAndItsSideMenu() {
        MainAdvancedActivity main = login();

        // The two arrays pair by index: each menu entry must start the screen at the same
        // position.
        int[] entries = {R.id.menu_home, R.id.menu_current_orders, R.id.menu_discounts, R.id.menu_profile,
                R.id.menu_vouchers, R.id.menu_cashless, R.id.menu_history};
        Class<?>[] screens = {MainAdvancedActivity.class, CurrentOrdersActivity.class, DiscountsActivity.class,
                MyProfileActivity.class, VoucherAccountsActivity.class, CashlessPaymentOptionsActivity.class,
                HistoryOrdersListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Hidden because login stored bill_details_enabled as false.
        assertFalse(main.findViewById(R.id.menu_bills).isShown());
        // Without a complete profile the cards entry leads to the profile.
        main.findViewById(R.id.menu_cards).performClick();
        // The cards entry first shows a confirm dialog; its OK opens the profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdvancedHomeBindsTheServicesAndAPendingPaymentOpensThePaymentScreen() throws Exception {
        MainAdvancedActivity main = login();
        // Queues a payment request on the API server; the returned id is compared with the one the
        // payment screen receives.
        long id = run.api.requestPayment(PHONE, "12.50");
        // Logging in to the advanced home started GpsService on the application.
        assertEquals(GpsService.class.getName(), shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
        PaymentTest.runBoundService();
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The payment screen is started with the same request in its payment extra.
        assertEquals(id, ((PaymentRequest) shadowOf(main).getNextStartedActivity().getParcelableExtra("payment")).id);
        PaymentTest.idle(12);
        // After more idling, no second start has followed, so the same request opens the payment
        // screen only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Answers the address picker that the view opened, as the picker would. */
    static void pick(MainAdvancedActivity main, int view, String street, double latitude) {
        main.findViewById(view).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectAddressActivity.class.getName(), request.getComponent().getClassName());
        Address address = new Address();
        address.street = street;
        address.houseNumber = "1";
        address.latitude = latitude;
        address.longitude = 14.0;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("address", address));
    }

    @Test
    public void anOrderFromTheAdvancedHomeReachesTheOrderServer() throws Exception {
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        // Has the API server send a password for the phone, then puts that password on the
        // account, so the home opens logged in without LoginActivity.
        new ApiClient(account, run.api.address()).getPassword(App.getInstance().getAppPassword(), new Date(), 0);
        account.password = run.api.passwordSent(PHONE);
        App.getInstance().setAuthRequest(account);
        // The card id returned here is what the order server later holds in the order's region
        // field.
        String card = run.api.addCard(PHONE, "VI", "4242", true);

        // Built without an intent, the advanced home opens directly.
        home = Robolectric.buildActivity(MainAdvancedActivity.class).setup();
        MainAdvancedActivity main = home.get();
        pick(main, R.id.from_address, "Main Street", 50.0);
        pick(main, R.id.to_address, "Station Road", 50.05);
        // Choosing service two opens an input dialog; the text typed there becomes the order's
        // service details.
        main.findViewById(R.id.service_two).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        ((EditText) service.findViewById(R.id.input_field)).setText("1234");
        service.findViewById(R.id.input_confirm).performClick();
        main.findViewById(R.id.order_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // With a service chosen, the confirm dialog shows the special order message.
        assertEquals(main.getString(R.string.ORDER_MESSAGE_SPECIAL),
                ((TextView) confirm.findViewById(R.id.confirmMessage)).getText().toString());
        confirm.findViewById(R.id.confirmOkButton).performClick();
        NewOrderAdvancedActivity form = AppRun.next(main, NewOrderAdvancedActivity.class);
        TextView payment = form.findViewById(R.id.payment_method_text);
        // The payment method loads in the background; the form is ready once the default card
        // ending 4242 appears.
        AppRun.waitFor(() -> payment.getText().toString().endsWith("4242"));

        form.findViewById(R.id.promo_row).performClick();
        enter("NOPE");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle) != null);
        // The form reports a wrong key with its own title, not the discounts screen's failure
        // title.
        assertEquals(form.getString(R.string.discount_key_invalid), confirmTitle());
        form.findViewById(R.id.promo_row).performClick();
        enter("WELCOME10");
        TextView discount = form.findViewById(R.id.discount_text);
        AppRun.waitFor(() -> discount.getText().toString().startsWith("10% off"));

        form.findViewById(R.id.order_button).performClick();
        // The first order of this run is looked up under 1001 once the order server has it.
        AppRun.waitFor(() -> run.orderServer.placed(1001) != null);
        OrderServer.Order order = run.orderServer.placed(1001);
        assertEquals(4, order.type);
        assertEquals("2", order.service);
        assertEquals("1234", order.serviceDetails);
        // Payment and destination are read from the stored order, not from the placement record.
        assertEquals(card, run.orderServer.order(1001).region);
        assertEquals("Station Road", run.orderServer.order(1001).toStreet);
    }
}
