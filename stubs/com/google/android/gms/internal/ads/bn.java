/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

import android.content.Context;

/** A Boolean flag; cx and cy are the two initialization flags. */
public final class bn {
    public static final bn cx = new bn(false);
    public static final bn cy = new bn(true);
    final Boolean value;

    private bn(Boolean value) {
        this.value = value;
    }

    public static void a(Context context) {
    }
}
