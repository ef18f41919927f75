// Stand-in for Play services' GoogleApi (sign-in services are not rebuilt): runs an API's calls on its client.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class GoogleApi {

    private final Api.Client client;

    protected GoogleApi(Activity activity, Api api, Api.ApiOptions options, ApiExceptionMapper mapper) {
        client = api.clientBuilder.buildClient(activity);
    }

    /** Runs the call on the main looper; its result arrives through the returned task. */
    protected Task doRead(TaskApiCall call) {
        TaskCompletionSource source = new TaskCompletionSource();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                call.remoteCall.accept(client, source);
            } catch (RemoteException | RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
