/*
 * Runs the splash screen. It shows a delayed loading indicator, starts loading an interstitial ad,
 * seeds two default alarms on first launch and shows an agreement line with a tappable policy
 * link. Each resume schedules launchRunnable six seconds out and each pause cancels it, so
 * MainActivity opens only after six uninterrupted visible seconds. The runnable then starts
 * MainActivity, finishes this screen, hides the indicator and shows the ad if it has loaded.
 */
package pelleza.alarmclockforme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import app.alarm.model.Alarm;
import app.alarm.store.AlarmStore;
import app.base.BaseActivity;
import util.PrefsHelper;

import java.util.Calendar;

public class LauncherActivity extends BaseActivity {
    AVLoadingIndicatorView loadingIndicator;
    public InterstitialAd interstitialAd;
    private Handler handler;
    private Runnable launchRunnable;
    private String agreementText = "By using the functions of the app,you are agreeing to Alarm&Clock's\n";
    private String policyLinkText = " Terms pf Service and Privacy Policy";
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the translucent format is already in place when
        // BaseActivity installs the background drawable.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        handler = new Handler();
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                startActivity(i);
                LauncherActivity.this.finish();

                // hide loading indicator
                AVLoadingIndicatorView v = LauncherActivity.this.loadingIndicator;
                // Marking the indicator dismissed and cancelling the pending delayed show keeps an
                // indicator that never appeared from appearing later.
                v.dismissed = true;
                v.removeCallbacks(v.delayedShow);
                long diff = System.currentTimeMillis() - v.startTime;
                // Hides at once if the indicator has been visible at least 500 ms, or if startTime
                // is still the -1 set in onCreate. Otherwise the hide waits out the rest of 500
                // ms; for example, shown 200 ms ago gives a 300 ms delay.
                if (diff >= 500 || v.startTime == -1) {
                    v.setVisibility(View.GONE);
                } else {
                    // postedHide keeps a second delayed hide from being queued.
                    if (!v.postedHide) {
                        v.postDelayed(v.delayedHide, 500 - diff);
                        v.postedHide = true;
                    }
                }
                // If the ad is still loading at this point, none is shown; MainActivity opens
                // either way.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        };
        setContentView(R.layout.activity_launcher);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdSettings.addTestDevice(getResources().getString(R.string.device_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                // Reloading after each close gives the same InterstitialAd object a fresh ad for a
                // later show.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        loadingIndicator = findViewById(R.id.avi);
        AVLoadingIndicatorView v = loadingIndicator;
        // Resets the indicator, cancels any pending hide and schedules the show 500 ms later, so a
        // quick dismissal never flashes it; postedShow prevents double scheduling.
        v.startTime = -1;
        v.dismissed = false;
        v.removeCallbacks(v.delayedHide);
        if (!v.postedShow) {
            v.postDelayed(v.delayedShow, 500);
            v.postedShow = true;
        }

        // firstStart defaults to true, so the seed alarms are inserted only on the first launch;
        // the flag is cleared before inserting.
        if (PrefsHelper.getBoolean(this, "firstStart", true)) {
            PrefsHelper.putBoolean(this, "firstStart", false);
            // The calendar starts at now with minutes, seconds and milliseconds zeroed, and each
            // alarm sets only the hour. startDate is therefore today at 08:00 or 22:00 local time;
            // launched at 14:37, the wake-up date is today 08:00, already past.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Insert wake up
            Alarm wakeUp = new Alarm();
            wakeUp.startHour = 8;
            wakeUp.startMinute = 0;
            calendar.set(Calendar.HOUR_OF_DAY, wakeUp.startHour);
            wakeUp.startDate = calendar.getTimeInMillis();
            // Seeded alarms start switched off.
            wakeUp.onOff = false;
            wakeUp.volume = 8;
            wakeUp.type = 1;
            wakeUp.title = "WAKE UP";
            wakeUp.tag = "The early bird catches the worm.";
            // The day list pairs with the repeat label: five indices for WORK DAY here, seven for
            // EVERY DAY below.
            wakeUp.weeks = "1,2,3,4,5";
            wakeUp.repeat = "WORK DAY";
            AlarmStore.getInstance(LauncherActivity.this).insertAlarm(wakeUp);

            // Insert sleep
            Alarm sleep = new Alarm();
            sleep.startHour = 22;
            sleep.startMinute = 0;
            calendar.set(Calendar.HOUR_OF_DAY, sleep.startHour);
            sleep.startDate = calendar.getTimeInMillis();
            sleep.onOff = false;
            sleep.volume = 8;
            sleep.type = 2;
            sleep.title = "SLEEP";
            sleep.weeks = "0,1,2,3,4,5,6";
            sleep.repeat = "EVERY DAY";
            AlarmStore.getInstance(LauncherActivity.this).insertAlarm(sleep);
        }

        textView = findViewById(R.id.text);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#333333"));
        SpannableString agreementSpannable = new SpannableString(agreementText);
        agreementSpannable.setSpan(fcs, 0, agreementText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(agreementSpannable);

        SpannableString policySpannable = new SpannableString(policyLinkText);

        // A fresh color span is needed because ssb already holds the first one, and appending the
        // same object again would move its range instead of adding a second.
        fcs = new ForegroundColorSpan(Color.parseColor("#f36097"));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        URLSpan urlSpan = new URLSpan("http://203.0.113.10/Policy/Android/SuperClockAlarm/PrivacyPolicy.html");

        policySpannable.setSpan(underlineSpan, 0, policyLinkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        policySpannable.setSpan(urlSpan, 0, policyLinkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        policySpannable.setSpan(fcs, 0, policyLinkText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ssb.append(policySpannable);

        // LinkMovementMethod makes the URLSpan respond to taps; the transparent highlight hides
        // the tap highlight color.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ssb);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps MainActivity from opening while this screen is in the background;
        // the next resume schedules a fresh full six-second delay.
        if (handler != null && launchRunnable != null)
            handler.removeCallbacks(launchRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted after super.onResume, so BaseActivity has already notified the application by the
        // time the countdown starts.
        handler.postDelayed(launchRunnable, 6000);
    }
}
