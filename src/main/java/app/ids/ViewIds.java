/*
 * Holds view ids from R.id, each constant named exactly like its id, so a constant found in code
 * leads straight to the same id in the layout files. This class is separate from
 * AppResources.ViewIds, and none of its names occurs there.
 */
package app.ids;

import com.quanenor.tma.R;

/** View ids by name (aapt's R). */
public final class ViewIds {
    /**
     * Names mix snake_case and camelCase because they copy the ids as written in R, such as
     * btn_back beside locateView and llbottom.
     */
    public static final int btn_back = R.id.btn_back;
    public static final int map_container = R.id.map_container;
    public static final int map_placeholder = R.id.map_placeholder;
    public static final int ll_center = R.id.ll_center;
    public static final int locateView = R.id.locateView;
    public static final int bottomLoadingIcon = R.id.bottomLoadingIcon;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int gpsOffView = R.id.gpsOffView;
    public static final int tv_address_line = R.id.tv_address_line;
    public static final int tv_number = R.id.tv_number;
    public static final int tv_city = R.id.tv_city;
    public static final int hintView = R.id.hintView;
    public static final int emptyAddressView = R.id.emptyAddressView;
    public static final int llbottom = R.id.llbottom;
    public static final int mapView = R.id.mapView;
    public static final int pinImage = R.id.pinImage;
    public static final int btn_done = R.id.btn_done;
    public static final int btn_choose = R.id.btn_choose;
    public static final int row_note = R.id.row_note;
    public static final int tv_address = R.id.tv_address;
    public static final int tv_link = R.id.tv_link;
    public static final int tv_items = R.id.tv_items;
    public static final int tv_note = R.id.tv_note;
    public static final int btn_from_date = R.id.btn_from_date;
    public static final int btn_to_date = R.id.btn_to_date;
    public static final int tv_from_date = R.id.tv_from_date;
    public static final int tv_to_date = R.id.tv_to_date;
    public static final int emptyView = R.id.emptyView;
    public static final int btn_search = R.id.btn_search;
    public static final int lv_orders = R.id.lv_orders;
    public static final int loadingView = R.id.loadingView;
    public static final int loadingIcon = R.id.loadingIcon;
}
