/*
 * getView builds or reuses a row, then takes everything it shows from the booking's status code:
 * the title via getStatusText, the four progress icons via bindStatusIcons, and which action
 * buttons are visible. Click handlers are attached once per inflated row and read
 * OrderViewHolder.position, which every bind overwrites, so a tap acts on the booking the row
 * currently shows. App supplies two settings: isRejectDisabled is read only when a row is
 * inflated, and getCancelMode is read on every bind.
 */
package ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.Booking;
import app.ids.AppResources;
import com.quanenor.tma.application.App;
import model.OrderKey;

import java.util.List;

/**
 * Rows for Booking items. Each row shows the status text, four progress icons, the pickup and
 * destination addresses, the end date, and cancel-order, order-again and track buttons that report to
 * an OrderActionListener.
 */
public class OrderListAdapter extends ArrayAdapter {

	/**
	 * May be null. Every click handler checks it and then ignores the tap.
	 */
	private OrderActionListener listener;
	/**
	 * Used for the drawable and string lookups in the status helpers.
	 */
	private Context context;

	/**
	 * Cancel-order and track receive an OrderKey built from the booking's id and regionId.
	 * Order-again receives the Booking itself.
	 */
	public interface OrderActionListener {
		void onCancelOrder(OrderKey item);

		void onOrderAgain(Booking item);

		void onTrackOrder(OrderKey item);
	}

	static class OrderViewHolder {
		TextView title;
		TextView subtitle;
		TextView noteLabel;
		TextView dateLabel;
		Button cancelOrderButton;
		Button orderAgainButton;
		Button trackButton;
		Button hiddenButton;
		ImageView iconOne;
		ImageView iconTwo;
		ImageView iconThree;
		ImageView iconFour;
		View commentRow;
		// Row the buttons act on; set on every bind since row views are reused
		int position;
	}

	public OrderListAdapter(Context context, OrderActionListener listener, List data) {
		super(context, AppResources.Layouts.item_order, data);
		this.context = context;
		this.listener = listener;
	}
 
 
	/**
	 * Receives a per-step state chosen by bindStatusIcons, not the booking's status code. States
	 * 0, 1, 2, 3 and 5 each have their own drawable. State 4 and any other value fall to ic_open.
	 */
	private Drawable getStatusIcon(int status) {
		switch (status) {
		case 0:
			return context.getResources().getDrawable(AppResources.Drawables.ic_payment_req);
		case 1:
			return context.getResources().getDrawable(AppResources.Drawables.ic_paid);
		case 2:
			return context.getResources().getDrawable(AppResources.Drawables.ic_proc);
		case 3:
			return context.getResources().getDrawable(AppResources.Drawables.ic_fulfill);
		case 5:
			return context.getResources().getDrawable(AppResources.Drawables.ic_cancel);
		default:
			return context.getResources().getDrawable(AppResources.Drawables.ic_open);
		}
	}

