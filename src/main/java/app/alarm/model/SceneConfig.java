/*
 * Builds a scene description from a JSON asset holding its name, icon file and type, and resolves
 * the icon next to that asset. load returns null for an empty path, or when the JSON can't be
 * parsed or lacks a key, so callers must check for null.
 */
package app.alarm.model;

import android.content.Context;
import android.text.TextUtils;

import util.AssetReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SceneConfig {
    public String name;
    String configPath;
    public String iconPath;
    public int type;

    public static SceneConfig load(Context context, String configPath) {
        if (TextUtils.isEmpty(configPath)) {
            return null;
        }
        SceneConfig config = new SceneConfig();
        config.configPath = configPath;
        // The icon path is resolved against the config file's own folder, or used bare when the
        // path has no slash.
        int i = configPath.lastIndexOf('/');
        String parentFolder = configPath.substring(0, i + 1);
        try {
            JSONObject json = new JSONObject(AssetReader.read(context, configPath));
            config.name = json.getString("name");
            // E.g. "scenes/rain/scene_config.json" with icon "icon.png" gives
            // "scenes/rain/icon.png".
            config.iconPath = parentFolder + json.getString("icon");
            config.type = json.getInt("type");
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
