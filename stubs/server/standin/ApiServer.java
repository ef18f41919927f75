// Stand-in for the app's HTTP+JSON server (api.ApiClient, config and settings loaders) and the payment gateway, on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps accounts, issued passwords, orders, cards, vouchers, history addresses, ratings, payments,
 * cashless options, push tokens and failure reports in memory and answers each call from them:
 * POST {address}/{call} with a JSON object (or GET with the fields as query parameters), answered
 * with a JSON object whose code is -1 on success. GET /config and /settings serve the documents in
 * this folder, GET /voucher.png the image of every voucher issued. The accounts in accounts.json
 * here (the demo account) are known from the start and take their login from any app id.
 * POST {address}/gateway is the payment gateway: it keeps the charges it is given and
 * declines each one when the payment is settled, unless a test has called gatewayPays(). The
 * methods outside HTTP stand for what happens outside the app:
 * the SMS and the verification call the user gets, a card saved on the payment page, a payment
 * the driver asks for.
 */
public class ApiServer {
	static final String DATA = "stubs/server/standin/";

	public static class Account {
		public final String phone;
		public final String id;
		public String appId, smsCode, password, callNumber;
		public boolean called;
		public final List<JSONObject> cards = new ArrayList<>(), vouchers = new ArrayList<>(),
				addresses = new ArrayList<>(), ratings = new ArrayList<>(), cashless = new ArrayList<>();
		public final Map<String, JSONObject> orders = new HashMap<>();

		Account(String phone, String id) {
			this.phone = phone;
			this.id = id;
		}
	}

	public final Map<String, Account> accounts = new HashMap<>();
	public final Map<String, String> pushTokens = new HashMap<>();
	/** The voucher service's vouchers: one entry per account of a voucher (id, code, name, status, type). */
	public final List<JSONObject> issuedVouchers = new ArrayList<>();
	/** The profile store: each user's profile under the sign-in user id. */
	public final Map<String, JSONObject> profiles = new HashMap<>();
	public final List<JSONObject> reports = new ArrayList<>();
	final Map<String, Account> sessions = new HashMap<>();
	final Map<Long, JSONObject> payments = new HashMap<>();
	final Map<Long, Account> payers = new HashMap<>();
	final Random random = new Random();
	/** The payment gateway's charges: reference, card code. */
	public final Map<String, String> charges = new HashMap<>();
	boolean gatewayPays;
	final HttpServer http;
	final int orderServerPort;

