/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

/** An ad request, made by its builder. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
