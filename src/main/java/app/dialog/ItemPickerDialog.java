/*
 * Lists the given items in a full-width dialog and reports the user's choice to an optional
 * ItemPickListener. A tap on a row casts the adapter's item at that position to Address and passes
 * it to onItemPicked. The close button calls onCancelled. Both paths then dismiss. Each handler
 * reads the listener field when it runs, so setListener may be called at any time before the tap.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.ids.AppResources;
import model.Address;
import ui.list.TextListAdapter;

import java.util.List;

public class ItemPickerDialog extends Dialog  {
    private ItemPickListener listener ;
    /**
     * The list is handed to TextListAdapter in onCreate; its elements must be Address objects for
     * the cast in the row click handler to succeed.
     */
    private List items ;
    private ListView listView ;
    private TextListAdapter adapter ;


    /**
     * Covers only the dialog's own row tap and close button; a back-key cancel calls neither
     * method.
     */
    public interface ItemPickListener {
        void onItemPicked(Address item) ;
        void onCancelled() ;
    }

    public ItemPickerDialog(Context context, List items) {

        super(context);
        this.items = items ;
    }

    public void setListener(ItemPickListener listener) {
        this.listener = listener ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(AppResources.LayoutIds.itemPickerDialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT ;

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        // The adapter is built from the list given to the constructor, so that list must be in
        // place before the dialog is created.
        adapter = new TextListAdapter(getContext(), items) ;
        listView = findViewById(AppResources.ViewIds.listView) ;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (listener != null)
                    listener.onItemPicked((Address)adapter.getItem(position)) ;
                dismiss();
            }
        });

        findViewById(AppResources.ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCancelled();
                dismiss();
            }
        });
    }
}
