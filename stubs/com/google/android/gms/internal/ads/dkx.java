/* Stand-in for the banner-ad SDK (not rebuilt here): it shows and loads no ad and calls no network. */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.a.b;

/** The settings client. */
public class dkx {
    public void a(li listener) throws RemoteException {
    }

    public void a() throws RemoteException {
    }

    public void a(String appId, b callback) throws RemoteException {
    }
}
