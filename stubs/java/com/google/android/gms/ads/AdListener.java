package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (not served).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
