// Placeholder so the screens already in the build compile; the issue that brings PaymentCardsActivity in deletes this file.
package com.quanenor.tma.ui.activity;

public class PaymentCardsActivity extends android.app.Activity {
}
