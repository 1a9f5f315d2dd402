/*
 * Reads an index asset whose "name" array lists scene folders lying beside it, and loads each
 * folder's scene_config.json through SceneConfig.load.
 */
package app.alarm.model;

import android.content.Context;

import util.AssetReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneLoader {
    public static List<SceneConfig> loadAll(Context context, String sceneConfigFile) {
        String json = AssetReader.read(context, sceneConfigFile);
        int i = sceneConfigFile.lastIndexOf("/");
        String parentFolder = sceneConfigFile.substring(0, i + 1);
        try {
            JSONArray sceneArray = new JSONObject(json).getJSONArray("name");
            List<SceneConfig> configs = new ArrayList<>(sceneArray.length());
            for (int j = 0; j < sceneArray.length(); j++) {
                // A failed load adds null, so the list keeps one slot for each listed name.
                SceneConfig config = SceneConfig.load(context, parentFolder + sceneArray.getString(j) + "/scene_config.json");
                configs.add(config);
            }
            return configs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An index that can't be parsed yields an empty list rather than null.
        return new ArrayList<>(0);
    }
}
