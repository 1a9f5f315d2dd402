/*
 * Applies the application-wide background drawable to each subclass's window on creation, and
 * reports every resume to the application before the framework's own resume runs.
 */
package app.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pelleza.alarmclockforme.application.AlarmApplication;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable bgDrawable = AlarmApplication.getBackgroundDrawable();
        getWindow().setBackgroundDrawable(bgDrawable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        AlarmApplication.notifyActivityResumed();
        super.onResume();
    }

}
