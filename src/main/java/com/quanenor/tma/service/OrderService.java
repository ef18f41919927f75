/*
 * Registers itself for CONNECTIVITY_ACTION only between resume and pause. On each broadcast it
 * checks NetworkUtils.isNetworkAvailable and shows the error dialog with the stored listener
 * whenever the device is offline.
 */
package com.quanenor.tma.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import api.DialogUtils;

import app.core.NetworkUtils;

/**
 * Watches the connection while an order screen is in front (between resume and pause): when the
 * network goes away the screen shows the connection error, and the listener, if any, runs when
 * the user closes it.
 */
public class OrderService extends BroadcastReceiver {
	private final Activity activity;
	private final DialogInterface.OnClickListener listener;
	private final String tag;

	public OrderService(Activity activity, DialogInterface.OnClickListener listener, String tag) {
		this.activity = activity;
		this.listener = listener;
		this.tag = tag;
	}

	public void resume() {
		// CONNECTIVITY_ACTION is sticky, so the current state is delivered as soon as the receiver
		// registers. A screen resumed while offline therefore shows the error at once.
		activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void pause() {
		// Must follow resume, because unregistering a receiver that isn't registered throws
		// IllegalArgumentException.
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Log.i(tag, "connection lost");
			// Every broadcast that finds no network shows another dialog, and the response passed
			// is null.
			DialogUtils.showError(activity, null, listener);
		}
	}
}
