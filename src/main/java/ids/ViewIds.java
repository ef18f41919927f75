/*
 * Gives the address entry screen's view ids the names that screen uses, each holding the R.id
 * value of the same name. A view id that is renamed or removed in the layout stops this class from
 * compiling until it is changed here as well. Three classes are named ViewIds, in the packages
 * ids, res and resources, and each holds a different set of ids, so the import decides which set a
 * screen gets.
 */
package ids;

import com.quanenor.tma.R;

/** View ids of the address entry screen (aapt's R under the name the screen uses). */
public final class ViewIds {
    public static final int main_layout = R.id.main_layout;
    public static final int location_button = R.id.location_button;
    public static final int add_via_button_top = R.id.add_via_button_top;
    public static final int via_controls_button = R.id.via_controls_button;
    /**
     * The via stops have one add button for the row (add_via_button_top, via_controls_button,
     * add_via_button) and a remove button for each of the two via stops.
     */
    public static final int add_via_button = R.id.add_via_button;
    public static final int remove_via1_button = R.id.remove_via1_button;
    public static final int remove_via2_button = R.id.remove_via2_button;
    /**
     * The indicate buttons follow the stop order from, via1, via2, to, as do the clear icons,
     * layouts and fields below.
     */
    public static final int indicate_from_button = R.id.indicate_from_button;
    public static final int indicate_via1_button = R.id.indicate_via1_button;
    public static final int indicate_via2_button = R.id.indicate_via2_button;
    public static final int indicate_to_button = R.id.indicate_to_button;
    public static final int from_clear_icon = R.id.from_clear_icon;
    public static final int via1_clear_icon = R.id.via1_clear_icon;
    public static final int via2_clear_icon = R.id.via2_clear_icon;
    public static final int to_clear_icon = R.id.to_clear_icon;
    public static final int suggestion_list = R.id.suggestion_list;
    public static final int list_container = R.id.list_container;
    public static final int address_from_layout = R.id.address_from_layout;
    public static final int address_via1_layout = R.id.address_via1_layout;
    public static final int address_via2_layout = R.id.address_via2_layout;
    public static final int address_to_layout = R.id.address_to_layout;
    public static final int title_text = R.id.title_text;
    /**
     * The four text fields, in the same from, via1, via2, to order as the clear icons that sit
     * beside them.
     */
    public static final int from_field = R.id.from_field;
    public static final int via1_field = R.id.via1_field;
    public static final int via2_field = R.id.via2_field;
    public static final int to_field = R.id.to_field;
    /**
     * There are rows only for the via stops, because from and to have no row id.
     */
    public static final int via1_row = R.id.via1_row;
    public static final int via2_row = R.id.via2_row;
}
