// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads); it never touches the network.
// Kept under the short names the app calls: a() closed, b() left the app, c() loaded, d() opened.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
