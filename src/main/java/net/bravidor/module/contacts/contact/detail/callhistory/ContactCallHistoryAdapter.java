/*
 * Shows one contact's call history in a RecyclerView and plays call recordings inline under the
 * matching call rows. setCallItems supplies the list. Each MainViewHolder row formats the date,
 * number, call-type icon, SIM icon and duration, then asks RecordingManager for recordings that
 * match the call and its predecessor and inflates a RecorderHolder for each. All recorder rows
 * share one MediaPlayer, the playing and seeking flags and playingHolder, so only one recording
 * plays at a time. A Timer posts to progressHandler every 500 ms to move that holder's SeekBar. A
 * long press opens an action dialog whose choices go to menuClickListener, including a confirmed
 * call-log delete.
 */
package net.bravidor.module.contacts.contact.detail.callhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.bravidor.R;
import net.bravidor.calllog.CallLogGroup;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.callrecorder.CallRecorderBean;
import net.bravidor.callrecorder.RecorderHelper;
import net.bravidor.callrecorder.RecordingManager;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.data.CallLogManager;
import net.bravidor.engine.stats.EventReporter;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.Analytics;
import net.bravidor.utils.PopupMenu2;
import net.bravidor.utils.TimeUtils;
import net.bravidor.widget.selection.SelectionSupport.Selectable;
import net.bravidor.widget.selection.SelectionSupport.SelectionTracker;

