/*
 * Shows a ringtone picker made of three groups: a fixed app group with one "default" entry, a
 * system group filled from ringtone rows in internal media storage, and a local group filled from
 * external audio once storage read access is held. Two cursor loaders share onCreateLoader and
 * onLoadFinished. onLoadFinished drops unwanted rows, trims extensions and routes the rest into
 * the group that matches the loader id. The groups live in one sections list handed to the
 * adapter. On finish, the chosen duration index and the adapter's selected name and url go back to
 * the caller as extras under result code 1.
 */
package pelleza.alarmclockforme.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.model.RingtoneEntry;
import app.alarm.model.RingtoneGroup;
import app.alarm.model.StringPair;
import app.alarm.screen.ChoiceDialog;
import app.ui.lists.RingtoneAdapter;

import util.RingtoneStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class RingtoneSelectActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    private RingtoneGroup localGroup;
    private RingtoneGroup appGroup;
    private RingtoneGroup systemGroup;
    /**
     * Holds the groups in list order: app and system are added in onCreate, and local is appended
     * later by loadLocalMusic. Without storage permission there is no local group until access is
     * granted.
     */
    private List<RingtoneEntry> sections;
    /**
     * Loader ids also act as routing keys in onLoadFinished: id 2 reads external audio into the
     * local group, and id 1 reads internal ringtones into the system group.
     */
    private final int localLoaderId = 2;
    private final int appLoaderId = 1;
    private RingtoneAdapter adapter;
    ChoiceDialog durationDialog;
    /**
     * Index into durationOptions, taken from the launching intent with a default of 1.
     */
    int durationPosition;
    TextView durationText;
    String[] durationOptions;

    /**
     * On API 23 and above, if storage read access is missing, it asks for read and write with
     * request code 1 and returns without adding a group. onRequestPermissionsResult calls it again
     * after a grant. Below API 23 it always goes on.
     */
    private void loadLocalMusic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String permission[] = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                requestPermissions(permission, 1);
                return;
            }
        }
        localGroup = new RingtoneGroup();
        localGroup.title = "Local music";
        sections.add(localGroup);
        // The adapter is still null on the first call from onCreate, because it is built
        // afterwards. On the call after a permission grant it already exists and must be told
        // about the new group.
        if (adapter != null) adapter.notifyDataSetChanged();
        LoaderManager.getInstance(RingtoneSelectActivity.this).initLoader(localLoaderId, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Both queries project display name and file path and sort by display name. Only the
        // internal query is limited to rows flagged as ringtones (IS_RINGTONE = 1).
        if (id == localLoaderId){
            return new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        }
        return new CursorLoader(this, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_RINGTONE + " = ?", new String[]{"1"}, MediaStore.Audio.AudioColumns.DISPLAY_NAME);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {

        Cursor cursor = (Cursor)data;
        Collection<StringPair> items = new ArrayList<>();
        HashSet<String> titles = new HashSet<>();
        
        if (cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false){
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // skip duplicates, files of this app and the bundled default ringtone
                if (fileName != null && titles.contains(fileName) == false) {
                    // Rows whose file path contains this app's package name are left out.
                    if (url.contains(getPackageName()) == false) {
                     if (fileName.equals("default_ringtone.mp3") == false){
                        // The name is recorded before its extension is cut, so "bell.mp3" and
                        // "bell.ogg" both pass and give two items titled "bell".
                        titles.add(fileName);
                        if (fileName != null && fileName.length() > 0){
                            // The text after the last dot is removed: "bell.mp3" has dot 4 and
                            // becomes "bell". "README" has no dot (-1) and stays as it is. ".ogg"
                            // has dot 0 and becomes an empty title.
                            int dot = fileName.lastIndexOf('.');
                            if (dot >= 0 && dot < fileName.length()) {
                                fileName = fileName.substring(0, dot);
                            }
                        }
                        // Key is the shown title and value is the file path, the same shape as the
                        // built-in entry, where both are "default".
                        items.add(new StringPair(fileName, url));
                      }
                    }
                }
                cursor.moveToNext();
            }
        }

        // The loader id routes the rows: appLoaderId fills the system group, localLoaderId the
        // local group, and any other id drops the rows.
        int id = loader.getId();
        switch(id)
        {
            // Clearing first means a repeated load replaces the group's rows instead of appending
            // duplicates.
            case appLoaderId: systemGroup.items.clear(); systemGroup.items.addAll(items); break;
            case localLoaderId: localGroup.items.clear(); localGroup.items.addAll(items); break;
            default:break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The dialog exists only if the user opened the duration row. Otherwise no duration extra
        // is sent.
        if (durationDialog != null) {
            intent.putExtra("duration_position", durationDialog.selected.get(0));
        }
        if (adapter != null) {
            intent.putExtra("selectRingName", adapter.selectedName);
            intent.putExtra("selectRingUrl", adapter.selectedUri);
        }
        // Result code 1 is set on every exit, whether by back or the close button.
        setResult(1, intent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_select);

        getWindow().setBackgroundDrawable(AlarmApplication.getBackgroundDrawable());
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Going through onBackPressed ends in finish(), so the close button also returns
                // the result extras.
                RingtoneSelectActivity.this.onBackPressed();
            }
        });
        durationText = findViewById(R.id.tv_alarm_duration);
        durationPosition = RingtoneSelectActivity.this.getIntent().getIntExtra("duration_position", 1);
        durationOptions = RingtoneSelectActivity.this.getResources().getStringArray(R.array.alarm_duration);
        // The intent value is used directly as an array index, so it must lie within the
        // alarm_duration array.
        durationText.setText(durationOptions[durationPosition]);
        findViewById(R.id.cl_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The dialog is built once on first tap and reused. Its selection list is seeded
                // with the current durationPosition.
                if (durationDialog == null) {
                    List selected = new ArrayList();
                    selected.add(durationPosition);
                    durationDialog = new ChoiceDialog(RingtoneSelectActivity.this, durationOptions);
                    durationDialog.selected = selected;
                    durationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface) {
                            // Only an in-range position updates the label. durationPosition itself
                            // is not changed; finish reads the dialog's list instead.
                            if (durationDialog.selected != null && durationDialog.selected.size() > 0) {
                                Integer position = durationDialog.selected.get(0);
                                if (-1 < position && position < durationOptions.length) {
                                    String text = durationOptions[position];
                                    if (durationText != null) durationText.setText(text);
                                }
                            }
                        }
                    });
                }
                durationDialog.show();
            }
        });
        String selectRingName = RingtoneSelectActivity.this.getIntent().getStringExtra("selectRingName");
        String selectRingUrl = RingtoneSelectActivity.this.getIntent().getStringExtra("selectRingUrl");
        // A missing or empty name becomes "default", the same string as the built-in entry's key
        // and value.
        if (TextUtils.isEmpty(selectRingName)) {
            selectRingName = "default";
        }
        RecyclerView deviceRcv = findViewById(R.id.recycler_ringtone_list);
        deviceRcv.setLayoutManager(new LinearLayoutManager(this));
        sections = new ArrayList<>();
        appGroup = new RingtoneGroup();
        appGroup.title = "App ringtones";
        StringPair defaultRingtone = new StringPair();
        defaultRingtone.key = "default";
        defaultRingtone.value = "default";
        appGroup.items.add(defaultRingtone);
        sections.add(appGroup);
        systemGroup = new RingtoneGroup();
        systemGroup.title = "System music";
        sections.add(systemGroup);
        LoaderManager.getInstance(this).initLoader(appLoaderId, null, this);
        // This runs before the adapter is created, which is why loadLocalMusic checks the adapter
        // for null.
        loadLocalMusic();
        adapter = new RingtoneAdapter(RingtoneSelectActivity.this, sections);
        adapter.selectedName = selectRingName;
        adapter.selectedUri = selectRingUrl;
        deviceRcv.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        RingtoneStore.getInstance(this).release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // It re-checks the real permission state rather than reading grantResults. After a grant,
        // loadLocalMusic passes its own check and adds the local group.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadLocalMusic();
            }
        }
    }

    @Override
    public void onResume() {

        AlarmApplication.notifyActivityResumed();
        super.onResume();
    }
}
