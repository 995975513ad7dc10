/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.a;

/** Wraps an object for the SDK's calls. */
public final class b {
    public static b a(Object wrapped) {
        return new b();
    }
}
