/*
 * Stand-in for Google Mobile Ads (no ad service can be reached here): the stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
