/*
 * Robolectric test that the permission guide screen opens with a visible "Permissions" title.
 */
package pelleza.alarmclockforme.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    @Test
    public void opensOnItsGuide() {
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        // Goes from the content frame to the inflated layout's root, then to the first child of
        // its first child, which must be the title.
        ViewGroup page = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals("Permissions", title.getText().toString());
        assertTrue(title.isShown());
    }
}
