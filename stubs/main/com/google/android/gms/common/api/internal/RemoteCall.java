// Stand-in for Play services' RemoteCall: the body of an API call, run on the API's client.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface RemoteCall<A, R> {
    void accept(A client, R result) throws RemoteException;
}
