/*
 * Drives three list dialogs under Robolectric. Each test builds its dialog with its data and
 * installs a listener that stores what it receives in the shared picked slot. tap then shows the
 * dialog, clicks one row, runs the main looper and checks that the dialog closed. The row tap
 * returns is made by the dialog's own adapter, so its texts show how the dialog formats an item,
 * and picked shows what the click handed on.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.catalog.CatalogItem;
import app.catalog.ItemCatalog;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.Arrays;

import model.Address;
import model.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The choosers that nothing in the app opens yet: each lists its items and reports the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity and an
     * empty picked slot.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the anonymous listeners and lambdas store a result, which they
     * cannot do to a local variable.
     */
    final Object[] picked = new Object[1];

    /** Shows the dialog, taps the row at position in its list and returns the row. */
    static View tap(Dialog dialog, int list, int position) {
        dialog.show();
        ListView view = dialog.findViewById(list);
        // Asks the adapter for the row directly instead of reading a laid-out child, so no layout
        // pass is needed.
        View row = view.getAdapter().getView(position, null, view);
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
        // Runs the queued main-looper work, so a dismissal posted by the click has happened before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return row;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void itemPickerReportsTheAddressTapped() {
        Address first = new Address(), second = new Address();
        first.street = "Dluga";
        second.street = "Grunwaldzka";
        second.city = "Gdansk";
        // Only the second address has a city; row 1 must read street, comma and space, then city.
        ItemPickerDialog dialog = new ItemPickerDialog(activity, new ArrayList<Address>(Arrays.asList(first, second)));
        dialog.setListener(new ItemPickerDialog.ItemPickListener() {
            public void onItemPicked(Address item) {
                picked[0] = item;
            }

            public void onCancelled() {
            }
        });
        assertEquals("Grunwaldzka, Gdansk", text(tap(dialog, R.id.listView, 1), R.id.text_view));
        assertEquals(second, picked[0]);
    }

    @Test
    public void selectionReportsTheCatalogItemTapped() {
        ItemCatalog catalog = new ItemCatalog();
        for (String name : new String[] { "Standard", "Comfort" }) {
            CatalogItem item = new CatalogItem();
            item.name = name;
            // Gives amounts 12.5 and 13.5, since the list size is 0 and then 1 when each item is
            // added; the second amount shows with two decimals and a euro sign, as 13.50€.
            item.amount = catalog.items.size() + 12.5;
            catalog.items.add(item);
        }
        SelectionDialog dialog = new SelectionDialog(activity, catalog);
        dialog.setListener(item -> picked[0] = item);
        View row = tap(dialog, R.id.selectionList, 1);
        assertEquals("Comfort", text(row, R.id.text_title));
        assertEquals("13.50€", text(row, R.id.text_subtitle));
        assertEquals(catalog.items.get(1), picked[0]);
    }

    @Test
    public void singleChoiceReportsTheOptionTapped() {
        // The expected option comes from App's option list at index 1, while the dialog gets an
        // empty list, so the assertions require the dialog to list App's options.
        Option pet = (Option) App.getInstance().getOptions().get(1);
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity, new ArrayList());
        dialog.setListener(items -> picked[0] = items);
        assertEquals(pet.name, ((TextView) tap(dialog, R.id.choice_list, 1)).getText().toString());
        // The listener must receive a list holding only the tapped option.
        assertEquals(Arrays.asList(pet), picked[0]);
    }
}
