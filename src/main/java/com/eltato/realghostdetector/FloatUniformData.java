/*
 * Holds one float and uploads it as a float uniform at a location.
 */
package com.eltato.realghostdetector;

import android.opengl.GLES20;

class FloatUniformData implements UniformData{
    @Override
    public void update(int unifLoc) {
        GLES20.glUniform1f(unifLoc, value);
    }

    float value;
}
