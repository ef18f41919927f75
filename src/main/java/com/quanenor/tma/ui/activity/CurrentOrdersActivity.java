/*
 * Shows the app's stored orders as a sorted list and keeps them current by polling each order's
 * status on a background HandlerThread. onResume rebuilds the list from App's shared order map,
 * then posts one OrderStatusPoller per order. Each poller posts a new one every 3000 ms until
 * onPause clears the polling flag. Cancelling goes through a confirm dialog, a progress dialog and
 * an OrderStateUpdater posted to the same handler. Both runnable subclasses switch to the UI
 * thread before touching dialogs, views or Booking objects, and then call refreshOrders.
 */
package com.quanenor.tma.ui.activity;

import app.dialog.ConfirmDialog;
import app.dialog.WaitDialog;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.task.GetOrderStatusRunnable;
import app.task.SetOrderStateRunnable;

import app.billing.Booking;
import app.billing.Status;

import app.core.NetworkUtils;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import flow.OrderFlow;
import flow.OrderFlowConfig;

import travel.protocol.BookingDetails;
import travel.protocol.SetOrderStateResult;

import ui.list.OrderListAdapter;

import model.OrderKey;

import com.quanenor.tma.application.App;
import com.quanenor.tma.service.OrderService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class CurrentOrdersActivity extends Activity implements OrderFlow.OrderFlowListener, OrderListAdapter.OrderActionListener
{
	
	/**
	 * Runs the network runnables off the UI thread. It is null until onCreate calls
	 * startHandlerThread, so nothing may be posted before that.
	 */
	private Handler handler = null;

	private HandlerThread handlerThread = null;

	private void startHandlerThread()
	{
		handlerThread = new HandlerThread("CurrentOrdersActivity", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Quitting the looper drops any queued pollers and updaters. It is called from onDestroy.
	 */
	private void stopHandlerThread()
	{
		if (handlerThread != null)
		{
			handlerThread.quit();
			handlerThread = null;
		}
		handlerThread = null;
	}

	private WaitDialog progressDialog = null;

	/**
	 * The dialog instance is kept after dismissal so that showProgress can reuse it.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * The progress dialog is shown before posting and stays up until OrderStateUpdater's onSuccess
	 * or onError dismisses it. The server config is chosen by the order's serverId.
	 */
	private void sendStateChange(final OrderKey order, final Status state)
	{
		// Send new order state to Server
		showProgress(Strings.send_order_state);
		OrderFlowConfig params = App.getInstance().getServerConfig(order.serverId);
		handler.post(new OrderStateUpdater(order, state, params));
	}

	private void showProgress(int messageId)
	{
		if (progressDialog == null)
			progressDialog = new WaitDialog(CurrentOrdersActivity.this);
		progressDialog.setMessage(getString(messageId));
		progressDialog.show();
	}

	/**
	 * Keeps the OrderKey so that, after a positive reply, the matching Booking can be found in
	 * App's order map and given the new state.
	 */
	class OrderStateUpdater extends SetOrderStateRunnable
	{
		private OrderKey order;

		public OrderStateUpdater(OrderKey order, Status newOrderState, OrderFlowConfig params)
		{
			super(order.orderId, newOrderState, CurrentOrdersActivity.this, params);
			this.order = order;
		}

		@Override
		public void onError(int errorCode)
		{
			runOnUiThread(new Runnable() {

				public void run()
				{
					dismissProgressDialog();
					new ConfirmDialog(CurrentOrdersActivity.this, getString(Strings.order_ask_error), null).show();
				}
			});
		}

		@Override
		public void onSuccess(final SetOrderStateResult result)
		{
			runOnUiThread(new Runnable() {

				public void run()
				{
					Log.i("SetOrderStateRunnable", "SetOrderStateTask m_status=" + result.status);
					dismissProgressDialog();
					// Only status 1 shows the cancelled message and updates the local booking; any
					// other value shows the no-answer message. The list is refreshed in both
					// cases.
					if (result.status == 1)
					{
						new ConfirmDialog(CurrentOrdersActivity.this, getString(Strings.order_cancelled), null).show();
						Booking b = App.getInstance().getOrders().get(order);
						// The order may have left the map while the request ran.
						if (b != null)
						{
							b.status = state;
						}
					}
					else
					{
						new ConfirmDialog(CurrentOrdersActivity.this, getString(Strings.no_ask_no_answer), null).show();
					}
					refreshOrders();
				}
			});
		}
	}

	/**
	 * Each poller callback reads this on the UI thread. Once it is false, pollers stop re-posting,
	 * although a poll that is already queued still runs once.
	 */
	private boolean polling = false;

	/**
	 * Only keys present at this moment get a poller, so orders added later wait for the next
	 * onResume.
	 */
	private void startPolling()
	{
		polling = true;
		Set<OrderKey> orders = App.getInstance().getOrders().keySet();
		for (OrderKey order : orders)
		{
			handler.post(new OrderStatusPoller(order));
		}
	}

	private void stopPolling()
	{
		polling = false;
	}

	class OrderStatusPoller extends GetOrderStatusRunnable
	{
		private OrderKey order;

		public OrderStatusPoller(OrderKey order)
		{
			super(order.orderId, CurrentOrdersActivity.this, App.getInstance().getServerConfig(order.serverId));
			this.order = order;
		}

		@Override
		public void onError(int protocolError)
		{
			// If there is error - it's not vital - simply poll next time.
			runOnUiThread(new Runnable() {

				public void run()
				{
					if (polling)
					{
						// A failed poll is retried after the same 3000 ms delay as a successful
						// one.
						handler.postDelayed(new OrderStatusPoller(order), 3000);
					}
				}
			});
		}

		@Override
		public void onSuccess(final BookingDetails details)
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					Log.i("GetOrderStatusRunnable", "GetOrderStatusTask m_status=" + details.status);
					// An order removed from the map meanwhile is skipped, as in the status-2 branch.
					if (details.status == 1 && App.getInstance().getOrders().get(order) != null)
					{
						Booking b = App.getInstance().getOrders().get(order);
						b.endDate = details.endDate;
						// Only the state is compared; endDate is always overwritten from the
						// reply.
						if (b.status.code != details.state.code)
						{
							b.status = details.state;
						}
						refreshOrders();
					}
					else if (details.status == 2)
					{
						// Status 2: mark the order with state 10 and refresh the list
						Booking b = App.getInstance().getOrders().get(order);
						Status st = new Status(10);
						// The list is redrawn only when the code actually changes, so a booking
						// already at code 10 causes no refresh on each later poll.
						if (b != null && b.status.code != st.code)
						{
							b.status = st;
							refreshOrders();
						}
					}
					// Schedule next polling
					if (polling)
					{
						handler.postDelayed(new OrderStatusPoller(order), 3000);
					}
				}
			});
		}

	}

	private OrderService connectivityMonitor = null;

	@Override
	public void onTrackOrder(OrderKey order)
	{
		Intent i = new Intent(CurrentOrdersActivity.this, WatchOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("order", order);
		startActivity(i);
	}
	
	
	

	@Override
	public void onCancelOrder(final OrderKey order)
	{
		ConfirmDialog dialog = new ConfirmDialog(CurrentOrdersActivity.this, getString(Strings.ask_user), getString(Strings.accept_order_help));
		dialog.setPositiveButton(Strings.msg_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Runs only on the yes button and sends state code 9 for this order.
				sendStateChange(order, new Status(9));
			}
		});

		dialog.setNegativeButton(Strings.msg_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		dialog.show();
	}

	@Override
	public void onOrderAgain(Booking b)
	{
		// Mode 2 opens MainAdvancedActivity and any other mode opens NewOrderActivity. Both
		// receive the booking's from and to addresses as extras.
		if (App.getInstance().getMode() == 2)
		{
			Intent i = new Intent(CurrentOrdersActivity.this, MainAdvancedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("address_from", b.getFromAddress());
			i.putExtra("address_to", b.getToAddress());
			startActivity(i);
		}
		else
		{
			Intent i = new Intent(CurrentOrdersActivity.this, NewOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("address_from", b.getFromAddress());
			i.putExtra("address_to", b.getToAddress());
			startActivity(i);
		}
	}
	
	

	@Override
	public void onRequestCompleted()
	{
		
	}

	@Override
	public void onRequestFailed()
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				final App app = App.getInstance();
				app.showConnectionError(CurrentOrdersActivity.this);

			}
		});
	}

	private ListView ordersList;

	private TextView emptyView;

	private ArrayAdapter adapter;
	
	private AnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final App app = App.getInstance();
		if (app.useSensorOrientation())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if (app.isHotelMode())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		tracker =  App.getInstance().getTracker();
		setContentView(Layouts.current_orders);
		startHandlerThread();
		connectivityMonitor = new OrderService(this, null, "CurrentOrdersActivity");
		findViewById(Ids.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent i = null;
				// Mode 1 or hotel mode returns to MainActivity, otherwise to MainAdvancedActivity.
				// CLEAR_TOP plus finish() removes this screen from the back stack.
				if ((App.getInstance().getMode() == 1) || App.getInstance().isHotelMode()) {
					i = new Intent(CurrentOrdersActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				else {
					 i = new Intent(CurrentOrdersActivity.this, MainAdvancedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				}
				startActivity(i);
				finish();
			}
		});
		
		// The adapter starts empty; refreshOrders fills it on each resume and after every state
		// change or poll update.
		adapter = new OrderListAdapter(this, this, new ArrayList<Booking>());
		ordersList = (ListView) findViewById(Ids.orders_list);
		ordersList.setAdapter(adapter);
	
		emptyView = (TextView) findViewById(Ids.empty_text);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopHandlerThread();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		connectivityMonitor.pause();
		// Only the flag is cleared; the handler thread keeps running so onResume can post new
		// pollers.
		stopPolling();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		final App app = App.getInstance();
		tracker.setScreenName("CurrentOrdersActivity");
		tracker.send(new AnalyticsEvent().build());
		app.onActivityResumed();
		connectivityMonitor.resume();
		
		NetworkUtils.checkNetworkOrWarn(this);
		
		// The stored data is drawn before polling starts, and then App's orders-changed flag is
		// reset.
		refreshOrders();
		startPolling();
		app.setOrdersChanged(false);
	}

	private void refreshOrders()
	{
		HashMap<OrderKey, Booking> orders = App.getInstance().getOrders();
		ArrayList<Booking> bookings = new ArrayList<Booking>();
		// An empty map, or one whose values are all null, hides the list and shows the empty text.
		// The adapter is left untouched in those cases.
		if (orders.values().size() == 0)
		{
			ordersList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}

		for (Booking b : orders.values())
		{
			if (b == null)
			{
				continue;
			}
			bookings.add(b);
		}

		if (bookings.isEmpty())
		{
			ordersList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		Collections.sort(bookings, new OrderComparator());
		adapter.clear();
		for (Booking b : bookings)
		{
			adapter.add(b);
		}
		adapter.notifyDataSetChanged();
		ordersList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Sorts unfinished bookings before finished ones, then non-cancelable before cancelable, then
	 * by endDate with the latest first. Example: two unfinished, non-cancelable bookings end at
	 * 10:00 (o1) and 12:00; before() is true, so 1 is returned and the 12:00 booking is listed
	 * first.
	 */
	public static class OrderComparator implements Comparator<Booking>
	{

		@Override
		public int compare(Booking o1, Booking o2)
		{
			if (o1.isFinished() && !o2.isFinished())
			{
				return 1;
			}
			else if (!o1.isFinished() && o2.isFinished())
			{
				return -1;
			}

			if (o1.isCancelable() && !o2.isCancelable())
			{
				return 1;
			}
			else if (!o1.isCancelable() && o2.isCancelable())
			{
				return -1;
			}

			if (o1.endDate.before(o2.endDate))
			{
				return 1;
			}
			else
				return o1.endDate.after(o2.endDate) ? -1 : 0;
		}

	}

}
