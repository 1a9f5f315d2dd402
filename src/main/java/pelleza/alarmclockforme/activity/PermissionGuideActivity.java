/*
 * Shows the permission guide layout; beyond setting the content view it does nothing.
 */
package pelleza.alarmclockforme.activity;

import android.os.Bundle;

import app.base.BaseActivity;

import pelleza.alarmclockforme.R;

public class PermissionGuideActivity extends BaseActivity {

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
    }
}
