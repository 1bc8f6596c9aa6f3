/*
 * Draws one icon, centred in the view, for the swipe action that is currently set, and redraws
 * only when that action changes. Callers set the action through setSwipeAction. onDraw maps it to
 * a bitmap, taken either from the resource manager or from the dual-SIM data, and draws it at the
 * view's midpoint.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.data.DataDualSIM;
import net.bravidor.data.DataDualSIM$SIM;
import net.bravidor.data.DataDualSIM$SIMColor;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings$SwipeAction;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

final class PhonepadListView$ActionView extends View
{
    /**
     * The action to show. While it is null, onDraw draws nothing.
     */
    private Settings$SwipeAction swipeAction;

    public PhonepadListView$ActionView(PhonepadListView outer, Context context)
    {
        super(context);
        // Marks the view as one that does not keep a drawing cache.
        setWillNotCacheDrawing(true);
    }

    public int getSwipeLimit()
    {
        // Reads the limit from Settings on every call instead of keeping a copy, so a changed
        // setting takes effect at once.
        return Settings.getSwipeLimit();
    }

    public void setSwipeAction(Settings$SwipeAction swipeaction)
    {
        // Setting the same action again returns early and triggers no redraw.
        if(swipeAction != swipeaction)
        {
            swipeAction = swipeaction;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;
        if(swipeAction != null)
        {
            // Any action without a case here falls into default and leaves the bitmap null, so
            // nothing is drawn for it.
            switch (swipeAction)
            {
                default:
                    break;

                case MAKE_CALL:
                    bitmap = ResourcesManager.getBitmap(2130838305);
                    break;

                case MAKE_ACTION:
                    bitmap = ResourcesManager.getBitmap(2130838304);
                    break;

                case MAKE_CALL_SIM:
                    // The generic SIM call asks for a colour icon with a null colour, while the
                    // numbered SIM cases ask for the icon of a specific slot.
                    bitmap = DataDualSIM.getSimColorIcon((DataDualSIM$SIMColor) null);
                    break;

                case MAKE_CALL_SIM1:
                    bitmap = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM1);
                    break;

                case MAKE_CALL_SIM2:
                    bitmap = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM2);
                    break;

                case MAKE_CALL_SIM3:
                    bitmap = DataDualSIM.getSimIcon(DataDualSIM$SIM.SIM3);
                    break;

                case SEND_MESSAGE:
                    bitmap = ResourcesManager.getBitmap(2130838320);
                    break;

                case DELETE_CALL:
                    bitmap = ResourcesManager.getBitmap(2130838317);
                    break;

                case OPEN_CONTACT:
                    bitmap = ResourcesManager.getBitmap(2130838318);
                    break;

                case OPEN_HISTORY:
                    bitmap = ResourcesManager.getBitmap(2130838319);
                    break;
            }
            if(bitmap != null)
            {
                // Shifting width and height right by one halves them to give the centre, so a 120
                // by 80 view draws at (60, 40). The 12 is passed to DisplayUtils unchanged.
                DisplayUtils.drawBitmap(canvas, bitmap, 12, getWidth() >> 1, getHeight() >> 1);
            }
        }
    }

}
