/*
 * Binds Card items to rows of the item_payment layout, each row showing a brand icon, the card
 * number after a prefix string, and a divider that is always hidden. getView inflates a row only
 * when no recycled view is passed in. It caches the row's three child views in a CardViewHolder
 * stored as the view's tag, so later binds reuse them without searching the layout again.
 * getBrandIcon turns the card's brand code into a drawable, or null for any code it does not list.
 */
package ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.AppResources;
import model.Card;

import java.util.List;

public class CardBrandAdapter extends ArrayAdapter<Card> {
	/**
	 * Used for the resource and string lookups in getBrandIcon and getView. It is the same Context
	 * that is handed to the superclass.
	 */
	private Context context;

	static class CardViewHolder {
		ImageView icon;
		TextView label;
		View divider;
	}

	public CardBrandAdapter(Context context, List<Card> data) {
		super(context, AppResources.Layouts.item_payment, data);
		this.context = context;
	}

	/**
	 * Matches the code exactly and case-sensitively, so "vi" or a padded code gets null. A null
	 * brandCode makes the String switch throw NullPointerException.
	 */
	private Drawable getBrandIcon(String brandCode) {
		switch (brandCode) {
		case "VI":
			return context.getResources().getDrawable(AppResources.Drawables.ic_visa_black);
		case "MC":
			return context.getResources().getDrawable(AppResources.Drawables.ic_mastercard_black);
		case "MD":
			return context.getResources().getDrawable(AppResources.Drawables.ic_maestro);

		default:
			return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CardViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_payment, parent, false);
			holder = new CardViewHolder();
			holder.icon = (ImageView) convertView.findViewById(AppResources.ResIds.type_img);
			holder.label = (TextView) convertView.findViewById(AppResources.ResIds.buttontitleNums);
			holder.divider = convertView.findViewById(AppResources.ResIds.view5);

			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		Drawable brandIcon = getBrandIcon(getItem(position).brand);
		// With no icon for the brand, the image is cleared, so a recycled row keeps no icon it
		// showed before.
		if (brandIcon != null)
			holder.icon.setImageDrawable(brandIcon);
		else
			holder.icon.setImageDrawable(null);

		// The card_number_prefix string is joined directly to the number with nothing added
		// between them. A null number appends the text "null".
		holder.label.setText(context.getString(AppResources.StringIds.card_number_prefix) + getItem(position).number);

		// Hidden on every bind, so no row ever shows the divider, whatever the layout sets.
		holder.divider.setVisibility(View.GONE);

		return convertView;
	}

}
