/*
 * Shows one voucher item's code, name, description and image, plus a filtered list of related
 * items, in a full-width dialog with no title and with configurable positive and negative buttons.
 * onCreate reads the button labels and the negative listener once, so callers set them through
 * setPositiveButton and setNegativeButton before the dialog is first shown. onCreate fills the
 * text views, builds the item list and sizes it with limitListHeight, then wires the buttons and
 * cancel handling. The inner ImageLoadTask fetches the image off the main thread and spins a
 * progress view until it finishes, then shows the bitmap or a failure toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

import app.core.MapUtils;
import app.ids.AppResources;
import vouchers.DetailInfo;
import ui.list.InfoItemAdapter;

public class DetailDialog
        extends Dialog
{
    /**
     * onCreate dereferences this item, so it must be non-null before the dialog is shown.
     */
    private DetailInfo.VoucherItem info = null;

    /**
     * The listeners and labels stay null unless the setters run. A null negative listener hides
     * the cancel button and its companion view in onCreate.
     */
    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    CharSequence positiveText = null;
    CharSequence negativeText = null;
    /**
     * Raw list of related items. Entries are cast to DetailInfo.VoucherItem, and only those whose
     * type DetailInfo.isDisplayable accepts are shown.
     */
    private ArrayList items;

    public DetailDialog(Context context, DetailInfo.VoucherItem item, ArrayList items ) {
        super(context);
        this.info = item;
        this.items = items;
    }

    /**
     * Sets the list view's height to the measured height of every adapter row plus dividers,
     * capped at maxHeight, so a short list stays compact and a long one scrolls. Each row is built
     * through adapter.getView and measured unconstrained with measure(0, 0). Returns false and
     * changes nothing when the list has no adapter, so it must run after setAdapter and after the
     * adapter is filled.
     */
    protected boolean limitListHeight( ListView itemListView, int maxHeight ) {
        Adapter adapter = itemListView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            int count = adapter.getCount();
            for ( int item = 0; item < count; item++ ) {
                View itemDisplay = adapter.getView( item, null, itemListView );
                itemDisplay.measure( 0, 0);
                totalHeight += itemDisplay.getMeasuredHeight();
            }
            // Example: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px; no rows give 0.
            totalHeight += itemListView.getDividerHeight() * Math.max( count - 1, 0 );

            ViewGroup.LayoutParams params = itemListView.getLayoutParams();
            // Example: rows totalling 124 px with maxHeight 300 px give 124, and rows totalling
            // 500 px give 300.
            params.height = ( totalHeight <= maxHeight ) ? totalHeight : maxHeight;
            itemListView.setLayoutParams( params );
            itemListView.requestLayout();

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The label is resolved at once and applied in onCreate, which also decides the cancel
     * button's visibility, so call this before the dialog is first shown. The listener itself is
     * read again at each click and receives this dialog with which value 0.
     */
    public void setNegativeButton( int labelId, DialogInterface.OnClickListener listener ) {
        negativeListener = listener;
        negativeText = getContext().getText( labelId );
    }

    /**
     * The label is applied only in onCreate. The listener is read at click time and receives this
     * dialog with which value 0.
     */
    public void setPositiveButton( int labelId, DialogInterface.OnClickListener listener ) {
        positiveListener = listener;
        positiveText = getContext().getText( labelId );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( AppResources.ResIds7F0B.resId2131427424 );

        // Widens the window to the screen width. The changed attributes take effect through
        // setAttributes below.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable( getContext(),
                                                                                AppResources.ResIds7F07.resId2131165337 ));

        TextView codeView = findViewById( AppResources.ResIds7F08.resId2131231266 ); // code
        TextView nameView = findViewById( AppResources.ResIds7F08.resId2131231456 ); // name
        TextView descriptionView = findViewById( AppResources.ResIds7F08.resId2131231457 ); // description
        TextView itemListLabel = findViewById( AppResources.ResIds7F08.resId2131231458 ); // items label
        ListView itemListView = findViewById( AppResources.ResIds7F08.resId2131231459 ); // items

        // A null or empty name or description leaves the layout's default text in place. The code
        // is only checked for null and is grouped with dashes by MapUtils.
        if ( info.name != null && info.name.length() > 0 ) {
            nameView.setText(info.name);
        }
        if ( info.description != null && info.description.length() > 0 ) {
            descriptionView.setText(info.description);
        }
        if ( info.code != null ) {
            codeView.setText(MapUtils.groupWithDashes(info.code));
        }

        if ( items != null && !items.isEmpty() ) {
            // The adapter starts empty and is filled from items. If every entry is filtered out,
            // the label still shows and limitListHeight gives the list a height of 0.
            InfoItemAdapter itemlistAdapter = new InfoItemAdapter( getContext(), new ArrayList<DetailInfo.VoucherItem>() );
            itemListView.setAdapter( itemlistAdapter );
            // show only the items that can be displayed
            for ( Object item : items ) {
                if ( DetailInfo.isDisplayable( ((DetailInfo.VoucherItem)item).type ) ) {
                    itemlistAdapter.add( (DetailInfo.VoucherItem)item );
                }
            }
            itemlistAdapter.notifyDataSetChanged();
            // The height cap comes from a dimension resource converted to pixels.
            limitListHeight( itemListView, getContext().getResources().getDimensionPixelSize( AppResources.ResIds7F06.resId2131099761 ) );
            itemListLabel.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.VISIBLE);
        }
        else {
            // With no items, both the label and the list are removed from the layout.
            itemListLabel.setVisibility(View.GONE);
            itemListView.setVisibility(View.GONE);
        }

        Button okButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231281 );
        // Each button calls its listener, if set, before dismissing, so the listener still sees
        // the dialog open.
        okButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if ( positiveListener != null ) {
                    positiveListener.onClick( DetailDialog.this, 0 );
                }
                dismiss();
            }
        });
        if ( positiveText != null ) {
            okButton.setText(positiveText);
        }

        Button cancelButton = (Button)findViewById( AppResources.ResIds7F08.resId2131231116 );
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if ( negativeListener != null ) {
                    negativeListener.onClick( DetailDialog.this, 0 );
                }
                dismiss();
            }
        });
        if ( negativeText != null ) {
            cancelButton.setText(negativeText);
        }

        // Without a negative listener, the cancel button and an associated view are hidden,
        // leaving only OK.
        if ( negativeListener == null ) {
            findViewById( AppResources.ResIds7F08.resId2131231329 ).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        // A back-button or outside-touch cancel also reports to the negative listener. The cancel
        // button calls dismiss, not cancel, so this does not fire a second time for it.
        setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if ( negativeListener != null ) {
                    negativeListener.onClick( DetailDialog.this, 0 );
                }
            }
        });

        final ImageView imgView = findViewById( AppResources.ResIds7F08.resId2131231077 );
        final ImageView progressView = findViewById( AppResources.ResIds7F08.resId2131231129 );

        // A download starts each time onCreate runs. info.imageUrl is passed unchanged to
        // MapUtils.downloadBitmap.
        final ImageLoadTask imgLoad = new ImageLoadTask( info.imageUrl, imgView, progressView );
        imgLoad.execute();
    }

    /**
     * Starts the spinner in onPreExecute, downloads in doInBackground, and shows the result in
     * onPostExecute on the main thread. bitmap is written in the background and only read after
     * completion.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        String url;
        ImageView imageView;
        ImageView loadingView;
        Bitmap bitmap;

        public ImageLoadTask(String url, ImageView imageView, ImageView loadingView ) {
            this.imageView = imageView;
            this.url = url;
            this.loadingView = loadingView;
            this.bitmap = null;
        }

        protected Void loadImage(Void... params) {
            // A null result here is treated as a failure in showImage, which shows a toast instead
            // of an image.
            bitmap = MapUtils.downloadBitmap( url );
            return null;
        }


        protected void showImage(Void result) {
            if (bitmap != null) {
                imageView.setImageBitmap( bitmap );
            }
            else {
                App.getInstance().showToast( AppResources.StringIds.imageLoadFailed );
            }

            // The spinner stops and hides whether or not the image loaded. INVISIBLE keeps its
            // layout space.
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadImage( params );
        }

        @Override
        protected void onPostExecute(Void result) {
            showImage( result );
        }

        // Shows the progress UI
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.startAnimation( AnimationUtils.loadAnimation( getContext(), AppResources.ResIds7F01.resId2130771996 ) );
        }
    }
}
