/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Builds the settings client from a factory. */
public final class djl {
    public djl(djf factory, Context context) {
    }

    public Object a(Context context, boolean remote) {
        return new dkx();
    }
}
