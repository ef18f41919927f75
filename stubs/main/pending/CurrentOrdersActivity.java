// Placeholder so the screens already in the build compile; the issue that brings CurrentOrdersActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class CurrentOrdersActivity extends android.app.Activity {
}
