/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Takes the application id. */
public final class lc {
    public static void a(Context context, String appId) {
    }
}
