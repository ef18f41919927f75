/*
 * Shows the user's voucher accounts and lets them add or remove one. On each resume
 * LoadVouchersTask looks up every voucher held by App through DetailInfo, lists the active ones
 * and sends a removal for each inactive one. A voucher is added by typing it in CardEntryDialog or
 * by scanning it once the camera permission is granted. VoucherLookupTask then shows the first
 * active match with an add button, and AddRemoveVoucherTask updates the server and App before the
 * list reloads. The tasks share one progress dialog and a map from listed items to their full
 * lookup results, which is read on row click.
 */
package com.quanenor.tma.ui.activity;

import ui.list.VoucherAccountsAdapter;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import api.ApiClient;
import api.DialogUtils;

import com.quanenor.tma.application.App;

import app.dialog.CardEntryDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DetailDialog;
import app.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.Voucher;

import resources.AnimIds;
import resources.LayoutIds;
import app.ids.StringIds;
import resources.ViewIds;

import responses.VoucherResult;

import app.core.NetworkUtils;

import vouchers.DetailInfo;

public class VoucherAccountsActivity extends Activity
{
	/**
	 * Request code that onActivityResult matches to accept a scanned voucher id.
	 */
	private static final int	REQUEST_VOUCHER_SCANNER				= 1;

	//  Voucher account actions.
	private static final int	TYPE_ADD_ACCOUNT					= 1;
	private static final int	TYPE_REMOVE_ACCOUNT					= 2;
	/**
	 * Action used for removals that a load triggers. It is sent to the server as
	 * TYPE_REMOVE_ACCOUNT, but runs with no progress dialog and finishes without reloading the
	 * list.
	 */
	private static final int	TYPE_REMOVE_INACTIVE				= 3;

	private final int			PERMISSION_REQUEST					= 124;

	/**
	 * Maps each listed VoucherItem to the full item list of the lookup that found it. It is filled
	 * on the load task's background thread and read on row click to give DetailDialog every item.
	 */
	private HashMap				voucherItemVouchers				= new HashMap();

	//  Views.
	private ListView			voucherList;
	private TextView			emptyText;
	private View				loadingView;
	private WaitDialog			progressDialog;

	//  Adapters.
	private VoucherAccountsAdapter	voucherAdapter;

	private boolean	permissionsPending = false;
	private AnalyticsTracker	tracker;

