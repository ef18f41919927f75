/*
 * Shows the geocoder's autocomplete suggestions for typed text in a list, and reports taps on them
 * by broadcast. The adapter's one filter trims the query and asks HereApiConnection for matches
 * near a point. That point is the device's last location when the location bias is 1 and a
 * location exists, and otherwise the region centre. The filter then replaces the list's contents
 * on the main thread. getView binds each row's text and edit button to a broadcast that carries a
 * view type and the row position. setListView and setLocationBias take effect only for filtering
 * that runs after they are called.
 */
package list;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.LocationHelper;
import app.ids.AppResources;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quanenor.tma.application.App;

import geocode.HereApiConnection;

import java.util.List;

import model.Address;

/**
 * The geocoder's suggestions for the text being typed (EnterAddressActivity), near the device's last
 * location (location bias 1) or else the region's centre. A tap on a row's text picks the suggestion
 * (view type 1); its edit button copies it into the field to go on typing (view type 0). Both are
 * told by the broadcast the screen listens to.
 */
public class MinuteRanges extends ArrayAdapter<Address> {
    /**
     * The intent action of every broadcast this adapter sends; the receiver has to register for
     * this exact string.
     */
    private static final String ITEM_SELECTED = "broadcast.place_auto_complete_adapter_item_selected";

    /**
     * Fixed at construction; when it is false, rows hide the edit button, so only view type 1 can
     * be sent.
     */
    private final boolean editable;
    /**
     * One filter instance serves every getFilter call, so a new query goes through the same
     * Filter, which handles the earlier queries still pending.
     */
    private final Filter filter = new SuggestionFilter();
    /**
     * This field may stay null; publishResults then skips scrolling the list back to the top.
     */
    private ListView listView;
    /**
     * Any value but 1, including this default of 0, makes queries centre on the region instead of
     * the device.
     */
    private int locationBias = 0;

    /**
     * @param editable whether rows offer the edit button
     * @param searchAddress the geocoder's base address, which HereApiConnection reads from the same setting
     */
    public MinuteRanges(Context context, boolean editable, String searchAddress) {
        // The row layout is handed to ArrayAdapter, and getView inflates the same layout itself.
        super(context, AppResources.Layouts.item_suggestion);
        this.editable = editable;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setLocationBias(int locationBias) {
        this.locationBias = locationBias;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and the code below overwrites its text, visibility and
        // both listeners.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(AppResources.Layouts.item_suggestion, parent, false);
        TextView text = convertView.findViewById(AppResources.ResIds.suggestion_text);
        text.setText(getItem(position).getFormattedAddress());
        // Each listener captures this bind's position, so a recycled row reports the position it
        // now shows rather than the one it showed before.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1, position);
            }
        });
        View edit = convertView.findViewById(AppResources.ResIds.suggestion_edit);
        // GONE also takes away the button's space in the row, so the text gets the full width.
        edit.setVisibility(editable ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(0, position);
            }
        });
        return convertView;
    }

    private void send(int viewType, int position) {
        // setPackage limits delivery to this app's own receivers. The extras viewType (1 for pick,
        // 0 for edit) and itemPosition (the adapter index) are all the receiver gets, so it has to
        // read the Address from this adapter.
        getContext().sendBroadcast(new Intent(ITEM_SELECTED).setPackage(getContext().getPackageName())
                .putExtra("viewType", viewType).putExtra("itemPosition", position));
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint counts as empty, and trimming makes whitespace-only input empty
            // too.
            String query = constraint == null ? "" : constraint.toString().trim();
            // This returns with values null, so publishResults clears the list without adding
            // anything.
            if (query.isEmpty())
                return results;
            Location last = LocationHelper.getInstance().getLastLocation();
            LatLng center = App.getInstance().getRegion().getCenter();
            // For example, with bias 1 but no fix yet (last is null), nearDevice is false and the
            // region centre is used.
            boolean nearDevice = locationBias == 1 && last != null;
            // performFiltering runs on Filter's worker thread, so the blocking network call here
            // does not stall the UI.
            results.values = new HereApiConnection().getAutocomplete(query,
                    nearDevice ? last.getLatitude() : center.getLatitude(), nearDevice ? last.getLongitude() : center.getLongitude());
            return results;
        }

        /** The list changes on the main thread, whichever thread publishes. */
        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            // The list is changed only on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    // Clearing first means a result with values null leaves the list empty instead
                    // of keeping stale suggestions.
                    clear();
                    if (results.values != null)
                        addAll((List<Address>) results.values);
                    // Moves the list back to its first row, so the best matches show after the
                    // list content changes.
                    if (listView != null)
                        listView.setSelection(0);
                }
            });
        }
    }
}
