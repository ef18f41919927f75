// Placeholder so the screens already in the build compile; the issue that brings CashlessPaymentOptionsActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class CashlessPaymentOptionsActivity extends android.app.Activity {
}
