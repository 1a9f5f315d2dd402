// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
// A plain empty view, placed in layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
