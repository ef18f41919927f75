/*
 * Lists the account's active discounts, lets the user add one by entering a key, and stores the
 * chosen discount in App. onResume shows a loading panel and posts a DiscountsLoader to a
 * background HandlerThread. Its callbacks switch to the UI thread to fill the ChoiceListAdapter
 * and to show either the list or the empty text. An entered key is checked by a DiscountKeyChecker
 * on the same handler, and an accepted key triggers a fresh load. Picking an item confirms it in
 * an InfoDialog, stores it as the selected discount and closes the screen.
 */
package com.quanenor.tma.ui.activity;

import flow.OrderFlow;

import app.billing.PriceItem;

import res.Anims;
import res.Ids;
import res.Layouts;
import res.Strings;

import app.dialog.ConfirmDialog;
import app.dialog.InfoDialog;
import app.dialog.NonEmptyInputDialog;

import app.task.CheckDiscountKeyRunnable;
import app.task.GetOrdersRunnable;

import travel.protocol.BookingList;
import travel.protocol.TicketInfo;

import ui.list.ChoiceListAdapter;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

public class DiscountsActivity extends Activity implements OrderFlow.OrderFlowListener, ChoiceListAdapter.ChoiceListener
{
	private TextView headerText;
	
	/**
	 * Fetches the discount list over App's connection. The key passed in, and held in the key
	 * field, is the account id.
	 */
	class DiscountsLoader extends GetOrdersRunnable
	{
		private String key;

		public DiscountsLoader(String key)
		{
			super(key, DiscountsActivity.this, App.getInstance().getConnection());
			this.key = key;
		}

		@Override
		public void onError(int errorCode)
		{
			runOnUiThread(new Runnable() {
			
				@Override
				public void run()
				{
					// On failure only the loading panel is hidden, so the list and empty text keep
					// their previous visibility. On the first load both are still hidden from
					// onCreate.
					loadingView.setVisibility(View.GONE);
				}
			});
			
		}

