// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
// A plain empty banner view; no ad ever fills it, and the app sets no listener on it to hear so.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Loads nothing here; the SDK would request a banner.
     */
    public void loadAd() {
    }
}
