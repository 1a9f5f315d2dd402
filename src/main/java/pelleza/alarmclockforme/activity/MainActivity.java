/*
 * Hosts the three-tab home screen: a CustomViewPager filled by MainPagerAdapter with clock,
 * calendar and scene fragments, linked to a TabLayout whose tabs get custom icon-and-label views.
 * The floating add button is hidden while the pager is dragged or settling and shown again when it
 * is idle; it opens AlarmEditActivity, and the settings button opens SettingActivity. On M and
 * later the screen asks for calendar permissions at start, and onRequestPermissionsResult turns
 * calendar sync off when read access is still not granted.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.ViewPager;

import app.base.BaseActivity;
import app.alarm.screen.CalendarFragment;
import app.alarm.screen.ClockFragment;
import app.alarm.screen.SceneFragment;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;
import pelleza.alarmclockforme.view.CustomViewPager;

import android.support.v4.content.ContextCompat;

public class MainActivity extends BaseActivity {
    TabLayout tabLayout;
    CustomViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    ImageView addButton;
    View settingButton;
    int touchSlop;


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only read access is checked, but read and write are requested together under request
        // code 1, which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);

        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main1);
        addButton = findViewById(R.id.iv_bot_add);
        settingButton = findViewById(R.id.iv_setting);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledPagingTouchSlop();
        viewPager = findViewById(R.id.vp_mian_container);
        tabLayout = findViewById(R.id.tab_layout);

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        // A limit of 3 with 3 pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setFloatingImg(addButton);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The button shows only when the pager is at rest; any drag or settle hides it
                // until scrolling stops.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    addButton.setVisibility(View.VISIBLE);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    addButton.setVisibility(View.GONE);
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    addButton.setVisibility(View.GONE);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        // setupWithViewPager has already made one tab per adapter page, so these custom views
        // replace the default tab content.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i,tabLayout));
        }
        viewPager.setCurrentItem(0);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AlarmEditActivity.class));
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again instead of reading grantResults, so a denial or a dismissed
        // dialog both disable calendar sync.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "permission denied", Toast.LENGTH_SHORT).show();
                AlarmApplication.setCalendarSyncEnabled(false);
            }
        }
    }

    /**
     * Supplies the three pages by position, and any position past 1 gets a SceneFragment. As a
     * FragmentPagerAdapter it calls getItem only when the fragment manager holds no fragment for
     * that position yet.
     */
    static final class MainPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) return new ClockFragment();
            if (position == 1) return new CalendarFragment();
            return new SceneFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Inflates a tab view with the icon selector and label for the position, in the same order
         * as getItem, without attaching it to the parent.
         */
        public View getTabView(int position, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_tab_view, parent, false);
            ImageView iv = v.findViewById(R.id.image);
            TextView tv = v.findViewById(R.id.tv_tab);
            if (position == 0) {
                iv.setBackgroundResource(R.drawable.alarm_btn_selector);
                tv.setText("ALARM");
            }
            else if (position == 1) {
                iv.setBackgroundResource(R.drawable.calendar_btn_selector);
                tv.setText("CALENDAR");
            } else {
                iv.setBackgroundResource(R.drawable.scene_btn_selector);
                tv.setText("SCENCE");
            }
            return v;
        }
    }

}
