/*
 * Shows a catalog's items in a list and reports the tapped one to a listener before closing.
 * onCreate hands the catalog's items straight to a pair adapter, and the click handler reads the
 * item back by position. Cancel closes without a callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.catalog.CatalogItem;
import app.catalog.ItemCatalog;
import app.ids.AppResources;
import ui.list.PairListAdapter;

/**
 * Окно выбора элемента из каталога.
 */
public class SelectionDialog extends Dialog {

    public interface SelectionListener {
        void onSelected(CatalogItem item);
    }

    /**
     * Must be non-null by the time onCreate runs, since its items field is read there.
     */
    private ItemCatalog catalog;
    private SelectionListener listener;
    private PairListAdapter adapter;
    private ListView listView;

    public SelectionDialog(Context context, ItemCatalog catalog) {
        super(context);
        this.catalog = catalog;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.selectionDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        adapter = new PairListAdapter(getContext(), catalog.items);
        listView = findViewById(AppResources.ViewIds.selectionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if (listener != null) {
                    // The item at the clicked position is cast to CatalogItem. The dialog closes
                    // after any tap, whether or not a listener is set.
                    listener.onSelected((CatalogItem) adapter.getItem(position));
                }
                dismiss();
            }
        });

        // This layout uses its own cancel button id rather than the shared cancelButton id.
        Button cancelButton = findViewById(AppResources.ViewIds.selectionCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
