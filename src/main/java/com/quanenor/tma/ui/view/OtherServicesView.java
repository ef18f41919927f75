/*
 * Lets the user pick at most one of four extra service modes, each shown as a pair of buttons: A
 * when the mode is not selected and B when it is, with both hidden when App reports the mode
 * disabled. Mode 0 means nothing is selected. A click opens an InputDialog for its mode only when
 * nothing or that same mode is selected. The dialog's confirm or cancel result goes to applyMode,
 * which stores the mode and value, refreshes buttons and dividers, and notifies the listener. The
 * constructor applies mode 0 before a listener can be set.
 */
package com.quanenor.tma.ui.view;

import app.dialog.InputDialog;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanenor.tma.application.App;

/**
 * Extra services selection
 */
public class OtherServicesView extends LinearLayout {


    public interface SelectionListener {
        void onSelectionChanged(int mode, String value);
    }

    /**
     * 0 for no selection and 1 to 4 for the selected mode; only applyMode writes it.
     */
    private int mode = 0;
    /**
     * For modes 1 and 2, this value is passed back into the dialog so it opens with the current
     * entry; modes 3 and 4 always store "".
     */
    private String selectedValue = "";
    private Button modeOneButtonA;
    private Button modeOneButtonB;
    private Button modeTwoButtonA;
    private Button modeTwoButtonB;
    private Button modeThreeButtonA;
    private Button modeThreeButtonB;
    private Button modeFourButtonA;
    private Button modeFourButtonB;
    private SelectionListener listener;

