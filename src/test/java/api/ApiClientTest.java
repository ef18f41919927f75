/*
 * Robolectric tests that drive ApiClient against a fresh ApiServer for each test, stopped
 * afterwards. Most tests first log in through logIn's SMS flow, then call the client as a screen
 * would and check both the result and the server's recorded state. A stopped server makes the
 * calls return null instead of a failed result.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import model.Address;
import model.OrderKey;
import model.Voucher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import responses.LoginResult;
import results.PaymentInfoResult;
import results.PhonePasswordResult;
import results.VerifyResult;
import standin.ApiServer;

/**
 * The HTTP calls as the screens make them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	/**
	 * PHONE is also the key under which the server keeps the account and its sent password.
	 */
	static final String PHONE = "48500100200", APP_ID = "app-1";
	ApiServer server;
	AuthRequest user = new AuthRequest();

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, so accounts, cards and orders never carry over between
		// tests.
		server = new ApiServer(0);
		user.phone = PHONE;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A new client per call reads user's current phone and password, so changing user.password
	 * affects the next call.
	 */
	ApiClient client() {
		return new ApiClient(user, server.address());
	}

	/** LoginActivity: the password comes by SMS, then the login with it. */
	LoginResult logIn() {
		// The password is read back from the server with passwordSent instead of from an SMS.
		assertTrue(client().getPassword(APP_ID, new Date(), 1234).isSuccess());
		user.password = server.passwordSent(PHONE);
		return client().login(APP_ID);
	}

	@Test
	public void loginChecksTheIssuedPasswordAndTheAppId() {
		LoginResult result = logIn();
		assertTrue(result.isSuccess());
		assertEquals("100000000001", result.pushSenderId);

		user.password = "wrong";
		LoginResult wrong = client().login(APP_ID);
		// A wrong password gives code 1 with that message; a correct password with an unknown app
		// id gives code 2.
		assertEquals(1, wrong.code);
		assertEquals("Wrong phone number or password", wrong.message);

		user.password = server.passwordSent(PHONE);
		assertEquals(2, client().login("another-app").code);
	}

	@Test
	public void callVerificationGivesThePasswordOnceTheCallArrives() {
		PhonePasswordResult number = client().getPhonePassword(APP_ID, new Date(), 0);
		assertTrue(number.isSuccess());
		// Before the call arrives, verifyPhone fails; after server.call with the issued password,
		// it returns the login password.
		assertFalse(client().verifyPhone(APP_ID).isSuccess());

		server.call(PHONE, number.password);
		VerifyResult verified = client().verifyPhone(APP_ID);
		assertTrue(verified.isSuccess());
		user.password = verified.password;
		assertTrue(client().login(APP_ID).isSuccess());
	}

	@Test
	public void storedOrderIsCancelledAndItsAddressesKept() throws Exception {
		logIn();
		Address from = new Address();
		from.street = "Main";
		from.city = "Town";
		from.latitude = 52.1;
		OrderKey key = new OrderKey(7, 1);
		assertTrue(client().updateOrder(key, 1, from, new Address(), new Date(), new Date()).isSuccess());
		// Both addresses of the order are kept, the empty one included, so the account holds 2.
		assertEquals(2, server.accounts.get(PHONE).addresses.size());

		// State 2 with null addresses and dates changes only the state of the order stored as
		// "7/1"; an unknown order fails.
		assertTrue(client().updateOrder(key, 2, null, null, null, null).isSuccess());
		assertEquals(2, server.accounts.get(PHONE).orders.get("7/1").getInt("state"));
		assertFalse(client().updateOrder(new OrderKey(8, 1), 2, null, null, null, null).isSuccess());

		assertTrue(client().removeAddress(from).isSuccess());
		assertEquals(1, server.accounts.get(PHONE).addresses.size());
	}

	@Test
	public void deletedCardIsGoneFromTheNextList() throws Exception {
		LoginResult login = logIn();
		String visa = server.addCard(PHONE, "VI", "4242", true);
		server.addCard(PHONE, "MC", "5555", false);

		// The delete answer carries the removed card; a second delete of the same id fails.
		assertEquals("4242", client().deleteCard(visa).card.number);
		assertFalse(client().deleteCard(visa).isSuccess());
		// PaymentMethodDialog asks with the session id of the login.
		ApiClient session = new ApiClient(server.address(), login.loginId);
		assertEquals(1, session.getCards().cards.size());
		assertEquals("5555", session.getCards().cards.get(0).number);
		user.password = "wrong";
		// With a wrong password, getCards gives null rather than a failed result.
		assertNull(client().getCards());
	}

	@Test
	public void voucherAccountIsAddedAndRemoved() {
		logIn();
		Voucher voucher = new Voucher();
		voucher.id = "V1";
		// Kind 1 adds the account and kind 2 removes it; each fails when repeated.
		assertTrue(client().updateVoucherAccount(1, voucher).isSuccess());
		assertFalse(client().updateVoucherAccount(1, voucher).isSuccess());
		assertTrue(client().updateVoucherAccount(2, voucher).isSuccess());
		assertFalse(client().updateVoucherAccount(2, voucher).isSuccess());
	}

	@Test
	public void ratingAndPushTokenAreStored() throws Exception {
		logIn();
		// ratingTwo is stored from the fourth argument, 4.
		assertTrue(client().submitRating(7, 3, 5, 4, 3, "fine").isSuccess());
		JSONObject rating = server.accounts.get(PHONE).ratings.get(0);
		assertEquals(4, rating.getInt("ratingTwo"));
		assertEquals("fine", rating.getString("comment"));

		// register works with a client built from any key; the token is stored under the user id
		// "u1".
		assertTrue(new ApiClient(server.address(), "key").register("token-1", "u1", true).isSuccess());
		assertEquals("token-1", server.pushTokens.get("u1"));
	}

	@Test
	public void pendingPaymentIsPaidWithTheSavedCardAndDeclined() throws Exception {
		LoginResult login = logIn();
		server.addCard(PHONE, "VI", "4242", true);
		long id = server.requestPayment(PHONE, "12.50");
		assertEquals(id, client().getPendingPayment().payment.id);

		ApiClient session = new ApiClient(server.address(), login.loginId);
		// The payment is looked up as "R" followed by its id; code -1 is success, with the saved
		// card marked registered.
		PaymentInfoResult info = session.getPaymentInfo("R" + id);
		assertEquals(-1, info.code);
		assertTrue(info.card.registered);
		assertTrue(session.updatePayment(id, 2, null).isSuccess());
		assertTrue(session.createOrder(id, null).order.redirectUrl.endsWith("/pay/" + id));
		// After the update to 2 and createOrder, the pending payment shows status 7. getPayment
		// then shows 3, after which no payment is pending.
		assertEquals(7, session.getPendingPayment().payment.status);
		assertEquals(3, session.getPayment(id).payment.status);
		assertNull(session.getPendingPayment().payment);
		assertFalse(session.getPayment(id + 1).isSuccess());
	}

	@Test
	public void serverDownGivesNull() {
		// With the server gone, calls give null instead of a result with an error code.
		server.stop();
		assertNull(client().login(APP_ID));
		assertNull(client().getPendingPayment());
	}
}
