/*
 * Binds Booking items to item_label rows through a LabelViewHolder cached in each inflated view's
 * tag. The option names come from resolving the booking's comma-separated id list against the
 * option list held by App. The status label comes from mapping the status code to a string
 * resource. Both lookups run on every bind, so changes to App's option list appear whenever the
 * list redraws.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.billing.Booking;
import app.core.DateHelper;
import app.ids.AppResources;
import com.quanenor.tma.application.App;
import model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for Booking items showing the pickup address, the end date and time, the names of the
 * selected options, and a status label.
 */
public class LabelListAdapter extends ArrayAdapter {
	/**
	 * Used only for getString in getStatusText.
	 */
	private Context context;

	static class LabelViewHolder {
		TextView title;
		TextView date;
		TextView total;
		TextView kind;
	}

	public LabelListAdapter(Context context, List data) {
		super(context, AppResources.Layouts.item_label, data);
		this.context = context;
	}

	/**
	 * For each id in order, scans the whole option list and appends the name of every option with
	 * that id, joined by ", ". For example, "3,x,5" with options 3 "A" and 5 "B" gives "A, B",
	 * because "x" fails to parse and is skipped. Integer.valueOf does not trim, so in "3, 5" the
	 * token " 5" is skipped too. Repeated ids repeat names. A null option list or empty ids give
	 * "", and null ids throw.
	 */
	private String formatSelectedNames(String ids) {
		ArrayList list = App.getInstance().getOptions();
		String result = "";
		if (list != null && !ids.isEmpty()) {
			String[] selectedIds = ids.split(",");
			for (String strId : selectedIds) {
				int id;
				try {
					id = Integer.valueOf(strId);
				} catch (Exception e) {
					continue;
				}

				for (Object entry : list) {
					Option item = (Option) entry;
					if (item.id == id) {
						if (!result.isEmpty()) {
							result += ", ";
						}
						result = result + item.name;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Codes 5 and 12 reuse label 4, 8 reuses 7, and 11 reuses 3. Code 15, negative codes and any
	 * other unlisted code get status_label_other. OrderListAdapter holds the same mapping.
	 */
	private String getStatusText(int status) {
		switch (status) {
		case 0:
			return context.getString(AppResources.StringIds.status_label_0);
		case 1:
			return context.getString(AppResources.StringIds.status_label_1);
		case 2:
			return context.getString(AppResources.StringIds.status_label_2);
		case 3:
			return context.getString(AppResources.StringIds.status_label_3);
		case 4:
			return context.getString(AppResources.StringIds.status_label_4);
		case 5:
			return context.getString(AppResources.StringIds.status_label_4);
		case 7:
			return context.getString(AppResources.StringIds.status_label_7);
		case 8:
			return context.getString(AppResources.StringIds.status_label_7);
		case 9:
			return context.getString(AppResources.StringIds.status_label_9);
		case 10:
			return context.getString(AppResources.StringIds.status_label_10);
		case 16:
			return context.getString(AppResources.StringIds.status_label_16);

		case 6:
			return context.getString(AppResources.StringIds.status_label_6);

		case 11:
			return context.getString(AppResources.StringIds.status_label_3);

		case 12:
			return context.getString(AppResources.StringIds.status_label_4);

		case 13:
			return context.getString(AppResources.StringIds.status_label_13);

		case 14:
			return context.getString(AppResources.StringIds.status_label_14);

		default:
			return context.getString(AppResources.StringIds.status_label_other);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LabelViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_label, parent, false);
			holder = new LabelViewHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.ResIds.textName);
			holder.date = (TextView) convertView.findViewById(AppResources.ResIds.text_date);
			holder.total = (TextView) convertView.findViewById(AppResources.ResIds.text_bill);
			holder.kind = (TextView) convertView.findViewById(AppResources.ResIds.textKind);
			convertView.setTag(holder);
		} else {
			holder = (LabelViewHolder) convertView.getTag();
		}

		Booking item = (Booking) getItem(position);

		// toString is called directly, so getFromAddress must not return null.
		holder.total.setText(item.getFromAddress().toString());

		holder.date.setText(DateHelper.formatDate(item.endDate, "yyyy-MM-dd HH:mm:ss"));

		// options is passed as the comma-separated id list that formatSelectedNames expects.
		holder.title.setText(formatSelectedNames(item.options));
		
		// status must be non-null. Its code alone picks the label.
		holder.kind.setText(getStatusText(item.status.code));

		return convertView;
	}

}
