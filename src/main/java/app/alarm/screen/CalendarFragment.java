/*
 * Calendar screen that shows a month or week grid, marks the days that have events, and lists the
 * alarms and calendar events of one selected day. selectedDate is the shared state: the month,
 * date-select and date-picker listeners write into it, and loadEvents and refreshEvents read it to
 * query AlarmStore. Month data arrives asynchronously. loadEvents starts an AlarmStore.EventLoader
 * for a month key and polls the store on a Handler until that month is flagged loaded, then pushes
 * day markers into the CalendarView and refills the list. The header buttons page the visible
 * pager, jump to the current date, or open a date picker.
 */
package app.alarm.screen;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alarm.model.ReadableAlarm;
import app.alarm.store.AlarmStore;
import app.ui.lists.AlarmListAdapter;
import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.calendarview.CalendarDate;
import pelleza.alarmclockforme.calendarview.CalendarUtil;
import pelleza.alarmclockforme.calendarview.CalendarView;
import pelleza.alarmclockforme.calendarview.MonthView;
import pelleza.alarmclockforme.calendarview.MonthViewPager;
import pelleza.alarmclockforme.calendarview.WeekView;
import pelleza.alarmclockforme.calendarview.WeekViewPager;
import pelleza.alarmclockforme.calendarview.YearSelectLayout;

