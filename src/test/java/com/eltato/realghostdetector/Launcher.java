package com.eltato.realghostdetector;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.eltato.realghostdetector.cameraimage.CustomGLRenderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this host; not a test. The README's start command runs it, the plain
 * `mvn test` does not. It starts MainActivity as a first start on a phone would, grants the camera
 * when the app asks for it, does the host's part (media info for the sounds, the GL thread's
 * surface and frame callbacks) and prints what the main screen shows while the loop runs for three
 * minutes, long enough for the time-wave chance of a phone without a compass to reach a scan.
 */
public class Launcher extends RunningApp {
    @Test
    public void start() {
        startGranted();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("The app asked for " + String.join(", ", asked) + ": granted.");

        CustomGLRenderer renderer = CustomGLRenderer.instance;
        // This host has no GL thread, so these callbacks are made by hand with null GL arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 360, 640);
        TextView chance = activity.findViewById(R.id.ghostPowerValueText);
        TextView scanning = activity.findViewById(R.id.ghostScanningText);
        // Steps of 20 ms give about 50 frames a second. 180_000 ms makes three minutes, or 9001
        // frames.
        for (int ms = 0; ms <= 180_000; ms += 20) {
            run(20);
            renderer.onDrawFrame(null);
            // Prints once every 5 s, which is 37 lines from 0 s to 180 s.
            if (ms % 5000 == 0) {
                boolean naming = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                System.out.printf("%3d s  ghost chance %s%%  %s%s%n", ms / 1000, chance.getText(), scanning.getText(),
                        naming ? "  [the naming dialog is open: the search is paused]" : "");
            }
        }
    }
}
