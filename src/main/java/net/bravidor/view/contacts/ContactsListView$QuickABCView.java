/*
 * Shows the letter bubble of the quick alphabet scroller. A background image is centred in the
 * view and the current text is drawn over the full bounds.
 */
package net.bravidor.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.Settings$Font;
import net.bravidor.engine.DisplayUtils;

final class ContactsListView$QuickABCView extends View {
        public ContactsListView$QuickABCView(ContactsListView view, Context context) {
            super(context);
            listView = view;
        }

        public void setText(String t) {
            text = t;
            // Redraws on every call, even when the text is unchanged.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            DisplayUtils.drawResource(canvas, R.drawable.scroller_abc_bg, 12, getWidth() >> 1, getHeight() >> 1);
            DisplayUtils.drawText(canvas, text, 0, 0, getWidth(), getHeight(), 12, Settings$Font.SCROLLER_ABC_INFO, 2131558505);
        }

        /**
         * Starts empty, so onDraw has a non-null string before the first setText.
         */
        String text = "";
        final ContactsListView listView;
    }
