/*
 * Works as a translucent overlay that shows a ToolTip's items as a vertically centered stack of
 * ToolTipView rows. setToolTip fetches the title/value pairs from DataManager, rebuilds the
 * children, stacks them with layoutTooltips and fades them in; passing null hides the overlay.
 * Each tapped row fades out and is marked selected. Once every row is selected, DataManager's
 * current tool tip is set done. Touches are consumed so nothing behind it reacts.
 */
package net.bravidor.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.data.DataManager;
import net.bravidor.data.DataManager.ToolTip;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class ToolTipsLayout extends FrameLayout implements View.OnClickListener, ActivityListener {
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public ToolTipsLayout(Context context) {
		super(context);
		// FrameLayout skips onDraw by default; this enables the translucent backdrop.
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		// Starts hidden; setToolTip reads this visibility to decide whether anything changed.
		setVisibility(INVISIBLE);
	}

	private void layoutTooltips(int width, int height) {
		final int childs = getChildCount();
		// There is nothing to place until the layout has a size and at least one child.
		if (width == 0 || height == 0 || childs == 0) {
			return;
		}
		// Total stack height is one divider between each pair of rows plus every row's height. For
		// example, three rows of 100 with divider 10 give 320, so in a 600-high layout the first
		// row starts at (280 >> 1) = 140.
		int real_v_spacing = DisplayUtils.real_divider * (childs - 1);
		for(int i=0;i<childs;++i){
			// Uses each child's current laid-out height. onLayout calls this method again after
			// every layout pass with the measured sizes.
			real_v_spacing += getChildAt(i).getHeight();
		}
		int real_top_margin = (height-real_v_spacing)>>1;

		for(int i=0;i<childs;++i){
			View v = getChildAt(i);
			int cur_height = v.getHeight();
			// Each row spans the full width. If the rows are taller than the layout,
			// real_top_margin goes negative and the stack starts above the top.
			v.layout(0, real_top_margin, width, real_top_margin+cur_height);
			real_top_margin+=DisplayUtils.real_divider+cur_height;
		}
	}

	public void setToolTip(ToolTip tips, boolean animated) {
		// Ignored until laid out, since row width and stacking use this view's size.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		boolean show = tips != null;
		boolean tips_show = getVisibility() == VISIBLE;
		// Skips when visibility already matches the request and, if showing, the same ToolTip
		// object is already displayed.
		if (tips_show == show && (!show || tooltip == tips)) {
			// Nothing changed, nothing to do here
			return;
		}

		tooltip = tips;
		final boolean show_tips = show;
		if (show_tips) {
			// Old rows are removed without requesting a layout; the new rows are positioned
			// directly below.
			removeAllViewsInLayout();

			ArrayList<Pair<String, String>> tooltips = new ArrayList<Pair<String, String>>();
			DataManager.getToolTipItems(tooltip, tooltips);

			// Each row gets the smaller of width and height as its minimum width.
			int size = Math.min(getWidth(), getHeight());

			for (Pair<String, String> tip : tooltips) {
				ToolTipView tip_view = new ToolTipView(getContext(), tip, size);
				tip_view.setOnClickListener(this);
				addView(tip_view);
			}

			layoutTooltips(getWidth(), getHeight());
			setVisibility(VISIBLE);
			if (animated) {
				Animation an = ActivityEvents.loadAnimation(android.R.anim.fade_in);
				// Overlay fades in after 500 ms. Rows follow at 750 ms plus 150 ms per index, so
				// the third row (i = 2) starts at 1050 ms.
				an.setStartOffset(500);
				startAnimation(an);
			}

			int childs = getChildCount();
			for (int i = 0; i < childs; ++i) {
				View v = getChildAt(i);
				Animation an = ActivityEvents.loadAnimation(android.R.anim.fade_in);
				an.setStartOffset(750 + 150 * i);
				v.startAnimation(an);
			}
		} else {
			setVisibility(INVISIBLE);
			if (animated) {
				Animation an = ActivityEvents.loadAnimation(android.R.anim.fade_out);
				startAnimation(an);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	private ToolTip tooltip;

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onAppEvent(AppEvent msg) {
	}

	@Override
	public void onThemeChanged(boolean partial) {
		destroyDrawingCache();
	}

	/**
	 * Unlike the views that register on attach, this one is registered only through explicit calls
	 * here.
	 */
	public void setListenerEnabled(boolean enabled) {
		if (enabled) {
			ActivityEvents.addListener(this);
		} else {
			ActivityEvents.removeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		v.setSelected(true);
		// INVISIBLE keeps the row in the stack because layoutTooltips ignores visibility, so the
		// remaining rows do not shift.
		v.setVisibility(INVISIBLE);
		Animation an = ActivityEvents.loadAnimation(android.R.anim.fade_out);
		v.startAnimation(an);
		// once every child is selected, the current tool tip is done
		for (int i = 0, length = getChildCount(); i < length; ++i) {
			if (!getChildAt(i).isSelected()) {
				return;
			}
		}
		// Marks the tool tip DataManager reports as current, not the tooltip field.
		DataManager.setToolTipDone(DataManager.getCurrentToolTip(), true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int hicolor = ResourcesManager.getColor(R.color.back);
		// Alpha 156 of 255, about 61 percent opaque. The color is re-read on each draw so a theme
		// change applies.
		hicolor = Color.argb(156, Color.red(hicolor), Color.green(hicolor), Color.blue(hicolor));
		DisplayUtils.fillRect(canvas, hicolor, 0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-stacks the children after FrameLayout's own placement, replacing its default
		// positions.
		layoutTooltips(r - l, b - t);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// To block any touchs comes to parent layout
		return true;
	}
}
