/*
 * Creates a MediaRecorder and sets its audio source and a surface video source.
 */
package com.eltato.realghostdetector;

import android.media.MediaRecorder;

public class VideoRecorder {
    MediaRecorder mr;
    VideoRecorder(){
        mr = new MediaRecorder();
        mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mr.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    }
}
