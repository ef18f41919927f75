/*
 * Shows each AppConfig's name in the single text view of the item_mono layout. A row is inflated
 * only when none is recycled, and the text view is cached in a NameHolder stored as the view's
 * tag. Items are cast to AppConfig, so the list must hold only that type.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.AppResources;
import model.AppConfig;

import java.util.List;

public class NameListAdapter extends ArrayAdapter {

	static class NameHolder {
		TextView label;
	}

	public NameListAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_mono, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NameHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_mono, parent, false);
			holder = new NameHolder();
			holder.label = (TextView) convertView.findViewById(AppResources.ResIds.name);
			convertView.setTag(holder);

		} else {
			holder = (NameHolder) convertView.getTag();
		}

		AppConfig config = (AppConfig) getItem(position);
		holder.label.setText(config.name);

		return convertView;
	}

}
