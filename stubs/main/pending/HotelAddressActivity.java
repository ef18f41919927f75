// Placeholder so the screens already in the build compile; the issue that brings HotelAddressActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class HotelAddressActivity extends android.app.Activity {
}
