/*
 * Fills its whole area with the theme's back color at an adjustable alpha, serving as a
 * translucent fade layer. setBackgroundAlpha keeps the red, green and blue of that color, changes
 * only the alpha, and stores the packed result in backgroundColor. onDraw then paints that stored
 * color over the canvas.
 */
package net.bravidor.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class FadeView extends View implements ActivityListener {
	/////////////////////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	private int backgroundColor;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public FadeView(Context context) {
		super(context);
	}

	///////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////
	final void setBackgroundAlpha(int alpha) {
		int color = ResourcesManager.getColor(R.color.back);
		// The alpha parameter is reused to hold the full ARGB value and is expected in 0..255. For
		// example, 128 over the back color gives that same RGB at half opacity.
		alpha = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		// Redraws only when the packed color changes, so repeated calls with the same alpha
		// trigger no invalidate.
		if (alpha != backgroundColor) {
			backgroundColor = alpha;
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
		// Only the cache is dropped here. The new theme's RGB is read on the next
		// setBackgroundAlpha call, and backgroundColor keeps the old one until then.
		destroyDrawingCache();
	}
	
	@Override
	protected void onDraw(Canvas c) {
		DisplayUtils.fillCanvas(c, backgroundColor);
	}
}
