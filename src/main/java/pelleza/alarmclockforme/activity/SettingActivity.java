/*
 * Settings screen that binds volume, vibration, 12/24-hour format and calendar sync controls to
 * values read from AlarmApplication. Volume, vibration, 24-hour and sync changes are pushed to
 * AlarmApplication as they happen. onPause also writes all four to shared preferences. The two
 * format switches are kept opposite by each listener flipping the other. Turning sync on needs
 * calendar access on API 23 and above, and the permission result toggles the switch so its
 * listener runs again.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.store.AlarmStore;

import app.base.BaseActivity;

import util.PrefsHelper;

public class SettingActivity extends BaseActivity {

    private SeekBar volumeBar;
    private SwitchCompat vibrationSwitch;
    private SwitchCompat format12Switch;
    private SwitchCompat format24Switch;
    private SwitchCompat syncSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        int currentVolume = AlarmApplication.getVolume();
        // Fallback maximum of 7, used only when the audio service is unavailable.
        int maxVolume = 7;
        if (audioManager != null) maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeBar = findViewById(R.id.sb_volume);
        volumeBar.setMax(maxVolume);
        // The max is set first, so progress is clamped to the music stream's range: a stored
        // volume above the max shows as the max. The listener is attached afterwards, so this
        // initial value does not call setVolume.
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user and programmatic changes, because fromUser is ignored.
                AlarmApplication.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {/* unused */}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {/* unused */}
        });

        vibrationSwitch = findViewById(R.id.switch_vibration);
        vibrationSwitch.setChecked(AlarmApplication.isVibrationEnabled());
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AlarmApplication.setVibrationEnabled(isChecked);
            }
        });

        format12Switch = findViewById(R.id.switch_format12);
        format24Switch = findViewById(R.id.switch_format24);
        boolean is24Time = AlarmApplication.is24HourFormat();
        // Initial states are set before the listeners exist, so they start no cascade.
        format24Switch.setChecked(is24Time);
        format12Switch.setChecked(!is24Time);
        format12Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Example: checking 12 while 24 is on finds equal states and turns 24 off. That
                // runs the 24 listener with false, where 12 (true) already differs, so nothing
                // flips back, and it saves 24-hour off. The equality test is what stops the two
                // switches from bouncing back and forth.
                if (format24Switch.isChecked() == isChecked) {
                    format24Switch.setChecked(!isChecked);
                }
            }
        });
        format24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (format12Switch.isChecked() == isChecked) {
                    format12Switch.setChecked(!isChecked);
                }
                // The hour format is saved only here, so a change made on the 12-hour switch
                // reaches storage through the flip it causes.
                AlarmApplication.set24HourFormat(isChecked);
            }
        });

        syncSwitch = findViewById(R.id.switch_sync);
        syncSwitch.setChecked(AlarmApplication.isCalendarSyncEnabled());
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning sync off never needs permission.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(SettingActivity.this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        String permission[] = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
                        // While calendar access is missing, the setting is not saved. The
                        // permission result sets the switch off and on again, which re-enters this
                        // listener.
                        requestPermissions(permission, 1);
                        return;
                    }
                }
                AlarmApplication.setCalendarSyncEnabled(isChecked);
                AlarmStore alarmStore = AlarmStore.getInstance(SettingActivity.this);
                // Drops the cached per-month events and the record of loaded months after the sync
                // setting changes.
                alarmStore.eventsByMonth.clear();
                alarmStore.loadedMonths.clear();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        // Volume is committed straight to the "config" preferences file under "sp_volume". The
        // other three settings go through PrefsHelper under their own keys.
        int volume = volumeBar.getProgress();
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sp_volume", volume);
        editor.commit();
        PrefsHelper.putBoolean(this, "sp_vibration", vibrationSwitch.isChecked());
        PrefsHelper.putBoolean(this, "sp_format24", format24Switch.isChecked());
        PrefsHelper.putBoolean(this, "sp_sync_calendar", syncSwitch.isChecked());
        super.onPause();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the calendar request made by the sync switch listener.
        switch (requestCode) {
            case 1:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    // The switch is already checked: it is unchecked first so that
                    // setChecked(true) reaches the listener, which saves and drops the caches.
                    syncSwitch.setChecked(false);
                    syncSwitch.setChecked(true);
                } else {
                    Toast.makeText(SettingActivity.this, "permission denied", Toast.LENGTH_SHORT).show();
                    // Unchecking runs the sync listener with false, which needs no permission, so
                    // sync is saved as off and the caches are cleared.
                    syncSwitch.setChecked(false);
                }
            default:
                break;
        }
    }
}
