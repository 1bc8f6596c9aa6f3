/*
 * Handles dial-pad button presses. Each button id is mapped to a DTMF tone index and a character,
 * and the tone and vibration run as background ThreadedTasks. The character is written into the
 * shared input text in AppSettings at the listener's cursor, and the listener gets the updated
 * text back. A long press on a digit may dial a speed-dial number at once. The vibrator and the
 * vibrate task are static and shared by every instance, and initResources must run before
 * vibrateIfEnabled, which uses vibrateTask without a null check.
 */
package net.bravidor.module.calllogs.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Pair;

import net.bravidor.R;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.ResourceCache;
import net.bravidor.engine.ThreadedTask;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.Analytics;
import net.bravidor.utils.AppSettings;

public class DialPadController {
    /**
     * One thread id, allocated once per class load, is used by every tone and vibrate task this
     * class starts.
     */
    private static final int threadId = ThreadedTask.allocateId();
    private static Vibrator vibrator;
    private static VibrateTask vibrateTask;
    private int mode, maxWidth = 0;
    private T9Listener listener;
    private Context context;

    /**
     * For primary, the big single-line role is chosen when the large-text resource resolves or the
     * size is anything but MEDIUM. For non-primary, the big main role is chosen only with that
     * resource or LARGE. For example, MEDIUM without the resource gives T9_LANG_SINGLE or
     * T9_LANG_MAIN.
     */
    private static FontManager.TextRole getT9Language(boolean primary) {
        return primary ? (ResourceCache.isResolved(R.bool.t9_text_large)
                || Settings2.getInstance().getDialpadSize() != Settings2.DialpadSize.MEDIUM)
                ? FontManager.TextRole.T9_LANG_SINGLE_BIG
                : FontManager.TextRole.T9_LANG_SINGLE
                : (ResourceCache.isResolved(R.bool.t9_text_large)
                || Settings2.getInstance().getDialpadSize() == Settings2.DialpadSize.LARGE)
                ? FontManager.TextRole.T9_LANG_MAIN_BIG
                : FontManager.TextRole.T9_LANG_MAIN;
    }

    /**
     * Goes big under the same test as the non-primary role in getT9Language.
     */
    private static FontManager.TextRole getAltT9Language() {
        return (ResourceCache.isResolved(R.bool.t9_text_large)
                || Settings2.getInstance().getDialpadSize() == Settings2.DialpadSize.LARGE)
                ? FontManager.TextRole.T9_LANG_ALT_BIG
                : FontManager.TextRole.T9_LANG_ALT;
    }

    /**
     * Plays one DTMF tone of toneType for 150 ms; the ToneGenerator and the strength it was built
     * for are static, so all players share them.
     */
    private static class TonePlayer extends ThreadedTask {
        private static ToneGenerator toneGenerator;
        private static Settings2.DtmfStrength lastToneMode;
        private int toneType;

        public TonePlayer(int threadId, int type) {
            super(threadId, false);
            toneType = type;
        }

        @Override
        protected Object compute() {
            return playTone();
        }

        @Override
        protected void onResult(Object result) {
            onPostResult((Void) result);
        }

        protected void onPostResult(Void result) {
        }