import util.DateFormats;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CalendarFragment extends Fragment implements View.OnClickListener {
    CalendarView calendarView;
    TextView dateTitle;
    private RecyclerView eventList;
    private AlarmListAdapter eventAdapter;
    private View monthLeftButton;
    private View monthRightButton;
    private View todayButton;
    private View emptyView;

    /**
     * Day whose events are listed. Listener classes outside this file mutate it in place, and its
     * month also selects which AlarmStore month key is loaded and marked.
     */
    Calendar selectedDate = Calendar.getInstance();

    /**
     * The same list object is handed to AlarmListAdapter in onCreateView, so refreshEvents clears
     * and refills it rather than replacing it.
     */
    private List<ReadableAlarm> dayEvents = new ArrayList<>();
    
    public CalendarFragment()
        {

        }


    
    /**
     * Created on the thread that constructs the fragment, so the polling Runnable in loadEvents
     * runs on that thread's Looper and can touch views.
     */
    Handler handler = new Handler();






    /**
     * Makes sure the selected month is being loaded and schedules a poll that updates the markers
     * and the list once it is. The month key is entered as false before the loader starts.
     * Repeated calls for the same month therefore start only one EventLoader; later calls only add
     * another poll.
     */
    final void loadEvents() {
        AlarmStore store = AlarmStore.getInstance(getContext());

        String monthKey = AlarmStore.monthKey(selectedDate);
        if (!store.loadedMonths.containsKey(monthKey)) {
                store.loadedMonths.put(monthKey, false);
                Log.e("EventListHelper", "requestStart  "+monthKey);
                // The loader gets a copy of selectedDate, so later changes to the selection do not
                // alter which month the background thread queries and stores.
                Calendar cloneCalendar = Calendar.getInstance();
                cloneCalendar.setTime(selectedDate.getTime());
                AlarmStore.getInstance(getContext()).new EventLoader(cloneCalendar).start();


            }

        // Poll until the month's events are loaded, then mark the days and show the list
        handler.postDelayed(new Runnable() {
            // The first check runs 100 ms after scheduling, then every 500 ms while the month is
            // unloaded. The month checked is whatever selectedDate holds at that moment, not
            // necessarily the one requested.
            @Override
            public void run() {
                if (AlarmStore.getInstance(getContext()).isMonthLoaded(selectedDate)) {
                    if (!AlarmStore.getInstance(getContext()).isMonthLoaded(selectedDate)) {
                        loadEvents();
                    }
                    // The day keys of the loaded month become the marked dates. data is null when
                    // nothing was stored under this month key, which leaves the marker map empty.
                    TreeMap<String, List<ReadableAlarm>> data = AlarmStore.getInstance(getContext()).eventsByMonth.get(AlarmStore.monthKey(selectedDate));
                    Set<String> daysWithEvents = null;
                    if (data != null) {
                        daysWithEvents = data.keySet();
                    }

                        // Each key is parsed back with the same DateFormats.dayFormat that
                        // EventLoader used to create it. A ParseException skips setSchemeDate, so
                        // the previous markers remain, while refreshEvents below still runs.
                        try {


                        Map<String, CalendarDate> map = new HashMap<>();
                        if (daysWithEvents != null && daysWithEvents.size() > 0) {
                            Calendar dayCalendar = Calendar.getInstance();
                            for (String daykey : daysWithEvents) {
                                dayCalendar.setTime(DateFormats.dayFormat.parse(daykey));
                                CalendarDate date = new CalendarDate();
                                date.year = dayCalendar.get(Calendar.YEAR);
                                // Calendar months are 0-based and CalendarDate months 1-based, so
                                // MONTH 0 becomes month 1.
                                date.month = dayCalendar.get(Calendar.MONTH) + 1;
                                date.day = dayCalendar.get(Calendar.DAY_OF_MONTH);
                                date.schemeColor = 0xffffbb66;
                                date.schemeText = "";
                                // Keyed by the CalendarDate's own string form.
                                map.put(date.toString(), date);
                            }
                        }
                        calendarView.setSchemeDate(map);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    refreshEvents();
                    // Stops this poll. Each loadEvents call posts its own Runnable instance, so
                    // other pending polls are not removed here.
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 100);
    }

    @SuppressLint("WrongConstant")
    final void refreshEvents() {
        if (!AlarmStore.getInstance(getContext()).isMonthLoaded(selectedDate))
            loadEvents();
        dayEvents.clear();


        List<ReadableAlarm> data = AlarmStore.getInstance(getContext()).getEventsForDay(selectedDate);
        if (data.size() > 0) {
            dayEvents.addAll(data);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        eventAdapter.notifyDataSetChanged();
    }

    private AdView adView;
    LinearLayout adContainer;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_calendar_fragment, container, false);
        adContainer = view.findViewById(R.id.adsize);
        adView = view.findViewById(R.id.adView);
            // The ad container is shown and an ad is requested only when the active network
            // reports connected or connecting. With no active network the container stays hidden.
            ConnectivityManager cm =
                    (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                adContainer.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        monthLeftButton = view.findViewById(R.id.iv_calendar_month_left);
        monthRightButton = view.findViewById(R.id.iv_calendar_month_right);
        todayButton = view.findViewById(R.id.iv_calendar_today);
        monthLeftButton.setOnClickListener(this);
        monthRightButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);


        calendarView = view.findViewById(R.id.calendarView);

        // MonthChangeListener updates selectedDate, the title and the markers on each page change.
        // DateSelectListener updates selectedDate and the list on each tapped date.
        calendarView.setOnMonthChangeListener(new MonthChangeListener(this));

        calendarView.setOnCalendarSelectListener(new DateSelectListener(this));
        dateTitle = view.findViewById(R.id.tv_year_month_day);

        dateTitle.setOnClickListener(this);

        eventList = view.findViewById(R.id.recycler_calendar_list);
        eventList.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator)eventList.getItemAnimator()).setSupportsChangeAnimations(false);
        eventAdapter = new AlarmListAdapter(getContext(), dayEvents, 0);
        eventList.setAdapter(eventAdapter);
        emptyView = view.findViewById(R.id.cl_item_other_empty);
        // Tapping the empty-day view opens the alarm editor through AddButtonListener.
        emptyView.setOnClickListener(new AddButtonListener(this));


        AlarmStore.getInstance(getContext()).listeners.add(new Object() {


        });
        return view;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshEvents();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshEvents();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the title and the three header buttons registered in
        // onCreateView.
        switch (v.getId()) {
            case R.id.tv_year_month_day:
                // DatePickerDialog takes a 0-based month, so the CalendarView's 1-based current
                // month is reduced by one; DatePickerListener adds it back.
                DatePickerDialog dialog = new DatePickerDialog(this.getContext(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerListener(this), calendarView.getCurYear(), calendarView.getCurMonth()-1, calendarView.getCurDay());
                dialog.show();
                break;

            case R.id.iv_calendar_month_left:
                // Each arrow steps one page in the first visible view, checked in this order: year
                // selector, then week pager, then month pager.
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.yearSelectLayout.setCurrentItem(calendarView.yearSelectLayout.getCurrentItem() - 1, true);
                } else if (calendarView.weekPager.getVisibility() == View.VISIBLE) {
                    calendarView.weekPager.setCurrentItem(calendarView.weekPager.getCurrentItem() - 1, true);
                } else {
                    calendarView.monthPager.setCurrentItem(calendarView.monthPager.getCurrentItem() - 1, true);
                }
                break;
            case R.id.iv_calendar_month_right:
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.yearSelectLayout.setCurrentItem(calendarView.yearSelectLayout.getCurrentItem() + 1, true);
                } else if (calendarView.weekPager.getVisibility() == View.VISIBLE) {
                    calendarView.weekPager.setCurrentItem(calendarView.weekPager.getCurrentItem() + 1, true);
                } else {
                    calendarView.monthPager.setCurrentItem(calendarView.monthPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.iv_calendar_today:
                // The jump happens only when config.selectedDate is within the calendar's range
                // and no rangeChecker reports blocked; otherwise the click does nothing.
                if (calendarView.isDateInRange(calendarView.config.selectedDate)) {
                    if (calendarView.config.rangeChecker == null || !calendarView.config.rangeChecker.isBlocked()) {
                        // currentDate is rebuilt and also made the target date before
                        // config.refresh(), and both pager branches below read the config
                        // afterwards.
                        calendarView.config.currentDate = calendarView.config.createCurrentDate();
                        calendarView.config.targetDate = calendarView.config.currentDate;
                        calendarView.config.refresh();
                        if (calendarView.monthPager.getVisibility() == View.VISIBLE) {
                            MonthViewPager vp = calendarView.monthPager;
                            // ignoreScroll is raised before moving the pager and cleared again if
                            // the pager already sits on the target page, so it stays raised only
                            // when the current item actually changes.
                            vp.ignoreScroll = true;
                            // Page index counted in months from the calendar's minimum month
                            int position = (vp.config.selectedDate.year - vp.config.minYear) * 12 + vp.config.selectedDate.month - vp.config.minMonth;
                            if (vp.getCurrentItem() == position) {
                                vp.ignoreScroll = false;
                            }
                            vp.setCurrentItem(position, true);
                            // findViewWithTag returns null when no attached page carries that tag;
                            // in that case only the select listener below is notified.
                            MonthView monthView = vp.findViewWithTag(position);
                            if (monthView != null) {
                                monthView.setSelectedCalendar(vp.config.selectedDate);
                                monthView.invalidate();
                                if (vp.pageListener != null) {
                                    vp.pageListener.onDateSelected(monthView.getDateAt(vp.config.selectedDate));
                                }
                            }
                            if (vp.config.selectListener != null && vp.getVisibility() == View.VISIBLE) {
                                vp.config.selectListener.onCalendarSelect(vp.config.currentDate);
                            }
                            // Keeps the week pager aligned with the new target date as well.
                            calendarView.weekPager.setCurrentDate(calendarView.config.targetDate, false);
                        } else {
                            WeekViewPager wp = calendarView.weekPager;
                            wp.ignoreScroll = true;
                            // The week number from CalendarUtil.getWeekFromMinDate is reduced by
                            // one to give the pager position.
                            int position = CalendarUtil.getWeekFromMinDate(wp.config.selectedDate, wp.config.minYear, wp.config.minMonth,
                                    wp.config.minDay, wp.config.weekStartIndex) - 1;
                            if (wp.getCurrentItem() == position) {
                                wp.ignoreScroll = false;
                            }
                            wp.setCurrentItem(position, true);
                            WeekView weekView = wp.findViewWithTag(position);
                            if (weekView != null) {
                                weekView.selectDate(wp.config.selectedDate, false);
                                weekView.setSelectedCalendar(wp.config.selectedDate);
                                weekView.invalidate();
                            }
                            if (wp.config.selectListener != null && wp.getVisibility() == View.VISIBLE) {
                                wp.config.selectListener.onCalendarSelect(wp.config.currentDate);
                            }
                            if (wp.getVisibility() == View.VISIBLE) {
                                wp.config.updateListener.updateWeek(wp.config.selectedDate, false);
                            }
                            wp.weekListener.onWeekSelected(CalendarUtil.getWeekIndex(wp.config.selectedDate, wp.config.weekStartIndex));
                        }
                        YearSelectLayout yearLayout = calendarView.yearSelectLayout;
                        // The year selector moves to the page for the selected year, counted from
                        // minYear; a selected year of minYear + 3 goes to page 3.
                        yearLayout.setCurrentItem(calendarView.config.selectedDate.year - yearLayout.config.minYear, true);
                    }
                }
                break;
        }
    }
    
}
