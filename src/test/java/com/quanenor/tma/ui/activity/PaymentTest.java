/*
 * Tests card payments, saved cards, cashless options and bills against the servers that AppRun
 * starts. openPayment signs in with firstRun and puts a saved card and a payment request on
 * run.api. It then runs the PaymentService that the home screen bound, takes the activity start
 * the service asked of MainActivity, and builds PaymentActivity from that intent. payByCard goes
 * on to enter the card code and wait on the wall clock for the outcome, because the screen polls
 * on a Timer. The tests check the shown message against the status code run.api records, and
 * finishedOrder places orders with the order server directly so that bills exist.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.GpsService;
import com.quanenor.tma.service.PaymentService;
import com.quanenor.tma.ui.view.NumberPicker;

import app.billing.BillDetails;
import app.billing.Booking;
import app.task.AddOrderRunnable;

import flow.OrderFlowConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.function.BooleanSupplier;

import model.Card;
import model.PaymentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import travel.protocol.AuthResult;

/**
 * Card payments (PaymentService opens the payment screen, which pays through the gateway), the saved
 * cards, the cashless options and the bills, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static final String PHONE = "48500100300";
    AppRun run;
    /**
     * Set by firstRun inside each test, or inside openPayment; the service's activity start is
     * read from it.
     */
    MainActivity main;
    PaymentService service;
    /**
     * The payment request's id on run.api, set by openPayment and used to read the payment back.
     */
    long id;

    @Before
    public void setUp() throws IOException {
        run = new AppRun(100);
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    /**
     * Runs the PaymentService the home screen has bound. Robolectric records a binding but runs no
     * service, so it is run here with the intent the app bound, as the system would run it.
     */
    static PaymentService runBoundService() {
        // Every call removes the oldest recorded service intent, so what is left for later calls
        // depends on how many intents were taken before.
        Intent bound = shadowOf(App.getInstance()).getNextStartedService();
        // The home screen also binds GpsService.
        if (bound.getComponent().getClassName().equals(GpsService.class.getName()))
            bound = shadowOf(App.getInstance()).getNextStartedService();
        // Only one GpsService intent is skipped, so the PaymentService binding must come right
        // after it.
        assertEquals(PaymentService.class.getName(), bound.getComponent().getClassName());
        // create runs before bind, the same order the system uses.
        return Robolectric.buildService(PaymentService.class, bound).create().bind().get();
    }

    /** Runs the main looper and the background threads for some seconds of the app's clock. */
    static void idle(int seconds) {
        // The counter sits in an array so the lambda can change it. The supplier turns true on
        // check seconds × 10 + 1, so idle(12) makes 121 checks, each as long as one step of
        // AppRun.waitFor.
        int[] steps = {0};
        AppRun.waitFor(() -> ++steps[0] > seconds * 10);
    }

    /** Waits on the wall clock too: the payment screen polls on a java.util.Timer, every 10 s. */
    static void waitLong(BooleanSupplier done) {
        // Loops for at most 60 s of wall-clock time, one idle(1) per round. The final assert makes
        // a timeout fail the test.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            idle(1);
        assertTrue(done.getAsBoolean());
    }

    /** Until the payment info is loaded every panel shows, the message among them. */
    static void waitForCardStep(PaymentActivity payment) {
        // The card step counts as reached once the confirm button shows and the message panel has
        // gone.
        AppRun.waitFor(() -> payment.findViewById(R.id.confirmButton).isShown() && !payment.findViewById(R.id.messageText).isShown());
    }

    static String text(PaymentActivity payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    /** The user's saved card, the driver's payment request and the screen PaymentService opens for it. */
    PaymentActivity openPayment() throws Exception {
        main = run.firstRun(PHONE);
        // The card is stored on run.api before the service runs, so the payment screen has a card
        // to show.
        run.api.addCard(PHONE, "VI", "4242", false);
        // requestPayment returns the id of the new pending payment, for an amount of 12.50.
        id = run.api.requestPayment(PHONE, "12.50");
        service = runBoundService();
        // peek leaves the intent in place; the next line then takes it off the list.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, ((PaymentRequest) intent.getParcelableExtra("payment")).id);
        // The screen is built from the same intent the service sent, so it carries the
        // PaymentRequest.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        waitForCardStep(payment);
        assertEquals("12.50", text(payment, R.id.amountText));
        return payment;
    }

    /** The card's three-digit code, confirmed; the screen then waits for the payment's outcome. */
    PaymentActivity payByCard() throws Exception {
        PaymentActivity payment = openPayment();
        ((EditText) payment.findViewById(R.id.inputField)).setText("123");
        payment.findViewById(R.id.confirmButton).performClick();
        // Clicking confirm opens a dialog; only its OK button sends the payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        waitLong(() -> payment.findViewById(R.id.messageText).isShown());
        // The gateway on run.api recorded the entered code under the key "G1".
        assertEquals("123", run.api.charges.get("G1"));
        return payment;
    }

    @Test
    public void aPendingPaymentOpensThePaymentScreenOnce() throws Exception {
        openPayment();
        // Back on the home screen the app binds the service anew; the payment is still pending.
        service.onDestroy();
        // A new home screen binds PaymentService again while the payment is still pending.
        Robolectric.buildActivity(MainActivity.class).setup();
        runBoundService();
        // Twelve seconds of polling give the new service time to open the screen a second time, if
        // it ever did.
        idle(12);
        // openPayment already took the first activity start from main, so anything left there
        // would be a second start.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theGatewayDeclinesThePayment() throws Exception {
        PaymentActivity payment = payByCard();
        // Without gatewayPays the gateway refuses the charge; the screen shows paymentFailed and
        // the server records status 3.
        assertEquals(payment.getString(R.string.paymentFailed), text(payment, R.id.messageText));
        assertEquals(3, run.api.payment(id).getInt("status"));
    }

    @Test
    public void aPaymentTheGatewayPaysEndsInTheSuccessText() throws Exception {
        run.api.gatewayPays();
        PaymentActivity payment = payByCard();
        assertEquals(payment.getString(R.string.paymentCompleted), text(payment, R.id.messageText));
        // After gatewayPays the same flow ends in paymentCompleted, and the server records status
        // 4.
        assertEquals(4, run.api.payment(id).getInt("status"));
    }

    @Test
    public void cancelReachesTheServer() throws Exception {
        PaymentActivity payment = openPayment();
        payment.findViewById(R.id.cancelButton).performClick();
        // The cancel is sent only after the confirm dialog's OK button; the server then records
        // status 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> payment.findViewById(R.id.messageText).isShown());
        assertEquals(payment.getString(R.string.paymentCancelled), text(payment, R.id.messageText));
        assertEquals(6, run.api.payment(id).getInt("status"));
    }

    @Test
    public void leavingStaysWhenTheServerRefusesTheCancel() {
        // A request built here with no signed-in account; firstRun is never called in this test.
        PaymentRequest request = new PaymentRequest();
        request.id = 99;
        request.status = 2;
        request.amount.value = new BigDecimal("5.00");
        request.date = new Date();
        Intent intent = new Intent(App.getInstance(), PaymentActivity.class).putExtra("payment", request);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        waitForCardStep(payment);

        payment.findViewById(R.id.backButton).performClick();
        // Going back asks to cancel first. The server refuses, the screen shows the server's text
        // and does not finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> payment.findViewById(R.id.messageText).isShown());
        assertEquals("Please log in again", text(payment, R.id.messageText));
        assertFalse(payment.isFinishing());
    }

    static String row(ListView list, int position) {
        // The row is built with no convertView, so the icon check does not depend on a reused
        // view.
        View row = list.getAdapter().getView(position, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.type_img)).getDrawable());
        return ((TextView) row.findViewById(R.id.buttontitleNums)).getText().toString();
    }

    @Test
    public void cardsAreAddedListedAndDeleted() throws Exception {
        main = run.firstRun(PHONE);
        ActivityController<PaymentCardsActivity> screen = Robolectric.buildActivity(PaymentCardsActivity.class).setup();
        PaymentCardsActivity cards = screen.get();
        // With no cards on the account the screen shows its empty message.
        AppRun.waitFor(() -> cards.findViewById(R.id.cardsEmptyMessage).isShown());

        cards.findViewById(R.id.addCardButton).performClick();
        NewPaymentCardActivity newCard = AppRun.next(cards, NewPaymentCardActivity.class);
        ((EditText) newCard.findViewById(R.id.cardNumberField)).setText("5105 1051 0510 5100");
        newCard.findViewById(R.id.saveCardButton).performClick();
        AppRun.waitFor(newCard::isFinishing);
        // Pausing and resuming makes the list load again with the new card.
        screen.pause().resume();
        ListView list = cards.findViewById(R.id.paymentCardsList);
        AppRun.waitFor(list::isShown);
        assertEquals(cards.getString(R.string.card_ending) + "5100", row(list, 0));
        assertEquals("MC", run.api.accounts.get(PHONE).cards.get(0).getString("brand"));

        String id = ((Card) list.getAdapter().getItem(0)).id;
        // The card is selected first, so the test can see that deleting it also clears App's
        // selected card id.
        App.getInstance().setSelectedCardId(id);
        // The long press is called on the listener directly, with no view and an id of 0; only
        // position 0 counts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> cards.findViewById(R.id.cardsEmptyMessage).isShown());
        assertEquals(cards.getString(R.string.cardDeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(run.api.accounts.get(PHONE).cards.isEmpty());
        assertNull(App.getInstance().getSelectedCardId());
    }

    @Test
    public void theLongPressedCardIsDeletedAfterAReload() throws Exception {
        main = run.firstRun(PHONE);
        run.api.addCard(PHONE, "VI", "4242", true);
        run.api.addCard(PHONE, "MC", "5100", true);
        ActivityController<PaymentCardsActivity> screen = Robolectric.buildActivity(PaymentCardsActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.paymentCardsList);
        AppRun.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 2);
        // Position 1 is the MC card ending 5100 at the time of the press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // While the dialog is open the first card is deleted on another phone and the screen reloads.
        run.api.accounts.get(PHONE).cards.remove(0);
        screen.pause().resume();
        AppRun.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 1);
        // Confirming must delete the card that was pressed, even though the reloaded list now
        // holds it at position 0. Only then does the server's card list end up empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> run.api.accounts.get(PHONE).cards.isEmpty());
    }

    @Test
    public void aCardOfABrandWithoutIconKeepsNoIconOfTheRowBefore() throws Exception {
        main = run.firstRun(PHONE);
        run.api.addCard(PHONE, "VI", "4242", false);
        run.api.addCard(PHONE, "AX", "0005", false);
        PaymentCardsActivity cards = Robolectric.buildActivity(PaymentCardsActivity.class).setup().get();
        ListView list = cards.findViewById(R.id.paymentCardsList);
        AppRun.waitFor(list::isShown);
        View visa = list.getAdapter().getView(0, null, list);
        assertEquals("VI", ((Card) list.getAdapter().getItem(0)).brand);
        assertNotNull(((ImageView) visa.findViewById(R.id.type_img)).getDrawable());
        // The VI row's view, which has an icon, is passed in again for the AX card. The adapter
        // must clear the drawable when a brand has no icon.
        assertNull(((ImageView) list.getAdapter().getView(1, visa, list).findViewById(R.id.type_img)).getDrawable());
    }

    @Test
    public void cashlessOptionsOrTheEmptyText() throws Exception {
        main = run.firstRun(PHONE);
        ActivityController<CashlessPaymentOptionsActivity> screen = Robolectric.buildActivity(CashlessPaymentOptionsActivity.class).setup();
        CashlessPaymentOptionsActivity options = screen.get();
        AppRun.waitFor(() -> options.findViewById(R.id.noPaymentOptionsText).isShown());
        // With no options the screen shows a text and also a toast.
        assertEquals(options.getString(R.string.noPaymentOptions), ShadowToast.getTextOfLatestToast());

        run.api.addCashlessOption(PHONE, "Company account", "B2B", 1);
        screen.pause().resume();
        ListView list = options.findViewById(R.id.paymentOptionList);
        AppRun.waitFor(list::isShown);
        // The adapter's row view is itself a TextView holding the option's name.
        assertEquals("Company account", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    /** An order of the user's, placed with the order server and followed until it is done. */
    long finishedOrder(long pickupMillis) {
        Booking order = new Booking();
        order.customerPhone = PHONE;
        // Start and end share one date, which decides where the bill falls in a date range.
        order.startDate = order.endDate = new Date(pickupMillis);
        order.fromLatitude = 50.0;
        order.fromLongitude = 14.0;
        order.toLatitude = 50.1;
        order.toLongitude = 14.0;
        // The order goes to the order server's host and port directly, bypassing App's server
        // config.
        OrderFlowConfig config = new OrderFlowConfig(run.orderServer.getHost(), run.orderServer.getPort());
        long[] id = {0};
        new AddOrderRunnable(order, "key", true, "", main, config, "") {
            public void onSuccess(AuthResult t) { id[0] = t.orderId; }
            public void onError(int errorCode) { }
        }.run();
        // Waits until the order server reports code 6 for the order; the bills need orders in that
        // state.
        AppRun.waitFor(() -> run.orderServer.order(id[0]).status.code == 6);
        return id[0];
    }

    static BillDetails bill(ListView list, int position) {
        return (BillDetails) list.getAdapter().getItem(position);
    }

    @Test
    public void billsOfTheRangeNewestFirstAndTheirPage() throws Exception {
        main = run.firstRun(PHONE);
        long now = System.currentTimeMillis();
        // 60 × 86,400,000 ms, so this order lies 60 days back, outside the bills screen's default
        // range.
        long old = finishedOrder(now - 60 * 86400000L);
        finishedOrder(now);
        finishedOrder(now);
        BillDetailsListActivity bills = Robolectric.buildActivity(BillDetailsListActivity.class).setup().get();
        ListView list = bills.findViewById(R.id.billList);
        AppRun.waitFor(list::isShown);
        assertEquals(2, list.getAdapter().getCount());
        // The comparator returns 0 for the two bills made at the same time.
        assertEquals(0, new BillDetailsListActivity.BillDateComparator().compare(bill(list, 0), bill(list, 1)));

        // From a year back, the older bill comes in too, last.
        bills.findViewById(R.id.fromDateButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = picker.findViewById(R.id.yearPicker);
        // The from-date year moves back by one, which brings the 60-day-old bill into range.
        year.setValue(year.getValue() - 1);
        picker.findViewById(R.id.ok_button).performClick();
        bills.findViewById(R.id.searchButton).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 3);
        // The oldest bill comes last, and its number is "B-" followed by the order id.
        assertEquals("B-" + old, bill(list, 2).billNumber);

        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        // A view filter for http with the default category gives the bill link an activity to
        // resolve to.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(bills.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(bills.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(list).performItemClick(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("B-" + old, ((TextView) dialog.findViewById(R.id.billName)).getText().toString());
        dialog.findViewById(R.id.billDetailsLink).performClick();
        // The link is built from the server address, l=en and the bill's hash.
        assertEquals("http://localhost/bill?l=en&b=" + bill(list, 2).hash, shadowOf(bills).getNextStartedActivity().getDataString());
    }
}
