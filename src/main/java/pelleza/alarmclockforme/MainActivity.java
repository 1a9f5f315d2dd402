/*
 * Runs the launcher screen. It shows a grid of other apps read from a cached JSON response,
 * refreshed from the server when the cache is six hours old or more, and wires four buttons.
 * Splash data goes from ApiClient on a worker thread into PreferenceStore, then back through
 * checkSplashAge into loadCachedSplash, which fills the static lists and hands them to
 * SplashAppsAdapter on the UI thread. The start button asks for permissions on Android 6 and up,
 * shows a loading dialog, then opens the home activity after an interstitial ad loads or fails, or
 * after one second when offline.
 */
package pelleza.alarmclockforme;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.AppInstallTask;
import app.core.ApiClient;
import app.core.AppSettings;
import app.core.PreferenceStore;

import loading.DialogStyles;
import loading.LoadingDialog;
import loading.LoadingDialogBuilder;

import pelleza.alarmclockforme.splash.BackActivity;
import pelleza.alarmclockforme.splash.SplashAppsAdapter;
import pelleza.alarmclockforme.splash.WebActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept static, so the lists outlive this activity instance; in this class selectedItems is
     * only cleared, in onCreate.
     */
    public static ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * iconUrls, appNames and appLinks are parallel: index i of each describes the same app, and
     * loadCachedSplash clears and refills all three together.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    static SharedPreferences.Editor prefsEditor;
    LoadingDialog progressDialog;
    RecyclerView moreAppsGrid;
    PreferenceStore appPrefs;
    /**
     * Set by checkSplashAge, which converts it to whole hours in elapsedHours.
     */
    private long elapsedMillis = 0;
    /**
     * Set true in the response callback of any fetch, whatever the response code, and never reset
     * here; after that loadCachedSplash no longer starts a fetch on an empty cache.
     */
    private boolean splashLoaded = false;
    private int elapsedHours = 0;
    LinearLayout startAppButton;
    ImageView policyButton;
    ImageView rateButton;
    ImageView moreButton;
    int retryCount = 0;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the stored "gm" value: "" when the key is absent, "0" after the first launch, and "1"
     * once AppInstallTask has been started.
     */
    private String gmFlag;

    /**
     * Check how old the cached splash data is. If it is 6 hours or older (or dated in the future)
     * and the network is available, re-fetch it; otherwise use the cached copy.
     */
    private void checkSplashAge() {
        Calendar cal = Calendar.getInstance();
        // Formats the current time and parses it back, so both dates go through the same
        // second-resolution pattern and milliseconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String timeString = sdf.format(cal.getTime());
        // If this stamp can't be parsed, the catch sets the age to 0, so the cache is read.
        // loadCachedSplash then fetches if the cache is empty.
        String storedTime = PreferenceStore.getValue("time_of_get_app_splash");
        try {
            Date d1 = sdf.parse(timeString);
            Date d2 = sdf.parse(storedTime);
            elapsedMillis = d1.getTime() - d2.getTime();
            // Integer division truncates. With a stamp of 08:00:00 and now 14:30:00 the same day,
            // 23400000 ms gives 6, so a refetch is started. At 13:59:59 it gives 5, so the cache
            // is used.
            elapsedHours = (int) (elapsedMillis / 3600000L);
        } catch (Exception e) {
            e.printStackTrace();
            elapsedHours = 0;
        }
        if (elapsedHours < 0 || elapsedHours >= 6) {
            if (isNetworkAvailable()) {
                fetchSplashData();
            } else {
                loadCachedSplash();
            }
        } else {
            loadCachedSplash();
        }
    }

    /**
     * Load cached splash data from PreferenceStore.
     */
    private void loadCachedSplash() {
        String splashJson = PreferenceStore.getValue("splash1_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject responseJson = new JSONObject(splashJson);
                // Only a non-empty value replaces the AppSettings URL, so a missing or blank key
                // keeps the one already set.
                if (responseJson.optString("ac_link") != null && !TextUtils.isEmpty(responseJson.optString("ac_link"))) {
                    AppSettings.developerUrl = responseJson.optString("ac_link");
                }
                if (responseJson.optString("privacy_link") != null && !TextUtils.isEmpty(responseJson.optString("privacy_link"))) {
                    AppSettings.blogUrl = responseJson.optString("privacy_link");
                }
                // Throws JSONException if "data" is missing or not an array. The catch below then
                // leaves the lists and the grid as they were.
                JSONArray appsArray = responseJson.getJSONArray("data");
                // An empty list triggers one fetch only, if no response has arrived yet, and
                // returns without touching the current lists or grid.
                if (appsArray.length() == 0) {
                    if (!splashLoaded) {
                        fetchSplashData();
                    }
                    return;
                }
                // Cleared before refilling, so repeated loads don't duplicate entries.
                iconUrls.clear();
                appNames.clear();
                appLinks.clear();
                for (int count = 0; count < appsArray.length(); count++) {
                    JSONObject jsonObject = appsArray.getJSONObject(count);
                    // getString throws if a field is missing. The loop then stops with the lists
                    // partly filled, and no adapter is set.
                    String appName = jsonObject.getString("application_name");
                    String appLink = jsonObject.getString("application_link");
                    String appIcon = jsonObject.getString("icon");
                    // The icon field is a file name appended to AppSettings.moreAppsImageUrl to
                    // form the full image URL.
                    iconUrls.add(AppSettings.moreAppsImageUrl.concat(appIcon));
                    appNames.add(appName);
                    appLinks.add(appLink);
                }
                // This may run on the callback thread when reached through fetchSplashData, so the
                // adapter is attached via runOnUiThread.
                final SplashAppsAdapter adapter = new SplashAppsAdapter(this, appLinks, iconUrls, appNames);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moreAppsGrid.setAdapter(adapter);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!splashLoaded) {
            // No cache at all: fetch regardless of the network check made by the caller, once, as
            // for an empty "data" list, so an empty answer is not fetched again and again.
            fetchSplashData();
        }
    }

    /**
     * Fetch splash data from server using ApiClient.
     */
    private void fetchSplashData() {
        // Keeps the network request off the main thread. The callback then re-enters
        // checkSplashAge.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request path ends with AppSettings.notificationId.
                String splashUrl = "splash_9/" + AppSettings.notificationId;
                ApiClient.get(splashUrl, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String responseData) {
                        splashLoaded = true;
                        System.out.println("Response-" + responseData);
                        System.out.println("Code-" + responseCode);
                        // A good response is cached as-is, and the stamp is reset to now, so the
                        // following checkSplashAge sees age 0 and reads this cache (or the one
                        // kept from before an error answer).
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            PreferenceStore.putValue("splash1_json", responseData);
                        }
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String date = sdf.format(cal.getTime());
                        PreferenceStore.putValue("time_of_get_app_splash", date);
                        checkSplashAge();
                    }
                });
            }
        }).start();
    }

    /**
     * Check if network is available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Replaced on each loadInterstitialAd call, so each press of the start button requests a new
     * ad.
     */
    private InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // The placement id comes from the fb_interstitial string resource.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener( new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                // Whether the ad loads or fails, the dialog is closed and the home screen opened, so
                // the user is never left on the spinner.
                progressDialog.dismiss();
                openHome();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                progressDialog.dismiss();
                openHome();
                // The home screen is started first and the ad shown over it, so dismissing the ad
                // leaves the user on the home screen.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });

        // Loading is asynchronous and has no timeout here. The dialog stays until onAdLoaded or
        // onError runs.
        interstitialAd.loadAd();
    }

    public void openHome(){
        // Fully qualified because the home activity has the same simple name as this class.
        Intent intent = new Intent(this, pelleza.alarmclockforme.activity.MainActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the dialog created in onCreate and gives it a new builder on each call.
     */
    public void showLoadingThenProceed() {
        LoadingDialogBuilder builder = new LoadingDialogBuilder(this);
        builder.backgroundGradientColors = new int[]{
                Color.parseColor("#2B898A"),
                Color.parseColor("#F49232"),
                Color.parseColor("#373D4A")
        };
        builder.style = DialogStyles.DialogStyle.DEFAULT;
        builder.textContent = "Please wait...";
        progressDialog.dialogBuilder = builder;
        // Not cancelable, so back can't close the spinner; only the ad callbacks or the delayed
        // runnable dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        progressDialog.show();
        if (isNetworkAvailable()) {
            loadInterstitialAd();
        } else {
            // Offline, no ad is requested. The spinner shows for one second and then the home
            // screen opens. The Handler posts to the main thread because this runs from a click.
            new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        openHome();
                    }
                }, 1000L);
        }
    }

    /**
     * Back doesn't return to the previous screen: it enables AppSettings.adsEnabled, opens
     * BackActivity and finishes this activity.
     */
    public void onBackPressed() {
        AppSettings.adsEnabled = true;
        Intent intent = new Intent(this, BackActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMore:
                // The more and policy buttons need a network, checked first; the rate button does
                // not.
                if (!isNetworkAvailable()) {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    break;
                }
                // developerUrl may have been replaced by the cached "ac_link" in loadCachedSplash.
                Uri developerUri = Uri.parse(AppSettings.developerUrl);
                Intent moreIntent = new Intent(android.content.Intent.ACTION_VIEW, developerUri);
                try {
                    startActivity(moreIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivPolicy:
                if (!isNetworkAvailable()) {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent policyIntent = new Intent(getApplicationContext(), WebActivity.class);
                startActivity(policyIntent);
                break;
            case R.id.ivRate:
                // The market scheme opens this package's store listing. If no app handles it,
                // startActivity throws and the toast below is shown.
                Uri rateUri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(android.content.Intent.ACTION_VIEW, rateUri);
                // The store opens in a new task, clearing any task it already had.
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivStartApp:
                // Runtime permissions exist only from Android 6; below that they are granted at
                // install and the app proceeds directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Dexter.withActivity(MainActivity.this)
                            .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_CALENDAR
                            ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // If any permission is denied, nothing happens, and the user has to
                            // press start again.
                            if (report.areAllPermissionsGranted()) {
                                showLoadingThenProceed();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues without a custom rationale, so the system prompt is shown
                            // again.
                            token.continuePermissionRequest();
                        }
                    }).check();
                } else {
                    showLoadingThenProceed();
                }
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Created here so the dialog exists before any click can reach showLoadingThenProceed.
        progressDialog = new LoadingDialog(this);
        selectedItems.clear();
        appPrefs = PreferenceStore.getInstance(this);
        String appName = getResources().getString(R.string.app_name);
        String packageName = getPackageName();
        // The preferences file is named after the package.
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE);
        gmFlag = sharedPreferences.getString("gm", "");
        // On a launch with no stored key, "0" is written. commit is synchronous, so the read-back
        // on the next line sees it.
        if (retryCount == 0 && gmFlag.equals("")) {
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString("gm", "0");
            prefsEditor.commit();
            gmFlag = sharedPreferences.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                // With "0" and a network, AppInstallTask is started with the app name and the flag
                // becomes "1", so it runs once. Offline launches leave "0", and a later launch
                // tries again. If execute throws, the catch swallows it and the flag stays "0".
                if (gmFlag.equals("0")) {
                    new AppInstallTask(getApplicationContext()).execute(appName);
                    // Assigns the static prefsEditor field, not the local editor declared in the
                    // block above.
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
        startAppButton = this.findViewById(R.id.ivStartApp);
        policyButton = this.findViewById(R.id.ivPolicy);
        rateButton = this.findViewById(R.id.ivRate);
        moreButton = this.findViewById(R.id.ivMore);
        startAppButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        // Lays the app grid out in three columns.
        GridLayoutManager glm = new GridLayoutManager(MainActivity.this, 3);
        moreAppsGrid.setLayoutManager(glm);
        // Called last, so moreAppsGrid and its layout manager exist before any adapter is set on
        // it.
        checkSplashAge();
    }

}
