// Stand-in for the stats SDK (the stats server is not rebuilt here): the lifecycle calls are
// logged, and the settings the server would hand down are read from the app's SharedPreferences
// file "stats_config".
package com.stats.sdk.agent;

import android.content.Context;
import android.util.Log;

public final class StatsAgent {
    private static final String TAG = "StatsAgent";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    // null when the server handed down nothing under that key
    public static String getConfigParam(Context context, String key) {
        return context.getSharedPreferences("stats_config", Context.MODE_PRIVATE).getString(key, null);
    }
}
