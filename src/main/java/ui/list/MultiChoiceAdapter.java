/*
 * Wraps Option items in the platform's multiple-choice row. It shows each option's name and
 * reports each option's id as the item id, so a list in multiple-choice mode reports checked
 * option ids directly.
 */
package ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.Option;

/**
 * Checkable rows with the option names. An item's id is the option's id, so the list's checked
 * ids are option ids.
 */
public class MultiChoiceAdapter extends ArrayAdapter<Option> {

	public MultiChoiceAdapter(Context context, ArrayList<Option> items) {
		super(context, android.R.layout.simple_list_item_multiple_choice, items);
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids let the list keep its checked items by id when the data set changes.
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The option id becomes the item id; two options with the same id could not be told apart
		// among the checked ids.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super inflates or reuses the platform row and sets its text from toString(); that text
		// is then replaced with the name.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).name);
		return row;
	}
}
