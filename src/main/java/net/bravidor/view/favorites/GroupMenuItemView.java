/*
 * A single row of a stacked popup menu: a background image chosen by the row's position (top,
 * middle or bottom) and its highlight state, with a title drawn over it. The highlight shows while
 * the row is pressed or marked active through setActive. Both state changes invalidate, so onDraw
 * picks the matching image and text colour. Height is fixed by the background image, and width
 * comes from the parent.
 */
package net.bravidor.view.favorites;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.data.Settings.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class GroupMenuItemView extends View implements ActivityListener {

	public static enum Align {
		TOP,
		BODY,
		BOTTOM
	};
	
	private String title;
	private Align align;
	private boolean active;
	
	public GroupMenuItemView(Context context, Align align, String title) {
		super(context);
		this.align = align;
		this.title = title;
		// Sized from the non-highlighted image, since active is still false and the view is not
		// yet pressed.
		setMinimumHeight(ResourcesManager.getImageHeight(getAlignBitmap()));
		setWillNotCacheDrawing(true);
		ActivityEvents.register(this);
	}

	private int getAlignBitmap() {
		// Top, middle and bottom rows each have a normal and a highlighted image, six in all.
		boolean highlight = isPressed() || active;
		switch (align) {
			case TOP:
				return highlight?2130838236:2130838232;
			case BODY:
				return highlight?2130838220:2130838216;
			case BOTTOM:
				return highlight?2130838228:2130838224;
		}
		return 0;
	}
	
	private int getCanvasSize() {
		// Extra height of the top image over the middle one, e.g. 60 - 48 = 12. onDraw uses it as
		// a side inset and as a downward shift of the title for TOP rows.
		return ResourcesManager.getImageHeight(2130838232)-
				ResourcesManager.getImageHeight(2130838216);
	}

	@Override
	public void onAppEvent(AppEvent event) {
		
	}

	@Override
	public void onDrawingCacheReset(boolean autoscroll) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		invalidate();
		super.drawableStateChanged();
	}
	
	@Override
	protected void onAttachedToWindow() {
		ActivityEvents.register(this);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ActivityEvents.unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		int canvasSize = getCanvasSize();
		//绘制背景
		DisplayUtils.drawImageToWidth(canvas, getAlignBitmap(), 0, 0, 0, getWidth());
		//绘制标题
		DisplayUtils.drawText(canvas, title, DisplayUtils.paddingHorizontal+canvasSize, DisplayUtils.paddingVertical+(align==Align.TOP?canvasSize:0), 
				getWidth()-canvasSize-DisplayUtils.paddingHorizontal, (align==Align.TOP?canvasSize:0) + ResourcesManager.getImageHeight(2130838216)-DisplayUtils.paddingVertical, 
				28, Font.GROUP_NAME, (isPressed() || active)?2131558498:2131558495);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores the parent's spec and is always the minimum height set from the
		// background image.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),getSuggestedMinimumHeight());
	}
	
	public void setActive(boolean active) {
		// Skips invalidate when nothing changes, since drawableStateChanged in the popup layout
		// calls this for every row.
		if (this.active!=active) {
			this.active = active;
			invalidate();
		}
	}
	
}
