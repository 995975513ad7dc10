/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

import android.content.Context;

/** The process-wide settings manager: one instance, guarded by the lock a. */
public final class ad {
    public static final Object a = new Object();
    private static final ad instance = new ad();
    public dkx b;
    public af c;

    public static ad a() {
        return instance;
    }

    public void a(Context context) {
    }
}
