// Stand-in for the support library's activity base under the name most screens extend: the same
// base as AppCompatActivity.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;

public class d extends AppCompatActivity {
}