	/**
	 * The same five states as getStatusIcon get the white background. All other states return 0,
	 * which setBackgroundResource treats as removing the background, so a reused icon drops any
	 * background it had.
	 */
	private int getStatusBackground(int status) {
		switch (status) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
			return AppResources.Drawables.abc_btn_white_normal;

		default:
			return 0;
		}
	}

	/**
	 * Several codes share a label: 5 with 4, 8 with 7, 11 with 3, and 12 with 4. Codes not listed
	 * get the "other" label. LabelListAdapter.getStatusText repeats this mapping, so change both
	 * together.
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

	/**
	 * Sets both the drawable and the background on every call, so a reused ImageView never keeps
	 * the look of an earlier booking.
	 */
	private void bindStatusIcon(ImageView imageView, int status) {
		imageView.setImageDrawable(getStatusIcon(status));
		imageView.setBackgroundResource(getStatusBackground(status));
	}

	/**
	 * The four values go to icons one to four in that order.
	 */
	private void bindIcons(OrderViewHolder holder, int first, int second, int third, int fourth) {
		bindStatusIcon(holder.iconOne, first);
		bindStatusIcon(holder.iconTwo, second);
		bindStatusIcon(holder.iconThree, third);
		bindStatusIcon(holder.iconFour, fourth);
	}

	// Picks the icon state of each of the four progress steps from the order status
	private void bindStatusIcons(OrderViewHolder holder, int status) {
		// For example, status 2 calls bindIcons(3, 2, 4, 4). The first icon becomes ic_fulfill and
		// the second ic_proc, both with the white background. The last two become ic_open with no
		// background. Codes 7, 8, 9, 10 and 13 give 1, 1, 1, 0, and any code not listed gives four
		// ic_open icons.
		switch (status) {
		case 0:
			bindIcons(holder, 2, 4, 4, 4);
			return;
		case 1:
		case 16:
			bindIcons(holder, 5, 4, 4, 4);
			return;
		case 2:
		case 3:
		case 11:
			bindIcons(holder, 3, 2, 4, 4);
			return;
		case 4:
		case 5:
		case 12:
		case 14:
			bindIcons(holder, 3, 3, 2, 4);
			return;
		case 6:
			bindIcons(holder, 3, 3, 3, 2);
			return;
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
			bindIcons(holder, 1, 1, 1, 0);
			return;
		default:
			bindIcons(holder, 4, 4, 4, 4);
			return;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		OrderViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppResources.Layouts.item_order, parent, false);
			holder = new OrderViewHolder();
			holder.title = (TextView) convertView.findViewById(AppResources.ResIds.txt_mass);
			holder.subtitle = (TextView) convertView.findViewById(AppResources.ResIds.text_summary);
			holder.noteLabel = (TextView) convertView.findViewById(AppResources.ResIds.text_view_comment);
			holder.commentRow = convertView.findViewById(AppResources.ResIds.comment_row);
			holder.dateLabel = (TextView) convertView.findViewById(AppResources.ResIds.textdate);
			holder.cancelOrderButton = (Button) convertView.findViewById(AppResources.ResIds.btn_accept);
			holder.orderAgainButton = (Button) convertView.findViewById(AppResources.ResIds.btn_reject);
			holder.trackButton = (Button) convertView.findViewById(AppResources.ResIds.btn_cancel);
			holder.hiddenButton = (Button) convertView.findViewById(AppResources.ResIds.btn_hidden);
			
			holder.iconOne = (ImageView) convertView.findViewById(AppResources.ResIds.imageView1);
			holder.iconTwo = (ImageView) convertView.findViewById(AppResources.ResIds.imageView2);
			holder.iconThree = (ImageView) convertView.findViewById(AppResources.ResIds.imageView3);
			holder.iconFour = (ImageView) convertView.findViewById(AppResources.ResIds.imageView4);
			
			// Final copy so the anonymous handlers can read the holder's current position when a
			// button is tapped.
			final OrderViewHolder rowHolder = holder;
			// Hidden here and again on every bind below. Only status 14 shows it, and it gets no
			// click handler.
			holder.hiddenButton.setVisibility(View.GONE);
			holder.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
                     // Reads the id and regionId at tap time from the booking at the holder's
                     // current position, not from the one bound when the handler was attached.
                     listener.onCancelOrder(new OrderKey(((Booking) getItem(rowHolder.position)).id,	((Booking) getItem(rowHolder.position)).regionId));
					}
                }
			});
			holder.trackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTrackOrder(new OrderKey(((Booking) getItem(rowHolder.position)).id,((Booking) getItem(rowHolder.position)).regionId));

					}
				}
			});

			// The order-again setting is read only when a row is inflated. Recycled rows keep the
			// visibility and listener chosen then.
			if (App.getInstance().isRejectDisabled()) {
				holder.orderAgainButton.setVisibility(View.GONE);
			} else {
				holder.orderAgainButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onOrderAgain((Booking) getItem(rowHolder.position));

						}
					}
				});
				holder.orderAgainButton.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		// Set on both paths before anything reads it. The handlers attached above depend on it
		// pointing at this bind's item.
		holder.position = position;

		String messageText = getStatusText(((Booking) getItem(position)).status.code);

		holder.title.setText(messageText);
		// Uses the same status code as the title, so the text and the icons always agree.
		bindStatusIcons(holder, ((Booking) getItem(position)).status.code);
       
		  // toString is called directly, so getFromAddress must not return null.
		  holder.subtitle.setText(((Booking) getItem(position)).getFromAddress().toString());

		// The comment row is hidden whenever the destination address renders as empty text.
		if (((Booking) getItem(position)).getToAddress().toString().isEmpty()) {
			holder.commentRow.setVisibility(View.GONE);
		} else {
			// noteLabel is written only in this branch. When the row is hidden, the label keeps
			// whatever text it had, but that text is not visible.
			holder.noteLabel.setText(((Booking) getItem(position)).getToAddress().toString());
			holder.commentRow.setVisibility(View.VISIBLE);
		}
		// The output format is decided by DateHelper. The adapter's context is passed in for it.
		String dateText = app.core.DateHelper.formatSmartDateTime(getContext(), ((Booking) getItem(position)).endDate);
       
		holder.dateLabel.setText(dateText);

		// Codes 0, 1, 2 and 16 show cancel-order only. Codes 4 and 12 show cancel-order, plus track
		// when cancel mode is 2. Code 14 hides cancel-order and shows track only when cancel mode
		// is 2 and the destination address is valid. Every branch sets both buttons, and the hidden
		// button is reset here, because the rows are reused.
		holder.hiddenButton.setVisibility(View.GONE);
		// For example, status 12 with cancel mode 2 shows cancel-order and track, while cancel
		// mode 1 shows cancel-order only. Status 14 with cancel mode 2 and an invalid destination
		// shows only the hidden button. Codes 3, 5 to 11, 13, 15 and any others reach the default
		// and hide both buttons.
		switch (((Booking) getItem(position)).status.code) {
		case 0:
		case 1:
		case 2:
			holder.cancelOrderButton.setVisibility(View.VISIBLE);
			holder.trackButton.setVisibility(View.GONE);
			break;
		case 4:
		case 12:
			holder.cancelOrderButton.setVisibility(View.VISIBLE);
			// Read on every bind, so a change to the cancel mode appears when the list redraws.
			holder.trackButton.setVisibility(App.getInstance().getCancelMode() == 2 ? View.VISIBLE : View.GONE);
			break;
		case 14:
			holder.cancelOrderButton.setVisibility(View.GONE);
			holder.hiddenButton.setVisibility(View.VISIBLE);
			// Because of &&, the destination's isValid is checked only when the cancel mode is 2.
			holder.trackButton
					.setVisibility(App.getInstance().getCancelMode() == 2 && ((Booking) getItem(position)).getToAddress().isValid()
							? View.VISIBLE : View.GONE);
			break;
		case 16:
			holder.cancelOrderButton.setVisibility(View.VISIBLE);
			holder.trackButton.setVisibility(View.GONE);
			break;
		default:
			holder.cancelOrderButton.setVisibility(View.GONE);
			holder.trackButton.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

}