	/**
	 * Starts on a free loopback port. The settings it serves point at the order server on the given port.
	 */
	public ApiServer(int orderServerPort) throws IOException {
		this.orderServerPort = orderServerPort;
		try {
			JSONArray known = new JSONArray(read("accounts.json"));
			for (int i = 0; i < known.length(); i++) {
				JSONObject entry = known.getJSONObject(i);
				Account account = new Account(entry.getString("phone"), String.valueOf(accounts.size() + 1));
				account.password = entry.getString("password");
				accounts.put(account.phone, account);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The password last sent to the phone by SMS. */
	public synchronized String passwordSent(String phone) {
		return accounts.get(phone).password;
	}

	/** A call from one phone number to another reaches the server. */
	public synchronized void call(String from, String to) {
		Account account = accounts.get(from);
		if (account != null && to.equals(account.callNumber))
			account.called = true;
	}

	/** The user saves a card on the payment page. */
	public synchronized String addCard(String phone, String brand, String number, boolean registered) throws JSONException {
		String id = "c" + random.nextInt(1000000);
		accounts.get(phone).cards.add(new JSONObject().put("id", id).put("name", brand).put("brand", brand)
				.put("number", number).put("registered", registered));
		return id;
	}

	/** The user sets up a cashless payment with a provider. */
	public synchronized void addCashlessOption(String phone, String name, String channel, int priority) throws JSONException {
		accounts.get(phone).cashless.add(new JSONObject().put("name", name).put("channel", channel).put("priority", priority));
	}

	/** The driver asks the user for a card payment of this amount. */
	public synchronized long requestPayment(String phone, String amount) throws JSONException {
		long id = payments.size() + 1;
		payments.put(id, new JSONObject().put("id", id).put("status", 2).put("amount", amount)
				.put("date", System.currentTimeMillis()).put("reference", "R" + id).put("paymentUrl", address() + "/pay/" + id));
		payers.put(id, accounts.get(phone));
		return id;
	}

	/** A company issues a voucher account; status -1 is usable, type 0 is hidden from the user. */
	public synchronized void issueVoucher(String id, String code, String name, int status, int type) throws JSONException {
		issuedVouchers.add(new JSONObject().put("id", id).put("code", code).put("name", name).put("status", status).put("type", type)
				.put("imageUrl", address() + "/voucher.png"));
	}

	/** The payment gateway, a billing service, declines every charge until this is called. */
	public synchronized void gatewayPays() {
		gatewayPays = true;
	}

	public synchronized JSONObject payment(long id) {
		return payments.get(id);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		String answer;
		int status = 200;
		try {
			if (call.equals("config"))
				answer = read("config.json");
			else if (call.equals("settings"))
				answer = read("settings.json").replace("\"ORDER_SERVER_PORT\"", String.valueOf(orderServerPort));
			else if (call.equals("voucher.png"))
				answer = null; // sent as the file is
			else if (call.equals("v1/autosuggest") || call.equals("6.2/reversegeocode.json"))
				answer = GeocoderService.answer(call, exchange.getRequestURI().getRawQuery());
			else {
				String query = exchange.getRequestURI().getQuery();
				JSONObject reply = answer(call, query != null ? fields(query)
						: new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				answer = reply == null ? "" : reply.toString();
				status = reply == null ? 404 : 200;
			}
		} catch (JSONException e) {
			answer = e.toString();
			status = 400;
		}
		byte[] bytes = answer == null ? Files.readAllBytes(Paths.get(DATA + call)) : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	JSONObject answer(String call, JSONObject in) throws JSONException, IOException {
		switch (call) {
			case "password":
			case "phonePassword": {
				Account account = accounts.computeIfAbsent(in.getString("phone"), p -> new Account(p, String.valueOf(accounts.size() + 1)));
				account.appId = in.getString("appPassword");
				account.smsCode = String.valueOf(in.getInt("smsCode"));
				account.password = digits(6);
				account.called = false;
				if (call.equals("password"))
					return ok();
				account.callNumber = "48" + digits(9);
				return ok().put("password", account.callNumber);
			}
			case "verifyPhone": {
				Account account = accounts.get(in.getString("phone"));
				if (account == null || !in.getString("appPassword").equals(account.appId))
					return error(1, "Unknown phone number");
				return account.called ? ok().put("password", account.password) : error(3, "Waiting for the call");
			}
			case "login": {
				Account account = accounts.get(in.optString("phone"));
				if (account == null || !in.optString("password").equals(account.password))
					return error(1, "Wrong phone number or password");
				if (account.appId != null && !in.optString("appId").equals(account.appId))
					return error(2, "This app is not registered for the phone number");
				String token = Long.toHexString(random.nextLong());
				sessions.put(token, account);
				String pushSenderId = new JSONObject(read("config.json")).getString("pushSenderId");
				return ok().put("loginId", token).put("profileId", account.id).put("pushSenderId", pushSenderId);
			}
			case "vouchers/find": {
				// the voucher service: every account of the voucher with this id, else with this code
				String field = in.has("id") ? "id" : "code";
				JSONArray items = new JSONArray();
				for (JSONObject voucher : issuedVouchers)
					if (voucher.getString(field).equals(in.getString(field)))
						items.put(voucher);
				return ok().put("items", items);
			}
			case "register":
				pushTokens.put(in.getString("userId"), in.getString("pushToken"));
				return ok();
			case "gateway": { // the payment gateway takes a card's code for a charge
				String reference = "G" + (charges.size() + 1);
				charges.put(reference, in.getString("code"));
				return new JSONObject().put("confirmation", new JSONObject().put("reference", reference));
			}
			case "vouchers/check": {
				// the voucher service: the account with this id, as it stands
				for (JSONObject voucher : issuedVouchers)
					if (voucher.getString("id").equals(in.getString("id")))
						return ok().put("item", voucher);
				return error(2, "Unknown voucher");
			}
			case "report":
				reports.add(in);
				return ok();
		}
		Account user = in.has("token") ? sessions.get(in.getString("token")) : accounts.get(in.optString("phone"));
		if (user == null || !in.has("token") && !in.optString("password").equals(user.password))
			return error(1, "Please log in again");
		switch (call) {
			case "order": {
				JSONObject key = in.getJSONObject("order");
				String id = key.getLong("orderId") + "/" + key.getLong("serverId");
				if (in.getInt("state") == 2) {
					if (!user.orders.containsKey(id))
						return error(1, "Unknown order");
					user.orders.get(id).put("state", 2);
					return ok();
				}
				user.orders.put(id, in);
				for (String end : new String[] { "from", "to" })
					if (in.has(end) && find(user.addresses, in.getJSONObject(end)) < 0)
						user.addresses.add(in.getJSONObject(end));
				return ok();
			}
			case "removeAddress":
				remove(user.addresses, find(user.addresses, in.getJSONObject("address")));
				return ok();
			case "cards":
				return ok().put("cards", new JSONArray(user.cards));
			case "addCard": {
				String number = in.getString("number");
				if (!number.matches("[0-9]{13,19}"))
					return error(1, "Invalid card number");
				String brand = number.startsWith("4") ? "VI" : number.matches("(5[1-5]|2).*") ? "MC" : "MD";
				String id = addCard(user.phone, brand, number.substring(number.length() - 4), false);
				return ok().put("card", user.cards.get(find(user.cards, "id", id)));
			}
			case "cashless":
				return ok().put("options", new JSONArray(user.cashless));
			case "deleteCard": {
				JSONObject card = remove(user.cards, find(user.cards, "id", in.getString("cardId")));
				return card == null ? error(1, "Unknown card") : ok().put("card", card);
			}
			case "voucher": {
				JSONObject voucher = in.getJSONObject("voucher");
				String field = voucher.has("id") ? "id" : "code";
				int index = find(user.vouchers, field, voucher.getString(field));
				if (in.getInt("action") == 2)
					return remove(user.vouchers, index) == null ? error(1, "Unknown voucher") : ok();
				if (index >= 0)
					return error(1, "The voucher is already added");
				user.vouchers.add(voucher);
				return ok();
			}
			case "profile":
				profiles.put(in.getString("uid"), in);
				return ok();
			case "deleteProfile":
				return profiles.remove(in.getString("uid")) == null ? error(1, "Unknown profile") : ok();
			case "rating":
				user.ratings.add(in);
				return ok();
			case "pendingPayment":
				for (long id : payers.keySet()) {
					int status = payments.get(id).getInt("status");
					if (payers.get(id) == user && (status == 1 || status == 2 || status == 7))
						return ok().put("payment", payments.get(id));
				}
				return ok();
			case "paymentInfo":
				for (long id : payers.keySet())
					if (payers.get(id) == user && payments.get(id).getString("reference").equals(in.getString("reference")))
						return user.cards.isEmpty() ? error(1, "No card saved") : ok().put("card", user.cards.get(0));
				return error(1, "Unknown payment");
			case "createOrder":
			case "updatePayment":
			case "payment": {
				long id = in.getLong(call.equals("createOrder") ? "requestId" : "id");
				JSONObject payment = payments.get(id);
				if (payers.get(id) != user)
					return error(1, "Unknown payment");
				if (call.equals("createOrder")) {
					if (in.has("reference") && !charges.containsKey(in.getString("reference")))
						return error(1, "Unknown charge");
					payment.put("status", 7);
					return ok().put("order", new JSONObject().put("redirectUrl", payment.getString("paymentUrl"))
							.put("successful", true).put("message", ""));
				}
				if (call.equals("updatePayment")) {
					payment.put("status", in.getInt("action"));
					return ok();
				}
				// The gateway settles a payment in progress: paid (4), or declined (3).
				if (payment.getInt("status") == 7)
					payment.put("status", gatewayPays ? 4 : 3);
				return ok().put("payment", payment);
			}
		}
		return null;
	}

	static JSONObject fields(String query) throws JSONException {
		JSONObject fields = new JSONObject();
		for (String pair : query.split("&"))
			fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return fields;
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", -1);
	}

	static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	String digits(int count) {
		StringBuilder s = new StringBuilder();
		while (s.length() < count)
			s.append(random.nextInt(10));
		return s.toString();
	}

	static int find(List<JSONObject> list, JSONObject item) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).toString().equals(item.toString()))
				return i;
		return -1;
	}

	static int find(List<JSONObject> list, String field, String value) {
		for (int i = 0; i < list.size(); i++)
			if (value.equals(list.get(i).optString(field)))
				return i;
		return -1;
	}

	static JSONObject remove(List<JSONObject> list, int index) {
		return index < 0 ? null : list.remove(index);
	}
}
