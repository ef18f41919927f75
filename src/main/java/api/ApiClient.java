package api;

import android.util.Log;

import app.model.ServerResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import model.Address;
import model.Card;
import model.OrderKey;
import model.PaymentOrder;
import model.PaymentRequest;
import model.Voucher;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import response.CardListResponse;
import responses.AddressResponse;
import responses.CardActionResponse;
import responses.LoginResult;
import responses.PaymentResponse;
import responses.RatingResponse;
import responses.VoucherResult;
import results.ErrorResult;
import results.FetchResult;
import results.OrderResult;
import results.PasswordResult;
import results.PaymentInfoResult;
import results.PhonePasswordResult;
import results.SubmitResult;
import results.VerifyResult;

/**
 * Client of the app's HTTP server. Every call is blocking, so it runs off the UI thread: it posts
 * one JSON object to {address}/{call} and returns the server's answer, or null when the server
 * cannot be reached or its answer cannot be read. The user is known by the phone and password,
 * or by the session id that the login returned.
 */
public class ApiClient {
	private static final String TAG = "ApiClient";
	private static final int TIMEOUT_MS = 15000;

	private final String address;
	private String phone;
	private String password;
	private String token;

	public ApiClient(AuthRequest auth, String address) {
		this.address = address;
		if (auth != null) {
			phone = auth.phone;
			password = auth.password;
		}
	}

	public ApiClient(String address, String token) {
		this.address = address;
		this.token = token;
	}

	public LoginResult login(String appId) {
		JSONObject json = post("login", "appId", appId);
		if (json == null)
			return null;
		LoginResult result = fill(new LoginResult(), json);
		result.loginId = json.optString("loginId", null);
		result.profileId = json.optString("profileId", null);
		result.pushSenderId = json.optString("pushSenderId", null);
		return result;
	}

	/**
	 * Asks the server to send a password to the phone by SMS.
	 */
	public PasswordResult getPassword(String appPassword, Date now, int smsCode) {
		return fill(new PasswordResult(), post("password", "appPassword", appPassword, "date", time(now), "smsCode", smsCode));
	}

	/**
	 * Asks for call verification. The answer's password is the number the user calls.
	 */
	public PhonePasswordResult getPhonePassword(String appPassword, Date now, int smsCode) {
		JSONObject json = post("phonePassword", "appPassword", appPassword, "date", time(now), "smsCode", smsCode);
		PhonePasswordResult result = fill(new PhonePasswordResult(), json);
		if (result != null)
			result.password = json.optString("password", null);
		return result;
	}

	/**
	 * Succeeds, with the user's password, once the server has had the verification call.
	 */
	public VerifyResult verifyPhone(String appPassword) {
		JSONObject json = post("verifyPhone", "appPassword", appPassword);
		VerifyResult result = fill(new VerifyResult(), json);
		if (result != null)
			result.password = json.optString("password", null);
		return result;
	}

	/**
	 * State 1 stores the order with its addresses and dates, state 2 cancels it.
	 */
	public ErrorResult updateOrder(OrderKey key, int state, Address from, Address to, Date endDate, Date startDate) {
		JSONObject order = new JSONObject();
		put(order, "orderId", key.orderId);
		put(order, "serverId", key.serverId);
		return fill(new ErrorResult(), post("order", "order", order, "state", state, "from", json(from), "to", json(to),
				"endDate", time(endDate), "startDate", time(startDate)));
	}

	public CardListResponse getCards() {
		JSONObject json = post("cards");
		if (json == null || json.optInt("code") != -1)
			return null;
		CardListResponse response = new CardListResponse();
		response.cards = new ArrayList<Card>();
		JSONArray cards = json.optJSONArray("cards");
		for (int i = 0; cards != null && i < cards.length(); i++)
			response.cards.add(card(cards.optJSONObject(i)));
		return response;
	}

	public CardActionResponse deleteCard(String cardId) {
		JSONObject json = post("deleteCard", "cardId", cardId);
		CardActionResponse result = fill(new CardActionResponse(), json);
		if (result != null)
			result.card = card(json.optJSONObject("card"));
		return result;
	}

	/**
	 * Saves a new card for the user; the answer holds the card as the server keeps it.
	 */
	public CardActionResponse addCard(String number) {
		JSONObject json = post("addCard", "number", number);
		CardActionResponse result = fill(new CardActionResponse(), json);
		if (result != null)
			result.card = card(json.optJSONObject("card"));
		return result;
	}

	/**
	 * Action 1 adds the voucher account, 2 removes it.
	 */
	public VoucherResult updateVoucherAccount(int action, Voucher voucher) {
		JSONObject json = new JSONObject();
		put(json, "id", voucher.id);
		put(json, "code", voucher.code);
		return fill(new VoucherResult(), post("voucher", "action", action, "voucher", json));
	}

	public RatingResponse submitRating(int orderId, int corporateId, int ratingOne, int ratingTwo, int ratingThree, String comment) {
		return fill(new RatingResponse(), post("rating", "orderId", orderId, "corporateId", corporateId,
				"ratingOne", ratingOne, "ratingTwo", ratingTwo, "ratingThree", ratingThree, "comment", comment));
	}

