/*
 * Holds two floats and uploads them as one vec2 uniform at a location.
 */
package com.eltato.realghostdetector;

import android.opengl.GLES20;

class Float2UniformData implements UniformData{
    @Override
    public void update(int unifLoc) {
        GLES20.glUniform2f(unifLoc, x, y);
    }

    float x, y;
}
