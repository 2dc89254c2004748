// Stand-in for com.google.android.gms.ads.AdSize (Google Play services ads); only what the app calls.
package com.google.android.gms.ads;

/** A banner size. Only the smart banner is used by the app. */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
