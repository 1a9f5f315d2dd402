/*
 * Sends a GET for a path on the configured server and passes the status code and body to the
 * callback in one call. get opens and closes the connection itself, and readAll drains whichever
 * stream the status picks.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET against AppSettings.serverUrl; callers run it off the main thread. The callback
 * runs on the calling thread, with code -1 and an empty body when the server cannot be reached.
 */
public final class ApiClient {

    public interface ResponseCallback {
        void onResponse(int responseCode, String responseData);
    }

    public static void get(String path, ResponseCallback callback) {
        int code;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppSettings.serverUrl + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            code = connection.getResponseCode();
            // A status of 400 or more carries its body on the error stream; getInputStream throws
            // for such statuses, which would turn a readable error reply into code -1.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when no body was sent, so the body is then empty.
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            code = -1;
            body = "";
        } finally {
            // Runs on success and on failure; connection is still null only when building or
            // opening the URL threw.
            if (connection != null) connection.disconnect();
        }
        // Called after the finally block, so the callback runs once the connection is closed, and
        // its own exceptions are not caught here.
        callback.onResponse(code, body);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
