/*
 * Shows a prompt whose content is picked by an integer mode set in the constructor. onCreate
 * inflates the layout, finds the title, value and input views and wires the confirm and cancel
 * buttons, and only then calls bindContent, which fills those views. Both buttons report to the
 * optional ResultListener first and then dismiss, so a listener never sees a dismissed dialog. The
 * mode comes back as the request code, which lets one listener serve several prompts.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.ids.AppResources;
import com.quanenor.tma.application.App;

/**
 * Dialog that lets the user edit a text value (modes 1 and 2)
 * or shows a read-only value (modes 3 and 4).
 */
public class InputDialog extends Dialog {
    private String text;
    /**
     * A reference to the dialog for the anonymous click handlers, because inside them this means
     * the handler.
     */
    private Dialog dialog = this;
    private TextView title;
    private TextView value;
    private EditText input;
    /**
     * Fixed at construction. It picks the content in bindContent and is passed back on confirm.
     */
    private int mode;

    /**
     * This is package-private, so classes in app.dialog can assign it directly as well as through
     * setListener.
     */
    ResultListener listener;

    public InputDialog(Context context, int mode, String text) {
        super(context);
        this.mode = mode;
        this.text = text;
    }

    /**
     * Assumes onCreate has already found title, value and input. A mode other than 1 to 4 sets
     * nothing, and the views keep their layout defaults.
     */
    private void bindContent() {
        if (mode == 1) {
            title.setText(AppResources.StringIds.passwordTitle);
            input.setHint(AppResources.StringIds.passwordHint);
            // Null or empty text gives an empty field, so setText never receives null.
            input.setText(TextUtils.isEmpty(text) ? "" : text);
            value.setVisibility(View.GONE);
            input.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            title.setText(AppResources.StringIds.orderPasswordTitle);
            input.setHint(AppResources.StringIds.orderPasswordHint);
            input.setText(TextUtils.isEmpty(text) ? "" : text);
            value.setVisibility(View.GONE);
            input.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            title.setText(AppResources.StringIds.phoneVerificationTitle);
            // Modes 3 and 4 ignore the constructor text and read the shown value from App each
            // time the dialog is created.
            value.setText(App.getInstance().getPhoneVerificationCode());
            value.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
        } else if (mode == 4){
            title.setText(AppResources.StringIds.primaryCardTitle);
            value.setText(App.getInstance().getPrimaryCardNumber());
            value.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.ResIds7F0B.resId2131427414);

        // The MATCH_PARENT width only takes effect when setAttributes writes these params back.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), AppResources.ResIds7F07.resId2131165337));

        title = findViewById(AppResources.ResIds7F08.resId2131231414);
        value = findViewById(AppResources.ResIds7F08.resId2131231190);
        input = findViewById(AppResources.ResIds7F08.resId2131230958);

        findViewById(AppResources.ResIds7F08.resId2131231383).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the mode as the request code together with the input field's current
                    // text, including in modes 3 and 4 where that field is hidden.
                    listener.onConfirm(mode, input.getText().toString());
                }
                dialog.dismiss();
            }
        });

        findViewById(AppResources.ResIds7F08.resId2131231277).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Cancel reports onCancel and then dismisses, so the listener hears about both
                    // outcomes.
                    listener.onCancel();
                }
                dialog.dismiss();
            }
        });

        // Runs last because bindContent dereferences the views found above.
        bindContent();
    }

    public interface ResultListener {
        void onConfirm(int requestCode, String value);
        void onCancel();
    }
}
