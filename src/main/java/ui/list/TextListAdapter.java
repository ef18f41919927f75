/*
 * Shows each Address as its toString text in the single text view of the item_text layout. A row
 * is inflated only when no recycled view is given, and the text view is cached in a TextHolder
 * stored as the view's tag.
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

public class TextListAdapter extends ArrayAdapter{

	
	static class TextHolder {
		TextView label;
	}

	public TextListAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_text, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_text, parent,
					false);
			holder = new TextHolder();
			holder.label = (TextView) convertView.findViewById(AppResources.ResIds.text_view);
			convertView.setTag(holder);

		} else {
			holder = (TextHolder) convertView.getTag();
		}

		// The list must hold only Address objects. A null entry makes toString throw
		// NullPointerException.
		Address address = (Address) getItem(position);
		holder.label.setText(address.toString());

		return convertView;
	}
}
