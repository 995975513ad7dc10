/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner view: an empty view that takes no room. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures zero here, while the SDK banner measures to its ad size.
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** There is no ad to load. */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
