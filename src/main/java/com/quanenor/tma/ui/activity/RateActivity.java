/*
 * Lets the user rate a finished order with three star bars (overall, driver, service) and an
 * optional comment, then sends the rating through the API. The order and corporate ids and the
 * address parts come from intent extras read once in onCreate. The screen has three states, the
 * form, a loading spinner and a thank-you text, and the show helpers switch between them.
 * SubmitRatingTask shows loading before the request and, when it returns, either the thank-you
 * state or the form again.
 */
package com.quanenor.tma.ui.activity;

import app.ids.ResIds7F01;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiClient;
import api.DialogUtils;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.RateStars;

import responses.RatingResponse;

public class RateActivity extends Activity {
    // Meta.
    private AnalyticsTracker tracker;

    // Views.
    private Button doneButton;
    private Button submitButton;
    private View ratingFormView;
    private View loadingView;
    private ImageView loadingImage;
    private TextView addressText;
    private TextView thankYouText;
    private View submitContainer;
    private EditText commentInput;

    private RateStars ratingStars;
    private RateStars serviceRatingStars;
    private RateStars driverRatingStars;

    // Metadata.
    private int orderId;
    private int corporateId;
    private String city;
    private String street;
    private String buildingNumber;

    // Helpers {{{
    private void readExtras(Intent intent) {
        Bundle bundled = getIntent().getExtras();

        // Each missing extra becomes an empty string or 0, so the address and id checks below
        // compare against known defaults.
        street = intent.hasExtra("PARAM_ORDER_STREET") ? bundled.getString("PARAM_ORDER_STREET") : "";
        city = intent.hasExtra("PARAM_ORDER_CITY") ? bundled.getString("PARAM_ORDER_CITY") : "";
        buildingNumber = intent.hasExtra("PARAM_ORDER_BUILDING_NUMBER") ? bundled.getString("PARAM_ORDER_BUILDING_NUMBER") : "";
        orderId = intent.hasExtra("PARAM_ORDER_ID") ? bundled.getInt("PARAM_ORDER_ID", 0) : 0;
        corporateId = intent.hasExtra("PARAM_CORPORATE_ID") ? bundled.getInt("PARAM_CORPORATE_ID", 0) : 0;
    }

    /**
     * The spinner animation is cleared as well as hidden, and showLoading starts it anew each
     * time.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    /**
     * Builds "street building, city", dropping parts that are empty. For example street "Main",
     * building "5", city "Town" gives "Main 5, Town"; with an empty street the building number is
     * skipped and the result is just "Town"; with all three empty it is "".
     */
    private void showAddress() {
        String address = street;

        if (!address.equals("") && !buildingNumber.equals("")) {
            address += " " + buildingNumber;
        }

        if (!address.equals("") && !city.equals("")) {
            address += ", " + city;
        } else if (address.equals("")) {
            address += city;
        }

        addressText.setText(address);
    }

    private void showRatingForm() {
        ratingFormView.setVisibility(View.VISIBLE);
        hideLoading();
        thankYouText.setVisibility(View.GONE);
    }

    private void showLoading() {
        ratingFormView.setVisibility(View.GONE);
        thankYouText.setVisibility(View.GONE);
        Animation pAnim = AnimationUtils.loadAnimation(this, ResIds7F01.spinnerRotation);
        loadingImage.startAnimation(pAnim);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * After a successful submit the submit button and its container are hidden and the done button
     * is relabelled, leaving only the way to close the screen.
     */
    private void showThankYou() {
        hideLoading();
        ratingFormView.setVisibility(View.GONE);
        thankYouText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);

        doneButton.setText(getString(StringIds.rateDoneText));
        submitContainer.setVisibility(View.GONE);
    }
    // }}}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().useSensorOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Unregistered accounts and intents without both ids call finish() on this screen.
        if (!App.getInstance().getAccount().isRegistered()) {
            finish();
        }

        readExtras(getIntent());

        if (corporateId == 0 || orderId == 0) {
            finish();
        }

        tracker = App.getInstance().getTracker();

        // This request must come before setContentView, since Android rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard closed on entry even though the comment field is on the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(ResIds7F0B.activityRate);

        ratingStars = findViewById(ResIds7F08.rateStars);
        // All three bars start at 5, so submitting without touching them sends 5 for each.
        ratingStars.setRate(5);
        driverRatingStars = findViewById(ResIds7F08.rateDriverStars);
        driverRatingStars.setRate(5);
        serviceRatingStars = findViewById(ResIds7F08.rateServiceStars);
        serviceRatingStars.setRate(5);

        addressText = findViewById(ResIds7F08.rateAddressText);
        thankYouText = findViewById(ResIds7F08.rateThankYouText);
        commentInput = findViewById(ResIds7F08.rateCommentInput);

        ratingFormView = findViewById(ResIds7F08.rateForm);
        loadingView = findViewById(ResIds7F08.rateLoadingView);
        loadingImage = findViewById(ResIds7F08.rateLoadingImage);

        doneButton = findViewById(ResIds7F08.rateDoneButton);
        submitButton = findViewById(ResIds7F08.rateSubmitButton);

        submitContainer = findViewById(ResIds7F08.rateSubmitContainer);

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stars and comment are read when the button is tapped and copied into the task,
                // so later edits do not change a request already sent.
                new SubmitRatingTask(orderId, corporateId,
                        ratingStars.getRate(), driverRatingStars.getRate(), serviceRatingStars.getRate(),
                        commentInput.getText().toString()
                ).execute();
            }
        });

        // The address is shown once from the extras and the screen opens in the form state.
        showAddress();
        showRatingForm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("RateActivity");
        tracker.send(new AnalyticsEvent().build());
    }

    /**
     * Sends one rating; the values are fixed at construction and the request runs off the main
     * thread.
     */
    private class SubmitRatingTask extends AsyncTask<Void, Void, RatingResponse> {
        private int orderId;
        private int corporateId;
        private int overallRating;
        private int driverRating;
        private int serviceRating;
        private String comment;

        public SubmitRatingTask(int orderId, int corporateId, int overallRating, int driverRating, int serviceRating, String comment) {
            this.orderId = orderId;
            this.corporateId = corporateId;
            this.overallRating = overallRating;
            this.driverRating = driverRating;
            this.serviceRating = serviceRating;
            this.comment = comment;
        }

        /**
         * A new client per request, built from the current account and API address held by App.
         */
        protected RatingResponse submitRating(Void... params) {
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            return client.submitRating(orderId, corporateId, overallRating, driverRating, serviceRating, comment);
        }

        protected void onRatingSubmitted(RatingResponse response) {
            super.onPostExecute(response);
            // Only an accepted rating ends in the thank-you state. A failure, including no
            // answer, shows its error and the form again, so the rating can be sent once more.
            if (response != null && response.isSuccess()) {
                showThankYou();
            } else {
                DialogUtils.showError(RateActivity.this, response, null);
                showRatingForm();
            }
        }

        @Override
        protected RatingResponse doInBackground(Void... params) {
            return submitRating(params);
        }

        @Override
        protected void onPostExecute(RatingResponse response) {
            onRatingSubmitted(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }
}
