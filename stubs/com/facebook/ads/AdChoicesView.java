// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
// A plain empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
