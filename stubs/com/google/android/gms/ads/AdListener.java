// Stand-in for the ad service's listener (the ad service is not rebuilt here; see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void c() {
    }
}
