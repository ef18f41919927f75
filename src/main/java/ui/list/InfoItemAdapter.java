/*
 * Binds VoucherItem rows to the shared item_voucher layout for a read-only list. The name field
 * shows the account name, and the code field shows either nothing (the account can be used) or the
 * message DetailInfo.getErrorMessage picks for its status. The mark and remove controls are hidden
 * on every row.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanenor.tma.R;

import java.util.ArrayList;

import vouchers.DetailInfo;
import vouchers.DetailInfo.VoucherItem;

/**
 * The accounts of one voucher in its detail dialog: each one's name and whether it can be used.
 */
public class InfoItemAdapter extends ArrayAdapter<VoucherItem> {

	public InfoItemAdapter(Context context, ArrayList<VoucherItem> items) {
		super(context, R.layout.item_voucher, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. A new one is inflated against parent for its layout params but
		// not attached, since the list attaches it.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
		VoucherItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.voucher_row_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.voucher_row_code)).setText(DetailInfo.isActive(item.status)
				? "" : getContext().getString(DetailInfo.getErrorMessage(item.status)));
		// Hidden on every bind, because this list offers neither choice nor removal.
		convertView.findViewById(R.id.voucher_row_mark).setVisibility(View.GONE);
		convertView.findViewById(R.id.voucher_row_remove).setVisibility(View.GONE);
		return convertView;
	}
}
