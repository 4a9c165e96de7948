// Stand-in for the Tapjoy SDK's connect listener (the Tapjoy service is not rebuilt here).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
