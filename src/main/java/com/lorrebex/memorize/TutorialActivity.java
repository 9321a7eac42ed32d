/*
 * Shows five tutorial images in the LinearLayout tutslayout. For each drawable id it creates an
 * ImageView, passes the id and the view to the g_2 chain, applies shared layout params, a
 * highlight background and padding, and adds the view to the layout.
 */
package com.lorrebex.memorize;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a.a.g_2;

public class TutorialActivity extends AppCompatActivity {

    ImageView imageViews[];
    int drawableIds[];
    LinearLayout layout;
    /**
     * Sizes both arrays and the loop. Raising it without adding a matching drawableIds assignment
     * leaves that entry at 0.
     */
    int imageCount=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        layout= findViewById(R.id.tutslayout);

        imageViews=new ImageView[imageCount];
        drawableIds=new int[imageCount];
        drawableIds[0]=R.drawable.tut1;
        drawableIds[1]=R.drawable.tut2;
        drawableIds[2]=R.drawable.tut3;
        drawableIds[3]=R.drawable.tut4;
        drawableIds[4]=R.drawable.tut5;

        // One params object is shared by every view: 600 px wide, full parent height, margins of
        // 10 px left and right and 20 px top and bottom.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(600,LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10,20,10,20);
        params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

        for(int i=0;i<imageCount;i++)
        {
            imageViews[i]=new ImageView(this);
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            g_2.a(TutorialActivity.this)
                    .a(Integer.valueOf(drawableIds[i]))
                    .a(imageViews[i]);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setBackground(getResources().getDrawable(R.drawable.highlight));
            // Padding of 200 px at top and bottom shrinks the area the image fills inside its
            // highlight background.
            imageViews[i].setPadding(20,200,20,200);
            layout.addView(imageViews[i]);
        }



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageViews=null;
        drawableIds=null;
        layout=null;
    }
}
