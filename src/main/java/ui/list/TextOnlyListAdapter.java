/*
 * Binds Address items the same way as TextListAdapter, showing each one's toString text, but
 * inflates the item_address layout. A row is inflated only when no recycled view is given, and its
 * text_view is cached in a TextOnlyHolder stored as the view's tag.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.AppResources;
import model.Address;

import java.util.List;

public class TextOnlyListAdapter extends ArrayAdapter{

	
	static class TextOnlyHolder {
		TextView label;
	}

	public TextOnlyListAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_address, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextOnlyHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_address, parent,
					false);
			holder = new TextOnlyHolder();
			holder.label = (TextView) convertView.findViewById(AppResources.ResIds.text_view);
			convertView.setTag(holder);

		} else {
			holder = (TextOnlyHolder) convertView.getTag();
		}

		// The list must hold only Address objects. A null entry makes toString throw
		// NullPointerException.
		Address address = (Address) getItem(position);
		holder.label.setText(address.toString());

		return convertView;
	}
}
