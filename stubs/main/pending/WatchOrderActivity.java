// Placeholder so the screens already in the build compile; the issue that brings WatchOrderActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class WatchOrderActivity extends android.app.Activity {
}
