package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.MapUtils;

import java.util.ArrayList;

import vouchers.DetailInfo.VoucherItem;

/**
 * Rows for vouchers: the name above the code grouped with dashes.
 */
public class VoucherAccountsAdapter extends ArrayAdapter<VoucherItem> {

	public VoucherAccountsAdapter(Context context, ArrayList<VoucherItem> items) {
		super(context, android.R.layout.simple_list_item_2, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		VoucherItem item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(MapUtils.groupWithDashes(item.code));
		return convertView;
	}
}
