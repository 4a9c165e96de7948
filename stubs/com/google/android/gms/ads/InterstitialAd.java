// Stand-in for the AdMob SDK's interstitial ad (the ad service is not rebuilt here): loadAd is
// answered later on the main looper; show() displays nothing and answers onAdClosed() later.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                request.answer(adUnitId, adListener);
            }
        });
    }

    /**
     * Closes even when unloaded; real AdMob ignores show() before a load.
     */
    public void show() {
        Log.i("AdMob", "interstitial show " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null)
                    adListener.onAdClosed();
            }
        });
    }
}
