/*
 * Drives the detector's audio from run, which is called repeatedly. It plays beeps that come
 * faster as ghost chance rises, random scary clips whose volume climbs with chance, and a
 * ghost-found sound. Clips are grouped by the minimum chance they need and only one plays at a
 * time. One-shot clips stay silent until playGhostFoundSound clears their flags for the next
 * ghost.
 */
package com.eltato.realghostdetector;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SoundsPlayer implements Runnable {
    private final MediaPlayer beepPlayer;
    private final int maxVolume = 100;
    private long nextBeepTime = 0;
    Random random = new Random();
    class ScarySound{
        MediaPlayer mp;
        int minGhostChance;
        int dtMax;  // max ms before next sound
        boolean playedThisGhost;
        boolean multiple; // can you play this more than once per 1 ghost
        ScarySound(int soundId, boolean multiple, int minGhostChance, int dtMax){
            mp = MediaPlayer.create(MainActivity.instance.getApplicationContext(), soundId);
            this.multiple = multiple;
            this.minGhostChance = minGhostChance;
            this.dtMax = dtMax;
        }

        // return max next sound time
        long play(){
            // Repeatable clips always play; one-shot clips play once until playedThisGhost is
            // cleared.
            if(multiple || !playedThisGhost){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   try {
                       PlaybackParams pp = mp.getPlaybackParams();
                       // Picks a random pitch between 0.7 and 1.3, only on API 23 and up where
                       // PlaybackParams exist.
                       pp.setPitch(0.7f + random.nextFloat() * 0.6f);
                       mp.setPlaybackParams(pp);
                   }catch (Exception ex){}
                }

                mp.start();
                playedThisGhost = true;
                // Returns the earliest time the next clip may start, counted from this start; 0
                // means nothing played, so there is no wait.
                return System.currentTimeMillis() + dtMax;
            }
            return 0;
        }
    }
    private MediaPlayer ghostFoundSound;
    SoundsPlayer(){
        beepPlayer = MediaPlayer.create(MainActivity.instance.getApplicationContext(), R.raw.beep);
        scarySounds = new ScarySound[] {
                new ScarySound(R.raw.scary0_part0, false, 17, 7000),
                new ScarySound(R.raw.scary0_part1, false, 17, 7000),
                new ScarySound(R.raw.scary0_part2, false, 17, 7000),
                new ScarySound(R.raw.scary2, false, 40, 7000),
                new ScarySound(R.raw.scary3_part1, true, 79, 4000),
                new ScarySound(R.raw.scary3_part2, true, 79, 4000),
        };

        scarySoundsMap = new HashMap<>();
        for(ScarySound ss : scarySounds){
            // Groups clips by threshold: 17 gets three clips, 40 gets one and 79 gets two.
            if(!scarySoundsMap.containsKey(ss.minGhostChance)){
                scarySoundsMap.put(ss.minGhostChance, new ArrayList<>());
            }
            scarySoundsMap.get(ss.minGhostChance).add(ss);
        }

        // set ghost found sound
        ghostFoundSound = MediaPlayer.create(MainActivity.instance.getApplicationContext(), R.raw.ghost_found);
    }

    private ScarySound[] scarySounds;
    private Map<Integer, List<ScarySound>> scarySoundsMap;

    private long nextScarySoundTime = 0;
    @Override
    public void run() {
        float ghostChance = (float) MainModule.instance.getGhostChance();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) MainActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // beep only if ghost chance is higher than 10%
        long beepDelay = System.currentTimeMillis() + (long)
                ((1 - ghostChance * ghostChance / 10000) * 1000 * 2);

        // beepDelay waits (1 − c²/10000) × 2000 ms, for example 1500 ms at 50%. Keeping the
        // smaller of beepDelay and nextBeepTime lets a rising chance pull the next beep earlier.
        // After a beep sets nextBeepTime to Long.MAX_VALUE, the next tick sets it fresh.
        if (nextBeepTime > beepDelay) {
            nextBeepTime = beepDelay;
        }
        if (ghostChance > 10 && nextBeepTime <= System.currentTimeMillis() && !beepPlayer.isPlaying()) {
            // Quiet log curve on chance/8: at 80% the volume is 1 − ln 90 / ln 100 ≈ 0.023.
            float beepVolume = (float) (1 - Math.log(maxVolume - (int) (ghostChance / 8)) / Math.log(maxVolume));
            beepPlayer.setVolume(beepVolume, beepVolume);
            beepPlayer.start();     // beep beep?
            nextBeepTime = Long.MAX_VALUE;
        }

        // Same log curve on the full chance; at 99% and above it is 1.
        float scarySoundVolume = (float) (1 - Math.log(Math.max(1, maxVolume - (int) (ghostChance))) / Math.log(maxVolume));

        // At 90% chance the volume is 1 − ln 10 / ln 100 = 0.5.
        for (ScarySound ss : scarySounds) {
            ss.mp.setVolume(scarySoundVolume, scarySoundVolume);
        }
        // damn scary sounds
        if (ghostChance < 95) {
            // At 95% chance and above no new clips start. Below that, any clip still playing ends
            // this tick, so clips never overlap.
            for (ScarySound ss : scarySounds) {
                if (ss.mp.isPlaying()) {
                    return;
                }
            }
            if (System.currentTimeMillis() >= nextScarySoundTime) {
                // Keys come in HashMap order. The first threshold below the chance whose randomly
                // picked clip is idle gets to play, and then the loop stops.
                for (Integer chance : scarySoundsMap.keySet()) {
                    if (ghostChance > chance) {                 // chance is ok
                        List<ScarySound> arr = scarySoundsMap.get(chance);          // take sounds
                        ScarySound ss = arr.get(Math.abs(random.nextInt()) % arr.size());   //pick only one!

                        if (!ss.mp.isPlaying()) {                   // if sound is not playing
                            // A one-shot clip that was already used returns 0, which leaves no
                            // wait, so the next tick picks again.
                            nextScarySoundTime = ss.play();                   // scare
                            break;                                  // next sound after sound is played
                        }
                    }
                }
            }
        }
    }

    void playGhostFoundSound(){
        if(!ghostFoundSound.isPlaying()) {
            ghostFoundSound.start();
        }
        // Clears every clip's played flag so one-shot clips can sound again for the next ghost.
        for(ScarySound ss : scarySounds){
            ss.playedThisGhost = false;
        }
    }
}
