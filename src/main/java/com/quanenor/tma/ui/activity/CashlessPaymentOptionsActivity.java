/*
 * Screen that lists the cashless payment options for the current session. Each resume checks App's
 * session token; without one the list is cleared and the empty text shown, otherwise an
 * OptionsLoadTask runs. That task shows progress and the loading view before it runs and reads the
 * token on the UI thread. It then fetches options through CashlessService in the background and
 * afterwards fills the adapter and shows either the list or the empty text. A running task is
 * cancelled when the activity is destroyed.
 */
package com.quanenor.tma.ui.activity;

import ui.list.ValueListAdapter;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import cashless.CashlessService;

import app.dialog.WaitDialog;

import res.Anims;
import res.Ids;
import res.Layouts;
import res.Strings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.List;

public class CashlessPaymentOptionsActivity extends Activity {

    private ListView listView;
    private TextView emptyView;
    private View loadingView;
    private WaitDialog progressDialog;
    private OptionsLoadTask optionsTask;

    private AnalyticsTracker tracker;
    private ValueListAdapter optionsAdapter;

    private boolean loaded = false;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress(int messageTitleId) {
        if (progressDialog == null)
            progressDialog = new WaitDialog(this);
        progressDialog.setMessage(getString(messageTitleId));
        progressDialog.show();
    }

    private class OptionsLoadTask extends AsyncTask<Void, Integer, List> {

        /**
         * Read on the UI thread in onPreExecute and used by doInBackground.
         */
        String token;

        @Override
        protected List doInBackground(Void... items) {
            List result = null;
            // A missing token yields a null result, so no request is made.
            if ((token != null) && !token.isEmpty()) {
                CashlessService service = new CashlessService();
                result = service.getPaymentOptions(token);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Strings.pleaseWait);

            token = App.getInstance().getSessionToken();

            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List result) {
            super.onPostExecute(result);

            dismissProgress();

            // A null result leaves the adapter as it was, so options from an earlier successful
            // load stay on screen.
            if (result != null) {
                optionsAdapter.clear();
                optionsAdapter.addAll(result);
            }
            // Decides on the adapter, not this result: if an earlier load gave three options and
            // this one returns null, the three are still shown.
            if (!optionsAdapter.isEmpty()) {
                optionsAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            else {
                App.getInstance().showToast(Strings.noPaymentOptions);

                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadPaymentOptions() {
        // Checked before starting the task, so without a session neither a request nor the
        // progress dialog appears.
        if ((App.getInstance().getSessionToken() != null) &&
                !App.getInstance().getSessionToken().isEmpty()) {
            optionsTask = new OptionsLoadTask();
            // Each resume starts a new task; AsyncTask.execute runs tasks one at a time on a
            // shared serial executor.
            optionsTask.execute();
        }
        else {
            optionsAdapter.clear();
            optionsAdapter.notifyDataSetChanged();

            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (App.getInstance().useSensorOrientation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (App.getInstance().isHotelMode())
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tracker = App.getInstance().getTracker();
        setContentView(Layouts.cashlessPaymentOptions);

        findViewById(Ids.backButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });


        optionsAdapter = new ValueListAdapter(this, new ArrayList<>());

        listView = findViewById(Ids.paymentOptionList);
        listView.setAdapter(optionsAdapter);

        loadingView = findViewById(Ids.loadingLayout);
        Animation imageRotateAnim = AnimationUtils.loadAnimation(this,
                Anims.rotate);
        findViewById(Ids.loadingImage).startAnimation(imageRotateAnim);
        emptyView = findViewById(Ids.noPaymentOptionsText);

        // All three views stay hidden until loadPaymentOptions or the task picks one.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("CashlessPaymentOptionsActivity");
        tracker.send(new AnalyticsEvent().build());

        App.getInstance().onActivityResumed();
        // Options are reloaded on every resume, not only on first display.
        loadPaymentOptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (optionsTask != null)
            optionsTask.cancel(true);
        // The progress dialog belongs to this activity's window, so it is dismissed here.
        dismissProgress();
    }

}
