/*
 * Collects the details of a new ride order (pickup and destination, time, extra options, payment,
 * comment and recipient), re-requests a price estimate as route inputs change, then sends the
 * order and follows its progress. UI listeners write into the activity's fields, buildOrderRequest
 * turns those fields into a Booking, and refreshUi and confirmOrder post runnables carrying that
 * Booking to a single background worker thread. Webservice callbacks arrive off the UI thread and
 * switch back with runOnUiThread before touching views or the orderId and payment fields. The
 * worker is started in onCreate before anything can be posted and is quit in onDestroy. Card
 * payment starts in a loading state until an AsyncTask fetches the card list or a 5-second timeout
 * falls back to cash.
 */
package com.quanenor.tma.ui.activity;

import flow.OrderFlow;

import app.billing.Booking;
import app.billing.Status;

import app.core.DateHelper;
import app.core.MapUtils;
import app.core.NetworkUtils;

import app.dialog.ConfirmDialog;
import app.dialog.DateTimeDialog;
import app.dialog.EditTextDialog;
import app.dialog.ItemListDialog;
import app.dialog.MultiChoiceDialog;
import app.dialog.PaymentMethodDialog;
import app.dialog.PhoneInputDialog;
import app.dialog.ProgressDialog;
import app.dialog.TextInputDialog;
import app.dialog.WaitDialog;

import res.AnimIds;
import res.LayoutIds;
import app.ids.StringIds;
import res.ViewIds;

import app.task.SimulateRunnable;

import travel.protocol.AuthResult;
import travel.protocol.BookingDetails;
import travel.protocol.SetOrderStateResult;
import travel.protocol.SimulateReplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import format.Formats;

import com.quanenor.tma.application.App;
import com.quanenor.tma.service.OrderService;

import java.util.ArrayList;
import java.util.Date;

import cashless.CashlessOption;
import vouchers.DetailInfo;
import api.ApiClient;
import response.CardListResponse;
import results.ErrorResult;
import model.Address;
import model.Card;
import model.OrderKey;
import model.Option;

/**
 * As the OrderFlow listener, onRequestCompleted does nothing and onRequestFailed shows the app's
 * connection error on the UI thread.
 */
public class NewOrderActivity extends Activity implements OrderFlow.OrderFlowListener {

