// Stand-in for com.google.android.gms.ads.AdRequest (Google Play services ads); only what the app calls.
package com.google.android.gms.ads;

/** An ad request. It carries nothing: no ad is ever fetched. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
