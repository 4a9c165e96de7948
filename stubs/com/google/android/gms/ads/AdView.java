// Stand-in for the AdMob SDK's banner view (the ad service is not rebuilt here): an empty
// frame whose loadAd is answered later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        Log.i("AdMob", "banner " + adSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                request.answer(adUnitId, adListener);
            }
        });
    }

    public void pause() {
        Log.i("AdMob", "banner pause");
    }

    public void resume() {
        Log.i("AdMob", "banner resume");
    }

    /**
     * Only logs; the real destroy releases the ad's web view.
     */
    public void destroy() {
        Log.i("AdMob", "banner destroy");
    }
}
