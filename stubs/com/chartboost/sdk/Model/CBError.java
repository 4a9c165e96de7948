// Stand-in for the Chartboost SDK's errors (the ad service is not rebuilt here).
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND,
        NOT_STARTED
    }
}
