/*
 * Lays out a string on at most two lines, followed by a suffix and up to two bitmap icons. It can
 * colour parts of the text. setContent stores the input, measures the fixed widths and clears the
 * measure cache. setSpans can then attach colour ranges. onMeasure builds one or two StaticLayouts
 * from the text: it cuts the second line and adds "..." when the text runs long, and shifts the
 * span ranges to match. onDraw paints those layouts and then flows the icons after the last line's
 * baseline, wrapping them to a new row when they don't fit.
 */
package net.bravidor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.theme.ThemeManager;

public class TextIconView extends View {
    private String firstLine = "";
    private String secondLine = "";
    StaticLayout firstLayout;
    StaticLayout secondLayout;
    TextPaint paint;
    /**
     * Number of characters kept before the last span's start when long leading text is cut away.
     */
    private static int trimThreshold = 2;
    private int maxLines = 2;
    private int spanColor;
    private int textColor;
    private String text;
    /**
     * Flat start/end pairs, with the end exclusive, indexed into text. Pair i is at [2i] and
     * [2i+1].
     */
    private int[] spanRanges;
    private int lineHeight = 0;
    private int iconHeight = 0;
    private int iconSpacing = 0;
    private int padding = 0;
    /**
     * Sum of each present icon's width plus one iconSpacing per icon. The text lines reserve this
     * much room.
     */
    private int iconsWidth = 0;
    private int suffixWidth = 0;
    private int ellipsisWidth = 0;
    private int extraSpacing = 0;
    private int widthScale = 1;
    private boolean dirty = false;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private String suffix;
    private boolean firstPass = true;
    /**
     * Key of the measure cache: the last width and height specs and the height worked out for
     * them. A value of -1 means nothing is cached.
     */
    private int lastWidthSpec = -1;
    private int lastHeightSpec = -1;
    private int cachedHeight = -1;

    public TextIconView(Context context) {
        super(context);
    }

