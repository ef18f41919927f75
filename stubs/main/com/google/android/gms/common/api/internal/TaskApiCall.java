// Stand-in for Play services' TaskApiCall: a RemoteCall with its method key, run by GoogleApi.
package com.google.android.gms.common.api.internal;

public final class TaskApiCall {

    public final RemoteCall remoteCall;
    public final int methodKey;

    private TaskApiCall(RemoteCall remoteCall, int methodKey) {
        this.remoteCall = remoteCall;
        this.methodKey = methodKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private RemoteCall remoteCall;
        private int methodKey;

        public Builder run(RemoteCall remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public Builder setMethodKey(int methodKey) {
            this.methodKey = methodKey;
            return this;
        }

        public TaskApiCall build() {
            // A missing run call gives a null remoteCall here; Play services' build throws
            // instead.
            return new TaskApiCall(remoteCall, methodKey);
        }
    }
}
