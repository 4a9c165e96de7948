// Stand-in for the Chartboost SDK (the ad service is not rebuilt here). It keeps the cached
// locations: cache* caches (or fails when no app id was given), show* displays and closes a
// cached ad (or fails). The state changes at once; the delegate hears of it later on the main
// looper, as from the real service.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final String TAG = "Chartboost";
    private static String appId;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();

    private interface Callback {
        void call(ChartboostDelegate delegate);
    }

    private static void later(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (delegate != null)
                    callback.call(delegate);
            }
        });
    }

    // a new session of the SDK: nothing is cached yet
    public static void startWithAppId(Activity activity, String id, String signature) {
        Log.i(TAG, "startWithAppId " + id);
        appId = id;
        interstitials.clear();
        moreApps.clear();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasMoreApps(String location) {
        return moreApps.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        Log.i(TAG, "cacheInterstitial " + location);
        // Caching here succeeds at once for any non-empty app id, with no ad fetched; the real SDK
        // downloads an ad first and may fail later.
        if (appId == null || appId.isEmpty()) {
            later(new Callback() {
                public void call(ChartboostDelegate d) {
                    d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NOT_STARTED);
                }
            });
            return;
        }
        interstitials.add(location);
        later(new Callback() {
            public void call(ChartboostDelegate d) {
                d.didCacheInterstitial(location);
            }
        });
    }

    public static void cacheMoreApps(final String location) {
        Log.i(TAG, "cacheMoreApps " + location);
        if (appId == null || appId.isEmpty()) {
            later(new Callback() {
                public void call(ChartboostDelegate d) {
                    d.didFailToLoadMoreApps(location, CBError.CBImpressionError.NOT_STARTED);
                }
            });
            return;
        }
        moreApps.add(location);
        later(new Callback() {
            public void call(ChartboostDelegate d) {
                d.didCacheMoreApps(location);
            }
        });
    }

    public static void showInterstitial(final String location) {
        Log.i(TAG, "showInterstitial " + location);
        if (!interstitials.remove(location)) {
            later(new Callback() {
                public void call(ChartboostDelegate d) {
                    d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
            return;
        }
        // Display, close and dismiss all arrive in one main-looper turn with no user action,
        // whereas the real SDK keeps the ad on screen until the user closes it.
        later(new Callback() {
            public void call(ChartboostDelegate d) {
                d.didDisplayInterstitial(location);
                d.didCloseInterstitial(location);
                d.didDismissInterstitial(location);
            }
        });
    }

    public static void showMoreApps(final String location) {
        Log.i(TAG, "showMoreApps " + location);
        if (!moreApps.remove(location)) {
            later(new Callback() {
                public void call(ChartboostDelegate d) {
                    d.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
            return;
        }
        later(new Callback() {
            public void call(ChartboostDelegate d) {
                d.didDisplayMoreApps(location);
                d.didCloseMoreApps(location);
                d.didDismissMoreApps(location);
            }
        });
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
