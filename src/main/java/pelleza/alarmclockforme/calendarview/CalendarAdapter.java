/*
 * Subclasses create and bind the item views. The base class binds items in list order, sizes the
 * list from items, and gives each new holder one click handler that reports the tapped position.
 */
package pelleza.alarmclockforme.calendarview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a plain list of items that reports taps on an item by position.
 */
abstract class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    final LayoutInflater inflater;
    final List<Object> items = new ArrayList<>();
    /**
     * May stay null, which ignores taps; it is read at tap time, so it can be set after holders
     * exist.
     */
    OnItemClickListener onItemClickListener;

    CalendarAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object data);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The handler is attached once per holder when it is created, not on each bind, so a
        // recycled holder never collects extra listeners.
        final RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time; while an item is being removed it can be
                    // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The subclass gets the raw Object and must cast it to whatever type it put into items.
        onBindItemViewHolder(holder, items.get(position));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
