/*
 * Checks scanning, naming and the collection screen through the RunningApp helpers: a scan above
 * 90 leads to the naming dialog and a saved ghost, and the scan's progress and cooldown. It also
 * checks paging and layout in the collection, the held voice button and its generator thread,
 * reloading saved ghosts, drawing facts and the ghost print pattern. Static state such as
 * GhostCollection.ghosts and GhostScanning.enteringGhostName is shared with the app, so tests set
 * it directly and some reset it by hand.
 */
package com.eltato.realghostdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltato.realghostdetector.cameraimage.CustomGLRenderer;
import com.eltato.realghostdetector.mechanicsandeffects.GhostScanning;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GhostsTest extends RunningApp {
    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the collection screen from the exact intent the main screen started, so the screen
     * receives the same extras the app sends.
     */
    ActivityController<GhostsCollectionActivity> openCollection() {
        activity.findViewById(R.id.goToGhostsCollection).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(GhostsCollectionActivity.class, open).setup();
    }

    /** The running threads of the ghost voice's sound generators. */
    static long voiceThreads() {
        // Counts each thread with any stack frame from SoundGenerator; startsWith also matches its
        // nested classes, named Outer$Inner.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(SoundGenerator.class.getName()))).count();
    }

    @Test
    public void scanAbove90AsksForANameAndSavingKeepsTheGhostAndOpensTheCollection() {
        startGranted();
        CustomGLRenderer renderer = surface();
        aimAt(-15); // 165 from the ghost: between 90 % and 95 %
        // After eight seconds the scan has finished: the dialog shows, the search counts as
        // paused, and the scan text is back at 0%.
        run(8000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(MainModule.ghostSearchPausedOrAdShown());
        assertEquals("Ghost scanning 0%", text(activity, R.id.ghostScanningText));

        View save = dialog.findViewById(R.id.saveGhostButton);
        // Clicking before any frame has saved the preview, and before a name is typed, leaves the
        // dialog open.
        save.performClick();
        assertTrue(dialog.isShowing());
        renderer.onDrawFrame(null); // the frame's preview is saved
        ((EditText) dialog.findViewById(R.id.ghostNameEditor)).setText("Casper");
        save.performClick();
        assertFalse(dialog.isShowing());
        // The saved ghost keeps its name and sets ghost_count to 1. Its preview file is under the
        // images directory, and the renderer is asked to reload the ghost texture.
        GhostCollection.ScannedGhost ghost = GhostCollection.ghosts.get(0);
        assertEquals("Casper", ghost.ghostName);
        assertEquals(1, PrefsWrapper.getInt("ghost_count", 0));
        assertTrue(new File(PhotoTaker.getImagesDir() + GhostsCollectionList.ghostsPreviewsDir + "/" + ghost.previewFilename).isFile());
        assertTrue(renderer.mustUpdateGhostTexture);

        // Shortly after saving, the collection screen starts with mustShowTheLastGhost set.
        run(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GhostsCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(GhostsCollectionActivity.mustShowTheLastGhost);
    }

    @Test
    public void scanProgressesOnlyAbove90FreezesWhileNamingAndWaits15sBeforeTheNext() {
        startGranted();
        controller.pause(); // the parts run by hand
        GhostChanceAndAnglesCounter gcaac = MainModule.instance.gcaac;
        GhostScanning scanning = new GhostScanning();
        // Exactly 90 does not advance the scan, so the progress stays at 0%.
        gcaac.ghostChanceSmoothValue = 90;
        run(1000);
        scanning.run();
        assertEquals("Ghost scanning 0%", text(activity, R.id.ghostScanningText));

        // At 91 the scan advances; the loop stops as soon as the naming flag is set, within eight
        // one-second steps.
        gcaac.ghostChanceSmoothValue = 91;
        for (int second = 0; second < 8 && !GhostScanning.enteringGhostName; second++) {
            run(1000);
            scanning.run();
        }
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // While naming, the scan stays frozen at 0%.
        run(1000);
        scanning.run();
        assertEquals("Ghost scanning 0%", text(activity, R.id.ghostScanningText));

        // Closing the dialog and clearing both flags ends the naming by hand.
        first.dismiss();
        GhostScanning.enteringGhostName = false;
        GhostScanning.mustSaveGhostPreview = false;
        // Eight more seconds at 91 bring no new dialog, the same one is still the latest. After
        // eight more, 16 s in all, a new one shows, in line with a 15 s wait.
        for (int second = 0; second < 8; second++) {
            run(1000);
            scanning.run();
        }
        assertSame(first, ShadowDialog.getLatestDialog());
        run(8000);
        scanning.run();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void collectionShowsEachGhostWithWrappingArrowsAndCloses() {
        startGranted();
        // Two ghosts with B added last; the screen opens on the last one as 2/2.
        GhostCollection.ghosts.add(new GhostCollection.ScannedGhost("A", "preview-of-a"));
        GhostCollection.ScannedGhost b = new GhostCollection.ScannedGhost("B", "preview-of-b");
        GhostCollection.ghosts.add(b);

        GhostsCollectionActivity collection = openCollection().get();
        assertEquals("B", text(collection, R.id.ghostTitle));
        assertEquals("2/2", text(collection, R.id.ghostNumber));
        assertEquals("Age\nSex\nYear of death\nHeight\nWeight\n", text(collection, R.id.ghostInfoLeft));
        assertTrue(text(collection, R.id.ghostInfoRight).startsWith(b.age.value + " years\n" + b.sex.value + "\n"));
        assertTrue(text(collection, R.id.ghostInfoRight).contains(" ft / "));
        assertNotNull(((ImageView) collection.findViewById(R.id.ghostPrint)).getDrawable());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so with two ghosts the arrows keep their
        // natural size.
        assertEquals(-2, collection.findViewById(R.id.arrowLeft).getLayoutParams().width);

        // Right from 2/2 wraps to 1/2, left from 1/2 wraps to 2/2, and left again goes back to
        // 1/2.
        collection.findViewById(R.id.arrowRight).performClick();
        assertEquals("A", text(collection, R.id.ghostTitle));
        assertEquals("1/2", text(collection, R.id.ghostNumber));
        collection.findViewById(R.id.arrowLeft).performClick();
        assertEquals("2/2", text(collection, R.id.ghostNumber));
        collection.findViewById(R.id.arrowLeft).performClick();
        assertEquals("1/2", text(collection, R.id.ghostNumber));

        collection.findViewById(R.id.ghostCollectionCloseButton).performClick();
        assertTrue(collection.isFinishing());
    }

    @Test
    public void collectionBelowTwoGhostsHidesTheArrowsAndEmptySaysSo() {
        startGranted();
        // With no ghosts the title and voice text say how to get some, the voice button is
        // invisible and the arrows have width 0.
        GhostsCollectionActivity empty = openCollection().get();
        assertEquals("You have 0 scanned ghosts", text(empty, R.id.ghostTitle));
        assertEquals("0/0", text(empty, R.id.ghostNumber));
        assertEquals("Scan ghosts using this ghost detector", text(empty, R.id.ghostVoiceTextView));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.ghostVoiceButton).getVisibility());
        assertEquals(0, empty.findViewById(R.id.arrowRight).getLayoutParams().width);

        // A single ghost shows 1/1 and the voice button, but its arrows have height 0.
        GhostCollection.ghosts.add(new GhostCollection.ScannedGhost("A", "no-preview"));
        GhostsCollectionActivity one = openCollection().get();
        assertEquals("1/1", text(one, R.id.ghostNumber));
        assertEquals(View.VISIBLE, one.findViewById(R.id.ghostVoiceButton).getVisibility());
        assertEquals(0, one.findViewById(R.id.arrowLeft).getLayoutParams().height);
    }

    @Test
    public void holdingTheVoiceButtonPlaysTheGhostsVoiceLettingGoStopsItAndClosingEndsIt() throws Exception {
        startGranted();
        GhostCollection.ghosts.add(new GhostCollection.ScannedGhost("A", "p"));
        ActivityController<GhostsCollectionActivity> controller = openCollection();
        GhostsCollectionActivity collection = controller.get();
        List<byte[]> voice = new CopyOnWriteArrayList<>();
        // Records every buffer written to an AudioTrack; the list is copy-on-write because the
        // generator writes from its own thread.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> voice.add(bytes));
        View button = collection.findViewById(R.id.ghostVoiceButton);

        // Pressing starts the voice; the loop waits up to 5 s (100 × 50 ms) for the first audio.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(100);
        for (int wait = 0; wait < 100 && voice.isEmpty(); wait++) {
            Thread.sleep(50);
        }
        assertFalse(voice.isEmpty());

        // After release the buffer count must stop growing: it is sampled 200 ms after release and
        // again 300 ms later.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        run(100);
        Thread.sleep(200);
        int written = voice.size();
        Thread.sleep(300);
        assertEquals(written, voice.size());

        // Destroying the screen must end exactly one generator thread, with up to 1 s (100 × 10
        // ms) allowed.
        long threads = voiceThreads();
        controller.pause().stop().destroy();
        for (int wait = 0; wait < 100 && voiceThreads() == threads; wait++) {
            Thread.sleep(10);
        }
        assertEquals(threads - 1, voiceThreads());
    }

    @Test
    public void savedGhostsComeBackAfterANewStart() {
        startGranted();
        GhostCollection.ScannedGhost ghost = new GhostCollection.ScannedGhost("A", "preview-of-a");
        GhostCollection.ghosts.add(ghost);
        // After saving, the list is emptied and PrefsWrapper.sp set to null, so the next
        // MainActivity has to load the ghost back. Name, preview, print, freqModifier and info
        // text must all match.
        GhostCollection.save();

        GhostCollection.ghosts.clear();
        PrefsWrapper.sp = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        GhostCollection.ScannedGhost back = GhostCollection.ghosts.get(0);
        assertEquals("A", back.ghostName);
        assertEquals("preview-of-a", back.previewFilename);
        assertEquals(ghost.ghostPrintString, back.ghostPrintString);
        assertEquals(ghost.freqModifier, back.freqModifier, 0);
        assertEquals(ghost.getInfoStringRight(), back.getInfoStringRight());
    }

    @Test
    public void aNewFactIsDrawnWhenTheGhostsHoldEveryDistinctFact() throws Exception {
        startGranted();
        GhostCollection.ScannedGhost holder = new GhostCollection.ScannedGhost("A", "p");
        // Gives the holder one of each distinct fact text, so every possible fact is already
        // taken.
        for (GhostCollection.ScannedGhost.GhostFact fact : GhostCollection.ScannedGhost.possibleFacts) {
            if (holder.ghostFacts.stream().noneMatch(held -> held.rawFactString.equals(fact.rawFactString))) {
                holder.ghostFacts.add(fact);
            }
        }
        GhostCollection.ghosts.add(holder);
        GhostCollection.ScannedGhost ghost = new GhostCollection.ScannedGhost("B", "p");
        // Runs on a daemon thread joined for at most 5 s, so a search that never finds an unused
        // fact fails the test instead of hanging it.
        Thread drawing = new Thread(ghost::addGhostFact);
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(5000);
        assertFalse(drawing.isAlive());
        // Even with every fact taken, B still gets exactly one.
        assertEquals(1, ghost.ghostFacts.size());
    }

    @Test
    public void ghostPrintIsFramedAndMirrored() {
        startGranted();
        String print = new GhostCollection.ScannedGhost("A", "p").generateGhostPrint();
        // The print is a 16×16 grid in row order. The outer ring is all '1' and the next ring all
        // '0', and every row is mirrored, with cell x equal to cell 15 − x.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                char cell = print.charAt(y * 16 + x);
                if (x == 0 || y == 0 || x == 15 || y == 15) {
                    assertEquals('1', cell);
                } else if (x == 1 || y == 1 || x == 14 || y == 14) {
                    assertEquals('0', cell);
                }
                assertEquals(print.charAt(y * 16 + 15 - x), cell);
            }
        }
    }
}
