package com.eltato.realghostdetector;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

//Plays the simulated ghost voice while the voice button is held
public class GhostVoice {
    static boolean playing;
    Handler handler;
    SoundGenerator soundGenerator;

    public GhostVoice() {

        View buttonView = GhostsCollectionActivity.instance.findViewById(R.id.ghostVoiceButton);
        buttonView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.setAlpha(1f);
                    playing = true;

                    view.animate().scaleX(.9f).scaleY(.9f).setDuration(50).start();

                    Analytics.startedPlayingGhostVoice();

                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    view.setAlpha(.8f);
                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();

                    Analytics.stoppedPlayingGhostVoice();

                    playing = false;

                    break;
                }
            }
            // The touch is consumed only for ACTION_DOWN, which lets the view keep receiving the
            // release.
            return false;
        });

        soundGenerator = new SoundGenerator();

        handler = new Handler();

        // Checks the button state every 100 ms and passes it to the sound generator, rescheduling
        // itself until release.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundGenerator.setPlaying(playing);
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Ends the button checks and the sound generator when the screen is destroyed.
     */
    void release() {
        handler.removeCallbacksAndMessages(null);
        soundGenerator.release();
    }
}
