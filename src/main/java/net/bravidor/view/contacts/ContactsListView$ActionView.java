/*
 * Draws the icon for a contact row's swipe action at the centre of the view. The owning list picks
 * the action with setAction and reads the width to reserve from getActionWidth.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.DataDualSIM;
import net.bravidor.data.DataDualSIM$SIM;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings$SwipeAction;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

/**
 * Keeps a reference to its owning list and draws nothing until an action is set.
 */
final class ContactsListView$ActionView extends View {
        public ContactsListView$ActionView(ContactsListView view, Context context) {
            super(context);
            listView = view;
            // Drawing is not cached, so each invalidate repaints through onDraw with the current
            // action.
            setWillNotCacheDrawing(true);
        }

        /**
         * Read from Settings on every call rather than stored, so a changed setting is used the
         * next time the width is asked for.
         */
        public int getActionWidth() {
            return Settings.getSwipeActionWidth();
        }

        public void setAction(Settings$SwipeAction a) {
            // Redraws only on a real change, so repeated calls with the same action during a swipe
            // cost nothing.
            if (action != a) {
                action = a;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Stays null when the action is null or is not listed below, and then the view is left
            // blank.
            Bitmap icon = null;
            if (action != null) {
                switch (action) {
                case MAKE_CALL:
                    icon = ResourcesManager.getBitmap(R.drawable.ic_action_call);
                    break;
                case MAKE_CALL_SIM:
                    // No specific SIM is passed here, unlike the three fixed-SIM cases that
                    // follow.
                    icon = DataDualSIM.getSimColorBitmap(null);
                    break;
                case MAKE_CALL_SIM1:
                    icon = DataDualSIM.getSimBitmap(DataDualSIM$SIM.SIM1);
                    break;
                case MAKE_CALL_SIM2:
                    icon = DataDualSIM.getSimBitmap(DataDualSIM$SIM.SIM2);
                    break;
                case MAKE_CALL_SIM3:
                    icon = DataDualSIM.getSimBitmap(DataDualSIM$SIM.SIM3);
                    break;
                case SEND_MESSAGE:
                    icon = ResourcesManager.getBitmap(R.drawable.ic_action_message);
                    break;
                case MAKE_ACTION:
                    icon = ResourcesManager.getBitmap(R.drawable.ic_action_contact);
                    break;
                case OPEN_CONTACT:
                    icon = ResourcesManager.getBitmap(R.drawable.ic_action_details);
                    break;
                }
                if (icon != null) {
                    // Shifting right by one halves each size, so a 120 by 80 view centres the icon
                    // at (60, 40). The value 12 is handed to DisplayUtils as is.
                    DisplayUtils.drawBitmap(canvas, icon, 12, getWidth() >> 1, getHeight() >> 1);
                }
            }
        }

        /**
         * Null until setAction is first called, so the first draw is empty.
         */
        private Settings$SwipeAction action;
        final ContactsListView listView;
    }
