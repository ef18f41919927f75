/*
 * Lets the user compose a ride order, previews it through a server simulation, submits it, and
 * then follows the created order until it ends. The form choices (addresses, pickup date,
 * services, payment method, remark, discount) live in fields, and buildBooking turns them into a
 * fresh Booking whenever one is needed. Network work runs as runnables posted to one background
 * HandlerThread, which is created in onCreate and quit in onDestroy; callbacks switch back with
 * runOnUiThread before they touch views. Submission runs AddOrderTask, falls back to
 * GetLastOrderTask on error, and then polls with GetOrderStatusTask every three seconds while
 * orderId is nonzero. Saved cards load once at start through an AsyncTask, with a five-second
 * fallback to cash. An immediate order is marked by startDate and endDate being the same Date
 * object, and every such check compares references.
 */
package com.quanenor.tma.ui.activity;

import flow.OrderFlow;

import app.billing.Booking;
import app.billing.PriceItem;
import app.billing.Quote;
import app.billing.Status;

import app.core.DateHelper;
import app.core.MapUtils;
import app.core.NetworkUtils;

import app.dialog.ConfirmDialog;
import app.dialog.DateTimeDialog;
import app.dialog.ItemListDialog;
import app.dialog.MultiChoiceDialog;
import app.dialog.NonEmptyInputDialog;
import app.dialog.PaymentMethodDialog;
import app.dialog.ProgressDialog;
import app.dialog.TextInputDialog;
import app.dialog.WaitDialog;

import app.ids.ResIds7F01;
import app.ids.ResIds7F07;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import app.task.AddOrderRunnable;
import app.task.CheckDiscountKeyRunnable;
import app.task.GetLastOrderRunnable;
import app.task.GetOrderIdsRunnable;
import app.task.GetOrderStatusRunnable;
import app.task.SetOrderStateRunnable;
import app.task.SimulateRunnable;

import travel.protocol.AuthResult;
import travel.protocol.BookingDetails;
import travel.protocol.CatalogList;
import travel.protocol.SetOrderStateResult;
import travel.protocol.SimulateReplay;
import travel.protocol.TicketInfo;
import travel.protocol.TimestampedStatus;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import format.Formats;

import com.quanenor.tma.application.App;
import com.quanenor.tma.service.OrderService;

import java.util.ArrayList;
import java.util.Date;

import vouchers.DetailInfo.VoucherItem;
import cashless.CashlessOption;
import api.ApiClient;
import response.CardListResponse;
import results.ErrorResult;
import model.Address;
import model.Card;
import model.OrderKey;
import model.Option;

/**
 * The activity passes itself as the OrderFlow listener to each protocol task it builds, so
 * connection failures from those tasks reach onRequestFailed.
 */
public class NewOrderAdvancedActivity extends Activity implements OrderFlow.OrderFlowListener {

	private static final String THIS_TAG = "NewOrderAdvancedActivity";
	/**
	 * Posts to the background HandlerThread. It stays null until startBackgroundThread runs in
	 * onCreate, so nothing may post before that call. Runnables posted without delay run one at a
	 * time, in the order they were posted.
	 */
	private Handler handler = null;
	private HandlerThread handlerThread = null;

	private TextView toLabelView, noteView, discountView, dateView,
			servicesView, taxiTypeView, bannerView;
	private View toAddressRow, paymentRow, normalModeView, fixedModeView,
			extraRow, noteRow, discountRow, dateRow, promoRow, servicesRow;
	/**
	 * Both addresses start as empty objects rather than null, so buildBooking, updateView and
	 * onResume can read their fields before any address arrives.
	 */
	private Address fromAddress = new Address(), toAddress = new Address();

	/**
	 * Values sent as the taxi type to the simulation and add-order calls. SELECTION_TAXI means a
	 * specific quote was chosen. sendOrder can also send SELECTION_TAXI for fixed-price immediate
	 * orders, and it sends 4 when fixyMode is 2.
	 */
	private static final int SELECTION_NONE = 0;
	private static final int SELECTION_GENERIC = 1;
	private static final int SELECTION_TAXI = 3;

	private int selectionType = SELECTION_GENERIC;
	/**
	 * Holds the quote passed in the intent. In fixed-price mode, a simulation with status 1 can
	 * also fill it when no specific taxi was chosen; sendOrder then reads its index as taxiId.
	 */
	private Quote selectedTaxi = null;

	private AnalyticsTracker tracker;

	/**
	 * A raw list of Option objects. setServices replaces it with the dialog's list, and
	 * buildBooking and the services text read the current reference.
	 */
	private ArrayList services = new ArrayList();

	private TextView fromAddressView, toAddressView,
			statusView, priceView, paymentMethodView, paymentHintView,
			errorView, hintView;
	private LinearLayout resultPanel;
	private ImageView taxiIcon;

	/**
	 * The last simulated price, sent as the exact price for fixed-price immediate orders. A status
	 * 3 result copies it only when fixyMode is nonzero; a status 1 result with price estimates
	 * enabled always copies it.
	 */
	private double price = 0;
	/**
	 * Set only in fixyMode 2, from MapUtils.convertAmount(price, surcharge). In that mode
	 * sendOrder sends it in place of the price.
	 */
	private double distance = 0;

	private EditText remarkInput;

	private String remark = null;
	private Date pickupDate = null;

	/**
	 * The status of the latest simulation result. validateOrder needs it to be 1 before a
	 * fixed-price immediate order is allowed.
	 */
	private int simulateStatus = 0;
	/**
	 * Read from the intent, defaulting to 1. Values 0, 1 and 2 select the price formatting, the
	 * payment hint and card handling; mode 2 needs a card.
	 */
	private int fixyMode = 0;

	/**
	 * 0 means no service type. Values 1 to 4 choose the title shown in onCreate. A nonzero value
	 * is sent as its decimal text to the simulation and add-order calls.
	 */
	private int serviceType = 0;

	private String serviceDetails = "";

	private ProgressDialog progressDialog = null;
	private WaitDialog waitDialog = null;
	/**
	 * Set when a status poll fails with a connection error and cleared by the next successful
	 * poll. The progress dialog's completion callback reads it to choose between showing an error
	 * and sending a state change.
	 */
	private boolean retrying = false;
	/**
	 * Set to 2 when adding the order fails. Each failed GetLastOrderTask lowers it, and at 0 the
	 * error dialog appears. Trace: 2 → first failure makes 1 and retries → second failure makes 0
	 * and stops, so there are at most two lookups.
	 */
	private int retryCount = 0;
	/**
	 * 0 means no tracked order. scheduleStatusPoll and GetOrderStatusTask only schedule another
	 * poll while it is nonzero, so setting it to 0 ends polling.
	 */
	private long orderId = 0;

	/**
	 * Starts empty and is sent with every simulation and order. An accepted key replaces it with
	 * the server's details; a rejected key resets it to a new empty item.
	 */
	private PriceItem discount = new PriceItem();

	private static final int SELECT_NONE = 0;
	private static final int SELECT_PRIMARY = 1;
	private static final int SELECT_VOUCHER = 2;
	private static final int SELECT_CARD = 3;
	private static final int SELECT_ACCOUNT = 4;
	private static final int SELECT_CASHLESS = 5;

	/**
	 * SELECT_NONE makes the order button ask for a payment method instead of sending.
	 */
	private int selectionState = SELECT_NONE;

	/**
	 * At most one of these three is non-null, matching selectionState. Each payment callback sets
	 * its own field and clears the other two. buildBooking copies the voucher code into notes, the
	 * card id into region, and the cashless option into channel and priority.
	 */
	private String voucherCode = null;
	private String cardId = null;
	private CashlessOption cashlessOption = null;

	/**
	 * Paused and resumed together with the activity.
	 */
	private OrderService connectivityMonitor = null;