	//  Voucher lookup task.
	private class VoucherLookupTask extends AsyncTask<Void, Void,
			DetailInfo.VoucherListResult>
	{
		Voucher									voucher;

		public VoucherLookupTask(Voucher voucher)
		{
			this.voucher = voucher;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			showProgress(StringIds.loadingMessage);
		}

		@Override
		protected DetailInfo.VoucherListResult doInBackground(Void... params)
		{
			DetailInfo info = new DetailInfo();
			DetailInfo.VoucherListResult result = null;

			// A non-empty code takes priority; the id is used only when the code is null or empty.
			if (TextUtils.isEmpty(voucher.code) == false)
			{
				//  Voucher code based search.
				result = info.findVouchers(App.getInstance().getVoucherServiceAddress(), null, voucher.code);
			}
			else
			{
				//  Voucher ID based search.
				result = info.findVouchers(App.getInstance().getVoucherServiceAddress(), voucher.id, null);
			}

			return result;
		}

		@Override
		protected void onPostExecute(DetailInfo.VoucherListResult result)
		{
			super.onPostExecute(result);

			dismissProgress();

			// A null result or a non-active overall status means the search itself failed, before
			// any item is inspected.
			if (result == null || result.status != DetailInfo.STATUS_ACTIVE)
			{
				//  Search failed.
				ConfirmDialog errorDialog = new ConfirmDialog(
						VoucherAccountsActivity.this,
						getString(StringIds.voucherNotFound), null);
				errorDialog.show();
				return;
			}

			//  Error reported when no voucher item is returned.
			int error = DetailInfo.STATUS_NOT_FOUND;

			//  Check for an active voucher.
			for (Object entry : result.items)
			{
				// error takes each item's status in turn. With no active item, the message is for
				// the last item's status, or for STATUS_NOT_FOUND if the list is empty; statuses A
				// then B, both inactive, report B.
				final DetailInfo.VoucherItem item = (DetailInfo.VoucherItem) entry;

				//  Check error.
				error = item.status;
				if (DetailInfo.isActive(error) == false)
				{
					continue;  //  The voucher account is not active.
				}

				DetailDialog detailDialog = new DetailDialog(VoucherAccountsActivity.this, item, result.items);
				detailDialog.setPositiveButton(
								StringIds.addAction,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										//  Add the found voucher.
										Voucher voucher = new Voucher();
										// Only the id is set, so the add request uses the matched
										// item's voucher id, not the typed code.
										voucher.id = item.voucherId;
										new AddRemoveVoucherTask(TYPE_ADD_ACCOUNT,
												voucher).execute();
									}
								});
				detailDialog.setNegativeButton(StringIds.closeButton,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								});
				detailDialog.show();
				// Forced to STATUS_ACTIVE so the check below never adds an error once a dialog has
				// been shown, whatever active status isActive accepted.
				error = DetailInfo.STATUS_ACTIVE;
				break;
			}

			if (error != DetailInfo.STATUS_ACTIVE)
			{
				new ConfirmDialog(VoucherAccountsActivity.this,
						getString(DetailInfo.getErrorMessage(error)), null).show();
			}
		}
	}

	//  Add or remove voucher account task.
	private class AddRemoveVoucherTask extends AsyncTask<Void, Void, VoucherResult>
	{
		private int								actionType;
		private Voucher voucher;

		public AddRemoveVoucherTask(int actionType, Voucher voucher)
		{
			this.actionType = actionType;
			this.voucher = voucher;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			//  Show progress only for user actions, not for the background
			//  removal of inactive vouchers.
			if (actionType != TYPE_REMOVE_INACTIVE)
			{
				showProgress(StringIds.loadingMessage);
			}
		}

		@Override
		protected VoucherResult doInBackground(Void... params)
		{
			ApiClient client = new ApiClient(App.getInstance()
					.getAccount(), App.getInstance().getApiAddress());

			//  Inactive vouchers are removed like any other account.
			return client.updateVoucherAccount(
					(actionType == TYPE_REMOVE_INACTIVE) ? TYPE_REMOVE_ACCOUNT :
							actionType, voucher);
		}

		@Override
		protected void onPostExecute(VoucherResult result)
		{
			super.onPostExecute(result);

			//  Dismiss progress only for user actions.
			if (actionType != TYPE_REMOVE_INACTIVE)
			{
				dismissProgress();
			}

			// Failed background removals also show an error dialog, even though they showed no
			// progress.
			if (result == null || result.isSuccess() == false)
			{
				Log.e("VoucherAccountsActivity", "AddRemoveVoucherAccount failed");
				DialogUtils.showError(
						VoucherAccountsActivity.this, result, null);
				return;
			}

			// A successful add or user removal updates App's stored list and reloads from it,
			// which looks up every voucher again.
			if (actionType == TYPE_ADD_ACCOUNT)
			{
				App.getInstance().addVoucher(voucher);
				loadVouchers();
			}
			else if (actionType == TYPE_REMOVE_ACCOUNT)
			{
				App.getInstance().removeVoucher(voucher);
				loadVouchers();
			}
			else if (actionType == TYPE_REMOVE_INACTIVE)
			{
				// No reload here. These removals come from LoadVouchersTask.onPostExecute, which
				// already left the item out of the adapter; reloading would start another load
				// pass for each one.
				App.getInstance().removeVoucher(voucher);
			}
		}
	}

	//  Load vouchers task.
	private class LoadVouchersTask extends AsyncTask<Void, Void,
			ArrayList<DetailInfo.VoucherItem>>
	{
		/**
		 * Snapshot of App's vouchers, taken on the main thread in onPreExecute and iterated in the
		 * background.
		 */
		ArrayList								vouchers;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			vouchers = App.getInstance().getVouchers();

			voucherList.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<DetailInfo.VoucherItem> doInBackground(Void... params)
		{
			// Returning null leaves the adapter untouched; onPostExecute then shows the list or
			// the empty text depending on what it already holds.
			if (vouchers == null || vouchers.isEmpty())
			{
				return null;
			}

			ArrayList<DetailInfo.VoucherItem> results =
					new ArrayList<DetailInfo.VoucherItem>();

			DetailInfo info = new DetailInfo();

			//  Check each voucher entry.
			for (Iterator i = vouchers.iterator(); i.hasNext();)
			{
				Voucher voucher = (Voucher) i.next();

				DetailInfo.VoucherListResult result = info.findVouchers(
						App.getInstance().getVoucherServiceAddress(), voucher.id, null);

				// A failed lookup drops the voucher from this pass only; it stays in App's list.
				if (result == null)
				{
					continue;
				}

				DetailInfo.VoucherItem voucherItem = null;

				//  Retrieve the active voucher.
				for (Object entry : result.items)
				{
					final DetailInfo.VoucherItem item = (DetailInfo.VoucherItem) entry;

					// voucherItem ends as the first active item or, when none is active, the last
					// item; an empty item list leaves it null and adds nothing. For example,
					// [active, inactive] picks the first, while [inactive, inactive] picks the
					// second, which onPostExecute then removes.
					voucherItem = item;

					//  Check error.
					int error = item.status;
					if (DetailInfo.isActive(error) == false)
					{
						continue;  //  The voucher account is not active.
					}

					//  Keep the stored voucher id unless the lookup succeeded.
					if (result.status != DetailInfo.STATUS_ACTIVE)
					{
						// When the overall lookup status is not active, the active item takes the
						// id stored in App, so a later removal sends that id.
						item.voucherId = voucher.id;
					}

					break;
				}

				if (voucherItem != null)
				{
					voucherItemVouchers.put(voucherItem, result.items);
					results.add(voucherItem);
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<DetailInfo.VoucherItem> vouchers)
		{
			super.onPostExecute(vouchers);

			if (vouchers != null)
			{
				// The adapter is cleared and refilled only when a result list exists. Active items
				// are added, and each inactive one starts its own removal task.
				voucherAdapter.clear();

				for (final DetailInfo.VoucherItem item : vouchers)
				{
					//  Check error. Discard if voucher is not active.
					if (DetailInfo.isActive(item.status) == true)
					{
						voucherAdapter.add(item);
					}
					else
					{
						//  If no longer active. Remove from the voucher list.
						Voucher voucher = new Voucher();
						voucher.id = item.voucherId;
						new AddRemoveVoucherTask(TYPE_REMOVE_INACTIVE,
								voucher).execute();
					}
				}
			}

			// The empty case also shows a toast, unlike the direct empty path in loadVouchers.
			if (voucherAdapter.isEmpty() == false)
			{
				voucherAdapter.notifyDataSetChanged();
				voucherList.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
			else
			{
				App.getInstance().showToast(StringIds.noVouchers);
				voucherList.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//  Follow the device orientation sensor.
		if (App.getInstance().useSensorOrientation())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (App.getInstance().isHotelMode())
		{
			//  Fullscreen and keep the screen on.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		//  Initialize analytics.
		tracker = App.getInstance().getTracker();

		//  UI initialization.
		setContentView(LayoutIds.activityVoucherAccounts);

		View backImage = findViewById(ViewIds.backImage);
		backImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		Button enterVoucherButton = findViewById(
				ViewIds.enterVoucherButton);
		enterVoucherButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The entry dialog opens only when checkNetworkOrWarn returns true.
				if (NetworkUtils.checkNetworkOrWarn(VoucherAccountsActivity.this))
				{
					final CardEntryDialog dialog = new CardEntryDialog(
							VoucherAccountsActivity.this);

					dialog.setListener(new CardEntryDialog.CardEntryListener()
					{
						// A partial entry is looked up as a code and a full entry as an id; both
						// go through VoucherLookupTask.
						@Override
						public void onPartialEntry(String cardNumber)
						{
							//  Look the voucher up by its code.
							Voucher voucher = new Voucher();
							voucher.code = cardNumber;
							VoucherAccountsActivity.this.startVoucherLookup(voucher);
						}

						@Override
						public void onFullEntry(String cardId)
						{
							//  Look the voucher up by its ID.
							Voucher voucher = new Voucher();
							voucher.id = cardId;
							VoucherAccountsActivity.this.startVoucherLookup(voucher);
						}

						@Override
						public void onScanRequested()
						{
							// The entry dialog's scan button opens the camera scanner; the
							// camera permission is checked first.
							requestCameraPermission();
						}
					});

					dialog.show();
				}
			}
		});

		View cardInfo = findViewById(ViewIds.cardInfo);
		cardInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing opens when the payment info URL is empty.
				if (App.getInstance().getPaymentInfoUrl().isEmpty() == false)
				{
					final String INFO_LINK = App.getInstance().getPaymentInfoUrl();

					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(INFO_LINK));
					startActivity(browserIntent);
				}
			}
		});

		voucherAdapter = new VoucherAccountsAdapter(this,
				new ArrayList<DetailInfo.VoucherItem>());
		// Rows are neither selectable nor editable; removal goes through the row's detail dialog
		// instead.
		voucherAdapter.setSelectable(false);
		voucherAdapter.setEditable(false);

		voucherList = findViewById(ViewIds.voucherList);
		voucherList.setAdapter(voucherAdapter);

		voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final DetailInfo.VoucherItem item =
						voucherAdapter.getItem(position);

				// The dialog gets the row's item and the full list saved for it in
				// voucherItemVouchers during the last load.
				DetailDialog detailDialog = new DetailDialog(VoucherAccountsActivity.this,
						voucherAdapter.getItem(
								position), (ArrayList<DetailInfo.VoucherItem>)
										voucherItemVouchers.get(voucherAdapter
												.getItem(position)));
				detailDialog.setPositiveButton(
								StringIds.removeVoucher,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										ConfirmDialog confirmDialog = new ConfirmDialog(VoucherAccountsActivity.this,
												getString(StringIds.confirmRemoveMessage),
												null);
										confirmDialog.setPositiveButton(
												StringIds.yesButton,
												new android.content.DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog,
																		int which)
													{
														Voucher voucher = new Voucher();
														// Removal sends the item's voucher id, which loading
														// may have replaced with the id stored in App.
														voucher.id = item.voucherId;

														new AddRemoveVoucherTask(
																TYPE_REMOVE_ACCOUNT, voucher)
														.execute();
													}
												});
										confirmDialog.setNegativeButton(StringIds.cancelButton,
												new android.content.DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog,
															int which)
													{
													}
												});
										confirmDialog.show();
									}
								});
				detailDialog.setNegativeButton(StringIds.closeButton,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								});
				detailDialog.show();
			}
		});

		loadingView = findViewById(ViewIds.loadingView);
		View logo = findViewById(ViewIds.loadingLogo);
		logo.startAnimation(AnimationUtils.loadAnimation(this,
				AnimIds.logoAnimation));

		emptyText = findViewById(ViewIds.emptyText);

		// All three views start hidden; onResume's loadVouchers decides which one shows.
		voucherList.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//  If a voucher was scanned.
		if (requestCode == REQUEST_VOUCHER_SCANNER && resultCode == RESULT_OK)
		{
			// Only a successful result for the scanner request is used, and the scanned id is
			// looked up like a typed one. onResume follows and reloads the list too.
			Voucher voucher = new Voucher();
			voucher.id = data.getStringExtra("voucherId");

			startVoucherLookup(voucher);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		tracker.setScreenName("VoucherAccountsActivity");
		tracker.send(new AnalyticsEvent().build());

		App.getInstance().onActivityResumed();

		//  Load and update the list.
		loadVouchers();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != PERMISSION_REQUEST)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		Map<String, Integer> perms = new HashMap<String, Integer>();
		// CAMERA is preset to denied, so a result without a CAMERA entry, such as the empty arrays
		// of an interrupted request, does not open the scanner.
		boolean cameraGranted = false;

		// Treat the camera as denied unless reported granted.
		perms.put(permission.CAMERA, PackageManager.PERMISSION_DENIED);

		// Fill with values.
		for (int i = 0; i < permissions.length; i++)
		{
			perms.put(permissions[i], grantResults[i]);
		}

		cameraGranted = (perms.get(permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) ? true : false;

		// A denial does nothing further; pressing scan again requests the permission once more.
		if (cameraGranted == true)
		{
			permissionsPending = false;
			openScanner();
		}
	}

	/**
	 * With the camera already granted the scanner opens at once; otherwise the permission is
	 * requested and onRequestPermissionsResult opens it.
	 */
	private void requestCameraPermission()
	{
		List<String> pendingPermissions = new ArrayList<String>();

		// Check camera permission.
		if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			pendingPermissions.add(permission.CAMERA);
		}

		if (pendingPermissions.isEmpty() == false)
		{
			permissionsPending = true;
			requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]),
					PERMISSION_REQUEST);
		}
		else
		{
			permissionsPending = false;
			openScanner();
		}
	}

	private void openScanner()
	{
		Intent scannerIntent = new Intent(VoucherAccountsActivity.this,
				VoucherScannerActivity.class);
		scannerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Started for a result so that onActivityResult receives the scanned id under
		// REQUEST_VOUCHER_SCANNER.
		startActivityForResult(scannerIntent, REQUEST_VOUCHER_SCANNER);
	}

	private void startVoucherLookup(Voucher voucher)
	{
		new VoucherLookupTask(voucher).execute();
	}

	/**
	 * The background load starts only when App holds vouchers. Otherwise the adapter is emptied at
	 * once and the empty text shown, with no task and no toast.
	 */
	private void loadVouchers()
	{
		final ArrayList<Voucher> vouchers = App.getInstance().getVouchers();

		if (vouchers != null && vouchers.isEmpty() == false)
		{
			new LoadVouchersTask().execute();
		}
		else
		{
			voucherAdapter.clear();
			voucherAdapter.notifyDataSetChanged();

			voucherList.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dismisses and forgets the shared dialog, so the next showProgress builds a new one. When
	 * tasks overlap, the first to finish hides the dialog for all of them.
	 */
	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reuses the current dialog if one exists and only changes its message, so overlapping tasks
	 * share one dialog.
	 */
	private void showProgress(int messageId)
	{
		if (progressDialog == null)
		{
			progressDialog = new WaitDialog(VoucherAccountsActivity.this);
		}

		progressDialog.setMessage(getString(messageId));
		progressDialog.show();
	}
}
