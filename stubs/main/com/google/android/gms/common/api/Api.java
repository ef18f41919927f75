// Stand-in for Play services' Api descriptor (sign-in services are not rebuilt): names an API and builds its client.
package com.google.android.gms.common.api;

import android.content.Context;

public final class Api {

    final String name;
    final AbstractClientBuilder clientBuilder;
    final ClientKey clientKey;

    public Api(String name, AbstractClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    /** The connection to the service that the API's calls run on. */
    public interface Client {
    }

    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context);
    }

    public static final class ClientKey {
    }

    public interface ApiOptions {
        NoOptions NO_OPTIONS = new NoOptions();

        final class NoOptions implements ApiOptions {
        }
    }
}
