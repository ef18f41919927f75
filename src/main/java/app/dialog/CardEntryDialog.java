/*
 * Collects a card number typed by the user, or a request to use the scanner instead, and reports
 * it through CardEntryListener. onCreate inflates the layout, widens the window and wires three
 * buttons. Every path that reaches the listener then dismisses the dialog, and with no listener
 * set each of those paths just dismisses. Set the listener with setListener before the dialog is
 * shown, because the click handlers read the field only when a button is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.ids.AppResources;
import com.quanenor.tma.application.App;

public class CardEntryDialog extends Dialog {
    private EditText cardInput;
    /**
     * Receives the result. It may stay null, and then the scan and add buttons still dismiss
     * without reporting anything.
     */
    private CardEntryListener listener;

    public CardEntryDialog(Context context) {
        super(context);
    }

    public void setListener(CardEntryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window feature requests made after content is set, so this has to run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.ResIds7F0B.resId2131427415);

        // Editing these params changes nothing on its own; the wider width only applies once
        // setAttributes writes them back below.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), AppResources.ResIds7F07.resId2131165337));

        // This button asks the listener for the scanner instead of typing. The plain dismiss
        // button below closes without telling the listener.
        Button scanButton = findViewById(AppResources.ResIds7F08.resId2131231293);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScanRequested();
                }
                dismiss();
            }
        });

        // Looked up once here and read on each add click, so the text is taken at press time.
        cardInput = findViewById(AppResources.ResIds7F08.resId2131231265);
        Button addButton = findViewById(AppResources.ResIds7F08.resId2131231281);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNumber = cardInput.getText().toString();
                // Only the length picks the callback, and the digits are never checked. For
                // example, 16 characters go to onFullEntry, while 4 or 17 characters go to
                // onPartialEntry.
                if (cardNumber.length() == 16) {
                    if (listener != null) {
                        listener.onFullEntry(cardNumber);
                    }
                    dismiss();
                } else if (cardNumber.length() > 0) {
                    if (listener != null) {
                        listener.onPartialEntry(cardNumber);
                    }
                    dismiss();
                } else {
                    // Empty input shows a toast and leaves the dialog open so the user can type
                    // again.
                    App.getInstance().showToast(AppResources.StringIds.cardNumberRequired);
                }
            }
        });

        Button dismissButton = findViewById(AppResources.ResIds7F08.resId2131231116);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each method is called from a button click handler on the UI thread, just before the dialog
     * dismisses itself.
     */
    public interface CardEntryListener {
        void onPartialEntry(String cardNumber);
        void onFullEntry(String cardNumber);
        void onScanRequested();
    }
}
