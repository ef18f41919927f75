/*
 * Drives one payment request on screen. The request arrives as a parcelable intent extra, payment
 * info is fetched to pick up the card, and the integer state field (1 to 4) decides which panels
 * and buttons show. Each network call runs in its own AsyncTask that shows the shared wait dialog
 * before it starts and hides it afterwards, then reports through handleResult, where the pair of
 * current state and action code picks the next state or message. Confirming either sends the
 * entered code to the payment gateway and then creates an order with the returned reference, or,
 * for a registered card, creates the order directly. An order with a redirect URL moves to state
 * 4, opens that URL and polls the status on a timer, and any message ends the flow in state 3,
 * where back or OK just finishes.
 */
package com.quanenor.tma.ui.activity;

import resources.AnimIds;
import resources.LayoutIds;
import app.ids.StringIds;
import resources.ViewIds;

import app.core.MapUtils;

import app.dialog.ConfirmDialog;
import app.dialog.WaitDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import format.Formats;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.PreferenceItem;

import java.util.Timer;
import java.util.TimerTask;

import gateway.PaymentApiClient;

import responses.PaymentResponse;

import api.ApiClient;

import results.ErrorResult;
import results.FetchResult;
import results.OrderResult;
import results.PaymentInfoResult;
import results.SubmitResult;

import model.Card;
import model.PaymentOrder;
import model.PaymentRequest;

public class PaymentActivity extends Activity {
	/**
	 * Panels keep their layout defaults until the first setState call. Handlers still read this
	 * value in the meantime, so a retry tap during loading is treated as state 1. State 3 is the
	 * terminal message state, in which back, the back button and OK finish without asking.
	 */
	protected int state = 1;

	/**
	 * Read from the "payment" extra in onCreate. Handlers dereference it without a null check; a
	 * null request ends in showMessage before any task or button that uses it can run.
	 */
	protected PaymentRequest request = null;
	/**
	 * Set only from a payment info result carrying the success code. While null, state 2 shows the
	 * card-missing text and disables confirm.
	 */
	protected Card card = null;
	/**
	 * Replaced after each order call and set to null when the result has no order. The support
	 * button prefers its redirect URL over the request's payment URL.
	 */
	protected PaymentOrder order = null;

	/**
	 * Created lazily by showProgress and reused while it is open. hideProgress dismisses it and
	 * drops the reference, so the next showProgress builds a new dialog.
	 */
	protected WaitDialog progressDialog = null;
	/**
	 * Holds only the pending status poll. startPolling and stopTimer replace or cancel it, and
	 * showMessage stops it so polling ends with the flow.
	 */
	private Timer timer = null;
	private Timer openTimer = null;

	protected View infoPanel;
	protected View footerPanel;
	protected View inputPanel;
	protected View summaryPanel;
	protected View actionPanel;
	protected View waitingPanel;
	protected View processingPanel;
	protected View loadingPanel;

	protected ImageView loadingImage;

	protected Button retryButton;
	protected Button confirmButton;
	protected Button cancelButton;
	protected Button supportButton;
	protected TextView statusText;
	protected TextView amountText;
	protected TextView dateText;
	protected TextView totalText;
	protected TextView messageText;
	protected TextView helpLink;

	protected EditText inputField;
	protected PreferenceItem agreeCheckbox;

	private AnalyticsTracker tracker;


