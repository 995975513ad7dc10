/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

/** Hands out the client factory and the flag reader. */
public final class djo {
    private static final djf factory = new djf();
    private static final djo flags = new djo();

    public static djf b() {
        return factory;
    }

    public static djo e() {
        return flags;
    }

    public Boolean a(bn flag) {
        return flag.value;
    }
}
