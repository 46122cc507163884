// Stand-in for the store's billing service, which is not rebuilt here: it connects to nothing and
// nothing is ever bought.
package com.eltato.realghostdetector;

public class Billing {
    public static Billing instance;

    public Billing() {
        instance = this;
    }

    public void initBillingClient() {
    }
}
