/*
 * Holds an int and sends it to a GLES shader uniform through glUniform1i.
 */
package com.eltato.realghostdetector;

import android.opengl.GLES20;

class IntUniformData implements UniformData{
    @Override
    public void update(int unifLoc) {
        GLES20.glUniform1i(unifLoc, value);
    }

    int value;
}
