// Placeholder so the screens already in the build compile; the issue that brings OrderNotificationActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class OrderNotificationActivity extends android.app.Activity {
}