		@Override
		public void onSuccess(final BookingList result)
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					Log.i("GetOrdersRunnable", "GetActiveDiscountsTask m_status=" + result.pageNumber + " size" + result.bookings.size());
					loadingView.setVisibility(View.GONE);
					// The contents are replaced rather than appended, so the reload on each
					// onResume does not duplicate items.
					adapter.clear();
					adapter.addAll(result.bookings);
					adapter.notifyDataSetChanged();
					if (result.bookings.isEmpty()) {
						listView.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
					}
					else {
						listView.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);
					}
				}
			});

		}

	}
	
	
	/**
	 * Checks a user-entered key for the account. Result code 1 reloads the discount list; any
	 * other code or an error takes the failure path.
	 */
	class DiscountKeyChecker extends CheckDiscountKeyRunnable
	{
		String discountKey;
		
		String accountId;

		public DiscountKeyChecker(String discountKey, String accountId)
		{
			super(discountKey, accountId, DiscountsActivity.this, App.getInstance().getConnection());
			this.discountKey = discountKey;
			this.accountId = accountId;
		}

		/**
		 * Clears the selection by storing an empty PriceItem, then shows the key-failure dialog.
		 * Both callbacks call it on the UI thread.
		 */
		private void onKeyCheckFailed()
		{
			App.getInstance().setSelectedDiscount(new PriceItem());
			new ConfirmDialog(DiscountsActivity.this, getString(Strings.ask_key_fail), null).show();

		}

		@Override
		public void onError(final int errorCode)
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					Log.e("CheckDiscountKeyRunnable", "CheckDiscountKeyTask error");
					onKeyCheckFailed();
				}
			});
		}

		@Override
		public void onSuccess(final TicketInfo result)
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					
					if (result.code == 1)
					{
						loadActiveDiscounts();
					}
					else
					{
						onKeyCheckFailed();
					}
				}
			});
		}

	}
	
	
	/**
	 * Needs the handler from startHandlerThread. The loading panel stays visible until one of the
	 * loader's callbacks hides it.
	 */
	protected void loadActiveDiscounts()
	{
		//Loading active discounts
		DiscountsLoader loader = new DiscountsLoader(App.getInstance().getAccount().getId());
		loadingView.setVisibility(View.VISIBLE);
		handler.post(loader);
	}
	
	
	private TextView emptyText;
	
	private ListView listView;
	
	private ChoiceListAdapter adapter;
	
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
		
		tracker = App.getInstance().getTracker();
		// Started before the click listeners and onResume can post to the handler.
		startHandlerThread();
		setContentView(Layouts.discounts);
		findViewById(Ids.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		findViewById(Ids.btn_add_discount).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				NonEmptyInputDialog dialog = new NonEmptyInputDialog(DiscountsActivity.this);
				dialog.setListener(new NonEmptyInputDialog.InputListener() {
					@Override
					public void onInputEntered(String discountCode)
					{
						// The key check runs on the background handler, not on the UI thread.
						handler.post(new DiscountKeyChecker(discountCode, App.getInstance().getAccount().getId()));
					}
				});
				dialog.show();
			}
		});	
		
		adapter = new ChoiceListAdapter(DiscountsActivity.this, new ArrayList<PriceItem>(), this);
		listView  = (ListView) findViewById(Ids.discounts_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				ConfirmDialog dialog = new ConfirmDialog(DiscountsActivity.this, getString(Strings.deactivate_discount), null);
				dialog.setPositiveButton(Strings.msg_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				dialog.setNegativeButton(Strings.msg_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
				return false;
			}
		});


		loadingView  = findViewById(Ids.loading_panel);
		// The rotation is started once here; after that only the loading panel's visibility
		// changes.
		Animation anim = AnimationUtils.loadAnimation(this, Anims.rotate);
		View circleView = findViewById(Ids.center_icon);
		circleView.startAnimation(anim);

		emptyText = (TextView) findViewById(Ids.empty_discounts_text);
		headerText = (TextView) findViewById(Ids.current_discounts);
		
		// All three views start hidden. onResume shows the loading panel, and the loader's result
		// then picks the list or the empty text.
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		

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
	}



	@Override
	protected void onResume()
	{
		super.onResume();
		final App app = App.getInstance();
		tracker.setScreenName("DiscountsActivity");
		tracker.send(new AnalyticsEvent().build());
		app.onActivityResumed();
		// Reloads on every resume, replacing the list contents.
		loadActiveDiscounts();
	}


	@Override
	public void onRequestCompleted()
	{
	}


	@Override
	public void onRequestFailed()
	{
		
	}


	@Override
	public void onSecondaryClick(PriceItem item)
	{
		// Ignores the clicked item and clears the selected discount by storing an empty PriceItem,
		// then redraws so the adapter reflects the cleared selection.
		App.getInstance().setSelectedDiscount(new PriceItem());
		adapter.notifyDataSetChanged();
		
	}


	@Override
	public void onPrimaryClick(PriceItem item)
	{
		InfoDialog dialog = new InfoDialog(this, item);
		dialog.setListener(new InfoDialog.ConfirmListener() {
			
			@Override
			public void onConfirm(PriceItem confirmedItem)
			{
				// A discount that needs the user's position cannot be chosen while App has no
				// current location. In that case the maps error is shown and the screen stays
				// open.
				if (App.getInstance().getCurrentLocation()==null && confirmedItem.requiresPosition)
				{
					new ConfirmDialog(DiscountsActivity.this, getString(Strings.maps_api_error), null).show();
				}
				else
				{
					App.getInstance().setSelectedDiscount(confirmedItem);
					adapter.notifyDataSetChanged();
					finish();
				}
			}
		});
		dialog.show();
	}


	private Handler handler = null;


	private View loadingView;


	private void startHandlerThread()
	{
		handlerThread = new HandlerThread("DiscountsActivity", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Quitting the looper drops any queued loader or key check.
	 */
	private void stopHandlerThread()
	{
		if (handlerThread != null)
		{
			handlerThread.quit();
			handlerThread = null;
		}
	}

	private HandlerThread handlerThread = null;

}
