// Stand-in for the ad service's full-screen ad: loaded once loadAd ran; showing it shows nothing
// and closes it at once (the ad service is not rebuilt here; see README).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing: the ad closes at once. */
    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
