/*
 * Wraps Option items in the platform's single-choice row and shows each option's name.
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
 * Single-choice rows with the option names.
 */
public class SingleChoiceAdapter extends ArrayAdapter<Option> {

	public SingleChoiceAdapter(Context context, ArrayList<Option> items) {
		super(context, android.R.layout.simple_list_item_single_choice, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The platform single-choice row is a CheckedTextView, so the cast holds; super's
		// toString() text is then overwritten with the name.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).name);
		return row;
	}
}
