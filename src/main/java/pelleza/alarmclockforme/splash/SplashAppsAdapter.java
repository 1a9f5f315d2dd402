/*
 * Binds a grid of apps from three parallel lists read at the same index. names gives each label
 * and also the item count. iconUrls is loaded into the icon through Glide. links becomes the
 * target of an ACTION_VIEW intent when the row is tapped. The lists are kept as passed, so links
 * and iconUrls must be at least as long as names for every bound position. When no activity can
 * open a link, a long toast is shown in place of the failed start.
 */
package pelleza.alarmclockforme.splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;

import pelleza.alarmclockforme.R;

/**
 * Grid of the server's apps on the start screen: icon and name; a tap opens the app's link.
 * The three lists are read by the same index.
 */
public class SplashAppsAdapter extends RecyclerView.Adapter<SplashAppsAdapter.AppHolder> {

    private final Context context;
    private final List<String> links;
    private final List<String> iconUrls;
    private final List<String> names;

    public SplashAppsAdapter(Context context, List<String> links, List<String> iconUrls, List<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.name.setText(names.get(position));
        Glide.with(context).load(iconUrls.get(position)).into(holder.icon);
        // A final copy is captured by the listener. Each bind sets a new listener, so a recycled
        // row opens the link of the position it now shows, not the one it showed before.
        final String link = links.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    // startActivity throws ActivityNotFoundException when nothing on the device
                    // handles the link, and the catch below turns that into the toast.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only names sets the count, so an extra entry in the other two lists is never shown.
        return names.size();
    }

    static final class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            // Both ids come from the item_more_app layout inflated above.
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