    public TextIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces all content and resets the layouts, the spans and the measure cache. The text size
     * is applied first, so the ellipsis and suffix widths are measured at the new size.
     */
    public void setContent(String text, String suffix, Bitmap leftIcon, Bitmap rightIcon, float textSize) {
        this.text = text;
        this.suffix = suffix == null ? "" : suffix;
        iconSpacing = ScreenUtils.dpToPx(getContext(), 6.0F);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        if (paint == null) {
            createPaint();
        }
        paint.setTextSize(textSize);
        firstLine = "";
        secondLine = "";
        firstLayout = null;
        secondLayout = null;
        firstPass = true;
        ellipsisWidth = (int) paint.measureText("...");
        if (TextUtils.isEmpty(suffix))
            suffixWidth = 0;
        else
            suffixWidth = (int) paint.measureText(suffix);
        iconsWidth = 0;
        iconHeight = 0;
        if (leftIcon != null && !leftIcon.isRecycled()) {
            // For example, a 30px left icon and 20px right icon with 12px spacing give iconsWidth
            // = 42 + 32 = 74.
            iconsWidth += (leftIcon.getWidth() + iconSpacing);
            iconHeight = leftIcon.getHeight();
        }
        if (rightIcon != null && !rightIcon.isRecycled()) {
            iconsWidth += (rightIcon.getWidth() + iconSpacing);
            iconHeight = Math.max(rightIcon.getHeight(), iconHeight);
        }
        // Clearing the cache makes the next onMeasure rebuild the layouts, not return the old
        // height.
        lastWidthSpec = -1;
        lastHeightSpec = -1;
        cachedHeight = -1;
        // Spans do not survive a content change, so setSpans has to be called after setContent.
        spanRanges = null;
        spanColor = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Requests no layout itself. The ranges are applied the next time onMeasure rebuilds the
     * layouts, which a cached measure with the same specs skips.
     */
    public void setSpans(int[] spanRanges, int spanColor) {
        this.spanRanges = spanRanges;
        this.spanColor = spanColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // first layout
        int lastX = 0;
        int lastY = 0;
        if (firstLayout != null) {
            canvas.save();
            // Shifts the line so its left edge sits at x = 0.
            canvas.translate(-firstLayout.getLineLeft(0), 0);
            firstLayout.draw(canvas);
            canvas.restore();
            // After drawing, lastX is the first line's width and lastY is its baseline (bottom
            // minus descent). The icons start from this point.
            lastX = (int) (firstLayout.getLineRight(0) - firstLayout.getLineLeft(0));
            lastY = firstLayout.getLineBottom(0) - firstLayout.getLineDescent(0);
        }
        // second layout
        if (secondLayout != null) {
            // The clip keeps at least the icon height, so a short second line is not cut off above
            // the icons drawn beside it.
            int layoutHeight = Math.max(secondLayout.getHeight(), iconHeight);
            canvas.save();
            // firstLayout is non-null here, because onMeasure builds the second layout only in the
            // branch that also builds the first. The line is drawn just below it.
            canvas.translate(-secondLayout.getLineLeft(0), firstLayout.getHeight());
            Rect cr = new Rect(0, 0, secondLayout.getWidth(), layoutHeight);
            canvas.clipRect(cr);
            secondLayout.draw(canvas);
            canvas.restore();
            lastX = (int) (secondLayout.getLineRight(0) - secondLayout.getLineLeft(0));
            lastY = firstLayout.getHeight() + secondLayout.getLineBottom(0) - secondLayout.getLineDescent(0);
        }
        // draw icon
        lastX += iconSpacing;
        // Icons follow the last text line, one iconSpacing after it, with their bottoms set on its
        // baseline.
        if (leftIcon != null && !leftIcon.isRecycled()) {
            // When an icon would pass the canvas width, it moves to a new row one iconHeight plus
            // 4dp lower, starting at x = 0.
            if (leftIcon.getWidth() + lastX > canvas.getWidth()) {
                lastY += iconHeight + ScreenUtils.dpToPx(getContext(), 4.0F);
                lastX = 0;
            }
            canvas.drawBitmap(leftIcon, lastX, lastY - leftIcon.getHeight(), paint);
            lastX += leftIcon.getWidth() + iconSpacing;
        }
        if (rightIcon != null && !rightIcon.isRecycled()) {
            if (rightIcon.getWidth() + lastX > canvas.getWidth()) {
                lastY += iconHeight + ScreenUtils.dpToPx(getContext(), 4.0F);
                lastX = 0;
            }
            canvas.drawBitmap(rightIcon, lastX, lastY - rightIcon.getHeight(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (paint == null) {
            createPaint();
        }

        // Null or empty text collapses the view to 0x0 and builds no layouts.
        if (text == null || text.length() <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // The same specs as the last pass reuse the cached height, and the layouts built then are
        // kept.
        if (lastWidthSpec == widthMeasureSpec && lastHeightSpec == heightMeasureSpec && cachedHeight != -1) {
            setMeasuredDimension(measuredWidth, cachedHeight);
            return;
        }
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        // Width left for text on a line that also holds the ellipsis, the suffix and the icons.
        // For example, 400 - 20 - 30 - 74 = 276px. Zero or less collapses the view.
        final int space = measuredWidth * widthScale - ellipsisWidth - suffixWidth - iconsWidth;
        if (space <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        String otherwise = text;

        int trimStart = 0;
        // trim the initial text to match with the spans
        if (spanRanges != null && spanRanges.length >= 2
            && spanRanges[spanRanges.length - 2] > trimThreshold) {
            String temp = text.substring(0, spanRanges[1]);
            int lc = new StaticLayout(temp, 0, temp.length(), paint,
                space, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, space).getLineCount();
            // When the text up to the end of the first span takes more than maxLines lines,
            // everything before the last span, except trimThreshold characters, is dropped.
            int trimToSpan = lc > maxLines ? spanRanges[spanRanges.length - 2] - trimThreshold : 0;
            if (trimToSpan > 0) {
                otherwise = "..." + text.substring(trimToSpan);
                // Maps text indices to the trimmed string, where "..." takes 3 characters. For
                // example, with the last span at 50, trimToSpan = 48 and trimStart = 45, so
                // text[50] lands at 50 - 45 = 5.
                trimStart = trimToSpan - 3;
            }
        }

        int numSpans = spanRanges != null
            ? spanRanges.length / 2 : 0;

        // measure the content
        String fullText = otherwise + suffix;
        // The suffix is included here only to count lines at the full width. The two lines are
        // rebuilt separately below.
        StaticLayout fullLayout = new StaticLayout(fullText, 0, fullText.length(), paint,
            measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, measuredWidth);
        // Average height of one line, used to size one or two rows.
        lineHeight = fullLayout.getHeight() / fullLayout.getLineCount();
        if (fullLayout.getLineCount() > 1) {
            measuredHeight = lineHeight + Math.max(lineHeight, iconHeight);
            int off1 = fullLayout.getLineEnd(0);
            // Keeps the suffix off the first line: the first line ends no later than the body
            // text.
            if (off1 > otherwise.length()) {
                off1 = otherwise.length();
            }
            String str1 = otherwise.substring(0, off1);
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(str1);
            for (int i = 0; i < numSpans; i++) {
                // Keeps only spans that overlap [0, off1) and clips them to it, so a span crossing
                // the line break colours the first line up to its end.
                if (spanRanges[i * 2] - trimStart < off1 && spanRanges[i * 2 + 1] - trimStart > 0) {
                    int start = spanRanges[i * 2] - trimStart;
                    int end = spanRanges[i * 2 + 1] - trimStart;
                    if (start < 0) {
                        start = 0;
                    }
                    if (end >= off1) {
                        end = ssb1.length();
                    }
                    ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
                    if (start < end)
                        ssb1.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            firstLayout = new StaticLayout(ssb1, 0, ssb1.length(), paint,
                measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, measuredWidth);
            String str2 = "";
            if (off1 <= otherwise.length()) {
                str2 = otherwise.substring(off1);
            }

            // Room for the second line's text, leaving space for the ellipsis, the suffix and the
            // icons.
            int space1 = measuredWidth - ellipsisWidth - suffixWidth - iconsWidth;
            if (space1 > 0) {
                secondLayout = new StaticLayout(str2, 0, str2.length(), paint,
                    space1, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, space1);
                // off2 is where the second line's first row ends, counted in the same indices as
                // otherwise. The spans below are clipped to [off1, off2) and then shifted left by
                // off1.
                int off2 = secondLayout.getLineEnd(0) + off1;
                if (secondLayout.getLineCount() > 1) {
                    // The remainder still takes more than one row, so only its first row is kept,
                    // followed by "..." and the suffix.
                    str2 = str2.substring(0, secondLayout.getLineEnd(0)) + "..." + suffix;
                    SpannableStringBuilder ssb2 = new SpannableStringBuilder(str2);
                    for (int i = 0; i < numSpans; i++) {
                        if (spanRanges[i * 2] - trimStart < off2 && spanRanges[i * 2 + 1] - trimStart > off1) {
                            int start = spanRanges[i * 2] - trimStart;
                            int end = spanRanges[i * 2 + 1] - trimStart;
                            if (start < off1) {
                                start = off1;
                            }
                            if (end > off2) {
                                end = off2;
                            }
                            ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
                            if (start < end)
                                ssb2.setSpan(span, start - off1, end - off1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    // The width gives back the ellipsis and suffix allowance, so the added "..."
                    // and suffix fit on one row. Only iconsWidth stays reserved.
                    secondLayout = new StaticLayout(ssb2, 0, ssb2.length(), paint,
                        space1 + ellipsisWidth + suffixWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, space1 + ellipsisWidth + suffixWidth);
                } else {
                    // second line has enough space for the suffix
                    str2 = str2 + suffix;
                    // The remainder fits on one row, so the suffix is added directly with no
                    // ellipsis.
                    SpannableStringBuilder ssb2 = new SpannableStringBuilder(str2);
                    for (int i = 0; i < numSpans; i++) {
                        if (spanRanges[i * 2] - trimStart < off2 && spanRanges[i * 2 + 1] - trimStart > off1) {
                            int start = spanRanges[i * 2] - trimStart;
                            int end = spanRanges[i * 2 + 1] - trimStart;
                            if (start < off1) {
                                start = off1;
                            }
                            if (end > off2) {
                                end = off2;
                            }
                            ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
                            if (start < end)
                                ssb2.setSpan(span, start - off1, end - off1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    secondLayout = new StaticLayout(ssb2, 0, ssb2.length(), paint,
                        space1 + ellipsisWidth + suffixWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, space1 + ellipsisWidth + suffixWidth);
                }
            }
        } else {
            // Single line: the whole text, suffix included, goes into firstLayout. Spans outside
            // the string are skipped, not clipped.
            secondLayout = null;
            String str1 = fullText;
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(str1);
            for (int i = 0; i < numSpans; i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
                int start = spanRanges[i * 2] - trimStart;
                int end = spanRanges[i * 2 + 1] - trimStart;
                // check illegal span
                if (start < 0 || end > ssb1.length() || start >= end) continue;
                ssb1.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            firstLayout = new StaticLayout(ssb1, 0, ssb1.length(), paint,
                measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, null, measuredWidth);

            // icons that don't fit beside the text go to a second line
            if (firstLayout.getLineWidth(0) + iconsWidth > measuredWidth) {
                measuredHeight = lineHeight + Math.max(lineHeight, iconHeight);
            } else {
                measuredHeight = Math.max(lineHeight, iconHeight);
            }
        }
        // AT_MOST caps the content height, EXACTLY replaces it, and UNSPECIFIED keeps it.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, heightSize);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        }
        // Stored with the specs saved above, so a repeat measure with the same specs returns at
        // once.
        cachedHeight = measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * The colour is also kept in the field so that createPaint applies it if the paint is made
     * later. Nothing here triggers a redraw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (paint == null) {
            createPaint();
        }
        paint.setColor(textColor);
    }

    /**
     * The themed paint: antialiased, in textColor, with the theme's text shadow when it has one.
     */
    private void createPaint() {
        paint = new TextPaint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        int color = ThemeManager.getThemeColor(R.color.text_shadow_color);
        if (color != 0) {
            paint.setShadowLayer(1, 1, 1, color);
        }
    }
}
