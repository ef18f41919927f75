/*
 * Runs the confirmation chain shown before an order is sent from MainAdvancedActivity, with each
 * step opening the next step from a button handler. The chain is showIfNeeded, then the
 * active-orders check, then the account and payment check, then the final order confirmation. Only
 * the final Yes calls activity.sendOrder. Any No, or the blocked-account OK, ends the chain
 * without sending. The order is never sent synchronously, because every step after the first runs
 * inside a dialog click callback.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.ConfirmDialog;
import app.ids.AppResources;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.CurrentOrdersActivity;
import com.quanenor.tma.ui.activity.MainAdvancedActivity;

public class ActiveOrderDialogs {
    /**
     * The activity supplies the dialog context, the strings, the address check, the mode and
     * sendOrder, so every step reads its state from it at the moment that step runs.
     */
    private MainAdvancedActivity activity;
    public ActiveOrderDialogs(MainAdvancedActivity activity) {
        this.activity = activity;
    }

    /**
     * With an active order count above 0, the user is asked first. With a count of 0 or less, the
     * flow goes straight to the account check.
     */
    private void showActiveOrdersDialog() {
        if(App.getInstance().getActiveOrderCount() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(AppResources.StringIds.ACTIVE_ORDERS_TITLE), null);
            dialog.setPositiveButton(AppResources.StringIds.YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes keeps the order flow going even though orders are already active.
                    showAccountWarning();
                }
            });
            dialog.setNegativeButton(AppResources.StringIds.NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No never sends the order. It offers instead to open the current-orders
                    // screen, and the second No does nothing.
                    ConfirmDialog openOrdersDialog = new ConfirmDialog(activity, activity.getString(AppResources.StringIds.OPEN_ORDERS_PROMPT), null);
                    openOrdersDialog.setPositiveButton(AppResources.StringIds.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                            // CurrentOrdersActivity in the task instead of stacking another copy
                            // on top of them.
                            activity.startActivity(new Intent(activity, CurrentOrdersActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    });
                    openOrdersDialog.setNegativeButton(AppResources.StringIds.NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    openOrdersDialog.show();
                }
            });
            dialog.show();
        }
        else
            showAccountWarning();
    }

    private void showAccountWarning() {
        // A blocked account without both addresses gets only an OK dialog, and the chain stops
        // there. A blocked account that has both addresses fails this test and also fails the next
        // test (which needs not blocked), so it goes straight to the order confirmation.
        if (App.getInstance().isAccountBlocked() && !activity.hasBothAddresses()) {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(AppResources.StringIds.ACCOUNT_BLOCKED_TITLE), null);
            dialog.setPositiveButton(AppResources.StringIds.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else if(!App.getInstance().hasPaymentMethod() && !App.getInstance().isAccountBlocked() && App.getInstance().isPaymentRequired() && !activity.hasBothAddresses()) {
            // This warning shows only when there is no payment method, the account is not blocked,
            // payment is required and the addresses are incomplete. Yes still continues to the
            // confirmation, and No stops.
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(AppResources.StringIds.PAYMENT_REQUIRED_TITLE), null);
            dialog.setPositiveButton(AppResources.StringIds.YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showOrderConfirmDialog();
                }
            });
            dialog.setNegativeButton(AppResources.StringIds.NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
        else
            showOrderConfirmDialog();
    }

    private void showOrderConfirmDialog() {

        String message = activity.getString(AppResources.StringIds.ORDER_MESSAGE);
        // The message is picked by mode. Mode 2 uses the special text only when the App flag is
        // on, and otherwise keeps the default. Mode 3 always uses the alternative text. Every
        // other mode gets the default.
        if (activity.getMode() == 2 && App.getInstance().isSpecialOrderMessageEnabled())
            message = activity.getString(AppResources.StringIds.ORDER_MESSAGE_SPECIAL);
        else if (activity.getMode() == 3)
            message = activity.getString(AppResources.StringIds.ORDER_MESSAGE_ALT);

        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(AppResources.StringIds.ORDER_CONFIRM_TITLE), message);
        dialog.setPositiveButton(AppResources.StringIds.YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the only place in the chain where the order is actually sent.
                activity.sendOrder();
            }
        });
        dialog.setNegativeButton(AppResources.StringIds.CLOSE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * A null activity makes this call do nothing, so no dialog is built without a context.
     */
    public void showIfNeeded() {
        if (activity != null)
            showActiveOrdersDialog();
    }

}
