/*
 * Builds the side menu by inflating its layout into this LinearLayout and giving each entry a
 * click listener that opens a screen or a link through the Context passed to the constructor. Most
 * screen entries are gated by a feature flag from App.getInstance(): when the flag is off, the
 * entry is set to GONE and gets no listener. The flags and the support and social URLs are read
 * once, in the constructor, so a later change only shows up when the drawer is built again. The
 * current orders badge is looked up last and is updated later through setCurrentOrdersNumber.
 */
package com.quanenor.tma.ui.view;

import app.dialog.ConfirmDialog;
import app.dialog.ItemListDialog;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.BillDetailsListActivity;
import com.quanenor.tma.ui.activity.CashlessPaymentOptionsActivity;
import com.quanenor.tma.ui.activity.CurrentOrdersActivity;
import com.quanenor.tma.ui.activity.DiscountsActivity;
import com.quanenor.tma.ui.activity.HistoryOrdersListActivity;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;
import com.quanenor.tma.ui.activity.MyProfileActivity;
import com.quanenor.tma.ui.activity.PaymentCardsActivity;
import com.quanenor.tma.ui.activity.VoucherAccountsActivity;

/**
 * Side menu
 */

public class Drawer extends LinearLayout {
    /**
     * Badge showing the number of current orders. It is assigned at the end of the constructor, so
     * setCurrentOrdersNumber needs a fully built drawer.
     */
    protected TextView currentOrdersText;
    /**
     * Kept so that the click listeners, which run later, can start activities and read resources
     * through the same Context the drawer was created with.
     */
    protected Context context;


