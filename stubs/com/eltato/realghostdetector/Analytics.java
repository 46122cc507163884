// Stand-in for the analytics service, which is not rebuilt here: each event is written to the log.
package com.eltato.realghostdetector;

import android.util.Log;

public class Analytics {
    private static void log(String event) {
        Log.i("Analytics", event);
    }

    public static void AppStart() {
        log("app_start");
    }

    public static void appFinish() {
        log("app_finish");
    }

    public static void startedPlayingGhostVoice() {
        log("started_playing_ghost_voice");
    }

    public static void stoppedPlayingGhostVoice() {
        log("stopped_playing_ghost_voice");
    }

    public static void ghostScannedAndSaved() {
        log("ghost_scanned_and_saved");
    }
}
