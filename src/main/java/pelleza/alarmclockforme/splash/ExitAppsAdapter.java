package pelleza.alarmclockforme.splash;

import android.content.Context;

import java.util.List;

/**
 * The exit screen's grid of the server's apps; same items and taps as the start screen's.
 */
public class ExitAppsAdapter extends SplashAppsAdapter {

    /**
     * All three lists must hold at least as many items as names, since names gives the item count.
     */
    public ExitAppsAdapter(Context context, List<String> links, List<String> iconUrls, List<String> names) {
        super(context, links, iconUrls, names);
    }
}
