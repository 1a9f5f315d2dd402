/*
 * Lets the user create or edit one alarm and then save or delete it. If the launching intent
 * carries an Alarm under "eventBean", that alarm is edited. Otherwise the "type" extra selects a
 * preset new alarm. onCreate fills the title, tag, time list, week bar, ringtone, snooze and
 * remind-mode views from alarmEvent, and saveAlarm later reads those views back into the same
 * object. Saving first shows a loading dialog and either waits for an interstitial ad to load or
 * fail, or waits one second when offline, before saveAlarm runs. The ringtone choice comes back
 * through onActivityResult and is written straight into alarmEvent.
 */
package pelleza.alarmclockforme.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.view.SelectWeekBar;

import app.alarm.model.Alarm;
import app.alarm.model.ReadableAlarm;
import app.alarm.screen.ChoiceDialog;
import app.alarm.store.AlarmDao;
import app.alarm.store.AlarmStore;
import app.base.BaseActivity;

import loading.DialogStyles;
import loading.LoadingDialog;
import loading.LoadingDialogBuilder;

import util.AlarmScheduler;
import util.DensityUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * alarmEvent is the single object shared by every listener here; edits reach it either directly
 * (ringtone) or via view text that saveAlarm converts back.
 */
public class AlarmEditActivity extends BaseActivity {
    private int alarmType;
    /**
     * Holds the date that saveAlarm combines with the chosen hour and minute. Seconds and
     * milliseconds are zeroed so the stored start time falls on a whole minute.
     */
    private Calendar calendar;
    Alarm alarmEvent;

    private TextView typeText;
    private EditText titleEdit;
    private EditText tagEdit;

    private RecyclerView timeRecycler;
    TimeAdapter timeAdapter;
    List<String> times;

    SelectWeekBar weekSelector;
    private TextView ringNameView;
    TextView putOffView;
    TextView remindModeView;
    LoadingDialog loadingDialog;
    InterstitialAd interstitialAd;

    String[] putOffItems;
    String[] remindModeItems;

    /**
     * Chosen in onCreate; it decides whether the delete row is shown and whether saving inserts a
     * new row or updates the existing one.
     */
    private boolean newAlarm = false;
    private String weeks = null;

    /**
     * Built lazily on the first tap of the snooze row and then reused, so its selection survives
     * between openings.
     */
    ChoiceDialog putOffDialog;

