/*
 * Lets the user pick one option from the application's non-hidden options. Tapping a row reports
 * the choice and closes at once, so there is no OK button. On open, the rows whose Option id
 * matches the selection passed to the constructor are shown checked. The listener receives a list
 * holding the tapped Option, or an empty list when the tapped option's id is 0, and Cancel
 * dismisses without calling it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.ids.AppResources;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

import ui.list.SingleChoiceAdapter;
import model.Option;

public class SingleChoiceDialog
        extends Dialog {
    public interface OnSingleItemListener
    {
        void onItemChosen( ArrayList selectedItems );
    }

    /**
     * The initial selection is read only in onCreate and matched by Option id.
     */
    private final ArrayList selectedItems;
    private ListView listView;
    private ArrayAdapter adapter;
    private OnSingleItemListener listener = null;

    public SingleChoiceDialog( Context context, ArrayList selection )
    {
        super(context);
        this.selectedItems = selection;
    }

    public void setListener( OnSingleItemListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( AppResources.ResIds7F0B.resId2131427420 );

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable( getContext(),
                                                                                AppResources.ResIds7F07.resId2131165337 ));

        listView = findViewById( AppResources.ResIds7F08.resId2131231252 );
        adapter = new SingleChoiceAdapter( getContext(), new ArrayList<Option>() );
        // filter out the hidden items (do not show them in the listing)
        ArrayList allItems = App.getInstance().getOptions();
        for ( Object item : allItems ) {
            // Hidden options never appear, so they can be neither chosen nor shown as selected.
            if ( !((Option) item).hidden ) {
                adapter.add( item );
            }
        }

        listView.setAdapter( adapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                listView.setItemChecked( position, listView.isItemChecked( position ) );

                if ( listener != null ) {
                    ArrayList result = new ArrayList();
                    // No option ?
                    if ( ( (Option) adapter.getItem( position )).id == 0 ) {
                        listener.onItemChosen( result );
                    } else {
                        result.add(adapter.getItem(position));
                        listener.onItemChosen(result);
                    }
                }
                // Dismisses after every tap, whether or not a listener is set.
                dismiss();
            }
        });

        // set the items set as selection:
        for ( Object selectedItem : selectedItems ) {
            // Runs after setAdapter, so the indexes refer to the populated rows. Any row whose id
            // matches an entry is checked.
            for ( int index = 0; index < adapter.getCount(); index++ ) {
                if (  ( (Option) adapter.getItem( index ) ).id == ( (Option) selectedItem ).id ) {
                    listView.setItemChecked( index, true );
                }
            }
        }

        Button cancelButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231116 );
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
