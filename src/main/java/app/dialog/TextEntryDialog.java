/*
 * Asks for free text and passes it, unchecked, to TextSubmitListener when the add button is
 * pressed. The dismiss button closes the dialog without a callback. inputField exists only after
 * onCreate, so getInputText works only from the click handler wired there.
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

public class TextEntryDialog extends Dialog {
    private TextSubmitListener listener;
    private EditText inputField;

    public TextEntryDialog(Context context) {
        super(context);
    }

    /**
     * Valid only after onCreate has found inputField.
     */
    private String getInputText() {
        return inputField.getText().toString();
    }

    public void setListener(TextSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.ResIds7F0B.resId2131427418);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), AppResources.ResIds7F07.resId2131165337));

        inputField = findViewById(AppResources.ResIds7F08.resId2131231242);
        Button addButton = findViewById(AppResources.ResIds7F08.resId2131231281);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Even an empty string is submitted; there is no length check as in
                    // CardEntryDialog.
                    listener.onSubmit(getInputText());
                }
                // Dismisses whether or not a listener is set.
                dismiss();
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

    public interface TextSubmitListener {
        void onSubmit(String text);
    }
}
