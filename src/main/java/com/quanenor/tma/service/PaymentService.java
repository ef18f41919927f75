/*
 * Polls the API for a pending card payment and opens PaymentActivity when a new one appears.
 * onCreate starts a background HandlerThread, onBind schedules the first poll 5 seconds later, and
 * onDestroy removes queued polls and quits the thread. Each poll reschedules itself unless a
 * pending payment is found. The id of the last payment shown is kept on App, so the same payment
 * does not open the screen twice.
 */
package com.quanenor.tma.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.PaymentActivity;

import api.ApiClient;
import model.PaymentRequest;
import responses.PaymentResponse;

public class PaymentService extends Service {

    private String TAG = "PaymentService";
    private final IBinder binder = new PaymentBinder();

    // time interval in millis for polling
    private final int pollIntervalMs = 5 * 1000;
    private Handler handler = null;
    private HandlerThread handlerThread = null;

    public class PaymentBinder extends Binder {
        PaymentService getService() {
            return PaymentService.this;
        }
    }

    /**
     * Runs on the handler thread, so the network call in getPendingPayment stays off the main
     * thread.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run");
            // A card payment mode of 0 is handled the same as disabled: no request, just another
            // try in 5 seconds.
            if (App.getInstance().isCardPaymentEnabled() && (App.getInstance().getCardPaymentMode() != 0)) {
                ApiClient api = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
                PaymentResponse response = api.getPendingPayment();
                // Only status -1 with a payment present ends polling; this branch posts nothing
                // further, so polling resumes only if startPolling is called again.
                if (response != null &&
                        (response.status == -1) &&
                        (response.payment != null)) {
                    final PaymentRequest request = response.payment;
                    // A repeat is ignored: if 42 is stored and the poll returns 42 again, no
                    // activity starts.
                    if (App.getInstance().getLastPaymentId() != request.id) {
                        App.getInstance().setLastPaymentId(request.id);
                        startPaymentActivity(request);
                    }
                }
                else {
                    // Any other response, including null, retries after pollIntervalMs.
                    handler.postDelayed(this, pollIntervalMs);
                }
            }
            else {
                Log.d(TAG, "Sipped! card payment disabled.");
                handler.postDelayed(this, pollIntervalMs);
            }
        }
    };

    private void createTaskThread() {
        Log.d(TAG, "createTaskThread");
        handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void destroyTaskThread() {
        Log.d(TAG, "destroyTaskThread");
        if (handlerThread != null) {
            // quit discards queued messages. The handler field stays set, so stopPolling can still
            // call removeCallbacks on it.
            handlerThread.quit();
            handlerThread = null;
        }
        handlerThread = null;
    }

    public void startPolling() {
        Log.d(TAG, "start");
        // The handler was created in onCreate, which runs before onBind calls this.
        handler.postDelayed(pollRunnable, pollIntervalMs);
    }

    public void startPaymentActivity(PaymentRequest paymentRequest) {
        Log.d(TAG, "startPaymentActivity");
        Intent intent = new Intent(this, PaymentActivity.class);
        // NEW_TASK is required to start an activity from a service context; REORDER_TO_FRONT
        // brings an existing PaymentActivity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("payment", paymentRequest);
        this.startActivity(intent);
    }

    public void stopPolling() {
        Log.d(TAG, "stop");
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        createTaskThread();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        startPolling();
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Removing pending polls before quitting the thread leaves no queued run behind.
        stopPolling();
        destroyTaskThread();
    }

}
