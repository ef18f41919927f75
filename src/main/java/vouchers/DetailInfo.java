package vouchers;

import android.net.Uri;
import android.util.Log;

import com.quanenor.tma.R;

import network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The voucher service: what a voucher account holds and whether it pays at a given time. Status
 * -1 means found (a lookup) or usable (a voucher); 2 not found; 3 not valid at that time.
 * Blocking, so it runs off the UI thread.
 */
public class DetailInfo {

	/** One voucher as the service describes it; voucherId is the account it belongs to. */
	public static class VoucherItem {
		public String voucherId;
		public String code;
		public String name;
		public int status;
	}

	public static class Result {
		public int status;
		public VoucherItem item;
	}

	/**
	 * Checks the voucher account against the pickup time (null: now). Returns null when the
	 * service cannot be reached.
	 */
	public Result checkVoucherAccount(String address, String voucherId, Date date) {
		long time = (date != null ? date : new Date()).getTime();
		String answer = new HttpClient().makeRequest(address + "/voucherCheck?id=" + Uri.encode(voucherId) + "&date=" + time);
		try {
			if (answer == null)
				return null;
			JSONObject json = new JSONObject(answer);
			Result result = new Result();
			result.status = json.getInt("status");
			JSONObject item = json.optJSONObject("item");
			result.item = new VoucherItem();
			result.item.status = result.status;
			if (item != null) {
				result.item.voucherId = item.optString("id");
				result.item.code = item.optString("code");
				result.item.name = item.optString("name");
				result.item.status = item.getInt("status");
			}
			return result;
		} catch (JSONException e) {
			Log.e("DetailInfo", "checkVoucherAccount: " + e);
			return null;
		}
	}

	public static boolean isActive(int status) {
		return status == -1;
	}

	/** The message for a voucher that cannot pay. */
	public static int getErrorMessage(int status) {
		return status == 2 ? R.string.voucherNotFound : R.string.voucherNotValid;
	}
}
