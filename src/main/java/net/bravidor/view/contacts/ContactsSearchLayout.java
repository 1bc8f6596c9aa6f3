/*
 * Builds the contacts top bar: a filter button, a search edit box, a clear button shown once text
 * is typed, an accounts button, and a title button. In the main state with a group or organization
 * selected, the title button replaces the search controls. Typing stores the text in DataManager,
 * and updateButtons then decides which children show. refresh copies stored text back when the box
 * lacks focus. Several actions set the contacts mode through DataManager. The clear button
 * animates the box width as it appears or disappears.
 */
package net.bravidor.view.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.bravidor.R;
import net.bravidor.data.DataContacts$Mode;
import net.bravidor.data.DataManager;
import net.bravidor.data.DataManager$AState;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings$Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.TextColor;

public class ContactsSearchLayout extends FrameLayout implements ActivityEvents$ActivityListener {
    public ContactsSearchLayout(Context context, DataManager$AState mode) {
        super(context);
        // Stored before the children are built, because updateButtons compares it with MAIN.
        activityState = mode;
        ActivityEvents.addActivityListener(this);
        setDrawingCacheEnabled(true);
        // A FrameLayout skips onDraw by default, so without this the bar background and hint would
        // never paint.
        setWillNotDraw(false);
        addView(searchBox = new EditText(context) {
            @Override
            public void onEditorAction(int imeOptions) {
                // The Done and Search keys close the keyboard before the default handling runs.
                if ((imeOptions == EditorInfo.IME_ACTION_DONE) || (imeOptions == EditorInfo.IME_ACTION_SEARCH)) {
                    ActivityEvents.hideSoftKeyboard((Activity) getContext());
                }
                super.onEditorAction(imeOptions);
            }

            @Override
            protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
                // Every focus change, gained or lost, repaints the bar so the middle strip can
                // swap its focused look, and resets the contacts mode to NORMAL.
                ContactsSearchLayout.this.invalidate();
                DataManager.getInstance().setContactsMode(DataContacts$Mode.NORMAL, true);
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
            }

            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Back is seen before the keyboard consumes it. Dropping focus here runs
                // onFocusChanged, which resets the mode, and the event is still passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFocus();
                }
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // clearButton is assigned only after this box is built, so text changes fired
                // during the box's own setup are not stored.
                if (clearButton != null) {
                    DataManager.getInstance().setSearchText(text.toString());
                    updateButtons();
                }
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
            }
        });
        // Removes the box's own background, since the bar paints one in onDraw.
        searchBox.setBackgroundResource(0);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps editing in place instead of a full-screen editor, and makes the action key a
        // search key.
        searchBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchBox.setLines(1);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setIncludeFontPadding(false);
        searchBox.setPadding(0, 0, 0, 0);

        filterButton = new ContactsSearchLayoutButton(context, ContactsSearchLayoutButton$Type.FILTER);
        addView(filterButton);
        addView(clearButton = new ContactsSearchLayoutButton(context, ContactsSearchLayoutButton$Type.CLEAR) {
            // Starts at the button width when visible and at 0 when hidden, matching how onLayout
            // measures the current width.
            int lastWidth = getVisibility() == VISIBLE ? getButtonWidth() : 0;

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Each layout pass compares the last width with the current one, so a visibility
                // flip made by updateButtons starts an animation.
                onVisibilityChanged(lastWidth, getVisibility() == VISIBLE ? getButtonWidth() : 0);
                super.onLayout(changed, left, top, right, bottom);
            }

            private void onVisibilityChanged(final int startWidth, final int endWidth) {
                // Skips before the first layout and when nothing changed, such as 0 to 0 while the
                // text stays empty.
                if (!isLaidOut() || (startWidth == endWidth)) {
                    return;
                }
                Animation animation = new Animation() {
                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The offset moves linearly from startWidth to endWidth: 0 to 48 gives 24
                        // at half time, and the box width shrinks by that offset.
                        int offset = (int) (startWidth + ((endWidth - startWidth) * interpolatedTime));
                        searchBox.getLayoutParams().width = getWidth() - accountsButton.getButtonWidth() - filterButton.getButtonWidth() - offset;
                        searchBox.requestLayout();
                    }
                };
                animation.setDuration(300);
                startAnimation(animation);

                // Updated at once rather than when the animation ends, so the next layout pass
                // sees no change and does not restart it.
                lastWidth = endWidth;
            }
        });
        accountsButton = new ContactsSearchLayoutButton(context, ContactsSearchLayoutButton$Type.ACCOUNTS);
        addView(accountsButton);
        titleButton = new ContactsSearchLayoutTitleButton(context);
        addView(titleButton);
        accountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, and does nothing in CONTACT_NEW or CONTACT_EDIT. In
                // MAIN with a group or organization selected it opens the short-details popup at
                // the button. Otherwise SELECT_SEARCH moves to SELECT_ACCOUNTS and any other mode
                // moves to NORMAL.
                ActivityEvents.hideSoftKeyboard((Activity) getContext());
                if (DataManager.getInstance().getActiveAState() != DataManager$AState.CONTACT_NEW
                        && DataManager.getInstance().getActiveAState() != DataManager$AState.CONTACT_EDIT) {
                    if (DataManager.getInstance().getActiveAState() != DataManager$AState.MAIN
                            || (DataManager.getInstance().getSelectedGroup() == null && DataManager.getInstance()
                                    .getSelectedOrganization() == null)) {
                        DataContacts$Mode newMode = DataManager.getInstance().getContactsMode() == DataContacts$Mode.SELECT_SEARCH ? DataContacts$Mode.SELECT_ACCOUNTS
                                : DataContacts$Mode.NORMAL;
                        DataManager.getInstance().setContactsMode(newMode, true);
                    } else {
                        ContactsEditLayoutToolbar.popup(ContactsEditLayoutToolbar$ButtonType.SHORT_DETAILS, v);
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the mode first. Emptying the text then fires onTextChanged, which stores
                // an empty search and hides this button.
                DataManager.getInstance().setContactsMode(DataContacts$Mode.NORMAL, true);
                searchBox.setText("");
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEvents.hideSoftKeyboard((Activity) getContext());
                // The same toggle as the accounts button, without its state checks: SELECT_SEARCH
                // goes to SELECT_ACCOUNTS and anything else goes to NORMAL.
                DataContacts$Mode newMode = DataManager.getInstance().getContactsMode() == DataContacts$Mode.SELECT_SEARCH ? DataContacts$Mode.SELECT_ACCOUNTS : DataContacts$Mode.NORMAL;
                DataManager.getInstance().setContactsMode(newMode, true);
            }
        });
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the contacts menu only when the click matches a release action.
                if (ActivityEvents.isMatchAction(Action.ACTION_RELEASED, v)) {
                    ActivityEvents.changeState(DataManager$AState.CONTACTS_MENU);
                }
            }
        });
        // Moving the box to the end of the child list draws it above the buttons and gives it
        // touches first.
        bringChildToFront(searchBox);
    }

    public static int getButtonPressColor() {
        return ResourcesManager.getColor(R.color.btn_bar_bg_highlight);
    }

    public static int getShadowHeight() {
        return ResourcesManager.getDimension(R.dimen.default_shadow);
    }

    public void focusSearchBox() {
        // Focus is requested before asking for the keyboard, so the keyboard is shown for the
        // focused box.
        searchBox.requestFocus();
        DataManager.getInputMethodManager().showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAppEvent(ActivityEvents$ActivityListener$AppEvent event) {
    }

    @Override
    public void onEngineStateChanged(boolean isValid) {
        destroyDrawingCache();
    }

    public void applyStyle() {
        searchBox.setHintTextColor(ResourcesManager.getColor(R.color.search_box_text_hint));
        searchBox.setHighlightColor(ResourcesManager.getColor(R.color.search_box_text_hint));
        searchBox.setTextColor(ResourcesManager.getColor(R.color.search_box_text));
        searchBox.setTypeface(Settings.getFontPaint(Settings$Font.EDITBOX).getTypeface());
        // Pixel units are used so the box matches the font paint's text size without further
        // scaling.
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getFontPaint(Settings$Font.EDITBOX).getTextSize());

        // Sets the layout height to the clear icon's height and the text height to the bar height
        // without its shadow.
        int height = getTopBarHeight(true);
        searchBox.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        searchBox.getLayoutParams().height = getEditBoxHeight();
        searchBox.setHeight(height);
    }

    public void refresh() {
        // Leaves the text alone while the user types. Skipping equal text avoids a needless
        // onTextChanged that would store the same value again.
        if (!searchBox.isFocused() && !TextUtils.equals(DataManager.getInstance().getSearchText(false), searchBox.getText())) {
            searchBox.setText(DataManager.getInstance().getSearchText(false));
        }
        updateButtons();
        invalidate();
    }

    public int getEditBoxHeight() {
        // Matches the clear button's drawable, so the box and the clear button share one height in
        // onLayout.
        return ResourcesManager.getDrawableHeight(R.drawable.btn_topbar_clear);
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
        DisplayUtils.drawResourceScaled(canvas, R.drawable.bg_topbar, 0, 0, 0, getWidth(), 0);
        if (filterButton.getVisibility() == VISIBLE) {
            // The middle strip and hint appear only when the search controls are shown, and focus
            // picks the highlighted strip.
            int id = searchBox.isFocused() ? R.drawable.bg_topbar_middle_focus : R.drawable.bg_topbar_middle;
            DisplayUtils.drawResourceHorizontal(canvas, id, 0, 0, 0, getWidth() - accountsButton.getWidth());
            // The bar draws the hint itself while the box is empty, with the total contact count
            // formatted into the hint string.
            if (TextUtils.isEmpty(searchBox.getText())) {
                DisplayUtils.drawText(canvas, String.format(ActivityEvents.getStringResource(R.string.search_box_hint),
                        DataManager.getInstance().getAllContacts().size()), filterButton.getRight(), searchBox.getTop(),
                        getWidth() - accountsButton.getWidth(), searchBox.getBottom(), 24,
                        Settings$Font.EDITBOX, new TextColor(ResourcesManager.getColor(R.color.search_box_text_hint)));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int mainHeight = getTopBarHeight(true);
        // The accounts button is pinned to the right edge at full bar height and the filter button
        // to the left. Clear button and box are centred in the middle strip: a 60-pixel strip and
        // a 40-pixel box give topPadding 10, spanning 10 to 50.
        accountsButton.layout(width - accountsButton.getButtonWidth(), 0, width, mainHeight);
        final int rightEdge = width - accountsButton.getButtonWidth();
        final int topPadding = (ResourcesManager.getDrawableHeight(R.drawable.bg_topbar_middle).intValue() - getEditBoxHeight()) / 2;
        filterButton.layout(0, 0, filterButton.getButtonWidth(), mainHeight);
        clearButton.layout(rightEdge - clearButton.getButtonWidth() - DisplayUtils.margin, topPadding, rightEdge - DisplayUtils.margin, getEditBoxHeight() + topPadding);
        // The box runs from the filter button's right edge to the clear button's left edge.
        searchBox.layout(filterButton.getRight(), topPadding, clearButton.getLeft(), getEditBoxHeight() + topPadding);
    }

    public void setActivityState(DataManager$AState mode) {
        // The new state takes effect at once through refresh.
        activityState = mode;
        refresh();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE cascades to every child. VISIBLE recomputes which children show, and INVISIBLE
        // leaves them as they are.
        if (visibility == GONE) {
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                getChildAt(i).setVisibility(GONE);
            }
        } else if (visibility == VISIBLE) {
            updateButtons();
        }
    }

    final void updateButtons() {
        // Returns early while the bar is hidden, so children hidden by setVisibility stay GONE.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // The title replaces the search controls only in MAIN with a group or organization
        // selected.
        if (activityState == DataManager$AState.MAIN
                && (DataManager.getInstance().getSelectedGroup() != null || DataManager.getInstance().getSelectedOrganization() != null)) {
            titleButton.setVisibility(View.VISIBLE);
            // Laid out here directly, capped at the accounts button's left edge: a 300-pixel title
            // with that edge at 420 keeps 300.
            titleButton.layout(0, 0, Math.min(titleButton.getButtonWidth(), accountsButton.getLeft()), getTopBarHeight(true));
            titleButton.invalidate();

            clearButton.setVisibility(GONE);
            filterButton.setVisibility(GONE);
            searchBox.setVisibility(GONE);
            accountsButton.setVisibility(View.VISIBLE);
        } else {
            // In search mode the clear button shows only when the box holds text.
            clearButton.setVisibility(TextUtils.isEmpty(searchBox.getText()) ? GONE : VISIBLE);

            titleButton.setVisibility(GONE);
            filterButton.setVisibility(VISIBLE);
            searchBox.setVisibility(VISIBLE);
            accountsButton.setVisibility(VISIBLE);
        }
    }

    public static int getTopBarHeight(boolean includeBottomShadow) {
        // With the flag set the shadow is removed: a 70-pixel bar with a 6-pixel shadow gives 64.
        return ResourcesManager.getDrawableHeight(R.drawable.bg_topbar).intValue()
                - (includeBottomShadow ? ContactsSearchLayout.getShadowHeight() : 0);
    }

    private DataManager$AState activityState;
    EditText searchBox;
    private ContactsSearchLayoutButton filterButton;
    private ContactsSearchLayoutButton accountsButton;
    ContactsSearchLayoutButton clearButton;
    private ContactsSearchLayoutTitleButton titleButton;
}
