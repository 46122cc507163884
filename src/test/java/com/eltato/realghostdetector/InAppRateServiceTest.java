package com.eltato.realghostdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class InAppRateServiceTest extends RunningApp {
    /** How many times the service has checked and decided to wait. */
    static long waits() {
        // Each check that decides to wait logs a line starting "tt% = ". The logs are kept for the
        // whole test, so the counts below only grow.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("tt% = ")).count();
    }

    @Test
    public void asksForTheReviewEvery10sOnceTwentyMinutesHavePassedInTheCollectionUntilShown() {
        startGranted();
        run(10_000);
        assertEquals(1, waits()); // within 20 minutes of the first start

        // Moves the first start 21 minutes back, past the 20-minute mark, without waiting.
        PrefsWrapper.putString("first_start_time", Long.toString(now() - 21 * 60_000));
        run(10_000);
        assertEquals(2, waits()); // not in the collection

        Robolectric.buildActivity(GhostsCollectionActivity.class).setup();
        run(10_000);
        assertEquals(2, waits()); // asked for the review flow
        assertFalse(PrefsWrapper.getBoolean("shown_in_app_rate_us_dialog", false)); // no Play Store here

        PrefsWrapper.putBoolean("shown_in_app_rate_us_dialog", true);
        run(10_000);
        assertEquals(3, waits());
    }
}
