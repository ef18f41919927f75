// Placeholder so the screens already in the build compile; the issue that brings SelectAddressActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class SelectAddressActivity extends android.app.Activity {
}
