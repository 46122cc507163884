package com.eltato.realghostdetector.services;

import android.os.Handler;

/**
 * From construction until stop(), runs onInterval() every intervalMillis on the main thread.
 */
public abstract class Service {
    /**
     * The no-argument Handler binds to the constructing thread's looper, so a subclass must be
     * built on a thread that has one.
     */
    private final Handler handler = new Handler();

    Service(long intervalMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onInterval();
                // Reposted only after the work finishes, so the gap between runs is intervalMillis
                // plus the time onInterval takes.
                handler.postDelayed(this, intervalMillis);
            }
        }, intervalMillis);
    }

    abstract void onInterval();

    public void stop() {
        // A null token drops every pending post, including the next scheduled run.
        handler.removeCallbacksAndMessages(null);
    }
}
