// Stand-in for the Tapjoy SDK (the Tapjoy service is not rebuilt here): a connect with a
// non-empty SDK key succeeds, one without fails.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {
    public static void connect(Context context, String sdkKey, Hashtable<String, String> connectFlags, TJConnectListener listener) {
        Log.i("Tapjoy", "connect " + sdkKey + " " + connectFlags);
        // Answers synchronously, unlike the real SDK.
        if (sdkKey != null && !sdkKey.isEmpty())
            listener.onConnectSuccess();
        else
            listener.onConnectFailure();
    }
}
