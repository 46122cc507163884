/*
 * Animates the radar view on each run call: the gradient sweep turns, and when angles are usable
 * the background and ghost dot rotate and the dot fades in at high chance.
 */
package com.eltato.realghostdetector;

import android.view.View;

public class RadarService implements Runnable{
    View radarBG, radarGradient, radarDot;
    public RadarService(){
        radarBG = MainActivity.instance.findViewById(R.id.radarBG);
        radarGradient = MainActivity.instance.findViewById(R.id.radarGradient);
        radarDot = MainActivity.instance.findViewById(R.id.radarDot);
    }
    @Override
    public void run() {
        radarGradient.setRotation(radarGradient.getRotation() + 0.6f);

        if(!MainModule.instance.gcaac.cantUseAngles){
            radarBG.setRotation(- MainModule.instance.gcaac.azimuthSmoothValue.get());
            radarDot.setRotation(180 - (float) MainModule.instance.gcaac.get180minusDeltaBetweenGhostAndAzimuth());
            // Maps the top fifth of the chance ratio onto 0..1 and squares it, so a ratio of 0.9
            // gives ((0.9 − 0.8) / 0.2)² = 0.25.
            float alpha = MainModule.instance.gcaac.getGhostChance() / 100 - 0.8f;
            if(alpha < 0){
                alpha = 0;
            }
            alpha /= 0.2f;
            alpha *= alpha;
            radarDot.setAlpha(alpha);
        }
    }
}
