/*
 * Shows a full-screen grid of other apps, read from a JSON list cached in preferences, and handles
 * the exit flow when the user presses back. On create, checkElapsedTime uses the cached list while
 * it is under six hours old or the device is offline; otherwise fetchExitData downloads a new
 * list. The fetch stores the answer and a timestamp, then calls checkElapsedTime again, which now
 * parses. Back presses load an interstitial ad whose opening or failure brings up an exit dialog
 * holding a native ad. onResume shows a rate prompt when a saved counter equals 1.
 */
package pelleza.alarmclockforme.splash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.alarmclockforme.R;

import loading.LoadingDialog;
import loading.LoadingDialogBuilder;

import app.core.ApiClient;
import app.core.AppSettings;
import app.core.PreferenceStore;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity
{
    /**
     * Set once any server answer arrives, so that parseExitJson does not start another fetch when
     * the answer holds no apps.
     */
    private boolean exitDataLoaded = false;
    /**
     * The three static lists are parallel: index i in each describes the same app. They are
     * cleared together and refilled together in parseExitJson, and passed as one set to the
     * adapter.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    RecyclerView moreAppsList;
    /**
     * Mirror of the saved "dialog_count" value, reloaded on every onResume; the value 1 triggers
     * the rate prompt.
     */
    static int dialogCount;
    InterstitialAd interstitialAd;
    NativeAd facebookAd;
    LoadingDialog progressDialog;
    LinearLayout exitDialogView;
    LinearLayout nativeAdContainer;
    private PreferenceStore prefs;
    /**
     * Whole hours since the last saved fetch time, truncated toward zero; set to 0 when the saved
     * time cannot be parsed, which selects the cached list.
     */
    private int hoursSinceExit;

    /**
     * Both times pass through the same "dd-MM-yyyy HH:mm:ss" pattern, so the current time is cut
     * to whole seconds like the saved one. For example, 21,540,000 ms elapsed (5 h 59 min) divides
     * by 3,600,000 to 5 and keeps the cache, while 21,600,000 ms gives 6 and fetches.
     */
    private void checkElapsedTime()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String  currentDate = simpleDateFormat.format(calendar.getTime());
        // A saved value that is missing or not in the pattern makes parse throw, and the catch
        // below then sets the hours to 0.
        String lastSavedDate = PreferenceStore.getValue("time_of_get_app_EXIT");
        try {
            Date currentDateInDate = simpleDateFormat.parse(currentDate);
            Date lastSavedDateInDate = simpleDateFormat.parse(lastSavedDate);

            long elapseTime = currentDateInDate.getTime() - lastSavedDateInDate.getTime();
            hoursSinceExit = (int) (elapseTime / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0;
        }

        // Use the cached list while it is less than 6 hours old or when offline.
        if (hoursSinceExit >= 0 && hoursSinceExit < 6 || !isNetworkAvailable()) {
            parseExitJson();
        } else {
            fetchExitData();
        }
    }

    /**
     * Reads the cached "exit_json" string. Optional "ac_link" and "privacy_link" values replace
     * the AppSettings URLs only when they are non-empty. A missing "data" array makes getJSONArray
     * throw, which is caught below, so the lists and the grid keep whatever they held.
     */
    private void parseExitJson() {

        String jsonData=PreferenceStore.getValue("exit_json");
        if(!TextUtils.isEmpty(jsonData))
        {
            try {
                JSONObject obj = new JSONObject(jsonData);
                // optString returns an empty string rather than null for a missing key, so the
                // emptiness test is what decides.
                if(obj.optString("ac_link")!=null && !TextUtils.isEmpty(obj.optString("ac_link")))
                {
                    AppSettings.developerUrl=obj.optString("ac_link");
                }
                if(obj.optString("privacy_link")!=null && !TextUtils.isEmpty(obj.optString("privacy_link")))
                {
                    AppSettings.blogUrl=obj.optString("privacy_link");
                }

                JSONArray data=obj.getJSONArray("data");
                if(data.length()!=0)
                {
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for(int i=0;i<data.length();i++)
                    {
                        JSONObject jsonObject=data.getJSONObject(i);
                        String appName=jsonObject.getString("application_name");
                        String appLink=jsonObject.getString("application_link");
                        String iconName=jsonObject.getString("icon");
                        // Each icon URL is the configured image base with the item's "icon" name
                        // appended.
                        iconUrls.add(AppSettings.exitAppsImageUrl+iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);

                    }
                    // The adapter takes the lists in the order links, icons, names. That order
                    // differs from the order in which they are filled here.
                    final ExitAppsAdapter adapter = new ExitAppsAdapter(BackActivity.this,appLinks,iconUrls, appNames);
                    // runOnUiThread runs the block at once when already on the main thread and
                    // posts it otherwise, so both callers of this method work.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsList.setAdapter(adapter);
                        }
                    });
                }
                else
                {
                    if(!exitDataLoaded)
                    {
                        fetchExitData();
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        else if(!exitDataLoaded)
        {
            // As for an empty "data" list, a missing list is fetched once, so an empty answer is
            // not fetched again and again.
            fetchExitData();
        }
    }

    /**
     * Returns true for a connected or connecting network, and false when no network is active. It
     * gates the cache choice, the ad loads and the ad view visibility.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Requests "exit_9/" followed by the notification id. The callback saves the result, then
     * re-runs checkElapsedTime so that the parse path runs.
     */
    private void fetchExitData() {

        // ApiClient.get is called off the main thread, so the callback and the parse it
        // triggers may run on this worker thread. That is why the adapter is attached through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.get("exit_9/" + AppSettings.notificationId, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String responseData) {
                        // The flag is set before parsing so that an empty answer or "data" array
                        // from the server does not make parseExitJson start yet another fetch,
                        // which would loop.
                        exitDataLoaded = true;
                        System.out.println("Response-" + responseData);
                        System.out.println("Code-" + responseCode);
                        // Only a good answer replaces the stored list; an error answer keeps it. A
                        // malformed body only surfaces as a JSONException later in parseExitJson,
                        // where it is logged and ignored.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            prefs.putValue("exit_json",responseData);
                        }
                        // The timestamp is saved even when the answer was not HTTP 200, so a
                        // failed fetch also restarts the six hour window and the old cached list
                        // stays in use until then.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String currentDate = simpleDateFormat.format(calendar.getTime());
                        prefs.putValue("time_of_get_app_EXIT",currentDate);
                        // The timestamp just saved makes hoursSinceExit 0, so this call goes to
                        // parseExitJson rather than fetching again.
                        checkElapsedTime();
                    }
                });
            }
        }).start();
    }

    /**
     * super.onBackPressed is never called, so back alone does not close the screen. It closes only
     * through the exit button or the offline branch below.
     */
    @Override
    public void onBackPressed() {

        LoadingDialogBuilder loadingDialogBuilder = new LoadingDialogBuilder(BackActivity.this);
        loadingDialogBuilder.textContent = "Please wait...";
        // The builder carrying the "Please wait..." text is attached before show. The dialog
        // cannot be cancelled, so only the ad callbacks or the offline timer below remove it.
        progressDialog.dialogBuilder = loadingDialogBuilder;
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        progressDialog.show();
        if (isNetworkAvailable()) {

            // A new interstitial is created and requested on every back press while online.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int error) {

                    // Without this dismissal the non-cancelable progress dialog would stay up
                    // whenever the ad fails to load. The exit dialog that an opened ad brings is
                    // shown at once instead.
                    progressDialog.dismiss();
                    onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {

                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    // The progress dialog is removed first so that it does not sit over the
                    // interstitial.
                    progressDialog.dismiss();
                    if (interstitialAd.isLoaded())
                        interstitialAd.show();

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Builds a new exit dialog each time it runs, both when the interstitial opens
                    // and when the interstitial fails to load. The transparent window background
                    // leaves only the layout's own content drawn.
                    final Dialog dialog = new Dialog(BackActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.thanku_app_dialog);
                    dialog.setCancelable(true);

                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    LinearLayout addplaceholder = dialog.findViewById(R.id.adsize);
                    // The ad placeholder takes up space only while a network is available;
                    // otherwise it is removed from the layout.
                    if (isNetworkAvailable()) {
                        addplaceholder.setVisibility(View.VISIBLE);
                    } else {
                        addplaceholder.setVisibility(View.GONE);
                    }


                    nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
                    if (isNetworkAvailable()) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        // The shared facebookAd field is replaced each time this dialog is built,
                        // and the listener below reads it back when the ad loads.
                        facebookAd = new NativeAd(BackActivity.this, BackActivity.this.getResources().getString(R.string.native_fb));
                        facebookAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                // Native ad finished downloading all assets
                                Log.e("TAG", "Native ad finished downloading all assets.");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load
                                Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Native ad is loaded and ready to be displayed
                                Log.d("TAG", "Native ad is loaded and ready to be displayed!");
                                // The container is looked up again from this dialog because the
                                // shared field is reassigned whenever another exit dialog is
                                // built. This keeps the ad inside the dialog that asked for it.
                                nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
                                LayoutInflater inflater = LayoutInflater.from(BackActivity.this);
                                // Add the Ad view into the ad container.
                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                                nativeAdContainer.addView(adView);

                                // Add the AdChoices icon
                                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                                AdChoicesView adChoicesView = new AdChoicesView(BackActivity.this, facebookAd, true);
                                // Index 0 puts the AdChoices icon before anything else in its
                                // container.
                                adChoicesContainer.addView(adChoicesView, 0);

                                // Create native UI using the ad metadata.
                                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(facebookAd.getAdvertiserName());
                                nativeAdBody.setText(facebookAd.getAdBodyText());
                                nativeAdSocialContext.setText(facebookAd.getAdSocialContext());
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(facebookAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdCallToAction.setText(facebookAd.getAdCallToAction());
                                sponsoredLabel.setText(facebookAd.getSponsoredTranslation());

                                // Create a list of clickable views
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdCallToAction);

                                // Register the Title and CTA button to listen for clicks.
                                facebookAd.registerViewForInteraction(
                                        adView,
                                        nativeAdMedia,
                                        nativeAdIcon,
                                        clickableViews);

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Native ad clicked
                                Log.d("TAG", "Native ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Native ad impression
                                Log.d("TAG", "Native ad impression logged!");
                            }


                        });
                        // Initiate a request to load an ad.
                        facebookAd.loadAd();
                    } else {
                        nativeAdContainer.setVisibility(View.GONE);
                    }

                    dialog.show();

                    // The exit button is found after show; it is the only control in this dialog
                    // that finishes the activity.
                    final TextView exit = dialog.findViewById(R.id.btn_exit);


                    exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            // finishAffinity exists only from Android 4.1. On older devices only this
                            // activity is finished.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // finishAffinity also closes the activities below this one in the
                                // task that share its affinity, not just this screen.
                                finishAffinity();
                            }
                            dialog.dismiss();
                        }
                    });


                }

            });


        } else {
            // With no network there is no ad to wait for, so the progress dialog is closed after a
            // short 600 ms delay and the screen is left.
            Handler myDelayedHandler = new Handler();
            myDelayedHandler.postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    finish();
                }
            }, 600);
        }

    }

    /**
     * The full-screen flags are set before setContentView. The progress dialog and prefs are
     * created before checkElapsedTime because onBackPressed uses the former and the fetch callback
     * writes through the latter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);

        progressDialog=new LoadingDialog(BackActivity.this);
        prefs=PreferenceStore.getInstance(this);
        moreAppsList=findViewById(R.id.grid_More_Apps);
        // Three columns of app icons.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        moreAppsList.setLayoutManager(layoutManager);
        exitDialogView = findViewById(R.id.exit_dialog);
        checkElapsedTime();

    }

    /**
     * Runs only while AppSettings.adsEnabled is true. A counter of 1 schedules the rate prompt,
     * and the counter is then advanced for users who have already rated.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (AppSettings.adsEnabled) {


            dialogCount = AppSettings.loadInt(this, "dialog_count");
            if (dialogCount == 1 &&!isFinishing()) {
                Handler myDelayedHandler = new Handler();
                // The 100 ms delay lets the screen settle first. isFinishing is checked again
                // because the activity may close during the delay.
                myDelayedHandler.postDelayed(new Runnable() {
                    public void run() {
                        if(!isFinishing())
                        {
                            final Dialog dialog = new Dialog(BackActivity.this, android.R.style.Theme_Translucent);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.getWindow().setBackgroundDrawableResource(R.color.black_tran1);
                            dialog.setContentView(R.layout.rate_dialog);
                            TextView rateButton = dialog.findViewById(R.id.rate);
                            TextView remindLaterButton = dialog.findViewById(R.id.remindlater);
                            TextView nothanks = dialog.findViewById(R.id.nothanks);

                            rateButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The market: URI opens the store page for this package. With
                                    // no app able to handle it, ActivityNotFoundException is
                                    // caught and a toast is shown.
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    try {
                                        startActivity(myAppLinkToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(BackActivity.this, "You don't have Google Play installed",
                                                Toast.LENGTH_LONG).show();
                                    }
                                    // Rating moves the counter from 1 to 2 and records isRated, so
                                    // later resumes cycle the counter below. Clearing adsEnabled
                                    // stops further prompts in this process.
                                    dialogCount++;
                                    AppSettings.saveInt(BackActivity.this, "dialog_count", dialogCount);
                                    AppSettings.saveBoolean(BackActivity.this, "isRated", true);
                                    dialog.dismiss();
                                    AppSettings.adsEnabled = false;
                                }
                            });
                            remindLaterButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    AppSettings.adsEnabled = false;

                                    // Remind later and no thanks both store isRated false and a
                                    // counter of 1. The prompt therefore comes back on a resume
                                    // once adsEnabled is true again, since the counter then never
                                    // advances.
                                    AppSettings.saveBoolean(BackActivity.this, "isRated", false);
                                    AppSettings.saveInt(BackActivity.this, "dialog_count", 1);
                                    dialog.cancel();
                                    AppSettings.adsEnabled = false;
                                }
                            });


                            nothanks.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    AppSettings.saveBoolean(BackActivity.this, "isRated", false);
                                    AppSettings.saveInt(BackActivity.this, "dialog_count", 1);
                                    dialog.cancel();
                                    AppSettings.adsEnabled = false;
                                }
                            });
                            // adsEnabled may have been cleared during the 100 ms delay, in which
                            // case the built dialog is not shown.
                            if (AppSettings.adsEnabled) {
                                dialog.show();
                            }
                        }

                    }
                }, 100);
            }

            // This runs in the same onResume right after the prompt is scheduled. For a rated user
            // the counter goes 1→2→3→4→5, and then 5→6 is reset to 1. The prompt therefore fires
            // on every fifth resume while adsEnabled holds.
            boolean isRated = AppSettings.loadBoolean(this, "isRated");

            if (isRated) {
                dialogCount = dialogCount + 1;
                if (dialogCount == 6) {
                    dialogCount = 1;
                }
                AppSettings.saveInt(this, "dialog_count", dialogCount);
            }
        }
    }


}
