// Stand-in for Play services FIDO's client builder (obfuscated name; sign-in services are not rebuilt).
package com.google.android.gms.internal.fido;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class zzo extends Api.AbstractClientBuilder {

    @Override
    public Api.Client buildClient(Context context) {
        return new Api.Client() {
        };
    }
}
