/*
 * Lets the caller pick an address from the saved history, enter a new one through
 * EnterAddressActivity, or delete a history entry on the server. Whichever way an address is
 * chosen, it goes back to the caller with RESULT_OK under the extra "address". The intent action
 * "ActionAddressFrom" sets the screen title and the extra key used with the entry screen; any
 * other action is handled as the destination. The history list is rebuilt from App each time the
 * screen resumes and after each successful delete.
 */
package com.quanenor.tma.ui.activity;

import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import app.dialog.ConfirmDialog;

import app.core.NetworkUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ui.list.TextOnlyListAdapter;

import api.ApiClient;
import api.DialogUtils;

import responses.AddressResponse;

import model.Address;

public class SelectAddressActivity extends Activity {
    private AnalyticsTracker tracker;
    /**
     * Raw adapter holding Address items, filled only by populateAddresses.
     */
    private ArrayAdapter addressAdapter;

    /**
     * Clears and refills the list from App's history, sorted with the most used addresses first; a
     * null history leaves the list empty.
     */
    protected void populateAddresses() {
        addressAdapter.clear();

        ArrayList<Address> historyAddresses = App.getInstance().getHistoryAddresses();

        if (historyAddresses != null) {
            Collections.sort(historyAddresses, new AddressComparator());
            for (Address elem : historyAddresses) {
                addressAdapter.add(elem);
            }
        }

        addressAdapter.notifyDataSetChanged();
    }

    /**
     * The extra EnterAddressActivity takes and returns this screen's address under: "addressFrom" for
     * "ActionAddressFrom", "addressTo" for any other action.
     */
    private String enteredAddressKey() {
        return getIntent().getAction().equals("ActionAddressFrom") ? "addressFrom" : "addressTo";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 are handled alike: the address the entry screen returned is added
        // to history and passed back to this screen's caller, and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra(enteredAddressKey());
            App.getInstance().addHistoryAddress(address);
            setResult(RESULT_OK, new Intent().putExtra("address", address));
            finish();
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra(enteredAddressKey());
            App.getInstance().addHistoryAddress(address);
            setResult(RESULT_OK, new Intent().putExtra("address", address));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().useSensorOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        tracker = App.getInstance().getTracker();
        setContentView(ResIds7F0B.activitySelectAddress);

        findViewById(ResIds7F08.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button newAddressButton = (Button) findViewById(ResIds7F08.newAddressButton);
        newAddressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the entry screen needs a network connection; without one
                // checkNetworkOrWarn returns false and nothing opens.
                if (NetworkUtils.checkNetworkOrWarn(SelectAddressActivity.this)) {
                    String action = getIntent().getAction();
                    // Any action other than "ActionAddressFrom" is sent on as "ActionAddressTo".
                    action = !action.equals("ActionAddressFrom") ? "ActionAddressTo" : "ActionAddressFrom";
                    startActivityForResult(
                            new Intent(SelectAddressActivity.this, EnterAddressActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .setAction(action)
                                    .putExtra(enteredAddressKey(), (Address) getIntent().getParcelableExtra("address")), 1
                    );
                }
            }
        });

        ((Button) findViewById(ResIds7F08.secondaryAddressButton)).setVisibility(View.GONE);

        // The adapter starts empty; onResume fills it through populateAddresses.
        addressAdapter = new TextOnlyListAdapter(this, new ArrayList<Address>());

        ListView addressList = (ListView) findViewById(ResIds7F08.historyAddressList);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A tapped history row is returned at once as the chosen address.
                setResult(RESULT_OK
                        , new Intent().putExtra("address", (Parcelable) addressAdapter.getItem(position)));
                finish();
            }
        });
        addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("rawtypes")
            public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
                ConfirmDialog dialog =
                        new ConfirmDialog(SelectAddressActivity.this, getString(StringIds.removeAddressQuestion), null);
                dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is looked up when OK is pressed, not at the time of the long
                        // press.
                        new RemoveAddressTask((Address) addressAdapter.getItem(position)).execute();
                    }
                });
                dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                });
                dialog.show();
                // The long press is consumed, so no item click follows it.
                return true;
            }
        });

        // The title follows the same action check as the extra key.
        TextView screenTitle = (TextView) findViewById(ResIds7F08.screenTitle);
        if (getIntent().getAction().equals("ActionAddressFrom")) {
            screenTitle.setText(getString(StringIds.addressFromTitle));
        } else {
            screenTitle.setText(getString(StringIds.addressToTitle));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("SelectAddressActivity");
        tracker.send(new AnalyticsEvent().build());
        App.getInstance().onActivityResumed();

        // Rebuilt on every resume so the list reflects history changed by other screens.
        populateAddresses();
    }

    /**
     * Orders addresses by usageCount, highest first. For counts 3 and 7, compare(3, 7) returns 7 -
     * 3 = 4, a positive value, so the address used 7 times sorts before the one used 3 times.
     */
    public static class AddressComparator implements Comparator<Address> {
        public int compare(Address left, Address right) {
            return compareByUsage(left, right);
        }

        public int compareByUsage(Address left, Address right) {
            return right.usageCount - left.usageCount;
        }
    }

    private class RemoveAddressTask extends AsyncTask<Void, Void, AddressResponse> {
        private Address address;

        public RemoveAddressTask(Address address) {
            this.address = address;
        }

        /**
         * Runs off the main thread with a new client from App's current account and API address.
         */
        protected AddressResponse removeAddress(Void... params) {
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            AddressResponse response = client.removeAddress(address);
            return response;
        }

        protected void onAddressRemoved(AddressResponse response) {
            super.onPostExecute(response);

            // Local history is changed only after the server reports success, then the list is
            // rebuilt; a failure or a null response is logged and shown through
            // DialogUtils.showError.
            if (response != null && response.isSuccess()) {
                App.getInstance().removeHistoryAddress(address);
                App.getInstance().showToast(StringIds.addressRemoved);
                populateAddresses();
            } else {
                Log.e("SelectAddressActivity", "RemoveHistoryAddress failed");
                DialogUtils.showError(SelectAddressActivity.this, response, null);
            }
        }

        @Override
        protected AddressResponse doInBackground(Void... params) {
            return removeAddress(params);
        }

        @Override
        protected void onPostExecute(AddressResponse response) {
            onAddressRemoved(response);
        }
    }
}
