/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

/** A banner size. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
