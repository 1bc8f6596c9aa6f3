/*
 * Draws one tool-tip row: a button background sized to the text, a cross icon at the left, and a
 * title and value text block. Its height comes from measureHeight, which wraps the text into the
 * width left after the icon margin. Both onMeasure and onDraw call measureHeight, so the layout
 * height and the drawn size agree. The pressed state switches the background and text colors, and
 * drawableStateChanged forces that redraw.
 */
package net.bravidor.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.Skin.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class ToolTipView extends View implements ActivityListener {
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public ToolTipView(Context context, Pair<String, String> pair, int view_size) {
		super(context);
		ActivityEvents.addListener(this);

		title = pair.first;
		value = pair.second;

		setMinimumWidth(view_size);
		// Height is derived from the given width because text wrapping, and so the height, depends
		// on it.
		setMinimumHeight(measureHeight(view_size));
	}

	/**
	 * Returns the larger of two thirds of the button drawable's height and icon_size_half plus the
	 * wrapped text height. For example, a 120x90 button gives icon_size_half 40 and a floor of 60.
	 * With title 20, value 30 and margin 5, the text branch gives 40 + 55 = 95, which wins.
	 */
	private int measureHeight(int view_width) {
		int icon_size_half = ResourcesManager.getDrawableWidth(R.drawable.ic_phonepad_videotips_button) / 3;
		int left_text_width = view_width - icon_size_half / 2;
		// The text begins past three quarters of icon_size_half, the cross icon's width and one
		// margin.
		int real_margin_left = icon_size_half * 3 / 4 + ResourcesManager.getDrawableWidth(R.drawable.ic_tool_tip_cross) + DisplayUtils.real_margin;
		// Both rects start with zero height and their height() is read afterwards, so the measure
		// calls must set their bottoms for the text to count.
		Rect title_size = new Rect(real_margin_left, 0, left_text_width, 0);
		DisplayUtils.measureText(title, title_size, Font.DETAILS_LIST_TITLE);
		Rect value_size = new Rect(real_margin_left, 0, left_text_width, 0);
		DisplayUtils.measureTextFlags(value, value_size, Font.DETAILS_LIST_VALUE, 32);
		int real_text_height = (title_size.height() + value_size.height()) + DisplayUtils.real_margin;
		int real_height = Math.max(ResourcesManager.getDrawableHeight(R.drawable.ic_phonepad_videotips_button) * 2 / 3, icon_size_half + real_text_height);
		return real_height;
	}

	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	private String title = "";
	private String value = "";
	
	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onAppEvent(AppEvent msg) {
	}

	@Override
	public void onThemeChanged(boolean bPartial) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		// Invalidates so the pressed background and text color appear as soon as the press state
		// changes.
		invalidate();
		super.drawableStateChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		// Pairs with the removal in onDetachedFromWindow, so a detached row gets no theme events.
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
		final int icon_size_half = ResourcesManager.getDrawableWidth(R.drawable.ic_phonepad_videotips_button) / 3;
		final boolean pressed = isPressed();
		final int real_margin_left = icon_size_half * 3 / 4 + ResourcesManager.getDrawableWidth(R.drawable.ic_tool_tip_cross) + DisplayUtils.real_margin;
		final int left_text_width = getWidth() - icon_size_half / 2;
		// measureHeight minus icon_size_half equals the text height only when the text branch won.
		// Otherwise it is larger, taken from the button floor.
		final int real_text_height = measureHeight(getWidth())-icon_size_half;
		// Centers the text block vertically. For example, height 100 and text 55 give (45 >> 1) =
		// 22.
		final int real_top_margin = (getHeight() - real_text_height) >> 1;

		// The background is centered on the view, spans the full width and is as tall as the
		// measured height.
		DisplayUtils.drawDrawable(canvas, ResourcesManager.getDrawable(pressed ? R.drawable.ic_phonepad_videotips_button_selected : R.drawable.ic_phonepad_videotips_button),
				12,getWidth() / 2, getHeight() / 2,getWidth(), real_text_height + icon_size_half);

		DisplayUtils.drawText(canvas, title, real_margin_left, real_top_margin, left_text_width, real_top_margin + real_text_height, 0, Font.DETAILS_LIST_TITLE, pressed ? R.color.text_pressed : R.color.text_normal);
		// The cross icon is centered at x = icon_size_half / 2, halfway down the view.
		DisplayUtils.drawIcon(canvas, R.drawable.ic_tool_tip_cross, 8, icon_size_half >> 1, getHeight() >> 1);
		// Uses the same box as the title; only the font and the flag argument differ.
		DisplayUtils.drawText(canvas, value, real_margin_left, real_top_margin, left_text_width, real_top_margin + real_text_height, 34, Font.DETAILS_LIST_VALUE, pressed ? R.color.text_pressed : R.color.text_normal);
	}

	@Override
	protected void onMeasure(int wspec, int hspec) {
		// Width follows the parent spec, with the constructor's minimum as default. Height ignores
		// hspec and is always recomputed from that width.
		int desired_width = getDefaultSize(getSuggestedMinimumWidth(), wspec);
		setMeasuredDimension(desired_width, measureHeight(desired_width));
	}
}
