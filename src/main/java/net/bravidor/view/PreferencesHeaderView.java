/*
 * Custom-draws the header bar of a preferences screen: a panel background, a right-arrow icon, a
 * title chosen by the screen Type and, for BLACK_LIST, an extra icon at the right edge. Touch
 * handling records whether a press began inside that right-hand icon area and cancels it if the
 * finger drifts beyond the touch slop. The owning layout reads isRightPressed from its click
 * listener to decide whether the tap meant the right-hand action. The view listens to
 * ActivityEvents so it can drop its drawing cache on request.
 */
package net.bravidor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import net.bravidor.R;
import net.bravidor.data.Settings.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class PreferencesHeaderView extends View implements ActivityListener {
    /**
     * The APPLICATION default is always replaced by the constructor argument.
     */
    PreferencesLayout.Type type = PreferencesLayout.Type.APPLICATION;
    /**
     * Set on ACTION_DOWN and cleared on a move beyond the slop; read by the owner when the
     * platform delivers the click.
     */
    private boolean rightPressed = false;
    private int touchSlop;
    private int touchDownX;
    /**
     * Computed only in onDraw, and only when a right icon is drawn. It stays 0 for other types, so
     * a press counts as right only at or past the right edge.
     */
    private int rightAreaWidth;

    public PreferencesHeaderView(Context context, PreferencesLayout.Type source) {
        super(context);
        type = source;
        ActivityEvents.addListener(this);
        // The platform's scaled slop, in pixels, used to tell a tap from a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onAppEvent(AppEvent ev) {
    }

    @Override
    public void onCacheInvalidate(boolean thisCall) {
        destroyDrawingCache();
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    @Override
    protected void drawableStateChanged() {
        // Redraws whenever the pressed state changes, because onDraw picks pressed or normal icon
        // and text styles from isPressed.
        invalidate();
        super.drawableStateChanged();
    }

    /**
     * The full header height including its bottom shadow. Callers subtract getShadowHeight to find
     * where content below should start.
     */
    public int getLayoutHeight() {
        return ResourcesManager.getDrawableHeight(R.drawable.panel_top);
    }

    public int getShadowHeight() {
        return ResourcesManager.getDimensionPixels(R.dimen.shadow_height);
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
        final int x = 0;
        final int y = 0;
        final int h = 0;
        final int w = getWidth();
        DisplayUtils.drawBackground(canvas, R.drawable.panel_top, 0, x, y, w, h);

        int img = 0;
        int text_id = 0;
        String text = null;

        // APPLICATION sets its text directly; every other type sets a string id that is resolved
        // after the switch. BLACK_LIST also selects an icon for the right side.
        switch (type) {
            case APPLICATION:
                text = ActivityEvents.getString(R.string.menu_settings);
                break;
            case FAVORITES:
                text_id = R.string.folder_favorites;
                break;
            case CONTACTS:
                text_id = R.string.folder_contacts;
                break;
            case GENERAL:
                text_id = R.string.cat_general;
                break;
            case PHONE:
                text_id = R.string.cat_phone;
                break;
            case PLUGIN_DUAL_SIM:
                text_id = R.string.preferences_plugin_2sim;
                break;
            case PLUGIN_DUAL_SIM_MASKS:
                text_id = R.string.preferences_plugin_2sim_masks;
                break;
            case PLUGIN_DUAL_SIM_CONTACTS:
                text_id = R.string.preferences_plugin_2sim_contacts;
                break;
            case PLUGIN_SHORTCUTS:
                text_id = R.string.preferences_plugin_shurtcuts;
                break;
            case THEME:
                text_id = R.string.cat_theme_options;
                break;
            case BACKUP:
                text_id = R.string.preferences_plugin_backup;
                break;
            case BLACK_LIST:
                text_id = R.string.cat_black_list;
                img = R.drawable.black_list_add_tab;
                break;
            case PHONE_FORMATS:
                text_id = R.string.cat_phone_formats;
            default:
                break;
        }

        if (text_id != 0) text = ActivityEvents.getString(text_id);

        // Icons and text are centered within the height without the shadow: a 60 px header with an
        // 8 px shadow gives 52, with icon centers at y 26.
        final int height = getLayoutHeight() - getShadowHeight();
        final int textX = DisplayUtils.margin;
        final Bitmap arrow = ResourcesManager.getBitmap(R.drawable.preference_arrow_right);
        final Bitmap iconImg = (img != 0) ? ResourcesManager.getBitmap(img) : null;
        final int drawState = isPressed() ? R.attr.state_pressed : R.attr.state_normal;
        DisplayUtils.drawIcon(canvas, ResourcesManager.getDrawable(drawState), arrow, 8, textX, height >> 1);
        int togglerWidth = 0;
        if (iconImg != null) {
            // The icon center is placed half an icon plus one margin from the right edge, so its
            // right side sits one margin inside. The touch area adds four margins to the icon
            // width: a 48 px icon with an 8 px margin gives 80 px.
            DisplayUtils.drawIcon(canvas, ResourcesManager.getDrawable(drawState), iconImg, 9, getWidth() - iconImg.getWidth() / 2 - DisplayUtils.margin, height >> 1);
            togglerWidth = iconImg.getWidth();
            rightAreaWidth = iconImg.getWidth() + 4 * DisplayUtils.margin;
        }
        // The title begins after the arrow plus a gap and ends before the right icon and one
        // margin, so long text cannot run under the icon.
        if (!TextUtils.isEmpty(text))
            DisplayUtils.drawText(canvas, text, textX + arrow.getWidth() + DisplayUtils.gap, 0, getWidth() - togglerWidth - DisplayUtils.margin, height, 12, Font.GROUP_NAME, drawState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move are examined. Returning the superclass result keeps normal
        // pressed-state and click handling, so the click listener runs after rightPressed has been
        // settled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                if (touchDownX >= getWidth() - rightAreaWidth)
                    rightPressed = true;
                else
                    rightPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drift beyond the slop cancels the right press: with a slop of 16, a down at x
                // 700 and a move to 720 differ by 20, so rightPressed becomes false.
                if (Math.abs(event.getX() - touchDownX) > touchSlop)
                    rightPressed = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
