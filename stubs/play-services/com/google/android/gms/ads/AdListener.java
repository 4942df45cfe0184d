// Stand-in for Google Play services' ads (see README): an ad service is not rebuilt here.
package com.google.android.gms.ads;

/** Told of an ad's life; the stand-in never loads an ad, so nothing calls it. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
