/*
 * Shows a title-less dialog on a transparent window that lists the given strings in a vertical
 * RecyclerView with dividers, each row holding a label and a check box. A tap on a row updates
 * both the check box and the public selected list of positions. In single-choice mode, a tap
 * unchecks every collected check box, keeps only the tapped position and dismisses the dialog.
 * Callers read selected to learn the choice.
 */
package app.alarm.screen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import pelleza.alarmclockforme.R;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceDialog extends Dialog {

    private RecyclerView list;
    private String[] items;
    boolean singleChoice;
    /**
     * Every check box built by a view holder is collected here, so a single-choice tap can uncheck
     * rows other than the tapped one.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Chosen item positions, as indices into items. Multi-choice taps keep them in tap order, and
     * a single-choice tap leaves exactly one entry.
     */
    public List<Integer> selected = new ArrayList<>();

    public ChoiceDialog(Context context, String[] items) {
        super(context);
        // requestFeature has to run before setContentView below, because Android rejects window
        // feature requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.items = items;
        // The constructor sets this to true, so taps take the single-choice path; the multi-choice
        // branch runs only when the flag is false.
        singleChoice = true;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_check_dialog, null);
        setContentView(view);
        list = view.findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(new ChoiceItemAdapter());
    }

    final class ChoiceItemAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoiceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_check_dialog_recycler, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ChoiceItemViewHolder self = ((ChoiceItemViewHolder) holder);
            self.titleView.setText(items[position]); // 标题
            self.checkBox.setTag(position);
            // Rows whose position is already in selected are shown checked when they are bound.
            if(selected.contains(position)) {
                self.checkBox.setChecked(true); // 选中该位置
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() { // 添加点击事件
                @Override
                public void onClick(View v) {
                    if(singleChoice) {
                        for (CheckBox cb: checkBoxes) {
                            cb.setChecked(false); // 清空所有
                        }
                        self.checkBox.setChecked(true); // 选中自己
                        selected.clear(); // 清空
                        selected.add(position); // 添加选中的位置
                        dismiss(); // 消失对话框
                    } else {
                        // The check box state decides whether the position is removed or added.
                        // Integer.valueOf makes remove drop that value rather than the element at
                        // that index: with selected [3, 0], removing position 0 by index would
                        // drop 3 instead.
                        if(self.checkBox.isChecked()){
                            self.checkBox.setChecked(false); // 点击后取消
                            selected.remove(Integer.valueOf(position)); // 移除

                        } else {
                            self.checkBox.setChecked(true); // 选中
                            selected.add(position); // 添加
                        }
                    }
                }
            });

        }

        final class ChoiceItemViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            CheckBox checkBox;

            ChoiceItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv);
                checkBox = itemView.findViewById(R.id.cb);
                checkBoxes.add(checkBox);
            }
        }
    }
}
