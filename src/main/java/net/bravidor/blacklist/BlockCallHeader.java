/*
 * Custom view that draws a header row: a background drawable across the full width, a tinted
 * bitmap at the left margin, and the title text after it. Both the bitmap and the text use one
 * colour chosen by the pressed state. The drawable height minus the shadow height gives the
 * content area, and items are centred vertically within it. When the drawable state changes, the
 * view invalidates itself so the next draw picks up the new colour.
 */
package net.bravidor.blacklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import net.bravidor.data.Settings$Font;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.view.PreferencesLayout$Type;

public class BlockCallHeader extends View {
    /**
     * Right-side space reserved for an accent bitmap; it is only set when such a bitmap is drawn.
     */
    private int rightInset;

    PreferencesLayout$Type headerType = PreferencesLayout$Type.APPLICATION;
    private boolean highlighted = false;
    private String title;

    public BlockCallHeader(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void drawableStateChanged() {
        // Forces onDraw to run again, so the pressed-state colour is updated.
        invalidate();
        super.drawableStateChanged();
    }

    public int getLayoutHeight() {
        return ResourcesManager.getDrawableHeight(2130837746);
    }

    public int getShadowHeight() {
        return ResourcesManager.getDimension(2131427338);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background
        DisplayUtils.drawDrawable(canvas, 2130837746, 0, 0.0F, 0.0F, getWidth(), 0);
        String label = this.title;
        int contentInset = DisplayUtils.margin;
        // The shadow strip is excluded, so centring uses only the visible band. For example, a
        // height of 100 and a shadow of 8 give 92, and the centre line is 92 >> 1 = 46.
        int contentHeight = getLayoutHeight() - getShadowHeight();
        Bitmap uncheckDrawable = ResourcesManager.getBitmap(2130838243);
        int colorId;
        if (isPressed()) {
            colorId = 2131558483;
        } else {
            colorId = 2131558480;
        }
        DisplayUtils.drawBitmap(canvas, ResourcesManager.getColor(colorId), uncheckDrawable, 8, contentInset, contentHeight >> 1);
        // The text starts past the bitmap, the left margin and one spacing unit. For example, a
        // width of 24, a margin of 16 and a spacing of 8 give 48.
        int labelLeft = uncheckDrawable.getWidth() + contentInset + DisplayUtils.spacing;
        int accentWidth;
        if (0 != 0) {
            DisplayUtils.drawBitmap(canvas, ResourcesManager.getColor(colorId), null, 9, getWidth() - ((Bitmap) null).getWidth() / 2 - DisplayUtils.margin, contentHeight >> 1);
            accentWidth = ((Bitmap) null).getWidth();
            this.rightInset = DisplayUtils.margin + accentWidth;
        } else {
            accentWidth = 0;
        }
        // Null or empty titles draw only the background and bitmap.
        if (!TextUtils.isEmpty(label)) {
            // The right limit leaves room for the margin and any accent width; with no accent this
            // is getWidth() minus the margin.
            DisplayUtils.drawText(canvas, label, labelLeft, 0, getWidth() - accentWidth - DisplayUtils.margin, contentHeight,
                    12, Settings$Font.GROUP_NAME, colorId);
        }
    }

}
