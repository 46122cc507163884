package com.eltato.realghostdetector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.eltato.realghostdetector.cameraimage.CustomGLRenderer;
import com.eltato.realghostdetector.mechanicsandeffects.GhostScanning;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app for a test as the launcher does, after clearing what a new process would not
 * keep.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Static state lives as long as the JVM, so every test would otherwise see what an earlier
        // test left.
        PrefsWrapper.sp = null;
        GhostCollection.ghosts.clear();
        GhostsCollectionList.currentGhostIndex = 0;
        GhostsCollectionActivity.inGhostCollection = false;
        GhostsCollectionActivity.mustShowTheLastGhost = false;
        GhostScanning.enteringGhostName = false;
        GhostScanning.mustSaveGhostPreview = false;
        // savedPreview is private, so it is reset by reflection.
        Field savedPreview = GhostScanning.class.getDeclaredField("savedPreview");
        savedPreview.setAccessible(true);
        savedPreview.set(null, false);
        PhotoTaker.mustTakePhoto = false;
        Ads.adShown = false;
        ((FloatUniformData) Uniforms.trashImageAfterGhost.uniformData).value = 0;
        // Gives every sound source a length of 500 ms and no preparation delay, so the players can
        // run on this host.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Starts the main screen; when it asks for the camera, grants it and answers. */
    MainActivity startGranted() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Grants before answering, because the results are read from the current grant state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissionRequest(activity);
        return activity;
    }

    /** Answers the activity's last permission request through its dispatch, as the system does. */
    static void answerPermissionRequest(Activity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // The answer mirrors what is granted now, so a test denies simply by not granting.
            results[i] = activity.checkSelfPermission(asked[i]);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
        // Runs the tasks already due without moving the clock.
        run(0);
    }

    /** Plays the GL thread's surface callbacks, which this host never makes. */
    static CustomGLRenderer surface() {
        CustomGLRenderer renderer = CustomGLRenderer.instance;
        renderer.onSurfaceCreated(null, null);
        // A tiny 4x2 surface is enough for the renderer's setup.
        renderer.onSurfaceChanged(null, 4, 2);
        return renderer;
    }

    /** The clock that the app reads. */
    static long now() {
        // The shadow clock only moves with run, so times derived from it stay exact.
        return ShadowSystem.currentTimeMillis();
    }

    static void run(long millis) {
        // Moves the paused main looper's fake clock forward and runs every task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds the heading at 0 with the ghost at the given angle, past the 50 s ramp. */
    static GhostChanceAndAnglesCounter aimAt(double ghostAngle) {
        GhostChanceAndAnglesCounter gcaac = MainModule.instance.gcaac;
        gcaac.cantUseAngles = false;
        gcaac.azimuth = 0;
        gcaac.deltaAngle = ghostAngle;
        // Starting 50 s ago puts the search past the ramp at once.
        gcaac.startTimeGhostFinding = now() - 50_000;
        return gcaac;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
