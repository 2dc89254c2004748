// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services); only what the app calls.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client that keeps its context and a connected flag. connect() connects at once (nothing to
 * reach), so isConnected() is true from connect() until disconnect().
 */
public class GoogleApiClient {

    private final Context context;
    private volatile boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The context the client was built with; the location API reads system services from it. */
    public Context getContext() {
        return context;
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
