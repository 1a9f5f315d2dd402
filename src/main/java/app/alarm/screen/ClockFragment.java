/*
 * Drives the clock tab: an analog ClockView2 whose per-second callback refreshes the digital time
 * and a countdown to the next enabled alarm, above a list of upcoming alarms from AlarmStore.
 * Loading goes through refresh on resume or when the fragment is reported visible; refresh updates
 * the time text and calls reloadAlarms. If the store is not ready, awaitAlarmLoad asks it to load
 * and polls until it is. reloadAlarms refills the shared alarms list the adapter renders,
 * schedules each enabled alarm and picks nextAlarm, which the adapter listener recomputes on
 * changes. A banner ad is added only when a network is present.
 */
package app.alarm.screen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.activity.AlarmEditActivity;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.view.ClockView2;

import app.alarm.model.ReadableAlarm;
import app.alarm.store.AlarmStore;
import app.ui.lists.AlarmListAdapter;

import util.AlarmScheduler;
import util.DensityUtils;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class ClockFragment extends Fragment {
    /**
     * This is the backing list handed to AlarmListAdapter. It is cleared and refilled in place
     * rather than replaced, so the adapter always reads the same list object.
     */
    List<ReadableAlarm> alarms = new ArrayList<>();
    ClockView2 clockView; // 时钟
    private TextView currentTimeView; // 当前时分秒
    private RecyclerView recyclerView; // 闹钟列表
    private AlarmListAdapter alarmAdapter;
    /**
     * Holds the first enabled alarm in alarms, or null. The clock callback reads it every second
     * to build the countdown.
     */
    ReadableAlarm nextAlarm; // 下个闹钟
    TextView nextAlarmView; // 下个闹钟时分秒
    private View emptyView; // 空视图
    Handler handler = new Handler();
    /**
     * Formats a duration rather than a clock time. onCreateView sets it to GMT, so a millisecond
     * difference prints as hours, minutes and seconds with no zone offset added.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); // 闹钟时间格式
    private AdView adView;
    ConstraintLayout adContainer;

    private void refresh() { // 刷新
        // alarmAdapter is assigned only in onCreateView, so this returns while the view does not
        // exist yet, for example when a visibility hint arrives before creation.
        if(alarmAdapter == null) return; // 视图未创建
        updateClockText();  //刷新文本
        reloadAlarms(); // 重载闹钟
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { // 可见时刷新
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes whenever the fragment is reported visible, in addition to the refresh done in
        // onResume.
        if(isVisibleToUser) {
            refresh();
        }
    }

    /**
     * 刷新时分秒
     */
    final void updateClockText() {
        SpannableStringBuilder time = new SpannableStringBuilder(
                AlarmApplication.getTimeFormat().format(System.currentTimeMillis() + 1000)); // 时间格式
        if (!AlarmApplication.is24HourFormat()) { // 是否24小时制
            // In 12-hour mode, the last three characters of the formatted time are drawn at 8dp;
            // for a 10-character string, that covers indices 7 to 10.
            time.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(getContext(), 8)),
                    time.length() - 3, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // setText is skipped when the new text equals what the view already shows, so repeated
        // ticks with the same time do not reset the view.
        if (!time.equals(currentTimeView.getText())) {
            currentTimeView.setText(time); // 显示当前时分秒
        }
    }

    private void awaitAlarmLoad() {
        // Asks the store to load, then checks its ready flag after 100 ms and every 500 ms after
        // that. Once the store is ready, it calls reloadAlarms once and stops.
        AlarmStore.getInstance(getContext()).refresh();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AlarmStore.getInstance(getContext()).ready) {
                    reloadAlarms();
                    // Removes any still-queued post of this same Runnable. Polling ends because
                    // the Runnable is not posted again.
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 100);
    }

    /**
     * 重新加载闹钟
     */
    @android.annotation.SuppressLint("WrongConstant")
    private void reloadAlarms() { // 重载闹钟
        // A delayed poll can fire after the fragment has lost its context; without one, the store
        // cannot be reached, so nothing changes.
        if(getContext() == null) {
            return; // 空则返回
        }

        if (AlarmStore.getInstance(getContext()).ready) { // 是否加载
            alarms.clear(); // 闹钟清空
            List<ReadableAlarm> alarmsTemp = AlarmStore.getInstance(getContext()).getUpcoming(); // 获取闹钟列表

            if(alarmsTemp.size() == 0){
                emptyView.setVisibility(View.VISIBLE); // 空视图可见
            }else{
                emptyView.setVisibility(View.GONE); // 空视图不可见
                alarms.addAll(alarmsTemp); // 赋值

                // Every enabled upcoming alarm is passed to AlarmScheduler on each reload, not
                // only alarms that changed.
                for (ReadableAlarm alarm: alarms){
                    if(alarm.isEnabled()) {
                        AlarmScheduler.schedule(alarm); // 闹钟调度
                    }
                }
            }

            // nextAlarm becomes the first enabled alarm in the order getUpcoming returned. It
            // stays null when the list is empty or nothing is enabled.
            nextAlarm = null;
            for (ReadableAlarm alarm: alarms){
                if(alarm.isEnabled()){
                    nextAlarm = alarm; // 下个闹钟
                    break;
                }
            }
            alarmAdapter.notifyDataSetChanged(); // 通知数据变化

        } else {
            // While the store is not ready, polling starts and the list is cleared, with the empty
            // view shown until loading finishes.
            awaitAlarmLoad(); // 等待加载
            alarms.clear(); // 清空
            emptyView.setVisibility(View.VISIBLE); // 空视图可见
            alarmAdapter.notifyDataSetChanged(); // 通知数据变化
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_clock_fragment, container, false);
        adContainer = view.findViewById(R.id.adsize); // 获取view
        // 检查网络
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = (activeNetInfo != null) && activeNetInfo.isConnectedOrConnecting(); // 是否在线
        // The Facebook banner is built and loaded only when a network is active or connecting.
        // Otherwise the ad area is hidden and adView stays null.
        if(isConnected) {
            adContainer.setVisibility(View.VISIBLE); // 广告view可见
            adView = new AdView(getActivity(), // 加载fb banner
                    getResources().getString(R.string.banner_fb), // 广告id
                    AdSize.BANNER_HEIGHT_50); // size
            LinearLayout bannerContainer = view.findViewById(R.id.banner_container); // FB广告容器
            bannerContainer.addView(adView); // 添加view
            adView.loadAd(); // 加载广告

        } else {
            adContainer.setVisibility(View.GONE); // 广告view不可见
        }

        clockView = view.findViewById(R.id.clockview); // 时钟
        currentTimeView = view.findViewById(R.id.tv_cur_time); // 当前时间

        clockView.setOnTimeChangeListener(new ClockView2.OnTimeChangeListener() { // 时间变化监听器
            @Override
            public void onTimeChanged(int seconds) { // 秒
                if (getContext() == null) return; // 无上下文返回
                // The digital text updates only when the second value reaches 0, once per minute,
                // while the countdown below updates on every tick.
                if (seconds == 0) { // 秒为0
                    updateClockText();
                }
                long curTimeMill = System.currentTimeMillis(); // 获取当前时间毫秒数

                if (nextAlarm != null) {
                    // Example: a next time 3,723,000 ms away is under 86,400,000, so the GMT
                    // timeFormat shows 01:02:03. At 90,000,000 ms away, integer division gives 1,
                    // shown as "1 Day"; at 200,000,000 ms it gives 2.
                    if (nextAlarm.getNextTime() - curTimeMill < 86400000) { // 24小时 3600 * 24 * 1000
                        nextAlarmView.setText(String.format("NEXT ALARM: %s", timeFormat.format(nextAlarm.getNextTime() - curTimeMill))); // 下个闹钟
                    } else {
                        nextAlarmView.setText(String.format("NEXT ALARM: %s Day", (nextAlarm.getNextTime() - curTimeMill) / 86400000)); // 转为天数
                    }
                } else {
                    nextAlarmView.setText("NEXT ALARM: 00:00:00");
                }
            }
        });

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private float scrollRange;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read while the cached value is still 0, then reused.
                // It fades the clock with alpha = (height + offset) / range; for example, height
                // 600, range 400 and offset -300 give 0.75.
                if (scrollRange == 0) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // 时钟透明度
                clockView.setAlpha((appBarLayout.getHeight() + verticalOffset) / scrollRange);
            }
        });

        nextAlarmView = view.findViewById(R.id.tv_next_alarm);

        emptyView = view.findViewById(R.id.cl_item_other_empty); // 空视图
        emptyView.setOnClickListener(new View.OnClickListener() { // 空视图
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AlarmEditActivity.class);
                startActivity(intent); // 开始新活动
            }
        });

        recyclerView = view.findViewById(R.id.recycler_clock_list); // 闹钟列表
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // 设置布局管理器
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 关闭条目变化动画

        // The adapter gets the shared alarms list, so refills done by reloadAlarms appear after
        // notifyDataSetChanged.
        alarmAdapter = new AlarmListAdapter(getContext(), alarms, 1); // 闹钟列表适配器
        alarmAdapter.listener = new AlarmListAdapter.OnAlarmChangedListener() {
            @Override
            public void onChanged() { // 重新计算下个闹钟
                nextAlarm = null;
                for (ReadableAlarm alarm: alarms) {
                    if(alarm.isEnabled()) {
                        nextAlarm = alarm;
                        break;
                    }
                }
            }
        };

        recyclerView.setAdapter(alarmAdapter);
        // Starts the first load once the adapter exists, so reloadAlarms has a non-null adapter to
        // notify.
        awaitAlarmLoad(); // 加载闹钟
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT")); // 将时区设置为格林尼治标准时间

        return view;
    }
}
