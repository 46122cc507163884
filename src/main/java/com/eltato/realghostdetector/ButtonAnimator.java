package com.eltato.realghostdetector;

import android.view.View;

/**
 * A short press animation: the view shrinks a little and springs back.
 */
public class ButtonAnimator {
    public static void animate(View view) {
        // Shrinks to 90% in 50 ms, then the end action grows it back to full size in another 50
        // ms.
        view.animate().scaleX(.9f).scaleY(.9f).setDuration(50)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(50).start())
                .start();
    }
}
