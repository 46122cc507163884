/*
 * Slides a full-width panel in from the left edge and back out, using two arrow buttons. init must
 * run after inflation and wires both arrows to shared 500 ms animations.
 */
package com.eltato.realghostdetector;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.text.DateFormat;

public class SlidingPanelLayout extends LinearLayout {

    Context ctx;
    int maxDeltaX;
    /**
     * Static, so it holds the last slide direction for every instance and can be read without a
     * panel reference.
     */
    public static boolean visible;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed arrow reveal runs
     * there.
     */
    Handler handler = new Handler();
    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    DateFormat dateFormat;
    DateFormat timeFormat;
    void init(){
        DisplayMetrics size = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(size);
        // Negative screen width, so the hidden position is one whole width to the left.
        maxDeltaX = - size.widthPixels;

        setVisibility(View.INVISIBLE);

        View arrowRight = MainActivity.instance.findViewById(R.id.arrowRight);

        TranslateAnimation translateOn = new TranslateAnimation(maxDeltaX, 0, 0, 0);
        translateOn.setDuration(500);
        translateOn.setFillAfter(true);

        TranslateAnimation translateOff = new TranslateAnimation(0, maxDeltaX, 0, 0);
        translateOff.setDuration(500);
        translateOff.setFillAfter(true);

        findViewById(R.id.arrowLeft).setOnClickListener((View v) -> {
            // Shows the right arrow only once the 500 ms slide-out has finished.
            handler.postDelayed(() -> arrowRight.setVisibility(VISIBLE), 500);
            this.startAnimation(translateOff);
            visible = false;
        });
        arrowRight.setOnClickListener((View v) -> {
            arrowRight.setVisibility(View.INVISIBLE);
            this.startAnimation(translateOn);
            visible = true;
        });
    }
}
