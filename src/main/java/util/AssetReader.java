/*
 * Reads files from the app's assets, either as UTF-8 text or as a Drawable. A failed open or read
 * becomes "" or null, and the exception is not passed on. Both readers close their stream in
 * finally through close, which also swallows failures on close.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetReader {

    /**
     * The whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String read(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // All bytes are decoded at once, so a multi-byte character split across two chunks is
            // still joined correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * An image asset as a Drawable, or null when it cannot be read.
     */
    public static Drawable loadDrawable(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // The path is also passed as the source name that Drawable.createFromStream records.
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                // A failure on close is dropped so it cannot replace the method's own result.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