	/**The instance of analytics tracker. */
	private AnalyticsTracker tracker = null;
	/**
	 * Id of the order returned by the last add-order reply; 0 means no active order, which stops
	 * status polling and is the value clearOrderId restores.
	 */
	private long orderId = 0;
	/**
	 * Null means "now". buildOrderRequest then stores one Date object in both startDate and
	 * endDate, and the == checks on those fields treat that case as an immediate order rather than
	 * a preorder.
	 */
	private Date orderDate = null;
	/**
	 * Raw list of Option objects. It may hold items flagged hidden, such as the account option,
	 * which are sent with the order but left out of the items label.
	 */
	private ArrayList selectedItems = new ArrayList();
	private String comment = null;
	private String recipientName = null;
	/**
	 * Payment codes as set by the handlers below: 0 card list still loading, 1 cash, 2 voucher, 3
	 * card, 4 account, 5 cashless. The order button refuses to send while the value is 0.
	 */
	private int paymentState = 0;
	private String voucherCode = null;
	private String cardId = null;
	private CashlessOption paymentMethod = null;
	private Address fromAddress=new Address();
	private Address toAddress=new Address();
	/**
	 * The thread and its handler run every webservice runnable of this screen one at a time, in
	 * post order.
	 */
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private TextView dateView;
	private TextView itemsView;
	private TextView paymentView;
	private TextView commentView;
	private TextView nameView;
	private View paymentRow;
	private LinearLayout priceLayout;
	private TextView priceValueView;
	private TextView priceLabelView;
	private TextView errorView;
	private TextView incompleteView;
	private TextView driverView;
	private TextView fromAddressView;
	private TextView fromAddressEdit;
	private TextView toAddressView;
	private TextView toAddressEdit;
	private int retryCount = 0;
	/**
	 * Paused in onPause and resumed in onResume.
	 */
	private OrderService connectivityMonitor = null;
	/**
	 * Created lazily by showProgress and set back to null by dismissProgress, so each send gets a
	 * fresh dialog.
	 */
	private WaitDialog progressDialog;
	/**
	 * Shows the progress of an accepted order; its buttons open the current orders or the watch
	 * screen, and finishing the dialog reports state 13.
	 */
	private ProgressDialog orderDialog;
    private PriceLoadTask cardLoadTask = null;
    /**
     * Created when the activity is constructed, which happens on the main thread, so
     * cardLoadTimeout runs on the UI thread and may write paymentView.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Fallback if the card list takes too long: once 5000 ms have passed and cardLoadTask is still
     * pending or running, the load is cancelled and the payment falls back to cash (state 1).
     */
    private Runnable cardLoadTimeout = new Runnable() {
        @Override
        public void run() {
            if (cardLoadTask != null && (cardLoadTask.getStatus() == AsyncTask.Status.PENDING || cardLoadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                cardLoadTask.cancel(true);
                paymentState = 1;
                paymentView.setText(StringIds.payment_cash);
                voucherCode = null; cardId = null; paymentMethod = null;
            }
        }
    };
	/**
	 * Calculate the estimated price for an order.
	 */
	class PriceEstimateRunnable extends SimulateRunnable {

		/**
		 * Kept so the UI-thread callback can compare the booking's dates.
		 */
		Booking orderData;

		public PriceEstimateRunnable(Booking orderData) {
			// The last argument is a retry suffix: an empty string while retryCount is 0,
			// otherwise its decimal text, for example "2".
			super(orderData, NewOrderActivity.this, App.getInstance().getConnection(),
					(retryCount == 0 ? "" : Integer.toString(retryCount)));
			this.orderData = orderData;
		}

		/**
		 * Handles webservice error
		 */
		@Override
		public void onError(int errorCode) {
			// Runs off the UI thread, so the view changes below are posted to it; a failed
			// estimate hides every price view and shows only the error text.
			Log.i("SimulateRunnable", "onError " + errorCode);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					priceLayout.setVisibility(View.GONE);
					driverView.setVisibility(View.GONE);
					priceValueView.setVisibility(View.GONE);
					priceLabelView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * Handles webservice replay
		 */
		@Override
		public void onSuccess(final SimulateReplay replay) {
			Log.i("SimulateRunnable", replay.toString());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					priceLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);

					// 1 gives an arrival estimate and price, 2 and 4 mean no drivers, and 3 is a
					// preorder with a price. For any other status the spinner and error are hidden
					// and nothing else is shown.
					switch (replay.status) {
					case 1:
						driverView.setVisibility(View.VISIBLE);
						// The same Date object in both fields means an immediate order, so the
						// arrival time is shown; otherwise the preorder text is shown.
						if (orderData.endDate == orderData.startDate)
							driverView
									.setText(getString(StringIds.arrival_time)
											+ DateHelper.formatTimeAgoRange(NewOrderActivity.this,
													replay.arrivalTime));
						else
							driverView.setText(getString(StringIds.preorder));
						driverView.setSelected(true);
						// A price of 0 or less leaves the price views hidden. Anything above 500
						// is replaced by the "too high" text; for example, 650 shows that message
						// and 120 shows the formatted amount.
						if (replay.price > 0) {
							if (replay.price > 500)
								priceValueView
										.setText(getString(StringIds.price_too_high));
							else
								priceValueView
										.setText(Formats.formatPrice(MapUtils.formatAmountDefault(
												replay.price)));
							priceValueView.setVisibility(View.VISIBLE);
							updatePriceLabel();
							priceLabelView.setVisibility(View.VISIBLE);
						}
						// When arrival info is turned off, the driver line is hidden again after
						// its text has been set.
						if (!App.getInstance().isArrivalInfoEnabled())
							driverView.setVisibility(View.GONE);
						break;
					case 2:
					case 4:
						driverView.setVisibility(View.VISIBLE);
						driverView.setText(getString(StringIds.no_drivers));
						driverView.setSelected(true);
						break;
					case 3:
						driverView.setVisibility(View.VISIBLE);
						driverView.setText(getString(StringIds.preorder_info));
						driverView.setSelected(true);
						if (replay.price > 0) {
							if (replay.price > 500)
								priceValueView
										.setText(getString(StringIds.price_too_high));
							else
								priceValueView
										.setText(Formats.formatPrice(MapUtils.formatAmountDefault(
												replay.price)));
							priceValueView.setVisibility(View.VISIBLE);
							updatePriceLabel();
							priceLabelView.setVisibility(View.VISIBLE);
						}
						if (!App.getInstance().isArrivalInfoEnabled())
							driverView.setVisibility(View.GONE);
						break;
					}
				}
			});
		}
	}

	/**
	 * Add an order.
	 */
	class AddOrderRunnable extends app.task.AddOrderRunnable {

		Booking orderData;

		public AddOrderRunnable(Booking orderData, boolean addressesValid,
				String appPassword, String recipientName) {
			// Here addressesValid is the result of hasValidAddresses, so the flag is true only when
			// both addresses are valid.
			super(orderData, appPassword, addressesValid, recipientName,
					NewOrderActivity.this, App.getInstance().getConnection(),
					(retryCount == 0 ? "" : Integer.toString(retryCount)));
			this.orderData = orderData;
		}

		/**
		 * Handles webservice error
		 */
		@Override
		public void onError(int errorCode) {
			// Any transport failure closes the sending dialog and shows a single generic failure
			// message.
			Log.i("AddOrderRunnable", "onError " + errorCode);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					new ConfirmDialog(NewOrderActivity.this,
							getString(StringIds.order_failed), null)
							.show();
				}
			});
		}

		/**
		 * Reacts to the webservice reply
		 */
		@Override
		public void onSuccess(final AuthResult result) {
			Log.i("AddOrderRunnable", "m_status = " + result.resultCode);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					// Stored before the switch, so the id from the reply is kept for every result
					// code, including the error codes.
					orderId = result.orderId;
					switch (result.resultCode) {
					// Accepted: the progress dialog moves to state 3 and the booking is saved with
					// its new id. A preorder replaces the progress dialog with a non-cancelable
					// notice, while an immediate order starts polling.
					case 1:
						orderDialog.show();
						orderDialog.setState(new Status(3));
						orderData.id = result.orderId;
						postAddOrder(orderData);
						if (orderData.endDate != orderData.startDate) {
							orderDialog.dismiss();
							ConfirmDialog dialog = new ConfirmDialog(
									NewOrderActivity.this,
									getString(StringIds.preorder_accepted),
									null);
							dialog.setPositiveButton(StringIds.show_orders,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											startActivity(new Intent(NewOrderActivity.this,
													CurrentOrdersActivity.class)
													.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
											finish();
										}
									});
							dialog.setCancelable(false);
							dialog.show();
						} else {
							scheduleOrderPoll();
						}
						break;
					// Result 3 moves the dialog to state 2 and saves the order; polling starts
					// only when push is turned off.
					case 3:
						orderDialog.show();
						orderDialog.setState(new Status(2));
						if (!App.getInstance().isPushEnabled())
							scheduleOrderPoll();
						orderData.id = result.orderId;
						postAddOrder(orderData);
						break;
					case 2:
						new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								getString(StringIds.order_error_login))
								.show();
						break;
					case 7:
						new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								getString(StringIds.order_error_limit))
								.show();
						break;
					case 5:
						new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								String.format(getString(StringIds.order_error_too_early),
										String.valueOf(App.getInstance().getMinAdvanceSeconds() / 60)))
								.show();
						break;
					case 4:
						new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								getString(StringIds.order_error_address))
								.show();
						break;
					// Account problem: the positive button goes through resolveAccount, and the
					// close button only dismisses the dialog.
					case 6:
						ConfirmDialog accountDialog = new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								getString(StringIds.order_error_account));
						accountDialog.setPositiveButton(StringIds.select_account,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												resolveAccount();
											}
										});
						accountDialog.setNegativeButton(StringIds.close,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											}
										});
						accountDialog.show();
						break;
					case 9:
						new ConfirmDialog(NewOrderActivity.this,
								getString(StringIds.order_error),
								getString(StringIds.order_error_credit))
								.show();
						break;
					// The order already exists; the only way out of this non-cancelable dialog is
					// to open the current orders, which clears the activity stack above that
					// screen.
					case 8:
						ConfirmDialog dialog = new ConfirmDialog(
								NewOrderActivity.this,
								getString(StringIds.order_already_exists),
								null);
						dialog.setPositiveButton(StringIds.show_orders,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(
												NewOrderActivity.this,
												CurrentOrdersActivity.class)
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										finish();
									}
								});
						dialog.setCancelable(false);
						dialog.show();
						break;
					}
				}
			});
		}

	}

	/**
	 * Sets the order state.
	 */
	class SetOrderStateRunnable extends app.task.SetOrderStateRunnable {

		public SetOrderStateRunnable(long orderId, Status state) {
			// Sends the new state and only logs the reply status; nothing on screen changes.
			super(orderId, state, NewOrderActivity.this, App.getInstance().getConnection());
		}

		/**
		 * Handles webservice replay.
		 */
		@Override
		public void onSuccess(SetOrderStateResult result) {
			Log.i("SetOrderStateRunnable",
					"SetOrderStateTask m_status=" + result.status);
		}

	}

	/**
	 * Gets the order status.
	 */
	class GetOrderStatusRunnable extends app.task.GetOrderStatusRunnable {
		
		public GetOrderStatusRunnable(long orderId) {
			super(orderId, NewOrderActivity.this, App.getInstance().getConnection());
		}

		/**
		 *Handles webservice replay. 
		 */
		@Override
		public void onSuccess(final BookingDetails details) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.i("GetOrderStatusRunnable",
							"GetOrderStatusTask m_status=" + details.status);
					// Reply status 1 carries a real order state. Reply status 2 is treated as
					// state 10, which cancels and clears the order in handleOrderState.
					if (details.status == 1)
						handleOrderState(details.state);
					else if (details.status == 2)
						handleOrderState(new Status(10));
					// Polling repeats every 3000 ms for as long as the screen's orderId (not this
					// poll's own) is nonzero, so a state that clears the id in handleOrderState also
					// ends the polling.
					if (NewOrderActivity.this.orderId != 0)
						handler.postDelayed(new GetOrderStatusRunnable(
								NewOrderActivity.this.orderId), 3000L);
				}
			});
		}

	}

	/**
	 * Posts the state of a new order and stores the order.
	 */
	class StoreOrderRunnable implements Runnable {

		Booking orderData;

		public StoreOrderRunnable(Booking orderData) {
			this.orderData = orderData;
		}

		@Override
		public void run() {
			// Runs on the worker thread. The network update comes first, and the booking is put
			// into the app's orders map only afterwards, on the UI thread.
			ApiClient client = new ApiClient(App
					.getInstance().getAccount(), App.getInstance().getApiAddress());
			final OrderKey key = new OrderKey(orderData.id, App
					.getInstance().getRegionId());
			// State 1 is sent together with both addresses and the booking's end and start dates.
			client.updateOrder(key, 1,
					orderData.getFromAddress(), orderData.getToAddress(),
					orderData.endDate, orderData.startDate);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					App.getInstance().getOrders().put(key, orderData);
				}
			});
		}
	}

	/**
	 * Posts an order cancellation.
	 */
	class CancelOrderRunnable implements Runnable {

		long orderId;

		public CancelOrderRunnable(long orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			ApiClient client = new ApiClient(App
					.getInstance().getAccount(), App.getInstance().getApiAddress());
			final OrderKey key = new OrderKey(orderId, App
					.getInstance().getRegionId());
			// Sends state 2 with no addresses or dates. The local entry is removed only on a
			// non-null successful result, so a failed call leaves it in the orders map.
			ErrorResult result = client.updateOrder(key,
					2, null, null,
					null, null);
			if ((result != null) && (result.isSuccess())) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						App.getInstance().getOrders().remove(key);
					}
				});
			}
		}

	}

	/**
	 * Despite its name, this task loads the account's card list and picks the initial card
	 * payment.
	 */
	private class PriceLoadTask extends AsyncTask<Void, Void, CardListResponse> {

        @Override
        protected CardListResponse doInBackground(Void... params) {
            // Runs on the AsyncTask background thread; onPostExecute then runs on the UI thread.
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            return client.getCards();
        }

        @Override
        protected void onPostExecute(CardListResponse response) {
            super.onPostExecute(response);
            // Removes the pending timeout so it cannot later overwrite the payment chosen here
            // with cash.
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(cardLoadTimeout);
            Card autoselect = null;
            if (response != null && !response.cards.isEmpty()) {
                // There is no break, so if several cards match the stored id, the last one wins.
                for (Card card : response.cards) {
                    if (card.id.equals(App.getInstance().getSelectedCardId()))
                        autoselect = card;
                }
                // With no match, the first card is used and also stored as the selected card for
                // later visits.
                if (autoselect == null) {
                    autoselect = response.cards.get(0);
                    App.getInstance().setSelectedCardId(autoselect.id);
                }
            }
            // A null response or an empty list falls back to cash, and either way the payment row
            // becomes clickable again.
            if (autoselect != null) {
                paymentState = 3;
                paymentView.setText(autoselect.getName() + " "
                        + getString(StringIds.card_ending)
                        + autoselect.number);
                cardId = autoselect.id;
                voucherCode = null;
                paymentMethod = null;
            } else {
                paymentState = 1;
                paymentView.setText(StringIds.payment_cash);
                voucherCode = null;
                cardId = null;
                paymentMethod = null;
            }
            paymentRow.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Called when the activity is first created.
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().useSensorOrientation()) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Hotel mode makes the window fullscreen and keeps the screen on.
        if (App.getInstance().isHotelMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
		tracker = App.getInstance().getTracker();
        setContentView(LayoutIds.activity_new_order);
        // Must run before any handler.post below or in the callbacks, since handler is null until
        // then.
        startWorker();
    	connectivityMonitor = new OrderService(this, null, "NewOrderActivity");
		findViewById(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ViewIds.order_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending is checked in this order: payment still loading, route errors, network
				// availability, and only then confirmation and sending.
				if (paymentState == 0) {
					showError(StringIds.payment_loading);
					return;
				}
				if (!validateOrder())
					return;
				if (!NetworkUtils.checkNetworkOrWarn(NewOrderActivity.this)) {
					return;
				}
				confirmOrder();
			}
		});
		orderDialog = new ProgressDialog(this);
		orderDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(NewOrderActivity.this,
						CurrentOrdersActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});
		orderDialog.setExtraListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(NewOrderActivity.this, WatchOrderActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("order", new OrderKey(orderId, App.getInstance()
										.getRegionId())));
				finish();
			}
		});
		// When the progress dialog completes, state 13 is sent for the current orderId.
		orderDialog.setOnCompleteCallback(new ProgressDialog.CompleteCallback() {
			
			@Override
			public void onComplete() {
					postOrderState(new Status(13));
			}
		});
        
        fromAddressView = (TextView) findViewById(ViewIds.address_from);
        fromAddressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent i = new Intent(NewOrderActivity.this, SelectAddressActivity.class)
		                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		                .setAction("ActionAddressFrom")
		                .putExtra("address", fromAddress);
		        // Request codes 1 (pickup) and 2 (destination) are matched in onActivityResult.
		        startActivityForResult(i, 1);
			}
		});

		toAddressView = (TextView) findViewById(ViewIds.address_to);
		toAddressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent i = new Intent(NewOrderActivity.this, SelectAddressActivity.class)
		                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		                .setAction("ActionAddressTo")
		                .putExtra("address", toAddress);
		        startActivityForResult(i, 2);
			}
		});
		fromAddressEdit = (TextView) findViewById(ViewIds.address_from_edit);
		fromAddressEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditTextDialog dialog = new EditTextDialog(NewOrderActivity.this, fromAddress);
				dialog.setListener(new EditTextDialog.OnItemEditedListener() {
					
					@Override
					public void onItemEdited(Address edited) {
						setFromAddress(edited);
						refreshUi();
					}
				});
				dialog.show();
			}
		});
		// The edit buttons stay hidden until setFromAddress or setToAddress receives a complete
		// address.
		fromAddressEdit.setVisibility(View.GONE);
		toAddressEdit = (TextView) findViewById(ViewIds.address_to_edit);
		toAddressEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditTextDialog dialog = new EditTextDialog(NewOrderActivity.this, toAddress);
				dialog.setListener(new EditTextDialog.OnItemEditedListener() {
					
					@Override
					public void onItemEdited(Address edited) {
						setToAddress(edited);
						refreshUi();
					}
				});
				dialog.show();
			}
		});
		toAddressEdit.setVisibility(View.GONE);
        dateView = (TextView) findViewById(ViewIds.date_text);
        findViewById(ViewIds.date_row).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        DateTimeDialog dateTimeDialog = new DateTimeDialog(NewOrderActivity.this,
		        		orderDate != null ? orderDate.getTime() : 0L);
		        dateTimeDialog.setListener(new DateTimeDialog.DateTimeListener() {

					@Override
					public void onDateTimeSet(Date date) {
				        // The dialog may return null, which means "now" and resets the label to
				        // the "now" text.
				        orderDate = date;
				        if (orderDate != null) {
				        	dateView.setText(DateHelper.formatSmartDateTime(NewOrderActivity.this, orderDate));
				        }
				        else {
				        	dateView.setText(StringIds.date_now);
				        }
						refreshUi();
					}
				});
		        dateTimeDialog.show();
			}
		});
		itemsView = (TextView) findViewById(ViewIds.options_text);
		findViewById(ViewIds.options_row).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MultiChoiceDialog dialog = new MultiChoiceDialog(NewOrderActivity.this,
						selectedItems);
				dialog.setListener(new MultiChoiceDialog.OnCheckedItemsListener() {
					
					@Override
					public void onItemsChosen(ArrayList items) {
						// The dialog's list replaces the current one; see setSelectedItems for how
						// the account option is re-added.
						setSelectedItems(items);
					}
				});
				dialog.show();
			}
		});
        paymentView = (TextView) findViewById(ViewIds.payment_text);
        paymentRow = findViewById(ViewIds.payment_row);
        paymentRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaymentMethodDialog dialog = new PaymentMethodDialog(
						NewOrderActivity.this, paymentState, orderDate);
				dialog.setListener(new PaymentMethodDialog.PaymentMethodListener() {
					
					@Override
					public void onCardChosen(Card card) {
						paymentState = 3;
						paymentView.setText(card.getName() + " "
								+ getString(StringIds.card_ending)
								+ card.number);
						cardId = card.id;
						voucherCode = null;
						paymentMethod = null;
						// Leaving account payment drops every item flagged hidden, and each
						// removal re-requests the price.
						removeHiddenItems();
					}
					
					@Override
					public void onAccountChosen() {
						paymentState = 4;
						paymentView.setText(StringIds.payment_account);
						voucherCode = null;
						cardId = null;
						paymentMethod = null;
						// Account payment adds the account option to the items if it is not there
						// already.
						addCurrentItem();
					}

					@Override
					public void onVoucherChosen(DetailInfo.VoucherItem voucher) {
						paymentState = 2;
						paymentView.setText(getString(StringIds.payment_voucher)
								+ "\n" + voucher.name + " " + MapUtils.groupWithDashes(voucher.code));
						voucherCode = voucher.code;
						cardId = null;
						paymentMethod = null;
						removeHiddenItems();
					}

					@Override
					public void onCashlessChosen(CashlessOption option) {
						paymentState = 5;
						paymentView.setText(getString(StringIds.payment_cashless)
								+ "\n" + option.getName());
						voucherCode = null;
						cardId = null;
						paymentMethod = option;
						removeHiddenItems();
					}

					@Override
					public void onPrimaryChosen() {
						paymentState = 1;
						paymentView.setText(StringIds.payment_cash);
						voucherCode = null;
						cardId = null;
						paymentMethod = null;
						removeHiddenItems();
					}
				});
				dialog.show();
			}
		});
        // With no voucher, cashless or card payment enabled there is nothing to choose, so the row
        // is hidden and the payment stays cash.
        if (!App.getInstance().isVoucherPaymentEnabled() && !App.getInstance().isCashlessPaymentEnabled() && !App.getInstance().isCardPaymentEnabled()) {
        	paymentRow.setVisibility(View.GONE);
        }
        commentView = (TextView) findViewById(ViewIds.comment_text);
        findViewById(ViewIds.comment_row).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextInputDialog dialog = new TextInputDialog(NewOrderActivity.this, comment);
				dialog.setListener(new TextInputDialog.TextEnteredListener() {
					
					@Override
					public void onTextEntered(String text) {
				        comment = text;
				        commentView.setText(comment);
					}
				});
				dialog.show();
			}
		});
        nameView = (TextView) findViewById(ViewIds.name_text);
		final View nameButton = findViewById(ViewIds.name_row);
		nameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        PhoneInputDialog dialog = new PhoneInputDialog(NewOrderActivity.this, recipientName);
		        dialog.setListener(new PhoneInputDialog.PhoneEnteredListener() {

					@Override
					public void onPhoneEntered(String name) {
				        recipientName = name;
				        nameView.setText(recipientName);
					}
				});
		        dialog.show();
			}
		});
        priceLayout = (LinearLayout) findViewById(ViewIds.progress_layout);
        Animation rotate = AnimationUtils.loadAnimation(this, AnimIds.rotate);
        findViewById(ViewIds.progress_icon).startAnimation(rotate);
        driverView = (TextView) findViewById(ViewIds.info_text);
        priceValueView = (TextView) findViewById(ViewIds.price_text);
        priceLabelView = (TextView) findViewById(ViewIds.price_label);
        errorView = (TextView) findViewById(ViewIds.error_text);
        incompleteView = (TextView) findViewById(ViewIds.incomplete_text);
        // Changes only the label's initial text; updatePriceLabel sets it again each time a price
        // arrives.
        if (App.getInstance().isFixedPriceDefault()) {
        	priceLabelView.setText(StringIds.price_fixed);
        }
        // Addresses from the intent are applied only after paymentView and the address views exist,
        // because setFromAddress and applyFromAddress write to them.
        Address addressFrom = getIntent().getParcelableExtra("address_from");
        // Intent addresses are applied here, after paymentView and the address views exist,
        // because setFromAddress and applyFromAddress write to them.
        if (addressFrom != null) {
        	setFromAddress(addressFrom);
        }
        Address addressTo = getIntent().getParcelableExtra("address_to");
        if (addressTo != null) {
        	setToAddress(addressTo);
        }
        // With card payment, the state stays 0 and the row is disabled until PriceLoadTask or the
        // 5000 ms timeout decides between card and cash. The timeout is posted before the task
        // starts.
        if (App.getInstance().isCardPaymentEnabled()) {
            paymentState = 0;
            paymentRow.setEnabled(false);
            timeoutHandler.postDelayed(cardLoadTimeout, 5000L);
            cardLoadTask = new PriceLoadTask();
            cardLoadTask.execute();
        } else {
            paymentState = 1;
            paymentView.setText(StringIds.payment_cash);
        }
		// Hotel mode hides the extras and payment rows and shows the recipient row instead.
		if (App.getInstance().isHotelMode()) {
			findViewById(ViewIds.extras_layout).setVisibility(View.GONE);
			paymentRow.setVisibility(View.GONE);
			nameButton.setVisibility(View.VISIBLE);
		} else {
			nameButton.setVisibility(View.GONE);
		}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// HandlerThread.quit ends the worker's looper and drops messages that have not run yet,
    	// such as a delayed status poll.
    	stopWorker();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	connectivityMonitor.pause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("NewOrderActivity");
    	tracker.send(new AnalyticsEvent().build());
		App.getInstance().onActivityResumed();
        connectivityMonitor.resume();
        // Returning with a complete pickup address refreshes the app's current location and
        // re-requests the price.
        if (fromAddress.isComplete()) {
        	App.getInstance().setCurrentLocation(fromAddress.getPosition());
        	refreshUi();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two request codes match the pickup and destination launches in onCreate; cancelled
        // results change nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	setFromAddress(data.getParcelableExtra("address"));
        	refreshUi();
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
        	setToAddress(data.getParcelableExtra("address"));
        	refreshUi();
        }
    }
    
    @Override
	public void onRequestCompleted() {
	}

	@Override
	public void onRequestFailed() {
		// The listener may be called from a non-UI thread, so the error is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				App.getInstance().showConnectionError(NewOrderActivity.this);
			}
		});
	}
	
	/**
	 * Asks for a confirmation if required and sends the order.
	 */
    private void confirmOrder() {
		// A confirmation dialog is shown only when the app's confirmation setting is above 0 and
		// hotel mode is off; otherwise the order is sent at once.
		if (App.getInstance().getOrderConfirmation() > 0 && !App.getInstance().isHotelMode()) {
	        ConfirmDialog dialog = new ConfirmDialog(this,
	        		getString(StringIds.confirm_order),
	        		null);
	        dialog.setPositiveButton(StringIds.confirm,
	    		new DialogInterface.OnClickListener() {

	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	                		showProgress(StringIds.sending_order);
	        				// The booking is built on the UI thread at click time, so the worker
	        				// sends a snapshot of the fields as they were then.
	        				handler.post(new AddOrderRunnable(buildOrderRequest(),
	        						hasValidAddresses(),
	        						App.getInstance().getAppPassword(),
	        						recipientName));
	        			}
	        		});
	        dialog.setNegativeButton(StringIds.cancel,
	    		new DialogInterface.OnClickListener() {

	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        			}
	        		});
	        dialog.show();
		}
		else {
    		showProgress(StringIds.sending_order);
			handler.post(new AddOrderRunnable(buildOrderRequest(),
					hasValidAddresses(),
					App.getInstance().getAppPassword(),
					recipientName));
		}
    }

    /**
     * Posts order for storage.
     */
	private void postAddOrder(Booking orderData) {
		// Runs on the worker thread, after any runnables posted earlier.
		handler.post(new StoreOrderRunnable(orderData));
	}

    /**
     * Adds the account item to an order. 
     */
    private void addCurrentItem() {
    	Option current = App.getInstance().getAccountOption();
    	// contains keeps the account option from being added twice.
    	if (current != null && !selectedItems.contains(current)) {
    		selectedItems.add(current);
    		refreshUi();
    	}
    }

    /**
     * Selects current account.
     */
    private void resolveAccount() {
    	// With more than one account a list is shown. Otherwise the default account is launched,
    	// or a toast appears when it is null or empty.
    	if (App.getInstance().getAccounts().size() > 1) {
    		new ItemListDialog(this).show();
    	} else {
			String defaultAccount = App.getInstance().getDefaultAccount();
			if (defaultAccount == null || defaultAccount.isEmpty()) {
				App.getInstance().showToast(StringIds.no_account);
	    	} else {
		        App.getInstance().launchApp(defaultAccount);
		    }
    	}
    }

    /**
     * Launches a worker thread for the activity.
     */
    private void startWorker() {
        // Each activity instance gets its own background-priority looper thread.
        handlerThread = new HandlerThread("NewOrderActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Shuts down the worker thread for the activity.
     */
    private void stopWorker() {
        // quit stops the looper, and the reference is dropped so the thread can be collected.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        handlerThread = null;
    }
	
    /**
     * @return <code>true</code> if both origin and destination locations are valid,
     * <code>false</code> otherwise
     */
    public boolean hasValidAddresses() {
    	// Both addresses must be non-null and report isValid; a valid pickup with an invalid
    	// destination gives false.
    	return ((fromAddress != null && fromAddress.isValid())
    			&& (toAddress != null && toAddress.isValid()));
    }
    
    /**
     * Rechecks the price.
     */
    private void refreshUi() {
		Booking request = buildOrderRequest();
		// The price is requested only when the pickup address is complete; otherwise the
		// incomplete-route notice is shown and the last price views are left as they are.
		if (request.getFromAddress().isComplete()) {
			// The spinner is shown and every result view is hidden until the estimate callback
			// decides what to show.
			priceLayout.setVisibility(View.VISIBLE);
			driverView.setVisibility(View.GONE);
			priceValueView.setVisibility(View.GONE);
			priceLabelView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			incompleteView.setVisibility(View.GONE);
			handler.post(new PriceEstimateRunnable(request));
		} else {
			incompleteView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Validates an order.
	 * @return <code>true</code> is no route errors exist.
	 */
	private boolean validateOrder() {
		// A non-zero result is a string resource id describing the route problem and is shown
		// as-is; whether a destination is required comes from the app settings.
		int error = MapUtils.checkRouteError(buildOrderRequest(), App.getInstance().isDestinationRequired());
		if (error != 0) {
			showError(error);
			return false;
		}
		return true;
	}

	/**
	 * Displays a message dialog.
	 */
	private void showError(int messageId) {
        new ConfirmDialog(this,
        		getString(messageId),
        		null)
        		.show();
	}

	/**
	 * Builds an order calculation request.
	 */
	private Booking buildOrderRequest() {
		// Fields are copied from the activity at call time; the phone comes from the current
		// account and the region from the app.
		Booking service = new Booking();
		service.customerPhone = App.getInstance().getAccount().phone;
		service.fromCity = fromAddress.city;
		service.fromStreet = fromAddress.street;
		service.fromHouseNumber = fromAddress.houseNumber;
		service.fromLatitude = fromAddress.latitude;
		service.fromLongitude = fromAddress.longitude;
		service.toCity = toAddress.city;
		service.toStreet = toAddress.street;
		service.toHouseNumber = toAddress.houseNumber;
		service.toLatitude = toAddress.latitude;
		service.toLongitude = toAddress.longitude;
		service.regionId = App.getInstance().getRegionId();
		// For a preorder the start is the current time and the end is the chosen time, two
		// separate Date objects, so the == checks elsewhere see a preorder.
		if (orderDate != null) {
			service.startDate = DateHelper.now();
			service.endDate = orderDate;
		} else {
			service.endDate = service.startDate = DateHelper.now();
		}
        // Option codes are appended to whatever options already holds, each followed by a
        // space; codes "A" and "B" add "A B ".
        for (Object item : selectedItems) {
    		service.options += ((Option) item).code + " ";
        }
        if (comment != null) {
        	service.comment = comment;
        }
        // Only one of voucherCode, cardId and paymentMethod is ever set at once: each payment
        // handler clears the other two.
        if (voucherCode != null) {
        	service.notes = voucherCode;
        }
        if (cardId != null) {
        	// The chosen card id is sent in the booking's region field.
        	service.region = cardId;
        }
        if (paymentMethod != null) {
        	service.channel = paymentMethod.getChannel();
        	// A missing cashless priority is sent as 0.
        	service.priority = paymentMethod.getPriority() != null ? paymentMethod.getPriority() : 0;
        }
		return service;
	}
	
	/**
	 * Displays a progress dialog.
	 * @param titleId is the dialog resource ID.
	 */
	private void showProgress(int titleId) {
		// Reuses the dialog while it exists and only updates its message.
		if (this.progressDialog == null) {
			progressDialog = new WaitDialog(this);
		}
		progressDialog.setMessage(getString(titleId));
		progressDialog.show();
	}

	/**
	 * Dismisses a progress dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next showProgress builds a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * Posts a cancellation of the order with the given ID.
	 * @param orderId is the order ID.
	 */
	private void cancelOrderRequest(long orderId) {
		handler.post(new CancelOrderRunnable(orderId));
	}

	/**
	 * Removes hidden items from an order.
	 */
	private void removeHiddenItems() {
		// The loop works with a running size because it removes items in place. For [A hidden, B,
		// C hidden], index 0 removes A (size 2), B is kept, then C is removed (size 1), calling
		// refreshUi twice.
		int size = selectedItems.size();
		int i = 0;
		while (i < size) {
			Option option = (Option) selectedItems.get(i);
			i++;
			if (option.hidden) {
				selectedItems.remove(option);
				// The next item moved into the removed one's place.
				i--;
				size--;
				refreshUi();
			}
		}
	}

	/**
	 * Sets origin for an order and rechecks the price.
	 */
	private void setFromAddress(Address address) {
		// The pickup edit button appears only for a complete address outside hotel mode, and
		// applyFromAddress may then switch the region and reset payment.
		fromAddress = address;
		fromAddressView.setText(address.toString());
		fromAddressEdit.setVisibility(fromAddress.isComplete() && !App.getInstance().isHotelMode() ? View.VISIBLE : View.GONE);
        applyFromAddress(address);
	}

	/**
	 * Sets destination for an order.
	 */
	private void setToAddress(Address address) {
		toAddress = address;
		toAddressView.setText(address.toString());
		// Unlike the pickup address, this does not re-request the price; the callers call
		// refreshUi themselves.
		toAddressEdit.setVisibility(toAddress.isComplete() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Posts order status change.
	 */
	private void postOrderState(Status status) {
		// Reads orderId when called, so the state is sent for the order that is current at that
		// moment.
		handler.post(new SetOrderStateRunnable(orderId, status));
	}

	/**
	 * Updates an order progress status.
	 */
	private void handleOrderState(Status status) {
		// States 1, 6 and 16 only end tracking, while 7 to 10 and 13 also post a cancellation. In
		// those cases cancelOrderRequest must run before clearOrderId, because clearing first
		// would cancel order 0. Any other state keeps orderId, so polling goes on; the dialog
		// shows every state.
		switch (status.code) {
		case 1:
			clearOrderId();
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			cancelOrderRequest(orderId);
			clearOrderId();
			break;
		case 6:
		case 16:
			clearOrderId();
			break;
		case 13:
			cancelOrderRequest(orderId);
			clearOrderId();
			break;
		}
		orderDialog.setState(status);
	}
	
	private void clearOrderId() {
		orderId = 0;
	}

	/**
	 * Schedules a request for order status.
	 */
	private void scheduleOrderPoll() {
		// Does nothing without an active order; the first poll runs 3000 ms later on the worker.
		if (orderId != 0) {
			handler.postDelayed(new GetOrderStatusRunnable(orderId), 3000L);
		}
	}

	/**
	 * Updates the region from the origin and resets the payment method when the region changes.
	 */
	private void applyFromAddress(Address address) {
    	// The region is read before and after updating the location. Any change resets payment to
    	// cash and clears the voucher, card and cashless choice.
    	long previousId = App.getInstance().getRegionId();
    	App.getInstance().setCurrentLocation(address.getPosition());
	    if (previousId != App.getInstance().getRegionId()) {
	        paymentState = 1;
	        paymentView.setText(StringIds.payment_cash);
	        voucherCode = null;
	        cardId = null;
	        paymentMethod = null;
	    }
	}

	/**
	 * Sets the text of the price label.
	 */
	private void updatePriceLabel() {
        // Evaluated as (fixed-for-route and both addresses valid) or fixed-always; if neither
        // holds, the price is labelled as an estimate.
        if (App.getInstance().isFixedPriceForRoute() && hasValidAddresses() || App.getInstance().isFixedPriceAlways()) {
        	priceLabelView.setText(StringIds.price_fixed);
        }
        else {
        	priceLabelView.setText(StringIds.price_estimated);
        }
	}

	private void setSelectedItems(ArrayList items) {
		// While paying by account, the account option is appended to the new list, since the
		// dialog's list may not include it.
		selectedItems = items;
		if (paymentState == 4) {
			Option current = App.getInstance().getAccountOption();
			if (current != null) {
				selectedItems.add(current);
			}
		}
		updateItemsLabel();
		refreshUi();
	}

	/**
	 * Sets the text for the additional information section.
	 */
	private void updateItemsLabel() {
		// Joins the names of visible items with ", ", for example "Pet, Luggage"; an empty or
		// all-hidden list shows empty text.
		String items = "";
		for (int i = 0; i < selectedItems.size(); i++) {
			if (!((Option) selectedItems.get(i)).hidden) {
				if (!items.isEmpty()) {
					items += ", ";
				}
				items += ((Option) selectedItems.get(i)).name;
			}
		}
        itemsView.setText(items);
	}
}
