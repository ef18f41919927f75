/*
 * Binds CashlessOption items, and because the adapter is typed, getItem returns them with no cast.
 * Each row shows getName in the text_title view of the item_value layout. That view is cached in a
 * ValueHolder stored in the row's tag, so a reused row skips findViewById.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cashless.CashlessOption;
import app.ids.AppResources;

import java.util.List;

public class ValueListAdapter extends ArrayAdapter<CashlessOption> {

	static class ValueHolder {
		TextView label;
	}

	public ValueListAdapter(Context context, List<CashlessOption> data) {
		super(context, AppResources.Layouts.item_value, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ValueHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_value, parent, false);
			holder = new ValueHolder();
			holder.label = (TextView) convertView.findViewById(AppResources.ResIds.text_title);
			convertView.setTag(holder);

		} else {
			holder = (ValueHolder) convertView.getTag();
		}

		// A null entry in the list makes getName throw NullPointerException.
		CashlessOption option = getItem(position);
		holder.label.setText(option.getName());

		return convertView;
	}

}