    public OtherServicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResIds7F0B.resId2131427456, this, true);

        modeOneButtonA = findViewById(ResIds7F08.resId2131231342);
        modeOneButtonB = findViewById(ResIds7F08.resId2131231341);

        // Both buttons of a pair share one listener, so the behaviour does not depend on which of
        // them is visible.
        View.OnClickListener modeOneClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While another mode is selected, only a message is shown. To switch, the user
                // opens the selected mode's dialog and cancels it, which resets to mode 0.
                if (mode == 0 || mode == 1)
                    openSelectionDialog(1, selectedValue);
                else
                    App.getInstance().showToast(StringIds.otherServiceSelectedMessage);
            }
        };

        modeOneButtonA.setOnClickListener(modeOneClickListener);
        modeOneButtonB.setOnClickListener(modeOneClickListener);

        modeTwoButtonA = findViewById(ResIds7F08.resId2131231144);
        modeTwoButtonB = findViewById(ResIds7F08.resId2131231143);

        View.OnClickListener modeTwoClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0 || mode == 2)
                    openSelectionDialog(2, selectedValue);
                else
                    App.getInstance().showToast(StringIds.otherServiceSelectedMessage);
            }
        };

        modeTwoButtonA.setOnClickListener(modeTwoClickListener);
        modeTwoButtonB.setOnClickListener(modeTwoClickListener);

        modeThreeButtonA = findViewById(ResIds7F08.resId2131231189);
        modeThreeButtonB = findViewById(ResIds7F08.resId2131231188);

        View.OnClickListener modeThreeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 3 and 4 open the dialog with an empty value rather than selectedValue.
                if (mode == 0 || mode == 3)
                    openSelectionDialog(3, "");
                else
                    App.getInstance().showToast(StringIds.otherServiceSelectedMessage);
            }
        };

        modeThreeButtonA.setOnClickListener(modeThreeClickListener);
        modeThreeButtonB.setOnClickListener(modeThreeClickListener);

        modeFourButtonA = findViewById(ResIds7F08.resId2131231255);
        modeFourButtonB = findViewById(ResIds7F08.resId2131231254);

        View.OnClickListener modeFourClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0 || mode == 4)
                    openSelectionDialog(4, "");
                else
                    App.getInstance().showToast(StringIds.otherServiceSelectedMessage);
            }
        };

        modeFourButtonA.setOnClickListener(modeFourClickListener);
        modeFourButtonB.setOnClickListener(modeFourClickListener);

        applyMode(0, "");
    }

    private void openSelectionDialog(int forMode, String currentValue) {
        InputDialog dialog = new InputDialog(getContext(), forMode, currentValue);
        dialog.setListener(new InputDialog.ResultListener() {
            @Override
            public void onConfirm(int mode, String value) {
                // This mode is the one the dialog reports, and it hides the field. Modes 3 and 4
                // are accepted with "" whatever the value; for other modes, an empty or null value
                // clears the selection. For example, onConfirm(1, "12") selects mode 1 with "12",
                // while onConfirm(2, "") gives mode 0.
                if (mode==4)
                    applyMode(4, "");
                else if (mode==3)
                    applyMode(3, "");
                else if (!TextUtils.isEmpty(value))
                    applyMode(mode, value);
                 else
                    applyMode(0, ""); // Could be still "1", "2" but selected value is an empty string
            }

            // Cancelling clears any selection, including one made earlier: with mode 1 and "12"
            // selected, reopening its dialog and cancelling gives mode 0.
            @Override
            public void onCancel() {
                applyMode(0, ""); // Disable selection
            }
        });
        dialog.show();
    }

    /**
     * The first divider hides when mode one is disabled or both modes two and three are. The
     * second hides when either of those two is disabled.
     */
    private void updateDividers() {
        // Divider visibility depends only on the enable flags, never on the current mode.
        App app = App.getInstance();
        if (!app.isServiceModeOneEnabled() || (!app.isServiceModeTwoEnabled() && !app.isServiceModeThreeEnabled())) // Hide first divider
            findViewById(ResIds7F08.resId2131231330).setVisibility(GONE);
        else
            findViewById(ResIds7F08.resId2131231330).setVisibility(VISIBLE);

        if (!app.isServiceModeTwoEnabled() || !app.isServiceModeThreeEnabled()) // Hide second divider
            findViewById(ResIds7F08.resId2131231331).setVisibility(GONE);
        else
            findViewById(ResIds7F08.resId2131231331).setVisibility(VISIBLE);
    }

    /**
     * Accepts any mode and value without checks. Mode 0 shows the A button of every enabled mode;
     * a value outside 0 to 4 does the same, since no pair matches it.
     */
    public void applyMode(int mode, String value) {
        this.mode = mode;
        this.selectedValue = value;

        // Update user interface to current settings
        if (App.getInstance().isServiceModeOneEnabled()) {
            // Exactly one button of an enabled pair is visible: for mode 1, A is GONE and B is
            // VISIBLE, and for any other mode it is the reverse.
            modeOneButtonA.setVisibility(this.mode == 1 ? GONE : VISIBLE);
            modeOneButtonB.setVisibility(this.mode == 1 ? VISIBLE : GONE);
        } else {
            modeOneButtonA.setVisibility(GONE);
            modeOneButtonB.setVisibility(GONE);
        }

        if (App.getInstance().isServiceModeTwoEnabled()) {
            modeTwoButtonA.setVisibility(this.mode == 2 ? GONE : VISIBLE);
            modeTwoButtonB.setVisibility(this.mode == 2 ? VISIBLE : GONE);
        } else {
            modeTwoButtonA.setVisibility(GONE);
            modeTwoButtonB.setVisibility(GONE);
        }

        if (App.getInstance().isServiceModeThreeEnabled()) {
            modeThreeButtonA.setVisibility(this.mode == 3 ? GONE : VISIBLE);
            modeThreeButtonB.setVisibility(this.mode == 3 ? VISIBLE : GONE);
        } else {
            modeThreeButtonA.setVisibility(GONE);
            modeThreeButtonB.setVisibility(GONE);
        }

        if (App.getInstance().isServiceModeFourEnabled()) {
            modeFourButtonA.setVisibility(this.mode == 4 ? GONE : VISIBLE);
            modeFourButtonB.setVisibility(this.mode == 4 ? VISIBLE : GONE);
        } else {
            modeFourButtonA.setVisibility(GONE);
            modeFourButtonB.setVisibility(GONE);
        }

        updateDividers();

        // The listener is told after the views are updated. It is null during the constructor's
        // first call.
        if (listener != null)
            listener.onSelectionChanged(this.mode, this.selectedValue);
    }

    public int getMode() {
        return mode;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
