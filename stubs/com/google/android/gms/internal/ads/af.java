/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

/** The fallback installed when initialization is unavailable. */
public final class af {
    public af(ad manager) {
    }
}
