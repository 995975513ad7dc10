/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

/** An ad request, made by its builder. */
public final class d_2 {
    public static final class a {
        public d_2 a() {
            return new d_2();
        }
    }
}