        protected Void playTone() {
            // Any exception, for example from building a ToneGenerator when audio is unavailable,
            // is swallowed, so a key press still updates the text.
            try {
                // Rebuilt only on first use or when the DTMF strength changed; the volume is read
                // only here, so a volume change alone keeps the old generator.
                if (toneGenerator == null
                        || lastToneMode != Settings2.getInstance().getDtmfStrength()) {
                    lastToneMode = Settings2.getInstance().getDtmfStrength();
                    // The old generator's native audio resources are released before it is
                    // replaced.
                    if (toneGenerator != null) toneGenerator.release();
                    int volume = Settings2.getInstance().getDtmfVolume();
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, volume);
                }
                // Stopping first means a quick second press cuts off the previous tone instead of
                // overlapping it.
                toneGenerator.stopTone();
                toneGenerator.startTone(toneType, 150);
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * A single instance is reused for every vibration; the duration stays 25 ms until setDuration
     * changes it.
     */
    private static class VibrateTask extends ThreadedTask {
        private long duration = 25;

        public VibrateTask(int threadId) {
            super(threadId, false);
        }

        @Override
        protected Object compute() {
            return vibrate();
        }

        @Override
        protected void onResult(Object result) {
            onPostResult((Void) result);
        }

        protected void onPostResult(Void result) {
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        protected Void vibrate() {
            try {
                // The vibrator is null after cancelVibrate; vibration is then skipped silently.
                if (vibrator != null) vibrator.vibrate(duration);
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    public DialPadController(Context context) {
        // Assigns the static vibrator, so every instance shares it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.context = context;
    }

    /** 初始化触控反馈资源 */
    public void initResources() {
        // Restores the vibrator after cancelVibrate cleared it, and creates the shared task only
        // once.
        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrateTask == null)
            vibrateTask = new VibrateTask(threadId);
    }

    /**
     * True only for 0 to 9; star and hash are excluded, so they never trigger speed dial.
     */
    private boolean isDigitKey(int view) {
        return view == R.id.id_btn_0
                || view == R.id.id_btn_1
                || view == R.id.id_btn_2
                || view == R.id.id_btn_3
                || view == R.id.id_btn_4
                || view == R.id.id_btn_5
                || view == R.id.id_btn_6
                || view == R.id.id_btn_7
                || view == R.id.id_btn_8
                || view == R.id.id_btn_9;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns false for every id.
     */
    public boolean canHandle(int view) {
        return false;
    }

    /**
     * index is the ToneGenerator tone type: 0 to 9 match TONE_DTMF_0 to 9, 10 is TONE_DTMF_S
     * (star) and 11 is TONE_DTMF_P (pound). An unknown id keeps index 0 and empty input.
     */
    public void handleKeyPress(int view, boolean longPress) {
        int index = 0;
        String input = "";

        // 解析按键
        switch (view) {
            case R.id.id_btn_1:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键1");
                index = 1;
                input = "1";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_2:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键2");
                index = 2;
                input = "2";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_3:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键3");
                index = 3;
                input = "3";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_4:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键4");
                index = 4;
                input = "4";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_5:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键5");
                index = 5;
                input = "5";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_6:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键6");
                index = 6;
                input = "6";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_7:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键7");
                index = 7;
                input = "7";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_8:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键8");
                index = 8;
                input = "8";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_9:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键9");
                index = 9;
                input = "9";
                logLongPress(input, longPress);
                break;
            case R.id.id_btn_0:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键0");
                index = 0;
                input = "0";
                // Long-pressing 0 checks the slot for the dial prefix plus "0"; if that slot has
                // no speed-dial entry, "+" is typed instead of "0".
                if (longPress) {
                    int idx = SpeedDial.parseSlotIndex(AppSettings.getInstance().getDialPrefix() + "0");
                    if (!SpeedDial.getInstance().hasEntry(idx))
                        input = "+";
                }
                break;
            case R.id.id_btn_x:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键*");
                index = 10;
                input = "*";
                // A long press on star types a comma instead.
                if (longPress)
                    input = ",";
                break;
            case R.id.id_btn_h:
                Analytics.getInstance().trackEvent("通话历史页", "拨号-点击", "通话历史页：拨号面板 - 数字键#");
                index = 11;
                input = "#";
                // Hash has no long-press variant, and logLongPress is called only for 1 to 9.
                break;
        }

        // 播放按键音
        if (!longPress && Settings2.getInstance().getDtmfStrength() != Settings2.DtmfStrength.NONE)
            new TonePlayer(threadId, index).start2();

        // 更新输入框
        int cursor = -1;
        // The cursor stays -1 when no listener is set.
        if (listener != null)
            cursor = listener.getSelectionStart();
        AppSettings.getInstance().setInputText(cursor, input);

        // 长按,检测快速拨号直接拨出
        if (longPress && mode != 1 && isDigitKey(view)) {
            int idx = SpeedDial.parseSlotIndex(AppSettings.getInstance().getDialPrefix());
            if (SpeedDial.getInstance().getEntry(idx) != null) {
                // An entry is a Pair whose second member is a Pair, and that inner Pair's second
                // member is the number string that gets dialed.
                Pair dial = SpeedDial.getInstance().getEntry(idx);
                DialerLauncher.dialDefault(context, (String) ((Pair) dial.second).second);
                // After dialing, the input is cleared and the empty text is pushed with the caret
                // at 0. Returning here skips the normal insert.
                AppSettings.getInstance().setInputText("");

                if (listener != null)
                    listener.insertText(AppSettings.getInstance().getInputText(), 0);
                return;
            }

            // 长按,槽位为0时直接拨出
            if (idx == 0) {
                DialerLauncher.dialDefault(context, null);
                AppSettings.getInstance().setInputText("");

                if (listener != null)
                    listener.insertText(AppSettings.getInstance().getInputText(), 0);
                return;
            }
        }

        // The caret goes just past the one character inserted. A cursor of 3 gives 4, and -1 (no
        // listener) gives 0.
        if (listener != null)
            listener.insertText(AppSettings.getInstance().getInputText(), cursor + 1);
    }

    public void logLongPress(String input, boolean longPress) {
        if (longPress) {
            Analytics.getInstance().trackEvent("通话历史页", "拨号-长按", "通话历史页：拨号面板 - 数字键" + input);
        }
    }

    public void setListener(T9Listener listener) {
        this.listener = listener;
    }

    /**
     * Besides cancelling, this nulls the shared vibrator, so vibrate tasks do nothing until
     * initResources or a new controller sets it again.
     */
    public void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /** 测量T9键盘最大宽度 */
    public void measureMaxWidth() {
        // The width is reset, then the widest label for digits 0 to 9 is kept. Main labels use the
        // single-line role when the second language is off and the main role when it is on.
        // Alternate labels are measured only when it is on, and empty labels are skipped.
        maxWidth = 0;
        boolean extend = Settings2.getInstance().isSecondLanguageEnabled();
        for (int i = 0; i < 10; i++) {
            String main = AppSettings.getDigitLabel(i, true, false);
            Rect r = new Rect();
            if (main.length() != 0) {
                DrawUtils.measureTextStyle(main, r, getT9Language(!extend));
                maxWidth = Math.max(maxWidth, r.width());
            }
            if (extend) {
                String ext = AppSettings.getDigitLabel(i, false, false);
                if (ext.length() != 0) {
                    DrawUtils.measureTextStyle(ext, r, getAltT9Language());
                    maxWidth = Math.max(maxWidth, r.width());
                }
            }
        }
    }

    /**
     * The duration is re-read on each call. The previous run is cancelled before restarting, so
     * fast presses restart the buzz instead of queueing. Returns whether vibration was started.
     */
    public boolean vibrateIfEnabled() {
        if (Settings2.getInstance().getVibraStrength() != Settings2.VibraStrength.NONE) {
            vibrateTask.setDuration(Settings2.getInstance().getVibraDuration());
            vibrateTask.cancel();
            vibrateTask.start2();
            return true;
        }
        return false;
    }
}
