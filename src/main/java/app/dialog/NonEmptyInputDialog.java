/*
 * Asks for a line of text and refuses empty input. OK reads the field and shows a toast when it is
 * empty. Otherwise it hands the text to the listener and closes. Cancel just closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.ids.AppResources;

import com.quanenor.tma.application.App;

public class NonEmptyInputDialog extends Dialog {

    EditText inputField;
    InputListener listener;

    public interface InputListener {
        void onInputEntered(String input);
    }

    public NonEmptyInputDialog(Context context) {
        super(context);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.nonEmptyInputDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        // The field is read fresh on each OK press, so the text passed on is whatever is shown at
        // that moment.
        inputField = findViewById(AppResources.ViewIds.nonEmptyInput);

        Button okButton = findViewById(AppResources.ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String input = inputField.getText().toString();
                // TextUtils.isEmpty only checks for null or zero length, so whitespace-only input
                // counts as filled and is passed on unchanged.
                if (TextUtils.isEmpty(input)) {
                    App.getInstance().showToast(AppResources.StringIds.emptyInput);
                } else if (listener != null) {
                    listener.onInputEntered(input);
                    dismiss();
                }
            }
        });

        Button cancelButton = findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
