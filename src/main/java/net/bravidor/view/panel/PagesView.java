/*
 * Draws a horizontally centered row of page indicator dots. The selected page uses frame 0 of the
 * dot drawable and the others use frame 1. setPageInfo stores the count and selection and redraws
 * on change. setVisibleAnimated toggles visibility with optional fades. Nothing is drawn for one
 * page or fewer.
 */
package net.bravidor.view.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class PagesView extends View implements ActivityListener {
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public PagesView(Context context) {
		super(context);
		ActivityEvents.addListener(this);
		setWillNotCacheDrawing(true);
	}

	///////////////////////////////////////////////////////////////////////////
	// Static methods
	///////////////////////////////////////////////////////////////////////////
	static public int getViewHeight() {
		// Layout height for this view comes from the full height of the dot drawable.
		return ResourcesManager.getDrawableHeight(R.drawable.ic_circotp_normal);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	private int pageCount,selectedIndex;

	///////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////
	public void setPageInfo(int page_count,int selected) {
		// Redraws only when the count or the selection actually changes.
		if(selectedIndex != selected || pageCount != page_count) {
			pageCount = page_count;
			selectedIndex = selected;
			invalidate();
		}
	}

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

	public void setVisibleAnimated(boolean visible, boolean animated) {
		// Acts only on a real visibility change, so repeated calls don't restart a fade.
		if ((getVisibility() == VISIBLE) != visible) {
			if (visible) {
				setVisibility(VISIBLE);
				if (animated) {
					startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_in));
				}
			} else {
				setVisibility(INVISIBLE);
				if (animated) {
					startAnimation(ActivityEvents.loadAnimation(android.R.anim.fade_out));
				}
			}
		}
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
		if (pageCount > 1) {
			// Half the drawable's width is one dot's width, matching the two frames chosen below.
			int icon_width = ResourcesManager.getDrawableWidth(R.drawable.ic_circotp_normal)/2;
			// For example, width 300, 5 pages and dot width 20 give (300 - 100) / 2 = 100, placing
			// dots at x 100, 120 … 180.
			int horizontal_space = (getWidth() - pageCount * icon_width)/2;
			// If the dots don't fit with room to spare, none are drawn.
			if(horizontal_space>0){
				for (int i = 0; i < pageCount; i++) {
					// A selectedIndex outside 0..pageCount-1 leaves every dot in frame 1.
					DisplayUtils.drawIconFrame(canvas, R.drawable.ic_circotp_normal, 0,(i * icon_width) + horizontal_space, 0f, (i  == selectedIndex) ? 0 : 1, 2);
				}
			}
		}
	}
}
