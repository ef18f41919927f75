/*
 * Home screen with order, orders, history, profile or address, and contact buttons; hotel mode
 * picks which of them are shown. A background HandlerThread, started in onCreate and quit in
 * onDestroy, refreshes orders: each resume posts one fetch per order key held by the app. Results
 * return to the UI thread, which updates the order on code 1 or posts a removal on code 2.
 * Connection errors repost the fetch after 5 s, and removal drops the order from the app only
 * after the server accepts the update.
 */
package com.quanenor.tma.ui.activity;

import res.Ids;
import res.Layouts;
import res.Strings;

import travel.protocol.SingleItemResult;

import app.dialog.ItemListDialog;
import app.dialog.TextEntryDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.quanenor.tma.application.App;

import api.ApiClient;

import results.ErrorResult;

import model.OrderKey;

import flow.OrderFlow;

public class MainActivity extends Activity implements OrderFlow.OrderFlowListener {
  private static final String TAG = "MainActivity";

  /**
   * Bound to the background thread's looper, so every runnable posted to it runs in turn off the
   * UI thread.
   */
  private Handler handler = null;
  private HandlerThread handlerThread = null;
  private AnalyticsTracker tracker;

  private void startHandlerThread() {
    handlerThread = new HandlerThread("MainActivity", Thread.MAX_PRIORITY);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  /**
   * quit ends the looper and drops queued and delayed runnables, including pending fetch retries;
   * the handler field keeps its old value.
   */
  private void stopHandlerThread() {
    if (handlerThread != null) {
      handlerThread.quit();
      handlerThread = null;
    }
    handlerThread = null;
  }

  private void updateOrders() {
    // Reads the app's order keys on the UI thread; the single background thread then fetches them
    // one after another.
    for (OrderKey order : App.getInstance().getOrders().keySet()) {
      Log.d(TAG, "Update orderId=" + order.orderId);
      handler.post(new GetOrderDataRunnable(order));
    }
  }

  class GetOrderDataRunnable extends app.task.GetOrderDataRunnable {
    OrderKey order;
    SingleItemResult response;

    public GetOrderDataRunnable(OrderKey order) {
      // Passes the activity and the server config for the order's own server to the base fetch.
      super(order.orderId, MainActivity.this, App.getInstance().getServerConfig(order.serverId));
      this.order = order;
    }

    @Override
    public void onSuccess(SingleItemResult result) {
      Log.d("GetOrderDataRunnable", "GetOrderDataReplay orderId=" + order.orderId + " m_status=" + result.resultCode);
      // Kept in a field so the UI-thread runnable below can read it.
      response = result;
      MainActivity.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Code 1 updates the stored order, code 2 removes it, and any other code is ignored.
          if (response.resultCode == 1) {
            App.getInstance().updateOrder(order, response.item);
          }

          if (response.resultCode == 2) {
            Log.d("GetOrderDataRunnable", "Remove order from http server orderId=" + order.orderId);
            // Removal goes back to the background handler because it makes a network call.
            MainActivity.this.handler.post(new RemoveOrderRunnable(order));
          }
        }
      });
    }

    @Override
    public void onError(int reason) {
      // Only connection errors retry, every 5 s with no limit, until the thread quits; other
      // errors drop the fetch.
      if (reason == OrderFlow.ERROR_CONNECTION) {
        Log.e("GetOrderDataRunnable", "Failed to get order data for orderId=" + order.orderId + ". Try again!");
        MainActivity.this.handler.postDelayed(new GetOrderDataRunnable(order), 5000);
      }
    }
  }

  class RemoveOrderRunnable implements Runnable {
    OrderKey order;

    public RemoveOrderRunnable(OrderKey order) {
      this.order = order;
    }

    @Override
    public void run() {
      ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
      // Sends an order update with the value 2 and no other data, using the app's account.
      ErrorResult response = client.updateOrder(order, 2, null, null, null, null);
      if (response != null && response.isSuccess()) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Runs on the UI thread, the same thread where updateOrders reads the order map.
            App.getInstance().getOrders().remove(order);
          }
        });
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (App.getInstance().useSensorOrientation())
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    if (App.getInstance().isHotelMode())
      getWindow().addFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    tracker = App.getInstance().getTracker();
    setContentView(Layouts.activity_main);

    // The thread must exist before onResume, because updateOrders posts to its handler.
    startHandlerThread();

    Button orderButton = findViewById(Ids.order_button);
    Button flightButton = findViewById(Ids.flight_button);
    View.OnClickListener orderListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, NewOrderActivity.class);
        // In hotel mode a default address, when set, is passed to the new order screen as the
        // starting address.
        if (App.getInstance().isHotelMode() && App.getInstance().getDefaultAddress() != null)
          intent.putExtra("address_from", App.getInstance().getDefaultAddress());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    };
    // Only one of the two order buttons is shown; both open the new order screen.
    if (App.getInstance().isHotelMode()) {
      flightButton.setOnClickListener(orderListener);
      flightButton.setVisibility(View.VISIBLE);
      orderButton.setVisibility(View.GONE);
    }
    else {
      orderButton.setOnClickListener(orderListener);
      orderButton.setVisibility(View.VISIBLE);
      flightButton.setVisibility(View.GONE);
    }

    Button currentOrdersButton = findViewById(Ids.current_orders_button);
    currentOrdersButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, CurrentOrdersActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
    });

    Button historyButton = findViewById(Ids.history_orders_button);
    // History stays hidden when it is disabled or in hotel mode.
    if (!App.getInstance().isHistoryEnabled() || App.getInstance().isHotelMode())
      historyButton.setVisibility(View.GONE);
    else
      historyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(MainActivity.this, HistoryOrdersListActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
      });

    Button myProfileButton = findViewById(Ids.my_profile_button);
    View addressButton = findViewById(Ids.address_button);
    // Hotel mode swaps the profile button for an address button guarded by an access code.
    if (App.getInstance().isHotelMode()) {
      myProfileButton.setVisibility(View.GONE);
      addressButton.setVisibility(View.VISIBLE);
      addressButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showAddressPicker();
        }
      });
    }
    else {
      myProfileButton.setVisibility(View.VISIBLE);
      addressButton.setVisibility(View.GONE);
      myProfileButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(MainActivity.this, MyProfileActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
      });
    }

    Button appSelectButton = findViewById(Ids.app_select_button);
    appSelectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // More than one account shows a list of them. Otherwise the contact number is called, or an
        // error is shown when there is none.
        if (App.getInstance().getAccounts().size() > 1)
          new ItemListDialog(MainActivity.this).show();
        else {
          String value = App.getInstance().getContactNumber();
          if (value != null && !value.isEmpty())
            App.getInstance().callNumber(value);
          else
            App.getInstance().showToast(Strings.errorSelect);
        }
      }
    });
    // Hotel mode also hides the account and contact button.
    if (App.getInstance().isHotelMode())
      appSelectButton.setVisibility(View.GONE);

    App.getInstance().onMainScreenCreated();
  }

  /**
   * Opens the hotel address screen only when the typed text equals the app's access code exactly;
   * any other text shows a toast.
   */
  public void showAddressPicker() {
    TextEntryDialog dialog = new TextEntryDialog(MainActivity.this);
    dialog.setListener(new TextEntryDialog.TextSubmitListener() {
      @Override
      public void onSubmit(String s) {
        if (s.equals(App.getInstance().getAccessCode())) {
          startActivity(new Intent(MainActivity.this, HotelAddressActivity.class)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        else {
          App.getInstance().showToast(Strings.wrongCode);
        }
      }
    });
    dialog.show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Quitting the thread also stops any fetch retries still waiting in its queue.
    stopHandlerThread();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    tracker.setScreenName(TAG);
    tracker.send(new AnalyticsEvent().build());

    App.getInstance().onMainScreenResumed();
    // Runs on every resume, so returning to this screen fetches every order again.
    updateOrders();
  }

  @Override
  public void onRequestFailed() {
    // Posts to the UI thread so the connection error is shown there, whatever thread reports the
    // failure.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        App.getInstance().showConnectionError(MainActivity.this);
      }
    });
  }

  @Override
  public void onRequestCompleted() {
  }
}
