/*
 * Collects a phone number, pre-filling either the given text or, when the prefix is editable, the
 * app's phone prefix. While the prefix is editable, a text watcher keeps a leading plus sign on
 * any non-empty text. OK turns a lone plus into an empty string before passing the result to the
 * listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.ids.AppResources;

import com.quanenor.tma.application.App;

public class PhoneInputDialog extends Dialog {

	public interface PhoneEnteredListener {
		void onPhoneEntered(String phone);
	}

	private EditText inputField;
	private String initialText;
	PhoneEnteredListener listener;

	public PhoneInputDialog(Context context, String initialText) {
		super(context);
		this.initialText = initialText;
	}

	/**
	 * A field holding only "+" counts as nothing entered: "+" gives "", while "+7" or "123" come
	 * back unchanged.
	 */
	private String getInputText() {
		String number = inputField.getText().toString();
		return (number.length() == 1 && number.substring(0, 1).equals("+")) ? "" : number;
	}

	public void setListener(PhoneEnteredListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutIds.phoneInputDialog);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(layoutParams);
		getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

		inputField = (EditText) findViewById(AppResources.ViewIds.phoneInput);
		if (TextUtils.isEmpty(this.initialText)) {
			// With null or empty initial text the field starts with the prefix when it is
			// editable, otherwise empty.
			inputField.setText(App.getInstance().isPrefixEditable() ? App.getInstance().getPhonePrefix() : "");
		} else {
			inputField.setText(this.initialText);
		}
		// Moves the cursor to the end so typing continues after the pre-filled prefix or number.
		inputField.setSelection(inputField.getText().length());
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Inserting the plus sign edits the text again and re-enters this callback. By
				// then the first character is already "+", so only one insert happens. Typing "5"
				// into an empty field thus yields "+5".
				if (App.getInstance().isPrefixEditable() && editable.length() > 0 && !editable.subSequence(0, 1).toString().equals("+")) {
					editable.insert(0, "+");
				}
			}
		});

		Button button = (Button) findViewById(AppResources.ViewIds.okButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String number = getInputText();
				// The dialog closes on OK only when a listener is set.
				if (PhoneInputDialog.this.listener != null) {
					PhoneInputDialog.this.listener.onPhoneEntered(number);
					dismiss();
				}
			}
		});
		Button cancelButton = (Button) findViewById(AppResources.ViewIds.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
