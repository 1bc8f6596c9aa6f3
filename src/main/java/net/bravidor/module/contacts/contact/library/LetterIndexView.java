package net.bravidor.module.contacts.contact.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;

/**
 * The letter sidebar beside a sectioned list. It shows the list's section letters top to bottom,
 * highlights the chosen one, and while touched reports each newly touched letter to the listener,
 * which scrolls the list there. Letters whose section has no position (negative) are not shown.
 */
public class LetterIndexView extends View {

    /**
     * Told the letter under the finger, once each time it changes.
     */
    public interface UpdateListener {
        void onLetterChanged(String letter);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxCellHeight;
    private String chosenLetter;
    private String touchedLetter;
    private UpdateListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        maxCellHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
    }

    public void setSections(String[] sections, int[] positions) {
        letters.clear();
        if (sections != null) {
            for (int i = 0; i < sections.length; i++) {
                if (positions == null || i >= positions.length || positions[i] >= 0) {
                    letters.add(sections[i]);
                }
            }
        }
        invalidate();
    }

    public void setChooseLetter(String letter) {
        if (letter == null ? chosenLetter != null : !letter.equals(chosenLetter)) {
            chosenLetter = letter;
            invalidate();
        }
    }

    public void setUpdateListView(UpdateListener listener) {
        this.listener = listener;
    }

    private float getCellHeight() {
        return letters.isEmpty() ? 0 : Math.min(maxCellHeight, (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size());
    }

    /**
     * The letters are centred as a block in the view's height.
     */
    private float getBlockTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getCellHeight() * letters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getCellHeight();
        float top = getBlockTop();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int normal = ThemeManager.getThemeColor(R.color.list_second_text);
        int chosen = ThemeManager.getThemeColor(R.color.main_color_normal);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (cell - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            boolean isChosen = letter.equals(chosenLetter);
            paint.setColor(isChosen ? chosen : normal);
            paint.setFakeBoldText(isChosen);
            canvas.drawText(letter, x, top + cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedLetter = null;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched letter counts at once
            case MotionEvent.ACTION_MOVE: {
                float cell = getCellHeight();
                if (cell <= 0) {
                    return true;
                }
                int index = (int) ((event.getY() - getBlockTop()) / cell);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                String letter = letters.get(index);
                if (!letter.equals(touchedLetter)) {
                    touchedLetter = letter;
                    if (listener != null) {
                        listener.onLetterChanged(letter);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedLetter = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
