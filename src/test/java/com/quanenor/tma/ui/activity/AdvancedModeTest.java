package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import api.AuthRequest;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Advanced mode: the advanced home, its order form and the discounts, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedModeTest {
    static final String PHONE = "48500300400";
    AppRun run;

    @Before
    public void setUp() throws IOException {
        run = new AppRun();
        AuthRequest account = new AuthRequest();
        account.phone = PHONE;
        account.password = "secret";
        App.getInstance().setAuthRequest(account);
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    /** Types the text into the input dialog that is open and confirms it. */
    static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nonEmptyInput)).setText(text);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    static String confirmTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle)).getText().toString();
    }

    @Test
    public void discountsListTheServersAndAKeyAddsOne() {
        DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
        AppRun.waitFor(() -> discounts.findViewById(R.id.empty_discounts_text).isShown());

        discounts.findViewById(R.id.btn_add_discount).performClick();
        enter("NOPE");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmTitle) != null);
        assertEquals(discounts.getString(R.string.ask_key_fail), confirmTitle());

        discounts.findViewById(R.id.btn_add_discount).performClick();
        enter("WELCOME10");
        ListView list = discounts.findViewById(R.id.discounts_list);
        AppRun.waitFor(() -> list.isShown() && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("WELCOME10", ((TextView) row.findViewById(R.id.text_code)).getText().toString());

        // Details, then OK: the discount becomes the selected one and the screen closes.
        row.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("WELCOME10", App.getInstance().getSelectedDiscount().code);
        assertTrue(discounts.isFinishing());
    }
}
