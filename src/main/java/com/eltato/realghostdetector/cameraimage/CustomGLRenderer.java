/*
 * Builds one shader program when the GL surface is created, and on every frame latches the newest
 * camera image, pushes the uniforms and draws a four-vertex strip over the whole viewport. The
 * camera texture is sampled from texture unit 0 and the ghost bitmap from unit 1. The width and
 * height kept by onSurfaceChanged are passed to the photo and ghost-preview savers after each
 * draw, so they work on the frame just drawn.
 */
package com.eltato.realghostdetector.cameraimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.eltato.realghostdetector.MainActivity;
import com.eltato.realghostdetector.PhotoTaker;
import com.eltato.realghostdetector.R;
import com.eltato.realghostdetector.Uniforms;
import com.eltato.realghostdetector.mechanicsandeffects.GhostScanning;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera image on a full-screen quad through the app's shaders, with the ghost texture
 * and the uniforms that MainModule sets, and hands each frame to the photo and preview savers.
 */
public class CustomGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Overwritten by each new renderer, so it always points at the most recently constructed one.
     */
    public static CustomGLRenderer instance;
    /**
     * Set after a ghost is saved: the ghost texture is loaded again on the next frame.
     */
    public boolean mustUpdateGhostTexture;

    private final CustomGLSurfaceView view;
    /**
     * Both names come from glGenTextures in onSurfaceCreated; index 0 also backs the
     * SurfaceTexture the camera streams into.
     */
    private final int[] textures = new int[2]; // the camera image, the ghost
    private SurfaceTexture cameraImage;
    private int width, height;
    /**
     * Clip-space corners as x, y pairs: bottom-left, bottom-right, top-left, top-right. A triangle
     * strip in this order covers the screen with two triangles. The buffer is direct and in native
     * order because GL reads it from native memory.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    CustomGLRenderer(CustomGLSurfaceView view) {
        instance = this;
        this.view = view;
        // put() leaves the position at 8, the end; rewinding to 0 makes glVertexAttribPointer read
        // from the first vertex.
        quad.position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, R.raw.shader_vertex));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, R.raw.shader_fragment));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        Uniforms.init(program);
        // Sampler uniforms hold texture unit numbers, not texture names: camera on unit 0, ghost
        // on unit 1. glUniform1i only works here because glUseProgram was called above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "_cameraTexture"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "_ghostTexture"), 1);

        int position = GLES20.glGetAttribLocation(program, "_position");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 0 means the pairs of floats in quad are tightly packed.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);

        GLES20.glGenTextures(2, textures, 0);
        // The binding target is whatever debugToolsI reports, and it is bound while unit 0 is the
        // active unit.
        GLES20.glBindTexture(MainActivity.debugToolsI.getTextureType(), textures[0]);
        cameraImage = new SurfaceTexture(textures[0]);
        MainActivity.debugToolsI.executeIfFalse(() -> view.startPreview(cameraImage));
        loadGhostTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Checked here because a texture upload has to run on the GL thread that owns the context.
        if (mustUpdateGhostTexture) {
            mustUpdateGhostTexture = false;
            loadGhostTexture();
        }
        // Latches the newest camera frame into textures[0]; it must run before the draw so the
        // quad samples the current image.
        cameraImage.updateTexImage();
        Uniforms.update();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Both savers run after the draw so that any read of the framebuffer gets this frame's
        // pixels.
        PhotoTaker.savePhotoFromGLRenderer(width, height);
        GhostScanning.saveGhostPreview(width, height);
    }

    private int loadShader(int type, int rawId) {
        String source;
        try (Scanner scanner = new Scanner(view.getResources().openRawResource(rawId))) {
            // \A matches only at the start of input, so next() returns the whole resource as one
            // token; an empty resource would throw NoSuchElementException.
            source = scanner.useDelimiter("\\A").next();
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, MainActivity.debugToolsI.changeShader(source));
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Uploads the ghost image to texture unit 1, where the fragment shader's _ghostTexture reads it.
     */
    private void loadGhostTexture() {
        Bitmap ghost = BitmapFactory.decodeResource(view.getResources(), R.mipmap.sp0);
        // Unit 1 is active only for the upload; unit 0 is restored at the end so that later binds
        // of the camera texture land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        // The default minification filter uses mipmaps, which this texture never gets; without
        // GL_LINEAR the texture would be incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, ghost, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be freed right away.
        ghost.recycle();
    }
}
