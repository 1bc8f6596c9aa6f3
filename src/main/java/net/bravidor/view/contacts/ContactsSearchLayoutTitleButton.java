/*
 * Draws the title shown in place of the search box when contacts are filtered by group or
 * organization: an arrow, the filter type's icon, and the selected name with its contact count.
 * getIconAndText rebuilds icon and text from DataManager on each call. getButtonWidth and onDraw
 * both use it, so the measured width matches what is drawn. While pressed, the background is
 * filled with the highlight colour.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings$Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.Group;
import net.bravidor.engine.Organization;
import net.bravidor.engine.ResourcesManager;

public class ContactsSearchLayoutTitleButton extends View implements ActivityEvents$ActivityListener {
    public ContactsSearchLayoutTitleButton(Context context) {
        super(context);
        ActivityEvents.addActivityListener(this);
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent event) {
    }

    @Override
    public void onEngineStateChanged(boolean isValid) {
        destroyDrawingCache();
    }

    @Override
    protected void drawableStateChanged() {
        // Repaints on a press change so the highlight fill appears or clears.
        invalidate();
        super.drawableStateChanged();
    }

    public int getButtonWidth() {
        // Width is margin + arrow + spacing + (icon + spacing, when there is an icon) + text +
        // margin. For margin 16, arrow 24, spacing 8, icon 32 and text 120 that gives 224.
        Pair<Integer, String> pair = getIconAndText();
        Rect bounds = new Rect();
        DisplayUtils.measureText(pair.second, bounds, Settings$Font.GROUP_NAME);
        int width = DisplayUtils.margin + ResourcesManager.getDrawableWidth(R.drawable.ic_arrow_more).intValue();
        width += DisplayUtils.spacing;
        width += (pair.first == 0) ? 0 : ResourcesManager.getDrawableWidth(pair.first).intValue() + DisplayUtils.spacing;
        width += bounds.width() + DisplayUtils.margin;
        return width;
    }

    public Pair<Integer, String> getIconAndText() {
        // Other filter types keep icon 0 and empty text. For organizations and groups the icon is
        // set even when nothing is selected, and the text then stays empty.
        int resId = 0;
        String str = "";
        switch (DataManager.getInstance().getFilterType()) {
        case ORGANIZATIONS: {
            Organization o = DataManager.getInstance().getSelectedOrganization();
            if (o != null) {
                // An organization named Team with 12 contacts gives "Team (12)".
                str = String.format("%s (%d)", o.getName(), DataManager.getInstance().getContacts(o).size());
            }
            resId = R.drawable.ic_filter_org;
        }
            break;
        case GROUPS: {
            Group g = DataManager.getInstance().getSelectedGroup();
            if (g != null) {
                str = String.format("%s (%d)", g.getName(), DataManager.getInstance().getContacts(g).size());
            }
            resId = R.drawable.ic_filter_group;
        }
            break;
        default:
            break;
        }
        return Pair.create(resId, str);
    }

    @Override
    protected void onAttachedToWindow() {
        ActivityEvents.addActivityListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ActivityEvents.removeActivityListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isPressed = isPressed();
        // The highlight fill is drawn only while pressed, under the icons and text.
        if (isPressed) {
            DisplayUtils.fillColorRect(canvas, R.color.btn_bar_bg_highlight, 0, 0, getWidth(), getHeight());
        }
        Pair<Integer, String> pair = getIconAndText();
        int color = isPressed ? 2131558483 : 2131558480;
        int xPosition = DisplayUtils.margin;
        int yPosition = getHeight() >> 1;
        Bitmap icon = ResourcesManager.getBitmap(R.drawable.ic_arrow_more);
        DisplayUtils.drawTextWithIcon(canvas, ResourcesManager.getColorString(color), icon, 8, xPosition,
                yPosition);
        // x advances past each icon plus spacing, in the same order getButtonWidth adds them.
        xPosition += icon.getWidth() + DisplayUtils.spacing;
        if (pair.first != 0) {
            icon = ResourcesManager.getBitmap(pair.first);
            DisplayUtils.drawTextWithIcon(canvas, ResourcesManager.getColorString(color), icon, 8,
                    xPosition, yPosition);
            xPosition += icon.getWidth() + DisplayUtils.spacing;
        }
        // Text is drawn only when present, ending one margin short of the right edge.
        if (!TextUtils.isEmpty(pair.second)) {
            DisplayUtils.drawText(canvas, pair.second, xPosition, 0, getWidth() - DisplayUtils.margin, getHeight(), 24,
                    Settings$Font.GROUP_NAME, color);
        }
    }
}
