/*
 * Ties shader uniform names to per-constant data holders: init finds each location in a program,
 * and update pushes data for the uniforms that were found.
 */
package com.eltato.realghostdetector;

import android.opengl.GLES20;

public enum Uniforms {
    ghostChance("_ghostChance", new FloatUniformData()),
    time("_time", new FloatUniformData()),
    ghostPosition("_ghostPos", new Float2UniformData()),
    ghostAngle("_ghostAngle", new FloatUniformData()),
    showMainGhost("_showMainGhost", new IntUniformData()),
    trashImageAfterGhost("_trashImageAfterGhost", new FloatUniformData());


    String name;
    int uniform;
    UniformData uniformData;
    Uniforms(String name, UniformData uniformData){
        this.name = name;
        this.uniformData = uniformData;
    }

    /**
     * Call again whenever the shader program changes, because locations are only valid for the
     * program they were read from.
     */
    public static void init(int shaderProgram){
        for(Uniforms tmp : Uniforms.values()){
            tmp.uniform = GLES20.glGetUniformLocation(shaderProgram, tmp.name);
        }
    }

    public static void update(){
        for(Uniforms tmp : Uniforms.values()){
            // -1 marks a name with no active uniform in the program, so that uniform is skipped.
            if(tmp.uniform != -1) {
                tmp.uniformData.update(tmp.uniform);
            }
        }
    }
}
