// Stand-in for the ad service's listener of an interstitial ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Never called: InterstitialAd drops its listener, unlike the ad service.
     */
    public void onAdClosed() {
    }
}
