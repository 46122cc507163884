/*
 * Single callback that Uniforms.update invokes with the location of each uniform it found.
 */
package com.eltato.realghostdetector;

interface UniformData {
    void update(int uniformLocation);
}
