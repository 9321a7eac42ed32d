// Stand-in for the interstitial ad under the name levels 4, 5, 8 and 10 use: a(String) sets the
// ad unit, a(a_2) the listener, a(AdRequest) loads, a() is isLoaded() and b() is show().
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {

    public g(Context context) {
        super(context);
    }

    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    public void a(a_2 listener) {
        setAdListener(listener);
    }

    public void a(AdRequest request) {
        loadAd(request);
    }

    public boolean a() {
        return isLoaded();
    }

    public void b() {
        show();
    }
}
