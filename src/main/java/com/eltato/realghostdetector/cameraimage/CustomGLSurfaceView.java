package com.eltato.realghostdetector.cameraimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview through CustomGLRenderer's shaders, and owns the camera's torch.
 */
public class CustomGLSurfaceView extends GLSurfaceView {
    /**
     * Last view constructed; each new one replaces it.
     */
    public static CustomGLSurfaceView instance;
    private final Camera camera;

    public CustomGLSurfaceView(Context context) {
        super(context);
        instance = this;
        // Camera.open() opens the first back-facing camera and returns null if there is none.
        camera = Camera.open();
        // Must come before setRenderer, because the shaders need an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        setRenderer(new CustomGLRenderer(this));
    }

    /**
     * Streams the camera's preview into the renderer's texture; called on the GL thread.
     */
    void startPreview(SurfaceTexture surfaceTexture) {
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // The checked failure is rethrown unchecked on the GL thread.
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    /**
     * The camera is held until the screen's window goes, so that a recreated screen can open it
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        camera.release();
    }

    public boolean IsFlashTurnedOn() {
        // Reads the camera's current parameters each time, so it reflects changes made anywhere.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public void ChangeTorchState() {
        Camera.Parameters parameters = camera.getParameters();
        // Toggles the flash: torch when it is off, off when it is torch.
        parameters.setFlashMode(IsFlashTurnedOn() ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }
}
