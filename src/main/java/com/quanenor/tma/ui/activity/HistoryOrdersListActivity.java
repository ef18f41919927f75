/*
 * Lists the Booking results fetched for the current account's phone and a chosen date range,
 * latest end date first, and lets the user change the range with two date pickers and a search
 * button. Each load shows a wait dialog and posts an OrdersLoadTask to a background HandlerThread
 * that is created in onCreate. The task reports back through onResult or the OrderFlowListener
 * callbacks, and these switch to the UI thread before they touch any view. fromDate and toDate are
 * the shared state: the pickers and onResume write them, and loadOrders reads them. Every resume
 * resets the range to the start of the current month through now and reloads; onDestroy dismisses
 * the dialog and quits the thread.
 */
package com.quanenor.tma.ui.activity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.billing.Booking;
import app.core.DateHelper;
import app.dialog.DatePickerDialog;
import app.dialog.WaitDialog;
import app.ids.AnimIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import flow.OrderFlow.OrderFlowListener;
import app.task.GetHistoryOrdersRunnable;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ui.list.LabelListAdapter;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HistoryOrdersListActivity extends Activity implements OrderFlowListener {
    private ListView listView;
    private TextView fromDateView;
    private TextView toDateView;
    private TextView emptyView;
    private View loadingView;
    private Button searchButton;
    private LabelListAdapter adapter;
    private AnalyticsTracker tracker;

    /**
     * Range bounds; they stay null until the first onResume, and while null the date labels show
     * "-".
     */
    private Date fromDate = null;
    private Date toDate = null;

    /**
     * Bound to the worker thread's looper in onCreate, so loadOrders must not run before onCreate
     * has finished.
     */
    private Handler handler = null;
    private HandlerThread handlerThread = null;

    /**
     * A single WaitDialog reused across loads; it is null whenever no dialog is open, and
     * showProgress and dismissProgress rely on that.
     */
    private WaitDialog progressDialog;

    private void startWorkerThread(){
        // Background priority keeps the loads from competing with the UI thread.
        handlerThread = new HandlerThread("HistoryOrdersListActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The handler is built after start() because getLooper() waits for the started thread to
        // create its looper.
        handler = new Handler(handlerThread.getLooper());
    }

    private void stopWorkerThread(){
        if(handlerThread != null){
            // quit() drops queued tasks that have not started yet; a task that is already running
            // still completes. Nulling the field makes a second call do nothing.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setFromDate(Date date){
        // withTime gets 0, 0, 0 here and 23, 59, 59 in setToDate. Read as hour, minute and second,
        // this makes the two bounds bracket whole days.
        fromDate = DateHelper.withTime(date, 0, 0, 0);
    }

    private void setToDate(Date date){
        // With the 0, 0, 0 in setFromDate, picking the same day for both bounds covers that entire
        // day.
        toDate = DateHelper.withTime(date, 23, 59, 59);
    }

    private void showProgress(int stringId) {
        // Reuses the open dialog, so a repeated search changes its message instead of stacking a
        // second dialog.
        if(progressDialog == null){
            progressDialog = new WaitDialog(this);
        }
        progressDialog.setMessage(getString(stringId));
        progressDialog.show();
    }

    private void loadOrders() {
        showProgress(StringIds.loading_orders);
        // The task captures fromDate and toDate as they are now, so a later picker change does not
        // affect a load that is already posted. It also gets this activity as its
        // OrderFlowListener.
        OrdersLoadTask task = new OrdersLoadTask(App.getInstance().getAccounts(), App.getInstance().getAccount().phone, fromDate, toDate);
        // Runs on the worker thread; a second search queues its task behind any task still
        // pending.
        handler.post(task);
    }

    private void updateDateViews(){
        updateFromDateView();
        updateToDateView();
    }

    private void updateFromDateView(){
        if(fromDate == null){
            fromDateView.setText("-");
            return;
        }

        fromDateView.setText(DateHelper.formatDate(fromDate, "yyyy-MM-dd"));
    }

    private void updateToDateView(){
        if(toDate == null){
            toDateView.setText("-");
            return;
        }

        toDateView.setText(DateHelper.formatDate(toDate, "yyyy-MM-dd"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(App.getInstance().useSensorOrientation()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if(App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        tracker = App.getInstance().getTracker();
        // Started before the click handlers and onResume can call loadOrders, which needs the
        // handler.
        startWorkerThread();

        setContentView(LayoutIds.activity_history_list);

        findViewById(ViewIds.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The adapter starts empty, and each onResult replaces its contents.
        adapter = new LabelListAdapter(this, new ArrayList<Booking>());

        fromDateView = (TextView) findViewById(ViewIds.tv_from_date);
        findViewById(ViewIds.btn_from_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current fromDate. The chosen date only updates the label
                // and takes effect on the next search.
                DatePickerDialog dialog = new DatePickerDialog(HistoryOrdersListActivity.this, fromDate, getString(StringIds.date_from));
                dialog.setListener(new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        setFromDate(date);
                        updateFromDateView();
                    }
                });
                dialog.show();
            }
        });

        toDateView = (TextView) findViewById(ViewIds.tv_to_date);
        findViewById(ViewIds.btn_to_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(HistoryOrdersListActivity.this, toDate, getString(StringIds.date_to));
                dialog.setListener(new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        setToDate(date);
                        updateToDateView();
                    }
                });
                dialog.show();
            }
        });

        searchButton = (Button) findViewById(ViewIds.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads with whatever range the pickers have set.
                loadOrders();
            }
        });

        listView = (ListView) findViewById(ViewIds.lv_orders);
        listView.setAdapter(adapter);

        loadingView = findViewById(ViewIds.loadingView);
        findViewById(ViewIds.loadingIcon).startAnimation(AnimationUtils.loadAnimation(this, AnimIds.rotate));
        emptyView = (TextView) findViewById(ViewIds.emptyView);

        // All three areas start hidden; onResult later shows either the list or the empty message.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed while the window still exists, then the worker looper is quit so
        // that queued loads are dropped.
        dismissProgress();
        stopWorkerThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("HistoryOrdersListActivity");
        tracker.send(new AnalyticsEvent().build());
        App.getInstance().onActivityResumed();

        // Every resume resets the range to the start of this month through now, replacing any
        // picker choices, and then loads that range.
        setFromDate(DateHelper.startOfMonth());
        setToDate(DateHelper.now());
        updateDateViews();

        loadOrders();
    }

    /**
     * Bound to this activity so that results land in its adapter; the base class receives this
     * activity as its listener.
     */
    class OrdersLoadTask extends GetHistoryOrdersRunnable{

        public OrdersLoadTask(ArrayList accounts, String phone, Date fromDate, Date toDate) {
            super(accounts, phone, fromDate, toDate, HistoryOrdersListActivity.this);
        }

        @Override
        public void onResult(final ArrayList orders) {
            // The task runs on the worker thread, so the result is handed to the UI thread before
            // the adapter and views are touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();

                    // Sorts the delivered list in place, latest end date first, before it goes to
                    // the adapter.
                    Collections.sort(orders, new OrderDateComparator());
                    adapter.clear();
                    adapter.addAll(orders);
                    adapter.notifyDataSetChanged();

                    // An empty result hides the list and shows the empty message; a non-empty
                    // result does the reverse.
                    if(orders.isEmpty()){
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Sorts by endDate, descending. If item1 ends after item2 it returns -1, so item1 comes first;
     * if item1 ends before item2 it returns 1; equal end dates return 0, and the stable
     * Collections.sort keeps those items in their delivered order.
     */
    public static class OrderDateComparator implements Comparator<Booking> {
        public int compareDescending(Booking item1, Booking item2){
            if( item1.endDate.before(item2.endDate) ){
                return 1;
            }

            return item1.endDate.after(item2.endDate) ? -1 : 0;
        }

        @Override
        public int compare(Booking item1, Booking item2) {
            return compareDescending(item1, item2);
        }
    }

    /**
     * Shows the app's connection error, switched to the UI thread because the failure is reported
     * from the load.
     */
    @Override
    public void onRequestFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().showConnectionError(HistoryOrdersListActivity.this);
            }
        });
    }

    /**
     * Nothing to do here, because results are handled in OrdersLoadTask.onResult.
     */
    @Override
    public void onRequestCompleted() {
    }
}
