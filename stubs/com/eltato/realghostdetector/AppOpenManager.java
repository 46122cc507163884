// Stand-in for the ad network's app-open ads, which are not rebuilt here: it shows nothing.
package com.eltato.realghostdetector;

public class AppOpenManager {
}
