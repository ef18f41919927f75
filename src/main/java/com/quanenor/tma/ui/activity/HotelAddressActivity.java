/*
 * Edits the address that App keeps as its default address. The screen opens on App's saved address
 * and lets the user replace it through a selection screen or change it in an edit dialog; Done
 * saves it only if it is valid. The address field is the central state: setAddress is the one path
 * that changes it, and it keeps the address label and the edit link in step. The option choices
 * and the note are kept locally, and nothing here saves them.
 */
package com.quanenor.tma.ui.activity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.dialog.EditTextDialog;
import app.dialog.MultiChoiceDialog;
import app.dialog.TextInputDialog;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import model.Address;
import model.Option;
import flow.OrderFlow.OrderFlowListener;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

/**
 * Lets the user pick and save the hotel address kept by App. The options and note rows have click
 * handlers but start hidden.
 */
public class HotelAddressActivity extends Activity implements OrderFlowListener {
    private TextView addressView;
    private TextView mapLinkView;
    private TextView selectedNamesView;
    private TextView noteView;
    private View itemsRow;
    private View noteRow;

    /**
     * Starts as an empty Address instead of null, so the Done button and the dialogs have an
     * object to work with before anything is picked.
     */
    private Address address = new Address();
    /**
     * A raw list of Option objects; updateItemsLabel casts each entry.
     */
    private ArrayList selectedItems = new ArrayList();
    private String note = null;

    private AnalyticsTracker tracker;

    /**
     * Each address change passes through here, and the edit link is shown only for a valid
     * address. It writes to addressView and mapLinkView, so it can only run after onCreate has
     * found them.
     */
    private void setAddress(Address address) {
        this.address = address;
        addressView.setText(address.toString());
        mapLinkView.setVisibility(this.address.isValid() ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes over the list returned by the dialog and appends the account's default option to it.
     * Nothing removes an earlier copy, so a list that already holds that option ends up holding it
     * twice.
     */
    private void setSelectedItems(ArrayList selectedItems) {
        this.selectedItems = selectedItems;

        Option defaultOption = App.getInstance().getAccountOption();
        if(defaultOption != null) {
            this.selectedItems.add(defaultOption);
        }

        updateItemsLabel();
    }

    private void updateItemsLabel() {
        String text = "";
        // Hidden options are skipped, but the separator test uses the position in the whole list:
        // [A, B, hidden C] gives "A, B, " and [hidden A, B] gives "B".
        for (int i = 0; i < selectedItems.size(); ++i) {
            if(!((Option) selectedItems.get(i)).hidden) {
                text += ((Option) selectedItems.get(i)).name;
                if (i < selectedItems.size() - 1)
                    text += ", ";
            }
        }
        selectedNamesView.setText(text);
    }

    @Override
    public void onRequestFailed() {
        // Sent through runOnUiThread so the error shows whichever thread reports the failure.
        runOnUiThread(new Runnable() {
            public void run() {
                App.getInstance().showConnectionError(HotelAddressActivity.this);
            }
        });
    }

    @Override
    public void onRequestCompleted() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the address row uses. A cancelled pick leaves the current
        // address in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra("address");
            setAddress(address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(App.getInstance().useSensorOrientation()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if(App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        tracker = App.getInstance().getTracker();

        setContentView(LayoutIds.activity_hotel);

        findViewById(ViewIds.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(ViewIds.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves to App only when the address passes isValid. The screen stays open in both
                // cases and only a toast tells the result.
                if(HotelAddressActivity.this.address.isValid()){
                    App.getInstance().setDefaultAddress(HotelAddressActivity.this.address);
                    App.getInstance().showToast(StringIds.hotel_address_saved);
                }else{
                    App.getInstance().showToast(StringIds.invalid_address);
                }
            }
        });

        this.addressView = (TextView) findViewById(ViewIds.tv_address);
        addressView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current address and an action string to the selection screen; its
                // answer comes back through onActivityResult with request code 1.
                Intent intent = new Intent(HotelAddressActivity.this, SelectAddressActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .setAction("ActionAddressFrom")
                        .putExtra("address", HotelAddressActivity.this.address);
                startActivityForResult(intent, 1);
            }
        });

        this.mapLinkView = (TextView) findViewById(ViewIds.tv_link);
        mapLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog edits the current address and returns an Address, which is applied
                // through setAddress so the link visibility is updated too.
                EditTextDialog dialog = new EditTextDialog(HotelAddressActivity.this, HotelAddressActivity.this.address);
                dialog.setListener(new EditTextDialog.OnItemEditedListener() {
                    @Override
                    public void onItemEdited(Address item) {
                        setAddress(item);
                    }
                });
                dialog.show();
            }
        });
        // Stays hidden until setAddress receives a valid address.
        mapLinkView.setVisibility(View.GONE);

        selectedNamesView = (TextView) findViewById(ViewIds.tv_items);

        this.itemsRow = findViewById(ViewIds.btn_choose);
        itemsRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog starts from the current selection, and its answer goes to
                // setSelectedItems.
                MultiChoiceDialog dialog = new MultiChoiceDialog(HotelAddressActivity.this, HotelAddressActivity.this.selectedItems);
                dialog.setListener(new MultiChoiceDialog.OnCheckedItemsListener() {
                    public void onItemsChosen(ArrayList items) {
                        setSelectedItems(items);
                    }
                });
                dialog.show();
            }
        });
        this.itemsRow.setVisibility(View.GONE);

        this.noteView = (TextView) findViewById(ViewIds.tv_note);
        this.noteRow = findViewById(ViewIds.row_note);
        this.noteRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entered text replaces note and is shown exactly as entered.
                TextInputDialog dialog = new TextInputDialog(HotelAddressActivity.this, HotelAddressActivity.this.note);
                dialog.setListener(new TextInputDialog.TextEnteredListener() {
                    public void onTextEntered(String text) {
                        HotelAddressActivity.this.note = text;
                        noteView.setText(HotelAddressActivity.this.note);
                    }
                });
                dialog.show();
            }
        });
        this.noteRow.setVisibility(View.GONE);

        // Loaded last, once all views have been found, because setAddress writes to them. With no
        // saved address the empty initial Address stays and the edit link stays hidden.
        Address hotelAddress = App.getInstance().getDefaultAddress();
        if(hotelAddress != null) {
            setAddress(hotelAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen to analytics on every resume.
        tracker.setScreenName("HotelAddressActivity");
        tracker.send(new AnalyticsEvent().build());
        App.getInstance().onActivityResumed();
    }
}
