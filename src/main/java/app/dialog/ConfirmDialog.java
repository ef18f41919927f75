/*
 * A two-button confirmation dialog whose title, message, button labels and listeners are set
 * before it is shown. setPositiveButton and setNegativeButton only store a listener and a resolved
 * label, and onCreate reads those fields, so calls made after the dialog is first created do not
 * change the buttons. Each button passes the dialog and 0 to its listener, if one is set, and then
 * dismisses. A null title or message hides that view. With no negative listener the negative
 * button and its row are hidden, and a cancel also goes to the negative listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ids.AppResources;

public class ConfirmDialog extends Dialog {
    DialogInterface.OnClickListener positiveListener = null ;
    DialogInterface.OnClickListener negativeListener = null ;
    String title ;
    String message ;
    CharSequence positiveText = null ;
    CharSequence negativeText = null ;
    /**
     * The anonymous listeners below use self because `this` inside them refers to the listener,
     * not the dialog.
     */
    Dialog self = this ;

    public ConfirmDialog(Context context, String title, String message) {

        super(context);
        this.title = title ;
        this.message = message ;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeListener = listener ;
        // getText resolves the resource at once, so textId must name an existing string resource
        // or Resources.NotFoundException is thrown here.
        negativeText = self.getContext().getText(textId).toString() ;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveListener = listener ;
        positiveText = self.getContext().getText(textId).toString() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(AppResources.LayoutIds.confirmDialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT ;

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        TextView titleView = findViewById(AppResources.ViewIds.confirmTitle) ;
        // A null title is collapsed with GONE, so the view takes no space in the layout.
        if (this.title != null)
            titleView.setText(this.title);
        else
            titleView.setVisibility(View.GONE) ;

        TextView messageView = findViewById(AppResources.ViewIds.confirmMessage) ;
        if (this.message != null)
            messageView.setText(this.message);
        else
            messageView.setVisibility(View.GONE) ;

        Button positiveButton = (Button) findViewById(AppResources.ViewIds.confirmOkButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons pass 0 as the which argument, so one listener shared by both
                // buttons cannot tell them apart by that value.
                if (positiveListener != null)
                    positiveListener.onClick(self, 0);
                // Dismissal follows the listener call and happens whether or not a listener was
                // set.
                self.dismiss();
            }
        });
        if (positiveText != null)
            positiveButton.setText(positiveText) ;

        Button negativeButton = (Button) findViewById(AppResources.ViewIds.confirmCancelButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null)
                    negativeListener.onClick(self, 0);
                self.dismiss();
            }
        });
        if (negativeText != null)
            negativeButton.setText(negativeText) ;
        // Hiding depends on the listener and not on the label: a label set together with a null
        // listener is still hidden.
        if (negativeListener == null) {
            View extraRow = findViewById(AppResources.ViewIds.negativeButtonRow);
            extraRow.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }

        // A cancel from the back key or an outside touch calls the negative listener. No dismiss
        // call is needed here because Dialog.cancel already dismisses.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeListener != null)
                    negativeListener.onClick(self, 0);
            }
        });
    }
}
