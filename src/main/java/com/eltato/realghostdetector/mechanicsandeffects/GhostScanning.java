/*
 * Drives the ghost-scan progress bar on the main screen and what happens when a scan completes.
 * Each run() call adds progress in proportion to the elapsed time while the ghost chance is above
 * 90. Reaching 100 opens a naming dialog, picks a random preview filename and raises
 * mustSaveGhostPreview. saveGhostPreview(width, height) then writes the GL renderer bitmap to that
 * file and sets savedPreview. Once the name is saved, the next run() resets the ghost and opens
 * the collection screen. The static flags are the state these paths share.
 */
package com.eltato.realghostdetector.mechanicsandeffects;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltato.realghostdetector.Analytics;
import com.eltato.realghostdetector.GhostCollection;
import com.eltato.realghostdetector.GhostsCollectionActivity;
import com.eltato.realghostdetector.GhostsCollectionList;
import com.eltato.realghostdetector.MainActivity;
import com.eltato.realghostdetector.MainModule;
import com.eltato.realghostdetector.PhotoTaker;
import com.eltato.realghostdetector.R;
import com.eltato.realghostdetector.cameraimage.CustomGLRenderer;
import com.eltato.realghostdetector.uielements.GhostScannedDialog;

import java.util.Random;

public class GhostScanning implements Runnable {
    GhostScannedDialog newGhostDialog;
    float scanningProgress = 0f;
    /**
     * Minimum gap in ms between two dialogs, counted from the moment the previous one opened.
     */
    final long cooldown = 15 * 1000;
    public static boolean enteringGhostName;
    public static boolean mustSaveGhostPreview;
    /**
     * -1 means no dialog has opened yet, so the first completed scan skips the cooldown check.
     */
    long lastScanningProgressOver100time = -1;
    /**
     * Time of the previous run() call, so that progress grows with real elapsed time rather than
     * with the call rate.
     */
    long lastT;

    Random random = new Random();
    static boolean buttonActive;
    static String ghostPreviewToSaveFilename;
    static boolean savedPreview;

    ProgressBar pb;
    TextView tv;

    public GhostScanning() {
        pb = MainActivity.instance.findViewById(R.id.ghostScanningProgressBar);
        tv = MainActivity.instance.findViewById(R.id.ghostScanningText);
        lastT = System.currentTimeMillis();
    }

    /**
     * A null dialog is ignored; otherwise the save button is dimmed to half alpha and made
     * unclickable. The state is also copied into buttonActive for the click listener to check.
     */
    private static void SetButtonActive(GhostScannedDialog newGhostDialog, boolean active) {
        if (newGhostDialog != null) {
            View v = newGhostDialog.findViewById(R.id.saveGhostButton);
            v.setAlpha(active ? 1f : 0.5f);
            v.setClickable(active);
            GhostScanning.buttonActive = active;
        }
    }

    /**
     * Writes only when a filename exists and a save was requested. The finally block marks the
     * preview saved and clears the request even if the write throws, so the naming flow still
     * finishes.
     */
    public static void saveGhostPreview(int width, int height) {
        if (ghostPreviewToSaveFilename != null && mustSaveGhostPreview) {

            try {
                PhotoTaker.saveBitmapToFile(PhotoTaker.getGLRendererBitmap(width, height), GhostsCollectionList.ghostsPreviewsDir, ghostPreviewToSaveFilename);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                savedPreview = true;
                mustSaveGhostPreview = false;
            }
        }
    }

    @Override
    public void run() {
        // Adds elapsed/50 times a random factor in 0.7–1.3; 100 ms at factor 1.0 adds 2, so a full
        // scan takes about 5 s. Progress is paused while a name is being entered or a preview is
        // pending.
        if (MainModule.instance.getGhostChance() > 90) {
            if (!enteringGhostName && !mustSaveGhostPreview)
                scanningProgress += ((System.currentTimeMillis() - lastT) / 50f) * (random.nextFloat() * .6f + .7f);
        }
        // While the cooldown runs, progress stays at or above 100 and no dialog opens until 15000
        // ms have passed since the last one.
        if (scanningProgress >= 100 && (lastScanningProgressOver100time == -1 || (System.currentTimeMillis() - lastScanningProgressOver100time) > cooldown)) {
            lastScanningProgressOver100time = System.currentTimeMillis();
            scanningProgress = 0;

            newGhostDialog = new GhostScannedDialog(MainActivity.instance);
            newGhostDialog.show();
            ((EditText)newGhostDialog.findViewById(R.id.ghostNameEditor)).addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Saving is allowed only while the name field is non-empty.
                            SetButtonActive(newGhostDialog, editable.length() > 0);
                        }
                    }
            );
            newGhostDialog.findViewById(R.id.saveGhostButton).setOnClickListener(v -> {
                // Ignores clicks while the name is empty, even if a click gets through the
                // disabled view.
                if (!buttonActive)
                    return;

                // The ghost takes the current preview filename, which is then cleared so
                // saveGhostPreview cannot write to it again.
                GhostCollection.ScannedGhost g = new GhostCollection.ScannedGhost(((EditText) newGhostDialog.findViewById(R.id.ghostNameEditor)).getText().toString(), ghostPreviewToSaveFilename);
                ghostPreviewToSaveFilename = null;
                GhostCollection.ghosts.add(g);
                GhostCollection.save();

                Analytics.ghostScannedAndSaved();

                newGhostDialog.dismiss();

                // Clearing this lets run() resume progress, and together with savedPreview it
                // triggers opening the collection.
                enteringGhostName = false;

                // Asks the renderer to reload the ghost texture.
                if (CustomGLRenderer.instance != null)
                    CustomGLRenderer.instance.mustUpdateGhostTexture = true;

            });
            enteringGhostName = true;
            savedPreview = false;
            // the file name is set before the save request flag is raised
            ghostPreviewToSaveFilename = Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt());
            mustSaveGhostPreview = true;
            // Starts with saving disabled and an empty name; clearing the text can also fire
            // afterTextChanged, which keeps the button disabled.
            SetButtonActive(newGhostDialog, false);
            ((EditText)newGhostDialog.findViewById(R.id.ghostNameEditor)).setText("");
        }
        // The cast truncates, so 99.9 shows as 99.
        pb.setProgress((int)scanningProgress);
        tv.setText(String.format("Ghost scanning %d%%", (int)scanningProgress));


        // Updated on every call, including paused ones, so time spent paused is never added later
        // as progress.
        lastT = System.currentTimeMillis();

        // once the preview is saved and the name is entered, open the collection
        if (savedPreview && !enteringGhostName) {
            MainModule.instance.resetGhost();
            scanningProgress = 0;
            savedPreview = false;
            // Tells the collection screen to show the newest ghost.
            GhostsCollectionActivity.mustShowTheLastGhost = true;
            Intent intent = new Intent(MainActivity.instance, GhostsCollectionActivity.class);
            MainActivity.instance.startActivity(intent);
        }
    }
}
