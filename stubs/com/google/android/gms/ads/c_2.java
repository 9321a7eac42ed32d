// Stand-in for the ad request under the name levels 4, 5 and 8 use: new c_2.a().a().
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
