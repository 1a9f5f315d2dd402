// Stand-in for the AVLoadingIndicatorView library (com.wang.avi); it never touches the network.
// A plain filled circle, hidden until shown. The fields keep the short names the app reads:
// a = time shown (-1 none), b = hide posted, c = show posted, d = dismissed,
// e = delayed hide, f = delayed show.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public long a = -1;
    public boolean b;
    public boolean c;
    public boolean d;
    public final Runnable e = new Runnable() {
        @Override
        public void run() {
            b = false;
            a = -1;
            setVisibility(GONE);
        }
    };
    public final Runnable f = new Runnable() {
        @Override
        public void run() {
            c = false;
            if (!d) {
                a = System.currentTimeMillis();
                setVisibility(VISIBLE);
            }
        }
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2B898A);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
