/*
 * Lets the user edit the text of one Address in a full-width dialog with no title. onCreate shows
 * the address's toString as the title and its text in an input field, with the cursor at the end.
 * OK copies the input back into that same Address object and hands it to the listener, while
 * Cancel dismisses without touching it. A listener set through setListener before OK is pressed is
 * the one notified.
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
import android.widget.TextView;

import app.ids.AppResources;

import model.Address;

public class EditTextDialog
        extends Dialog {
    public interface OnItemEditedListener
    {
        void onItemEdited( Address item );
    }

    private Address item;

    private TextView titleView;
    private EditText inputView;
    private OnItemEditedListener listener = null;

    public EditTextDialog( Context context, Address item )
    {
        super(context);
        this.item = item;
    }

    /**
     * Mutates the caller's Address rather than a copy. It runs only when a listener is set, so
     * without one the typed text is discarded.
     */
    private Address collectInput() {
        item.text = inputView.getText().toString();
        return item;
    }

    public void setListener( OnItemEditedListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( AppResources.ResIds7F0B.resId2131427422 );

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable( getContext(),
                                                                                AppResources.ResIds7F07.resId2131165337 ));

        titleView = findViewById( AppResources.ResIds7F08.resId2131230827 );
        inputView = findViewById( AppResources.ResIds7F08.resId2131230872 );

        titleView.setText( item.toString() );
        inputView.setText( item.text );
        // item.text must be non-null, because its length places the cursor after the last
        // character; for example, "abc" puts the cursor at 3.
        inputView.setSelection( item.text.length() );

        Button okButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231281 );
        okButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if ( listener != null ) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onItemEdited(collectInput());
                }
                dismiss();
            }
        });

        Button cancelButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231116 );
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
