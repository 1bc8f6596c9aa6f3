/*
 * Builds a twelve-key phone pad as a FrameLayout that lays out, draws and routes taps for its
 * child keys. The constructor creates each key, makes this view its click and long-click listener,
 * and hands it the shared DialPadController, which then gets each press together with whether it
 * was long. onMeasure fixes the height at four key heights plus a themed shadow strip, onLayout
 * places the keys in a three-by-four grid below that strip, and onDraw paints the strip gradient,
 * the background and the grid lines. A static per-digit bitmap cache is filled by drawDigit and
 * emptied by resetCache.
 */
package net.bravidor.module.calllogs.dialpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import net.bravidor.R;
import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.ResourceCache;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.BitmapUtils;
import net.bravidor.utils.DensityUtils;

public class DialpadView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so it is shared by every DialpadView; drawDigit keys it by digit number and stores
     * only bitmaps it rendered itself.
     */
    private static final SparseArray<Bitmap> digitBitmapCache = new SparseArray<>(16);
    /**
     * setup and setVisibility walk these twelve ids, so a key not listed here keeps its default
     * sound and haptic settings and is not shown again when the pad becomes visible.
     */
    private static final int[] buttonIds = {R.id.id_btn_0, R.id.id_btn_1, R.id.id_btn_2, R.id.id_btn_3,
            R.id.id_btn_4, R.id.id_btn_5, R.id.id_btn_6, R.id.id_btn_7, R.id.id_btn_8, R.id.id_btn_9,
            R.id.id_btn_x, R.id.id_btn_h};
    private Bitmap background;
    private int showType;
    private DialPadController presenter;
    private Paint paint = null;

    public DialpadView(final Context context) {
        super(context);
        background = null;
        presenter = new DialPadController(context);
        // A ViewGroup skips onDraw by default; without this the gradient, background and grid
        // lines would never be painted.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setPersistentDrawingCache(1);
        // Keys are added in reading order: 1 to 9, then star, 0, pound. onLayout finds each key by
        // id, so this order only matters to loops over the children.
        T9Key key1 = new T9Key(context, R.id.id_btn_1, T9Key.Digit.DIGIT_1);
        key1.setOnClickListener(this);
        key1.setOnLongClickListener(this);
        key1.setPresetner(presenter);
        addView(key1);
        T9Key key2 = new T9Key(context, R.id.id_btn_2, T9Key.Digit.DIGIT_2);
        key2.setOnClickListener(this);
        key2.setOnLongClickListener(this);
        key2.setPresetner(presenter);
        addView(key2);
        T9Key key3 = new T9Key(context, R.id.id_btn_3, T9Key.Digit.DIGIT_3);
        key3.setOnClickListener(this);
        key3.setOnLongClickListener(this);
        key3.setPresetner(presenter);
        addView(key3);
        T9Key key4 = new T9Key(context, R.id.id_btn_4, T9Key.Digit.DIGIT_4);
        key4.setOnClickListener(this);
        key4.setOnLongClickListener(this);
        key4.setPresetner(presenter);
        addView(key4);
        T9Key key5 = new T9Key(context, R.id.id_btn_5, T9Key.Digit.DIGIT_5);
        key5.setOnClickListener(this);
        key5.setOnLongClickListener(this);
        key5.setPresetner(presenter);
        addView(key5);
        T9Key key6 = new T9Key(context, R.id.id_btn_6, T9Key.Digit.DIGIT_6);
        key6.setOnClickListener(this);
        key6.setOnLongClickListener(this);
        key6.setPresetner(presenter);
        addView(key6);
        T9Key key7 = new T9Key(context, R.id.id_btn_7, T9Key.Digit.DIGIT_7);
        key7.setOnClickListener(this);
        key7.setOnLongClickListener(this);
        key7.setPresetner(presenter);
        addView(key7);
        T9Key key8 = new T9Key(context, R.id.id_btn_8, T9Key.Digit.DIGIT_8);
        key8.setOnClickListener(this);
        key8.setOnLongClickListener(this);
        key8.setPresetner(presenter);
        addView(key8);
        T9Key key9 = new T9Key(context, R.id.id_btn_9, T9Key.Digit.DIGIT_9);
        key9.setOnClickListener(this);
        key9.setOnLongClickListener(this);
        key9.setPresetner(presenter);
        addView(key9);
        T9Key keyStar = new T9Key(context, R.id.id_btn_x, T9Key.Digit.DIGIT_X);
        keyStar.setOnClickListener(this);
        keyStar.setOnLongClickListener(this);
        keyStar.setPresetner(presenter);
        addView(keyStar);
        T9Key key0 = new T9Key(context, R.id.id_btn_0, T9Key.Digit.DIGIT_0);
        key0.setOnClickListener(this);
        key0.setOnLongClickListener(this);
        key0.setPresetner(presenter);
        addView(key0);
        T9Key keyPond = new T9Key(context, R.id.id_btn_h, T9Key.Digit.DIGIT_H);
        keyPond.setOnClickListener(this);
        keyPond.setOnLongClickListener(this);
        keyPond.setPresetner(presenter);
        addView(keyPond);
        paint = new Paint();
        // Runs last because setup looks up each key by id and needs all twelve to be added.
        setup();
    }

    /**
     * On a cache miss, the plain resource bitmap is used without caching it, unless the
     * simple-dialpad flag is resolved or secondLang is set. In that case the digit is rendered
     * once with its shadow style into a new bitmap and cached. An unpressed digit draws that
     * bitmap. A pressed digit, or one with no bitmap, is drawn live with the style's pressed
     * variant.
     */
    public static void drawDigit(Canvas canvas, int number, boolean secondLang, boolean isPress, int gravity, int x, int y) {
        Bitmap bitmap = digitBitmapCache.get(number);
        if (bitmap == null) {
            if (!ResourceCache.isResolved(R.bool.dialpad_as_simple) && !secondLang) {
                bitmap = ResourceCache.getBitmap(number);
            } else {
                // Simple or second-language digits are rendered once into a cached bitmap
                bitmap = BitmapUtils.createBitmap(ResourceCache.getWidth(number).intValue(), ResourceCache.getHeight(number).intValue(), Bitmap.Config.ARGB_8888);
                if (bitmap != null) {
                    // The cache key is the number alone, so the style used on the first miss stays
                    // in use until resetCache clears the cache.
                    DrawUtils.drawShadowedBitmap(new Canvas(bitmap), ResourceCache.getStyle(secondLang ? Settings2.isSecondLanguageEnabled() ? R.array.text_t9_lang_main_0 : R.array.text_t9_lang_single_0 : R.array.text_t9_0), ResourceCache.getBitmap(number), 0, 0, 0);
                    digitBitmapCache.put(number, bitmap);
                }
            }
        }
        if (bitmap != null && !isPress) {
            DrawUtils.drawBitmapAt(canvas, bitmap, gravity, x, y);
        } else {
            // This picks from the same three style families as the cached path, lang_main,
            // lang_single or plain, and takes the _1 variant when pressed and _0 otherwise.
            DrawUtils.drawShadowedBitmap(canvas, ResourceCache.getStyle(secondLang ? Settings2.isSecondLanguageEnabled() ? isPress ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0 : isPress ? R.array.text_t9_lang_single_1 : R.array.text_t9_lang_single_0 : isPress ? R.array.text_t9_1 : R.array.text_t9_0), ResourceCache.getBitmap(number), gravity, x, y);
        }
    }

    /**
     * This can be called again after construction to refresh the controller's widths, the per-key
     * sound settings and the themed background.
     */
    public void setup() {
        presenter.measureMaxWidth();
        Settings2.getInstance();
        // Click sound effects are turned on only when the DTMF strength setting is NONE.
        boolean isTonesEnabled = Settings2.getDtmfStrength() == Settings2.DtmfStrength.NONE;
        for (int id : buttonIds) {
            View button = findViewById(id);
            button.setSoundEffectsEnabled(isTonesEnabled);
            button.setHapticFeedbackEnabled(false);
        }
        // onDraw uses this bitmap only when the theme's t9_pad_bg color is 0.
        background = ThemeManager.getThemeBitmap(R.drawable.t9_pad_bg_s5);
    }

    /**
     * Recycles and drops every cached digit bitmap, then invalidates each key and the pad, so the
     * next draw rebuilds the cache through drawDigit. Because the cache is static, this affects
     * every pad.
     */
    public void resetCache(boolean mainLang) {
        destroyDrawingCache();
        for (int i = 0; i < digitBitmapCache.size(); i++) {
            BitmapUtils.recycle(digitBitmapCache.valueAt(i));
        }
        // Clearing right after recycling keeps drawDigit from ever getting a recycled bitmap from
        // the cache.
        digitBitmapCache.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.invalidate();
        }
        invalidate();
    }

    /**
     * This covers the four key rows only; onMeasure adds the shadow strip on top.
     */
    public int getLayoutHeight() {
        return T9Key.getBackgroundHeight() * 4;
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onAttachedToWindow() {
        presenter.initResources();
        super.onAttachedToWindow();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        presenter.vibrateIfEnabled();
        // false marks a short press; onLongClick sends the same id with true.
        presenter.handleKeyPress(view.getId(), false);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        // This stops any vibration still running when the pad leaves the window.
        presenter.cancelVibrate();
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // onMeasure and onLayout derive the same strip height from the same theme integer, so the
        // three stay in step.
        int shadowSize = DensityUtils.dpToPx(ThemeManager.getThemeInteger(R.integer.pad_shadow));
        int[] grad = {ResourceCache.getCachedColor(R.color.panel_phonepad_gradient_top), ResourceCache.getCachedColor(R.color.panel_phonepad_gradient_bottom)};
        DrawUtils.drawGradient(canvas, grad, 0, 0, 0, shadowSize, 0, 0, getWidth(), shadowSize, Shader.TileMode.CLAMP);
        int bgcolor = ThemeManager.getThemeColor(R.color.t9_pad_bg);
        // A theme color of 0 selects the background bitmap instead, which is skipped if it is
        // missing or already recycled.
        if (bgcolor == 0) {
            if (background != null && !background.isRecycled()) {
                RectF rectf = new RectF(0.0f, shadowSize, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(background, (Rect) null, rectf, (Paint) null);
            }
        } else {
            paint.setColor(bgcolor);
            canvas.drawRect(new Rect(0, shadowSize, getWidth(), getBottom()), paint);
        }
        int btnHeight = T9Key.getBackgroundHeight();
        paint.setStrokeWidth(1.0f);
        paint.setColor(ThemeManager.getThemeColor(R.color.t9_line));
        canvas.drawLine(0.0f, shadowSize + btnHeight, getWidth(), shadowSize + btnHeight, paint);
        canvas.drawLine(0.0f, shadowSize + (btnHeight * 2), getWidth(), shadowSize + (btnHeight * 2), paint);
        canvas.drawLine(0.0f, shadowSize + (btnHeight * 3), getWidth(), shadowSize + (btnHeight * 3), paint);
        canvas.drawLine(0.0f, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        // The lines sit at width / 3 and twice that. For a width of 1080 that is 360 and 720, the
        // same column edges onLayout uses.
        int column = getWidth() / 3;
        canvas.drawLine(column, shadowSize, column, getHeight(), paint);
        canvas.drawLine(column * 2, shadowSize, column * 2, getHeight(), paint);
    }

    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // It never intercepts, so every touch goes to the key under it.
        return false;
    }

    @Override // android.widget.FrameLayout, android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int btnHeight = T9Key.getBackgroundHeight();
        int shadowSize = DensityUtils.dpToPx(ThemeManager.getThemeInteger(R.integer.pad_shadow));
        // Spare height below the shadow strip beyond four keys is split evenly, and a row is never
        // shorter than a key. With 500 px below the strip and 100 px keys, (500 - 400) / 4 = 25,
        // so rows are 125.
        int height = Math.max(0, ((bottom - top) - shadowSize - (btnHeight * 4)) / 4) + btnHeight;
        // The outer columns are each width / 3 wide and the middle column takes the remainder. For
        // a width of 1000, the edges are 333 and 667, giving columns of 333, 334 and 333.
        int col3Start = width / 3;
        int col1Start = width - col3Start;
        int row1Start = shadowSize;
        int row1End = row1Start + height;
        findViewById(R.id.id_btn_1).layout(0, row1Start, col3Start, row1End);
        findViewById(R.id.id_btn_2).layout(col3Start, row1Start, col1Start, row1End);
        findViewById(R.id.id_btn_3).layout(col1Start, row1Start, width, row1End);
        int row2Start = row1Start + height;
        int row2End = row2Start + height;
        findViewById(R.id.id_btn_4).layout(0, row1End, col3Start, row2End);
        findViewById(R.id.id_btn_5).layout(col3Start, row1End, col1Start, row2End);
        findViewById(R.id.id_btn_6).layout(col1Start, row1End, width, row2End);
        int row3Start = row2Start + height;
        int row3End = row3Start + height;
        findViewById(R.id.id_btn_7).layout(0, row2End, col3Start, row3End);
        findViewById(R.id.id_btn_8).layout(col3Start, row2End, col1Start, row3End);
        findViewById(R.id.id_btn_9).layout(col1Start, row2End, width, row3End);
        // Despite its name, this is the bottom edge of the fourth row, which holds star, 0 and
        // pound.
        int btnStarX = row3End + height;
        findViewById(R.id.id_btn_x).layout(0, row3End, col3Start, btnStarX);
        findViewById(R.id.id_btn_0).layout(col3Start, row3End, col1Start, btnStarX);
        findViewById(R.id.id_btn_h).layout(col1Start, row3End, width, btnStarX);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        presenter.vibrateIfEnabled();
        presenter.handleKeyPress(view.getId(), true);
        return true;
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, but the height ignores heightMeasureSpec: four key
        // heights plus the shadow strip. The children are not measured here.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (T9Key.getBackgroundHeight() * 4) + DensityUtils.dpToPx(ThemeManager.getThemeInteger(R.integer.pad_shadow)));
    }

    public void setShowType(int type) {
        showType = type;
        // The value is kept locally and also passed to the controller.
        presenter.setMode(type);
    }

    public void setT9EditText(T9Listener listener) {
        // The controller receives this listener, which is the target for the pad's text.
        presenter.setListener(listener);
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 8 is View.GONE. Every child is hidden and the drawing cache is released.
        if (visibility == 8) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(8);
            }
            destroyDrawingCache();
            return;
        }
        // 0 is View.VISIBLE. Only the keys listed in buttonIds are shown again.
        if (visibility == 0) {
            for (int id : buttonIds) {
                findViewById(id).setVisibility(0);
            }
        }
    }
}
