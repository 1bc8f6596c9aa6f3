/*
 * Renders one dialpad key as a View whose pressed and idle looks are drawn once into two bitmaps
 * and installed as a state-list background. drawButton refreshes the key's icons and letter hints
 * through fillContent, paints a themed background, then picks one of three layouts from the
 * dialpad size, the second-language setting and two boolean theme resources. onLayout calls
 * createBitmap twice whenever the size changes, so drawing happens only on a resize. A
 * DialPadController given through setPresetner supplies the widest hint width and decides whether
 * DIGIT_1 shows its secondary icon.
 */
package net.bravidor.module.calllogs.dialpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.DrawUtils;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.ResourceCache;
import net.bravidor.settings.FontManager.TextRole;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.Settings2.DialpadSize;
import net.bravidor.utils.AppSettings;
import net.bravidor.utils.BitmapUtils;
import net.bravidor.utils.DensityUtils;

/**
 * A key does its drawing into cached bitmaps rather than in onDraw, so any change to settings or
 * theme shows up only when the bitmaps are rebuilt after a size change.
 */
public class T9Key extends View {
    /**
     * DIGIT_0 to DIGIT_9 get a digit icon plus letter hints; DIGIT_X and DIGIT_H get an icon only
     * and keep empty hint text.
     */
    public enum Digit {
        DIGIT_0,
        DIGIT_1,
        DIGIT_2,
        DIGIT_3,
        DIGIT_4,
        DIGIT_5,
        DIGIT_6,
        DIGIT_7,
        DIGIT_8,
        DIGIT_9,
        DIGIT_X,
        DIGIT_H,
    }

    /**
     * Per-key drawing data refilled by fillContent; text and altText start empty so keys without
     * hints draw no text.
     */
    private class KeyContent {
        public String text = "";
        public String altText = "";
        public int iconRes;
        public int altIconRes;

        /**
         * Only DIGIT_0 and DIGIT_1 set altIconRes, so only those two keys can report a secondary
         * icon.
         */
        public boolean hasSecondary() {
            return altIconRes != 0;
        }
    }

    /**
     * Fixed at construction; it selects the icons, the hint index and the DIGIT_0 and DIGIT_1
     * special cases.
     */
    private final Digit digit;
    private final KeyContent content = new KeyContent();
    private DialPadController presenter;
    /**
     * Scratch rectangle reused by each measureTextStyle call to read the height of a sample glyph.
     */
    private final Rect textBounds = new Rect();

    private boolean pressed = false;

    /**
     * drawButton tests the result against 0; a zero colour makes it paint the theme's background
     * drawable instead of a flat fill.
     */
    public static int getButtonColor(boolean pressed) {
        return pressed ?
                ThemeManager.getThemeColor(R.color.t9_pad_selected_bg) :
                ThemeManager.getThemeColor(R.color.android_transparent);
    }

    public T9Key(Context context, int id, Digit digit) {
        super(context);
        this.digit = digit;
        this.setId(id);
    }

    /**
     * Writes into the given content object and sets only the fields for this digit, so earlier
     * values stay unless overwritten. Digits 0 to 9 also fetch two hint strings by index, and
     * identical strings collapse to one: if both calls return the same letters, altText becomes
     * empty and only text is drawn.
     */
    private void fillContent(Digit digit, KeyContent oContent) {
        int comboID = -1;
        switch (digit) {
            case DIGIT_0:
                oContent.iconRes = R.drawable.t9_0;
                oContent.altIconRes = R.drawable.t9_0_plus;
                comboID = 0;
                break;
            case DIGIT_1:
                oContent.iconRes = R.drawable.t9_1;
                oContent.altIconRes = R.drawable.t9_1_voice;
                comboID = 1;
                break;
            case DIGIT_2:
                oContent.iconRes = R.drawable.t9_2;
                comboID = 2;
                break;
            case DIGIT_3:
                oContent.iconRes = R.drawable.t9_3;
                comboID = 3;
                break;
            case DIGIT_4:
                oContent.iconRes = R.drawable.t9_4;
                comboID = 4;
                break;
            case DIGIT_5:
                oContent.iconRes = R.drawable.t9_5;
                comboID = 5;
                break;
            case DIGIT_6:
                oContent.iconRes = R.drawable.t9_6;
                comboID = 6;
                break;
            case DIGIT_7:
                oContent.iconRes = R.drawable.t9_7;
                comboID = 7;
                break;
            case DIGIT_8:
                oContent.iconRes = R.drawable.t9_8;
                comboID = 8;
                break;
            case DIGIT_9:
                oContent.iconRes = R.drawable.t9_9;
                comboID = 9;
                break;
            case DIGIT_X:
                oContent.iconRes = R.drawable.t9_x;
                break;
            // DIGIT_H falls through into default, which only breaks, so the result matches an
            // explicit break.
            case DIGIT_H:
                oContent.iconRes = R.drawable.t9_h;
            default:
                break;
        }
        if (comboID != -1) {
            oContent.text = AppSettings.getDigitText(comboID, true, false);
            oContent.altText = AppSettings.getDigitText(comboID, false, false);
            if (oContent.text.equals(oContent.altText)) {
                oContent.altText = "";
            }
        }
    }

