/*
 * Drives the call recorder end to end under Robolectric: the recorder service reacts to shadow
 * telephony states, a floating button overlay starts recording, and RecordingManager lists the
 * saved files. AmrMediaRecorder overrides the recorder's start to write a real AMR file, so the
 * recording has a length to measure. Each test first resets the RecordingManager and
 * FloatingRecordButton singletons and fakes mounted storage with free space and overlay
 * permission, then either plays a call through or seeds recording files and opens the settings
 * screen that lists them.
 */
package net.bravidor.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.calllog.CallRecord;
import net.bravidor.engine.ContactActions;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.widget.WavePulseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallRecorderTest.AmrMediaRecorder.class)
public class CallRecorderTest {

    /** The device's recorder: once started, its output file holds 10 s of AMR audio (500 frames of 20 ms). */
    @Implements(MediaRecorder.class)
    public static class AmrMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // The base start runs first so the shadow records the started state; the file goes to
            // the output path the app set before starting.
            super.start();
            try {
                writeAmr(new File(getOutputPath()), 500);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Writes the six-byte header, then 32-byte frames of 0x3C followed by zeros: 500 frames make 6
     * + 16000 = 16006 bytes, and 150 frames last 3 s.
     */
    static void writeAmr(File file, int frames) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[32];
            frame[0] = 0x3C;
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }

    private Application app;

    @Before
    public void newProcess() throws Exception {
        // Clearing these fields makes each test build fresh singletons that read the storage set
        // up below.
        for (Class<?> type : new Class<?>[]{RecordingManager.class, FloatingRecordButton.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts (total, free, available) for the external storage root so a
        // free-space query there finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        // The floating button is a window overlay, which needs overlay permission to be added
        // through the window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static WavePulseView floatingButton(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the views added through the window manager's shadow; null means no button, which
        // the tests use to check it was removed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof WavePulseView) {
                return (WavePulseView) view;
            }
        }
        return null;
    }

    /** With the recorder on, a call is recorded from the floating button; the file is listed and found for the call. */
    @Test
    public void aCallRecordedWithTheFloatingButtonIsSavedAndMatchesItsCall() {
        Robolectric.buildService(TelService.class).create().startCommand(0, 1);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        long ringStart = System.currentTimeMillis();
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        WavePulseView button = floatingButton(app);
        assertNotNull("the floating button shows during the call", button);
        // The click starts the recorder, and AmrMediaRecorder writes its 10 s file at that moment.
        button.performClick();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Idling runs the work posted when the call ended before the recordings are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, floatingButton(app));
        List<CallRecorderBean> recordings = RecordingManager.getInstance(app).getRecordings();
        assertEquals(1, recordings.size());
        CallRecorderBean recording = recordings.get(0);
        assertEquals("5550123", recording.number);
        assertEquals("0", recording.type);
        assertTrue(recording.file.getName(), recording.time >= ringStart && recording.endTime >= ringStart);
        // 9999 ms appears in the notification below as 09s, whole seconds in two digits.
        assertEquals(9999, recording.duration);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString();
        assertEquals(app.getString(R.string.recorder_duration, "09s"), text);

        // The contact's call history asks for the recordings of this call (its phone number).
        CallRecord call = new CallRecord(1, ringStart + 500, 10, CallLog.Calls.INCOMING_TYPE, "5550123", "");
        // The call record has the same number and a time 500 ms after the ring began; matching
        // must return exactly the one recording.
        assertEquals(recordings, RecordingManager.getInstance(app).findMatchingRecordings(call, null));
    }

    /** A call hung up while recording, then a missed call: the missed call records nothing and announces nothing. */
    @Test
    public void aMissedCallAfterARecordedCallAnnouncesNoRecording() {
        Robolectric.buildService(TelService.class).create().startCommand(0, 1);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        floatingButton(app).performClick();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        String saved = app.getString(R.string.recorder_successful);
        // The first call's save toast is kept to show that the missed call adds no toast of its
        // own.
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550124");
        // RINGING straight to IDLE with no OFFHOOK makes this a missed call.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertEquals(1, RecordingManager.getInstance(app).getRecordings().size());
    }

    /** Settings -> call recorder (category 9, as the assistant opens it, and its row 701), three recordings saved before. */
    private PrefsCallRecorderActivity openRecorderScreen() throws Exception {
        // Seeds the recordings directory with three 3 s files; each name joins a number, a type
        // code and two millisecond times with dashes.
        File dir = new File(Environment.getExternalStorageDirectory(), "PixelPhone/callRecorder");
        dir.mkdirs();
        writeAmr(new File(dir, "5550177-1-1700000000000-1699999990000.amr"), 150);
        writeAmr(new File(dir, "5550188-7-1700000000000-1699999990000.amr"), 150);
        writeAmr(new File(dir, "5550199-0-1600000000000-1599999990000.amr"), 150);

        ContactActions.openSettings(SettingsFromLauncher.startMain(), 9);
        // clickRow returns the intent the settings row would start, and setup() then brings the
        // recorder screen to resumed.
        Intent recorder = SettingsFromLauncher.clickRow(SettingsFromLauncher.startNextSettings(9), 701);
        return Robolectric.buildActivity(PrefsCallRecorderActivity.class, recorder).setup().get();
    }

    /** Settings -> call recorder: the saved recordings are listed, and the switch starts the recorder service. */
    @Test
    public void theRecorderScreenListsRecordingsAndItsSwitchStartsTheService() throws Exception {
        PrefsCallRecorderActivity activity = openRecorderScreen();
        ListView list = (ListView) activity.findViewById(R.id.lv_call_recorder_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // getView with no convertView inflates a new row for position 0, so its texts can be read
        // without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5550177", ((TextView) row.findViewById(R.id.num_type)).getText().toString());
        assertEquals(activity.getString(R.string.calls_outgoing), ((TextView) row.findViewById(R.id.type)).getText().toString());

        activity.findViewById(R.id.cb_main_isOpen).performClick();
        // getNextStartedService takes the oldest start request recorded by the shadow application.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TelService.class.getName(), started.getComponent().getClassName());
    }

    /** A playback error on the recorder screen ends the playing; the next tap plays the recording again. */
    @Test
    public void aRecordingThatFailsWhilePlayingPlaysAgainOnTheNextTap() throws Exception {
        ListView list = (ListView) openRecorderScreen().findViewById(R.id.lv_call_recorder_list);
        File file = RecordingManager.getInstance(app).getRecordings().get(0).file;
        // Registers the first recording's path with a 2000 ms duration and no preparation delay,
        // so the shadow player can prepare it instead of failing on unknown media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player created, in order, so a second tap can be seen to
        // build a new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View play = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_play);

        play.performClick();
        // Simulates a playback error on the first player while it plays.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The same row view is tapped again, so the check covers the screen's play state after the
        // error.
        play.performClick();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
