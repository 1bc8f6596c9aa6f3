/*
 * Draws a contact's avatar bitmap centred in the view, or a fixed default image when no bitmap is
 * available, and covers the view with a filled rectangle while it is pressed. The bitmap is
 * fetched lazily in onDraw at the view's current size. It is kept until bind, a size change or an
 * ON_DESTROY app event releases it to BitmapManager and invalidates the view, so the next draw
 * fetches it again. The view registers with ActivityEvents when constructed and when attached, and
 * unregisters when detached.
 */
package net.bravidor.view.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.BitmapManager;
import net.bravidor.engine.Call;
import net.bravidor.engine.Contact;
import net.bravidor.engine.ContactsAvatarManager;
import net.bravidor.engine.ContactsAvatarManager.ScaleType;
import net.bravidor.engine.DisplayUtils;

public class DetailsAvatarView extends View implements ActivityListener {

	private Contact contact;
	private Call call;
	/**
	 * Cached avatar scaled to the current size; null makes the next onDraw try to fetch it again,
	 * but only while a contact is bound.
	 */
	private Bitmap bitmap;
	
	public DetailsAvatarView(Context context) {
		super(context);
		ActivityEvents.register(this);
		setWillNotCacheDrawing(true);
	}
	
	/** 强制释放Bitmap缓存.*/
	private void releaseBitmap() {
		if (bitmap!=null) {
			BitmapManager.release(bitmap);
		}
		// Cleared even if it was already null, so invalidate always leads to a draw that reloads
		// the avatar.
		bitmap = null;
		invalidate();
	}
	
	/** 关联View与Item.*/
	public void bind(Contact contact, Call call) {
		this.contact = contact;
		this.call = call;
		releaseBitmap();
	}

	@Override
	public void onAppEvent(AppEvent event) {
		if (event == AppEvent.ON_DESTROY) {
			releaseBitmap();
		}
	}

	@Override
	public void onDrawingCacheReset(boolean autoscroll) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		// Redraws on each pressed-state change so the highlight rectangle drawn in onDraw appears
		// and disappears.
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
		
		if (bitmap==null && contact!=null) {
			bitmap = ContactsAvatarManager.getAvatar(contact, getWidth(), getHeight(), ScaleType.RESIZE_TYPE_PROP_OUTER);
		}
		
		if (bitmap!=null) {
			// The >>1 shifts halve width and height, giving the centre point, e.g. a 96x80 view
			// centres at (48, 40).
			DisplayUtils.drawBitmap(canvas, bitmap, 12, getWidth()>>1, getHeight()>>1);
		} else {
			//若未找到头像，则绘制默认联系人图标
			DisplayUtils.drawImage(canvas, 2130837838, 12, getWidth()>>1, getHeight()>>1);
		}
		//点击高亮
		if (isPressed()) {
			DisplayUtils.drawRect(canvas, 2131623994, 0, 0, getWidth(), getHeight());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The cached bitmap was sized for the old width and height, so it is released and reloaded
		// at the new size on the next draw.
		releaseBitmap();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
