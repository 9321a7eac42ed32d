// Stand-in for the image loader the levels use: r.a(context).a(resId).b().a(imageView) loads the
// drawable into the view.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

public class r {

    private int resId;

    public static r a(Context context) {
        return new r();
    }

    public r a(int resId) {
        this.resId = resId;
        return this;
    }

    /** A loading option of the real library; it changes nothing here. */
    public r b() {
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resId);
    }
}
