/*
 * Screen for call recording: a checkbox starts or stops TelService, and a swipe list shows the
 * saved recordings through CallRecordAdapter. onCreate runs initAll, which builds the views, shows
 * either the empty layout or the list, attaches the adapter, and only then attaches listeners.
 * Swiping a row reveals delete and share items. Delete removes both the file and its entry in
 * RecordingManager's list, while share hands the file to another app. Playback state lives in the
 * adapter, and onDestroy stops it and clears the flags so that a later visit starts with no row
 * playing.
 */
package net.bravidor.callrecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalneno.common.prefs.Preferences;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.ResourceCache;
import net.bravidor.engine.theme.ThemeManager;

public class PrefsCallRecorderActivity extends BaseActivity {
    private CallRecordAdapter adapter;
    private Bitmap deleteIcon;
    private Bitmap shareIcon;
    private RelativeLayout emptyLayout;
    private SwipeMenuListView recordList;
    private TextView openText, descText;
    private RelativeLayout enableLayout;
    private CheckBox openCheckBox;
    /**
     * Set from whether TelService is running, then true after the checkbox starts the service and
     * false after it stops it.
     */
    boolean recorderOpen = false;
    /**
     * Set to this activity in onCreate and used as the owner of the delete dialog.
     */
    private Context context;

    /**
     * Order matters. Views must be found before refreshEmptyState and setupAdapter use them, and
     * listeners come last so that the initial setChecked in setupCheckBox neither starts nor stops
     * the service.
     */
    private void initAll() {
        loadIcons();
        initViews();
        refreshEmptyState();
        setupAdapter();
        setupListeners();
    }

    private void loadIcons() {
        deleteIcon = ResourceCache.getBitmap(R.mipmap.delete);
        shareIcon = ResourceCache.getBitmap(R.mipmap.share);
    }

