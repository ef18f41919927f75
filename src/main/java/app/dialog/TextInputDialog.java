package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.ids.AppResources;

/**
 * Модуль – окно для ввода текста.
 * 
 */
public class TextInputDialog extends Dialog {

	// Интерфейс для взаимодействия с другими классами
	public interface TextEnteredListener {
		/**
		 * Receives the field's text exactly as entered, without trimming.
		 */
		void onTextEntered(String text);
	}

	// Ссылка на себя
	Dialog dialog;
	// Поле для ввода текста
	EditText inputField;
	// Внешний слушатель окна
	TextEnteredListener listener;
	// Изначальный текст для предварительного заполнения поля
	String initialText;

	/**
	 * Конструктор класса. 
	 * 
	 * @param context - ссылка на форму
	 * @param initialText - текст для предварительного заполнения поля
	 */
	public TextInputDialog(Context context, String initialText) {
		super(context);
		dialog = this;
		this.initialText = initialText;
	}


	/**
	 * Определяет внешний слушатель (для получения от него сообщений).
	 * @param listener
	 */
	public void setListener(TextEnteredListener listener) {
		this.listener = listener;
	}

	//////////////////////////////////////////////////////////////
	// Override
	//////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutIds.textInputDialog);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setAttributes(layoutParams);
	    getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));
	    
	    // Поле ввода
	    inputField = (EditText)findViewById(AppResources.ViewIds.textInput);
	    // A null initialText leaves the field as the layout defines it. Otherwise the cursor is
	    // placed after the last character so typing continues the text.
	    if (initialText != null) {
	    	inputField.setText(initialText);
	    	inputField.setSelection(initialText.length()); 
	    }
	    
	    // Кнопка подтверждения
	    Button okButton = (Button)findViewById(AppResources.ViewIds.okButton);
	    okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any text, including an empty string, is passed on, and the dialog closes even
				// when no listener is set.
				if (listener != null)
					listener.onTextEntered(inputField.getText().toString());
				// Закрываю диалоговое окно
				dialog.dismiss();
			}
		});
	    
	    // Кнопка отмены
	    Button cancelButton = (Button)findViewById(AppResources.ViewIds.cancelButton);
	    // Cancel never notifies the listener.
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Закрываю диалоговое окно
				dialog.dismiss();
			}
		});
	}		
}
