package com.elbenor.idealbody;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.f_2;

/**
 * Holds an ad view built from the given context together with the layout it is meant to go into.
 */
public final class AdBannerHolder {
    RelativeLayout layout;
    private Context context;
    f_2 adView;

    public AdBannerHolder(Context context, RelativeLayout layout1) {
        this.context = context;
        adView = new f_2(context);
        layout = layout1;
    }
}
