/*
 * Exposes a FIDO2 read call as a Google Play services client bound to an Activity. read wraps a
 * ReadOperation in a task call and hands it to the base class's doRead, which returns a Task that
 * completes later.
 */
package app.fido;

import request.ReadRequest;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.fido.zzo;
import com.google.android.gms.tasks.Task;

/** @class FidoClient
 @brief
 Public application interface for the FIDO2 API.
 */
public class FidoClient extends GoogleApi {

    private final static Api.ClientKey clientKey = new Api.ClientKey();
    /**
     * The key and the Api are static, so every FidoClient instance shares one Api definition named
     * Fido.FIDO2_API.
     */
    private final static Api fidoApi = new Api("Fido.FIDO2_API", new zzo(), FidoClient.clientKey);

    public FidoClient(Activity context) {

        super(context, FidoClient.fidoApi, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    public Task read(ReadRequest request) {

        return doRead(TaskApiCall.builder()
                .run(new ReadOperation(this, request))
                .setMethodKey(5407).build());
    }
}
