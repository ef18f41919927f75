/*
 * Shows PriceItem rows, each with a code, a formatted rate and two buttons of which only one is
 * visible at a time, and reports taps to a ChoiceListener. The click handlers are attached once,
 * when a row is inflated, and they read the holder's position field. getView overwrites that field
 * on every bind, so a reused row reports the item it currently shows. Which button appears depends
 * on the app-wide selected discount held by App.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.billing.PriceItem;
import app.ids.AppResources;
import com.quanenor.tma.application.App;

import java.util.List;

public class ChoiceListAdapter extends ArrayAdapter {

	/**
	 * May be null. Both click handlers check it and then ignore the tap.
	 */
	private ChoiceListener listener;
	private Context context;

	public interface ChoiceListener {
		void onPrimaryClick(PriceItem item);

		void onSecondaryClick(PriceItem item);
	}

	static class ChoiceViewHolder {
		TextView title;
		TextView subtitle;
		Button primaryButton;
		Button secondaryButton;
		// Row the buttons act on; set on every bind since row views are reused
		int position;
	}

	public ChoiceListAdapter(Context context, List data, ChoiceListener listener) {
		super(context, AppResources.Layouts.item_choice, data);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChoiceViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_choice, parent, false);
			holder = new ChoiceViewHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.ResIds.text_code);
			holder.subtitle = (TextView) convertView.findViewById(AppResources.ResIds.text_rate);
			holder.primaryButton = (Button) convertView.findViewById(AppResources.ResIds.btn_cancel);
			holder.secondaryButton = (Button) convertView.findViewById(AppResources.ResIds.btn_estim);

			// Final copy so the anonymous handlers can reach the holder. They capture the holder
			// rather than a position, so they follow each rebind.
			final ChoiceViewHolder rowHolder = holder;
			holder.primaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPrimaryClick((PriceItem) getItem(rowHolder.position));
					}
				}
			});
			holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSecondaryClick((PriceItem) getItem(rowHolder.position));
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ChoiceViewHolder) convertView.getTag();
		}
		// Set on both the inflate and the reuse path. Without it, a recycled row would keep its
		// previous position and its buttons would act on another item.
		holder.position = position;

		holder.title.setText(((PriceItem) getItem(position)).code);
		holder.subtitle.setText(((PriceItem) getItem(position)).formatRate());
		// The kinds are compared only while the discount is active. For example, an active
		// discount whose kind equals this item's kind shows the secondary button. An inactive
		// discount always shows the primary button. Both branches set both buttons because rows
		// are reused.
		if (App.getInstance().getSelectedDiscount().active && App.getInstance().getSelectedDiscount().kind == ((PriceItem) getItem(position)).kind) {
			holder.primaryButton.setVisibility(View.GONE);
			holder.secondaryButton.setVisibility(View.VISIBLE);

		} else {
			holder.primaryButton.setVisibility(View.VISIBLE);
			holder.secondaryButton.setVisibility(View.GONE);
		}
 
		return convertView;
	}

}
