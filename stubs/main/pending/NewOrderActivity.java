// Placeholder so the screens already in the build compile; the issue that brings NewOrderActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class NewOrderActivity extends android.app.Activity {
}
