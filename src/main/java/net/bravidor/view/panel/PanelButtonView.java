/*
 * Draws a fixed-size panel button whose size is that of its background drawable. The background is
 * drawn only while the button is enabled and pressed or selected. The IconPanel icon set through
 * setStates is always drawn via DataHelper. Press and select changes redraw through
 * drawableStateChanged. The button is registered for theme events while attached.
 */
package net.bravidor.view.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.DataHelper;
import net.bravidor.data.DataHelper.IconPanel;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class PanelButtonView extends View implements ActivityListener {
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private IconPanel panel;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public PanelButtonView(Context context, boolean visible) {
		super(context);
		ActivityEvents.addListener(this);

		// onMeasure returns exactly this minimum size and ignores the parent's specs.
		setMinimumWidth(ResourcesManager.getDrawableWidth(R.drawable.ic_panesbuttons_background));
		setMinimumHeight(ResourcesManager.getDrawableHeight(R.drawable.ic_panesbuttons_background));

		setWillNotCacheDrawing(true);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onAppEvent(AppEvent msg) {
	}

	@Override
	public void onThemeChanged(boolean partial) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		// Invalidates so the highlight follows press and selection changes at once.
		invalidate();
		super.drawableStateChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		ActivityEvents.addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ActivityEvents.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x_pos = getWidth() / 2;
		// The icon is anchored at the horizontal center and at the bottom edge.
		int y_pos = getHeight();
		// Selected counts as pressed, so a selected button keeps its highlight after the touch
		// ends.
		boolean pressed = isPressed() || isSelected();
		// A disabled button never shows the background, even when selected.
		if (isEnabled() && pressed) {
			DisplayUtils.drawIcon(canvas, R.drawable.ic_panesbuttons_background, 0, 0f, 0f);
		}
		// Pressed and enabled are both passed on, so DataHelper picks the icon look from them.
		DataHelper.drawIcon(canvas, panel, x_pos, y_pos, pressed, isEnabled());
	}

	@Override
	protected void onMeasure(int wspec, int hspec) {
		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getRealHeight(){
		// Same value as the minimum height set in the constructor, without needing a measure pass.
		return ResourcesManager.getDrawableHeight(R.drawable.ic_panesbuttons_background);
	}
	
	public int getRealWidth(){
		return ResourcesManager.getDrawableWidth(R.drawable.ic_panesbuttons_background);
	}

	public void setStates(IconPanel icon) {
		panel = icon;
		// Clears any press left over from the previous icon before redrawing with the new one.
		setPressed(false);
		invalidate();
	}
}
