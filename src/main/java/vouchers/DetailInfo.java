package vouchers;

import android.net.Uri;
import android.util.Log;

import com.quanenor.tma.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the voucher service: looks a voucher up by its id or by its code and tells the state
 * of each account the voucher has, or of one account at a pickup time. A lookup is blocking, so it runs off the UI thread.
 */
public class DetailInfo {
	private static final String TAG = "DetailInfo";

	/** Item and lookup status: the account can be used. */
	public static final int STATUS_ACTIVE = -1;
	public static final int STATUS_EXPIRED = 1;
	public static final int STATUS_NOT_FOUND = 2;
	public static final int STATUS_USED_UP = 3;

	/** One account of a voucher, as the voucher service describes it. */
	public static class VoucherItem {
		public String voucherId;
		public String code;
		public String name;
		public String description;
		public String imageUrl;
		public int status;
		/** 0 is the service's own bookkeeping entry, which is not shown to the user. */
		public int type;
	}

	public static class VoucherListResult {
		public int status;
		public ArrayList items = new ArrayList();
	}

	/** A voucher account's check: the lookup status and the account's item. */
	public static class Result {
		public int status;
		public VoucherItem item;
	}

	/**
	 * Looks the voucher up by id, or by code when the id is null. Returns null when the service
	 * cannot be reached or its answer cannot be read.
	 */
	public VoucherListResult findVouchers(String serviceAddress, String id, String code) {
		try {
			JSONObject body = new JSONObject().put("id", id).put("code", code);
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceAddress + "/find").openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try {
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				if (connection.getResponseCode() / 100 != 2)
					return null;
				JSONObject json = new JSONObject(HttpClient.read(connection.getInputStream()));
				VoucherListResult result = new VoucherListResult();
				result.status = json.getInt("code");
				JSONArray items = json.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject entry = items.getJSONObject(i);
					VoucherItem item = new VoucherItem();
					item.voucherId = entry.optString("id", null);
					item.code = entry.optString("code", null);
					item.name = entry.optString("name", null);
					item.description = entry.optString("description", null);
					item.imageUrl = entry.optString("imageUrl", null);
					item.status = entry.optInt("status");
					item.type = entry.optInt("type");
					result.items.add(item);
				}
				return result;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "findVouchers failed: " + e);
			return null;
		}
	}

	/**
	 * Checks a voucher account for a pickup time (null: now). Returns null when the service cannot
	 * be reached or its answer cannot be read.
	 */
	public Result checkVoucherAccount(String serviceAddress, String voucherId, Date date) {
		long time = (date != null ? date : new Date()).getTime();
		String answer = new HttpClient().makeRequest(serviceAddress + "/check?id=" + Uri.encode(voucherId) + "&date=" + time);
		try {
			if (answer == null)
				return null;
			JSONObject json = new JSONObject(answer);
			Result result = new Result();
			result.status = json.getInt("code");
			result.item = new VoucherItem();
			result.item.status = result.status;
			JSONObject entry = json.optJSONObject("item");
			if (entry != null) {
				result.item.voucherId = entry.optString("id", null);
				result.item.code = entry.optString("code", null);
				result.item.name = entry.optString("name", null);
				result.item.status = entry.optInt("status");
			}
			return result;
		} catch (JSONException e) {
			Log.e(TAG, "checkVoucherAccount failed: " + e);
			return null;
		}
	}

	public static boolean isActive(int status) {
		return status == STATUS_ACTIVE;
	}

	public static boolean isDisplayable(int type) {
		return type != 0;
	}

	/**
	 * The message that tells why an account with this status cannot be used.
	 */
	public static int getErrorMessage(int status) {
		switch (status) {
			case STATUS_EXPIRED:
				return R.string.voucherExpired;
			case STATUS_NOT_FOUND:
				return R.string.voucherNotFound;
			case STATUS_USED_UP:
				return R.string.voucherUsedUp;
			default:
				return R.string.voucherInactive;
		}
	}
}
