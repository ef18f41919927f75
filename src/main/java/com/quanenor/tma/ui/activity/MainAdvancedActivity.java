/*
 * Keeps the order choices in fields as the user makes them. Addresses come back from
 * SelectAddressActivity through onActivityResult, and the price mode and service details come from
 * view listeners. The order button hands control to ActiveOrderDialogs, and sendOrder later packs
 * the fields into the intent for NewOrderAdvancedActivity. A Timer started in onCreate is
 * cancelled in onDestroy.
 */
package com.quanenor.tma.ui.activity;

import app.core.ActiveOrderDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.Drawer;
import com.quanenor.tma.ui.view.FixyView;
import com.quanenor.tma.ui.view.OtherServicesView;

import java.util.Timer;

import model.Address;

/**
 * Main menu of the advanced interface: the side menu, the pickup and destination, the price mode,
 * the other services and the taxi info panel. Ordering runs the checks of ActiveOrderDialogs, which
 * then call sendOrder to open the order form with what was chosen here.
 */
public class MainAdvancedActivity extends Activity {
  /** Hidden by HideViewTimerTask a few seconds after the screen opens. */
  View announcementText;
  /**
   * Cancelled in onDestroy, so no scheduled task runs after the screen is gone.
   */
  private Timer timer;
  private Drawer drawer;
  private TextView fromView, toView;
  /**
   * Both start as empty Address objects, never null, so hasBothAddresses and sendOrder work before
   * any address is chosen.
   */
  private Address fromAddress = new Address(), toAddress = new Address();
  /** FixyView starts in mode 2 without reporting it. */
  private int fixyMode = 2;
  private OtherServicesView otherServices;
  /**
   * Set only by OtherServicesView's listener, so it stays empty until the selection first changes.
   */
  private String serviceDetails = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_advanced);
    drawer = findViewById(R.id.drawer);

    announcementText = findViewById(R.id.announcement_text);
    timer = new Timer();
    // Fires once, 5000 ms after creation, on the Timer's own thread.
    timer.schedule(new HideViewTimerTask(this), 5000);

    fromView = findViewById(R.id.from_address);
    toView = findViewById(R.id.to_address);
    // The picker answers with the chosen address under "address"; request 1 is the pickup, 2 the
    // destination.
    fromView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivityForResult(new Intent(MainAdvancedActivity.this, SelectAddressActivity.class)
            .setAction("ActionAddressFrom").putExtra("address", fromAddress), 1);
      }
    });
    toView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivityForResult(new Intent(MainAdvancedActivity.this, SelectAddressActivity.class)
            .setAction("ActionAddressTo").putExtra("address", toAddress), 2);
      }
    });
    // CurrentOrdersActivity passes the addresses of an order to repeat.
    setAddresses(getIntent().getParcelableExtra("address_from"),
        getIntent().getParcelableExtra("address_to"));

    ((FixyView) findViewById(R.id.fixy_view)).setListener(new FixyView.ModeListener() {
      @Override
      public void onModeChanged(int mode) {
        // Only stored here; it is read when sendOrder builds the intent.
        fixyMode = mode;
      }
    });
    otherServices = findViewById(R.id.other_services);
    otherServices.setListener(new OtherServicesView.SelectionListener() {
      @Override
      public void onSelectionChanged(int mode, String value) {
        // The mode argument is dropped here because getMode asks the view again when the order is
        // sent.
        serviceDetails = value;
      }
    });

    findViewById(R.id.order_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new ActiveOrderDialogs(MainAdvancedActivity.this).showIfNeeded();
      }
    });
    App.getInstance().onMainScreenCreated();
  }

  /**
   * A null argument leaves that side unchanged, so one call can set either address or both. The
   * text view shows Address.toString.
   */
  private void setAddresses(Address from, Address to) {
    if (from != null) {
      fromAddress = from;
      fromView.setText(from.toString());
    }
    if (to != null) {
      toAddress = to;
      toView.setText(to.toString());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      Address address = data.getParcelableExtra("address");
      // Request 1 fills the pickup and request 2 the destination. Any other code passes null for
      // both and changes nothing, and a pick that doesn't return RESULT_OK is ignored.
      setAddresses(requestCode == 1 ? address : null, requestCode == 2 ? address : null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshed on every resume, so the drawer shows the current count after the user returns from
    // another screen.
    drawer.setCurrentOrdersNumber(App.getInstance().getActiveOrderCount());
    App.getInstance().onMainScreenResumed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    timer.cancel();
  }

  public boolean hasBothAddresses() {
    return fromAddress.isValid() && toAddress.isValid();
  }

  /** The other service chosen: 0 none, 1 to 4 its mode (OtherServicesView). */
  public int getMode() {
    return otherServices.getMode();
  }

  /** Opens the order form with the addresses, the price mode and the other service chosen here. */
  public void sendOrder() {
    // The service mode is read from the view at this moment, while the details and fixyMode are
    // the last values the listeners reported.
    startActivity(new Intent(this, NewOrderAdvancedActivity.class)
        .putExtra("address_from", fromAddress)
        .putExtra("address_to", toAddress)
        .putExtra("selection_type", 1)
        .putExtra("fixy_mode", fixyMode)
        .putExtra("service_type", getMode())
        .putExtra("service_details", serviceDetails));
  }
}
