/*
 * Builds its content in onStart from the public dialogBuilder: a horizontal row with a spinner and
 * white message text on a rounded gradient box. The window background is cleared so only that box
 * shows. Since onStart runs on every show, a changed builder is picked up the next time the dialog
 * appears.
 */
package loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.DensityUtils;

/**
 * A spinner with a message. The view is built from dialogBuilder each time the dialog is shown,
 * so a reused dialog shows its latest builder.
 */
public class LoadingDialog extends Dialog {
    /**
     * Must be set before show(); onStart reads its fields with no null check.
     */
    public LoadingDialogBuilder dialogBuilder;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature has to be requested before any content is set, so it is done here
        // rather than in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        LoadingDialogBuilder b = dialogBuilder;
        int pad = DensityUtils.dpToPx(context, 24);

        // Drawn top-left to bottom-right; with the builder's two equal default colours the box is
        // a flat fill.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, b.backgroundGradientColors);
        background.setCornerRadius(DensityUtils.dpToPx(context, 8));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ViewCompat.setBackground(root, background);

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Only TYPE_BOOK tints the spinner white; the builder leaves progColor null by default,
        // which keeps the platform's spinner colour.
        if (b.progColor == DialogStyles.ProgressType.TYPE_BOOK) {
            progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        root.addView(progress);

        TextView message = new TextView(context);
        message.setText(b.textContent);
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);
        // Half of the 24 dp outer padding separates the text from the spinner.
        message.setPadding(pad / 2, 0, 0, 0);
        root.addView(message);

        setContentView(root);
        // Makes the window itself transparent so the dialog's default frame doesn't show outside
        // the rounded corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
