/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

/** A banner size. */
public final class e_2 {
    public static final e_2 g = new e_2();
}