    /**
     * With large set, the big role is chosen when the theme flag resolves or the size is SMALL or
     * LARGE; without it, only the flag or LARGE picks the big role. For example, SMALL with the
     * flag unresolved gives T9_LANG_SINGLE_BIG for true but T9_LANG_MAIN for false.
     */
    private static TextRole getTextLanguage(boolean large) {
        TextRole role;
        if (large) {
            if (ResourceCache.isResolved(R.bool.t9_text_large) ||
                    Settings2.getInstance().getDialpadSize() != DialpadSize.MEDIUM) {
                role = TextRole.T9_LANG_SINGLE_BIG;
            } else {
                role = TextRole.T9_LANG_SINGLE;
            }
        } else {
            if (ResourceCache.isResolved(R.bool.t9_text_large) ||
                    Settings2.getInstance().getDialpadSize() == DialpadSize.LARGE) {
                role = TextRole.T9_LANG_MAIN_BIG;
            } else {
                role = TextRole.T9_LANG_MAIN;
            }
        }
        return role;
    }

    /**
     * Fixed key height in pixels from the dialpad size: 48, 55 or 68 dp, with 55 dp for any other
     * value; onMeasure uses it no matter what the parent asks for.
     */
    public static int getBackgroundHeight() {
        int height;
        switch (Settings2.getInstance().getDialpadSize()) {
            case SMALL:
                height = DensityUtils.toPixels(XPhoneApp.getContext(), 48);
                break;
            case MEDIUM:
                height = DensityUtils.toPixels(XPhoneApp.getContext(), 55);
                break;
            case LARGE:
                height = DensityUtils.toPixels(XPhoneApp.getContext(), 68);
                break;
            default:
                height = DensityUtils.toPixels(XPhoneApp.getContext(), 55);
                break;
        }
        return height;
    }

    /**
     * Font role for the second-language hint, big only when the theme flag resolves or the size is
     * LARGE.
     */
    private static TextRole getFontAlt() {
        if (ResourceCache.isResolved(R.bool.t9_text_large) ||
                Settings2.getInstance().getDialpadSize() == DialpadSize.LARGE) {
            return TextRole.T9_LANG_ALT_BIG;
        } else {
            return TextRole.T9_LANG_ALT;
        }
    }

