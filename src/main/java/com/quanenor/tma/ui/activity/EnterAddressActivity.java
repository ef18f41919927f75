/*
 * Lets the user fill in a From address, up to two Via addresses and a To address, and returns them
 * to the calling activity. An address can come from typing against a filtered suggestion list,
 * from picking a point in IndicateAddressActivity, or from reverse-geocoding the last known
 * location. currentAction names the field being edited; setCurrentField updates it, highlights
 * that field, refilters the suggestions and shows the location button only for From. Every
 * accepted address goes through storeAddress into the addresses map, keyed by field action, and
 * then finishWithResult and advanceToNextField decide whether to return or move on. Typing into a
 * field, or setting its text in code, makes that field current through its TextWatcher, so storing
 * an address also moves currentAction to the field it was shown in.
 */
package com.quanenor.tma.ui.activity;

import ids.DrawableIds;
import ids.LayoutIds;
import app.ids.StringIds;
import ids.ViewIds;

import geocoding.AddressListener;
import geocoding.ReverseGeocodeTask;

import list.MinuteRanges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.Coordinate;
import app.core.LocationHelper;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.ExpandedListView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import model.Address;

/**
 * Activity for entering an address.
 *
 * Provides an interface for selecting the from, via and to addresses by
 * entering them manually.
 */
public class EnterAddressActivity extends Activity implements AddressListener {


    /**
     * These four strings serve as keys in addresses, as values of currentAction and
     * requestedAction, and as the intent action sent to IndicateAddressActivity, so they must stay
     * distinct.
     */
    private static final String ActionAddressFrom = "ActionAddressFrom";
    private static final String ActionAddressVia1 = "ActionAddressVia1";
    private static final String ActionAddressVia2 = "ActionAddressVia2";
    private static final String ActionAddressTo = "ActionAddressTo";

    /**
     * Taken from App in onCreate and used in onResume to report the screen.
     */
    private AnalyticsTracker tracker;

    /**
     * Stores the addresses of this activity.
     * Addresses are identified by the action of their field.
     */
    HashMap<String, Address> addresses = new HashMap<>();
    /**
     * Delays filtering of the displayed results.
     */
    Timer filterTimer = null;

    /**
     * Assigned in onCreate; showAddress and highlightField pick one of them by action, and any
     * action other than From, Via1 or Via2 falls through to the To views.
     */
    EditText fromField, via1Field, via2Field, toField;
    ImageView fromClearIcon, via1ClearIcon, via2ClearIcon, toClearIcon;
    /**
     * addViaButton and viaControlsButton are only shown or hidden by updateViaRows; the Via rows
     * are added through addViaButtonTop.
     */
    ImageButton fromButton, addViaButton, via1Button, removeVia1Button, via2Button, removeVia2Button, toButton,
            addViaButtonTop, viaControlsButton;
    RelativeLayout listContainer;
    /**
     * The adapter behind suggestionList; scheduleFilter runs its filter with the text of the
     * current field.
     */
    MinuteRanges addressAdapter;
    /**
     * Set to this activity in onCreate, so reverse-geocoding results from the location button come
     * back to onAddressChosen.
     */
    protected AddressListener listener;
    private View locationButton;
    /**
     * The field that typed text, suggestion taps, map picks and located addresses apply to; it is
     * first set in onCreate before any other method reads it.
     */
    String currentAction;
    /**
     * The field the caller asked for (the intent's action); picking its address also ends the activity.
     */
    String requestedAction;
    /**
     * Number of visible Via rows, kept between 0 and 2 by the add button's Math.min and by the two
     * remove buttons.
     */
    int viaCount = 0;

    ExpandedListView suggestionList;