public class ContactCallHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setCallItems is called; getItemCount reports 0 in that state.
     */
    private ArrayList<CallRecord> callItems;

    private RecordingManager recordingManager;
    /**
     * Shared with every row. bindCallItem registers each holder with its position, the recorder
     * icon toggles it, and a confirmed delete shifts selectedPosition down when it lies after the
     * long-pressed row.
     */
    SelectionTracker<MainViewHolder> selectionTracker = new SelectionTracker<MainViewHolder>();

    /**
     * The single player for all recorder rows. It is set to null after stop, pause, completion,
     * error and delete, so null means nothing is loaded.
     */
    private MediaPlayer mediaPlayer;
    private PopupMenu2 actionMenu = null;
    /**
     * playing becomes true only after start() returns. seeking is true while the user drags a
     * SeekBar, which keeps progressHandler from moving the thumb under the finger.
     */
    private boolean playing = false;
    private boolean seeking = false;
    /**
     * Stays -1 until a long press stores the row position; the delete confirmation compares
     * selectedPosition against it.
     */
    private int longPressPosition = -1;
    /**
     * The recorder row whose play button was pressed last. It receives timer progress updates and
     * play/stop icon changes, and becomes null after its recording is deleted.
     */
    private RecorderHolder playingHolder;

    public ContactCallHistoryAdapter(Context context) {
        this.context = context;
        // Refreshing here means findMatchingRecordings sees the current recordings when rows are
        // first bound.
        recordingManager = RecordingManager.getInstance(context);
        recordingManager.refresh();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return callItems == null ? 0 : callItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMainViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMainViewHolder((MainViewHolder) holder, position);
    }

    public MainViewHolder createMainViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder((ViewGroup) inflater.inflate(R.layout.contact_call_item, parent, false));
    }

    /**
     * The list is kept by reference and every row is rebound.
     */
    public void setCallItems(ArrayList<CallRecord> items) {
        callItems = items;
        notifyDataSetChanged();
    }

    public void bindMainViewHolder(final MainViewHolder holder, int position) {
        holder.bindCallItem(position);
    }

    /**
     * At most one timer runs at a time. Each play press cancels the old timer before creating a
     * new one, because a cancelled java.util.Timer cannot be rescheduled.
     */
    Timer playTimer;
    /*进度条异步handler*/
    Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The SeekBar runs on a 0–300 scale. Example: 45000 ms into a 90000 ms recording gives
            // 0.5, which becomes progress 150, with the text formatted from 45 seconds.
            if (playingHolder != null) {
                try {
                    // The update is skipped while paused or while the user is dragging, so the
                    // thumb keeps the position the user chose.
                    if (mediaPlayer != null && playing && !seeking) {
                        float position = mediaPlayer.getCurrentPosition();
                        float percent = position / (float) playingHolder.recording.duration;
                        int progress = (int)(300 * percent);
                        playingHolder.progress_text.setText(RecorderHelper.formatDuration((int) (position / 1000f)));
                        playingHolder.progress_bar.setProgress(progress);
                    }
                } catch (Exception e) {
                    playingHolder.progress_text.setText("0s");
                    playingHolder.progress_bar.setProgress(0);
                    mediaPlayer = null;
                }
            } else {
                // With no playing row left, for example after its recording was deleted, the
                // handler stops the timer itself.
                playTimer.cancel();
            }
        }
    };


    /**
     * A plain helper for one inflated recording row, not a RecyclerView holder. It stores itself
     * as the view's tag, and playPosition holds the resume point in milliseconds.
     */
    class RecorderHolder {
        View itemView;
        CallRecorderBean recording;
        @BindView(R.id.play_btn) ImageView play_btn;
        @BindView(R.id.play_btn_mask) ImageView play_btn_mask;
        @BindView(R.id.play_delete) ImageView delete_btn;
        @BindView(R.id.play_delete_mask) ImageView delete_btn_mask;
        @BindView(R.id.play_progress) SeekBar progress_bar;
        @BindView(R.id.progress_text) TextView progress_text;
        @BindView(R.id.time_text) TextView time_text;
        @BindView(R.id.sep_line) View line;

        int playPosition;

        public RecorderHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);

            line.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_line));

            // There are two theming paths. A StateListDrawable gets an extra
            // activated-and-not-pressed state that shows a clipped seekbar_progress. Any other
            // drawable is treated as a LayerDrawable and rebuilt layer by layer.
            if (progress_bar.getProgressDrawable() instanceof StateListDrawable) {
                StateListDrawable listDrawable = (StateListDrawable) progress_bar.getProgressDrawable();
                Drawable drawable34 = context.getResources().getDrawable(R.drawable.seekbar_progress);
                ClipDrawable clipDrawable = new ClipDrawable(drawable34, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                listDrawable.addState(new int[] { android.R.attr.state_activated, -android.R.attr.state_pressed}, clipDrawable);
                progress_bar.setProgressDrawable(listDrawable);
                Drawable thumb = ThemeManager.getThemeDrawable(R.drawable.seekbar_thumb);
                thumb.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
                progress_bar.setThumb(thumb);
            } else {
                // The index i is used directly, so the SeekBar's drawable is expected to have at
                // most three layers. A layer whose id matches no case below stays null in the new
                // LayerDrawable.
                Drawable[] ds = new Drawable[3];
                LayerDrawable seekbarBg = (LayerDrawable) progress_bar.getProgressDrawable();
                for (int i = 0; i < seekbarBg.getNumberOfLayers(); i++) {
                    int id = seekbarBg.getId(i);
                    switch (id) {
                        case android.R.id.background:
                            ds[i] = context.getResources().getDrawable(R.drawable.seekbar_bg);
                            break;
                        case android.R.id.progress:
                            Drawable seekBarProcess = seekbarBg.getDrawable(i);
                            Drawable drawable4 = context.getResources().getDrawable(R.drawable.seekbar_progress);
                            // ClipDrawable draws only the fraction given by its level. Copying the
                            // old layer's level keeps the fill the bar already showed.
                            ClipDrawable clipDrawable1 = new ClipDrawable(drawable4, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                            clipDrawable1.setLevel(seekBarProcess.getLevel());
                            ds[i] = clipDrawable1;
                            ds[i].setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
                            break;
                        case android.R.id.secondaryProgress:
                            ds[i] = context.getResources().getDrawable(R.drawable.seekbar_bg);
                            break;
                    }
                }
                LayerDrawable progressDrawable = new LayerDrawable(ds);
                progress_bar.setProgressDrawable(progressDrawable);
                Drawable thumb = ThemeManager.getThemeDrawable(R.drawable.seekbar_thumb);
                thumb.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
                progress_bar.setThumb(thumb);
            }

            play_btn_mask.setImageDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));
            delete_btn_mask.setImageDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));

            // Tagging the row view lets code that holds only the view find this holder.
            itemView.setTag(this);
        }

        /**
         * Resets the row to its start state every time. The SeekBar max of 300 must match the 300
         * used by progressHandler and the seek listeners.
         */
        public void bind(CallRecorderBean recording) {
            this.recording = recording;
            int emptyBg = ThemeManager.getThemeColor(R.color.empty_bg);
            // Falls back to the main background color when the theme returns 0 for empty_bg.
            if (emptyBg == 0)
                emptyBg = ThemeManager.getThemeColor(R.color.main_color_background);
            itemView.setBackgroundColor(emptyBg);
            // duration is in milliseconds. For example, 125000 becomes 125 seconds before
            // formatting.
            time_text.setText(RecorderHelper.formatDuration((int) (recording.duration / 1000)));
            time_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
            progress_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
            time_text.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            progress_text.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            progress_text.setText("0s");
            progress_bar.setMax(300);

            play_btn.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
            delete_btn.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);

            progress_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts the thumb back to milliseconds. Example: 150/300 of a 90000 ms
                    // recording gives playPosition 45000. The player seeks only if this row is the
                    // one playing; otherwise the stored playPosition is used at the next play.
                    seeking = false;
                    float percent = seekBar.getProgress() / 300f;
                    playPosition = (int)(percent * recording.duration);
                    progress_text.setText(RecorderHelper.formatDuration(playPosition / 1000));
                    if (playingHolder != null && playingHolder.recording == recording) {
                        if (mediaPlayer != null && playing)
                            mediaPlayer.seekTo(playPosition);
                    }
                }
            });

            play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeking = false;
                    // Pressing play on the row that is already playing acts as pause. The timer
                    // stops, pausePlayback saves the position and releases the player, and the
                    // icon returns to play.
                    if (playingHolder == RecorderHolder.this && playing) {
                        if (playTimer != null)
                            playTimer.cancel();
                        pausePlayback();
                        updatePlayButton();
                    } else {
                        // When switching from another recording, the old row is reset to zero
                        // first. resetPlayButton acts on playingHolder, so this must happen before
                        // playingHolder is reassigned below.
                        if (playingHolder != null && playingHolder.recording != recording) {
                            playingHolder.playPosition = 0;
                            playingHolder.progress_bar.setProgress(0);
                            playingHolder.progress_text.setText("0s");
                            resetPlayButton();
                        }
                        playingHolder = RecorderHolder.this;
                        float percent = playingHolder.progress_bar.getProgress()/300f;
                        String recordFile = recording.file.getAbsolutePath();

                        if (playTimer != null)
                            playTimer.cancel();
                        playTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message= new Message();
                                message.what = 1;

                                progressHandler.sendMessage(message);
                            }
                        };
                        // The first tick comes after 1000 ms, then one every 500 ms. The task runs
                        // on the timer thread and only posts a message, so views are changed on
                        // progressHandler's thread.
                        playTimer.schedule(timerTask, 1000, 500);

                        // Playback resumes from playPosition: 0 for a fresh row, or the
                        // milliseconds saved by a pause or a seek.
                        startPlayback(recordFile, playPosition);
                        updatePlayButton();
                    }
                }
            });

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder
                            .setTitle(R.string.dialog_delete_record_title)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.dialog_delete_record_tip)
                            .setPositiveButton(R.string.item_phone_format_delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // If this recording is the one loaded, its player and
                                            // timer are stopped. playingHolder is cleared either
                                            // way so later timer ticks and icon updates no longer
                                            // reach a removed row.
                                            if (playingHolder != null && playingHolder.recording == recording) {
                                                if (mediaPlayer != null && playing) {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                    playTimer.cancel();
                                                }

                                                playingHolder = null;
                                            }

                                            // The file is deleted, dropped from the shared
                                            // recordings list, and its view removed from the row.
                                            RecorderHelper.deleteFile(recording.file);
                                            RecordingManager.getInstance(context).getRecordings().remove(recording);
                                            LinearLayout recorderLayout = (LinearLayout) itemView.getParent();
                                            recorderLayout.removeView(itemView);
                                            // Only when the last recording under a call is removed
                                            // is the whole list rebound, so the call row
                                            // re-queries and hides its recorder icon. The toast is
                                            // shown only in that case.
                                            if (recorderLayout.getChildCount() == 0) {
                                                notifyDataSetChanged();
                                                Toast.makeText(context, context.getString(R.string.delete_successful),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // 点击“取消”后的操作,这里不设置没有任何操作
                                }
                            });
                    alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Replaces any current player with a new one prepared synchronously and sought to position
     * milliseconds. Exceptions from setup are only printed, so the listeners below are still
     * attached when start was never reached.
     */
    private void startPlayback(String rec_ao_file, int position) {
        if (playing) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) { }
        }

        mediaPlayer=new MediaPlayer();
        try {
            mediaPlayer.setDataSource(rec_ao_file);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            playing=true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // At the end of a recording the player is released and the row returns to 0 with the play
        // icon, so the next press starts from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mediaPlayer = null;
                playing = false;
                playTimer.cancel();
                if (playingHolder != null) {
                    playingHolder.playPosition = 0;
                    playingHolder.progress_text.setText("0s");
                    playingHolder.progress_bar.setProgress(0);
                }
                updatePlayButton();
            }
        });
        // On error the row is reset the same way as on completion, except that the progress text
        // is left blank instead of "0s".
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                mediaPlayer = null;
                playing = false;
                playTimer.cancel();
                if (playingHolder != null) {
                    playingHolder.playPosition = 0;
                    playingHolder.progress_text.setText("");
                    playingHolder.progress_bar.setProgress(0);
                }
                updatePlayButton();
                return false;
            }
        });
    }

    /**
     * Releases the player only; the playing flag, playTimer and playingHolder are left as they
     * are.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Saves the current position in milliseconds on playingHolder and then releases the player.
     * Resuming creates a new player and seeks back to that position, so playingHolder must be set
     * whenever a player exists.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playingHolder.playPosition = mediaPlayer.getCurrentPosition();

            mediaPlayer.release();
            playing = false;

            mediaPlayer=null;
        }
    }

    /**
     * Shows the long-press action list. The title is the contact's display name in the configured
     * sort order, else the phone number, else the unknown-contact string. actionMenu is kept for
     * menuClickListener.
     */
    private void showCallMenu(CallRecord record) {
        actionMenu = PopupMenu2.createCallLogMenu(record, context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = "";
        Contact g = record.getGroup();
        if (g != null) {
            title = g.getDisplayName(Settings2.getSortOrder());
        } else {
            if (TextUtils.isEmpty(record.getPhoneNumber())) {
                title = context.getString(R.string.calls_unknown_contact);
            } else {
                title = record.getPhoneNumber();
            }
        }
        builder.setTitle(title);
        builder.setItems(actionMenu.getLabels(), menuClickListener);
        builder.show();
    }

    /**
     * Maps the chosen dialog index to a menu item id through actionMenu, which showCallMenu sets;
     * a null actionMenu means no menu was shown.
     */
    private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (actionMenu == null)
                return;
            int item_id = actionMenu.getItemId(which);

            /*Delete_Record*/
            if (item_id == 12) {
                // The target is the record the menu was built for, read back from the menu tag.
                final Object target = (CallRecord) actionMenu.getTag();

                if (target instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("\u901a\u8bdd\u5386\u53f2\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                            "\u901a\u8bdd\u5386\u53f2\u9875\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u5386\u53f2");
                } else if (target instanceof CallRecord) {
                    Analytics.getInstance().trackEvent("\u8054\u7cfb\u4eba\u8be6\u60c5\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                            "\u8054\u7cfb\u4eba\u8be6\u60c5\u9875 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u8bb0\u5f55");
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder
                        .setTitle(R.string.dialog_call_delete)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.message_call_delete)
                        .setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                if (target instanceof CallLogGroup) {
                                    Analytics.getInstance().trackEvent("\u901a\u8bdd\u5386\u53f2\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                                            "\u901a\u8bdd\u5386\u53f2\u9875\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u5386\u53f2 - \u786e\u5b9a");
                                } else if (target instanceof CallRecord) {
                                    Analytics.getInstance().trackEvent("\u8054\u7cfb\u4eba\u8be6\u60c5\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                                            "\u8054\u7cfb\u4eba\u8be6\u60c5\u9875 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u8bb0\u5f55 - \u786e\u5b9a");
                                }
                                // A group deletes every record in its set; a single record is
                                // wrapped in a one-element set so both cases go through the same
                                // deleteRecords call.
                                if (target != null && target instanceof CallLogGroup) {
                                    CallLogManager.deleteRecords(((CallLogGroup) target).getRecordSet());
                                } else if (target != null && target instanceof CallRecord) {
                                    Set<CallRecord> records = new HashSet<CallRecord>();
                                    records.add((CallRecord) target);
                                    CallLogManager.deleteRecords(records);
                                }

                                // Keeps the selection on the same call after the list shrinks.
                                // Example: with selection at 5 and the long-pressed row at 2,
                                // selection becomes 4; a selection before the deleted row is
                                // unchanged.
                                if (selectionTracker.selectedPosition > longPressPosition)
                                    selectionTracker.selectedPosition--;
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                if (target instanceof CallLogGroup) {
                                    Analytics.getInstance().trackEvent("\u901a\u8bdd\u5386\u53f2\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                                            "\u901a\u8bdd\u5386\u53f2\u9875\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u5386\u53f2 - \u53d6\u6d88");
                                } else if (target instanceof CallRecord) {
                                    Analytics.getInstance().trackEvent("\u8054\u7cfb\u4eba\u8be6\u60c5\u9875", "\u5220\u9664\u901a\u8bdd\u8bb0\u5f55-\u70b9\u51fb",
                                            "\u8054\u7cfb\u4eba\u8be6\u60c5\u9875 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u8bb0\u5f55 - \u53d6\u6d88 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2 - \u66f4\u591a\u83dc\u5355 - \u5220\u9664\u8be5\u6761\u901a\u8bdd\u8bb0\u5f55");
                                }
                            }
                        });
                alertDialogBuilder.show();
            }
            /*Delete_Record*/

            if (item_id == 1) {
                // Item id 1 is passed to ContactActions together with the record from the menu
                // tag.
                ContactActions.handleContactAction(item_id, (CallRecord) actionMenu.getTag(), context);
                EventReporter.reportEvent(context, 100006);
            }
        }
    };

    /**
     * One call row. getSelectableView hands recorderLayout, the container of the recording rows,
     * to SelectionTracker.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder implements Selectable {

        @BindView(R.id.contact_calllog_type) ImageView type;
        @BindView(R.id.contact_calllog_time) TextView time;
        @BindView(R.id.contact_calllog_dur) TextView duration;
        @BindView(R.id.contact_calllog_num) TextView number;
        @BindView(R.id.contact_calllog_sim) ImageView sim;
        @BindView(R.id.contact_calllog_recorder) ImageView recorder;
        @BindView(R.id.recorder_layout) LinearLayout recorderLayout;
        @BindView(R.id.first_header) View first_header;
        @BindView(R.id.sep_line) View line;

        public MainViewHolder(ViewGroup root) {
            super(root);
            ButterKnife.bind(this, root);
            // Theme colors and the header drawable are applied once per holder here, because they
            // do not depend on the bound call.
            root.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            first_header.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.details_decor));
            line.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_line));
        }

        @Override
        public View getSelectableView() {
            return recorderLayout;
        }

        /**
         * Registers this holder with its position before anything else so the tracker can apply
         * selection state to a recycled row.
         */
        public void bindCallItem(final int position) {
            final CallRecord callItem = callItems.get(position);
            selectionTracker.select(this, position);

            // The decorative header appears only above the first call.
            if (position == 0) {
                first_header.setVisibility(View.VISIBLE);
            } else {
                first_header.setVisibility(View.GONE);
            }
            int type = callItem.getType();
            time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
            number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
            duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getBodySize());
            duration.setTextColor(ThemeManager.getThemeColor(R.color.list_right_text));

            this.number.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            time.setText(TimeUtils.getInstance().formatTime(callItem.getDate()));
            // Shows getFormattedNumber when a phone number exists, otherwise the unknown-number string.
            this.number.setText(TextUtils.isEmpty(callItem.getPhoneNumber()) ? context.getString(R.string.unknown_number) : callItem.getFormattedNumber());

            int shadow = ThemeManager.getThemeColor(R.color.text_shadow_color);
            // A shadow is applied only when the theme defines a non-zero shadow color.
            if (shadow != 0) {
                time.setShadowLayer(1.0f, 1.0f, 1.0f, ThemeManager.getThemeColor(R.color.text_shadow_color));
                this.number.setShadowLayer(1.0f, 1.0f, 1.0f, ThemeManager.getThemeColor(R.color.text_shadow_color));
                this.duration.setShadowLayer(1.0f, 1.0f, 1.0f, ThemeManager.getThemeColor(R.color.text_shadow_color));
            }
            int resId = 0;
            // Missed calls get the miss color and icon. INCOMING_TYPE falls through into default,
            // so incoming and any unlisted type get the receive icon. Outgoing and voicemail share
            // the outgoing icon.
            switch (type) {
                case CallLog.Calls.MISSED_TYPE:
                    time.setTextColor(ThemeManager.getThemeColor(R.color.miss_call_text_color));
                    resId = R.drawable.list_call_miss;
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    time.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
                default:
                    time.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
                    resId = R.drawable.list_call_receive;
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                case CallLog.Calls.VOICEMAIL_TYPE:
                    time.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
                    resId = R.drawable.list_call_outgoing;
                    break;
            }

            Bitmap res = ThemeManager.getThemeBitmap(resId);
            this.type.setImageBitmap(res);

            Bitmap simIconBitmap = null;
            // SIM slots are checked in the order 1, 2, 3, and the first match wins. An icon is
            // shown only if that slot is enabled. Otherwise null is set, which clears any icon
            // left from a recycled row.
            if (DualSimSettings.isDualSimActive()) {
                boolean isSim1 = DualSimSettings.isSimOneCall(callItem.getNumber());
                boolean isSim2 = DualSimSettings.isSimTwoCall(callItem.getNumber());
                boolean isSim3 = DualSimSettings.isSimThreeCall(callItem.getNumber());
                DualSimSettings.SimIconStyle simStyle = null;
                if (isSim1) simStyle = DualSimSettings.getSimOneStyle();
                else if (isSim2) simStyle = DualSimSettings.getSimTwoStyle();
                else if (isSim3) simStyle = DualSimSettings.getSimThreeStyle();
                if (simStyle != null) {
                    boolean enabled = isSim1 ? DualSimSettings.isSimOneEnabled() : (isSim2 ? DualSimSettings.isSimTwoEnabled() : DualSimSettings.isSimThreeEnabled());
                    if (enabled) {
                        DualSimSettings.SimSlot simSlot = isSim1? DualSimSettings.SimSlot.SIM1 : (isSim2? DualSimSettings.SimSlot.SIM2 : DualSimSettings.SimSlot.SIM3);
                        simIconBitmap = DualSimSettings.getSimSlotIcon(simSlot);
                    }
                }
            }
            sim.setImageBitmap(simIconBitmap);

            // Missed calls are labelled missed whatever their duration. Any other call with
            // duration 0 or less is shown as not connected.
            if (callItem.getType() == CallLog.Calls.MISSED_TYPE) {
                duration.setText(context.getString(R.string.calls_missed));
            } else if (callItem.getDuration() <= 0) {
                // Conversation was not connected in the first place
                duration.setText(context.getString(R.string.not_connected));
            } else {
                duration.setText(TimeUtils.getInstance().formatDuration(callItem.getDuration()));
            }

            // The listeners are replaced on every bind, so each one captures the call and position
            // of the current binding.
            itemView.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("\u8054\u7cfb\u4eba\u8be6\u60c5\u9875", "\u62e8\u53f7-\u70b9\u51fb",
                            "\u8054\u7cfb\u4eba\u8be6\u60c5\u9875 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2");
                    DialerLauncher.dialDefault(context, callItem.getPhoneNumber());
                    EventReporter.reportEvent(context, 100005);
                }
            });

            itemView.findViewById(R.id.content_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Analytics.getInstance().trackEvent("\u8054\u7cfb\u4eba\u8be6\u60c5\u9875", "\u547c\u51fa\u66f4\u591a\u83dc\u5355-\u957f\u6309",
                            "\u8054\u7cfb\u4eba\u8be6\u60c5\u9875 - call history\uff1a\u4efb\u4e00\u901a\u8bdd\u5386\u53f2");
                    // The position is saved so a later confirmed delete can shift the selection.
                    longPressPosition = position;
                    showCallMenu(callItem);
                    return true;
                }
            });

            // Recycled rows still hold the previous call's recording views, so they are cleared
            // before new ones are added.
            recorderLayout.removeAllViews();

            // The previous call in the list is passed to the matcher along with this one; it is
            // null for the first row.
            CallRecord preCallItem = position > 0 ? callItems.get(position - 1) : null;
            ArrayList<CallRecorderBean> dirRecordings = recordingManager.findMatchingRecordings(callItem, preCallItem);
            int recorderCnt = dirRecordings.size();
            if (recorderCnt > 0) {
                recorder.setVisibility(View.VISIBLE);
                for (CallRecorderBean recording : dirRecordings) {
                    View recorderHolder = inflater.inflate(R.layout.recoder_calllog_item, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    recorderLayout.addView(recorderHolder, layoutParams);

                    // The holder is not stored in a field. It stays reachable through the view tag
                    // and the listeners it installs.
                    RecorderHolder recorderHorder = new RecorderHolder(recorderHolder);
                    recorderHorder.bind(recording);
                }

                recorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the recorder icon toggles this row's selection, which targets
                        // recorderLayout through getSelectableView.
                        selectionTracker.toggle(MainViewHolder.this);
                    }
                });

                recorder.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
            } else {
                recorder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise, always on playingHolder, so
     * it must be called only while playingHolder is set.
     */
    private void updatePlayButton() {
        if (playing) {
            Drawable drawable = ThemeManager.getThemeDrawable(R.drawable.recorder_stop);
            drawable.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
            playingHolder.play_btn.setImageDrawable(drawable);
        } else {
            Drawable drawable = ThemeManager.getThemeDrawable(R.drawable.recorder_play);
            drawable.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
            playingHolder.play_btn.setImageDrawable(drawable);
        }
    }

    /**
     * Always sets the play icon on playingHolder whatever the playing flag is. The play click
     * calls it on the outgoing row before playingHolder moves to the new one.
     */
    private void resetPlayButton() {
        Drawable drawable = ThemeManager.getThemeDrawable(R.drawable.recorder_play);
        drawable.setColorFilter(ThemeManager.getThemeColor(R.color.menu_color_icon), PorterDuff.Mode.SRC_IN);
        playingHolder.play_btn.setImageDrawable(drawable);
    }
}
