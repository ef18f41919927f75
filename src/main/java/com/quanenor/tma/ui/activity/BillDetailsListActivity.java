/*
 * Screen that lists the account's bills for a chosen date range, newest first, and opens a detail
 * dialog when a bill is tapped. Every resume resets the range to the start of the month through
 * now and loads at once; the date buttons change the range, and Search reloads. Loads run as
 * BillLoader runnables on a private HandlerThread that lives from onCreate to onDestroy. Results
 * come back through onResult and are sorted and shown on the UI thread, and failures reported
 * through the OrderFlowListener callbacks show a connection error.
 */
package com.quanenor.tma.ui.activity;

import ui.list.DatedItemAdapter;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.billing.BillDetails;

import app.dialog.BillDialog;
import app.dialog.DatePickerDialog;
import app.dialog.WaitDialog;

import flow.OrderFlow;

import app.task.GetBillsRunnable;

import res.Anims;
import res.Ids;
import res.Layouts;
import res.Strings;

import app.core.DateHelper;

import com.quanenor.tma.application.App;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BillDetailsListActivity extends Activity implements OrderFlow.OrderFlowListener {

    private Button searchButton;
    private TextView fromDateView;
    private TextView toDateView;
    private View loadingView;
    private ListView listView;
    private TextView emptyView;
    private WaitDialog progressDialog;

    private AnalyticsTracker tracker;
    private DatedItemAdapter billAdapter;

    /**
     * Null until onResume sets the range; the labels show "-" while unset.
     */
    private Date fromDate = null;
    private Date toDate = null;

    private Handler handler = null;
    private HandlerThread handlerThread = null;

    /**
     * Started in onCreate, before any loadBills call can post to the handler.
     */
    private void startHandlerThread() {
        handlerThread = new HandlerThread("BillsActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // quit drops loaders that have not started yet.
            handlerThread.quit();
            handlerThread = null;
        }
    }
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets showProgress build a fresh dialog next time.
            progressDialog = null;
        }
    }

    private void setFromDate(Date date) {
        // The start is moved to 00:00:00 and the end to 23:59:59, so picking the same day for both
        // covers that whole day.
        fromDate = DateHelper.withTime(date, 0, 0, 0);
    }

    private void setToDate(Date date) {
        toDate = DateHelper.withTime(date, 23, 59, 59);
    }

    private void showProgress(int messageTitleId) {
        if (progressDialog == null)
            progressDialog = new WaitDialog(this);
        progressDialog.setMessage(getString(messageTitleId));
        progressDialog.show();
    }

    /**
     * The phone and current range are captured when the loader is created, so date changes made
     * afterwards do not affect a queued load. Loaders run one at a time, in order, on the single
     * handler thread.
     */
    private void loadBills() {
        showProgress(Strings.pleaseWait);
        BillLoader loader = new BillLoader(
                App.getInstance().getAccounts(),
                App.getInstance().getAccount().phone,
                fromDate, toDate);
        handler.post(loader);
    }

    private void refreshDateLabels() {
        updateFromDateLabel();
        updateToDateLabel();
    }

    private void updateFromDateLabel() {
        if (fromDate == null)
            fromDateView.setText("-");
        else
            fromDateView.setText(DateHelper.formatDate(fromDate, "yyyy-MM-dd"));
    }

    private void updateToDateLabel() {
        if (toDate == null)
            toDateView.setText("-");
        else
            toDateView.setText(DateHelper.formatDate(toDate, "yyyy-MM-dd"));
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
        // The handler thread starts before the layout is set, so any later loadBills call finds a
        // handler.
        startHandlerThread();
        setContentView(Layouts.billDetailsList);

        findViewById(Ids.backButton)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts empty; BillLoader.onResult fills it.
        billAdapter = new DatedItemAdapter(this, new ArrayList<>());

        fromDateView = findViewById(Ids.fromDateText);

        findViewById(Ids.fromDateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current start date. Choosing a date only updates the
                // field and label; bills reload only on Search or the next resume.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        BillDetailsListActivity.this, fromDate,
                        getString(Strings.dateFrom)
                );
                datePickerDialog.setListener(new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        setFromDate(date);
                        updateFromDateLabel();
                    }
                });
                datePickerDialog.show();
            }
        });

        toDateView = findViewById(Ids.toDateText);

        findViewById(Ids.toDateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        BillDetailsListActivity.this, toDate,
                        getString(Strings.dateTo)
                );
                datePickerDialog.setListener(new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        setToDate(date);
                        updateToDateLabel();
                    }
                });
                datePickerDialog.show();
            }
        });

        searchButton = findViewById(Ids.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBills();
            }
        });

        listView = findViewById(Ids.billList);
        listView.setAdapter(billAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast holds because the adapter is filled only with bills from the loader.
                BillDetails bill = (BillDetails) billAdapter.getItem(position);
                BillDialog billDialog = new BillDialog(BillDetailsListActivity.this, bill);
                billDialog.show();
            }
        });

        loadingView = findViewById(Ids.loadingLayout);
        // animate loading icon
        Animation imageRotateAnim = AnimationUtils.loadAnimation(this,
                Anims.rotate);
        findViewById(
                Ids.loadingImage).startAnimation(imageRotateAnim);

        emptyView = findViewById(Ids.noBillsText);

        // All three views stay hidden until the first result decides between the list and the
        // empty text.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHandlerThread();
        dismissProgress();
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("BillsActivity");
        tracker.send(new AnalyticsEvent().build());

        App.getInstance().onActivityResumed();
        // The range is reset on every resume, so a range picked earlier is replaced when the
        // screen returns.
        setFromDate(DateHelper.startOfMonth());
        setToDate(DateHelper.now());
        refreshDateLabels();
        loadBills();
    }

    // loads bills in the background
    class BillLoader extends GetBillsRunnable {

        public BillLoader(ArrayList accounts,
                          String phone,
                          Date fromDate, Date toDate) {
            // The activity goes in as the last argument; as an OrderFlowListener its
            // onRequestFailed shows a connection error.
            super(accounts, phone, fromDate, toDate, BillDetailsListActivity.this);
        }

        @Override
        public void onResult(final ArrayList bills) {

            // Views and the adapter may only be touched on the UI thread, so the work is posted
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // done, dismiss progress dialog
                    dismissProgress();

                    // update adapter
                    Collections.sort(bills, new BillDateComparator());
                    billAdapter.clear();
                    billAdapter.addAll(bills);
                    billAdapter.notifyDataSetChanged();

                    // An empty result replaces the list with the no-bills text.
                    if (bills.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // order flow callbacks
    @Override
    public void onRequestFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showConnectionError receives this activity and is posted to the UI thread.
                App.getInstance().showConnectionError(BillDetailsListActivity.this);
            }
        });
    }

    @Override
    public void onRequestCompleted() {
    }


    // sorts bills newest first
    public static class BillDateComparator implements Comparator {
        public BillDateComparator() {
        }

        /**
         * Returns 1 when d1 is older, so newer bills come first; equal creation times give 0.
         */
        public int compareDates(BillDetails d1, BillDetails d2) {
            if (d1.created.before(d2.created))
                return 1;
            if (d2.created.before(d1.created))
                return -1;
            return 0;
        }

        @Override
        public int compare(Object item1, Object item2) {
            return compareDates((BillDetails) item1, (BillDetails) item2);
        }
    }

}
