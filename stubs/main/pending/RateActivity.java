// Placeholder so the screens already in the build compile; the issue that brings RateActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class RateActivity extends android.app.Activity {
}
