/*
 * Shows scene tiles from a list of SceneConfig. The constructor loads a frame drawable and a text
 * color once from the current theme's scene assets, and each new holder applies both. A bind sets
 * the scene name and loads its icon from its asset path. Tapping a tile opens AlarmEditActivity
 * with the scene's type, unless the type is -1.
 */
package app.ui.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.activity.AlarmEditActivity;
import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.model.SceneConfig;

import util.AssetReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SceneAdapter extends RecyclerView.Adapter {
    Context context;
    List<SceneConfig> scenes;
    int textColor;
    Drawable frame;

    public SceneAdapter(Context context, List<SceneConfig> scenes) {
        this.context = context;
        this.scenes = scenes;

        // Assets are read from theme/<theme name>/scene/, so switching theme changes which files
        // load.
        String primaryDirPath = "theme/" + AlarmApplication.getThemeName() + "/";
        String assetRoot = primaryDirPath + "scene/";

        // 样式资源显示
        frame = AssetReader.loadDrawable(this.context, assetRoot + "frame.png");

        // If the JSON cannot be parsed, the exception is printed and textColor keeps its default
        // of 0.
        try {
            String sceneConfigStr = AssetReader.read(this.context, assetRoot + "scene_list_config.json");
            JSONObject json = new JSONObject(sceneConfigStr);
            textColor = Color.parseColor(json.getString("color"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SceneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SceneViewHolder viewHolder = (SceneViewHolder) holder;
        SceneConfig bean = scenes.get(position);

        viewHolder.nameView.setText(bean.name);
        // The icon drawable is loaded from assets again on every bind; nothing is cached.
        viewHolder.iconView.setImageDrawable(AssetReader.loadDrawable(context, bean.iconPath));
    }

    final class SceneViewHolder extends RecyclerView.ViewHolder {
        View frameView;
        ImageView iconView;
        TextView nameView;

        SceneViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.cl_item_frame);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);

            // The constructor has already run, so every holder gets the same frame Drawable
            // instance and the same color.
            frameView.setBackground(frame);
            nameView.setTextColor(textColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < scenes.size()) {
                        int type = scenes.get(pos).type;
                        // A type of -1 makes the tile inert; any other value is passed to the
                        // editor as the "type" extra.
                        if (type != -1) {
                            // 跳转
                            Intent intent = new Intent(context, AlarmEditActivity.class);
                            intent.putExtra("type", type);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
