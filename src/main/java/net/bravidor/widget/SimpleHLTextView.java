/*
 * Draws a string on one line, cutting it with "..." when it is too wide and coloring given
 * character ranges. setText stores the text, sizes the paint and clears the cached layout,
 * measurement and highlights, then requests layout, so setHighlights must follow setText.
 * onMeasure builds the StaticLayout, dropping the front of the text when the text up to the end of
 * the first highlight would wrap, and onDraw only paints that layout. The paint is shared by all
 * methods and created by whichever of setText, setTextColor or onMeasure runs first.
 */
package net.bravidor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;

/**
 * 单行显示文本，超出时以省略号截断，并对指定区间着色高亮
 **/
public class SimpleHLTextView extends View {
    /**
     * Built in onMeasure and only drawn in onDraw; null until a measure with non-empty text and
     * enough width.
     */
    StaticLayout layout;
    TextPaint paint;
    private String text;

    /**
     * Flat start/end pairs of indexes into text, as [s0, e0, s1, e1, ...]; each end is exclusive,
     * as a span end.
     */
    private int[] highlights;
    private int highlightColor;

    private int maxLines = 1;
    private String lastText = "";
    private String lastEllipsis = "";
    private int lineHeight = 0;
    private int spacing = 0;
    private int ellipsisWidth = 0;
    private int cachedSize = 0;
    private boolean selected = false;
    private boolean needsLayout = true;
    /**
     * Last measure specs and the height they gave; -1 marks the cache empty so the next measure
     * rebuilds the layout.
     */
    private int lastWidthSpec = -1;
    private int lastHeightSpec = -1;
    private int measuredHeight = -1;
    private int textColor;

    /**
     * Characters kept before the last highlight's start when the front of the text is cut.
     */
    private static int minGap = 2;

    public SimpleHLTextView(Context context) {
        super(context);
    }

    public SimpleHLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleHLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resets every cached value so the next onMeasure rebuilds the layout; highlights are cleared
     * too. A paint created here takes textColor, while an existing paint keeps its color.
     */
    public void setText(String text, float textSize) {
        this.text = text;
        if (paint == null) {
            paint = new TextPaint();
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            int shadowColor = ThemeManager.getThemeColor(R.color.text_shadow_color);
            if (shadowColor != 0) {
                paint.setShadowLayer(1, 1, 1, shadowColor);
            }
        }
        paint.setTextSize(textSize);
        lastText = "";
        lastEllipsis = "";
        layout = null;
        needsLayout = true;

        // Width reserved for the "..." suffix, remeasured because the text size may have changed.
        ellipsisWidth = (int) paint.measureText("...");
        //special invalidation values
        lastWidthSpec = -1;
        lastHeightSpec = -1;
        measuredHeight = -1;

        highlights = null;
        highlightColor = 0;

        requestLayout();
        invalidate();
    }

