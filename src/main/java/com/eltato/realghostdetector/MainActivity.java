package com.eltato.realghostdetector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.eltato.realghostdetector.cameraimage.CustomGLSurfaceView;
import com.eltato.realghostdetector.debugtools.DebugTools;
import com.eltato.realghostdetector.debugtools.DebugToolsI;

/**
 * Main screen of the app. It creates the shared singletons, wires the buttons and starts the
 * camera view and the frame loop once camera and storage permissions are held.
 */
public class MainActivity extends ActivityWithIsVisibleAndHidingSystemUI {

    public static DebugToolsI debugToolsI;

    /**
     * Set in onCreate. MainModule and PhotoTaker read it, so it must be assigned before tryToStart
     * runs.
     */
    public static MainActivity instance;
    public static long startTime = System.currentTimeMillis();
    Handler handler = new Handler();
    MainModule mainModule;
    PhotoTaker photoTaker;
    /**
     * Set when a needed permission was denied for good; the screen then asks again only when it
     * comes back, e.g. from the settings.
     */
    boolean permissionsRefused;

    /**
     * Both permissions are always requested together, even on Android 13+ where storage is not
     * checked. Request code 1 is ignored by onRequestPermissionsResult.
     */
    private void requestAllPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Either asks for permissions or builds the camera view and the main loop. It runs again after
     * every permission result, so a denial asks again unless it was for good. Each successful run
     * adds another surface view and another MainModule.
     */
    void tryToStart() {
        int cameraPermissionCheck = PermissionChecker.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.CAMERA);
        // Starts as granted so that on Android 13+ only the camera permission decides.
        int storagePermissionCheck = PackageManager.PERMISSION_GRANTED;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // storage permission is not needed here
        } else {
            storagePermissionCheck = PermissionChecker.checkSelfPermission(
                    getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestAllPermissions();
        } else {
            FrameLayout fl = findViewById(R.id.frameLayoutCustomViewHolder);
            fl.addView(new CustomGLSurfaceView(getApplicationContext()));

            // The constructor stores itself in MainModule.instance and starts its own repeating
            // handler loop; both loops are kept so that onDestroy can end them.
            mainModule = new MainModule(this);
            photoTaker = new PhotoTaker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugToolsI = new DebugTools();

        setContentView(R.layout.activity_main);

        // The preferences are kept in a static field, so they are created only once per process
        // even when the activity is recreated.
        if (PrefsWrapper.sp == null) {
            new PrefsWrapper(this);
        }

        // Set before Billing, GhostCollection and tryToStart, which may read
        // MainActivity.instance.
        instance = this;

        Analytics.AppStart(); // log start

        new Billing();
        Billing.instance.initBillingClient();

        new GhostCollection();

        View rootView = getWindow().getDecorView().getRootView();

        // This reads the cached consent status. The revoke link stays visible unless the status is
        // NOT_REQUIRED, which includes the UNKNOWN state.
        int consentStatus = UserMessagingPlatform.getConsentInformation(this).getConsentStatus();

        {
            boolean showButton = consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED;
            findViewById(R.id.revokeConsentTV).setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);
            if (showButton) {
                findViewById(R.id.revokeConsentTV).setOnClickListener(v -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                // Consent has been gathered or not needed.
                                if (loadAndShowError != null) {
                                    // Consent dialog unavailable.
                                    Log.w( "", "Consent dialog error" + String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                }
                            }
                    );
                });
            }
        }

        findViewById(R.id.goToGhostsCollection).setOnClickListener(view -> {
            ButtonAnimator.animate(findViewById(R.id.goToGhostsCollection));
            // The collection screen opens from the ad callback, so it starts only after the
            // interstitial step finishes.
            Ads.showReallyInterstitialAd(() -> {
                Intent i = new Intent(MainActivity.this, GhostsCollectionActivity.class);
                startActivity(i);
            }, MainActivity.this);
        });

        TextView textView = findViewById(R.id.privacyPolicy);
        String text = "<a href=\"https://ghostdetector.example/real-ghost-detector-privacy-policy.html\">Privacy policy</a>";
        textView.setText(Html.fromHtml(text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        debugToolsI.executeIfTrue1();

        // Must run after setContentView, because it looks up the frame layout and the photo
        // buttons.
        tryToStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.appFinish();
        // The loops post to the main looper and the sensors keep calling back; both outlive this
        // screen unless they are ended here.
        if (mainModule != null) {
            mainModule.stop();
            photoTaker.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (permissionsRefused) {
            permissionsRefused = false;
            tryToStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A needed permission denied for good is answered at once without asking the user, so
        // asking again would loop.
        for (int i = 0; i < permissions.length; i++) {
            boolean needed = Manifest.permission.CAMERA.equals(permissions[i])
                    || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU;
            if (needed && grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                permissionsRefused = true;
                return;
            }
        }
        // The retry is posted rather than called directly, so it runs after the permission
        // callback returns. The request code is not inspected.
        handler.post(this::tryToStart);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes every activity in the task, not just this one.
        finishAffinity();
    }
}
