/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

import android.content.Context;

/** The SDK's start: there is nothing to set up. */
public final class MobileAds {
    /**
     * Ignores both arguments, unlike the SDK, which starts up here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