    public Drawer(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attach set to true adds the inflated children directly to
        // the drawer, so the findViewById calls below search them.
        inflater.inflate(ResIds7F0B.resId2131427425, this, true);

        findViewById(ResIds7F08.resId2131231160).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With FLAG_ACTIVITY_CLEAR_TOP, Android closes the activities above an existing
                // instance of the target in the task and hands it the intent, instead of stacking
                // a new copy. Every screen entry here uses this flag.
                Drawer.this.context.startActivity(new Intent(Drawer.this.context, MainAdvancedActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // Current orders button
        findViewById(ResIds7F08.resId2131230934).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawer.this.context.startActivity(new Intent(Drawer.this.context, CurrentOrdersActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // DISCOUNTS BUTTON
        View addDiscountsBtn = findViewById(ResIds7F08.resId2131230974);
        // The button is hidden first and shown only when discounts are enabled, so a disabled
        // button is invisible and has no listener.
        addDiscountsBtn.setVisibility(GONE);

        if(App.getInstance().isDiscountsEnabled()){
            addDiscountsBtn.setVisibility(VISIBLE);
            addDiscountsBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawer.this.context.startActivity(new Intent(Drawer.this.context, DiscountsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        }


        // My profile button
        findViewById(ResIds7F08.resId2131231153).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawer.this.context.startActivity(new Intent(Drawer.this.context, MyProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });


        // Voucher accounts button
        View voucherBtn = findViewById(ResIds7F08.resId2131231453);
        // The remaining gated entries follow one pattern: the listener is attached only when the
        // flag is on, and otherwise the view is set to GONE.
        if (App.getInstance().isVoucherAccountsEnabled()) {
            voucherBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawer.this.context.startActivity(new Intent(Drawer.this.context, VoucherAccountsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else
            voucherBtn.setVisibility(GONE);


        // Cashless payments button
        View cashlessBtn = findViewById(ResIds7F08.resId2131230896);
        if (App.getInstance().isCashlessPaymentEnabled()) {
            cashlessBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawer.this.context.startActivity(new Intent(Drawer.this.context, CashlessPaymentOptionsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else
            cashlessBtn.setVisibility(GONE);


        // Cards button
        View addCardsBtn = findViewById(ResIds7F08.resId2131231216);
        if (App.getInstance().isPaymentCardsEnabled()) {
            addCardsBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Payment cards need a complete profile. Without one, a confirm dialog
                    // explains this and its positive button opens MyProfileActivity instead; with
                    // a complete profile, PaymentCardsActivity opens directly.
                    if (!App.getInstance().isProfileComplete()) {
                        ConfirmDialog dlg = new ConfirmDialog(Drawer.this.context, Drawer.this.context.getString(StringIds.paymentCardsDialogMessage), null);
                        dlg.setPositiveButton(StringIds.paymentCardsDialogButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Drawer.this.context.startActivity(new Intent(Drawer.this.context, MyProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                });
                        dlg.show();
                    } else
                        Drawer.this.context.startActivity(new Intent(Drawer.this.context, PaymentCardsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else
            addCardsBtn.setVisibility(GONE);


        // Bill details list button
        View billDetailsBtn = findViewById(ResIds7F08.resId2131230858);
        if (App.getInstance().isBillDetailsEnabled()) {
            billDetailsBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawer.this.context.startActivity(new Intent(Drawer.this.context, BillDetailsListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else
            billDetailsBtn.setVisibility(GONE);


        // History button
        View historyBtn = findViewById(ResIds7F08.resId2131231057);
        if (App.getInstance().isHistoryEnabled()) {
            historyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawer.this.context.startActivity(new Intent(Drawer.this.context, HistoryOrdersListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else
            historyBtn.setVisibility(GONE);

        // Service selection button
        View serviceSelectionBtn = findViewById(ResIds7F08.resId2131230876);
        if (App.getInstance().isServiceSelectionEnabled()) {
            serviceSelectionBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With more than one account the user picks one from a dialog. With one or
                    // none, the app of getDefaultAccount is launched directly, and a null or empty id
                    // shows a message instead.
                    if (App.getInstance().getAccounts().size() > 1) {
                        // Start selection dialog
                        new ItemListDialog(Drawer.this.context).show();
                    } else {
                        // At most one value in the list
                        String serviceId = App.getInstance().getDefaultAccount();
                        if (serviceId != null && !serviceId.isEmpty())
                            App.getInstance().launchApp(serviceId);
                        else
                            App.getInstance().showToast(StringIds.noServiceMessage);
                    }
                }
            });
        } else
            serviceSelectionBtn.setVisibility(GONE);


        // Link button
        View privacyText = findViewById(ResIds7F08.resId2131231258);
        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty URL makes the tap do nothing. resolveActivity returns null when no
                // installed app handles the view intent, and skipping startActivity in that case
                // avoids the ActivityNotFoundException it would throw.
                String url = App.getInstance().getLinkUrl();
                if (!url.isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (i.resolveActivity(Drawer.this.context.getPackageManager()) != null) {
                        Drawer.this.context.startActivity(i);
                    }
                }
            }
        });


        // Social buttons
        View supportBtn = findViewById(ResIds7F08.resId2131231029);
        View socialBtn = findViewById(ResIds7F08.resId2131231099);
        View inviteBtn = findViewById(ResIds7F08.resId2131231289);
        View messengerBtn = findViewById(ResIds7F08.resId2131230997);

        // The invite button is hidden when invites are disabled; no listener is set on it here in
        // either case.
        if (!App.getInstance().isInviteEnabled())
            inviteBtn.setVisibility(GONE);

        // Check visibility of social buttons
        if (!App.getInstance().getSupportUrl().isEmpty()) {
            // The URL is checked at construction to decide visibility and read again on each tap,
            // where an empty value at that moment makes the tap do nothing.
            supportBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = App.getInstance().getSupportUrl();
                    if (!url.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (i.resolveActivity(Drawer.this.context.getPackageManager()) != null) {
                            Drawer.this.context.startActivity(i);
                        }
                    }
                }
            });
        } else
            supportBtn.setVisibility(GONE);

        // The social button is shown only when the social URL is non-empty at construction.
        if (!App.getInstance().getSocialUrl().isEmpty()) {
            // Instagram
            socialBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = App.getInstance().getSocialUrl();
                    if (!url.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (i.resolveActivity(Drawer.this.context.getPackageManager()) != null) {
                            Drawer.this.context.startActivity(i);
                        } else {
                            // When no activity resolves the plain view intent, the same URL is
                            // tried once more, restricted to a fixed package. Any exception from
                            // startActivity, such as when that package is not installed, is caught
                            // and the tap ends silently.
                            Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.instagram.android");
                            try {
                                Drawer.this.context.startActivity(j);
                            } catch (Exception e) {
                                // No app can open the link
                            }
                        }
                    }
                }
            });
        } else
            socialBtn.setVisibility(GONE);

        // Looked up after all entries are wired; setCurrentOrdersNumber writes to this view.
        currentOrdersText = findViewById(ResIds7F08.resId2131230935);
    }

    /**
     * Zero hides the badge. Any other value, negatives included, is shown as its decimal text and
     * made visible, so 3 shows "3" and -1 shows "-1".
     */
    public void setCurrentOrdersNumber(int curOrdersNum) {
        if (curOrdersNum == 0)
            currentOrdersText.setVisibility(GONE);
        else {
            currentOrdersText.setText(Integer.toString(curOrdersNum));
            currentOrdersText.setVisibility(VISIBLE);
        }
    }
}
