/*
 * Shows a list of ReadableAlarm items as RecyclerView rows. Each bind fades disabled items, adds a
 * date header in display mode 1, picks an icon by type and builds the start and optional end time
 * text. A row click opens AlarmEditActivity, but only for Alarm items. A switch toggle writes
 * onOff to alarm_clock_table, schedules or cancels the alarm through AlarmScheduler, calls the
 * optional listener and rebinds the row. Holders read the same list the adapter was given,
 * indexing it with getAdapterPosition, so any change to that list needs a matching notify call.
 */
package app.ui.lists;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.activity.AlarmEditActivity;
import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.model.Alarm;
import app.alarm.model.CalendarEvent;
import app.alarm.model.ReadableAlarm;
import app.alarm.store.AlarmStore;
import app.alarm.store.AlarmDao;

import util.AlarmScheduler;
import util.DateFormats;
import util.DensityUtils;

import java.util.Date;
import java.util.List;

/**
 * 类描述：闹钟列表适配器
 */
public final class AlarmListAdapter extends RecyclerView.Adapter {
    /**
     * Used for dp conversion, starting AlarmEditActivity, toasts and opening the alarm database.
     */
    Context context;
    /**
     * Held by reference, not copied; the click and switch handlers index it with the holder's
     * current adapter position.
     */
    List<ReadableAlarm> alarms;
    /**
     * 列表视图显示模式，1 为带日历分割显示
     */
    final int displayMode;
    /**
     * Optional; may be null. The switch handler calls it after a real state change and also when
     * the new state already equals the stored one.
     */
    public OnAlarmChangedListener listener;

