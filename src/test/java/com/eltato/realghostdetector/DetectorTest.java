/*
 * Drives the detector screen through the RunningApp helpers and checks the numbers it produces:
 * the chance and its meter, the compass path, the 50 s ramp, finding a ghost, pausing, the radar,
 * the beeps and scary sounds, the shader pipeline and the photo button. Most tests begin with
 * startGranted, then set inputs and read results through static instances and private fields.
 * Several pause the controller first so that the parts under test run only when called by hand,
 * and the last values set stay in place.
 */
package com.eltato.realghostdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltato.realghostdetector.cameraimage.CustomGLRenderer;
import com.eltato.realghostdetector.cameraimage.CustomGLSurfaceView;
import com.eltato.realghostdetector.debugtools.DebugTools;
import com.eltato.realghostdetector.mechanicsandeffects.GhostScanning;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class DetectorTest extends RunningApp {
    /**
     * Five runs let the smoothed chance settle near its target before it is read; the callers' 0.5
     * tolerances depend on that.
     */
    static float chanceNow(GhostChanceAndAnglesCounter gcaac) {
        for (int i = 0; i < 5; i++) {
            gcaac.run();
        }
        return gcaac.getGhostChance();
    }

    /**
     * Only valid for uniforms whose data is a FloatUniformData; any other kind throws
     * ClassCastException.
     */
    static float value(Uniforms uniform) {
        return ((FloatUniformData) uniform.uniformData).value;
    }

    @Test
    public void meterShowsTheSmoothedChanceAsAWholePercent() {
        startGranted();
        GhostChanceAndAnglesCounter gcaac = MainModule.instance.gcaac;
        float highest = 0;
        // Forty one-second steps. At each step the text and the progress bar must both equal the
        // chance truncated to an int, so 37.8 shows as 37.
        for (int second = 0; second < 40; second++) {
            run(1000);
            int shown = (int) gcaac.getGhostChance();
            assertEquals(String.valueOf(shown), ((TextView) activity.findViewById(R.id.ghostPowerValueText)).getText().toString());
            assertEquals(shown, ((ProgressBar) activity.findViewById(R.id.ghostPowerCircleProgressBar)).getProgress());
            highest = Math.max(highest, gcaac.getGhostChance());
        }
        assertTrue(gcaac.cantUseAngles); // no compass on this host's phone: the time wave drives it
        // Even without angles, the chance must climb past 20 within 40 s.
        assertTrue(highest > 20);
    }

    @Test
    public void chanceFollowsTheHeadingFromCompassAndAccelerometer() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The features and sensors are registered before startGranted so that the app finds a
        // compass when it starts.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        startGranted();

        // Gravity along y and a field with x and z parts give a heading more than 1 degree away
        // from 0, which the assertNotEquals below checks.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{20, 0, -40}).build());
        GhostChanceAndAnglesCounter gcaac = MainModule.instance.gcaac;
        assertFalse(gcaac.cantUseAngles);
        assertNotEquals(0, gcaac.azimuth, 1);

        // Fifty seconds since the search began puts the time ramp at its full value.
        gcaac.startTimeGhostFinding = now() - 50_000;
        gcaac.deltaAngle = -gcaac.azimuth; // the heading is 180 from the ghost angle
        assertEquals(100, chanceNow(gcaac), 0.5);
        // Shifting deltaAngle by 180 puts the heading on the ghost angle, and the chance drops
        // from 100 to 0.
        gcaac.deltaAngle = 180 - gcaac.azimuth;
        assertEquals(0, chanceNow(gcaac), 0.5);
    }

    @Test
    public void chanceRampsUpOver50sAndFoldsBackPast180() {
        startGranted();
        GhostChanceAndAnglesCounter gcaac = aimAt(20); // 200 folds back to 160
        // The folded angle is scaled so that 180 maps to 100: 160 / 1.8 ≈ 88.9.
        assertEquals(160 / 1.8, chanceNow(gcaac), 0.5);
        // Halfway through the 50 s ramp the chance halves: 80 / 1.8 ≈ 44.4.
        gcaac.startTimeGhostFinding = now() - 25_000;
        assertEquals(80 / 1.8, chanceNow(gcaac), 0.5);
    }

    @Test
    public void ghostIsFoundAfterMoreThan1_5sAt95ThenMovesAwayAndTheTrashFades() throws Exception {
        // Every sound is given a length of 10 s, so the found sound is still playing when it is
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        startGranted();
        GhostChanceAndAnglesCounter gcaac = aimAt(0);
        // At 1.4 s the ghost is not yet found: the angle is unchanged and the trash overlay is
        // off.
        run(1400);
        assertEquals(0, gcaac.deltaAngle, 0);
        assertEquals(0, value(Uniforms.trashImageAfterGhost), 0);

        // By 1.8 s it is found: the ghost angle jumps to between 90 and 270 degrees away, the
        // chance falls below 5 and the trash overlay is nearly full.
        run(400);
        double moved = Math.abs(gcaac.deltaAngle);
        assertTrue(moved > 90 && moved < 270);
        assertTrue(gcaac.getGhostChance() < 5);
        assertTrue(value(Uniforms.trashImageAfterGhost) > 0.9f);
        MediaPlayer found = field(field(MainModule.instance, "soundsPlayer"), "ghostFoundSound");
        assertTrue(found.isPlaying());
        // About 4 s later the overlay has faded back to 0.
        run(4100);
        assertEquals(0, value(Uniforms.trashImageAfterGhost), 0);
    }

    @Test
    public void searchPausesWhileHiddenInTheCollectionOrNamingAndTheTorchGoesOff() {
        startGranted();
        CustomGLSurfaceView view = CustomGLSurfaceView.instance;
        // The torch is turned on first, to show that pausing turns it off.
        view.ChangeTorchState();
        assertTrue(view.IsFlashTurnedOn());
        run(100);
        controller.pause();
        // Uniforms.time is sampled after the pause and must not change while the screen stays
        // paused.
        float time = value(Uniforms.time);
        run(1000);
        assertEquals(time, value(Uniforms.time), 0);
        assertFalse(view.IsFlashTurnedOn());
        controller.resume();
        run(100);
        assertTrue(value(Uniforms.time) > time);
        assertFalse(MainModule.ghostSearchPausedOrAdShown());

        // Each flag on its own counts as paused; each is reset right after, so only one is set at
        // a time.
        GhostsCollectionActivity.inGhostCollection = true;
        assertTrue(MainModule.ghostSearchPausedOrAdShown());
        GhostsCollectionActivity.inGhostCollection = false;
        GhostScanning.enteringGhostName = true;
        assertTrue(MainModule.ghostSearchPausedOrAdShown());
        GhostScanning.enteringGhostName = false;

        Ads.adShown = true; // paused for an ad, the torch stays on
        view.ChangeTorchState();
        // Time still stops during an ad, even though the torch is left on.
        time = value(Uniforms.time);
        run(100);
        assertEquals(time, value(Uniforms.time), 0);
        assertTrue(view.IsFlashTurnedOn());
    }

    @Test
    public void radarSweepsFollowsTheAzimuthAndShowsTheDotFrom80() {
        startGranted();
        View gradient = activity.findViewById(R.id.radarGradient);
        run(160);
        // After 160 ms the sweep has turned about 6 degrees, within 0.7.
        assertEquals(6, gradient.getRotation(), 0.7);

        // Paused so that the radar's own loop does not overwrite the values set by hand.
        controller.pause();
        GhostChanceAndAnglesCounter gcaac = aimAt(-15);
        gcaac.azimuthSmoothValue.fill(30);
        RadarService radar = new RadarService();
        View dot = activity.findViewById(R.id.radarDot);
        // Dot alpha for each chance: 0 at 79, 1 at 100, and 0.25 at 90, not the 0.5 a straight
        // line from 80 to 100 would give.
        float[][] alphaForChance = {{79, 0}, {90, .25f}, {100, 1}};
        for (float[] pair : alphaForChance) {
            gcaac.ghostChanceSmoothValue = pair[0];
            radar.run();
            assertEquals(pair[1], dot.getAlpha(), 0.001);
        }
        // The background turns by the negative heading (-30), and the dot by the negated aim, 15
        // for aimAt(-15).
        assertEquals(-30, activity.findViewById(R.id.radarBG).getRotation(), 0);
        assertEquals(15, dot.getRotation(), 0);
    }

    @Test
    public void beepsAbove10FasterAsTheChanceRisesAndScarySoundsFromTheirThresholdsBelow95() throws Exception {
        startGranted();
        // Paused, and a fresh SoundsPlayer is built, so only the runs below drive the sounds.
        controller.pause();
        GhostChanceAndAnglesCounter gcaac = MainModule.instance.gcaac;
        SoundsPlayer sounds = new SoundsPlayer();
        MediaPlayer beep = field(sounds, "beepPlayer");
        SoundsPlayer.ScarySound[] scary = field(sounds, "scarySounds");

        // At 10 nothing plays, neither the beep nor any scary sound.
        gcaac.ghostChanceSmoothValue = 10;
        sounds.run();
        assertFalse(beep.isPlaying());
        for (SoundsPlayer.ScarySound sound : scary) {
            assertFalse(sound.mp.isPlaying());
        }

        // At 30 the beep starts and exactly one scary sound plays, the one whose threshold is 17.
        gcaac.ghostChanceSmoothValue = 30;
        sounds.run();
        assertTrue(beep.isPlaying());
        List<SoundsPlayer.ScarySound> playing = new ArrayList<>();
        for (SoundsPlayer.ScarySound sound : scary) {
            if (sound.mp.isPlaying()) playing.add(sound);
        }
        assertEquals(1, playing.size());
        assertEquals(17, playing.get(0).minGhostChance);

        sounds.run();
        long wait = (long) field(sounds, "nextBeepTime") - now();
        // The beep wait is 1820 ms at 30 and 380 ms at 90; both fit 2540 − 24 × chance, e.g. 2540
        // − 720 = 1820.
        assertEquals(1820, wait, 1);
        gcaac.ghostChanceSmoothValue = 90;
        sounds.run();
        wait = (long) field(sounds, "nextBeepTime") - now();
        assertEquals(380, wait, 1);

        // A new player at 96 starts no scary sound, which matches the sounds being limited to
        // chances below 95.
        SoundsPlayer quiet = new SoundsPlayer();
        gcaac.ghostChanceSmoothValue = 96;
        quiet.run();
        for (SoundsPlayer.ScarySound sound : (SoundsPlayer.ScarySound[]) field(quiet, "scarySounds")) {
            assertFalse(sound.mp.isPlaying());
        }
    }

    @Test
    public void cameraPreviewGoesThroughShadersThatUseEveryUniformWithTheGhostWhereTheLoopPutsIt() throws Exception {
        startGranted();
        List<String> shaders = new ArrayList<>();
        // Replacing debugToolsI before surface() records each shader source as the renderer
        // compiles it.
        MainActivity.debugToolsI = new DebugTools() {
            @Override
            public String changeShader(String s) {
                shaders.add(s);
                return s;
            }
        };
        CustomGLRenderer renderer = surface();
        Camera camera = field(CustomGLSurfaceView.instance, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Every uniform's name must appear somewhere in the joined shader sources; the failure
        // message names the missing one.
        for (Uniforms uniform : Uniforms.values()) {
            assertTrue(uniform.name, String.join("", shaders).contains(uniform.name));
        }

        run(100);
        Float2UniformData position = (Float2UniformData) Uniforms.ghostPosition.uniformData;
        // Before any aiming the ghost sits at the centre, (0.5, 0.5).
        assertEquals(0.5f, position.x, 0);
        assertEquals(0.5f, position.y, 0);
        aimAt(-15);
        run(100);
        // Aiming at -15 moves y to 0.25 and sets ghostAngle to -15 degrees in radians.
        assertEquals(0.25f, position.y, 0.001);
        assertEquals(-15 / 180f * Math.PI, value(Uniforms.ghostAngle), 0.001);
        // The main ghost shows only in the first 500 ms of each 2000 ms cycle: now() % 2000 = 300
        // gives 1, and 1200 gives 0.
        int blink = now() % 2000 > 500 ? 0 : 1;
        assertEquals(blink, ((IntUniformData) Uniforms.showMainGhost.uniformData).value);

        // One frame consumes the flag.
        renderer.mustUpdateGhostTexture = true;
        renderer.onDrawFrame(null);
        assertFalse(renderer.mustUpdateGhostTexture);
    }

    @Test
    public void photoButtonSavesTheNextFrameAsJpegInPicturesAndFlashes() throws Exception {
        startGranted();
        CustomGLRenderer renderer = surface();
        // The click only sets a request; the next drawn frame takes the photo and clears
        // mustTakePhoto.
        activity.findViewById(R.id.takeAPhotoButton).performClick();
        renderer.onDrawFrame(null);
        assertFalse(PhotoTaker.mustTakePhoto);

        Uri photo;
        // The saved row must be named IMG_ plus digits plus .jpg and sit under Pictures; its id
        // builds the content Uri read below.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).matches("IMG_\\d+\\.jpg"));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith("Pictures"));
            photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
        }
        // A JPEG file starts with the bytes FF D8.
        try (InputStream in = activity.getContentResolver().openInputStream(photo)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        View flash = activity.findViewById(R.id.flashAfterPhoto);
        // The flash view is visible at 100 ms and fully faded by 400 ms.
        run(100);
        assertTrue(flash.getAlpha() > 0);
        run(300);
        assertEquals(0, flash.getAlpha(), 0);
    }

    /**
     * Makes GLES20.glReadPixels fill the buffer with two fixed pixels instead of reading a
     * framebuffer.
     */
    @Implements(GLES20.class)
    public static class ScreenPixels {
        /** Two rows as GL reads them, bottom first: red, then blue, as RGBA bytes. */
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            ((IntBuffer) pixels).put(new int[]{0xFF0000FF, 0xFFFF0000});
        }
    }

    @Test
    @Config(shadows = ScreenPixels.class)
    public void photoIsTheFrameFlippedWithRedAndBlueSwapped() {
        // For a 1×2 read, the flip puts GL's second row, blue, on top as opaque blue 0xFF0000FF in
        // ARGB, and the first row, red, at the bottom as 0xFFFF0000.
        Bitmap photo = PhotoTaker.getGLRendererBitmap(1, 2);
        assertEquals(0xFF0000FF, photo.getPixel(0, 0));
        assertEquals(0xFFFF0000, photo.getPixel(0, 1));
    }

    @Test
    public void photosButtonOpensTheGallery() {
        startGranted();
        // The photos button starts the gallery with ACTION_PICK.
        activity.findViewById(R.id.openPhotos).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
    }
}
