// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads); it never touches the network.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