    /**
     * Only stores the values; they are read when onMeasure rebuilds the layout, which happens
     * after setText but not on a measure that hits the cache.
     */
    public void setHighlights(int[] highlights, int highlightColor) {
        this.highlights = highlights;
        this.highlightColor = highlightColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout != null) {
            canvas.save();
            // Shifts the layout so its first line starts at x 0.
            canvas.translate(-layout.getLineLeft(0), 0);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring can run before setText or setTextColor; a plain paint keeps the code below
        // working.
        if (paint == null) {
            paint = new TextPaint(new Paint());
        }
        if (text == null || text.length() <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Same specs as the last measure: reuse the height and keep the existing layout.
        if (lastWidthSpec == widthMeasureSpec && lastHeightSpec == heightMeasureSpec && measuredHeight != -1) {
            //previous measurement was for this size
            setMeasuredDimension(widthSize, measuredHeight);
            return;
        }
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        //if we are here, widthSize contains a useful width, and we want
        //to predict what the height will be before we do anything to
        //spend any of our precious CPU cycles
        int size = widthSize - ellipsisWidth;
        // Room left for text once "..." is reserved; a width no larger than the ellipsis measures
        // as 0x0.
        if (size <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        String layoutStr = this.text;
        int offset = 0;

        // if the text before the first highlight wraps, cut the front and start with "..."
        if (highlights != null && highlights[highlights.length - 2] > minGap && highlights[1] <= this.text.length()) {
            // Reached with at least one pair whose first end lies within text. If the text up to
            // that end wraps, the front is dropped up to minGap characters before the last range's
            // start. Example: last start 20 gives beforeBigGap 18, layoutStr "..." plus text from
            // 18, offset 15, so index 20 maps to 5.
            int beforeBigGap = 0;
            String frontPart = this.text.substring(0, highlights[1]);
            StaticLayout frontLayout = new StaticLayout(frontPart, 0, frontPart.length(), paint, size, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, null, size);
            if (frontLayout.getLineCount() > 1) {
                beforeBigGap = highlights[highlights.length - 2] - minGap;
            }

            if (beforeBigGap > 0) {
                // offset maps text indexes into layoutStr: the 3 characters of "..." take the
                // place of the beforeBigGap dropped ones.
                offset = beforeBigGap - 3;
                layoutStr = "..." + this.text.substring(beforeBigGap);
            }
        }

        {
            //the correct line heights so we can predict how many lines
            //we are going to have
            layout = new StaticLayout(layoutStr, 0, layoutStr.length(), paint, size, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, null, size);
            // firstBreak is where the first line ends in layoutStr; every highlight is clipped to
            // it.
            int firstBreak = layout.getLineEnd(0);
            // Average line height, used below as the height of the single line shown.
            lineHeight = layout.getHeight() / layout.getLineCount();
            //if the text needs more than one line, keep only the first
            //line and append "..."
            if (layout.getLineCount() > maxLines) {
                // The first line alone plus "..." is laid out at size + ellipsisWidth so the
                // suffix fits on the same line.
                String sub = layoutStr.substring(0, layout.getLineEnd(0)) + "...";
                SpannableStringBuilder sb = new SpannableStringBuilder(sub);
                int highLightsLen = 0;
                if (highlights != null) {
                    // If the first pair ends beyond the text, no range is colored at all.
                    if (highlights[1] <= this.text.length()) {
                        highLightsLen = highlights.length / 2;
                    }
                }
                for (int i = 0; i < highLightsLen; i++) {
                    //only ranges overlapping the first line are colored
                    if (highlights[i * 2] - offset < firstBreak && highlights[i * 2 + 1] - offset > 0) {
                        // Shifted by offset and clipped to [0, firstBreak]: with offset 15 and
                        // firstBreak 30, the range 20 to 50 colors 5 to 30.
                        int start = highlights[i * 2] - offset, end = highlights[i * 2 + 1] - offset;
                        if (start < 0) {
                            start = 0;
                        }

                        if (end > firstBreak) {
                            end = firstBreak;
                        }

                        ForegroundColorSpan colorspan = new ForegroundColorSpan(highlightColor);
                        // Ranges that clip to nothing are skipped.
                        if (start < end) {
                            sb.setSpan(colorspan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                layout = new StaticLayout(sb, 0, sb.length(), paint, size + ellipsisWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, null, ellipsisWidth + size);
            } else {
                // Fits on one line: the whole layoutStr is colored by the same rules and laid out
                // at the wider width as well.
                SpannableStringBuilder sb = new SpannableStringBuilder(layoutStr);
                int highLightsLen = 0;
                if (highlights != null) {
                    if (highlights[1] <= this.text.length()) {
                        highLightsLen = highlights.length / 2;
                    }
                }
                for (int i = 0; i < highLightsLen; i++) {
                    //only ranges overlapping the first line are colored
                    if (highlights[i * 2] - offset < firstBreak && highlights[i * 2 + 1] - offset > 0) {
                        int start = highlights[i * 2] - offset, end = highlights[i * 2 + 1] - offset;
                        if (start < 0) {
                            start = 0;
                        }

                        if (end > firstBreak) {
                            end = firstBreak;
                        }

                        ForegroundColorSpan colorspan = new ForegroundColorSpan(highlightColor);
                        if (start < end) {
                            sb.setSpan(colorspan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                layout = new StaticLayout(sb, 0, sb.length(), paint, size + ellipsisWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, null, size + ellipsisWidth);
            }
        }

        // Width is always the full spec width; height is one line, capped under AT_MOST (a 40 px
        // line under AT_MOST 30 gives 30) or replaced by the spec size under EXACTLY and any other
        // mode.
        int finalMeasuredHeight = lineHeight;
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                finalMeasuredHeight = Math.min(finalMeasuredHeight, heightSize);
                break;
            default:
            case MeasureSpec.EXACTLY:
                finalMeasuredHeight = heightSize;
                break;
        }
        // Saved so a repeat measure with the same specs skips the layout work.
        measuredHeight = finalMeasuredHeight;
        setMeasuredDimension(widthSize, finalMeasuredHeight);
    }

    /**
     * Sets the color on the existing paint or on a new one; a paint made here keeps this color
     * when setText runs later, since setText only colors a paint it creates itself.
     */
    public void setTextColor(int color) {
        textColor = color;
        if (paint == null) {
            paint = new TextPaint();
            paint.setAntiAlias(true);
            int shadowColor = ThemeManager.getThemeColor(R.color.text_shadow_color);
            if (shadowColor != 0) {
                paint.setShadowLayer(1, 1, 1, shadowColor);
            }
        }
        paint.setColor(color);
    }
}
