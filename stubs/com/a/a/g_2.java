// Stand-in for the image loader the home, level-select and tutorial screens use:
// g_2.a(context).a(resId).a(imageView) loads the drawable or mipmap into the view.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

public class g_2 {

    private Integer resId;

    public static g_2 a(Context context) {
        return new g_2();
    }

    public g_2 a(Integer resId) {
        this.resId = resId;
        return this;
    }

    /** A loading option of the real library; it changes nothing here. */
    public g_2 h() {
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resId);
    }
}
