/*
 * Completes a Play services task without using the client it is given: accept() sets the task's
 * result to the ReadRequest passed in the constructor.
 */
package app.fido;

import request.ReadRequest;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The body of FidoClient.read, run on the FIDO service's client: completes the read's task with
 * the request read.
 */
class ReadOperation implements RemoteCall<Api.Client, TaskCompletionSource> {

    private final ReadRequest request;

    ReadOperation(FidoClient fidoClient, ReadRequest request) {
        this.request = request;
    }

    @Override
    public void accept(Api.Client client, TaskCompletionSource result) {
        // The request itself becomes the task's result, so whoever awaits the task gets back the
        // object the read started with.
        result.setResult(request);
    }
}