    /**
     * Shows the entries of times, one row per string, each row with its own edit and delete
     * handlers bound to its position.
     */
    final class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
        @NonNull
        @Override
        public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_recycler, parent, false);
            return new TimeViewHolder(view);
        }

        /**
         * The handlers capture the bound position i, so they always act on the entry that was at
         * that index when the row was bound.
         */
        @Override
        public void onBindViewHolder(@NonNull TimeViewHolder holder, @SuppressLint("RecyclerView") final int i) {
            //点击修改时间
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date date;
                    try {
                        // If the stored text cannot be parsed, the picker opens at the current
                        // time instead.
                        date = AlarmApplication.getTimeFormat().parse(times.get(i));
                    } catch (ParseException e) {
                        date = new Date();
                        e.printStackTrace();
                    }
                    // The picker starts at the entry's hour and minute and follows the app's
                    // 12/24-hour setting.
                    new TimePickerDialog(AlarmEditActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            // The edited entry is removed and the new value is appended, so it
                            // moves to the end of the list; saveAlarm only reads index 0, which
                            // still works when the list holds one time.
                            times.remove(i);
                            Date date = new Date();
                            date.setHours(hour);
                            date.setMinutes(minute);
                            times.add(AlarmApplication.getTimeFormat().format(date));
                            timeAdapter.notifyDataSetChanged();
                        }
                    }, date.getHours(), date.getMinutes(), AlarmApplication.is24HourFormat()).show();
                }
            });
            //设置时间
            holder.timeText.setText(times.get(i));
            //项目时间删除
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the last entry leaves the list empty; saveAlarm then takes the
                    // same path as for an unparsable time.
                    times.remove(i);
                    TimeAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return times.size();
        }

        /**
         * Caches the time label and delete icon of one row so binding does not search the view
         * tree again.
         */
        final class TimeViewHolder extends RecyclerView.ViewHolder {
            TextView timeText;
            View deleteView;

            TimeViewHolder(@NonNull View itemView) {
                super(itemView);

                timeText = itemView.findViewById(R.id.tv_item_time);
                deleteView = itemView.findViewById(R.id.iv_item_time_delete);
            }
        }
    }

    /**
     * Builds the week bar and ticks every day listed in alarmEvent.weeks, a comma-separated list
     * of integers such as "1,2,3,4,5".
     */
    private void setupWeekSelector() {
        FrameLayout flRemindLayout = findViewById(R.id.fl_remind_layout);
        weekSelector = new SelectWeekBar(this);
        //输入时，再加载正确的参数
        String weeks = alarmEvent.weeks;
        if (!TextUtils.isEmpty(weeks)) {
            //循环周
            String[] split = weeks.split(",");
            for (String week : split) {
                // Each part must be an integer; text such as "Mon" would throw
                // NumberFormatException here.
                weekSelector.setChecked(Integer.valueOf(week));
            }
        }
        // Called once after all days are ticked so the bar redraws with the full selection.
        weekSelector.updateSelection();
        flRemindLayout.addView(weekSelector);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_edit);

        loadingDialog = new LoadingDialog(this);

        times = new ArrayList<>();
        //退出
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmEditActivity.this.onBackPressed();
            }
        });

        // An extra that is missing or not an Alarm is treated as a request for a new alarm.
        Serializable eventBean = getIntent().getSerializableExtra("eventBean");
        alarmType = getIntent().getIntExtra("type", 0);

        // Zeroing seconds and milliseconds here means every preset's startDate below is a whole
        // minute.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (eventBean instanceof Alarm) {
            alarmEvent = (Alarm) eventBean;
            newAlarm = false;
        } else {
            // Each preset fixes the start time, title, week list and matching repeat label; for
            // example type 2 starts at 22:00 on weeks "0,1,2,3,4,5,6" with repeat "EVERY DAY".
            newAlarm = true;
            alarmEvent = new Alarm();
            if (alarmType == 1) {
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                alarmEvent.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                alarmEvent.startMinute = calendar.get(Calendar.MINUTE);
                alarmEvent.startDate = calendar.getTimeInMillis();
                alarmEvent.onOff = true;
                alarmEvent.type = alarmType;
                alarmEvent.title = "GET UP";
                alarmEvent.tag = "The early bird catches the worm.";
                alarmEvent.weeks = "1,2,3,4,5";
                alarmEvent.repeat = "WORK DAY";
            } else if (alarmType == 2) {
                calendar.set(Calendar.HOUR_OF_DAY, 22);
                calendar.set(Calendar.MINUTE, 0);
                alarmEvent.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                alarmEvent.startMinute = calendar.get(Calendar.MINUTE);
                alarmEvent.startDate = calendar.getTimeInMillis();
                alarmEvent.onOff = true;
                alarmEvent.type = alarmType;
                alarmEvent.title = "HEALTHY SLEEP";
                alarmEvent.weeks = "0,1,2,3,4,5,6";
                alarmEvent.repeat = "EVERY DAY";
            } else if (alarmType == 6) {
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                alarmEvent.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                alarmEvent.startMinute = calendar.get(Calendar.MINUTE);
                alarmEvent.startDate = calendar.getTimeInMillis();
                alarmEvent.onOff = true;
                alarmEvent.type = alarmType;
                alarmEvent.title = "EXERCISE";
                alarmEvent.weeks = "0,1,2,3,4,5,6";
                alarmEvent.repeat = "EVERY DAY";
            } else if (alarmType == 11) {
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 0);
                alarmEvent.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                alarmEvent.startMinute = calendar.get(Calendar.MINUTE);
                alarmEvent.startDate = calendar.getTimeInMillis();
                alarmEvent.onOff = true;
                alarmEvent.type = alarmType;
                alarmEvent.title = "GREETING";
                alarmEvent.weeks = "0,6";
                alarmEvent.repeat = "WEEKEND";
            } else {
                // Any other type starts 20 minutes from now; for example 14:50 gives 15:10, and
                // 23:50 gives 00:10 on the next day because add carries into the date.
                calendar.add(Calendar.MINUTE, 20);
                alarmEvent.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                alarmEvent.startMinute = calendar.get(Calendar.MINUTE);
                alarmEvent.startDate = calendar.getTimeInMillis();
                alarmEvent.onOff = true;
                alarmEvent.type = alarmType;
                alarmEvent.title = "CUSTOMIZE";
                alarmEvent.weeks = "0,1,2,3,4,5,6";
                alarmEvent.repeat = "EVERY DAY";
            }
        }
        //标题
        typeText = findViewById(R.id.tv_type);
        // The header falls back to "CUSTOMIZE" and the title field to "Customize reminders" when
        // the alarm has no title.
        String title = alarmEvent.title;
        if (TextUtils.isEmpty(title)) {
            typeText.setText("CUSTOMIZE");
        } else {
            typeText.setText(title);
        }
        //标签
        titleEdit = findViewById(R.id.et_title);
        tagEdit = findViewById(R.id.et_tag);

        String name = alarmEvent.title;
        if (TextUtils.isEmpty(name)) {
            titleEdit.setText("Customize reminders");
        } else {
            titleEdit.setText(name);
        }
        tagEdit.setText(alarmEvent.tag);
        //提醒时间
        timeRecycler = findViewById(R.id.recycler_time);
        // The list starts with exactly one entry, the alarm's start time formatted with the app's
        // time format.
        if(alarmEvent!=null){
            times.add(AlarmApplication.getTimeFormat().format(alarmEvent.startDate));
        }

        timeRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Adds 20dp below every row except the last; with three times, positions 0 and 1 get 20dp
        // and position 2 gets 0, and a single time gets no gap.
        timeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                if (times != null) {
                    int size = times.size();

                    if (size > 1 && position != times.size() - 1) {
                        outRect.bottom = DensityUtils.dpToPx(AlarmEditActivity.this, 20);
                    } else {
                        outRect.bottom = 0;
                    }
                }
            }
        });

        timeAdapter = new TimeAdapter();
        timeRecycler.setAdapter(timeAdapter);
        //循环周
        setupWeekSelector();
        //响铃
        ringNameView = findViewById(R.id.tv_ring_name);
        // An empty ring name is shown as "default"; saveAlarm stores whatever text this view
        // holds.
        String ringName = alarmEvent.ringName;
        if (TextUtils.isEmpty(ringName)) {
            ringName = "default";
        }
        ringNameView.setText(ringName);

        // Opens the ringtone picker with request code 0 and the current name, URL and duration;
        // the answer is handled in onActivityResult.
        this.findViewById(R.id.cl_edit_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ringIntent = new Intent(AlarmEditActivity.this, RingtoneSelectActivity.class);
                ringIntent.putExtra("selectRingName", alarmEvent.ringName);
                ringIntent.putExtra("selectRingUrl", alarmEvent.ringUrl);
                ringIntent.putExtra("duration_position", alarmEvent.duration);
                startActivityForResult(ringIntent, 0);
            }
        });
        //稍后提醒
        View putOffLayout = findViewById(R.id.cl_edit_put_off);
        putOffView = findViewById(R.id.tv_put_off_time);

        // The snooze setting is stored as an index into this string array and shown as the
        // matching label.
        putOffItems = getResources().getStringArray(R.array.put_off_item);
        if (alarmEvent.napInterval >= 0) {
            putOffView.setText(putOffItems[alarmEvent.napInterval]);
        }

        putOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On first use the dialog is given the current napInterval as its preselected
                // index.
                if (putOffDialog == null) {
                    final ArrayList<Integer> list = new ArrayList<>();
                    list.add(alarmEvent.napInterval);

                    putOffDialog = new ChoiceDialog(AlarmEditActivity.this, putOffItems);
                    putOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Only the first selected index is used; an index outside the array
                            // leaves the label unchanged.
                            List<Integer> selected = putOffDialog.selected;
                            if (selected != null && selected.size() > 0) {
                                Integer i = selected.get(0);
                                if (i < 0 || i >= putOffItems.length) {
                                    return;
                                }
                                String str = putOffItems[i];
                                if (putOffView != null) {
                                    putOffView.setText(str);
                                }
                            }
                        }
                    });
                    // The preselection is assigned after show(), on the dialog that is now
                    // visible.
                    putOffDialog.show();

                    if (list.size() > 0) {
                        putOffDialog.selected = list;
                    }
                } else {
                    putOffDialog.show();
                }

            }
        });
        //提醒方式
        View remindModeLayout = findViewById(R.id.cl_edit_remind_mode);
        remindModeView = findViewById(R.id.tv_remind_mode_name);

        remindModeItems = getResources().getStringArray(R.array.remind_mode_items);
        // Only modes 0 and 1 get a label; any other value leaves the view with its layout text.
        if (alarmEvent.remindMode == 0) {
            remindModeView.setText("Full Screen");
        } else if (alarmEvent.remindMode == 1) {
            remindModeView.setText("Notification bar");
        }
        remindModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

       //删除
        View deleteLayout = findViewById(R.id.cl_edit_delete_layout);
        // A new alarm has no stored row yet, so the delete row is hidden for it.
        if (newAlarm) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.cl_edit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting removes the database row by rowId, cancels both scheduled entries,
                    // refreshes the store and closes the screen.
                    AlarmStore store = AlarmStore.getInstance(AlarmEditActivity.this);
                    ReadableAlarm readable = alarmEvent;
                    if (readable instanceof Alarm) {
                        AlarmDao dao = new AlarmDao(store.context);
                        Alarm alarm = (Alarm) readable;
                        if (dao.helper != null) {
                            dao.helper.getWritableDatabase().delete("alarm_clock_table", "id = " + alarm.rowId, new String[0]);
                        }
                        // Two schedule entries are cancelled per alarm, one keyed by rowId and one
                        // by its negative.
                        AlarmScheduler.cancel((int) readable.getRowId());
                        AlarmScheduler.cancel(-(int) readable.getRowId());
                        store.refresh();
                    }
                    AlarmEditActivity.this.finish();
                }
            });
        }
        //存储闹钟
        this.findViewById(R.id.tv_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loading dialog gets its colours, progress style and text on each tap, then
                // stays up until the ad callback or the delayed task dismisses it.
                LoadingDialogBuilder builder = new LoadingDialogBuilder(AlarmEditActivity.this);
                builder.backgroundGradientColors = new int[]{
                        Color.parseColor("#2B898A"),
                        Color.parseColor("#F49232"),
                        Color.parseColor("#373D4A")
                };
                builder.progColor = DialogStyles.ProgressType.TYPE_BOOK;
                builder.textContent = "Please wait...";

                loadingDialog.dialogBuilder = builder;

                loadingDialog.setCancelable(false);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

                loadingDialog.show();

                // Connectivity picks the path: with a network an interstitial ad is requested,
                // without one the save is delayed by one second.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                //判断网络是否已连接
                boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

                if (connected) {

                    // The ad is created with a placement id from string resources and a listener
                    // that drives the save.
                    interstitialAd = new InterstitialAd(AlarmEditActivity.this, getResources().getString(R.string.fb_interstitial2));
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                            Log.e("TAG", "Interstitial ad displayed.");

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            Log.e("TAG", "Interstitial ad dismissed.");

                        }

                        // A failed ad load still saves, so saving does not depend on the ad.
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());

                            loadingDialog.dismiss();
                            saveAlarm();
                        }

                        // On success the dialog is dismissed and the alarm is saved before the ad
                        // is shown.
                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");

                            loadingDialog.dismiss();

                            saveAlarm();

                            // Show the ad
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                            Log.d("TAG", "Interstitial ad clicked!");

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                            Log.d("TAG", "Interstitial ad impression logged!");

                        }
                    });
                    // Loading runs asynchronously; saveAlarm runs later from onError or
                    // onAdLoaded.
                    interstitialAd.loadAd();

                }else{

                    // Offline, the loading dialog stays visible for 1000 ms before the save runs
                    // on this thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadingDialog.dismiss();

                            saveAlarm();

                        }
                    }, 1000);

                }

            }
        });

    }

    /**
     * Copies the edited views back into alarmEvent, rejects a time already in the past, then
     * inserts or updates the row and closes the activity.
     */
    public final void saveAlarm() {
        // Only the first listed time is stored. An empty list is handled like an unparsable time.
        String startTime = times.isEmpty() ? "" : times.get(0);
        // Creates a whole-minute calendar if none exists, so the parse fallback below always has a
        // value.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        Date date;
        try {
            // When parsing fails, the calendar's current time is used; for a new preset that is
            // the preset hour and minute.
            date = AlarmApplication.getTimeFormat().parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = calendar.getTime();
        }
        //闹钟小时
        alarmEvent.startHour = date.getHours();
        //闹钟分钟
        alarmEvent.startMinute = date.getMinutes();

        // Only hour and minute change; the calendar keeps its day, so a time earlier than now can
        // resolve to a moment already past.
        calendar.set(Calendar.HOUR_OF_DAY, alarmEvent.startHour);
        calendar.set(Calendar.MINUTE, alarmEvent.startMinute);

        // For example, a time of 07:30 gives 07:30:00.000 on the calendar's date as startDate.
        alarmEvent.startDate = calendar.getTimeInMillis();
        //闹钟状态
        alarmEvent.onOff = true;
        //音量
        alarmEvent.volume = AlarmApplication.getVolume();

        //闹钟标题
        alarmEvent.title = titleEdit.getText().toString();

        //闹钟标签
        alarmEvent.tag = tagEdit.getText().toString();

        //循环日
        if (weekSelector != null) {
            // Week list and repeat label are both taken from the bar, so they stay consistent with
            // each other.
            alarmEvent.weeks = weekSelector.getWeeksStr();
            alarmEvent.repeat = weekSelector.getRepeatStr();
        }

        //铃声名称
        alarmEvent.ringName = ringNameView.getText().toString();
        //稍后贪睡
        String putOffLabel = putOffView.getText().toString();
        // The snooze label is turned back into its index; a label that matches no entry gives 0,
        // and a match at entry 2 gives 2.
        alarmEvent.napInterval = 0;
        for (int i = 0; i < putOffItems.length; i++) {
            if (putOffItems[i].equals(putOffLabel)) {
                alarmEvent.napInterval = i;
                break;
            }
        }
        //强提醒/弱提醒
        String remindModeLabel = remindModeView.getText().toString();
        for (int i = 0; i < remindModeItems.length; i++) {
            if (remindModeItems[i].equals(remindModeLabel)) {
                break;
            }
        }
        alarmEvent.remindMode = 0;

        // If the next ring time is before now, a toast is shown and the method returns without
        // saving, so the activity stays open.
        long nextTime = alarmEvent.getNextTime();
        if (nextTime < System.currentTimeMillis()) {
            Toast.makeText(AlarmEditActivity.this, "Sorry!It cannot be set as time that has already elapsed.", Toast.LENGTH_SHORT).show();
            return;
        }
        //新增/更新保存闹钟
        if (newAlarm) {
            // A new alarm is inserted through the store; an existing one is updated in place by
            // its rowId.
            AlarmStore.getInstance(this).insertAlarm(alarmEvent);
        } else {
            AlarmStore store = AlarmStore.getInstance(this);
            Alarm alarm = alarmEvent;
            if (alarm instanceof Alarm) {
                AlarmDao dao = new AlarmDao(store.context);
                if (dao.helper != null && alarm != null) {
                    ContentValues values = AlarmDao.toValues(alarm);
                    // All columns from AlarmDao.toValues replace the stored row whose id equals
                    // alarm.rowId, and the store is refreshed afterwards.
                    dao.helper.getWritableDatabase().update("alarm_clock_table", values, "id = " + alarm.rowId, null);
                }
                store.refresh();
            }
        }

        // Reached only after a successful insert or update.
        AlarmEditActivity.this.finish();

    }

    /**
     * Only request code 0, the ringtone picker, is handled; a null intent leaves the alarm
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 0: {
                // Name, URL and duration are written into alarmEvent at once, while the label
                // updates the view that saveAlarm later reads for ringName.
                if (data != null) {
                    String ringName = data.getStringExtra("selectRingName");
                    String ringUrl = data.getStringExtra("selectRingUrl");
                    // The alarm keeps its own duration when the picker returns no value.
                    int pos = data.getIntExtra("duration_position", alarmEvent.duration);
                    if (alarmEvent != null) {
                        alarmEvent.ringUrl = ringUrl;
                        alarmEvent.duration = pos;
                        alarmEvent.ringName = ringName;
                    }
                    if (ringNameView != null) {
                        ringNameView.setText(ringName);
                    }
                }
                break;
            }
        }
    }
}