    /**
     * Returns null without drawing when the bitmap cannot be created; onLayout passes that result
     * on to BitmapDrawable as is.
     */
    Bitmap createBitmap(int width, int height, boolean pressed) {
        Bitmap bmp = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            drawButton(new Canvas(bmp), pressed);
        }
        return bmp;
    }

    // the int arguments after the pressed state / before the font are alignment flags of the drawing helpers
    void drawButton(Canvas canvas, boolean pressed) {
        // Refills content on every draw so hint text follows the current settings when the bitmaps
        // are rebuilt.
        fillContent(digit, content);
        int color = T9Key.getButtonColor(pressed);
        if (color == 0) {
            Drawable d = ThemeManager.getThemeDrawable(pressed ? R.drawable.t9_pressed_btn_bg : R.drawable.t9_btn_bg);
            if (d != null) {
                // The background fills the canvas, while the content below is placed with getWidth
                // and getHeight of the view; the two agree when this runs from onLayout with the
                // new size.
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }
        } else {
            canvas.drawColor(color);
        }

        int width = getWidth();
        // Layout one, a digit icon above a single text line, is used only when the size is not
        // SMALL, no second language is on and t9_align_center resolves; layout two is used
        // whenever t9_align_center does not resolve, and layout three covers the rest.
        if (Settings2.getInstance().getDialpadSize() != DialpadSize.SMALL &&
                !Settings2.isSecondLanguageEnabled() &&
                ResourceCache.isResolved(R.bool.t9_align_center)) {
            int iconHeight;
            int y, margin;
            DrawUtils.measureTextStyle("X", textBounds, getTextLanguage(true));
            margin = (DrawUtils.paddingLarge / 2);
            iconHeight = ResourceCache.getHeight(R.drawable.t9_0);
            y = textBounds.height();
            y += (DrawUtils.paddingLarge / 2) * 2;
            y += iconHeight;
            // Centres a block made of text height, padding and icon height. With height 150, text
            // 20, paddingLarge 10 and icon 40, the block is 70 and y = 5 + (150 - 70 + 1) / 2 =
            // 45, so the icon centre is 65 and the text starts at dy = 85. The halving then
            // doubling drops an odd pixel: paddingLarge 9 adds only 8.
            y = margin + ((this.getHeight() - y + 1) / 2);
            DialpadView.drawDigit(canvas, content.iconRes, false, pressed, 12, width / 2, y + iconHeight / 2);
            int dy = y + iconHeight;
            boolean bSwap2Symbols = (content.text.length() != 0);
            boolean bAddPlus = (T9Key.Digit.DIGIT_0 == digit);
            boolean bDrawSecondary = content.hasSecondary();
            if (bDrawSecondary) {
                if (T9Key.Digit.DIGIT_1 == digit) {
                    // DIGIT_1 draws its secondary icon only when the presenter can handle it
                    if (!presenter.canHandle(0)) {
                        bDrawSecondary = false;
                    }
                }
            }
            if (bSwap2Symbols) {
                // Hint text takes the place of the secondary icon; DIGIT_0 shows its secondary
                // mark as a literal "+" before the text.
                DrawUtils.drawText(canvas, bDrawSecondary && bAddPlus ? ("+" + content.text) : (content.text), DrawUtils.paddingLarge, dy, width - DrawUtils.paddingLarge, getHeight() - margin, 12, getTextLanguage(true), pressed ? R.array.text_t9_lang_single_1 : R.array.text_t9_lang_single_0);
            } else if (bDrawSecondary) {
                DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, 12, width / 2, (dy + getHeight() - margin) / 2);
            }
        } else if (!ResourceCache.isResolved(R.bool.t9_align_center)) {
            // Layout two centres the digit icon in the key and places the hints from its left edge
            // plus button_content_offset_x, raised by button_content_offset_y.
            int spaceForIconsAndHints, leftOffset, rightOffset;
            spaceForIconsAndHints = ResourceCache.getDimension(R.integer.button_content_offset_x);
            rightOffset = ResourceCache.getDimension(R.integer.button_content_offset_y);
            leftOffset = Math.max(0, (this.getWidth() - rightOffset * 2 - spaceForIconsAndHints - presenter.getMaxWidth()) / 3);
            leftOffset = leftOffset < DrawUtils.paddingSmall ? DrawUtils.paddingSmall : leftOffset;
            {
                int lineY, textHeight;
                boolean center_x = ResourceCache.isResolved(R.bool.t9_align_center_x);
                DrawUtils.measureTextStyle("X", textBounds, getFontAlt());
                textHeight = textBounds.height();
                int iconWidth = ResourceCache.getWidth(content.iconRes);
                int iconHeight = ResourceCache.getHeight(content.iconRes);
                int x = Math.max(0, (this.getWidth() - iconWidth) / 2);
                // lineY starts at the icon's bottom edge and iconY at the key's vertical centre:
                // height 150 and icon 40 give lineY 95 and iconY 75.
                lineY = (this.getHeight() + iconHeight) / 2;
                int iconY = lineY - iconHeight / 2;
                DialpadView.drawDigit(canvas, content.iconRes, false, pressed, 2, x, lineY);
                x += spaceForIconsAndHints;
                lineY = lineY - rightOffset;
                // The hint area ends at x plus the presenter's widest hint, but no earlier than
                // the width less (offset_x - symbol_width) and never past the key's right edge.
                int lineEndX = Math.min(Math.max(x + presenter.getMaxWidth(), this.getWidth() - (spaceForIconsAndHints - ResourceCache.getDimension(R.integer.button_symbol_width))), getWidth());
                boolean is2LanguageUsed = (Settings2.isSecondLanguageEnabled() && content.altText.length() != 0);
                boolean bDrawSecondary = content.hasSecondary();
                if (bDrawSecondary) {
                    if (T9Key.Digit.DIGIT_1 == digit) {
                        // DIGIT_1 draws its secondary icon only when the presenter can handle it
                        if (!presenter.canHandle(0)) {
                            bDrawSecondary = false;
                        }
                    }
                }
                if (bDrawSecondary) {
                    // With text, the secondary icon sits on lineY and the text fills the space
                    // above it; with only altText, the order is reversed and the icon is lifted by
                    // one sample glyph height.
                    if (is2LanguageUsed || content.text.length() != 0) {
                        if (content.text.length() != 0) {
                            DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, center_x ? 6 : 2, x, lineY);
                            DrawUtils.drawText(canvas, content.text, x, 0, lineEndX, lineY - ResourceCache.getHeight(content.altIconRes), center_x ? 6 : 2, getTextLanguage(false), pressed ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0);
                        } else {
                            DrawUtils.drawText(canvas, content.altText, x, 0, lineEndX, lineY, center_x ? 6 : 2, getFontAlt(), pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0);
                            DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, center_x ? 6 : 2, x, lineY - textHeight);
                        }
                    } else {
                        // With no hint text, the secondary icon is centred on the icon line when
                        // centre alignment or a second language is on, and sits on lineY
                        // otherwise.
                        boolean align_center = (center_x || Settings2.isSecondLanguageEnabled());
                        DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, center_x ? 12 : (Settings2.isSecondLanguageEnabled() ? 8 : 2), center_x ? (x + lineEndX) / 2 : x, align_center ? (iconY) : (lineY));
                    }
                } else if (is2LanguageUsed && (content.text.length() != 0)) {
                    DrawUtils.drawText(canvas, content.altText, x, 0, lineEndX, lineY, center_x ? 6 : 2, getFontAlt(), pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0);
                    DrawUtils.drawText(canvas, content.text, x, 0, lineEndX, lineY - textHeight, center_x ? 6 : 2, getTextLanguage(false), pressed ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0);
                } else if (content.text.length() != 0 || Settings2.isSecondLanguageEnabled()) {
                    boolean align_center = (center_x || Settings2.isSecondLanguageEnabled());
                    // A single hint line uses text when present and falls back to altText,
                    // switching font role and colour array to match.
                    DrawUtils.drawText(canvas, content.text.length() != 0 ? content.text : content.altText, x, !align_center ? 0 : iconY - iconHeight / 2, lineEndX, !align_center ? lineY : iconY + iconHeight / 2, center_x ? 12 : (Settings2.isSecondLanguageEnabled() ? 8 : 2), content.text.length() != 0 ? getTextLanguage(true) : getFontAlt(), content.text.length() != 0 ? (pressed ? R.array.text_t9_lang_single_1 : R.array.text_t9_lang_single_0) : (pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0));
                }
            }
        } else {

            // Layout three puts the digit in a fixed column of button_symbol_width after the
            // margin and a share of spare width, and the hints in the space to its right.
            int y, margin, leftOffset, spaceForIconsAndHints, rightOffset;
            spaceForIconsAndHints = ResourceCache.getDimension(R.integer.button_symbol_width);
            margin = ResourceCache.getDimension(R.integer.button_content_offset_x);
            // Spare width is split in thirds. With width 300, margin 10, symbol width 40 and
            // widest hint 80, leftOffset is (300 - 20 - 40 - 80) / 3 = 53; the digit centre is
            // then 83, the hints span 156 to 237.
            leftOffset = Math.max(0, (getWidth() - margin * 2 - spaceForIconsAndHints - presenter.getMaxWidth()) / 3);
            // The gap between digit and hints is leftOffset, but never less than paddingSmall.
            rightOffset = leftOffset < DrawUtils.paddingSmall ? DrawUtils.paddingSmall : leftOffset;
            // standard case
            y = getHeight() / 2;
            int lineEndX;
            DialpadView.drawDigit(canvas, content.iconRes, false, pressed, 12, margin + leftOffset + spaceForIconsAndHints / 2, y);
            int x = margin + leftOffset + spaceForIconsAndHints + rightOffset;
            lineEndX = width - margin - leftOffset;
            // finally draw hint content on the right side of main digit
            boolean bDrawSecondary = content.hasSecondary();
            if (bDrawSecondary) {
                if (T9Key.Digit.DIGIT_1 == digit) {
                    // DIGIT_1 draws its secondary icon only when the presenter can handle it
                    if (!presenter.canHandle(0)) {
                        bDrawSecondary = false;
                    }
                }
            }
            if (bDrawSecondary) {
                // Java binds && tighter than ||, so this holds when text is non-empty or when a
                // second language is on with a non-empty altText.
                if (Settings2.isSecondLanguageEnabled() && content.altText.length() != 0 || content.text.length() != 0) {
                    // Half the gap between the upper and lower hint rows around the key's centre
                    // line, growing with the dialpad size.
                    int contentMargin;
                    if (Settings2.getInstance().getDialpadSize() == DialpadSize.LARGE) {
                        contentMargin = DrawUtils.paddingSmall / 3;
                    } else if (Settings2.getInstance().getDialpadSize() == DialpadSize.SMALL) {
                        contentMargin = 0;
                    } else {
                        contentMargin = DrawUtils.paddingSmall / 4;
                    }
                    // Text goes in the upper half with the secondary icon below the centre; with
                    // altText only, the icon moves up and altText goes below.
                    if (content.text.length() != 0) {
                        DrawUtils.drawText(canvas, content.text, x, DrawUtils.paddingSmall, lineEndX, getHeight() / 2 - contentMargin, 6, getTextLanguage(false), pressed ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0);
                        DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, 4, (x + lineEndX) / 2, getHeight() / 2 + contentMargin);
                    } else {
                        DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, 6, (x + lineEndX) / 2, getHeight() / 2 - contentMargin);
                        DrawUtils.drawText(canvas, content.altText, x, getHeight() / 2 + contentMargin, lineEndX, getHeight() - DrawUtils.paddingSmall, 4, getFontAlt(), pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0);
                    }
                } else {
                    DialpadView.drawDigit(canvas, content.altIconRes, true, pressed, 12, (x + lineEndX) / 2, getHeight() / 2);
                }
            } else if (Settings2.isSecondLanguageEnabled() && content.altText.length() != 0 && (content.text.length() != 0)) {
                int contentMargin;
                if (Settings2.getInstance().getDialpadSize() == DialpadSize.LARGE) {
                    contentMargin = DrawUtils.paddingSmall / 3;
                } else if (Settings2.getInstance().getDialpadSize() == DialpadSize.SMALL) {
                    contentMargin = 0;
                } else {
                    contentMargin = 0;
                }
                DrawUtils.drawText(canvas, content.text, x, DrawUtils.paddingSmall, lineEndX, getHeight() / 2 - contentMargin, 6, getTextLanguage(false), pressed ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0);
                DrawUtils.drawText(canvas, content.altText, x, getHeight() / 2 + contentMargin, lineEndX, getHeight() - DrawUtils.paddingSmall, 4, getFontAlt(), pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0);
            } else if (content.text.length() != 0 || Settings2.isSecondLanguageEnabled()) {
                boolean align_center = Settings2.isSecondLanguageEnabled();
                // With a second language on, a lone text hint uses the main-hint font (large
                // false) instead of the single-line one; with text empty, altText is drawn in the
                // alternate font.
                DrawUtils.drawText(canvas, content.text.length() != 0 ? content.text : content.altText, x, DrawUtils.paddingSmall, lineEndX, getHeight() - DrawUtils.paddingSmall, 12, content.text.length() != 0 ? getTextLanguage(!align_center) : getFontAlt(), content.text.length() != 0 ? (pressed ? R.array.text_t9_lang_main_1 : R.array.text_t9_lang_main_0) : (pressed ? R.array.text_t9_lang_alt_1 : R.array.text_t9_lang_alt_0));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Size used for the current background bitmaps; starting at 0 makes the first non-empty layout
     * build them.
     */
    private int cachedWidth = 0, cachedHeight = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left, height = bottom - top;
        // Rebuilding only on a size change avoids making two full-size bitmaps on every layout
        // pass.
        if (width != cachedWidth || height != cachedHeight) {
            StateListDrawable bg = new StateListDrawable();
            // The pressed state is added first because a StateListDrawable uses the first matching
            // entry, and the wildcard entry matches every state.
            bg.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), createBitmap(width, height, true)));
            bg.addState(StateSet.WILD_CARD, new BitmapDrawable(getContext().getResources(), createBitmap(width, height, false)));
            setBackgroundDrawable(bg);
            cachedWidth = width;
            cachedHeight = height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec through getDefaultSize, while height ignores
        // heightMeasureSpec and always comes from the dialpad size setting.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getBackgroundHeight());
    }

    /**
     * Stores the controller that layout consults for the widest hint and for the DIGIT_1 secondary
     * icon, then fills content right away.
     */
    public void setPresetner(DialPadController presenter) {
        this.presenter = presenter;
        fillContent(digit, content);
    }
}