	private TaxiLoadTask cardLoadTask = null;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, the main thread. The timeout therefore runs on the UI thread and may touch
	 * views.
	 */
	private Handler timeoutHandler = new Handler();
	/**
	 * Posted with a five-second delay when the card load starts. If the task has not finished by
	 * then, the task is cancelled and cash is selected, so ordering is not blocked waiting for
	 * cards. When the task finishes first, onPostExecute removes this callback.
	 */
	private Runnable cardLoadTimeout = new Runnable() {
		@Override
		public void run() {
			if (cardLoadTask != null
					&& (cardLoadTask.getStatus() == AsyncTask.Status.PENDING || cardLoadTask
							.getStatus() == AsyncTask.Status.RUNNING)) {
				cardLoadTask.cancel(true);
				selectionState = SELECT_PRIMARY;
				paymentMethodView.setText(StringIds.payment_cash);
				voucherCode = null;
				cardId = null;
				cashlessOption = null;
			}
		}
	};

	/**
	 * Set as soon as an AddOrderTask is constructed. It stops onResume from auto-sending a quick
	 * order a second time.
	 */
	private boolean orderSubmitted = false;

	private void showMessage(int resId) {
		ConfirmDialog dialog = new ConfirmDialog(this, getString(resId), null);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle state) {

		super.onCreate(state);
		// Sensor orientation and the hotel-mode window flags are applied before the layout is
		// inflated.
		if (App.getInstance().useSensorOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if (App.getInstance().isHotelMode()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		tracker = App.getInstance().getTracker();

		setContentView(ResIds7F0B.activity_new_order_advanced);

		// Must precede every call that reaches handler. setPickupDate further down calls
		// updateView, which posts a simulation.
		startBackgroundThread();

		connectivityMonitor = new OrderService(this, null, THIS_TAG);

		findViewById(ResIds7F08.back_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		View order = findViewById(ResIds7F08.order_button);
		Button advancedOrder = (Button) findViewById(ResIds7F08.advanced_order_button);

		// In fixy-toggle mode the remark comes from the inline text field, and payment is forced
		// to cash whatever was chosen before. After that, a missing payment method shows a
		// message; otherwise the order is validated, the network is checked, and then it is sent.
		order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (App.getInstance().getFixyToggle()) {

					remark = remarkInput.getText().toString();

					selectionState = SELECT_PRIMARY;
					voucherCode = null;
					cardId = null;
					cashlessOption = null;

				}

				if (selectionState == SELECT_NONE) {
					showMessage(StringIds.select_payment_method);
				} else {
					if (validateOrder()) {

						if (NetworkUtils.checkNetworkOrWarn(NewOrderAdvancedActivity.this)) {

							sendOrder();
						}
					}
				}

			}
		});

		advancedOrder.setClickable(false);

		// The progress dialog's buttons lead either to the current orders list or to the watch
		// screen. The watch screen's key is built from orderId at click time, so it reflects the
		// last id received.
		progressDialog = new ProgressDialog(this);
		progressDialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startActivity(new Intent(NewOrderAdvancedActivity.this,
						CurrentOrdersActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});

		progressDialog.setExtraListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startActivity(new Intent(NewOrderAdvancedActivity.this,
						WatchOrderActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("order",
						new OrderKey(orderId, App.getInstance().getRegionId())));
				finish();
			}
		});

		// Runs when the progress dialog reports completion. If the last status poll failed on
		// connection, the user gets a connection error and orderId is cleared, which stops further
		// polls. Otherwise Status(13) is sent to the server for the current orderId.
		progressDialog.setOnCompleteCallback(new ProgressDialog.CompleteCallback() {

			@Override
			public void onComplete() {

				if (retrying) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					ConfirmDialog dialog = new ConfirmDialog(
							NewOrderAdvancedActivity.this,
							getString(StringIds.connection_error), null);

					dialog.setPositiveButton(StringIds.button_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									App.getInstance().setOrdersChanged(true);
									finish();
								}
							});
					dialog.show();

					clearOrderId();

				} else {
					sendStateChange(new Status(13));
				}
			}
		});

		normalModeView = findViewById(ResIds7F08.normal_mode_layout);
		fixedModeView = findViewById(ResIds7F08.fixed_mode_layout);

		// The fixy toggle decides which of the two layouts is visible. Both views are still looked
		// up and used below.
		if (App.getInstance().getFixyToggle()) {

			normalModeView.setVisibility(View.GONE);
			fixedModeView.setVisibility(View.VISIBLE);

		} else {

			normalModeView.setVisibility(View.VISIBLE);
			fixedModeView.setVisibility(View.GONE);

		}

		extraRow = findViewById(ResIds7F08.extra_row);

		toLabelView = (TextView) findViewById(ResIds7F08.to_label);
		fromAddressView = (TextView) findViewById(ResIds7F08.from_address);
		toAddressView = (TextView) findViewById(ResIds7F08.to_address);
		toAddressRow = findViewById(ResIds7F08.to_address_row);
		remarkInput = (EditText) findViewById(ResIds7F08.remark_input);

		fixedModeView.requestFocus();

		discountRow = findViewById(ResIds7F08.discount_row);

		// The discount row only appears in fixed-price mode.
		if (!App.getInstance().isFixedPrice()) {
			discountRow.setVisibility(View.GONE);
		}

		bannerView = (TextView) findViewById(ResIds7F08.banner);

		if (!App.getInstance().getCustomerBanner().isEmpty()) {

			bannerView.setVisibility(View.VISIBLE);

			bannerView.setText(App.getInstance().getCustomerBanner());

		} else {
			bannerView.setVisibility(View.GONE);
		}

		dateView = (TextView) findViewById(ResIds7F08.date_text);
		dateRow = findViewById(ResIds7F08.date_row);

		ImageView dateIcon = (ImageView) findViewById(ResIds7F08.date_icon);

		// When dates are not hidden, fixed-price mode shows the row without an icon or click
		// listener, so the pickup time cannot be changed. Otherwise a tap opens a date dialog
		// seeded with the current pickup time, or 0 when the order is immediate.
		if (App.getInstance().isDateHidden()) {

			dateRow.setVisibility(View.GONE);

		} else {
			if (App.getInstance().isFixedPrice()) {
				dateIcon.setImageDrawable(null);
				dateRow.setVisibility(View.VISIBLE);

			} else {

				dateRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						DateTimeDialog dlg = new DateTimeDialog(
								NewOrderAdvancedActivity.this,
								pickupDate != null ? pickupDate.getTime() : 0);

						dlg.setListener(new DateTimeDialog.DateTimeListener() {

							@Override
							public void onDateTimeSet(Date date) {

								setPickupDate(date);
							}
						});
						dlg.show();
					}
				});

				dateIcon.setImageDrawable(ContextCompat.getDrawable(this,
						ResIds7F07.date_picker_icon));
				dateRow.setVisibility(View.VISIBLE);
			}

		}

		servicesView = (TextView) findViewById(ResIds7F08.services_text);

		servicesRow = findViewById(ResIds7F08.services_row);

		// The dialog's checked items replace the whole services list through setServices, which
		// also refreshes the text and the simulation.
		servicesRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				MultiChoiceDialog dlg = new MultiChoiceDialog(
						NewOrderAdvancedActivity.this, services);

				dlg.setListener(new MultiChoiceDialog.OnCheckedItemsListener() {

					@Override
					public void onItemsChosen(ArrayList items) {

						setServices(items);
					}
				});
				dlg.show();
			}
		});

		taxiIcon = (ImageView) findViewById(ResIds7F08.taxi_icon);

		paymentMethodView = (TextView) findViewById(ResIds7F08.payment_method_text);
		paymentRow = findViewById(ResIds7F08.payment_row);

		// The dialog receives the current state, pickup date and fixy mode. Each callback records
		// one payment method and clears the others. Account payment adds the account option to the
		// services; every other method drops hidden services such as that option.
		paymentRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PaymentMethodDialog dlg = new PaymentMethodDialog(
						NewOrderAdvancedActivity.this, selectionState,
						pickupDate, fixyMode);

				dlg.setListener(new PaymentMethodDialog.PaymentMethodListener() {

					@Override
					public void onVoucherChosen(VoucherItem key) {

						selectionState = SELECT_VOUCHER;
						// The label shows the voucher name and its code grouped with dashes by
						// MapUtils. The raw code is what goes to the server.
						paymentMethodView.setText(getString(StringIds.payment_voucher)
								+ "\n" + key.name
								+ " "
								+ MapUtils.groupWithDashes(key.code));
						voucherCode = key.code;
						cardId = null;
						cashlessOption = null;

						removeHiddenServices();

					}

					@Override
					public void onPrimaryChosen() {

						selectionState = SELECT_PRIMARY;
						paymentMethodView.setText(StringIds.payment_cash);

						voucherCode = null;
						cardId = null;
						cashlessOption = null;

						removeHiddenServices();

					}

					@Override
					public void onCardChosen(Card card) {

						selectionState = SELECT_CARD;
						paymentMethodView.setText(card.getName() + " "
								+ getString(StringIds.card_ending) + card.number);

						cardId = card.id;
						cashlessOption = null;
						voucherCode = null;

						removeHiddenServices();

					}

					@Override
					public void onAccountChosen() {

						selectionState = SELECT_ACCOUNT;
						paymentMethodView.setText(StringIds.payment_account);

						voucherCode = null;
						cardId = null;
						cashlessOption = null;

						addCurrentService();

					}

					@Override
					public void onCashlessChosen(CashlessOption item) {

						selectionState = SELECT_CASHLESS;
						paymentMethodView.setText(getString(StringIds.payment_cashless)
								+ "\n" + item.getName());

						voucherCode = null;
						cardId = null;
						cashlessOption = item;

						removeHiddenServices();

					}
				});
				dlg.show();
			}
		});

		// The payment row is hidden when account, voucher, card payment and the account option are
		// all unavailable, which leaves the default selection in place.
		if (!(App.getInstance().isAccountAllowed() || App.getInstance().isVoucherPaymentEnabled()
				|| App.getInstance().isCardPaymentEnabled() || App.getInstance().getAccountOption() != null)) {

			paymentRow.setVisibility(View.GONE);

		}

		noteView = (TextView) findViewById(ResIds7F08.note_text);
		noteRow = findViewById(ResIds7F08.note_row);

		noteRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TextInputDialog dlg = new TextInputDialog(
						NewOrderAdvancedActivity.this, remark);

				dlg.setListener(new TextInputDialog.TextEnteredListener() {

					@Override
					public void onTextEntered(String text) {

						remark = text;
						noteView.setText(remark);
					}
				});
				dlg.show();
			}
		});

		discountView = (TextView) findViewById(ResIds7F08.discount_text);
		promoRow = findViewById(ResIds7F08.promo_row);

		// Promo keys are only offered when a profile is required. The key and the account id are
		// checked on the background thread, and the wait dialog shown here is dismissed by the
		// task's success or error callback.
		if (App.getInstance().isProfileRequired()) {

			promoRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					NonEmptyInputDialog dlg = new NonEmptyInputDialog(
							NewOrderAdvancedActivity.this);

					dlg.setListener(new NonEmptyInputDialog.InputListener() {

						@Override
						public void onInputEntered(String text) {

							showWaitDialog(StringIds.please_wait);
							handler.post(new CheckDiscountKeyTask(text, App
									.getInstance().getAccount().getId()));
						}
					});
					dlg.show();
				}
			});

			promoRow.setVisibility(View.VISIBLE);

		} else {

			promoRow.setVisibility(View.GONE);
		}

		taxiTypeView = (TextView) findViewById(ResIds7F08.taxi_type_text);

		resultPanel = (LinearLayout) findViewById(ResIds7F08.result_panel);
		findViewById(ResIds7F08.result_progress).startAnimation(
				AnimationUtils.loadAnimation(this, ResIds7F01.spinnerRotation));

		statusView = (TextView) findViewById(ResIds7F08.status_text);

		priceView = (TextView) findViewById(ResIds7F08.price_text);

		priceView.setSelected(true);

		paymentHintView = (TextView) findViewById(ResIds7F08.payment_hint);

		errorView = (TextView) findViewById(ResIds7F08.error_text);
		hintView = (TextView) findViewById(ResIds7F08.hint_text);

		if (App.getInstance().isFixedPriceDefault()) {
			paymentHintView.setText(StringIds.price_fixed);
		}

		// Addresses, pickup time, selection and modes come from the launching intent. Absent
		// addresses leave the empty defaults in place.
		Address from = getIntent().getParcelableExtra("address_from");
		if (from != null) {
			setFromAddress(from);
		}

		Address to = getIntent().getParcelableExtra("address_to");
		if (to != null) {
			setToAddress(to);
		}

		// A pickup_date of 0 or absent means an immediate order (a null pickupDate). Any
		// simulation posted by setPickupDate here is built before the selection type, fixy mode
		// and service type below are read, so it carries their field defaults. onResume posts a
		// fresh simulation after those are set.
		long date = getIntent().getLongExtra("pickup_date", 0);
		if (date > 0) {
			Date pickup = new Date();
			pickup.setTime(date);
			setPickupDate(pickup);
		} else {
			setPickupDate(null);
		}

		// With the default SELECTION_NONE, or with SELECTION_TAXI but no quote, setSelectionType
		// takes its last branch and shows the "choose taxi" label.
		setSelectionType(getIntent().getIntExtra("selection_type",
				SELECTION_NONE), getIntent().getParcelableExtra(
				"selected_taxi"));

		fixyMode = getIntent().getIntExtra("fixy_mode", 1);

		// Cash is chosen at once when cards are disabled and fixyMode is not 2. Otherwise no
		// method is selected, the payment row stays disabled, and the card list loads with a
		// five-second timeout. For example, fixyMode 2 with cards disabled still loads cards.
		if ((!App.getInstance().isCardPaymentEnabled()) && (fixyMode != 2)) {
			selectionState = SELECT_PRIMARY;
			paymentMethodView.setText(StringIds.payment_cash);
		} else {
			selectionState = SELECT_NONE;
			paymentRow.setEnabled(false);
			timeoutHandler.postDelayed(cardLoadTimeout, 5000);
			cardLoadTask = new TaxiLoadTask();
			cardLoadTask.execute();
		}

		// getStringExtra returns null when the extra is absent, and that value replaces the
		// initial empty string.
		serviceType = getIntent().getIntExtra("service_type", 0);
		serviceDetails = getIntent().getStringExtra("service_details");

		View serviceTypeRow = findViewById(ResIds7F08.service_type_row);

		// Types 1 and 2 also show the details text; types 3 and 4 show only the title. Any other
		// nonzero value shows the row with the layout's default texts.
		if (this.serviceType == 0) {
			serviceTypeRow.setVisibility(View.GONE);
		} else {

			TextView title = (TextView) findViewById(ResIds7F08.service_type_title);
			TextView text = (TextView) findViewById(ResIds7F08.service_type_details);

			if (this.serviceType == 1) {
				title.setText(StringIds.service_car);
				text.setText(serviceDetails);
				text.setVisibility(View.VISIBLE);

			} else if (this.serviceType == 2) {
				title.setText(StringIds.service_sos);
				text.setText(serviceDetails);
				text.setVisibility(View.VISIBLE);

			} else if (this.serviceType == 3) {
				title.setText(StringIds.service_boat);
				text.setVisibility(View.GONE);

			} else if (this.serviceType == 4) {
				title.setText(StringIds.service_tow);
				text.setVisibility(View.GONE);

			}

			serviceTypeRow.setVisibility(View.VISIBLE);
		}

		// A quick order hides the optional rows; onResume then sends the order automatically once
		// validation passes.
		if (App.getInstance().isQuickOrder()) {
			hideOptionalRows();

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Quitting the looper drops runnables still queued on the background thread, including
		// pending status polls.
		stopBackgroundThread();
	}

	/**
	 * Loads the account's saved cards off the UI thread. onPostExecute then runs on the UI thread
	 * and picks the payment method.
	 */
	private class TaxiLoadTask extends AsyncTask<Void, Void, CardListResponse> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected CardListResponse doInBackground(Void... params) {

			ApiClient impl = new ApiClient(App.getInstance().getAccount(), App.getInstance()
					.getApiAddress());
			return impl.getCards();
		}

		@Override
		protected void onPostExecute(CardListResponse response) {

			super.onPostExecute(response);

			// Removing the timeout first keeps it from overriding the choice made below.
			if (timeoutHandler != null) {
				timeoutHandler.removeCallbacks(cardLoadTimeout);
			}

			Card card = null;
			if ((response != null) && (!response.cards.isEmpty())) {

				// The loop does not stop at a match, so if ids repeat, the last match wins. A null
				// stored id matches nothing, because equals(null) is false.
				for (Card candidate : response.cards) {
					if (candidate.id.equals(App.getInstance().getSelectedCardId())) {
						card = candidate;
					}
				}

				// Without a match, the first card is used and remembered as the selected card for
				// later loads.
				if (card == null) {
					card = response.cards.get(0);
					App.getInstance().setSelectedCardId(card.id);
				}
			}

			if (card != null) {
				selectionState = SELECT_CARD;
				paymentMethodView.setText(card.getName() + " "
						+ getString(StringIds.card_ending) + card.number);

				cardId = card.id;
				voucherCode = null;
				cashlessOption = null;
			} else {

				// With no card, fixyMode 2 leaves no payment method selected, so the order button
				// refuses to send. Other modes fall back to cash.
				if (fixyMode == 2) {
					selectionState = SELECT_NONE;
					paymentMethodView.setText(StringIds.no_card_available);

					voucherCode = null;
					cardId = null;
					cashlessOption = null;
				} else {
					selectionState = SELECT_PRIMARY;
					paymentMethodView.setText(StringIds.payment_cash);

					voucherCode = null;
					cardId = null;
					cashlessOption = null;
				}
			}

			// The row disabled in onCreate becomes usable again only here.
			paymentRow.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		connectivityMonitor.pause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		tracker.setScreenName(THIS_TAG);
		tracker.send(new AnalyticsEvent().build());

		App.getInstance().onActivityResumed();
		connectivityMonitor.resume();

		// The simulation is refreshed only when the pickup address is valid and the progress
		// dialog is not showing. While an order is being tracked, the result panel is left alone.
		if (fromAddress.isValid()) {
			App.getInstance().setCurrentLocation(fromAddress.getPosition());
			if (progressDialog == null || !progressDialog.isShowing()) {
				updateView();
			}
		}

		// Quick orders are sent automatically, but only once, because orderSubmitted becomes true
		// when the AddOrderTask is built.
		if (App.getInstance().isQuickOrder() && (!orderSubmitted) && validateOrder()) {
			if (NetworkUtils.checkNetworkOrWarn(NewOrderAdvancedActivity.this)) {
				sendOrder();

			}
		}
		// Every resume fetches the account's orders from the server, to pick up ones missing
		// locally.
		handler.post(new GetOrdersTask(App.getInstance().getAccount().getId(), App
				.getInstance().isOpenOrdersOnResult()));
	}

	/**
	 * Only SELECTION_TAXI with a quote locks the choice: the quote name is shown, the services row
	 * is disabled and the taxi icon is hidden. Any other type is stored as given with selectedTaxi
	 * cleared; for example, type 3 with a null quote stores 3 and shows "choose taxi".
	 */
	private void setSelectionType(int type, Quote quote) {

		if ((type == SELECTION_TAXI) && (quote != null)) {

			this.selectionType = SELECTION_TAXI;
			this.selectedTaxi = quote;

			taxiTypeView.setText(quote.name);

			servicesRow.setEnabled(false);
			taxiIcon.setVisibility(View.GONE);

		} else if (type == SELECTION_GENERIC) {
			this.selectionType = SELECTION_GENERIC;
			taxiTypeView.setText(getString(StringIds.any_taxi));
			selectedTaxi = null;

		} else {
			this.selectionType = type;
			taxiTypeView.setText(getString(StringIds.choose_taxi));
			selectedTaxi = null;
		}

	}

	/**
	 * Does not refresh the simulation; callers such as onActivityResult call updateView
	 * themselves.
	 */
	private void setFromAddress(Address from) {

		this.fromAddress = from;
		fromAddressView.setText(this.fromAddress.toString());
		App.getInstance().setCurrentLocation(fromAddress.getPosition());

	}

	/**
	 * An invalid destination hides the address row and turns the label into an add-destination
	 * prompt.
	 */
	private void setToAddress(Address to) {

		this.toAddress = to;

		if (toAddress.isValid()) {

			toAddressView.setText(toAddress.toString());
			toAddressRow.setVisibility(View.VISIBLE);
			toLabelView.setText(StringIds.destination);

		} else {
			toAddressRow.setVisibility(View.GONE);
			toLabelView.setText(StringIds.add_destination);

		}
	}

	/**
	 * null means immediate. The label then shows "pickup now" or, when immediate orders are not
	 * allowed, a prompt to pick a date. Every call triggers a new simulation.
	 */
	private void setPickupDate(Date date) {

		this.pickupDate = date;

		if (pickupDate != null) {
			dateView.setText(DateHelper.formatSmartDateTime(this, pickupDate));
		} else {
			if (App.getInstance().isImmediateOrderAllowed()) {
				dateView.setText(StringIds.pickup_now);
			} else {
				dateView.setText(StringIds.select_pickup_date);
			}
		}
		updateView();
	}

	/**
	 * Adds the account option only if it is not already in the list (by equals), so choosing
	 * account payment twice does not duplicate it.
	 */
	private void addCurrentService() {

		Option item = App.getInstance().getAccountOption();
		if (item != null) {
			if (!services.contains(item)) {
				services.add(item);
				updateView();
			}
		}
	}

	private void removeHiddenServices() {

		// The index only advances when nothing was removed, because a removal shifts the next item
		// into slot i. Each removal also posts a new simulation.
		for (int i = 0; i < services.size();) {
			Option item = (Option) services.get(i);
			if (item.hidden) {
				services.remove(item);
				updateView();
			} else {
				i++;
			}
		}
	}

	/**
	 * The chosen list is kept as the new reference. When account payment is active, the account
	 * option is appended to it so that it stays in the booking.
	 */
	private void setServices(ArrayList items) {

		services = items;

		if (selectionState == SELECT_ACCOUNT) {
			Option item = App.getInstance().getAccountOption();
			if (item != null) {
				services.add(item);
			}
		}

		this.updateServicesText();
		updateView();
	}

	/**
	 * Joins the names of the non-hidden options with ", ". For example, A, hidden B and C give "A,
	 * C".
	 */
	private void updateServicesText() {

		String text = "";

		for (int i = 0; i < services.size(); i++) {

			if (!((Option) services.get(i)).hidden) {

				if (!text.isEmpty()) {
					text += ", ";
				}

				text += ((Option) services.get(i)).name;
			}
		}
		servicesView.setText(text);
	}

	/**
	 * With a valid pickup address, the result panel (the spinner) is shown and the old outputs are
	 * hidden until the simulation callback fills them in. Without one, only the hint is shown.
	 */
	private void updateView() {

		Booking booking = buildBooking();

		if (booking.getFromAddress().isValid()) {

			resultPanel.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);

			paymentHintView.setVisibility(View.GONE);

			errorView.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);

			handler.post(new SimulateOrderTask(booking));

		} else {
			hintView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in this order and stop at the first failure. For example, a fixed-price immediate
	 * order whose last simulation returned 3 gets "unavailable now" before the address is even
	 * checked.
	 */
	private boolean validateOrder() {

		Booking booking = buildBooking();

		if (App.getInstance().isFixedPrice() && booking.startDate == booking.endDate
				&& simulateStatus != 1) {
			showMessage(StringIds.order_unavailable_now);
			return false;
		}

		if (!booking.getFromAddress().isValid()) {
			showMessage(StringIds.enter_pickup_address);
			return false;
		}

		if (!App.getInstance().isImmediateOrderAllowed() && booking.startDate == booking.endDate) {
			showMessage(StringIds.immediate_orders_disabled);
			return false;
		}

		return true;
	}

	/**
	 * One poll three seconds from now. Later polls are scheduled by GetOrderStatusTask itself.
	 */
	private void scheduleStatusPoll() {

		if (orderId != 0) {
			handler.postDelayed(new GetOrderStatusTask(orderId), 3000);
		}
	}

	private void clearOrderId() {

		orderId = 0;
	}

	/**
	 * fixyMode 2, or an always-fixed price, shows "fixed". fixyMode 1 shows "estimated". Otherwise
	 * the price is fixed only for a route with both addresses complete; for example, mode 0 with a
	 * fixed route price and a complete pickup and destination shows "fixed".
	 */
	private void updatePaymentHint() {

		if (fixyMode == 2 || App.getInstance().isFixedPriceAlways()) {
			paymentHintView.setText(StringIds.price_fixed);
		} else {

			if (fixyMode == 1) {
				paymentHintView.setText(StringIds.price_estimated);

			} else {
				if (App.getInstance().isFixedPriceForRoute() && hasAddresses()) {
					paymentHintView.setText(StringIds.price_fixed);
				} else {
					paymentHintView.setText(StringIds.price_estimated);
				}
			}
		}
	}

	/**
	 * Codes 1, 6 and 16 just stop tracking. Codes 13 and 7 to 10 first post a cancel request for
	 * the current id, which is passed by value before clearOrderId zeroes it. Every code,
	 * including unhandled ones, is then passed on to the progress dialog.
	 */
	private void handleOrderStatus(Status value) {

		switch (value.code) {

		case 1:
			clearOrderId();
			break;

		case 13:
			cancelOrder(orderId);
			clearOrderId();
			break;

		case 16:
			clearOrderId();
			break;

		case 6:
			clearOrderId();
			break;

		case 7:
		case 8:
		case 9:
		case 10:

			cancelOrder(orderId);
			clearOrderId();
			break;

		default:
			break;
		}

		if (progressDialog != null) {
			progressDialog.setState(value);
		}

	}

	/**
	 * One wait dialog is reused until it is dismissed. Dismissing it drops the reference, so the
	 * next call creates a new one.
	 */
	private void showWaitDialog(int messageId) {

		if (waitDialog == null) {
			waitDialog = new WaitDialog(this);
		}
		waitDialog.setMessage(getString(messageId));
		waitDialog.show();
	}

	private void dismissWaitDialog() {

		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Booking's fields carry the form data. The pickup address goes into fromCity, fromStreet,
	 * fromHouseNumber, fromLatitude and fromLongitude. The destination address goes into toCity, toStreet,
	 * toHouseNumber, toLatitude and toLongitude.
	 */
	private Booking buildBooking() {

		Booking result = new Booking();

		// The account id is sent as the customer phone, and sendOrder reuses the same id as the
		// organisation id.
		result.customerPhone = App.getInstance().getAccount().getId();

		result.fromCity = fromAddress.city;

		result.fromStreet = fromAddress.street;
		result.fromHouseNumber = fromAddress.houseNumber;
		result.fromLatitude = fromAddress.latitude;
		result.fromLongitude = fromAddress.longitude;

		result.toCity = toAddress.city;
		result.toStreet = toAddress.street;
		result.toHouseNumber = toAddress.houseNumber;
		result.toLatitude = toAddress.latitude;
		result.toLongitude = toAddress.longitude;

		result.regionId = App.getInstance().getRegionId();

		// Sharing one Date instance for both dates marks an immediate order
		if (pickupDate != null) {
			// With a chosen pickup time, the two dates are distinct objects. The order counts as
			// scheduled even if the time equals now in value.
			result.startDate = DateHelper.now();
			result.endDate = pickupDate;
		} else {
			result.startDate = result.endDate = DateHelper.now();
		}

		// Appends each service id followed by a space; for example, ids 4 and 7 add "4 7 ".
		for (Option service : (ArrayList<Option>) services) {
			result.options += service.id + " ";
		}

		if (this.remark != null) {
			result.comment = this.remark;
		}

		if (this.voucherCode != null) {
			result.notes = this.voucherCode;
		}

		// The card id travels in the booking's region field and the voucher code in notes.
		if (this.cardId != null) {
			result.region = this.cardId;
		}

		if (this.cashlessOption != null) {
			result.channel = this.cashlessOption.getChannel();
			// A missing cashless priority is sent as 0.
			result.priority = (this.cashlessOption.getPriority() != null) ? this.cashlessOption.getPriority()
					.intValue() : 0;
		}

		return result;
	}

	private void sendOrder() {

		Booking booking = buildBooking();

		String organizationId = App.getInstance().getAccount().getId();

		int taxiType = selectionType;
		int taxiId = 0;
		double priceExact;

		// Fixed-price immediate orders send the simulated price and force SELECTION_TAXI, with the
		// selected quote's index as taxiId when there is one. For example, price 12.5 and a quote
		// with index 3 send type 3, id 3 and 12.5. All other orders send 0.0.
		if (App.getInstance().isFixedPrice() && booking.startDate == booking.endDate) {

			priceExact = price;

			if (selectedTaxi != null) {
				taxiId = selectedTaxi.index;
			}

			taxiType = SELECTION_TAXI;
		} else {
			priceExact = 0.0d;
		}

		// fixyMode 2 overrides both values after the branch above: type 4 and the converted
		// distance.
		if (fixyMode == 2) {

			priceExact = distance;
			taxiType = 4;
		}

		// The wait dialog stays up until AddOrderTask's success callback, or until
		// GetLastOrderTask's callbacks after an error.
		showWaitDialog(StringIds.please_wait);
		// A serviceType of 0 is sent as "" and any other value as its decimal text, for example 2
		// as "2".
		handler.post(new AddOrderTask(booking, organizationId, taxiType,
				taxiId, priceExact, hasAddresses(), discount,
				serviceType == 0 ? "" : Integer
						.toString(serviceType), serviceDetails, booking.channel,
				booking.priority, booking.version));
	}

	/**
	 * Sends the accepted booking to the order-update endpoint on the background thread.
	 */
	private void pushOrder(Booking booking) {
		handler.post(new SubmitOrderRunnable(booking));
	}

	/**
	 * Always targets the current orderId. The result is only logged.
	 */
	private void sendStateChange(Status state) {
		handler.post(new SetOrderStateTask(orderId, state));
	}

	@Override
	public void onRequestFailed() {

		// The listener may be called off the UI thread, so the error is shown from a runnable on
		// the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				App.getInstance().showConnectionError(NewOrderAdvancedActivity.this);
			}
		});
	}

	@Override
	public void onRequestCompleted() {
	}

	protected void hideOptionalRows() {

		extraRow.setVisibility(View.GONE);
		dateRow.setVisibility(View.GONE);
		noteRow.setVisibility(View.GONE);

		servicesRow.setVisibility(View.GONE);
		paymentRow.setVisibility(View.GONE);
		bannerView.setVisibility(View.GONE);
	}

	private void cancelOrder(long orderId) {

		handler.post(new CancelOrderRunnable(orderId));
	}

	private void selectPaymentAccount() {

		// Several accounts open a list dialog. With one or none, the default account is launched,
		// or a toast reports that it is missing when its id is null or empty.
		if (App.getInstance().getAccounts().size() > 1) {
			ItemListDialog dlg = new ItemListDialog(this);
			dlg.show();
		} else {

			String itemId = App.getInstance().getDefaultAccount();

			if ((itemId != null) && (!itemId.isEmpty())) {
				App.getInstance().launchApp(itemId);
			} else {
				App.getInstance().showToast(StringIds.account_missing);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 returns a pickup address and code 2 a destination. Both refresh the
		// simulation, and other codes are ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				Address address = data.getParcelableExtra("address");
				setFromAddress(address);
				updateView();
			}
		}

		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {

				Address address = data.getParcelableExtra("address");
				setToAddress(address);
				updateView();
			}
		}
	}

	/**
	 * True only when both addresses are non-null and complete. It decides the fixed route-price
	 * hint and is sent with the order.
	 */
	public boolean hasAddresses() {

		if ((fromAddress != null) && (fromAddress.isComplete())) {
			if ((toAddress != null) && (toAddress.isComplete())) {
				return true;
			}
		}
		return false;
	}

	private void startBackgroundThread() {

		// A single background-priority thread, so every posted network call runs one after
		// another.
		handlerThread = new HandlerThread(THIS_TAG, Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	private void stopBackgroundThread() {

		// After quitting, the handler still refers to the old looper, and runnables posted to it
		// are not run.
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		handlerThread = null;
	}

	/**
	 * Adds the order. The constructor runs on the UI thread when sendOrder builds the task, so
	 * orderSubmitted is set before any request goes out.
	 */
	class AddOrderTask extends AddOrderRunnable {
		Booking booking = null;

		public AddOrderTask(Booking booking, String organizationId, int taxiType, int taxiId,
				double price, boolean addressesComplete, PriceItem discount,
				String serviceType, String serviceDetails, String channel,
				int priority, int version) {

			super(booking, organizationId, taxiType, taxiId, price, addressesComplete, discount,
					serviceType, serviceDetails, channel, priority, version,
					NewOrderAdvancedActivity.this, App.getInstance().getConnection());
			orderSubmitted = true;
			this.booking = booking;
		}

		@Override
		public void onError(final int aErrorCode) {

			Log.i("AddOrderRunnable", "onError " + aErrorCode);

			// After a failed add, the server is asked for the last order up to two times, to learn
			// whether the order was created anyway.
			retryCount = 2;
			handler.post(new GetLastOrderTask(booking));
		}

		@Override
		public void onSuccess(final AuthResult result) {

			Log.i("AddOrderRunnable", "m_status = " + result.resultCode);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					dismissWaitDialog();

					// orderId is taken from every result code, not only from accepted ones.
					orderId = result.orderId;

					switch (result.resultCode) {

					// Code 1: the progress dialog shows Status(3) and the booking is pushed to the
					// update endpoint. A scheduled order (distinct dates) then gets a
					// non-cancellable dialog leading to the orders list; an immediate one starts
					// polling.
					case 1:

						progressDialog.show();
						progressDialog.setState(new Status(3));

						booking.id = result.orderId;

						pushOrder(booking);

						if (booking.endDate != booking.startDate) {
							progressDialog.dismiss();

							final ConfirmDialog dlg = new ConfirmDialog(
									NewOrderAdvancedActivity.this,
									getString(StringIds.order_scheduled), null);

							dlg.setPositiveButton(StringIds.show_orders,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											startActivity(new Intent(
													NewOrderAdvancedActivity.this,
													CurrentOrdersActivity.class)
													.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
											finish();
										}
									});
							dlg.setCancelable(false);
							dlg.show();

						} else {
							scheduleStatusPoll();
						}

						break;
					// Code 3: the progress dialog shows Status(2). Polling starts only when push
					// is disabled, since push delivery is used otherwise.
					case 3:

						progressDialog.show();
						progressDialog
								.setState(new Status(2));

						if (!App.getInstance().isPushEnabled()) {
							scheduleStatusPoll();
						}

						booking.id = result.orderId;

						pushOrder(booking);

						break;
					case 2:

						ConfirmDialog dlg = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_failed), null);
						dlg.show();

						break;
					case 4:
						ConfirmDialog rejectedDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_rejected), null);
						rejectedDialog.show();

						break;

					case 7:
						ConfirmDialog outsideAreaDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_outside_area), null);
						outsideAreaDialog.show();

						break;

					case 9:
						ConfirmDialog unavailableDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_unavailable_now), null);
						unavailableDialog.show();

						break;

					case 8:
						ConfirmDialog activeOrderDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_already_active), null);
						activeOrderDialog.setPositiveButton(StringIds.show_orders,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										startActivity(new Intent(
												NewOrderAdvancedActivity.this,
												CurrentOrdersActivity.class)
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										finish();
									}
								});
						activeOrderDialog.setCancelable(false);
						activeOrderDialog.show();

						break;

					// The minimum advance is shown in minutes; for example, 1800 seconds gives
					// "30".
					case 5:
						ConfirmDialog limitDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								String.format(getString(StringIds.order_limit_format),
										String.valueOf(App.getInstance()
												.getMinAdvanceSeconds() / 60)), null);
						limitDialog.show();

						break;

					// Yes starts account selection; the close button's handler is empty.
					case 6:
						ConfirmDialog accountDialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.account_required_title),
								getString(StringIds.account_required));
						accountDialog.setPositiveButton(StringIds.button_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										selectPaymentAccount();
									}
								});
						accountDialog.setNegativeButton(StringIds.button_close,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						accountDialog.show();

						break;

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Looks up the last order after a failed add. Each instance reposts a fresh copy for the same
	 * booking until retryCount runs out.
	 */
	class GetLastOrderTask extends GetLastOrderRunnable {
		Booking booking = null;

		public GetLastOrderTask(Booking booking) {

			super(booking, NewOrderAdvancedActivity.this, App.getInstance().getConnection());
			this.booking = booking;
		}

		final NewOrderAdvancedActivity getOuterActivity() {

			return NewOrderAdvancedActivity.this;
		}

		@Override
		public void onError(final int aErrorCode) {

			Log.i("GetLastOrderRunnable", "onError " + aErrorCode);

			// retryCount is shared with AddOrderTask, which sets it to 2 before the first lookup.
			retryCount--;

			if (retryCount <= 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						dismissWaitDialog();

						ConfirmDialog dialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.connection_error), null);

						dialog.setPositiveButton(StringIds.button_close,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										App.getInstance().setOrdersChanged(true);
										finish();
									}
								});
						dialog.show();
					}
				});
			} else {
				handler.post(new GetLastOrderTask(booking));
			}
		}

		@Override
		public void onSuccess(final TimestampedStatus result) {

			Log.i("GetLastOrderRunnable", "m_status = " + result.status + " orederId = "
					+ result.orderId);

			getOuterActivity().runOnUiThread(new Runnable() {

				public void run() {

					dismissWaitDialog();

					orderId = result.orderId;

					switch (result.status) {
					// Status 1 behaves like a successful add, except that the booking is pushed
					// after either branch. Status 2 always starts polling. Any other status is
					// reported as a failed order.
					case 1:

						progressDialog.show();
						progressDialog.setState(new Status(3));

						if (booking.endDate != booking.startDate) {
							progressDialog.dismiss();

							final ConfirmDialog dlg = new ConfirmDialog(
									NewOrderAdvancedActivity.this,
									getString(StringIds.order_scheduled), null);

							dlg.setPositiveButton(StringIds.show_orders,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											startActivity(new Intent(
													NewOrderAdvancedActivity.this,
													CurrentOrdersActivity.class)
													.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
											finish();
										}
									});
							dlg.setCancelable(false);
							dlg.show();

						} else {
							scheduleStatusPoll();
						}

						booking.id = result.orderId;
						pushOrder(booking);

						break;
					case 2:

						progressDialog.show();
						progressDialog
								.setState(new Status(2));

						scheduleStatusPoll();

						booking.id = result.orderId;

						pushOrder(booking);

						break;

					default:
						ConfirmDialog dialog = new ConfirmDialog(
								NewOrderAdvancedActivity.this,
								getString(StringIds.order_failed), null);
						dialog.show();
						break;
					}
				}
			});
		}
	}

	/**
	 * Sends an accepted booking to the order-update endpoint, keyed with the app's current region.
	 */
	public class SubmitOrderRunnable implements Runnable {

		Booking booking = null;

		public SubmitOrderRunnable(Booking newOrder) {

			this.booking = newOrder;
		}

		public void run() {

			ApiClient impl = new ApiClient(App.getInstance().getAccount(), App
					.getInstance().getApiAddress());

			final OrderKey orderKey = new OrderKey(booking.id,
					App.getInstance().getRegionId());

			// The app-wide order store is updated on the UI thread, as GetOrdersTask and
			// CancelOrderRunnable also do, while the network call below stays on the background
			// thread.
			NewOrderAdvancedActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					App.getInstance().updateOrder(orderKey, booking);
				}
			});

			// The end date is passed before the start date in this call.
			impl.updateOrder(orderKey, 1,
					booking.getFromAddress(), booking.getToAddress(),
					booking.endDate, booking.startDate);
		}
	}

	/**
	 * Brings server orders that are missing locally into the app's order store. On request, it
	 * then opens the orders list.
	 */
	class GetOrdersTask extends GetOrderIdsRunnable {

		public final String taskName = "GetOrdersTask";
		String organizationId = "";
		boolean openOrdersTab = false;

		public GetOrdersTask(String organizationId, boolean openOrdersTab) {

			super(organizationId, NewOrderAdvancedActivity.this, App.getInstance().getConnection());
			this.organizationId = organizationId;
			this.openOrdersTab = openOrdersTab;
			Log.i(taskName, "GetOrdersTask " + organizationId);
		}

		final NewOrderAdvancedActivity getOuterActivity() {

			return NewOrderAdvancedActivity.this;
		}

		@Override
		public void onSuccess(final CatalogList orders) {

			Log.i(taskName,
					"onResult = " + orders.totalCount + " orders size " + orders.items.size());

			getOuterActivity().runOnUiThread(new Runnable() {

				public void run() {

					ArrayList<Booking> missing = new ArrayList();

					boolean alreadyKnown = false;

					// Each server order is checked against every locally stored one, which costs
					// server count times local count comparisons.
					for (Object item : orders.items) {

						final Booking order = (Booking) item;

						alreadyKnown = false;

						for (final Booking known : App.getInstance().getOrders().values()) {
							if ((order != null) && (known != null)){
								// A server order counts as already known only if both regionId
								// and id match a local one.
								if ((order.regionId == known.regionId) && (order.id == known.id)) {
									alreadyKnown = true;
								}
							}
						}

						if (!alreadyKnown) {
							Log.i(taskName, "missing orderId = " + order.id
									+ " street name :" + order.fromStreet);
							missing.add(order);

						}
					}

					// Missing orders are stored locally first, then each is sent to the update
					// endpoint on the background thread.
					for (final Booking order : missing) {

						final OrderKey key = new OrderKey(order.id, order.regionId);
						App.getInstance().updateOrder(key, order);
						getOuterActivity().handler.post(new SyncOrderRunnable(
								order));

					}

					// The orders list opens when the server returned any order at all, not only
					// missing ones. This activity stays in place.
					if (orders.items.size() > 0) {
						if (openOrdersTab) {

							getOuterActivity().startActivity(
									new Intent(NewOrderAdvancedActivity.this,
											CurrentOrdersActivity.class)
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}

					}
				}
			});
		}

		@Override
		public void onError(final int aErrorCode) {

			// Only connection errors retry, after two seconds with fresh account settings. Other
			// errors end the fetch.
			if (aErrorCode == OrderFlow.ERROR_CONNECTION) {

				Log.e(taskName, "Failed to get orders data . Try again!");

				handler.postDelayed(new GetOrdersTask(App.getInstance()
						.getAccount().getId(), App.getInstance().isOpenOrdersOnResult()), 2000);

			}
		}

		/**
		 * Sends one server order to the update endpoint, keyed with the app's current region
		 * rather than the order's own regionId.
		 */
		class SyncOrderRunnable implements Runnable {

			Booking order = null;

			public SyncOrderRunnable(Booking value) {

				order = value;
			}

			public void run() {

				ApiClient impl = new ApiClient(App.getInstance().getAccount(), App
						.getInstance().getApiAddress());

				final OrderKey key = new OrderKey(order.id, App.getInstance().getRegionId());

				impl.updateOrder(key, 1,
						order.getFromAddress(), order.getToAddress(),
						order.endDate, order.startDate);
			}
		}
	}

	/**
	 * Asks the server to update the order with type 2 and no addresses or dates. Only on success
	 * is the local copy removed, on the UI thread.
	 */
	class CancelOrderRunnable implements Runnable {

		long orderId;

		public CancelOrderRunnable(long orderId) {

			this.orderId = orderId;
		}

		public void run() {

			ApiClient impl = new ApiClient(App.getInstance().getAccount(), App
					.getInstance().getApiAddress());

			final OrderKey key = new OrderKey(orderId, App.getInstance()
					.getRegionId());

			ErrorResult result = impl.updateOrder(key, 2, null,
					null, null, null);

			if ((result != null) && result.isSuccess()) {

				NewOrderAdvancedActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						App.getInstance().getOrders().remove(key);
					}
				});
			}
		}
	}

	/**
	 * Checks a promo key against the server for the given account id.
	 */
	class CheckDiscountKeyTask extends CheckDiscountKeyRunnable {
		String key = "";
		String organizationId = "";

		public CheckDiscountKeyTask(String discountKey, String organizationKey) {

			super(discountKey, organizationKey, NewOrderAdvancedActivity.this, App
					.getInstance().getConnection());
			key = discountKey;
			organizationId = organizationKey;
		}

		/**
		 * Must run on the UI thread; both callers call it from runOnUiThread. The invalid-key
		 * dialog appears each time.
		 */
		private void resetDiscount() {

			discount = new PriceItem();
			discountView.setText("");

			ConfirmDialog dlg = new ConfirmDialog(NewOrderAdvancedActivity.this,
					getString(StringIds.discount_key_invalid), null);
			dlg.show();
		}

		@Override
		public void onSuccess(final TicketInfo info) {

			runOnUiThread(new Runnable() {

				public void run() {

					dismissWaitDialog();

					Log.i("CheckDiscountKeyRunnable", "CheckDiscountKeyTask m_status = "
							+ info.code);

					// Code 1 accepts the discount and shows its label followed by " -" and the
					// amount. Any other code resets it.
					if (info.code == 1) {
						discount = info.details;
						discountView.setText(discount.label + " -"
								+ discount.formatAmount(getBaseContext()));
						App.getInstance().showToast(StringIds.discount_key_accepted);
					} else {
						resetDiscount();
					}

					// Re-simulates so the price reflects the new discount. The error path below
					// does not re-simulate.
					updateView();
				}
			});
		}

		@Override
		public void onError(final int aErrorCode) {

			runOnUiThread(new Runnable() {

				public void run() {

					dismissWaitDialog();
					Log.e("CheckDiscountKeyRunnable", "CheckDiscountKeyTask error");
					resetDiscount();

				}
			});
		}
	}

	/**
	 * The constructor runs on the UI thread inside updateView and captures the selection type, the
	 * taxi index, the discount and the service fields at that moment. Later changes need another
	 * updateView.
	 */
	class SimulateOrderTask extends SimulateRunnable {

		Booking booking = null;

		public SimulateOrderTask(Booking booking) {

			super(booking, selectionType,
					(selectedTaxi == null ? 0 : selectedTaxi.index), discount,
					serviceType == 0 ? "" : Integer
							.toString(serviceType), serviceDetails,
					booking.channel, booking.priority, booking.version, NewOrderAdvancedActivity.this, App
							.getInstance().getConnection());
			this.booking = booking;
		}

		final NewOrderAdvancedActivity getOuterActivity() {

			return NewOrderAdvancedActivity.this;
		}

		@Override
		public void onError(final int aErrorCode) {

			Log.i("SimulateRunnable", "onError " + aErrorCode);

			runOnUiThread(new Runnable() {
				public void run() {

					// Failure hides the whole result area and shows only the error text.
					resultPanel.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					priceView.setVisibility(View.GONE);
					paymentHintView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onSuccess(final SimulateReplay result) {

			Log.i("SimulateRunnable", result.toString());

			runOnUiThread(new Runnable() {
				public void run() {

					resultPanel.setVisibility(View.GONE);

					errorView.setVisibility(View.GONE);
					paymentHintView.setVisibility(View.GONE);

					// Stored before the switch, so validateOrder sees the status of the last
					// applied result whatever its code.
					simulateStatus = result.status;

					switch (result.status) {
					case 3:

						// Status 3 with an immediate order reports no free taxi, and in
						// fixed-price mode it also shows the unavailable dialog. A scheduled order
						// shows the scheduled label in the status line when estimates are enabled,
						// and in the price line otherwise.
						if (booking.endDate == booking.startDate) {
							statusView.setText(getString(StringIds.no_free_taxi));
							statusView.setVisibility(View.VISIBLE);

							if (App.getInstance().isFixedPrice()) {
								showMessage(StringIds.order_unavailable_now);
							}
						} else if (App.getInstance().isPriceEstimateEnabled()) {
							statusView.setText(getString(StringIds.scheduled_order));
							statusView.setVisibility(View.VISIBLE);
						} else {
							priceView.setText(getString(StringIds.scheduled_order));
							priceView.setVisibility(View.VISIBLE);
						}

						statusView.setSelected(true);

						// With a service type set, any positive price is shown plainly. Otherwise
						// a price needs a valid destination address or a service type.
						if (result.price > 0
								&& serviceType != 0) {
							priceView.setText(Formats.formatPrice(MapUtils.formatAmount(result.price)));
							priceView.setVisibility(View.VISIBLE);
							if (serviceType != 4) {
								paymentHintView.setVisibility(View.GONE);
							} else {
								paymentHintView.setVisibility(View.VISIBLE);
							}

						} else if ((result.price > 0)
								&& ((booking.getToAddress().isValid())
								|| (serviceType != 0))) {

							// A price above the app maximum shows "price on request". Otherwise
							// fixyMode 2 stores the converted distance and shows the price with
							// its surcharge factor, mode 1 shows the price with the discount, and
							// mode 0 shows a scaled price that depends on whether the order is
							// scheduled.
							if (result.price > App.getInstance().getMaxPrice()) {
								priceView.setText(getString(StringIds.price_on_request));
							} else if (fixyMode == 2) {

								distance = MapUtils.convertAmount(result.price, result.surcharge);

								priceView.setText(Formats.formatPrice(MapUtils
										.formatAmountWithFactor(result.price,
												result.surcharge)));

							} else if (fixyMode == 1) {
								priceView.setText(Formats.formatPrice(MapUtils
										.formatAmountPair(result.price, result.discount)));
							} else {
								priceView.setText(Formats.formatPrice(MapUtils
										.formatAmountScaled(result.price,
												booking.startDate != booking.endDate)));
							}

							if (serviceType == 4) {

								paymentHintView.setVisibility(View.VISIBLE);
							}

							priceView.setVisibility(View.VISIBLE);

							updatePaymentHint();
							paymentHintView.setVisibility(View.VISIBLE);
						}

						// Under status 3 the price is kept for sendOrder only when fixyMode is
						// nonzero.
						if (fixyMode != 0) {
							price = result.price;
						}

						if (!App.getInstance().isArrivalInfoEnabled()) {
							statusView.setVisibility(View.GONE);
						}

						break;

					case 1:
						// With estimates enabled, an immediate order shows the ETA range and a
						// scheduled one the scheduled label. Unlike status 3, the non-service
						// price here needs a valid destination.
						if (App.getInstance().isPriceEstimateEnabled()) {
							statusView.setVisibility(View.VISIBLE);
							if (booking.endDate == booking.startDate) {

								statusView.setText(getString(StringIds.eta_prefix)
										+
										DateHelper.formatTimeAgoRange(NewOrderAdvancedActivity.this, result.arrivalTime));

							} else {
								statusView.setText(getString(StringIds.scheduled_order));
							}
							statusView.setSelected(true);
							priceView.setVisibility(View.GONE);

							if (result.price > 0
									&& serviceType != 0) {
								priceView.setText(Formats.formatPrice(MapUtils.formatAmount(result.price)));
								priceView.setVisibility(View.VISIBLE);
								if (serviceType != 4) {
									paymentHintView
											.setVisibility(View.GONE);
								} else {
									paymentHintView.setVisibility(View.VISIBLE);
								}

							} else if ((result.price > 0)
									&& (booking.getToAddress().isValid())) {

								if (result.price > App.getInstance().getMaxPrice()) {
									priceView.setText(getString(StringIds.price_on_request));
								} else if (fixyMode == 2) {

									distance = MapUtils.convertAmount(result.price, result.surcharge);

									priceView.setText(Formats.formatPrice(MapUtils
											.formatAmountWithFactor(result.price,
													result.surcharge)));

								} else if (fixyMode == 1) {
									priceView.setText(Formats.formatPrice(MapUtils
											.formatAmountPair(result.price, result.discount)));
								} else {
									priceView.setText(Formats.formatPrice(MapUtils
											.formatAmountScaled(result.price,
													booking.startDate != booking.endDate)));
								}

								priceView.setVisibility(View.VISIBLE);

								updatePaymentHint();
								paymentHintView.setVisibility(View.VISIBLE);
							}

							price = result.price;

						} else {
							// Without estimates, the ETA text is compared with the "unknown"
							// string to decide between "no free taxi" and showing the ETA in the
							// price line.
							if (booking.endDate == booking.startDate) {

								String msg = DateHelper.formatTimeAgoRange(getOuterActivity(), result.arrivalTime);
								if (msg.equalsIgnoreCase(getString(StringIds.eta_unknown))) {
									statusView.setText(getString(StringIds.no_free_taxi));
									statusView.setVisibility(View.VISIBLE);
								} else {
									priceView.setText(msg);

									statusView.setText(getString(StringIds.eta_label));

									statusView.setVisibility(View.VISIBLE);
									priceView.setVisibility(View.VISIBLE);
								}
							} else {
								getOuterActivity().priceView
										.setText(getString(StringIds.scheduled_order));
								priceView.setVisibility(View.VISIBLE);
							}

							statusView.setSelected(true);
						}

						// In fixed-price mode without a chosen quote, the quote returned by the
						// server is remembered so that sendOrder can send its index.
						if (App.getInstance().isFixedPrice()
								&& (selectionType != SELECTION_TAXI)) {
							if (result.taxi != null) {
								selectedTaxi = result.taxi;
							}
						}

						if (!App.getInstance().isArrivalInfoEnabled()) {
							statusView.setVisibility(View.GONE);
						}

						break;

					// Status codes 2 and 4 share the busy message.
					case 2:
					case 4:
						statusView.setVisibility(View.VISIBLE);
						statusView.setText(getString(StringIds.taxis_busy));
						statusView.setSelected(true);

						if (App.getInstance().isFixedPrice()) {
							if (booking.endDate == booking.startDate) {
								showMessage(StringIds.order_unavailable_now);
							}
						}
						break;

					case 5:
						statusView.setVisibility(View.VISIBLE);
						statusView.setText(getString(StringIds.out_of_area));
						statusView.setSelected(true);

						if (App.getInstance().isFixedPrice()) {
							if (booking.endDate == booking.startDate) {
								showMessage(StringIds.order_unavailable_now);
							}
						}
						break;

					default:
						break;
					}
				}
			});

		}
	}

	/**
	 * Polls the tracked order. Each successful answer schedules the next poll three seconds later,
	 * as long as orderId is still nonzero after handling.
	 */
	class GetOrderStatusTask extends GetOrderStatusRunnable {

		public GetOrderStatusTask(long orderId) {

			super(orderId, NewOrderAdvancedActivity.this, App.getInstance().getConnection());

		}

		final NewOrderAdvancedActivity getOuterActivity() {

			return NewOrderAdvancedActivity.this;
		}

		@Override
		public void onSuccess(final BookingDetails info) {

			// Set before the UI work runs, so the progress dialog's callback sees the latest poll
			// as successful.
			retrying = false;

			getOuterActivity().runOnUiThread(new Runnable() {
				public void run() {

					Log.i("GetOrderStatusRunnable", "GetOrderStatusTask m_status="
							+ info.status);

					switch (info.status) {

					case 1: {

						handleOrderStatus(info.state);
					}
						break;

					// Status 2 is handled as Status(10), which posts a cancel request and ends
					// tracking.
					case 2:

						handleOrderStatus(new Status(10));

						break;

					default:
						break;
					}

					if (NewOrderAdvancedActivity.this.orderId != 0) {
						handler.postDelayed(new GetOrderStatusTask(NewOrderAdvancedActivity.this.orderId),
								3000);
					}
				}
			});
		}

		@Override
		public void onError(final int aErrorCode) {

			// Only connection errors retry while an order is tracked; retrying tells the progress
			// dialog's callback about the failure. Other errors end polling.
			if ((aErrorCode == OrderFlow.ERROR_CONNECTION) && (NewOrderAdvancedActivity.this.orderId != 0)) {

				Log.e("GetOrderStatusRunnable", "Failed to get orders m_status . Try again!");

				handler.postDelayed(new GetOrderStatusTask(NewOrderAdvancedActivity.this.orderId), 3000);
				retrying = true;
			}
		}
	}

	/**
	 * Sends a state change for an order; a successful result is only logged.
	 */
	class SetOrderStateTask extends SetOrderStateRunnable {

		public SetOrderStateTask(long orderId, Status state) {

			super(orderId, state, NewOrderAdvancedActivity.this, App.getInstance().getConnection());
		}

		@Override
		public void onSuccess(SetOrderStateResult result) {

			Log.i("SetOrderStateRunnable", "SetOrderStateTask m_status=" + result.status);

		}
	}
}
