/*
 * Shows the details of one price item in a full-width dialog and, on OK, passes that same item
 * back to a confirm listener. onCreate fills the name, note, amount, validity and detail texts
 * from the item and hides rows that do not apply to it. OK and Cancel both dismiss, but only OK
 * calls the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.billing.PriceItem;
import app.core.DateHelper;
import app.ids.AppResources;

public class InfoDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm(PriceItem item);
    }

    private PriceItem item;
    /**
     * Package-private, so code in the same package can also assign it directly besides
     * setListener.
     */
    ConfirmListener listener;

    /**
     * item must be non-null, because onCreate reads its fields directly.
     */
    public InfoDialog(Context context, PriceItem item) {
        super(context);
        this.item = item;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.infoDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        ((TextView) findViewById(AppResources.ViewIds.infoName)).setText(item.getName());
        ((TextView) findViewById(AppResources.ViewIds.infoNote)).setText(item.note);

        TextView amountView = findViewById(AppResources.ViewIds.infoAmount);
        View amountHeaderView = findViewById(AppResources.ViewIds.infoAmountHeader);
        // Only a positive amount is formatted and shown; zero or below hides both the value and
        // its header, so the amount row disappears.
        if (item.amount > 0.0) {
            amountView.setText(item.getAmountText());
        } else {
            amountView.setVisibility(View.GONE);
            amountHeaderView.setVisibility(View.GONE);
        }

        ((TextView) findViewById(AppResources.ViewIds.infoValidUntil)).setText(DateHelper.formatSmartDateTime(getContext(), item.validUntil));
        ((TextView) findViewById(AppResources.ViewIds.infoDetails)).setText(item.getDetailsText(getContext()));

        // For an inactive item the valid-from value and its header are hidden; the valid-until row
        // is filled in either case.
        if (!item.active) {
            View validFromTextView = findViewById(AppResources.ViewIds.infoValidFrom);
            View validFromHeaderTextView = findViewById(AppResources.ViewIds.infoValidFromHeader);
            validFromTextView.setVisibility(View.GONE);
            validFromHeaderTextView.setVisibility(View.GONE);
        }

        Button okButton = findViewById(AppResources.ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener, if set, receives the item the dialog was built with; the dialog
                // closes regardless.
                if (listener != null) {
                    listener.onConfirm(item);
                }
                InfoDialog.this.dismiss();
            }
        });

        Button cancelButton = findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InfoDialog.this.dismiss();
            }
        });
    }
}
