/*
 * Declares hooks for texture drawing, shader source rewriting, texture target choice and
 * conditional callbacks.
 */
package com.eltato.realghostdetector.debugtools;

public interface DebugToolsI {
    void drawImageOnGLTexture(int resourceId);
    String changeShader(String s);
    int getTextureType();
    void executeIfTrue0();
    void executeIfTrue1();
    void executeIfFalse(Runnable run);
}
