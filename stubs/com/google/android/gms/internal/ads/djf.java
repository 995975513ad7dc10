/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

/** Makes the settings client. */
public final class djf {
}
