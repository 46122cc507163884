/*
 * Produces four readouts (Index A, Index B, Demonic Index, Interference lvl) from time-driven sums
 * of sines. GhostVarCounter1 scales the clock by rk, sums sine terms with different periods plus a
 * term from the ghost chance, passes the total through an outer sine, then offsets it by sk1,
 * scales it by sk2 and takes the absolute value. GhostVar.update shows a value as text and as a
 * horizontal scale; it needs valueText and valueProgressBar set first. run() evaluates each
 * counter in turn.
 */
package com.eltato.realghostdetector.mechanicsandeffects;

import android.view.View;
import android.widget.TextView;

import com.eltato.realghostdetector.MainModule;

import java.util.Locale;

public class GhostVars implements Runnable {
    interface GhostVarCounter {
        public double GetValue();
    }
    class GhostVarCounter1 implements GhostVarCounter {
        double rk, sk1, sk2, k1, k2, k3, k4, k5, k6, gk;
        public double GetValue() {
            // x grows by rk every 10 seconds; with rk = 0.2, x takes 50 s to grow by 1.
            double x = (System.currentTimeMillis() / (10000.d / rk));

            // The result lies between 0 and |sk1|+|sk2|. Index A (0.5, 0.1) stays within 0.4–0.6,
            // and Index B (0, 1) spans 0–1.
            return Math.abs(sk1 + sk2 * Math.sin(
                    7 * Math.sin(x / k1) +
                            3 * Math.sin(x / k2) +
                            1 * Math.sin(x / k3) +
                            6 * Math.sin(x / k4) +
                            2 * Math.sin(x / 5) +
                            .2 * Math.sin(x * 23) +
                            .5 * Math.sin(x * k6) +
                            2 * Math.sin(x * k5) +
                            5 * Math.sin(x) +
                            gk * Math.sin(MainModule.instance.getGhostChance() / 30.0)
                ));
        }
        /**
         * The parameter order differs from the field order: gk comes fourth, before k1..k6.
         */
        GhostVarCounter1(double randomizeK, double sub1, double sub2, double gk, double k1, double k2, double k3, double k4, double k5, double k6) {
            this.rk = randomizeK;
            this.sk1 = sub1;
            this.sk2 = sub2;
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
            this.k4 = k4;
            this.k5 = k5;
            this.k6 = k6;
            this.gk = gk;
        }
    }
    class GhostVar {
        TextView valueText;
        View valueProgressBar;
        GhostVarCounter gvc;
        String name;

        GhostVar(String name, GhostVarCounter gvc) {
            this.name = name;
            this.gvc = gvc;
        }

        void update() {
            float progressValue = (float)gvc.GetValue();
            valueText.setText(String.format(Locale.US, "%.2f", progressValue));
            // The bar's horizontal scale equals the value, so 0.5 draws it at half width.
            valueProgressBar.setScaleX(progressValue);
        }
    }
    GhostVar[] gvs;
    TextView tv;

    public GhostVars() {
        this.gvs = new GhostVar[]{
                new GhostVar("Index A", new  GhostVarCounter1(1,.5,.1,4,1,2,3,4,5,6)),
                new GhostVar("Index B", new  GhostVarCounter1(.2,.0,1,-2,7,2,2,8,5,6)),
                new GhostVar("Demonic Index", new  GhostVarCounter1(1,.4,.3,4,1,.5,8,4,1,6)),
                new GhostVar("Interference lvl", new  GhostVarCounter1(1,.5,.3,10,6,8,12,4,1,1)),
        };
    }

    @Override
    public void run() {
        // Recomputes each counter against the current clock on every call.
        for (GhostVar gv : gvs) {
            double state = gv.gvc.GetValue();

            String.format(Locale.US, "%.1f", state);
        }
    }
}
