/*
 * Each timer tick posts to the UI thread and builds a new PaymentActivity.ResultChecker there for
 * the fixed paymentId, because an AsyncTask can be executed only once.
 */
package com.quanenor.tma.ui.activity;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the payment check, an AsyncTask, is started on the UI thread.
 */
class PaymentPollTask extends TimerTask {
  final PaymentActivity activity;
  final long paymentId;

  PaymentPollTask(PaymentActivity activity, long paymentId) {
    this.activity = activity;
    this.paymentId = paymentId;
  }

  @Override
  public void run() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.new ResultChecker(paymentId).execute();
      }
    });
  }
}
