// Stand-in for the key-value store GamePreferences keeps progress in, backed by the app's
// SharedPreferences so that values last across screens and restarts.
package com.github.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a {

    private final SharedPreferences prefs;

    public a(Context context) {
        prefs = context.getSharedPreferences("memorize", Context.MODE_PRIVATE);
    }

    /** Whether the key is stored. */
    public boolean a(String key) {
        return prefs.contains(key);
    }

    public boolean a(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int a(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String a(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** The editor: writes are kept until commit. */
    public a_2 a() {
        return new a_2(prefs.edit());
    }

    public static class a_2 {

        private final SharedPreferences.Editor editor;

        a_2(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void putInt(String key, int value) {
            editor.putInt(key, value);
        }

        public void putString(String key, String value) {
            editor.putString(key, value);
        }

        public void commit() {
            editor.commit();
        }
    }
}
