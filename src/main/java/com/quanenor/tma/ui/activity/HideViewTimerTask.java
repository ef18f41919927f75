/*
 * Hides the activity's announcement text when the timer fires, posting the change to the UI thread
 * because timer tasks run on a background thread.
 */
package com.quanenor.tma.ui.activity;

import android.view.View;

import java.util.TimerTask;

class HideViewTimerTask extends TimerTask {
  final MainAdvancedActivity activity;

  HideViewTimerTask(MainAdvancedActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.announcementText.setVisibility(View.GONE);
      }
    });
  }
}
