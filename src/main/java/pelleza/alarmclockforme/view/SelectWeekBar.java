/*
 * A repeat-day picker with seven day toggles and three shortcut views: every day, work days and
 * weekend. Tapping a day or a shortcut calls updateSelection. That method works out which
 * shortcut, if any, matches the checked days, highlights it, and stores a display string and a
 * comma-separated string of day indexes. The getters return what the last updateSelection stored,
 * so they are null until it first runs. setChecked changes a button without recomputing the
 * strings.
 */
package pelleza.alarmclockforme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import pelleza.alarmclockforme.R;

/**
 * 类描述：闹钟重复周几的选择器
 */
public final class SelectWeekBar extends FrameLayout implements View.OnClickListener {
    /**
     * Indexed in parallel with dayButtons, so the resource array needs at least seven entries.
     */
    private String[] weekNames;
    private ToggleButton[] dayButtons;
    private View everyDayView;
    private View workdayView;
    private View weekendView;
    private String weeksStr;
    private String repeatStr;
    private RepeatStringChangedListener repeatListener;

    public SelectWeekBar(Context context) {

        super(context);

        weekNames = getContext().getResources().getStringArray(R.array.week_string_array);

        LayoutInflater.from(context).inflate(R.layout.select_week_bar, this, true);
        ToggleButton day2Button = findViewById(R.id.tb2);
        ToggleButton day3Button = findViewById(R.id.tb3);
        ToggleButton day4Button = findViewById(R.id.tb4);
        ToggleButton day5Button = findViewById(R.id.tb5);
        ToggleButton day6Button = findViewById(R.id.tb6);
        ToggleButton day7Button = findViewById(R.id.tb7);
        ToggleButton day1Button = findViewById(R.id.tb1);
        // Button tb1 is index 0 through tb7 at index 6. These indexes are the numbers written into
        // weeksStr.
        dayButtons = new ToggleButton[]{day1Button, day2Button, day3Button, day4Button, day5Button, day6Button, day7Button};
        for (int i = 0; i < dayButtons.length; i++) {
            dayButtons[i].setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    updateSelection();
                }
            });
        }

        everyDayView = findViewById(R.id.tv_every_day);
        everyDayView.setOnClickListener(this);
        workdayView = findViewById(R.id.tv_workday);
        workdayView.setOnClickListener(this);
        weekendView = findViewById(R.id.tv_weekend);
        weekendView.setOnClickListener(this);
    }

    public void updateSelection() {
        // The non-short-circuit & reads all seven buttons, but the result is the same as with &&.
        boolean everyday = dayButtons[1].isChecked() & dayButtons[2].isChecked()
                & dayButtons[3].isChecked() & dayButtons[4].isChecked()
                & dayButtons[5].isChecked() & dayButtons[6].isChecked() & dayButtons[0].isChecked();

        String repeatStr;
        String weeksStr;

        if (everyday) {
            everyDayView.setSelected(true);
            workdayView.setSelected(false);
            weekendView.setSelected(false);

            repeatStr = "every day";
            // Preset strings list index 0 last. The custom branch below lists indexes in ascending
            // order, so a manual pick of all days never reaches it anyway.
            weeksStr = "1,2,3,4,5,6,0";
        } else {

            // Work days are indexes 1 to 5 checked with 0 and 6 unchecked; weekend below is the
            // exact opposite.
            boolean workday = dayButtons[1].isChecked() & dayButtons[2].isChecked()
                    & dayButtons[3].isChecked() & dayButtons[4].isChecked()
                    & dayButtons[5].isChecked()
                    & !dayButtons[6].isChecked()
                    & !dayButtons[0].isChecked();
            if (workday) {
                everyDayView.setSelected(false);
                workdayView.setSelected(true);
                weekendView.setSelected(false);

                repeatStr = "work day";
                weeksStr = "1,2,3,4,5";
            } else {

                boolean weekend = !dayButtons[1].isChecked() & !dayButtons[2].isChecked()
                        & !dayButtons[3].isChecked()
                        & !dayButtons[4].isChecked()
                        & !dayButtons[5].isChecked()
                        & dayButtons[6].isChecked()
                        & dayButtons[0].isChecked();
                if (weekend) {
                    everyDayView.setSelected(false);
                    workdayView.setSelected(false);
                    weekendView.setSelected(true);

                    repeatStr = "weekend";
                    weeksStr = "6,0";
                } else {

                    everyDayView.setSelected(false);
                    workdayView.setSelected(false);
                    weekendView.setSelected(false);

                    // Example: with buttons 1 and 3 checked, weeksStr is "1,3" and repeatStr is
                    // weekNames[1] and weekNames[3] joined by a comma. With none checked, both are
                    // empty strings.
                    StringBuffer weeksBuffer = new StringBuffer();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < dayButtons.length; i++) {
                        if (dayButtons[i].isChecked()) {
                            weeksBuffer.append(i + ",");
                            buffer.append(weekNames[i] + ",");
                        }
                    }
                    // Drops the trailing comma left by the loop.
                    if (weeksBuffer.length() > 0) {
                        weeksBuffer.setLength(weeksBuffer.length() - 1);
                    }
                    if (buffer.length() > 0) {
                        buffer.setLength(buffer.length() - 1);
                    }

                    repeatStr = buffer.toString();
                    weeksStr = weeksBuffer.toString();
                }
            }
        }

        // Only the fields change here; no listener is called.
        this.repeatStr = repeatStr;
        this.weeksStr = weeksStr;
    }

    public String getRepeatStr() {
        return repeatStr;
    }

    public String getWeeksStr() {
        return weeksStr;
    }

    @Override
    public void onClick(View v) {
        // Shortcut views set all seven buttons and then share the updateSelection call after the
        // switch.
        switch (v.getId()) {
            case R.id.tv_every_day:
                dayButtons[0].setChecked(true);
                dayButtons[1].setChecked(true);
                dayButtons[2].setChecked(true);
                dayButtons[3].setChecked(true);
                dayButtons[4].setChecked(true);
                dayButtons[5].setChecked(true);
                dayButtons[6].setChecked(true);
                break;
            case R.id.tv_workday:
                dayButtons[0].setChecked(false);
                dayButtons[1].setChecked(true);
                dayButtons[2].setChecked(true);
                dayButtons[3].setChecked(true);
                dayButtons[4].setChecked(true);
                dayButtons[5].setChecked(true);
                dayButtons[6].setChecked(false);
                break;
            case R.id.tv_weekend:
                dayButtons[0].setChecked(true);
                dayButtons[1].setChecked(false);
                dayButtons[2].setChecked(false);
                dayButtons[3].setChecked(false);
                dayButtons[4].setChecked(false);
                dayButtons[5].setChecked(false);
                dayButtons[6].setChecked(true);
                break;
            default:
                // Unknown views return before updateSelection, so nothing is recomputed.
                return;
        }
        updateSelection();
    }

    /**
     * Only checks the button. ToggleButton.setChecked does not fire the click listener, so call
     * updateSelection afterwards before reading the getters.
     */
    public void setChecked(int index) {
        dayButtons[index].setChecked(true);
    }

    public void setRepeatStringChangedListener(RepeatStringChangedListener listener) {
        // The listener is only stored; nothing in this class calls it.
        repeatListener = listener;
    }

    public interface RepeatStringChangedListener {
    }
}
