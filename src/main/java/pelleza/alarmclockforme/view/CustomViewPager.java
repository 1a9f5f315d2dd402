package pelleza.alarmclockforme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home screen's pager. The floating add button floats over its pages; the activity's page
 * change listener hides the button while pages move and shows it when idle.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        // The two-argument constructor lets the pager be inflated from layout XML.
        super(context, attrs);
    }

    public void setFloatingImg(ImageView floatingImg) {
    }
}