    private void initViews() {
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsCallRecorderActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.pro_call_recorder);
        openCheckBox = (CheckBox) findViewById(R.id.cb_main_isOpen);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_call_recorder_empty);
        recordList = (SwipeMenuListView) findViewById(R.id.lv_call_recorder_list);
        openText = (TextView) findViewById(R.id.tv_call_recorder_open);
        descText = (TextView) findViewById(R.id.tv_call_recorder_desc);
        enableLayout = (RelativeLayout) findViewById(R.id.rl_call_recorder_enable);

        openText.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        descText.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));

        setupBackgrounds();
        setupEnableText();
        setupCheckBox();

        // Every row gets the same menu, built from the icons loaded in loadIcons.
        SwipeMenuCreator creator = createMenuCreator();
        recordList.setMenuCreator(creator);
        recordList.setSwipeDirection(-1);
    }

    /**
     * Builds five items per row. onMenuItemClick switches on the item index, so adding or
     * reordering items here must be matched in that switch.
     */
    private SwipeMenuCreator createMenuCreator() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Icons are scaled to the same theme size the adapter uses for its play icons,
                // then tinted with the main icon color.
                Drawable deleteDrawable = new BitmapDrawable(getResources(), ViewUtil.scaleBitmap(deleteIcon, ViewUtil.dipToPx(PrefsCallRecorderActivity.this, ThemeManager.getThemeInteger(R.integer.call_recorder_icon_size))));
                Drawable shareDrawable = new BitmapDrawable(getResources(), ViewUtil.scaleBitmap(shareIcon, ViewUtil.dipToPx(PrefsCallRecorderActivity.this, ThemeManager.getThemeInteger(R.integer.call_recorder_icon_size))));
                deleteDrawable.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
                shareDrawable.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);

                // Spacers around the delete (index 1) and share (index 3) items
                SwipeMenuItem space = new SwipeMenuItem(getApplicationContext());
                space.setWidth(ViewUtil.dipToPx(PrefsCallRecorderActivity.this, 16.0F));
                menu.addMenuItem(space);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setWidth(ViewUtil.dipToPx(PrefsCallRecorderActivity.this, 32.0F));
                deleteItem.setIcon(deleteDrawable);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem space2 = new SwipeMenuItem(getApplicationContext());
                space2.setWidth(ViewUtil.dipToPx(PrefsCallRecorderActivity.this, 16.0F));
                menu.addMenuItem(space2);

                SwipeMenuItem shareItem = new SwipeMenuItem(getApplicationContext());
                shareItem.setWidth(ViewUtil.dipToPx(PrefsCallRecorderActivity.this, 32.0F));
                shareItem.setIcon(shareDrawable);
                menu.addMenuItem(shareItem);

                SwipeMenuItem space3 = new SwipeMenuItem(getApplicationContext());
                space3.setWidth(ViewUtil.dipToPx(PrefsCallRecorderActivity.this, 16.0F));
                menu.addMenuItem(space3);
            }
        };
    }

    /**
     * The checked and unchecked drawables are tinted together through one color filter on the
     * state list.
     */
    private void setupCheckBox() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(R.drawable.checked_box));
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, getResources().getDrawable(R.drawable.unchecked_box));
        stateListDrawable.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_normal2), PorterDuff.Mode.SRC_IN);
        openCheckBox.setButtonDrawable(stateListDrawable);

        // The initial state comes from whether TelService is running, not from the saved
        // preference.
        recorderOpen = ViewUtil.isServiceRunning(this, TelService.class.getName());
        openCheckBox.setChecked(recorderOpen);
    }

    private void setupBackgrounds() {
        findViewById(R.id.black_list_title).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        openText.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        findViewById(R.id.sep_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
        findViewById(R.id.rl_call_recorder_enable).setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
    }

    private void setupEnableText() {
        openText.getPaint().setFakeBoldText(false);
        openText.setText(getString(R.string.enable_call_recording));
    }

    /**
     * Asks RecordingManager to reload before checking. A null or empty list shows the empty layout
     * and hides the list; any other list shows the list.
     */
    private void refreshEmptyState() {
        RecordingManager recordingManager = RecordingManager.getInstance(activity);
        recordingManager.refresh();
        if (recordingManager.getRecordings() == null || recordingManager.getRecordings().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // The adapter reads rows from RecordingManager itself, so it sees the list reloaded by
        // refreshEmptyState.
        adapter = new CallRecordAdapter(RecordingManager.getInstance(activity).getRecordings(), this);
        recordList.setAdapter(adapter);
    }

    private void setupListeners() {
        openCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // One intent serves both start and stop, since both address TelService by class.
            Intent intent = new Intent(PrefsCallRecorderActivity.this, TelService.class);

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startService(intent);
                    recorderOpen = true;
                } else {
                    stopService(intent);
                    recorderOpen = false;
                }
                // The chosen state is saved under recorder_is_open after the service call.
                Preferences.putBoolean(PrefsCallRecorderActivity.this, "recorder_is_open", isChecked);
            }
        });
        recordList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The bean is read when the item is tapped, so the confirmed delete acts on the
                // file of the row that was swiped.
                final CallRecorderBean bean = (CallRecorderBean) recordList.getItemAtPosition(position);
                switch (index) {
                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.dialog_call_delete)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.dialog_call_delete).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The shared player is stopped before its file is deleted.
                                        if (adapter.player != null && adapter.player.isPlaying())
                                            stopPlayback();
                                        RecorderHelper.deleteFile(bean.file);
                                        // Removal by position assumes the list has not changed
                                        // since the swipe.
                                        RecordingManager.getInstance(activity).getRecordings().remove(position);
                                        if (RecordingManager.getInstance(activity).getRecordings().size() == 0) {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            recordList.setVisibility(View.GONE);
                                        } else {
                                            // Rows after the removed one shift down by one, so the
                                            // saved selection is dropped rather than left pointing
                                            // at another recording.
                                            adapter.selectedPosition = -1;
                                            adapter.notifyDataSetChanged();
                                        }
                                        Toast.makeText(PrefsCallRecorderActivity.this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                                    }
                                }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.show();
                        break;
                    case 3:
                        // Shares the file as a generic binary stream through a system chooser.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setType("application/octet-stream");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bean.file));
                        startActivity(Intent.createChooser(intent, getString(R.string.share_email)));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Requires a non-null player; the only caller checks that it exists and is playing. Unlike
     * pausePlayback, it keeps no offset.
     */
    private void stopPlayback() {
        adapter.player.stop();
        adapter.player.release();
        adapter.player = null;
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_recorder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pausePlayback releases any player. The last toggled row's playing flag is then cleared,
        // and clickCount and selectedPosition are reset, so the adapter's state matches no active
        // row.
        adapter.pausePlayback();
        // The bounds check guards against a list that shrank since that row was toggled.
        if (adapter.selectedPosition >= 0 && adapter.selectedPosition < RecordingManager.getInstance(activity).getRecordings().size()) {
            ((CallRecorderBean) (RecordingManager.getInstance(activity).getRecordings().get(adapter.selectedPosition))).playing = false;
        }
        adapter.clickCount = 0;
        adapter.selectedPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back from being stopped, the recordings are reloaded, the empty
        // state is updated and the rows are redrawn.
        setupEnableText();
        refreshEmptyState();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
