// Placeholder so the screens already in the build compile; the issue that brings MainAdvancedActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class MainAdvancedActivity extends android.app.Activity {
}