	/**
	 * Removes an address from the user's address history.
	 */
	public AddressResponse removeAddress(Address address) {
		return fill(new AddressResponse(), post("removeAddress", "address", json(address)));
	}

	/**
	 * The card that pays the payment with this reference.
	 */
	public PaymentInfoResult getPaymentInfo(String reference) {
		JSONObject json = post("paymentInfo", "reference", reference);
		PaymentInfoResult result = fill(new PaymentInfoResult(), json);
		if (result != null)
			result.card = card(json.optJSONObject("card"));
		return result;
	}

	/**
	 * Makes the payment order for a payment request; the gateway reference is null for a
	 * registered card.
	 */
	public OrderResult createOrder(long requestId, String reference) {
		JSONObject json = post("createOrder", "requestId", requestId, "reference", reference);
		OrderResult result = fill(new OrderResult(), json);
		JSONObject order = json == null ? null : json.optJSONObject("order");
		if (order != null) {
			result.order = new PaymentOrder();
			result.order.redirectUrl = order.optString("redirectUrl", null);
			result.order.successful = order.optBoolean("successful");
			result.order.message = order.optString("message");
		}
		return result;
	}

	/**
	 * Sets the payment's status to the action (2 go on to the card step, 6 cancel).
	 */
	public SubmitResult updatePayment(long id, int action, String reason) {
		return fill(new SubmitResult(), post("updatePayment", "id", id, "action", action, "reason", reason));
	}

	public FetchResult getPayment(long id) {
		JSONObject json = post("payment", "id", id);
		FetchResult result = fill(new FetchResult(), json);
		if (result != null)
			result.payment = payment(json.optJSONObject("payment"));
		return result;
	}

	/**
	 * The user's payment request that waits to be paid; status -1 when the server answered.
	 */
	public PaymentResponse getPendingPayment() {
		JSONObject json = post("pendingPayment");
		if (json == null)
			return null;
		PaymentResponse response = new PaymentResponse();
		response.status = json.optInt("code");
		response.payment = payment(json.optJSONObject("payment"));
		return response;
	}

	/**
	 * Registers the push token of the user's device.
	 */
	public ServerResponse register(String pushToken, String userId, boolean forceRefresh) {
		return fill(new ServerResponse(), post("register", "pushToken", pushToken, "userId", userId, "forceRefresh", forceRefresh));
	}

	/**
	 * Reports a failure (where, what) to the server; null when it cannot be reached.
	 */
	public ErrorResult report(String tag, String message) {
		return fill(new ErrorResult(), post("report", "tag", tag, "message", message));
	}

	/**
	 * Stores the user's profile under the sign-in user id.
	 */
	public ErrorResult updateProfile(String uid, String email, String firstName, String lastName, String phone) {
		return fill(new ErrorResult(), post("profile", "uid", uid, "email", email, "firstName", firstName,
				"lastName", lastName, "profilePhone", phone));
	}

	public ErrorResult deleteProfile(String uid) {
		return fill(new ErrorResult(), post("deleteProfile", "uid", uid));
	}

	private JSONObject post(String call, Object... fields) {
		try {
			JSONObject body = new JSONObject();
			body.put("phone", phone);
			body.put("password", password);
			body.put("token", token);
			for (int i = 0; i < fields.length; i += 2)
				body.put((String) fields[i], fields[i + 1]);

			HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + call).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try {
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				if (connection.getResponseCode() / 100 != 2)
					return null;
				return new JSONObject(HttpClient.read(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, call + " failed: " + e);
			return null;
		}
	}

	private static <T extends ErrorResult> T fill(T result, JSONObject json) {
		if (json == null)
			return null;
		result.code = json.optInt("code");
		result.message = json.optString("message");
		return result;
	}

	private static Card card(JSONObject json) {
		if (json == null)
			return null;
		Card card = new Card();
		card.id = json.optString("id");
		card.name = json.optString("name");
		card.brand = json.optString("brand");
		card.number = json.optString("number");
		card.registered = json.has("registered") ? json.optBoolean("registered") : null;
		return card;
	}

	private static PaymentRequest payment(JSONObject json) {
		if (json == null)
			return null;
		PaymentRequest payment = new PaymentRequest();
		payment.id = json.optLong("id");
		payment.status = json.optInt("status");
		payment.amount.value = new BigDecimal(json.optString("amount", "0"));
		payment.date = new Date(json.optLong("date"));
		payment.reference = json.optString("reference");
		payment.paymentUrl = json.optString("paymentUrl");
		return payment;
	}

	private static JSONObject json(Address address) {
		if (address == null)
			return null;
		JSONObject json = new JSONObject();
		put(json, "street", address.street);
		put(json, "houseNumber", address.houseNumber);
		put(json, "city", address.city);
		put(json, "latitude", address.latitude);
		put(json, "longitude", address.longitude);
		return json;
	}

	private static Long time(Date date) {
		return date == null ? null : date.getTime();
	}

	private static void put(JSONObject json, String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			Log.e(TAG, "put " + name + ": " + e);
		}
	}
}
