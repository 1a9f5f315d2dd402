/*
 * Shows ringtones as one flat list that mixes RingtoneGroup headers with StringPair children; the
 * view type comes from each entry's class. Tapping a header expands it by inserting its children
 * right after it in the list, or collapses it by removing them. Tapping a child plays it through
 * RingtoneStore, records its name and Uri as selected, and rebinds every row so the check mark
 * moves. Expansion state lives on each group and is read back on bind.
 */
package app.ui.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pelleza.alarmclockforme.R;

import app.alarm.model.RingtoneEntry;
import app.alarm.model.RingtoneGroup;
import app.alarm.model.StringPair;

import util.RingtoneStore;

import java.util.Collection;
import java.util.List;

public final class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 要显示的列表项目
     */
    List<RingtoneEntry> items;
    /**
     * 当前选择的铃声名称
     */
    public String selectedName;

    /**
     * 当前选择的铃声Uri
     */
    public String selectedUri;

    /**
     * Used only to reach the RingtoneStore singleton when a child is tapped.
     */
    Context context;

    /**
     * Parent类型
     */
    private final int parentViewType = 0;
    /**
     * Child类型
     */
    private final int childViewType = 1;

    public RingtoneAdapter(Context context, List<RingtoneEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // StringPair entries are children; anything else, including null, is treated as a parent.
        RingtoneEntry item = items.get(position);
        if (null != item && item instanceof StringPair) {
            return childViewType;
        } else {
            return parentViewType;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == childViewType) {
            return new ChildViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ringtone_recycler_child, parent, false));
        } else {
            return new ParentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone_recycler_parent, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch is by holder class, which follows the view type chosen in getItemViewType.
        if (holder instanceof ParentViewHolder) {
            ParentViewHolder parentHolder = (ParentViewHolder) holder;

            final RingtoneEntry entry = items.get(position);
            if (entry instanceof RingtoneGroup) {
                final RingtoneGroup group = (RingtoneGroup) entry;
                parentHolder.titleView.setText(group.title);

                // The icon's selected state mirrors the group's expanded flag, so a recycled
                // header shows the right arrow.
                if (group.expanded) {
                    parentHolder.iconView.setSelected(true);
                } else {
                    parentHolder.iconView.setSelected(false);
                }
            }
        } else if (holder instanceof ChildViewHolder) {
            ChildViewHolder childHolder = (ChildViewHolder) holder;

            final RingtoneEntry entry = items.get(position);

            if (entry instanceof StringPair) {
                final StringPair pair = (StringPair) entry;
                // 标题显示
                childHolder.titleView.setText(pair.key);

                // Selection is matched by Uri when one is known, so two ringtones with the same
                // name are told apart; else by display name.
                if (selectedUri != null ? selectedUri.equals(pair.value) : pair.key.equals(this.selectedName)) {
                    childHolder.titleView.setSelected(true);
                    childHolder.iconView.setVisibility(View.VISIBLE);
                } else {
                    childHolder.titleView.setSelected(false);
                    childHolder.iconView.setVisibility(View.GONE);
                }
            }
        }
    }

    final class ParentViewHolder extends RecyclerView.ViewHolder {
        /**
         * 图标，当展开、选中时切换图标
         */
        View iconView;
        /**
         * 标题
         */
        TextView titleView;

        /**
         * The click handler resolves the group at tap time, because headers move as other groups
         * expand and collapse.
         */
        ParentViewHolder(final View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_parent);
            titleView = itemView.findViewById(R.id.tv_item_parent);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < items.size()) {
                        RingtoneEntry entry = items.get(pos);
                        if (entry instanceof RingtoneGroup) {
                            final RingtoneGroup group = (RingtoneGroup) entry;
                            // The group's own collection is what gets inserted, so the flat list
                            // holds the same child objects as the group.
                            Collection list = group.items;
                            int size = list.size();
                            if (group.expanded) {
                                // 折叠
                                group.expanded = false;
                                iconView.setSelected(false);

                                // removeAll drops every matching entry anywhere in the list. The
                                // range notification assumes those entries were exactly the size
                                // rows right after the header.
                                items.removeAll(list);
                                RingtoneAdapter.this.notifyItemRangeRemoved(pos + 1, size);
                            } else {
                                // 展开
                                group.expanded = true;
                                iconView.setSelected(true);

                                // Example: a header at position 2 with 3 children puts them at 3,
                                // 4 and 5 and notifies an insert of 3 rows starting at 3.
                                items.addAll(pos + 1, list);
                                RingtoneAdapter.this.notifyItemRangeInserted(pos + 1, size);
                            }
                        }
                    }
                }
            });
        }
    }

    final class ChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * 图标，当展开、选中时切换图标
         */
        View iconView;
        /**
         * 标题
         */
        TextView titleView;

        ChildViewHolder(final View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_item_child);
            titleView = itemView.findViewById(R.id.tv_item_child);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with headers, the position is checked because it can be -1 or stale after
                    // a collapse.
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < items.size()) {
                        RingtoneEntry entry = items.get(pos);
                        if (entry instanceof StringPair) {

                            StringPair pair = (StringPair) entry;
                            // 播放铃声
                            RingtoneStore.getInstance(context).play(pair.value, false);
                            // 设置选择色
                            selectedName = pair.key;
                            // Once a Uri is stored, onBind matches rows by Uri instead of by name.
                            selectedUri = pair.value;

                            // A full refresh is used because the previously selected row can be at
                            // any position.
                            RingtoneAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
