// Stand-in for com.google.android.gms.common.api.Api (Google Play services); only what the app calls.
package com.google.android.gms.common.api;

/** Names a service that a GoogleApiClient can be built with. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
