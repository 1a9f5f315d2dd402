package pelleza.alarmclockforme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home screen's pager. It holds the floating add button that floats over its pages; the
 * activity's page change listener hides the button while pages move and shows it when idle.
 */
public class CustomViewPager extends ViewPager {

    private ImageView floatingImg;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatingImg(ImageView floatingImg) {
        this.floatingImg = floatingImg;
    }
}
