package com.eltato.realghostdetector;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that knows whether it is in front (resumed) and hides the system bars when shown.
 */
public class ActivityWithIsVisibleAndHidingSystemUI extends AppCompatActivity {
    /**
     * True only between onResume and onPause; false before the first resume.
     */
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // Reapplied on every resume, so the bars are hidden again each time this screen comes back
        // to the front.
        fullscreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    void fullscreenOn() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
