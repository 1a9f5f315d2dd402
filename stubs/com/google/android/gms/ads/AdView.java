// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads); it never touches the network.
// A plain empty view: a load has no fill, and the app sets no listener to be told so.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing here; the SDK would request a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
