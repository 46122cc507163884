/*
 * Keeps a fixed-size window of recent floats and reports their mean to smooth noisy readings; add
 * drops the oldest value and appends the newest.
 */
package com.eltato.realghostdetector;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SmoothFloatValue {
    private List<Float> values = new LinkedList<>();

    /**
     * Size must be at least one: with zero entries get returns NaN and the remove(0) in add
     * throws.
     */
    public SmoothFloatValue(int size, float startValue){
        for(int i = 0; i < size; ++i){
            values.add(startValue);
        }
    }

    public float get(){
        float sum = 0;
        for(float val : values){
            sum += val;
        }
        return sum / values.size();
    }

    public void add(float value){
        values.remove(0);
        values.add(value);
    }

    public void fill(float value){
        for(ListIterator<Float> it = values.listIterator(); it.hasNext(); ){
            it.next();
            it.set(value);
        }
    }
}
