/*
 * Pairs a RelativeLayout with a new AdView built from the same context, keeping both in
 * package-visible fields for callers.
 */
package com.elbenor.idealbody;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

public final class AdBannerHolder {
    RelativeLayout layout;
    private Context context;
    AdView adView;

    public AdBannerHolder(Context context, RelativeLayout layout) {
        this.context = context;
        adView = new AdView(context);
        this.layout = layout;
    }
}
