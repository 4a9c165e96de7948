// Stand-in for the AdMob SDK's ad request (the ad service is not rebuilt here): a request fails
// when no ad unit id is set and loads otherwise; the ads answer it later on the main looper.
package com.google.android.gms.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    void answer(String adUnitId, AdListener listener) {
        Log.i("AdMob", "loadAd " + adUnitId + " test devices " + testDevices);
        if (listener == null)
            return;
        // Any set id loads; real AdMob may still report no fill.
        if (adUnitId == null || adUnitId.isEmpty())
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        else
            listener.onAdLoaded();
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
