/*
 * Binds VoucherItem rows to item_voucher with the name and the code. Two flags, changed through
 * setters, show or hide the mark and remove controls on every row.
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

import vouchers.DetailInfo.VoucherItem;

/**
 * Voucher accounts, one row each: its name and its code. A selectable list marks each row as a
 * choice; an editable one offers each row for removal.
 */
public class VoucherAccountsAdapter extends ArrayAdapter<VoucherItem> {
	/**
	 * Defaults: rows show the choice mark and no remove control.
	 */
	private boolean selectable = true;
	private boolean editable = false;

	public VoucherAccountsAdapter(Context context, ArrayList<VoucherItem> items) {
		super(context, R.layout.item_voucher, items);
	}

	/**
	 * Affects only rows bound afterwards; rows already on screen change after the adapter is told
	 * its data changed.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * Like setSelectable, this affects only rows bound afterwards.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
		VoucherItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.voucher_row_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.voucher_row_code)).setText(item.code);
		// Both visibilities are set on every bind, because a recycled row keeps whatever the
		// previous item left.
		convertView.findViewById(R.id.voucher_row_mark).setVisibility(selectable ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.voucher_row_remove).setVisibility(editable ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
