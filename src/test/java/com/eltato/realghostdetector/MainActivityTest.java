/*
 * Robolectric tests that drive MainActivity through the RunningApp helpers: the camera request
 * cycle until the view and loop start, recreation that must release the old camera and stop the
 * old loop, the back key, the consent link and the privacy policy link. Each test builds a fresh
 * activity after RunningApp resets the static state, and advances time only with run, which idles
 * the main looper.
 */
package com.eltato.realghostdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltato.realghostdetector.cameraimage.CustomGLSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class MainActivityTest extends RunningApp {
    @Test
    public void asksForTheCameraUntilGrantedOrRefusedForGoodThenStartsTheViewAndTheLoop() {
        // Built directly instead of with startGranted, so the first camera request stays
        // unanswered and the camera is not granted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        FrameLayout holder = activity.findViewById(R.id.frameLayoutCustomViewHolder);

        // With a rationale still allowed, a denial makes the activity ask again, so a new request
        // object replaces the first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissionRequest(activity); // denied, but the system may still ask
        // No GL view is added while the camera is refused.
        assertEquals(0, holder.getChildCount());
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Without a rationale, the activity does not ask again, so the last request is still the
        // second one.
        answerPermissionRequest(activity); // denied for good: asking again would be answered at once
        assertSame(second, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA); // in the settings
        // Returning from the settings runs resume, where the granted camera is seen and the view
        // and loop start; run(100) lets the loop post its first update.
        controller.pause().stop().restart().resume();
        run(100);
        assertTrue(holder.getChildAt(0) instanceof CustomGLSurfaceView);
        TextView chance = activity.findViewById(R.id.ghostPowerValueText);
        // The cast drops the fraction, so a chance of 37.8 shows as "37".
        assertEquals(String.valueOf((int) MainModule.instance.getGhostChance()), chance.getText().toString());
    }

    @Test
    public void recreatingTheScreenEndsTheOldLoopAndFreesTheCamera() throws Exception {
        startGranted();
        TextView oldChance = activity.findViewById(R.id.ghostPowerValueText);
        // The camera is private to the view, so it is read by reflection before the old view goes
        // away.
        Camera oldCamera = field(CustomGLSurfaceView.instance, "camera");
        controller.recreate();
        assertTrue(shadowOf(oldCamera).isReleased());
        // Both texts are marked: after 100 ms the old screen's text must be untouched, proving its
        // loop ended, while the new loop overwrites the new text.
        oldChance.setText("old");
        TextView chance = controller.get().findViewById(R.id.ghostPowerValueText);
        chance.setText("new");
        run(100);
        assertEquals("old", oldChance.getText().toString());
        assertNotEquals("new", chance.getText().toString());
    }

    @Test
    public void backClosesTheApp() {
        startGranted();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentLinkAsksForTheFormAndLogsItsError() {
        startGranted();
        View revoke = activity.findViewById(R.id.revokeConsentTV);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        // The consent stub answers every form request with a FormError, so the click must reach
        // the error log.
        revoke.performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Consent dialog error")));
    }

    @Test
    public void privacyPolicyIsALink() {
        startGranted();
        TextView privacy = activity.findViewById(R.id.privacyPolicy);
        // If the text holds no link, links[0] throws and the test fails.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertTrue(links[0].getURL().endsWith("privacy-policy.html"));
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        assertFalse(privacy.getText().toString().isEmpty());
    }
}
