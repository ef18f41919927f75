/*
 * Exercises NewOrderActivity against an OrderServer and an ApiServer started for each test, with
 * the app's preferences pointed at both and an account for PHONE already logged in. Helpers open
 * the form from MainActivity, answer the address picker, drive the form's dialogs, and poll the
 * main looper with real sleeps, because the form's threads talk to the servers over sockets.
 * order() places and confirms an order and then looks up its id on the order server, and followTo
 * advances the looper clock until the progress dialog shows a given title. The payment test and
 * the duplicate test depend on orders of the same route being placed one after another.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import app.billing.Booking;
import app.billing.Status;
import app.dialog.ProgressDialog;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import model.Address;
import model.OrderKey;
import model.Voucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import orderserver.OrderServer;
import standin.ApiServer;

/**
 * The simple order form as the home screen opens it, against the stand-in order and HTTP servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NewOrderActivityTest {
	static final String PHONE = "48500100200";
	OrderServer orders;
	ApiServer api;
	NewOrderActivity form;

	@Before
	public void setUp() throws Exception {
		// The API server below is given this order server's port.
		orders = new OrderServer(1000);
		api = new ApiServer(orders.getPort());
		App app = App.getInstance();
		// commit stores every address before any activity reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_address", api.address())
				.putString("voucher_service_address", api.address() + "/vouchers")
				.putString("order_host", orders.getHost()).putInt("order_port", orders.getPort()).commit();
		AuthRequest user = new AuthRequest();
		user.phone = PHONE;
		// Asks the API server to send a password; the next line reads back the one it sent.
		new ApiClient(user, api.address()).getPassword(app.getAppPassword(), new Date(), 1234);
		user.password = api.passwordSent(PHONE);
		app.setAuthRequest(user);
		// The login result is stored on App next to the request, so the form opens as for a
		// signed-in user.
		app.setLoginResult(new ApiClient(user, api.address()).login(app.getAppPassword()));
	}

	@After
	public void tearDown() throws Exception {
		api.stop();
		orders.close();
	}

	/** Runs the main looper until the condition holds, while the form's threads and servers work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep, about 10 s of real time: the sleep lets server and
		// worker threads run, idle runs what they posted to the main looper, and the assert turns
		// a condition that never holds into a failure, not a hang.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** MainActivity's order button opens the form; it waits until the card list is in. */
	void openForm() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.order_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		form = Robolectric.buildActivity(NewOrderActivity.class, intent).setup().get();
		// The payment row is enabled only once the card list has loaded.
		await(() -> form.findViewById(R.id.payment_row).isEnabled());
	}

	/** The address comes back from SelectAddressActivity as a typed suggestion: its whole title is the street. */
	void pick(int row, String street, double latitude) {
		form.findViewById(row).performClick();
		ShadowActivity shadow = shadowOf(form);
		// The form starts the picker for a result, so the request is read from the for-result
		// queue.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(SelectAddressActivity.class.getName(), request.intent.getComponent().getClassName());
		Address address = new Address();
		address.street = street;
		address.city = "Gdansk";
		address.latitude = latitude;
		address.longitude = 18.6;
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("address", address));
	}

	String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickItem(Dialog dialog, int list, int position) {
		ListView view = dialog.findViewById(list);
		// Passes the adapter's view for that position, as a tap on the row would, then runs what
		// the click posted.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fillRoute() throws Exception {
		pick(R.id.address_from, "Dluga 1", 54.35);
		pick(R.id.address_to, "Grunwaldzka 1", 54.38);
		// The price becomes visible once the order server's estimate is in.
		await(() -> form.findViewById(R.id.price_text).getVisibility() == View.VISIBLE);
	}

	ProgressDialog progress() {
		// Returns the first ProgressDialog among the shown dialogs, or null; text(progress(), ...)
		// then throws if none is shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				return (ProgressDialog) dialog;
		return null;
	}

	/** Order, confirm, and wait for the order server's answer; the id of the stored order or 0. */
	long order() throws Exception {
		form.findViewById(R.id.order_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.confirm_order), text(confirm, R.id.confirmTitle));
		click(confirm, R.id.confirmOkButton);
		// Waits until a dialog newer than the confirm dialog is latest and it is not the wait
		// dialog, that is, the order's answer has arrived.
		await(() -> ShadowDialog.getLatestDialog() != confirm && !ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("WaitDialog"));
		return lastOrderId();
	}

	long lastOrderId() {
		long id = 0;
		// Stored ids are read as consecutive from 1001: with 1001 and 1002 stored the loop stops
		// at 1003 and returns 1002, and with none stored it returns 0.
		for (long i = 1001; orders.order(i) != null; i++)
			id = i;
		return id;
	}

	/** Polls every 3 s until the progress dialog shows the title; the order server moves an order every second. */
	void followTo(int title) throws Exception {
		// At most 40 rounds: each moves the looper clock by 3 s, sleeps 300 ms of real time so the
		// order server can move the order, then runs what arrived; 40 rounds cover 120 s of looper
		// time.
		for (int i = 0; i < 40 && !text(progress(), R.id.progressTitle).equals(form.getString(title)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(form.getString(title), text(progress(), R.id.progressTitle));
	}

	@Test
	public void theFormGetsAnEstimateFromTheOrderServer() throws Exception {
		openForm();
		assertEquals(form.getString(R.string.route_incomplete), text(R.id.incomplete_text));
		fillRoute();
		// The price is digits, a point, two decimals and the euro sign.
		assertTrue(text(R.id.price_text).matches("\\d+\\.\\d\\d€"));
		assertTrue(text(R.id.info_text).startsWith(form.getString(R.string.arrival_time)));

		form.findViewById(R.id.options_row).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// Picking the first two options and confirming gives both names joined by a comma.
		clickItem(options, R.id.choice_list, 0);
		clickItem(options, R.id.choice_list, 1);
		click(options, R.id.ok_button);
		assertEquals("Child seat, Pet", text(R.id.options_text));

		form.findViewById(R.id.date_row).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		click(time, R.id.timeTab);
		((com.quanenor.tma.ui.view.NumberPicker) time.findViewById(R.id.dayPicker)).setValue(1);
		click(time, R.id.ok_button);
		await(() -> text(R.id.info_text).equals(form.getString(R.string.preorder)));
		assertTrue(text(R.id.date_text).length() > 0 && !text(R.id.date_text).equals(form.getString(R.string.date_now)));
	}

	@Test
	public void anOrderIsStoredAndFollowedUntilItsTaxiCanBeWatched() throws Exception {
		openForm();
		assertEquals(form.getString(R.string.payment_cash), text(R.id.payment_text));
		fillRoute();
		form.findViewById(R.id.comment_row).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		((TextView) comment.findViewById(R.id.text_input)).setText("Gate 2");
		click(comment, R.id.ok_button);

		long id = order();
		Booking stored = orders.order(id);
		assertEquals(PHONE, stored.customerPhone);
		assertEquals("Dluga 1", stored.fromStreet);
		assertEquals("Gate 2", stored.comment);
		// The API server keeps the order under its id and a slash-zero suffix, matching the
		// OrderKey checked below.
		await(() -> api.accounts.get(PHONE).orders.containsKey(id + "/0"));
		followTo(R.string.titleWaiting);
		followTo(R.string.titleDone);
		// In the done state the progress dialog's extra button opens the screen that watches the
		// order.
		click(progress(), R.id.extraButton);
		Intent watch = shadowOf(form).getNextStartedActivity();
		assertEquals(WatchOrderActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(new OrderKey(id, 0), watch.getParcelableExtra("order"));
	}

	@Test
	public void eachPaymentMethodIsSentWithTheOrder() throws Exception {
		// A default card, a cashless option and a voucher are set up on the server; the voucher is
		// also added to the app's list by id alone.
		String card = api.addCard(PHONE, "VISA", "4242", true);
		api.addCashlessOption(PHONE, "Wallet", "wallet", 2);
		api.issueVoucher("v1", "1234567812345678", "Office", -1, 1);
		Voucher voucher = new Voucher();
		voucher.id = "v1";
		App.getInstance().addVoucher(voucher);
		openForm();
		// The default card is the payment preselected when the form opens.
		assertEquals("VISA " + form.getString(R.string.card_ending) + "4242", text(R.id.payment_text));
		fillRoute();
		// The card id travels in the order's region field; each order is then followed to the
		// failed title before the next one is placed on the same route.
		assertEquals(card, orders.order(order()).region);
		followTo(R.string.titleFailed);

		choose(R.id.voucher_tab, R.id.voucher_list);
		// A voucher order carries the voucher's number in its notes.
		assertEquals("1234567812345678", orders.order(order()).notes);
		followTo(R.string.titleFailed);

		choose(R.id.cashless_tab, R.id.cashless_list);
		Booking cashless = orders.order(order());
		// Channel and priority are the ones given to addCashlessOption.
		assertEquals("wallet", cashless.channel);
		assertEquals(2, cashless.priority);
		followTo(R.string.titleFailed);

		form.findViewById(R.id.payment_row).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		click(payment, R.id.account_section);
		click(payment, R.id.ok_button);
		assertEquals(form.getString(R.string.payment_account), text(R.id.payment_text));
		// Paying from the account sends its own options text.
		assertEquals("ACC ", orders.order(order()).options);
	}

	void choose(int tab, int list) throws Exception {
		form.findViewById(R.id.payment_row).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		click(payment, tab);
		// Each tab's list is filled from the server in the background, so it waits for the first
		// entry before picking it.
		await(() -> ((ListView) payment.findViewById(list)).getAdapter().getCount() > 0);
		clickItem(payment, list, 0);
	}

	@Test
	public void aSecondOrderOfTheSameRouteShowsItsDialog() throws Exception {
		openForm();
		fillRoute();
		order();
		order();
		// Ordering the same route again is refused with its own dialog, whose OK opens the current
		// orders.
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.order_already_exists), text(refused, R.id.confirmTitle));
		click(refused, R.id.confirmOkButton);
		assertEquals(CurrentOrdersActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCountdownCancelsTheOrderOnTheServer() throws Exception {
		// A connect timeout of 1 lets the countdown run out while followTo advances the clock.
		PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("connect_timeout", 1).commit();
		openForm();
		fillRoute();
		long id = order();
		followTo(R.string.titleConnecting);
		followTo(R.string.titleBlocked);
		// The order server and the API server both record the cancelled order; their codes are
		// checked as stored.
		assertEquals(13, orders.order(id).status.code);
		await(() -> api.accounts.get(PHONE).orders.get(id + "/0").optInt("state") == 2);
	}

	@Test
	public void waitingRightAfterConnectingCountsOneTickEach100Ms() throws Exception {
		// The dialog is tested alone on a bare Activity, without the form or the servers.
		ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		dialog.setState(new Status(2));
		dialog.setState(new Status(3));
		// One tick each 100 ms; the bar shows the ticks before the last: after 11 it shows 10.
		for (int i = 0; i < 11; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(10, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
	}
}
