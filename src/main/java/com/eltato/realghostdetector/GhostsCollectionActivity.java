/*
 * Screen that browses scanned ghosts one at a time. It sets up storage, the voice button and
 * navigation arrows, shows the newest ghost on creation and again on resume when flagged, and
 * tracks whether the screen is in the foreground. Its static instance lets GhostVoice and
 * GhostsCollectionList reach its views.
 */
package com.eltato.realghostdetector;

import android.os.Bundle;
import android.view.View;

public class GhostsCollectionActivity extends ActivityWithIsVisibleAndHidingSystemUI {
    public static GhostsCollectionActivity instance;
    /**
     * True from onResume until onStop.
     */
    public static boolean inGhostCollection;
    /**
     * Checked and cleared in onResume.
     */
    public static boolean mustShowTheLastGhost;
    GhostVoice simSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_ghosts_collection);

        // Storage has to exist before GhostVoice and the list code run.
        if(PrefsWrapper.sp == null) {
            new PrefsWrapper(this);
        }

        // Assigned before GhostVoice is created and before the list is shown, because both look up
        // views through this field.
        instance = this;
        simSpeech = new GhostVoice();

        View closeButton = findViewById(R.id.ghostCollectionCloseButton);
        closeButton.setOnClickListener(v -> {
            // finish runs as the callback, after the interstitial has been handled.
            Ads.showReallyInterstitialAd(this::finish, this);
        });

        initBuyButtonAndPrice();
        View arrowRight = findViewById(R.id.arrowRight);
        arrowRight.setOnClickListener(v -> {
            GhostsCollectionList.swipe(1);
        });
        View arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setOnClickListener(v -> {
            GhostsCollectionList.swipe(-1);
        });

        GhostsCollectionList.showCurrentGhost();
        // Overrides the ghost shown by the line above with the newest one.
        GhostsCollectionList.setAsCurrentAndShowTheLastGhost();
        new CrossPromo().run();

    }
    @Override
    protected void onResume() {
        super.onResume();
        fullscreenOn();
        inGhostCollection = true;
        if(mustShowTheLastGhost){
            GhostsCollectionList.setAsCurrentAndShowTheLastGhost();
            mustShowTheLastGhost = false;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        inGhostCollection = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the voice's polling and sound generator so they do not outlive the screen.
        simSpeech.release();
    }
    public static int buyNoAdsButtonVisibility = View.INVISIBLE;


    @Override
    void fullscreenOn(){
        // Sticky immersive mode lets the bars reappear briefly on a swipe and then hide again.
        findViewById(R.id.rootLayout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void initBuyButtonAndPrice(){
    }
}
