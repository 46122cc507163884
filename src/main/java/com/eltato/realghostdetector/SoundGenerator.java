/*
 * Synthesises a layered tone on a background thread and streams it to an AudioTrack as 16-bit mono
 * PCM at 8000 Hz. The first setPlaying call starts the thread; later calls only flip the volatile
 * flag that the loop polls. release interrupts the thread. Each genTone call fills one chunk and
 * re-randomises the wobble and grain settings at fixed sample counts, and the running sample
 * counter keeps the phase continuous across chunks.
 */
package com.eltato.realghostdetector;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import java.util.Random;

public class SoundGenerator {
    // samples per second
    private final int sampleRate = 8000;
    final double freqOfTone = 440; // hz
    private double[] buffer; // Our buffer with the PCM sound before converting to 16 bit pcm/hz
    private int bufferSizeInBytes;
    volatile boolean playing;

    Random rnd = new Random();
    float wobbleRate = 0.3f;
    float wobbleAmount;
    float grainRate = 0.3f;
    float grainAmount = 0;
    public SoundGenerator() {
    }

    double freqSin(int freqIndex, double freq){
        // With freq 1 the period is sampleRate/freqOfTone samples, giving 440 Hz.
        return Math.sin(2 * Math.PI * freq * freqIndex / (sampleRate / freqOfTone));
    }

    byte[] genTone(int sampleCounter){
        float freqModifier = GhostCollection.ghosts.get(GhostsCollectionList.currentGhostIndex).freqModifier;
        // buffer holds bufferSizeInBytes samples and each sample becomes two bytes, so the result
        // is twice that length.
        byte[] byteTone = new byte[bufferSizeInBytes * 2];

        for (int i = 0; i < bufferSizeInBytes; i++, ++sampleCounter) {
            // Base layer at 0.2 × freqModifier × 440 Hz, for example 88 Hz for a modifier of 1,
            // plus the wobble and grain layers and noise of at most 1/200000.
            buffer[i] = freqSin(sampleCounter, freqModifier * 0.2) +
                        freqSin(sampleCounter, wobbleRate * freqModifier) * wobbleAmount +
                        freqSin(sampleCounter, grainRate * freqModifier) * grainAmount +
                        rnd.nextFloat() / 200000f;
            // Every 8000 samples (one second) the wobble layer gets a new rate in [0, 0.25) and a
            // new amount in [0, 0.5).
            if(sampleCounter % sampleRate == 0){
                wobbleRate = rnd.nextFloat() / 4f;
                wobbleAmount = rnd.nextFloat()/ 2f;
            }
            // Every 2000 samples (a quarter second) the grain layer gets a new rate and amount,
            // both in [0, 0.5).
            if(sampleCounter % (sampleRate / 4) == 0){
                grainRate = rnd.nextFloat() / 2f;
                grainAmount = rnd.nextFloat() / 2f;
            }
        }
        int cnt = 0;
        for (final double dVal : buffer) {
            // scale to maximum amplitude
            final short val = (short) (dVal * Short.MAX_VALUE);

            // in 16 bit wav PCM, first byte is the low order byte
            byteTone[cnt++] = (byte) (val & 0x00ff);
            // Masking with 0xff00 before the unsigned shift keeps only bits 8–15 of the
            // sign-extended value, so 0x1234 yields bytes 0x34 then 0x12.
            byteTone[cnt++] = (byte) ((val & 0xff00) >>> 8);

        }
        return byteTone;
    }
    Thread soundThread = null;
    public void setPlaying(boolean value){
        if(soundThread == null) {
            soundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // bufferSizeInBytes is reused as the sample count per chunk, so each write
                        // sends twice the minimum byte size.
                        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);
                        buffer = new double[bufferSizeInBytes];

                        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
                                AudioTrack.MODE_STREAM);
                        audioTrack.setStereoVolume(0.05f, 0.05f);

                        int sampleCounter = 0;
                        // Runs until release interrupts the thread; while playing is false nothing
                        // is written.
                        while (!Thread.currentThread().isInterrupted()) {
                            if(playing) {
                                try {
                                    byte[] tone = genTone(sampleCounter);
                                    // Advances by the samples just generated (two bytes each), so
                                    // the next chunk continues the waveform without a phase jump.
                                    sampleCounter += tone.length / 2;

                                    audioTrack.write(tone, 0, tone.length);
                                    audioTrack.play();
                                }catch (Exception ex){

                                }
                            }
                        }
                        audioTrack.release();
                    }catch (Exception ex){
                        if(GhostsCollectionActivity.instance != null) {
                            GhostsCollectionActivity.instance.runOnUiThread(() ->
                                    Toast.makeText(GhostsCollectionActivity.instance, "An error has occurred. Try to restart the app", Toast.LENGTH_LONG).show());
                        }
                    }
                }
            });
            soundThread.start();
        }
        // After the thread exists, only this flag changes; the loop reads it on each pass, which
        // is why it is volatile.
        playing = value;
    }

    /**
     * Ends the sound thread, which then releases its track.
     */
    public void release(){
        if(soundThread != null) soundThread.interrupt();
    }
}
