package loading;

import android.content.Context;

/**
 * What a LoadingDialog shows: a gradient of backgroundGradientColors behind a spinner and
 * textContent.
 */
public class LoadingDialogBuilder {
    /**
     * Two equal colours give a flat box; a gradient needs at least two.
     */
    public int[] backgroundGradientColors = {0xFF373D4A, 0xFF373D4A};
    public String textContent = "";
    public DialogStyles.DialogStyle style = DialogStyles.DialogStyle.DEFAULT;
    /**
     * Null by default, which leaves the spinner untinted.
     */
    public DialogStyles.ProgressType progColor;

    public LoadingDialogBuilder(Context context) {
    }
}
