// Stand-in for Google Play services' ads (see README): an ad service is not rebuilt here.
package com.google.android.gms.ads;

/** An ad request; the stand-in service has no ad to answer it with. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
