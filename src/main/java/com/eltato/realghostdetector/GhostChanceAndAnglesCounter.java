/*
 * Turns device orientation into a 0–100 ghost-chance reading and shows it on the main screen. A
 * sensor listener pairs one magnetometer reading with one accelerometer reading and converts them
 * into azimuth, pitch and roll in degrees, stored in public fields. Each call to run() computes a
 * raw chance, smooths it, and writes it to a text view and a progress bar. The raw chance comes
 * from how close the azimuth is to a randomly offset hidden direction, or from a sine wave when
 * the device lacks a compass or accelerometer. The constructor starts listening and stop() ends
 * it.
 */
package com.eltato.realghostdetector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.sin;

public class GhostChanceAndAnglesCounter implements Runnable{
    /**
     * Angles in degrees, overwritten by the sensor listener on every completed reading pair; only
     * azimuth feeds the chance calculation.
     */
    public float azimuth = 0, pitch = 0, roll = 0;
    public SmoothFloatValue ghostChanceSmooth;
    TextView tv;
    ProgressBar progressBar;
    public float ghostChanceSmoothValue;
    /**
     * Receives every new azimuth, but nothing in this class reads it back.
     */
    public SmoothFloatValue azimuthSmoothValue = new SmoothFloatValue(6, 0);
    //add random number to the ghost angle to make it different
    public double deltaAngle;
    public long startTimeGhostFinding;

    /**
     * Milliseconds over which the chance ramps up linearly from zero to its full value after
     * construction.
     */
    private final long timeToFullGhostMultiplier = 50000;
    private long appStartTime = System.currentTimeMillis();
    /**
     * Random divisor for the main sine wave in no-angle mode. Since the wave is abs(sin(t / K ·
     * π)), it repeats every K seconds, so each counter gets its own slow rhythm.
     */
    float noAnglesK = abs(new Random().nextInt()) % 5 + 18;
    /**
     * True when either sensor feature is missing; countGhostChance then ignores azimuth and uses
     * time-based waves.
     */
    boolean cantUseAngles;
    private SensorManager sensorManager;

    private final SensorEventListener mEventListener = new SensorEventListener() {

        float[] rotationMatrix=null;
        float[] inclinationMatrix=null;
        // Latest readings of each sensor; both must be non-null before an orientation can be
        // computed.
        float[] mags = null;
        float[] accels = null;
        float[] values = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()){
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mags = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    accels = event.values.clone();
                    break;
            }

            // Orientation needs a matching gravity vector and magnetic vector, so nothing is
            // computed until one of each has arrived.
            if(mags != null && accels != null) {
                rotationMatrix = new float[9];
                inclinationMatrix = new float[9];
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accels, mags);
                float[] outR = new float[9];
                // Swaps the Y and Z axes so that the angles describe the device held upright
                // rather than lying flat.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
                SensorManager.getOrientation(outR, values);

                // getOrientation returns radians and the factor is 180/π, so azimuth lands in
                // −180..180 degrees.
                azimuth = values[0] * 57.2957795f;
                azimuthSmoothValue.add(azimuth);
                pitch = values[1] * 57.2957795f; // looking up/down
                roll = values[2] * 57.2957795f;  // swaying sideways
                // Clearing both readings forces a fresh pair before the next update, instead of
                // pairing a new reading with an old one.
                mags = null;
                accels = null;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Needs MainActivity.instance to be set with its layout inflated, since it looks up the
     * ghost-power views and system services there.
     */
    public GhostChanceAndAnglesCounter(){
        startTimeGhostFinding = System.currentTimeMillis();
        // Java's % keeps the sign, so the offset falls between −359 and 359 degrees.
        deltaAngle = new Random().nextInt() % 360;

        PackageManager pk = MainActivity.instance.getPackageManager();
        boolean compassInstalled = pk.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        boolean accelerometerInstalled = pk.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        cantUseAngles = !compassInstalled || !accelerometerInstalled;

        MainActivity instance = MainActivity.instance;
        tv = instance.findViewById(R.id.ghostPowerValueText);
        progressBar = instance.findViewById(R.id.ghostPowerCircleProgressBar);
        ghostChanceSmooth = new SmoothFloatValue(5, 0);

        sensorManager = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(mEventListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(mEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);


    }
    /**
     * After this call the angle fields keep their last values.
     */
    void stop(){
        sensorManager.unregisterListener(mEventListener);
    }
    @Override
    public void run(){
        ghostChanceSmooth.add((float) countGhostChance());
        MainActivity.debugToolsI.executeIfTrue0();
        ghostChanceSmoothValue = ghostChanceSmooth.get();
        tv.setText(""+(int)ghostChanceSmoothValue);
        progressBar.setProgress((int)ghostChanceSmoothValue);
    }
    public float getGhostChance(){
        return ghostChanceSmoothValue;
    }
    public double getAbs180minusDeltaBetweenGhostAndAzimuth(){
        return abs(get180minusDeltaBetweenGhostAndAzimuth());
    }
    //always 0 when the device has no compass or accelerometer
    public double get180minusDeltaBetweenGhostAndAzimuth(){
        if(cantUseAngles) return 0;
        // The raw sum can lie in about −539..719, and % keeps its sign. For example, with
        // deltaAngle 40 and azimuth −40, the sum is (180 − 40 + 40) % 360 = 180.
        return (180 + azimuth + deltaAngle) % 360;
    }
    /**
     * The result is 100% when the azimuth points opposite the hidden direction (180 degrees away
     * in the formula) and falls toward 0 as the device turns away.
     */
    private double countGhostChance(){
        double ghostChance;
        double ghostChanceUnlocked;
        double deltaAbs180minusAzimuth = 0;
        long timeFromStart = System.currentTimeMillis() - startTimeGhostFinding;

        if(cantUseAngles){
            float time = (System.currentTimeMillis() - appStartTime)/1000f;
            // The main wave is nudged by two small faster waves, each at most a tenth of it. Their
            // sum can reach 1.2 · 160 = 192.
            ghostChanceUnlocked = abs(sin(time / noAnglesK * PI) +
                    sin(time / 6 * PI) / 10 + sin(time / 1 * PI) / 10) * 160;
            // Caps the value at 180 so that the final percentage never exceeds 100.
            if(ghostChanceUnlocked > 180) ghostChanceUnlocked = 180;
        }else{
            deltaAbs180minusAzimuth = getAbs180minusDeltaBetweenGhostAndAzimuth();
            // Adds up to 5 degrees of one-second wobble so the reading flickers even when the
            // device is still.
            ghostChanceUnlocked = deltaAbs180minusAzimuth + abs(sin((timeFromStart / 1000f) / 1f * PI) * 5);
            // Folds values past 180 back down so the result measures distance on the circle; for
            // example, 300 becomes 60.
            if(ghostChanceUnlocked > 180){
                ghostChanceUnlocked = 360 - ghostChanceUnlocked;
            }
        }

        // For example, at 25 000 ms with an unlocked value of 90, the chance is 0.5 · 90 = 45,
        // which becomes 25% below.
        if(timeFromStart < timeToFullGhostMultiplier) {
            ghostChance = (timeFromStart / (double) timeToFullGhostMultiplier) * ghostChanceUnlocked;
        }else {
            ghostChance = ghostChanceUnlocked;
        }
        // Maps the 0..180 range onto 0..100.
        return abs(ghostChance / 180 * 100);
    }
}
