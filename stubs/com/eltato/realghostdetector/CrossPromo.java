// Stand-in for the advert of another app, which is not rebuilt here: it shows nothing.
package com.eltato.realghostdetector;

public class CrossPromo {
    public void run() {
    }
}
