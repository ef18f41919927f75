/*
 * Shows CatalogItem rows with the item's name and its amount passed through Formats.format. A row
 * is inflated only when no recycled view is given, and its two text views are cached in a
 * PairHolder kept in the view's tag.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.AppResources;
import format.Formats;
import app.catalog.CatalogItem;

import java.util.List;

public class PairListAdapter extends ArrayAdapter {

	static class PairHolder {
		TextView title;
		TextView subtitle;
	}

	public PairListAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_pair, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PairHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_pair, parent, false);
			holder = new PairHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.ResIds.text_title);
			holder.subtitle = (TextView) convertView.findViewById(AppResources.ResIds.text_subtitle);
			convertView.setTag(holder);

		} else {
			holder = (PairHolder) convertView.getTag();
		}

		CatalogItem item = (CatalogItem) getItem(position);

		// When the item is null, nothing is written. A new row then keeps the layout's own text,
		// and a reused row keeps the previous item's name and amount.
		if (item != null) {
			holder.title.setText(item.name);
			holder.subtitle.setText(Formats.format(item.amount));
		}
		return convertView;
	}

}
