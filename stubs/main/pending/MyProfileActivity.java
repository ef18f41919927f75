// Placeholder so the screens already in the build compile; the issue that brings MyProfileActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class MyProfileActivity extends android.app.Activity {
}
