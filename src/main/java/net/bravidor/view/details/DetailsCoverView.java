/*
 * Draws the header of a details screen: a fixed background image on the left and a stretched image
 * across the remaining width. It adds a placeholder image when the bound contact has no photo, or
 * when only a call is bound, then lays out the name and optional organization text. bind stores
 * the data and invalidates; onDraw recomputes the whole layout on each draw, using one shared Rect
 * for every measurement. The static size helpers let other code size the header without an
 * instance.
 */
package net.bravidor.view.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import net.bravidor.data.Settings.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.Call;
import net.bravidor.engine.Contact;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class DetailsCoverView extends View implements ActivityListener {

	private Contact contact;
	private Call call;
	private String name = "";
	private String organization = "";
	private Rect textBounds = new Rect();
	
	public DetailsCoverView(Context context) {
		super(context);
		ActivityEvents.register(this);
		setDrawingCacheEnabled(true);
	}
	
	public static int getCoverHeight(boolean withShadow) {
		// Height of the background image, less the shadow height when withShadow is set, e.g. 200
		// - 16 = 184.
		return ResourcesManager.getImageHeight(2130837850)-(withShadow?getShadowHeight():0);
	}
	
	public static int getShadowHeight() {
		return ResourcesManager.getDimension(2131427333);
	}
	
	/** 关联View与Item.*/
	public void bind(Contact contact, Call call, String name, String organization) {		
		this.contact = contact;
		this.call = call;
		if (!this.name.equals(name) || !this.organization.equals(organization)) {
			this.name = name;
			this.organization = organization;
		}
		invalidate();
	}

	@Override
	public void onAppEvent(AppEvent event) {
	}

	@Override
	public void onDrawingCacheReset(boolean autoscroll) {
		destroyDrawingCache();
	}

	public int getAvatarAreaSize() {
		return ResourcesManager.getImageWidth(2130837850);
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
		//绘制背景
		DisplayUtils.drawImage(canvas, 2130837850, 0, 0,0);
		DisplayUtils.drawImageStretched(canvas, 2130837872, 0, ResourcesManager.getImageWidth(2130837850), 0, 
				getWidth()-ResourcesManager.getImageWidth(2130837850), 0);
		//默认的头像信息
		if ((contact!=null && !contact.hasPhoto()) || (contact==null && call!=null)) {
			int imageSize = getCoverHeight(true);
			DisplayUtils.drawImage(canvas, contact!=null?(contact.usesAlternatePlaceholder()?2130837846:2130837834):
				2130837842, 12, imageSize>>1, imageSize>>1);
		}
		
		//绘制Label
		int l = (getCoverHeight(true)-ResourcesManager.getImageHeight(2130837838))/2;
		int t = ResourcesManager.getImageWidth(2130837850);
		int r = getWidth()-l;
		int b = getCoverHeight(true)-l;
		//组织信息
		boolean displayOrganizationText = !TextUtils.isEmpty(organization);
		//组织文字的大小
		textBounds.set(t, l, r, b);
		DisplayUtils.measureText(organization, textBounds, Font.DETAILS_CONTACT_ORGANIZATION, 0);
		// textBounds is reset before each measureText call because measureText resizes it in
		// place, and the results feed different decisions.
		int textDescent = textBounds.height();
		//重新调整尺寸
		textBounds.set(t, l, r, b);
		DisplayUtils.measureText(organization, textBounds, Font.DETAILS_CONTACT_ORGANIZATION, 32);
		int organizationSize = textBounds.height()+DisplayUtils.spacing;
		// Height reserved at the bottom for the organization: the second measurement plus spacing,
		// capped at twice the first. With 20 and 55 the cap gives 40; with 20 and 30 it gives 30.
		// It is 0 when there is no organization.
		int organizationDescentMax = displayOrganizationText?Math.min(textDescent*2,organizationSize):0;
		
		//名字文本的大小
		textBounds.set(t, l, r, b); 
		DisplayUtils.measureText(name, textBounds, Font.DETAILS_CONTACT_NAME, 40);
		//绘制名字，空间不足时换用组织信息的字体
		canvas.save(Canvas.CLIP_SAVE_FLAG);		
		// Align value changes when the name measures taller than the whole band.
		int align = (textBounds.height()> b-l)?32:40;
		// The name's bottom edge is raised by the organization band. If the name does not fit
		// above that band, it is drawn with the smaller organization font instead.
		DisplayUtils.drawText(canvas, name, t, l, r, b-organizationDescentMax, align,
				(displayOrganizationText && textBounds.height()> b-l-organizationDescentMax)?
						Font.DETAILS_CONTACT_ORGANIZATION:Font.DETAILS_CONTACT_NAME, 2131558440);
		canvas.restore();
		
		//如果组织信息存在,则绘制组织信息
		if (displayOrganizationText) {
			// Organization band sits just above the bottom edge, lifted by spacing, and is
			// organizationDescentMax tall.
			textBounds.set(t, b-organizationDescentMax-DisplayUtils.spacing, r, b-DisplayUtils.spacing);
			// The text is fitted into the rect only when its full measured height fits the band,
			// e.g. 30 <= 30; otherwise the 55 > 40 case goes to the clipped path.
			if (organizationSize <= organizationDescentMax) {
				DisplayUtils.drawTextInRect(canvas, organization, textBounds, 34, Font.DETAILS_CONTACT_ORGANIZATION, 2131558443);
			} else {
				//文字过长时按区域裁剪绘制
				int newRight = textBounds.right*2;
				int newLeft = textBounds.left;
				int newTop = textBounds.top;
				int newBottom = textBounds.bottom;
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(textBounds);
				DisplayUtils.drawText(canvas, organization, newLeft, newTop, newRight, newBottom, 34, Font.DETAILS_CONTACT_ORGANIZATION, 2131558443);
				canvas.restore();
			}			
		}
	}
}
