// Placeholder so the screens already in the build compile; the issue that brings HistoryOrdersListActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class HistoryOrdersListActivity extends android.app.Activity {
}