    public AlarmListAdapter(Context context, List<ReadableAlarm> alarms, int displayMode) {
        this.context = context;
        this.alarms = alarms;
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlarmViewHolder viewHolder = (AlarmViewHolder) holder;

        // The holder may be recycled, so every view it shows is set again here rather than assumed
        // from its last item.
        final ReadableAlarm bean = alarms.get(position);

        // 内容区域的背景视图
        if (bean.isEnabled()) {
            viewHolder.contentView.setAlpha(1f);
        } else {
            viewHolder.contentView.setAlpha(0.5f);
        }

        // 日历分割模式下，第一个item及日期变化的item显示日期
        if (displayMode == 1) {
            // The first row always gets a header; if formatting fails, the header is hidden
            // instead of leaving stale text.
            if (position == 0) {
                try {
                    String fullTimeStr = DateFormats.timeFormat.format(new Date(bean.getNextTime()));
                    viewHolder.daysView.setVisibility(View.VISIBLE);
                    viewHolder.daysView.setText(fullTimeStr);
                } catch (Exception e) {
                    viewHolder.daysView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                // Headers only compare with the row just above, so two rows with the same
                // formatted time each get a header if another row sits between them.
                ReadableAlarm lastBean = alarms.get(position - 1);
                String lastDay = DateFormats.timeFormat.format(new Date(lastBean.getNextTime()));
                String currentDay = DateFormats.timeFormat.format(new Date(bean.getNextTime()));

                if (!lastDay.equals(currentDay)) {
                    // 与上一个item显示的日期不一样，即这个item显示新的日期
                    viewHolder.daysView.setVisibility(View.VISIBLE);
                    viewHolder.daysView.setText(currentDay);
                } else {
                    viewHolder.daysView.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.daysView.setVisibility(View.GONE);
        }
        // 类型
        switch (bean.getType()) {
            // Types -1 and 5 share one icon; any type not listed falls to the custom icon.
            case -1:
            case 5:
                viewHolder.typeIcon.setImageResource(R.drawable.schedule_small_btn);
                break;
            case 1:
                viewHolder.typeIcon.setImageResource(R.drawable.getup_small_btn);
                break;
            case 2:
                viewHolder.typeIcon.setImageResource(R.drawable.healthsleep_small_btn);
                break;
            case 6:
                viewHolder.typeIcon.setImageResource(R.drawable.exercises_small_btn);
                break;
            case 11:
                viewHolder.typeIcon.setImageResource(R.drawable.greeting_small_btn);
                break;
            default:
                viewHolder.typeIcon.setImageResource(R.drawable.customize_small_btn);
                break;
        }
        // 标题
        viewHolder.titleView.setText(bean.getTitle());
        // 主时间
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The start time is built from getNextTime with the app-wide time format.
        spannableStringBuilder.append(AlarmApplication.getTimeFormat().format(new Date(bean.getNextTime())));
        // The span is measured from the current end of the builder. For an 8-character text, it
        // covers indices 5 to 8.
        if (!AlarmApplication.is24HourFormat()) {
            // 开始时间末尾三个字符缩小显示
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 10)), spannableStringBuilder.length() - 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 标题后面显示时间段
        if (bean.getEndDate() != 0) {
            // An end date of 0 means there is no end; otherwise " - " and the end time are
            // appended.
            spannableStringBuilder.append(" - " + AlarmApplication.getTimeFormat().format(new Date(bean.getEndDate())));
            // The builder length now includes the end time, so this span shrinks only its last
            // three characters and leaves the start time's span alone.
            if (!AlarmApplication.is24HourFormat()) {
                // 结束时间末尾三个字符缩小显示
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 10)), spannableStringBuilder.length() - 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        viewHolder.timeView.setText(spannableStringBuilder);

        // Calling setChecked here can fire the switch listener on a recycled holder. That listener
        // compares against isEnabled, so the bound value causes no database write, though it may
        // still reach listener.onChanged.
        if (bean instanceof Alarm) {
            // 更多的闹钟属性
            viewHolder.alarmSwitch.setChecked(bean.isEnabled());
            viewHolder.alarmSwitch.setVisibility(View.VISIBLE);
            // repeat string
            String repeatStr = ((Alarm) bean).repeat;

            // The repeat text is the Alarm's stored repeat string, shown as is.
            viewHolder.repeatView.setText(repeatStr);
        } else if (bean instanceof CalendarEvent) {
            viewHolder.alarmSwitch.setVisibility(View.GONE);
            // Calendar events have no switch and no repeat text, so both are hidden or cleared to
            // undo what a recycled holder showed.
            viewHolder.repeatView.setText("");
        }
    }

    /**
     * 闹钟列表项
     */
    public final class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 日期显示
         */
        TextView daysView;
        /**
         * 类型显示
         */
        ImageView typeIcon;
        /**
         * 标题
         */
        TextView titleView;
        /**
         * 重复
         */
        TextView repeatView;
        /**
         * 卡片主区域
         */
        View contentView;
        /**
         * 时间
         */
        TextView timeView;
        /**
         * 开关
         */
        SwitchCompat alarmSwitch;

        /**
         * Listeners are attached once per holder. They look up the item at click time, because the
         * same holder is rebound to other positions.
         */
        public AlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_title);
            contentView = itemView.findViewById(R.id.cl_item_content);
            timeView = itemView.findViewById(R.id.tv_item_time);
            repeatView = itemView.findViewById(R.id.tv_item_repeat);
            typeIcon = itemView.findViewById(R.id.iv_item_type);
            alarmSwitch = itemView.findViewById(R.id.sc_item_alarm);
            daysView = itemView.findViewById(R.id.tv_item_day);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("WrongConstant")
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns -1 when the holder is not bound to a position;
                    // the upper bound also guards against a list that shrank.
                    if (pos >= 0 && pos < alarms.size()) {
                        ReadableAlarm alarm = alarms.get(pos);

                        if (alarm instanceof Alarm) {

                            Intent preAlarmIntent = new Intent(context, AlarmEditActivity.class);
                            // The alarm object is passed as an extra, so Alarm must be
                            // Serializable or Parcelable for this overload to compile.
                            preAlarmIntent.putExtra("eventBean", alarm);
                            context.startActivity(preAlarmIntent);
                        } else {
                            Toast.makeText(context, "Temporarily do not support modifying system schedule.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean newEnabled) {
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < alarms.size()) {
                        ReadableAlarm alarm = alarms.get(pos);
                        // 状态不同才进行操作
                        if (newEnabled != alarm.isEnabled()) {

                            if (alarm instanceof Alarm) {
                                ((Alarm) alarm).onOff = newEnabled;

                                AlarmStore store = AlarmStore.getInstance(context);
                                long rowId = alarm.getRowId();
                                // A new DAO is built from the store's context for each toggle; its
                                // helper is closed right after the single update.
                                AlarmDao dao = new AlarmDao(store.context);
                                if (dao.helper != null) {
                                    ContentValues values = new ContentValues();
                                    values.put("onOff", newEnabled);
                                    // The row is matched by its id column against getRowId; only
                                    // the onOff column is changed.
                                    dao.helper.getWritableDatabase().update("alarm_clock_table", values, "id = " + rowId, null);
                                }
                                dao.helper.close();

                                // An enabled alarm is scheduled again. A disabled one is cancelled
                                // by its row id, narrowed to int.
                                if (newEnabled) {
                                    // 安排该闹钟的计划任务
                                    AlarmScheduler.schedule(alarm);
                                } else {
                                    // 取消该闹钟的计划任务
                                    AlarmScheduler.cancel((int) alarm.getRowId());
                                }
                            } else {
                                // Nothing is stored for non-Alarm items, but the listener and
                                // rebind below still run.
                                Toast.makeText(context, "Temporarily do not support modifying system schedule.", Toast.LENGTH_SHORT).show();
                            }

                            if (listener != null) {
                                listener.onChanged();
                            }

                            // Rebinding just this row refreshes its alpha and switch from the
                            // updated model.
                            AlarmListAdapter.this.notifyItemChanged(pos);
                        } else {
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Lets the host react after a switch change in the list.
     */
    public interface OnAlarmChangedListener {

        /**
         * 列表有全局修改
         */
        public void onChanged();
    }
}
