/*
 * Implements DebugToolsI with pass-through behaviour: drawing and both executeIfTrue hooks do
 * nothing, changeShader returns its input as given, getTextureType reports the external OES
 * texture target, and executeIfFalse runs its callback at once.
 */
package com.eltato.realghostdetector.debugtools;

import android.opengl.GLES11Ext;

public class DebugTools implements DebugToolsI {
    @Override
    public void drawImageOnGLTexture(int resourceId) {

    }

    @Override
    public String changeShader(String s) {
        return s;
    }

    @Override
    public final int getTextureType() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    public void executeIfTrue0() {

    }

    @Override
    public void executeIfTrue1() {

    }

    @Override
    public void executeIfFalse(Runnable run) {
        run.run();
    }
}
