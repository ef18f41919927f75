/*
 * Shows BillDetails rows with the bill number, the creation date and the price formatted with its
 * currency. A row is inflated only when no recycled view is given, and its three text views are
 * cached in a DatedItemHolder kept in the view's tag.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.billing.BillDetails;
import app.core.DateHelper;
import app.ids.AppResources;
import format.Formats;

import java.util.List;

public class DatedItemAdapter extends ArrayAdapter {

	static class DatedItemHolder {
		TextView title;
		TextView date;
		TextView total;
	}

	public DatedItemAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_dated, data);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DatedItemHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_dated, parent, false);
			holder = new DatedItemHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.ResIds.text_view1);
			holder.date = (TextView) convertView.findViewById(AppResources.ResIds.text_view2);
			holder.total = (TextView) convertView.findViewById(AppResources.ResIds.text_view3);
			convertView.setTag(holder);
		} else {
			holder = (DatedItemHolder) convertView.getTag();
		}

		// The list given to the constructor must hold only BillDetails. Any other type makes this
		// cast throw ClassCastException.
		BillDetails bill = (BillDetails) getItem(position);
		holder.title.setText(bill.billNumber);
          
		   // The pattern keeps year, month and day only, so the time of day is not shown.
		   holder.date.setText(DateHelper.formatDate(bill.created, "yyyy-MM-dd"));
		

		holder.total.setText(Formats.formatWithCurrency(bill.price, bill.currency));

		return convertView;
	}

}
