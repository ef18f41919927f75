/*
 * Reads the number field on each tap, strips the spaces and hands the number to AddCardTask. The
 * task calls ApiClient.addCard off the UI thread with App's account and API address.
 * onPostExecute, back on the UI thread, closes the screen on success and otherwise shows
 * DialogUtils' error.
 */
package com.quanenor.tma.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quanenor.tma.R;
import com.quanenor.tma.application.App;

import api.ApiClient;
import api.DialogUtils;

import responses.CardActionResponse;

/**
 * Adds a payment card: the number goes to the server, which keeps the card for the user. The
 * screen closes once the card is saved, and the card list shows it when it reloads on resume.
 */
public class NewPaymentCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment_card);

        final EditText numberField = findViewById(R.id.cardNumberField);
        findViewById(R.id.saveCardButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only spaces are removed, e.g. "1234 5678" becomes "12345678", and each tap
                // starts another task.
                new AddCardTask(numberField.getText().toString().replace(" ", "")).execute();
            }
        });
    }

    private class AddCardTask extends AsyncTask<Void, Void, CardActionResponse> {
        private String number;

        AddCardTask(String number) {
            this.number = number;
        }

        @Override
        protected CardActionResponse doInBackground(Void... params) {
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            return client.addCard(number);
        }

        @Override
        protected void onPostExecute(CardActionResponse response) {
            // A null response and a response whose isSuccess is false both go to the error dialog,
            // with no listener to run after it.
            if (response != null && response.isSuccess()) {
                finish();
            } else {
                DialogUtils.showError(NewPaymentCardActivity.this, response, null);
            }
        }
    }
}
