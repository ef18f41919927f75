// Placeholder so the screens already in the build compile; the issue that brings VoucherAccountsActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class VoucherAccountsActivity extends android.app.Activity {
}
