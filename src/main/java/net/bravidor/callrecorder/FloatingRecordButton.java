/*
 * Manages one overlay window that holds a draggable button, which the call recorder shows and
 * hides for each call. A tap toggles the public paused flag, swaps the icon and reports the new
 * flag to the registered OnPauseToggleListener, but only when external storage is mounted and at
 * least 5% of it is free. Drags move the window while keeping it on screen. hide() stores the last
 * position in preferences and show2() restores it. Both skip the overlay calls on API 23 and above
 * unless drawing over other apps is allowed.
 */
package net.bravidor.callrecorder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.dalneno.common.prefs.Preferences;

import net.bravidor.R;
import net.bravidor.widget.WavePulseView;

public class FloatingRecordButton {

	private final WavePulseView mButton;
	private WindowManager mWindowManager;
	private LayoutParams mParams;
	private Context mContext;

	private static FloatingRecordButton instance = null;

	/**
	 * Creates the instance lazily; the context from the first call is kept for the life of the
	 * process, and later contexts are ignored.
	 */
	public static FloatingRecordButton getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingRecordButton(context);
		}
		return instance;
	}

	private FloatingRecordButton(Context context) {

		mContext = context;

		mButton = new WavePulseView(mContext);
		mButton.setBtnDrawable(mContext.getResources().getDrawable(R.drawable.call_recorder_button));

		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		final Display display = mWindowManager.getDefaultDisplay();
		// The default spot is the right screen edge, two thirds of the way down; a 1080x1920
		// display gives x 1080 and y 1280.
		mDefaultX = display.getWidth();
		mDefaultY = (int) (display.getHeight() / 1.5);

		mParams = new LayoutParams();
		mParams.width = ViewUtil.dipToPx(mContext, 100f);
		mParams.height = ViewUtil.dipToPx(mContext, 100f);
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.x = mDefaultX;
		mParams.y = mDefaultY;
		// Not focusable, so the call screen keeps key input. TYPE_PHONE lets the window sit above
		// other apps.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.format = PixelFormat.TRANSLUCENT;

		mButton.setOnTouchListener(new DragTouchListener());
		mButton.setOnClickListener(new ButtonClickListener());
	}

	public void show2() {
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(mContext)) {
			// Removing first prevents adding the same view twice when show2 runs again while
			// visible, such as on repeated OFFHOOK events.
			if (mButton.getParent() != null) {
				mWindowManager.removeView(mButton);
			}
			mShown = true;
			mParams.x = Preferences.getInt(mContext, recorder_button_x, mDefaultX);
			mParams.y = Preferences.getInt(mContext, recorder_button_y, mDefaultY);
			try {
				// Failures from addView are ignored, and mShown stays true.
				mWindowManager.addView(mButton, mParams);
			} catch (Exception e) {
			}
		}
	}

	public interface OnPauseToggleListener {
		void onStateChanged(Boolean pause);
	}

	private static String recorder_button_x = "recorder_button_x";
	private static String recorder_button_y = "recorder_button_y";
	private int mDefaultX = 0;
	private int mDefaultY = 0;

	/**
	 * True while recording is on; hide() resets it to false.
	 */
	public boolean paused = false;
	private boolean mShown = false;
	private OnPauseToggleListener onPauseToggleListener;
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(mContext, R.string.sdcard_unexist, Toast.LENGTH_LONG).show();
				return;
			}
			// For example, 2 free of 64 total gives about 0.031, which is below 0.05, so the tap
			// is refused and the flag is left unchanged.
			double v1=ViewUtil.getAvailableSize();
			double v2=ViewUtil.getTotalSize();
			if(v1/v2<0.05){
				Toast.makeText(mContext, R.string.sdcard_low_memory, Toast.LENGTH_LONG).show();
				return;
			}
			paused = !paused;
			mButton.setBtnDrawable(mContext.getResources().getDrawable(paused ? R.drawable.call_recorder_button_pause
					: R.drawable.call_recorder_button));
			if (onPauseToggleListener != null) {
				onPauseToggleListener.onStateChanged(paused);
			}
		}
	}

	/**
	 * Moves the window by the pointer delta since the previous event. downRawX/Y are therefore
	 * updated after each move, while startRawX/Y keep the original press point.
	 */
	private class DragTouchListener implements View.OnTouchListener {

		private float downRawX;
		private float downRawY;
		private float startRawX;
		private float startRawY;
		private long downTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!mShown) {
				return false;
			}
			boolean returnValue = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				startRawX = downRawX;
				startRawY = downRawY;
				break;
			case MotionEvent.ACTION_UP:
				final float rawX = event.getRawX();
				final float rawY = event.getRawY();
				// Returning true on release consumes the event, so no click fires. A release
				// counts as a tap only within 300 ms and 5 pixels of the press; a 6-pixel slide is
				// treated as a drag.
				if (System.currentTimeMillis() - downTime > 300 || Math.abs(rawX - startRawX) > 5 || Math.abs(rawY - startRawY) > 5) {
					returnValue = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = event.getRawX();
				final float y = event.getRawY();
				final float moveX = x - downRawX;
				final float moveY = y - downRawY;
				mParams.x += moveX;
				mParams.y += moveY;
				Display display = mWindowManager.getDefaultDisplay();
				// The largest x and y that keep the whole button on screen.
				int dw = display.getWidth() - mButton.getWidth();
				int dh = display.getHeight() - mButton.getHeight();
				if (mParams.x <= 0) {
					mParams.x = 0;
				}
				if (mParams.y <= 0) {
					mParams.y = 0;
				}
				if (mParams.x >= dw) {
					mParams.x = dw;
				}
				if (mParams.y >= dh) {
					mParams.y = dh;
				}
				mWindowManager.updateViewLayout(mButton, mParams);
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				break;
			}
			return returnValue;
		}
	}

	/**
	 * Clears mShown first so late touch events are ignored. When the view is attached, it resets
	 * the icon and paused flag and saves the position taken from the view's current layout params.
	 */
	public void hide() {
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(mContext)) {
			mShown = false;
			if (mButton != null && mButton.getParent() != null) {
				mWindowManager.removeView(mButton);
				paused = false;
				mButton.setBtnDrawable(mContext.getResources().getDrawable(R.drawable.call_recorder_button));
				LayoutParams params = (LayoutParams) mButton.getLayoutParams();
				Preferences.putInt(mContext, recorder_button_x, params.x);
				Preferences.putInt(mContext, recorder_button_y, params.y);
			}
		}
	}

	public void setListener(OnPauseToggleListener listener) {
		onPauseToggleListener = listener;
	}
}
