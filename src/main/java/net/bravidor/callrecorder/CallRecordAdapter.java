/*
 * Binds the recordings held by RecordingManager to list rows and plays one recording at a time
 * through a single shared MediaPlayer. Each row's play button calls togglePlayback. That method
 * first resets the row that was active before, then either pauses through pausePlayback or starts
 * through startPlayback, keeping each bean's playing flag and the row icons in step with the
 * player. pausePlayback saves the offset in playPosition and releases the player, so resuming the
 * same row builds a new player and seeks back. getView redraws every row's icon from the playing
 * flag, so recycled rows show the current state.
 */
package net.bravidor.callrecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import net.bravidor.R;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ResourceCache;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;

public class CallRecordAdapter extends BaseAdapter {
    private int iconSize;
    private Context context;
    /**
     * Index of the row last toggled, or -1 when none. startPlayback compares it with the clicked
     * row to decide whether to resume from playPosition, and the activity resets it to -1 after a
     * delete because positions shift.
     */
    public int selectedPosition = -1;
    /**
     * Icon of the row last toggled, kept so togglePlayback can turn it back to the play icon when
     * another row is started.
     */
    public ImageView playingIcon;
    /**
     * Counts play-button clicks; togglePlayback skips resetting the previous row on the first
     * click, when playingIcon is still unset, and the activity puts it back to 0 in onDestroy.
     */
    public int clickCount = 0;
    public ImageView clickedIcon;
    /**
     * The one player shared by every row. It is null whenever nothing is loaded, because pausing,
     * completion, errors and failed starts all release it and set it to null.
     */
    public MediaPlayer player;
    /**
     * Offset in milliseconds saved by pausePlayback. startPlayback uses it only when the same row
     * is started again, and completion and errors set it to 0.
     */
    public int playPosition;
    public Bitmap playIcon;
    public Bitmap stopIcon;
    private final int screenWidth;
    private final float primaryTextSize;
    private final float secondaryTextSize;
    private final float density;

