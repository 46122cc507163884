/*
 * Runs the detector's frame loop: the constructor builds a GhostChanceAndAnglesCounter and four
 * other Runnable parts, then posts a tick every 16 ms on the constructing thread's looper. Each
 * unpaused tick fades the after-ghost effect, writes chance, time, position, angle and blink into
 * the shared Uniforms, moves the ghost once the chance has stayed high long enough, and then runs
 * every part in order. Other code reaches the live loop through the static instance, and stop must
 * be called to end it.
 */
package com.eltato.realghostdetector;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.eltato.realghostdetector.cameraimage.CustomGLSurfaceView;
import com.eltato.realghostdetector.mechanicsandeffects.GhostScanning;
import com.eltato.realghostdetector.mechanicsandeffects.GhostVars;
import com.eltato.realghostdetector.services.InAppRateService;

import java.util.Random;

public class MainModule {

    /**
     * Points at the most recently constructed module; a new one replaces it.
     */
    static public MainModule instance;

    /**
     * Run in this order on every unpaused tick, after the uniforms are written.
     */
    private Runnable[] parts;

    public GhostChanceAndAnglesCounter gcaac;

    private final int delay = 16; // 60 Hz
    /**
     * Created on the constructing thread, so the ticks run on that thread's looper.
     */
    private Handler mainHandler = new Handler();

    private SoundsPlayer soundsPlayer;
    private InAppRateService inAppRateService;

    /**
     * -1 means the chance has not reached 95 since the last reset.
     */
    private long lastTimeWhenGhostChanceWasOver95 = -1;
    private Random random = new Random();

    MainModule(AppCompatActivity activity) {
        instance = this;
        gcaac = new GhostChanceAndAnglesCounter();
        soundsPlayer = new SoundsPlayer();
        parts = new Runnable[]{
                gcaac,
                new GhostVars(),
                new RadarService(),
                soundsPlayer,
                new GhostScanning(),
        };

        inAppRateService = new InAppRateService();

        Runnable tick = new Runnable() {
            long startTime = System.currentTimeMillis();

            long lastT = System.currentTimeMillis();

            @Override
            public void run() {
                // Reposting first keeps the loop alive through the early return while paused.
                mainHandler.postDelayed(this, delay);

                // While paused for any reason other than an ad, ChangeTorchState is called
                // whenever the torch reports itself on.
                if (ghostSearchPausedButNotBecauseAds() && CustomGLSurfaceView.instance.IsFlashTurnedOn()) {
                    CustomGLSurfaceView.instance.ChangeTorchState();
                }

                if (ghostSearchPausedOrAdShown()) {
                    return;
                }

                // lastT moves only on unpaused ticks, so the first tick after a pause counts the
                // whole pause in dt.
                float dt = (System.currentTimeMillis() - lastT)/1000f;

                // Fades at 0.25 per second, so from 1 it takes 4 s to reach 0; the next check
                // clamps any overshoot back to 0.
                if (((FloatUniformData)Uniforms.trashImageAfterGhost.uniformData).value >= 0) {
                    ((FloatUniformData) Uniforms.trashImageAfterGhost.uniformData).value -= dt * 0.25f;
                }

                if (((FloatUniformData)Uniforms.trashImageAfterGhost.uniformData).value < 0) {
                    ((FloatUniformData)Uniforms.trashImageAfterGhost.uniformData).value = 0f;
                }

                lastT = System.currentTimeMillis();

                double ghostChance = getGhostChance();
                ((FloatUniformData)Uniforms.ghostChance.uniformData).value = (float)ghostChance;

                ((FloatUniformData)Uniforms.time.uniformData).value = (System.currentTimeMillis() - startTime)/1000f;

                Float2UniformData point = ((Float2UniformData)Uniforms.ghostPosition.uniformData);

                if (gcaac.cantUseAngles) {
                    point.x = 0.5f;
                    point.y = 0.5f;
                }
                else {
                    // 60 degrees spans the whole screen axis: a pitch of 15 gives x = 0.25, and an
                    // azimuth value of 180 centres y at 0.5 while 150 gives 0.
                    point.x = 0.5f - gcaac.pitch / 60f;
                    point.y = 0.5f - (180f - (float) gcaac.get180minusDeltaBetweenGhostAndAzimuth()) / 60f;
                }

                // Converted from degrees to radians, so 90 becomes π/2.
                if (gcaac.cantUseAngles) {
                    ((FloatUniformData)Uniforms.ghostAngle.uniformData).value = 0;
                }
                else {
                    ((FloatUniformData)Uniforms.ghostAngle.uniformData).value = (float) gcaac.deltaAngle / 180f * (float) Math.PI;
                }

                ((IntUniformData)Uniforms.showMainGhost.uniformData).value = (System.currentTimeMillis() % 2000 > 500) ? 0 : 1;

                // The mark is cleared only by resetGhost, so a dip below 95 does not restart the
                // 1500 ms count.
                if (ghostChance >= 95) {
                    if (lastTimeWhenGhostChanceWasOver95 == -1) {
                        lastTimeWhenGhostChanceWasOver95 = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - lastTimeWhenGhostChanceWasOver95 > 1500) {
                        resetGhost();
                    }
                }

                for (Runnable r : parts) {
                    r.run();
                }
            }
        };

        // The first tick waits 16 ms; every later one is posted by the tick itself.
        mainHandler.postDelayed(tick, delay);
    }

    /**
     * Ends the loop, the rate checks and the sensor readings when the screen that started them is
     * destroyed.
     */
    void stop() {
        // Drops every pending tick on this handler, which ends the loop.
        mainHandler.removeCallbacksAndMessages(null);
        inAppRateService.stop();
        gcaac.stop();
    }

    /**
     * Ads are allowed only while the chance is under 60.
     */
    boolean ghostChanceIsLowEnoughToShowAds() {
        return getGhostChance() < 60;
    }

    public double getGhostChance() { return gcaac.getGhostChance(); }

    /**
     * Reads MainActivity.instance, so that screen must already exist when the first tick runs.
     */
    private static boolean ghostSearchPausedButNotBecauseAds() {
        return !MainActivity.instance.isVisible()
                || GhostsCollectionActivity.inGhostCollection
                || GhostScanning.enteringGhostName;
    }

    public static boolean ghostSearchPausedOrAdShown() {
        return ghostSearchPausedButNotBecauseAds() || Ads.adShown;
    }

    /**
     * Starts a new search: clears the 95 mark, plays the found sound, restarts the finding clock,
     * moves the ghost and sets the after-ghost effect to full.
     */
    public void resetGhost() {
        lastTimeWhenGhostChanceWasOver95 = -1;
        soundsPlayer.playGhostFoundSound();
        gcaac.startTimeGhostFinding = System.currentTimeMillis();
        // nextInt() % 90 lies between -89 and 89, so the ghost turns 91 to 269 degrees before %
        // 360 wraps it; for example, 10 + 180 + 30 gives 220.
        gcaac.deltaAngle = (gcaac.deltaAngle + 180 + random.nextInt() % 90) % 360;
        ((FloatUniformData)Uniforms.trashImageAfterGhost.uniformData).value = 1;
        gcaac.ghostChanceSmooth.fill(0);
    }
}
