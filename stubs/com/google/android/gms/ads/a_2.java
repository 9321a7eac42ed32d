// Stand-in for the interstitial ad's listener under the name whose c() is onAdClosed().
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {

    public void c() {
    }

    @Override
    public void onAdClosed() {
        c();
    }
}