    /**
     * Handles when an item is clicked.
     */
    BroadcastReceiver itemSelectedReceiver = new BroadcastReceiver() {

        // Receives the suggestion adapter's item-selected broadcast while the activity is resumed.
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both extras default to -1, which fails the range checks below, so a broadcast
        	// without them is ignored.
        	int viewType = intent.getIntExtra("viewType", -1);
        	int itemPosition = intent.getIntExtra("itemPosition", -1);
        	
        	// View type 0 copies the item's text into the current field, view type 1 selects the item
        	if(viewType == 0){
	        	// The position is checked against the list's current count because the list may
	        	// have been refiltered since the tap; an out-of-range position does nothing.
	        	if(itemPosition >= 0 && itemPosition < suggestionList.getCount()){
        			Address address = (Address)suggestionList.getItemAtPosition(itemPosition);
        			
	        		// Setting the text fires the field's TextWatcher, which keeps this field
	        		// current and refilters the suggestions with the new text; no address is
	        		// stored here.
	        		if(currentAction.equals(ActionAddressFrom)){
	        			fromField.setText(address.getFormattedAddress());
	        			// The cursor is placed after the last character so the user can keep
	        			// typing.
	        			fromField.setSelection(address.getFormattedAddress().length());
	        		}
	        		else if(currentAction.equals(ActionAddressVia1)){
	        			via1Field.setText(address.getFormattedAddress());
	        			via1Field.setSelection(address.getFormattedAddress().length());
	        		}
	        		else if(currentAction.equals(ActionAddressVia2)){
	        			via2Field.setText(address.getFormattedAddress());
	        			via2Field.setSelection(address.getFormattedAddress().length());
	        		}
	        		else{
	        			toField.setText(address.getFormattedAddress());
	        			toField.setSelection(address.getFormattedAddress().length());
	        		}
	        	}
        	}
        	else if (viewType == 1){
	        	// Selecting stores the address and then either finishes or moves to the next
	        	// field, as selectAddress does for every other source.
	        	if(itemPosition >= 0 && itemPosition < suggestionList.getCount()){
        			Address address = (Address)suggestionList.getItemAtPosition(itemPosition);
	        		selectAddress(address);
	        	}
        	}
        }
    };

    /**
     * Finishes this activity, recording the addresses entered into the result of
     * this intent-receiver
     */
    private void finishWithResult() {
        // Only the To field or the requested field ends the activity. From any other field this does
        // nothing, so callers may call it after every selection.
        if(currentAction.equals(ActionAddressTo) || currentAction.equals(requestedAction)){
            // Fields that never got an address have no map entry, so their extras are put as null.
            Intent resultIntent = new Intent();

            resultIntent.putExtra("addressFrom", addresses.get(ActionAddressFrom));
            resultIntent.putExtra("addressTo", addresses.get(ActionAddressTo));
            resultIntent.putExtra("addressVia1", addresses.get(ActionAddressVia1));
            resultIntent.putExtra("addressVia2", addresses.get(ActionAddressVia2));


            // finish only ends this activity; advanceToNextField still runs afterwards in
            // selectAddress and onActivityResult.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        }

    }

    /**
     * Filters the list of displayed places, by calling getFilter().filter() on
     * the addressAdapter. If this is called multiple times in quick succession,
     * only the final call will have actual effect.
     *
     * @param query The search query
     */
    private void scheduleFilter(final String query) {
        // Cancelling the previous timer drops its pending filter run, which is what makes only the
        // last of several quick calls take effect.
        if (filterTimer != null)
            filterTimer.cancel();
        // A cancelled Timer cannot be rescheduled, so each call creates a new one.
        filterTimer = new Timer();
        // The filter runs on the timer's own thread 100 ms later; for example typing "a" and then
        // "ab" within 100 ms filters only "ab".
        filterTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                addressAdapter.getFilter().filter(query);
            }
        }, 100);
    }

    /**
     * Returns the address corresponding to the currently selected field.
     */
    private Address currentAddress() {
        // Returns null when the current field has no stored address yet.
        return addresses.get(currentAction);
    }

    /**
     * Adjusts the list view height to be the same as listContainer height
     */
    private void adjustListHeight() {

        // listContainer is assigned in onCreate before this is called, so this return only
        // protects against an early call.
        if (listContainer == null)
            return;

        // The container's height is only known after layout, so the work waits for the next global
        // layout pass.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (suggestionList != null) {

                    // The listener removes itself on its first run, so the maximum height is set
                    // once and later layout passes leave it alone.
                    listContainer.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(
                                    this);
                    // Caps the list at the container's measured height so the suggestions stay
                    // inside the area reserved for them.
                    suggestionList.setMaxHeight(listContainer.getMeasuredHeight());
                    suggestionList.invalidate();
                }
            }
        };
        listContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    /**
     * Stores an address recieved by some means (either by search, lookup of address at
     * some location, or by indicating on a map).
     *
     * @param newAddress The address recieved.
     * @param action The action of the field the address belongs to
     */
    private void storeAddress(Address newAddress, String action) {

        // Null, invalid or unkeyed addresses are dropped without changing the field or the map.
        if (newAddress == null || !newAddress.isValid() || action == null)
            return;

        // The address is shown before it is put into the map; setting the text fires the field's
        // TextWatcher, which makes this field current.
        showAddress(newAddress, action);
        // A second address for the same field replaces the first.
        addresses.put(action, newAddress);
    }

    /**
     * Shows the address in the address field.
     */
    private void showAddress(Address address, String action) {
    	
        // The clear icon's visibility follows address.toString(), not the formatted text that is
        // written into the field.
        int newVisibility = address.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE;

        if(action.equals(ActionAddressFrom)){
            fromField.setText(address.getFormattedAddress());
            // The cursor goes after the new text.
            fromField.setSelection(fromField.getText().length());        	
            fromClearIcon.setVisibility(newVisibility);
        }
        else if(action.equals(ActionAddressVia1)) {
            via1Field.setText(address.getFormattedAddress());
            via1Field.setSelection(via1Field.getText().length());
            via1ClearIcon.setVisibility(newVisibility);
        }
        else if(action.equals(ActionAddressVia2)) {
            via2Field.setText(address.getFormattedAddress());
            via2Field.setSelection(via2Field.getText().length());
            via2ClearIcon.setVisibility(newVisibility);
        }
        else {
            toField.setText(address.getFormattedAddress());
            toField.setSelection(toField.getText().length());
            toClearIcon.setVisibility(newVisibility);
        }
    }

    /**
     * Marks the field for action as selected, focuses it and refilters the suggestions with that
     * field's text.
     */
    private void highlightField(String action){

        // Both drawables are loaded again on each call, so a fresh highlight drawable is used
        // every time.
        Drawable highlight = ContextCompat.getDrawable(this, DrawableIds.field_background_highlight);
        Drawable lowlight = ContextCompat.getDrawable(this, DrawableIds.field_background_normal);

        RelativeLayout fromLayout = findViewById(ViewIds.address_from_layout);
        RelativeLayout via1Layout = findViewById(ViewIds.address_via1_layout);
        RelativeLayout via2Layout = findViewById(ViewIds.address_via2_layout);
        RelativeLayout toLayout = findViewById(ViewIds.address_to_layout);

        // All four backgrounds are reset before one is highlighted, so only one field ever looks
        // selected.
        // Each view gets its own copy, since a drawable keeps one set of bounds and one callback.
        fromLayout.setBackground(lowlight);
        // Each layout gets its own drawable copy through getConstantState().newDrawable(), so the
        // four views do not share one drawable.
        via1Layout.setBackground(lowlight.getConstantState().newDrawable());
        via2Layout.setBackground(lowlight.getConstantState().newDrawable());
        toLayout.setBackground(lowlight.getConstantState().newDrawable());

        // Exactly one of the four branches runs, and the final else also covers any unrecognised
        // action.
        if(action.equals(ActionAddressFrom)){
            fromLayout.setBackground(highlight);
            fromField.requestFocus();

			// An empty field is filtered with a single space rather than an empty string, while
			// typed text is used exactly as entered.
			if(fromField.getText().length() == 0) {
				scheduleFilter(" ");
			}
			else
				scheduleFilter(fromField.getText().toString());
        }
        else if(action.equals(ActionAddressVia1)) {
            via1Layout.setBackground(highlight);
            via1Field.requestFocus();

			if(via1Field.getText().length() == 0) {
				scheduleFilter(" ");
			}
			else
				scheduleFilter(via1Field.getText().toString());
        }
        else if(action.equals(ActionAddressVia2)) {
            via2Layout.setBackground(highlight);
            via2Field.requestFocus();

			if(via2Field.getText().length() == 0) {
				scheduleFilter(" ");
			}
			else
				scheduleFilter(via2Field.getText().toString());
        }
        else { // "ActionAddressTo"
            toLayout.setBackground(highlight);
            toField.requestFocus();

			if(toField.getText().length() == 0) {
				scheduleFilter(" ");
			}
			else
				scheduleFilter(toField.getText().toString());
        }
    }

    /**
     * Shows the Via rows that match viaCount and keeps the two Via buttons out of sight whenever
     * any Via row is shown.
     */
    private void updateViaRows(){

        LinearLayout via1Row = findViewById(ViewIds.via1_row);
        LinearLayout via2Row = findViewById(ViewIds.via2_row);

        // With no Via rows, both buttons are GONE and take no space.
        if(viaCount == 0){
            via1Row.setVisibility(View.GONE);
            via2Row.setVisibility(View.GONE);
            addViaButton.setVisibility(View.GONE);
            viaControlsButton.setVisibility(View.GONE);
        }
        else{
            // Once at least one Via row is shown, INVISIBLE keeps the buttons' space in the layout
            // while hiding them.
            addViaButton.setVisibility(View.INVISIBLE);
            viaControlsButton.setVisibility(View.INVISIBLE);
            // Only the counts 1 and 2 change the rows; any other value leaves them as they were.
            if(viaCount == 1){
                via1Row.setVisibility(View.VISIBLE);
                via2Row.setVisibility(View.GONE);
            }
            else if(viaCount == 2){
                via1Row.setVisibility(View.VISIBLE);
                via2Row.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the map picker for one field; its result comes back in onActivityResult under request
     * code 2.
     */
    private void startIndicateAddress(String action){

        // The field becomes current before the picker opens, so the returned address is stored in
        // the field that was picked for.
        setCurrentField(action);

        // The current address, which may be null, is passed as the "address" extra, and the action
        // tells the picker which field it serves.
        startActivityForResult(
                new Intent(EnterAddressActivity.this,
                        IndicateAddressActivity.class)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .setAction(action)
                        .putExtra("address",
                                currentAddress()), 2);

    }

    /**
     * Every change of field goes through here; it is also run by each field's click, focus and
     * text-change listeners, so it can run several times for one user action.
     */
    private void setCurrentField(String action){
        // currentAction is assigned before highlightField so that anything triggered by
        // requestFocus already sees the new field.
        currentAction = action;
        highlightField(action);
        updateViaRows();

        // The location button is shown only while From is current, so a located address can only
        // fill From.
        if(action.equals(ActionAddressFrom))
            locationButton.setVisibility(View.VISIBLE);
        else
            locationButton.setVisibility(View.GONE);
    }

    /**
     * Moves to the field after the current one, skipping Via rows that are hidden; when To is
     * current it does nothing.
     */
    private void advanceToNextField(){
        if(currentAction.equals(ActionAddressFrom)){
            // For example, with viaCount 0 the next field after From is To, and with viaCount 1 or
            // 2 it is Via1.
            if(viaCount > 0)
                setCurrentField(ActionAddressVia1);
            else
                setCurrentField(ActionAddressTo);
        }
        else if(currentAction.equals(ActionAddressVia1)){
            // With viaCount 2 the next field after Via1 is Via2; any count other than 1 goes to
            // Via2.
            if(viaCount == 1)
                setCurrentField(ActionAddressTo);
            else
                setCurrentField(ActionAddressVia2);
        }
        else if(currentAction.equals(ActionAddressVia2)){
            setCurrentField(ActionAddressTo);
        }
    }

    /**
     * Called when an address has been identified by reverse lookup.
     *
     * This method is part of the AddressListener interface and should not be
     * called to handle selecting an address by a different means.
     */
    @Override
    public void onAddressChosen(Address address) {
        // The address goes into whichever field is current when the result arrives; this does not
        // finish the activity, even when To is current.
        storeAddress(address, currentAction);

        // Advancing is the only follow-up here, so a located From address moves on to Via1 or To.
        advanceToNextField();
    }

    /**
     * Stores an address selected explicitly by user action (such as clicking
     * on it in the corresponding list, or indicating on the map), returns the
     * addresses if it was the destination, and advances to the next address input.
     */
    public void selectAddress(Address address) {

        // currentAction is read when this runs; storeAddress keeps that field current because
        // showAddress writes to the same field.
        storeAddress(address, currentAction);
        // Finishing must come before advancing: advanceToNextField never leaves the To field, so
        // finishWithResult only fires when To or the requested field was current. In the reverse
        // order, selecting a Via2 address would move to To and then finish at once.
        finishWithResult();
        // After finishWithResult has called finish, this still moves the highlight to the next
        // field, which has no further effect on the result.
        advanceToNextField();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used by startIndicateAddress; results for other codes and
        // non-OK results are ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The picker returns its address under the same "address" key this activity sends.
                Address address = data
                        .getParcelableExtra("address");

                // A missing address leaves every field unchanged.
                if (address != null) {
                    // This follows the same store, finish and advance order as selectAddress.
                    storeAddress(address, currentAction);
                    finishWithResult();
                    advanceToNextField();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent's action picks both the field to start on and the field whose selection ends
        // the activity.
        super.onCreate(savedInstanceState);

        Intent callingIntent = getIntent();
        String firstAction = callingIntent.getAction();
        // For example, with requestedAction From, picking a From address returns at once without
        // going on to Via or To.
        requestedAction = firstAction;

        // Orientation and window flags are set before setContentView.
        if (App.getInstance().useSensorOrientation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The listener must be set before the location button can be used, since the
        // reverse-geocoding task reports to it.
        listener = this;
        tracker = App.getInstance().getTracker();

        // Every findViewById below depends on this layout being set first.
        setContentView(LayoutIds.activity_enter_address);

        View mainLayout = findViewById(ViewIds.main_layout);

        // A tap on the background ends the activity without setting a result, so the caller gets
        // the default cancelled result.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        /*
		 * Set up add via button
		 */

        addViaButtonTop = (ImageButton) findViewById(ViewIds.add_via_button_top);
        // Each tap adds one Via row, up to the two that exist.
        addViaButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two via rows at most.
                viaCount = Math.min(viaCount + 1, 2);
                updateViaRows();
            }
        });


        /*
		 * Set up clear buttons
		 */

        fromClearIcon = (ImageView) findViewById(
                ViewIds.from_clear_icon);
        // The clear icons start hidden; afterTextChanged and showAddress show them once their
        // field has text.
        fromClearIcon.setVisibility(View.INVISIBLE);
        // Clearing only empties the text; the field's entry in addresses stays until another
        // address replaces it.
        fromClearIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptying the text also fires the TextWatcher, which makes this field
                        // current and filters with an empty query.
                        fromField.setText("");
                        fromClearIcon.setVisibility(View.INVISIBLE);
                    }
                });

        via1ClearIcon = (ImageView) findViewById(
                ViewIds.via1_clear_icon);
        via1ClearIcon.setVisibility(View.INVISIBLE);
        via1ClearIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        via1Field.setText("");
                        via1ClearIcon.setVisibility(View.INVISIBLE);
                    }
                });

        via2ClearIcon = (ImageView) findViewById(
                ViewIds.via2_clear_icon);
        via2ClearIcon.setVisibility(View.INVISIBLE);
        via2ClearIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        via2Field.setText("");
                        via2ClearIcon.setVisibility(View.INVISIBLE);
                    }
                });


        toClearIcon = (ImageView) findViewById(
                ViewIds.to_clear_icon);
        toClearIcon.setVisibility(View.INVISIBLE);
        toClearIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toField.setText("");
                        toClearIcon.setVisibility(View.INVISIBLE);
                    }
                });


        // These two buttons get no listeners here; only updateViaRows changes them.
        viaControlsButton = findViewById(ViewIds.via_controls_button);
        addViaButton = findViewById(ViewIds.add_via_button);

        removeVia1Button = findViewById(ViewIds.remove_via1_button);
        removeVia1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each remove button lowers the count by one, whichever via row it belongs
                        // to; the address of the row that goes is dropped.
                        viaCount--;
                        // For example, from two Via rows either remove button leaves one and drops
                        // the Via2 address, and from one row it leaves none and drops Via1; the
                        // field texts are not cleared.
                        addresses.remove(viaCount == 0 ? ActionAddressVia1 : ActionAddressVia2);
                        updateViaRows();
                    }
                });

        removeVia2Button = findViewById(ViewIds.remove_via2_button);
        removeVia2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the same rule as the first remove button, so both buttons do the
                        // same thing.
                        viaCount--;
                        addresses.remove(viaCount == 0 ? ActionAddressVia1 : ActionAddressVia2);
                        updateViaRows();
                    }
                });

        // The four indicate buttons differ only in which field the picker is opened for.
        fromButton = findViewById(ViewIds.indicate_from_button);
        fromButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIndicateAddress(ActionAddressFrom);
                    }
                }
        );

        via1Button = findViewById(ViewIds.indicate_via1_button);
        via1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIndicateAddress(ActionAddressVia1);
                    }
                }
        );

        via2Button = findViewById(ViewIds.indicate_via2_button);
        via2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIndicateAddress(ActionAddressVia2);
                    }
                }
        );

        toButton = findViewById(ViewIds.indicate_to_button);
        toButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIndicateAddress(ActionAddressTo);
                    }
                }
        );

        suggestionList = findViewById(ViewIds.suggestion_list);
        // The adapter is built with the app's search address object and attached to suggestionList
        // before any filter can run.
        addressAdapter = new MinuteRanges(this, true, App
                .getInstance().getSearchAddress());

        addressAdapter.setListView(suggestionList);
        // The location bias value is passed to the adapter unchanged.
        addressAdapter.setLocationBias(1);

        suggestionList.setAdapter(addressAdapter);
        listContainer = findViewById(ViewIds.list_container);

        final TextView titleText = findViewById(ViewIds.title_text);
        // The title is set from a string resource id.
        titleText.setText(StringIds.enter_address_title);

        fromField = (EditText) findViewById(ViewIds.from_field);
        // The four field set-ups below are the same apart from their field, clear icon and action.
        fromField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any text change, whether typed or set in code, first makes this field current,
                // which also refilters with the text from before the change.
                setCurrentField(ActionAddressFrom);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the new text: hidden when empty and shown otherwise.
                int visibility = (s.length() > 0) ? View.VISIBLE : View.INVISIBLE;
                fromClearIcon.setVisibility(visibility);
                if (s.length() > 0) {
                    // An empty field is filtered with an empty string here, unlike highlightField,
                    // which uses a single space.
                    scheduleFilter(s.toString());
                } else {
                    scheduleFilter("");
                }
            }
        });

        fromField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, a single suggestion is taken as the choice; with zero or several
                // nothing is selected.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // getChildCount counts the list's child views on screen, not the adapter's
                    // items.
                    if (suggestionList.getChildCount() == 1) {
                        Address singleItem = (Address) suggestionList.getItemAtPosition(0);
                        selectAddress(singleItem);
                    }
                    // Returning false leaves the Done key unconsumed, so its default handling
                    // still runs.
                    return false;
                }
                return false;
            }
        });

        // Need to add these to highlight when clicked
        fromField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on a field that already has focus does not change focus, so this
                // listener is what selects the field in that case.
                setCurrentField(ActionAddressFrom);
            }
        });

        fromField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing; only the field that gains focus changes
                // currentAction.
                if (hasFocus){
                    setCurrentField(ActionAddressFrom);
                }
            }
        });

        via1Field = (EditText) findViewById(ViewIds.via1_field);
        via1Field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setCurrentField(ActionAddressVia1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int visibility = (s.length() > 0) ? View.VISIBLE : View.INVISIBLE;
                via1ClearIcon.setVisibility(visibility);
                if (s.length() > 0) {
                    scheduleFilter(s.toString());
                } else {
                    scheduleFilter("");
                }
            }
        });

        via1Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (suggestionList.getChildCount() == 1) {
                        Address singleItem = (Address) suggestionList.getItemAtPosition(0);
                        selectAddress(singleItem);
                    }
                    return false;
                }
                return false;
            }
        });

        // Need to add these to highlight when clicked
        via1Field.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentField(ActionAddressVia1);
            }
        });

        via1Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    setCurrentField(ActionAddressVia1);
                }
            }
        });

        via2Field = (EditText) findViewById(ViewIds.via2_field);
        via2Field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setCurrentField(ActionAddressVia2);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int visibility = (s.length() > 0) ? View.VISIBLE : View.INVISIBLE;
                via2ClearIcon.setVisibility(visibility);
                if (s.length() > 0) {
                    scheduleFilter(s.toString());
                } else {
                    scheduleFilter("");
                }
            }
        });

        via2Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (suggestionList.getChildCount() == 1) {
                        Address singleItem = (Address) suggestionList.getItemAtPosition(0);
                        selectAddress(singleItem);
                    }
                    return false;
                }
                return false;
            }
        });

        // Need to add these to highlight when clicked
        via2Field.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentField(ActionAddressVia2);
            }
        });

        via2Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    setCurrentField(ActionAddressVia2);
                }
            }
        });

        toField = (EditText) findViewById(ViewIds.to_field);
        toField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setCurrentField(ActionAddressTo);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int visibility = (s.length() > 0) ? View.VISIBLE : View.INVISIBLE;
                toClearIcon.setVisibility(visibility);
                if (s.length() > 0) {
                    scheduleFilter(s.toString());
                } else {
                    scheduleFilter("");
                }
            }
        });

        toField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (suggestionList.getChildCount() == 1) {
                        Address singleItem = (Address) suggestionList.getItemAtPosition(0);
                        selectAddress(singleItem);
                    }
                    return false;
                }
                return false;
            }
        });

        // Need to add these to highlight when clicked
        toField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentField(ActionAddressTo);
            }
        });

        toField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    setCurrentField(ActionAddressTo);
                }
            }
        });

        // The location button is assigned before the first setCurrentField call below, which shows
        // or hides it.
        locationButton = findViewById(ViewIds.location_button);
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last known location is used as it stands; no new fix is requested.
                Location location = LocationHelper.getInstance().getLastLocation();

                // A missing location, or a latitude or longitude of exactly 0.0, counts as
                // unavailable and only shows a toast.
                if (location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                    App.getInstance().showToast(StringIds.location_unavailable);

                    return;
                }

                // The task reports back to listener, which is this activity, so the address lands
                // in onAddressChosen and fills the current field, which is From while this button
                // is visible.
                new ReverseGeocodeTask(listener).execute(new Coordinate(
                        location.getLatitude(), location.getLongitude()));
            }
        });

        // currentAction has to be set before the storeAddress and advanceToNextField calls below.
        setCurrentField(ActionAddressFrom);

        // Only the From and To addresses are taken from the calling intent; the Via fields always
        // start empty.
        Address recievedFromAddress = getIntent().getParcelableExtra("addressFrom");
        Address recievedToAddress = getIntent().getParcelableExtra("addressTo");

        // storeAddress makes each stored field current through its TextWatcher, so the store order
        // matters: storing To and then From leaves From current before it is set again explicitly.
        if(firstAction.compareTo(ActionAddressFrom) == 0){
            storeAddress(recievedToAddress, ActionAddressTo);
            storeAddress(recievedFromAddress, ActionAddressFrom);

            setCurrentField(ActionAddressFrom);
        }
        else {

            // Storing To last makes To current when that address is valid; otherwise From or the
            // initial field is current, and advanceToNextField then moves to To because viaCount
            // is still 0, so this branch starts on To.
            storeAddress(recievedFromAddress, ActionAddressFrom);
            storeAddress(recievedToAddress, ActionAddressTo);

            advanceToNextField();
        }

        // This runs after the views exist, and the list height is fitted once the first layout
        // finishes.
        adjustListHeight();
    }

    @Override
    protected void onDestroy() {
        // The address map and the fields are not saved, so a new instance starts again from the
        // intent.
        super.onDestroy();
        // The pending filter timer's thread would outlive the screen.
        if (filterTimer != null)
            filterTimer.cancel();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // This unregisters the receiver that onResume registers, so the two calls must stay
        // paired.
        unregisterReceiver(itemSelectedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reports the screen name and sends one event.
        tracker.setScreenName("EnterAddressActivity");
        tracker.send(new AnalyticsEvent()
                .build());
        // The app is told that this activity has resumed.
        App.getInstance().onActivityResumed();

        // Not exported on any version: below API 33 ContextCompat guards the receiver with the
        // app's own signature permission, so only this app's adapter reaches it.
        ContextCompat.registerReceiver(this, itemSelectedReceiver, new IntentFilter(
                "broadcast.place_auto_complete_adapter_item_selected"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
