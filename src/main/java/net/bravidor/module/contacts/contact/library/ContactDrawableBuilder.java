package net.bravidor.module.contacts.contact.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * One swipe menu item: background colour, icon, size and the action id handed to the menu item
 * click listener. The title colour is kept for items with a text; the menus here carry icons only.
 * A height of -1 (MATCH_PARENT) or 0 fills the row; a width that is not positive takes 88dp.
 */
public class ContactDrawableBuilder {
    private final Context context;
    private final Paint paint = new Paint();
    private int backgroundColor = Color.TRANSPARENT;
    private Drawable image;
    private int titleColor = Color.WHITE;
    private int width;
    private int height = -1;
    private int actionId;

    public ContactDrawableBuilder(Context context) {
        this.context = context;
    }

    public ContactDrawableBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ContactDrawableBuilder setImage(Drawable drawable) {
        image = drawable;
        return this;
    }

    public ContactDrawableBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public ContactDrawableBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public ContactDrawableBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ContactDrawableBuilder setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    int getActionId() {
        return actionId;
    }

    int getWidth() {
        if (width > 0) {
            return width;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, context.getResources().getDisplayMetrics());
    }

    /**
     * Paints the item into bounds (the item's full width, the row's height): background, then the
     * icon centred at its own size.
     */
    void draw(Canvas canvas, Rect bounds) {
        Rect area = new Rect(bounds);
        if (height > 0 && height < bounds.height()) {
            area.top = bounds.centerY() - height / 2;
            area.bottom = area.top + height;
        }
        paint.setColor(backgroundColor);
        canvas.drawRect(area, paint);
        if (image != null) {
            int w = image.getIntrinsicWidth() > 0 ? Math.min(image.getIntrinsicWidth(), area.width()) : area.width() / 2;
            int h = image.getIntrinsicHeight() > 0 ? Math.min(image.getIntrinsicHeight(), area.height()) : area.height() / 2;
            int left = area.centerX() - w / 2;
            int top = area.centerY() - h / 2;
            image.setBounds(left, top, left + w, top + h);
            image.draw(canvas);
        }
    }
}