    public CallRecordAdapter(List<CallRecorderBean> listCallRecord, Context context) {
        this.context = context;
        this.playIcon = ResourceCache.getBitmap(R.mipmap.play);
        this.stopIcon = ResourceCache.getBitmap(R.mipmap.stop_play);
        // Display width in pixels, used by getView to cap the width of the number text.
        screenWidth = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        primaryTextSize = FontManager.getTitleSize();
        secondaryTextSize = FontManager.getSubSize();
        density = this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Handles a click on a row's play button. Example: row 2 is playing and row 5 is clicked. Row
     * 2's flag is cleared and its icon reset; row 5 is not playing, so it gets the stop icon, and
     * startPlayback stops the old player and plays row 5's file.
     */
    private void togglePlayback(ImageView imageView, int position) {
        clickedIcon = imageView;
        List<CallRecorderBean> recordings = RecordingManager.getInstance(context).getRecordings();
        clickCount++;
        String file = recordings.get(position).file.getAbsolutePath();
        // On the first click there is no earlier icon to reset, so a clickCount of 1 skips this.
        // The bounds check guards against a list that shrank since the last toggle.
        if (selectedPosition != position && clickCount != 1) {
            if (selectedPosition >= 0 && selectedPosition < recordings.size()) {
                recordings.get(selectedPosition).playing = false;
                playingIcon.setImageBitmap(playIcon);
                playingIcon.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            }
        }

        CallRecorderBean callRecorderBean = recordings.get(position);
        // A playing row is paused. Otherwise the stop icon is shown before starting, and
        // startPlayback turns it back to play if the start fails.
        if (callRecorderBean.playing) {
            imageView.setImageBitmap(playIcon);
            imageView.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            pausePlayback();
        } else {
            imageView.setImageBitmap(stopIcon);
            imageView.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            startPlayback(file, imageView, position, callRecorderBean);
        }
        // The new flag is true only when the row was stopped and a player now exists. Example: a
        // stopped row whose file fails to open leaves player null, so the flag stays false, while
        // a playing row always becomes false.
        recordings.get(position).playing = !recordings.get(position).playing && player != null;
        // Recorded so the next click can resume this row at playPosition or reset its icon.
        selectedPosition = position;
        playingIcon = imageView;
    }

    private void startPlayback(String file, final ImageView imageView, int position, final CallRecorderBean callRecorderBean) {
        if (player == null) {
            player = new MediaPlayer();
        }
        // A player still playing, such as one started for another row, is stopped and replaced by
        // a fresh one before the new file is set.
        if (player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
            player = new MediaPlayer();
        }
        // Failures are logged, the player is released and the row returns to the play icon.
        boolean started = false;
        try {
            player.setDataSource(file);
            player.prepare();
            // selectedPosition still holds the previous click here, so the seek happens only when
            // the same row is started again. Example: pausing row 3 at 42000 ms and then clicking
            // row 3 seeks to 42000, while clicking row 4 starts from the beginning.
            if (selectedPosition == position) {
                player.seekTo(playPosition);
            }
            player.start();
            started = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!started) {
            player.release();
            player = null;
            imageView.setImageBitmap(playIcon);
            imageView.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            return;
        }
        // Completion ends the row's playback: the flag, the saved offset and the player are
        // cleared, and the icon goes back to play.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callRecorderBean.playing = false;
                playPosition = 0;
                // The player may already be null here, because the error listener below releases
                // it before completion is reported.
                if (player != null) {
                    player.release();
                    player = null;
                }
                imageView.setImageBitmap(playIcon);
                imageView.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            }
        });
        // Returning false makes MediaPlayer report completion afterwards, which resets the row's
        // flag and icon. The offset is cleared so a later start of this row does not seek.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playPosition = 0;
                player.release();
                player = null;
                return false;
            }
        });
    }

    /**
     * Saves the current offset into playPosition before releasing the player, so the next
     * startPlayback for the same row can seek back to it. Does nothing when there is no player;
     * callers set icons and flags themselves.
     */
    public void pausePlayback() {
        if (player != null) {
            player.pause();
            playPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @Override
    public int getCount() {
        // The play and stop icons are rescaled to the theme's icon size each time the count is
        // asked for, so getView draws them at that size.
        iconSize = ViewUtil.dipToPx(context, ThemeManager.getThemeInteger(R.integer.call_recorder_icon_size));
        if (playIcon != null) {
            playIcon = ViewUtil.scaleBitmap(playIcon, iconSize);
        }
        if (stopIcon != null) {
            stopIcon = ViewUtil.scaleBitmap(stopIcon, iconSize);
        }
        // The count is read from RecordingManager every time, so removals from that list show
        // after notifyDataSetChanged.
        return RecordingManager.getInstance(context).getRecordings().size();
    }

    @Override
    public Object getItem(int position) {
        return RecordingManager.getInstance(context).getRecordings().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CallRecorderBean bean = (CallRecorderBean) RecordingManager.getInstance(context).getRecordings().get(position);
        // A row is inflated and styled only when none is recycled; the holder caches its views in
        // the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_list_item, null);
            convertView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            holder.numberText = (TextView) convertView.findViewById(R.id.num_type);
            holder.typeText = (TextView) convertView.findViewById(R.id.type);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_time);
            holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play);

            holder.numberText.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            holder.typeText.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            holder.dateText.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));

            // There is one listener per inflated row. It reads the position from the button's tag,
            // which is reset on every bind, so a recycled row toggles the recording it now shows.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView iv = (ImageView) v;
                    togglePlayback(iv, (Integer) v.getTag());
                }
            });
            holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryTextSize);
            holder.typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryTextSize);
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryTextSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.playButton.setTag(position);
        // The icon follows the bean's playing flag, so rows scrolled back into view show the
        // current state.
        holder.playButton.setImageBitmap(bean.playing ? stopIcon : playIcon);
        holder.playButton.getDrawable().setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
        String formattedDate = MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss}", new Date(bean.time));
        // Type "0" is shown as incoming; any other value is shown as outgoing.
        String type = bean.type.equals("0") ? context.getString(R.string.calls_incoming) : context.getString(R.string.calls_outgoing);
        // Duration is stored in milliseconds and formatted in whole seconds, so 95500 becomes 95.
        String formattedDuration = RecorderHelper.formatDuration((int) (bean.duration / 1000L));
        Pair pair = ContactSearch.findBestPhoneContact(bean.number);
        // A matched contact shows as name(number); otherwise the bare number is shown.
        String info = ((pair == null) ? bean.number : (((Contact) pair.first).getName() + "(" + bean.number + ")"));
        holder.numberText.setText(info);
        holder.typeText.setText(type);
        holder.dateText.setText(formattedDate + "    " + formattedDuration);

        // Limit the number text so it leaves room for the call type label
        int textLength = (int) Math.max(holder.typeText.getPaint().measureText(context.getString(R.string.calls_incoming)), holder.typeText.getPaint().measureText(context.getString(R.string.calls_outgoing)));
        int number1Width = (int) holder.numberText.getPaint().measureText(info);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.numberText.getLayoutParams();
        // The number may take the screen width minus a 100 dip margin and minus the wider of the
        // two type labels. Example: a 1080 px screen, a margin that comes to 300 px and a 150 px
        // label leave 630 px, so 700 px of text is capped to 630 and 500 px wraps its content. The
        // else branch undoes a cap left on a recycled row.
        if (number1Width > screenWidth - ViewUtil.dipToPx(context, 100.0F) - textLength) {
            layoutParams.width = screenWidth - ViewUtil.dipToPx(context, 100.0F) - textLength;
            holder.numberText.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.numberText.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * Caches a row's views in its tag so getView need not look them up again.
     */
    public static class ViewHolder {
        public TextView numberText, typeText, dateText;
        public ImageView playButton;
    }
}