	/**
	 * Cancels any queued poll first, so this method never leaves two polls pending. A schedule
	 * call with only a delay runs the task once; the next poll after status 7 comes from
	 * handleResult calling this method again.
	 */
	private void startPolling(long paymentId, long delayMillis) {
		stopTimer();
		timer = new Timer();
		timer.schedule(new PaymentPollTask(this, paymentId), delayMillis);
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * This timer is not kept in the timer field, so stopTimer does not cancel it and the viewer
	 * opens 3000 ms later even while polling restarts. onDestroy cancels it.
	 */
	private void openUrlDelayed(final String url, final long delayMillis) {
		openTimer = new Timer();
		openTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread rather than on the UI thread.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		}, delayMillis);
	}

	private void showLoadingAnimation() {
		loadingPanel.setVisibility(View.VISIBLE);

		// The animation is reloaded and restarted on each call, because state 4 can be entered
		// both from the info load and after an order.
		Animation animation = AnimationUtils.loadAnimation(this, AnimIds.loading);

		loadingImage.startAnimation(animation);
	}

	/**
	 * An open dialog is reused by changing only its text. For example, PaymentRequester hides the
	 * dialog in onPostExecute just before OrderLoader's onPreExecute shows a new one.
	 */
	private void showProgress(int messageResId) {
		if (progressDialog == null) {
			progressDialog = new WaitDialog(this);
		}
		progressDialog.setMessage(getString(messageResId));
		progressDialog.show();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Every end of the flow passes through here. The text goes into the footer panel shown by
	 * state 3, and any pending poll is cancelled.
	 */
	protected void showMessage(String message) {
		messageText.setText(message);
		setState(3);
		stopTimer();
	}

	/**
	 * State 1 shows only the waiting panel and retry. State 2 shows the info, summary and action
	 * panels with confirm. State 3 shows the footer with retry relabelled OK and cancel disabled.
	 * State 4 shows the processing panel, support and the loading animation. A value outside 1 to
	 * 4 is stored but changes no view.
	 */
	protected void setState(int newState) {
		state = newState;

		switch (state) {
			case 1:
				// Reads request.amount, so state 1 may only be entered once a request is loaded.
				statusText.setText(request.amount.value.toString());
				waitingPanel.setVisibility(View.VISIBLE);
				processingPanel.setVisibility(View.GONE);
				infoPanel.setVisibility(View.GONE);
				summaryPanel.setVisibility(View.GONE);
				actionPanel.setVisibility(View.GONE);
				footerPanel.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				retryButton.setVisibility(View.VISIBLE);
				supportButton.setVisibility(View.GONE);
				return;

			case 2:
				// With no card the confirm button stays disabled. The click handler relies on this
				// when it reads card.registered without a null check.
				if (card == null) {
					inputField.setVisibility(View.GONE);
					inputPanel.setVisibility(View.GONE);
					summaryPanel.setVisibility(View.GONE);
					totalText.setText(getString(StringIds.cardMissing));
					confirmButton.setEnabled(false);

				} else if (card.registered != null && card.registered.booleanValue()) {
					inputField.setVisibility(View.GONE);
					inputPanel.setVisibility(View.GONE);
					summaryPanel.setVisibility(View.VISIBLE);
					totalText.setText(getString(StringIds.card_ending) + card.number);
					confirmButton.setEnabled(true);

				} else {
					inputField.setVisibility(View.VISIBLE);
					inputPanel.setVisibility(View.VISIBLE);
					summaryPanel.setVisibility(View.VISIBLE);
					totalText.setText(getString(StringIds.card_ending) + card.number);
					confirmButton.setEnabled(true);
					}

				waitingPanel.setVisibility(View.GONE);
				processingPanel.setVisibility(View.GONE);
				infoPanel.setVisibility(View.VISIBLE);
				summaryPanel.setVisibility(View.VISIBLE);
				actionPanel.setVisibility(View.VISIBLE);
				footerPanel.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				supportButton.setVisibility(View.GONE);
				return;

			case 3:
				waitingPanel.setVisibility(View.GONE);
				processingPanel.setVisibility(View.GONE);
				infoPanel.setVisibility(View.GONE);
				summaryPanel.setVisibility(View.GONE);
				actionPanel.setVisibility(View.GONE);
				footerPanel.setVisibility(View.VISIBLE);
				// Relabelled because in state 3 the retry click handler finishes the activity
				// instead of resubmitting.
				retryButton.setText(StringIds.ok);
				retryButton.setVisibility(View.VISIBLE);
				retryButton.setEnabled(true);
				confirmButton.setVisibility(View.GONE);
				supportButton.setVisibility(View.GONE);
				cancelButton.setEnabled(false);
				return;

			case 4:
				waitingPanel.setVisibility(View.GONE);
				processingPanel.setVisibility(View.VISIBLE);
				infoPanel.setVisibility(View.GONE);
				summaryPanel.setVisibility(View.GONE);
				actionPanel.setVisibility(View.GONE);
				footerPanel.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				supportButton.setVisibility(View.VISIBLE);
				cancelButton.setEnabled(true);

				showLoadingAnimation();
				return;

			default:
				break;
		}
	}

	/**
	 * The OK listener is empty, so the dialog only closes and the current state and panels stay as
	 * they were.
	 */
	protected void showErrorDialog(String message) {
		ConfirmDialog dialog = new ConfirmDialog(this, message, null);
		dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	// action: 1 = status update, 2 = order creation, 3 = card submission, 4 = status polling
	protected void handleResult(int action, int status, ErrorResult errorResult) {
		// For action 1 the status argument is the action code that PaymentSubmitter sent, so a
		// successful cancel stores 6 and a successful retry stores 2. The 0 passed by order and
		// card calls leaves request.status unchanged.
		if (status != 0) {
			request.status = status;
		}

		// Within each state and action pair, the 0xFFFFFFFF code marks success and another
		// non-null result shows its own message and ends the flow. A null result only shows the
		// error dialog. Pairs not listed, such as action 4 outside state 4, have no effect.
		if (state == 1 && action == 1) {
			if (errorResult != null && errorResult.code == 0xFFFFFFFF) {
				// Example: retry in state 1 sends action 2, and its success returns here with
				// status 2 and opens card entry. A success with a status other than 2 or 6 changes
				// nothing.
				if (status == 2) {
					setState(2);
				} else if (status == 6) {
					showMessage(getString(StringIds.paymentCancelled));
				}
			} else if (errorResult != null) {
				showMessage(errorResult.getMessage(this));
			} else {
				showErrorDialog(getString(StringIds.paymentError));
			}
		} else if (state == 2 && action == 1) {
			// Reached after the cancel button. A successful back-press cancel finishes inside
			// PaymentSubmitter and never gets here.
			if (errorResult != null && errorResult.code == 0xFFFFFFFF) {
				if (status == 6) {
					showMessage(getString(StringIds.paymentCancelled));
				}
			} else if (errorResult != null) {
				showMessage(errorResult.getMessage(this));
			} else {
				showErrorDialog(getString(StringIds.paymentError));
			}
		} else if (state == 2 && action == 2) {
			if (errorResult != null && errorResult.code == 0xFFFFFFFF) {
				// With a non-empty redirect URL, the viewer opens after 3000 ms, state 4 shows at
				// once, and the first status poll runs 10000 ms later. Without a URL, even a
				// successful order ends with the failed message.
				if (order != null && order.redirectUrl != null && !order.redirectUrl.isEmpty()) {
					openUrlDelayed(order.redirectUrl, 3000L);
					setState(4);

					startPolling(request.id, 10000L);
				} else {
					showMessage(getString(StringIds.paymentFailed));
				}

			} else if (errorResult != null) {
				// The order's own message replaces the generic one only when an unsuccessful order
				// came back with a message other than the empty string.
				if (order == null || order.successful || order.message.equals("")) {
					showMessage(errorResult.getMessage(this));
				} else {
					showMessage(order.message);
				}
			} else {
				showErrorDialog(getString(StringIds.paymentError));
			}

		} else if (state == 2 && action == 3) {
			// PaymentRequester always passes null here, so a failed gateway call only shows the
			// error dialog and leaves state 2 in place for another try.
			if (errorResult == null) {
				showErrorDialog(getString(StringIds.paymentError));
			}
		} else {
			// In state 4, a successful cancel ends with the cancelled text, and any other
			// successful update ends with the generic error.
			if (state == 4 && action == 1) {
				if (errorResult != null && errorResult.code == 0xFFFFFFFF) {
					if (status == 6) {
						showMessage(getString(StringIds.paymentCancelled));
					} else {
						showMessage(getString(StringIds.paymentError));
					}
				} else if (errorResult != null) {
					showMessage(errorResult.getMessage(this));
				} else {
					showErrorDialog(getString(StringIds.paymentError));
				}
			} else if (state == 4 && action == 4) {
				if (errorResult != null && errorResult.code == 0xFFFFFFFF) {
					// Status 7 keeps polling every 10000 ms. Every other status ends the flow with
					// a message: 4 is paid.
					if (status == 7) {
						startPolling(request.id, 10000L);
					} else if (status == 4) {
						showMessage(getString(StringIds.paymentCompleted));
					} else if (status == 3) {
						showMessage(getString(StringIds.paymentFailed));
					} else if (status == 6) {
						showMessage(getString(StringIds.paymentCancelled));
					} else {
						showMessage(getString(StringIds.paymentError));
					}
				} else if (errorResult != null) {
					showMessage(errorResult.getMessage(this));
				} else {
					// A null fetch result shows the dialog, and no further poll is scheduled from
					// this branch.
					showErrorDialog(getString(StringIds.paymentError));
				}
			}
		}
	}

	/**
	 * Returns 0 when the input is acceptable, and otherwise the string resource id of the first
	 * problem. The three-digit code is checked only for a card that is not registered, with a null
	 * flag counting as not registered; the terms checkbox is checked after it.
	 */
	protected int validateInput() {
		// With no card the code check is skipped, because confirm is disabled in that case.
		if (card != null && (card.registered == null || !card.registered)) {
			if (!MapUtils.isValidThreeDigitCode(inputField.getText().toString())) {
				return StringIds.invalidCode;
			}
		}

		if (!agreeCheckbox.isChecked()) {
			return StringIds.termsNotAccepted;
		}

		return 0;
	}

	@Override
	public void onBackPressed() {
		// In the terminal state nothing is left to cancel, so back leaves at once.
		if (state == 3) {
			finish();
			return;
		}

		// Leaving mid-flow first cancels the payment on the server. The on-screen back button
		// repeats this same flow.
		ConfirmDialog dialog = new ConfirmDialog(this, getString(StringIds.confirmLeave), null);
		dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Sends action 6 and finishes once it succeeds. Any other result goes on to
				// handleResult, which shows its message or the error dialog.
				PaymentSubmitter paymentSubmitter = new PaymentSubmitter(request.id, 6, null, true);
				paymentSubmitter.execute();
			}
		});

		dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();
	}

	/**
	 * Views are looked up after setContentView and before any listener or setState can use them.
	 * The request is read last, so that showMessage or the info load finds every view field
	 * assigned.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (App.getInstance().useSensorOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (App.getInstance().isHotelMode()) {
			// Hotel mode hides the status bar and keeps the screen on while this activity is
			// shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		tracker = App.getInstance().getTracker();

		setContentView(LayoutIds.activityPayment);

		// Keeps the keyboard hidden on entry, since the code field appears only in state 2 for
		// unregistered cards.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state == 3) {
					finish();

				} else {
					ConfirmDialog dialog = new ConfirmDialog(PaymentActivity.this, getString(StringIds.confirmLeave), null);
					dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PaymentSubmitter paymentSubmitter = new PaymentSubmitter(request.id, 6, null, true);
							paymentSubmitter.execute();
						}
					});

					dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					dialog.show();
				}
			}
		});
		infoPanel = findViewById(ViewIds.infoPanel);
		footerPanel = findViewById(ViewIds.footerPanel);
		inputPanel = findViewById(ViewIds.inputPanel);
		summaryPanel = findViewById(ViewIds.summaryPanel);
		actionPanel = findViewById(ViewIds.actionPanel);
		waitingPanel = findViewById(ViewIds.waitingPanel);
		processingPanel = findViewById(ViewIds.processingPanel);
		loadingPanel = findViewById(ViewIds.loadingPanel);

		retryButton = findViewById(ViewIds.retryButton);
		confirmButton = findViewById(ViewIds.confirmButton);
		cancelButton = findViewById(ViewIds.cancelButton);
		supportButton = findViewById(ViewIds.supportButton);
		statusText = findViewById(ViewIds.statusText);
		amountText = findViewById(ViewIds.amountText);
		dateText = findViewById(ViewIds.dateText);
		totalText = findViewById(ViewIds.totalText);
		messageText = findViewById(ViewIds.messageText);
		helpLink = findViewById(ViewIds.helpLink);

		loadingImage = findViewById(ViewIds.loadingImage);

		inputField = findViewById(ViewIds.inputField);
		agreeCheckbox = findViewById(ViewIds.agreeCheckbox);


		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In the waiting state this button resubmits action 2, and in the message state it
				// acts as OK and closes the screen. It is hidden in states 2 and 4.
				if (state == 1) {
					PaymentSubmitter paymentSubmitter = new PaymentSubmitter(request.id, 2, null);
					paymentSubmitter.execute();

				} else if (state == 3) {
					finish();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation runs before the confirmation dialog, so an invalid code or unaccepted
				// terms is reported without a network call.
				int errorResId = validateInput();

				if (errorResId == 0) {
					ConfirmDialog dialog = new ConfirmDialog(PaymentActivity.this, getString(StringIds.confirmPayment), null);
					dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// card is non-null here, because confirm is disabled in state 2
							// without a card. A registered card goes straight to the order with no
							// gateway reference.
							if (card.registered != null && card.registered.booleanValue()) {
								OrderLoader orderLoader = new OrderLoader(request.id, null);
								orderLoader.execute();

							} else {
								PaymentRequester paymentRequester = new PaymentRequester(inputField.getText().toString());
								paymentRequester.execute();
							}
						}
					});

					dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();

				} else {
					new ConfirmDialog(PaymentActivity.this, getString(errorResId), null).show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored in state 3. Otherwise it sends action 6 without finishOnSuccess, so the
				// outcome goes through handleResult and ends in a message.
				if (state != 3) {
					ConfirmDialog dialog = new ConfirmDialog(PaymentActivity.this, getString(StringIds.confirmCancel), null);
					dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PaymentSubmitter paymentSubmitter = new PaymentSubmitter(request.id, 6, null);
							paymentSubmitter.execute();
						}
					});

					dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			}
		});

		supportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = null;

				// The order's redirect URL wins over the request's payment URL, and an empty
				// string counts as missing.
				if (order != null && order.redirectUrl != null && !order.redirectUrl.isEmpty()) {
					url = order.redirectUrl;
				} else if (request != null && request.paymentUrl != null && !request.paymentUrl.isEmpty()) {
					url = request.paymentUrl;
				}

				// Outside state 4, or with no URL, the flow ends with the link-missing message,
				// which also stops polling.
				if (state == 4 && url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else {
					showMessage(getString(StringIds.paymentLinkMissing));
				}
			}
		});

		// Terms start accepted. The click handler toggles the item itself, so each tap flips the
		// value that validateInput reads.
		agreeCheckbox.setChecked(true);
		agreeCheckbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				agreeCheckbox.toggle();
			}
		});

		helpLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = App.getInstance().getTermsUrl();

				// An empty terms URL makes the link do nothing.
				if (!url.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		// An absent extra or a failed read is treated like a null request.
		try {
			request = getIntent().getParcelableExtra("payment");
		} catch (Exception e) {
			request = null;
		}

		// Only statuses 1, 2 and 7 can be resumed. PaymentInfoLoader maps 1 to waiting, 7 to
		// processing with polling, and 2 to card entry.
		if (request == null || (request.status != 1 && request.status != 2 && request.status != 7)) {
			showMessage(getString(StringIds.paymentError));

		} else {
			amountText.setText(request.amount.value.toString());
			dateText.setText(Formats.formatDate(request.date));

			// No state is shown before this load returns; the wait dialog covers the screen until
			// then.
			PaymentInfoLoader paymentInfoLoader = new PaymentInfoLoader(request.reference);
			paymentInfoLoader.execute();
		}
	}

	/**
	 * Cancels both timers, so neither a pending poll nor the delayed viewer launch is started
	 * after destruction.
	 */
	protected void onDestroy() {
		super.onDestroy();

		stopTimer();
		if (openTimer != null) {
			openTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the screen view on every resume, not only on first creation.
		tracker.setScreenName("PaymentActivity");

		tracker.send(new AnalyticsEvent().build());

		App.getInstance().onActivityResumed();
	}

	/**
	 * Runs first after onCreate. It fetches payment info by the request's reference, then enters
	 * the state matching request.status whatever the result, so a failed fetch still shows the
	 * screen.
	 */
	private class PaymentInfoLoader extends AsyncTask<Void, Void, PaymentInfoResult> {
		private String reference;

		public PaymentInfoLoader(String reference) {
			this.reference = reference;
		}


		@Override
		protected PaymentInfoResult doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());

			return apiClient.getPaymentInfo(reference);
		}

		@Override
		protected void onPostExecute(PaymentInfoResult result) {
			super.onPostExecute(result);

			// The card is kept only for a result with code 0xFFFFFFFF. Otherwise card stays
			// null and state 2 shows the card-missing text.
			if (result != null && result.code == 0xFFFFFFFF) {
				card = result.card;
			}

			// Any status other than 1 or 7 falls to setState(2). onCreate starts this task only
			// for 1, 2 or 7, so here that means 2.
			if (request.status == 1) {
				setState(1);

			} else if (request.status == 7) {
				setState(4);

				startPolling(request.id, 10000L);

			} else {
				setState(2);
			}

			// The dialog is hidden after setState, so the panels are already laid out when it
			// closes.
			hideProgress();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(StringIds.pleaseWait);
		}
	}

	/**
	 * Sends the entered code to the payment gateway with the gateway URL and credentials from App.
	 * A confirmation with a reference continues to order creation, and anything else is reported
	 * as action 3.
	 */
	protected class PaymentRequester extends AsyncTask<Void, Void, PaymentResponse> {
		private String code;


		public PaymentRequester(String code) {
			this.code = code;
		}

		@Override
		protected PaymentResponse doInBackground(Void... voids) {
			PaymentApiClient paymentApiClient = new PaymentApiClient(App.getInstance().getGatewayUrl(), App.getInstance().getGatewayUser(), App.getInstance().getGatewayPassword());

			return paymentApiClient.submit(code);
		}

		@Override
		protected void onPostExecute(PaymentResponse result) {
			super.onPostExecute(result);

			// Hidden before the next task starts, because that task's onPreExecute shows the
			// dialog again.
			hideProgress();

			if (result != null && result.confirmation != null) {
				OrderLoader orderLoader = new OrderLoader(request.id, result.confirmation.reference);
				orderLoader.execute();

			} else {
				handleResult(3, 0, null);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(StringIds.pleaseWait);
		}
	}

	/**
	 * Creates the order on the API. The reference is null for a registered card and the gateway
	 * confirmation reference otherwise. The field order is replaced before handleResult runs, so
	 * the action 2 branch reads the new value.
	 */
	private class OrderLoader extends AsyncTask<Void, Void, OrderResult> {
		private long requestId;
		private String referenceNumber;

		public OrderLoader(long requestId, String referenceNumber) {
			this.requestId = requestId;
			this.referenceNumber = referenceNumber;
		}


		@Override
		protected OrderResult doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());
			return apiClient.createOrder(requestId, referenceNumber);
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			super.onPostExecute(result);

			hideProgress();

			if (result != null && result.order != null) {
				order = result.order;

			} else {
				order = null;
			}

			handleResult(2, 0, result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(StringIds.pleaseWait);
		}
	}

	/**
	 * Sends an update with an action code: 2 from retry and 6 from cancel or back. The
	 * four-argument form lets a back-press cancel close the screen on success.
	 */
	private class PaymentSubmitter extends AsyncTask<Void, Void, SubmitResult> {
		private long requestId;
		private int action;
		private String reason;
		private boolean finishOnSuccess;


		public PaymentSubmitter(long requestId, int action, String reason) {
			finishOnSuccess = false;

			this.requestId = requestId;
			this.action = action;
			this.reason = reason;
		}

		public PaymentSubmitter(long requestId, int action, String reason, boolean finishOnSuccess) {
			this.requestId = requestId;
			this.action = action;
			this.reason = reason;
			this.finishOnSuccess = finishOnSuccess;
		}

		@Override
		protected SubmitResult doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());
			return apiClient.updatePayment(requestId, action, reason);
		}

		@Override
		protected void onPostExecute(SubmitResult result) {
			super.onPostExecute(result);

			hideProgress();

			// Only a result with code 0xFFFFFFFF counts as success here.
			if (finishOnSuccess && result != null && result.code == 0xFFFFFFFF) {
				finish();

			} else {
				// The action code goes in as the status, which handleResult both stores on the
				// request and uses to choose the next step.
				handleResult(1, action, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(StringIds.pleaseWait);
		}
	}

	/**
	 * Fetches the payment once and reports its status as action 4, or 0 when the result or its
	 * payment is missing. It shows no wait dialog, so polling runs behind the processing panel.
	 */
	class ResultChecker extends AsyncTask<Void, Void, FetchResult> {
		private long requestId;


		public ResultChecker(long requestId) {
			this.requestId = requestId;
		}

		@Override
		protected FetchResult doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());
			return apiClient.getPayment(requestId);
		}

		@Override
		protected void onPostExecute(FetchResult result) {
			super.onPostExecute(result);

			// A 0 status leaves request.status unchanged and, together with a success code, ends
			// the flow with the generic error.
			handleResult(4,
					(result == null || result.payment == null) ? 0 : result.payment.status, result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
