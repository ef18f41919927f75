/*
 * Lets the user check any number of options from the application's option list and returns the
 * checked ones. onCreate fills a MultiChoiceAdapter with every non-hidden Option from
 * App.getInstance().getOptions(). It then pre-checks the rows whose id matches an Option in the
 * selection given to the constructor. On OK, getCheckedItems maps the list view's checked ids back
 * to adapter items and passes them to the listener, while Cancel dismisses with no callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.ids.AppResources;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

import ui.list.MultiChoiceAdapter;
import model.Option;

public class MultiChoiceDialog
        extends Dialog {
    public interface OnCheckedItemsListener
    {
        void onItemsChosen( ArrayList items );
    }

    /**
     * The initial selection is read only in onCreate and matched by Option id. Entries with no
     * visible match are ignored.
     */
    private final ArrayList selectedItems;
    private ListView listView;
    private ArrayAdapter adapter;
    private OnCheckedItemsListener listener = null;

    public MultiChoiceDialog(Context context, ArrayList selection)
    {
        super(context);
        selectedItems = selection;
    }

    // collects the adapter items whose ids are checked in the list
    private ArrayList getCheckedItems() {
        // ListView returns checked ids only when the adapter reports stable ids. The result
        // follows the order of these ids, not the adapter order.
        long[] checkedIds = listView.getCheckedItemIds();
        ArrayList result = new ArrayList();
        for ( long checkedId : checkedIds ) {
            for ( int index = 0; index < adapter.getCount(); index++ ) {
                // Items are matched by Option.id, so if two visible options share an id, both are
                // added for one checked id.
                if ( ( (Option) adapter.getItem( index ) ).id == checkedId ) {
                    result.add( adapter.getItem( index ) );
                }
            }
        }
        return result;
    }

    public void setListener( OnCheckedItemsListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( AppResources.ResIds7F0B.resId2131427419 );

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable( getContext(),
                                                                                AppResources.ResIds7F07.resId2131165337 ));

        listView = findViewById( AppResources.ResIds7F08.resId2131231252 );
        adapter = new MultiChoiceAdapter( getContext(), new ArrayList<Option>() );
        // filter out the hidden items (do not show them in the listing)
        ArrayList allItems = App.getInstance().getOptions();
        for ( Object item : allItems ) {
            // Hidden options are never shown, so they cannot be checked and drop out of the result
            // even if they were in the initial selection.
            if ( !((Option) item).hidden ) {
                adapter.add( item );
            }
        }

        listView.setAdapter( adapter );

        // set the items set as selection:
        for ( Object selectedItem : selectedItems ) {
            for ( int index = 0; index < adapter.getCount(); index++ ) {
                // Example: a selection with ids 2 and 5 over visible options with ids 1, 2 and 3
                // checks only the row with id 2.
                if (  ( (Option) adapter.getItem( index ) ).id == ( (Option) selectedItem ).id ) {
                    listView.setItemChecked( index, true );
                }
            }
        }

        Button okButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231281 );
        okButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onItemsChosen( getCheckedItems() );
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
