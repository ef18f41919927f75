/*
 * Holds three activity layout ids under their R names, apart from the dialog and row layouts kept
 * in AppResources.
 */
package app.ids;

import com.quanenor.tma.R;

/** Layouts by name (aapt's R). */
public final class LayoutIds {
    public static final int activity_indicate_address = R.layout.activity_indicate_address;
    public static final int activity_hotel = R.layout.activity_hotel;
    public static final int activity_history_list = R.layout.activity_history_list;
}
