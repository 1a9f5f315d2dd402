/*
 * Posts the first execute argument as app_name and the package name as a URL-encoded form body on
 * a background thread, waits for the status and returns nothing.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports this install (app name and package) to AppSettings.storeGcmUrl once; failures are
 * ignored.
 */
public final class AppInstallTask extends AsyncTask<String, Void, Void> {

    /**
     * Used only for getPackageName while the task runs.
     */
    private final Context context;

    public AppInstallTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... appNames) {
        HttpURLConnection connection = null;
        try {
            // Only appNames[0] is sent; calling execute with no argument throws here, and the
            // catch below swallows it.
            String form = "app_name=" + URLEncoder.encode(appNames[0], "UTF-8")
                    + "&package_name=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            connection = (HttpURLConnection) new URL(AppSettings.storeGcmUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Reading the status makes the request complete before disconnect; the value itself is
            // discarded.
            connection.getResponseCode();
        } catch (Exception ignored) {
            // the app works without the report
        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }
}
