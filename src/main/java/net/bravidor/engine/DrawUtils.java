package net.bravidor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;

/**
 * Represents set of useful methods for various drawing tasks
 */
@SuppressWarnings({"SameParameterValue", "deprecation"})
public class DrawUtils {

    // Common constants for controlling padding and spacing
    public static int paddingSmall = 4;
    public static int paddingLarge = 5;
    // Computed once when the class loads: 4 gives 8. Later changes to paddingSmall do not update
    // it.
    public static int paddingMedium = paddingSmall * 2;

    // Temporary variables for storing various rectangle variables in
    private static final Rect tmpBoundsA = new Rect();
    // These temporaries and sharedPaint are shared by every call. That is why the methods using
    // them are synchronized.
    private static final Rect tmpBoundsB = new Rect();
    private static final Rect tmpBoundsC = new Rect();

    // Shared drawing paint
    private static final Paint sharedPaint = new Paint();

    // Shared font metrics
    private static final Paint.FontMetrics sharedFontMetrics = new Paint.FontMetrics();

    /**
     * Draws specified text on specified canvas
     *
     * @param canvas canvas to draw text on
     * @param text   text for drawing
     * @param flags  drawing flags, a combination of:
     *               0x01 - align right
     *               0x02 - align bottom
     *               0x04 - center horizontally
     *               0x08 - center vertically
     *               0x10 - ellipsize
     *               0x20 - wrap
     * @return width of drawn text
     */
    public static int drawText(Canvas canvas, CharSequence text, int x1, int y1, int x2, int y2, int flags, Enum<?> item, int color) {
        // The color is resolved to theme colors through ResourceCache. Flags and the returned
        // width are as in drawTextStyled.
        return drawTextStyled(canvas, text, x1, y1, x2, y2, flags, item, ResourceCache.getStyle(color));
    }


    /**
     * Draws specified text on specified canvas using TextPaint of specified item
     *
     * @param canvas      canvas to draw text on
     * @param text        text for drawing
     * @param flags       drawing flags, a combination of:
     *                    0x01 - align right
     *                    0x02 - align bottom
     *                    0x04 - center horizontally
     *                    0x08 - center vertically
     *                    0x10 - ellipsize
     *                    0x20 - wrap
     * @param themeColors text and shadow colors
     * @return width of drawn text
     */
    public synchronized static int drawTextStyled(Canvas canvas, CharSequence text, int x1, int y1, int x2, int y2, int flags, Enum<?> item, ThemeColors themeColors) {
        // A null text draws nothing and reports a width of 0.
        if (text == null) return 0;

        // Extract specified drawing flags
        boolean wrap = (flags & 0x20) != 0;
        boolean ellipsize = (flags & 0x10) != 0;

        // Get global paint for current style
        TextPaint paint = net.bravidor.settings.FontManager.getPaint(item.ordinal());

        // Set text alignment
        paint.setTextAlign(Paint.Align.LEFT);

        // Customize plain and shadow colors
        paint.setColor(themeColors.primary);
        // Shadow precedence: quaternary gives an unshifted 1px halo, secondary a shadow one pixel
        // down, tertiary one pixel up. With none of them the layer is cleared, so no earlier
        // shadow on this paint carries over.
        if (themeColors.hasQuaternary()) {
            paint.setShadowLayer(1, 0, 0, themeColors.quaternary);
        } else if (themeColors.hasSecondary()) {
            paint.setShadowLayer(1, 0, 1, themeColors.secondary);
        } else if (themeColors.hasTertiary()) {
            paint.setShadowLayer(1, 0, -1, themeColors.tertiary);
        } else {
            paint.setShadowLayer(0, 0, 0, 0);
        }

        // If text should be ellipsized then do it -
        // crop it as much as necessary to fit within the maximum allowed text size
        if (!wrap && ellipsize) {
            // A right-aligned text is cut at its start, so its end stays against the right edge.
            // Wrapped text is never pre-ellipsized here.
            text = TextUtils.ellipsize(text,
                    paint, x2 - x1, ((flags & 0x01) != 0) ?
                            TruncateAt.START : TruncateAt.END);
        }

        // Prepare text layout using specified parameters
        int textMaximumWidth = x2 - x1;
        if (!wrap) {
            measureTextStyle(text.toString(), tmpBoundsA, item);
            // A single line gets a layout at least as wide as its text, so StaticLayout does not
            // break it. For example, a 100px box with 140px text gives a 140px layout. Ellipsizing
            // still uses x2 - x1.
            textMaximumWidth = Math.max(textMaximumWidth, tmpBoundsA.width());
        }
        // Right alignment (0x01) wins over centering (0x04).
        StaticLayout layout = new StaticLayout(text, 0, text.length(), paint,
                textMaximumWidth, ((flags & 0x01) != 0) ? Alignment.ALIGN_OPPOSITE :
                (((flags & 0x04) != 0) ? Alignment.ALIGN_CENTER : Alignment.ALIGN_NORMAL), 1.0f, 0, false,
                ellipsize ? ((flags & 0x01) != 0) ?
                        TruncateAt.START : TruncateAt.END : null, x2 - x1);

        // Extract text position coordinates
        // Calculate text X position
        float textWidth = layout.getLineMax(0);
        float textX = x1;
        // Wrapped text of several lines stays at x1 and relies on the layout's own alignment.
        if (!wrap || layout.getLineCount() == 1) {
            if ((flags & 0x01) != 0) {
                // getLineLeft is subtracted to cancel the offset that the layout's alignment adds,
                // so the position is based on where the glyphs really start.
                textX = x2 - textWidth - layout.getLineLeft(0);
            } else if (((flags & 0x04) != 0) && (textWidth <= x2 - x1)) {
                textX = x1 + ((x2 - x1) - textWidth) / 2 - layout.getLineLeft(0);
            } else {
                textX = x1 - layout.getLineLeft(0);
            }
        }
        // Calculate text Y position
        float textY = y1;
        int firstLineTop = layout.getLineTop(0);
        int firstLineBottom = layout.getLineBottom(0);
        if ((flags & 0x08) != 0) {
            // Wrapped text centers its whole layout, and a single line centers its first line
            // only. For example, a 30px box with a 20px line gives an offset of 5.
            textY = y1 + Math.round(((y2 - y1) - (wrap ?
                    layout.getHeight() : firstLineBottom - firstLineTop)) / 2.0f);
        } else if ((flags & 0x02) != 0) {
            textY = y2 - (wrap ? layout.getHeight() : firstLineBottom - firstLineTop);
        }

        // Save current clipping border
        canvas.save();
        // Set clipping region for drawing
        canvas.clipRect(x1 - 1, y1, x2 + 1,
                y1 + Math.max(y2 - y1, firstLineBottom - firstLineTop));
        // Translate canvas to final text position
        canvas.translate(textX, textY);
        // Draw layout
        layout.draw(canvas);
        // Translate back
        canvas.translate(-textX, -textY);
        // Restore canvas clipping border
        canvas.restore();

        // Rounded to the nearest pixel. Only the first line's width is returned, even for wrapped
        // text.
        return (int) (layout.getLineWidth(0) + 0.5f);
    }

    /**
     * Calculate rectangle bounds for object located at specified coordinates
     *
     * @param x     object X coordinate
     * @param y     object Y coordinate
     * @param w     object width
     * @param h     object height
     * @param out   output rectangle bounds
     * @param align alignment flags, a combination of:
     *              0x01 - right <br>
     *              0x02 - bottom <br>
     *              0x04 - center horizontally <br>
     *              0x08 - center vertically <br>
     *              left and top otherwise <br>
     */
    private static void layoutRect(
            float x, float y, int w, int h, Rect out, int align) {

        // Calculate X bounds
        if ((align & 0x04) != 0) {
            // w / 2 is integer division: x = 10 with w = 5 gives left 8 and right 13. The cast
            // truncates toward zero.
            out.left = (int) (x - w / 2);
            out.right = out.left + w;
        } else {
            // Centering overrides the right flag, and the same holds for the vertical flags below.
            if ((align & 0x01) != 0) {
                out.right = (int) x;
                out.left = out.right - w;
            } else {
                out.left = (int) x;
                out.right = out.left + w;
            }
        }

        // Calculate Y bounds
        if ((align & 0x08) != 0) {
            out.top = (int) (y - h / 2);
            out.bottom = out.top + h;
        } else {
            if ((align & 0x02) != 0) {
                out.bottom = (int) y;
                out.top = out.bottom - h;
            } else {
                out.top = (int) y;
                out.bottom = out.top + h;
            }
        }
    }

    /**
     * Fills specified rectangle with background color and draws a border of specified color
     *
     * @param borderColor border color
     */
    public synchronized static void drawFrame(Canvas canvas, int borderColor, int backgroundColor,
                                             int x1, int y1, int x2, int y2) {
        // Clear background using specified color
        canvas.save();
        canvas.clipRect(x1, y1, x2, y2);
        canvas.drawColor(backgroundColor);
        canvas.restore();
        // Set current paint params
        int oldColor = sharedPaint.getColor();
        sharedPaint.setColor(borderColor);
        // A stroke of 2 centered on a rectangle inset by 1 covers exactly the outer two pixels
        // inside the bounds.
        sharedPaint.setStrokeWidth(2);
        Style oldStyle = sharedPaint.getStyle();
        sharedPaint.setStyle(Style.STROKE);

        // Draw border inside specified rectangle bounds
        canvas.drawRect(x1 + 1, y1 + 1, x2 - 1, y2 - 1, sharedPaint);

        // Restore original paint params
        sharedPaint.setStyle(oldStyle);
        sharedPaint.setColor(oldColor);
    }

    /**
     * Draws specified bitmap tinted with specified color at specified position
     */
    private synchronized static void drawTintedBitmap(Canvas canvas, int color,
                                                      Bitmap bitmap, int x, int y,
                                                      int w, int h, int xScale, int yScale,
                                                      int xGridStep, int yGridStep, PorterDuff.Mode mode) {
        // Mask and redraw bitmap with specified color
        sharedPaint.setColorFilter(new PorterDuffColorFilter(color, mode));
        tileBitmap(canvas, bitmap, x, y, w, h, xScale, yScale, xGridStep, yGridStep, sharedPaint);
        // The filter is dropped so later draws with sharedPaint are not tinted.
        sharedPaint.setColorFilter(null);
    }

    /**
     * Draws specified bitmap at specified position, aligned by drawType (the layoutRect flags)
     */
    public synchronized static void drawBitmapAt(Canvas canvas, Bitmap bitmap, int drawType, float x, float y) {
        if (bitmap == null) return;

        // Draw specified bitmap
        layoutRect(x, y, bitmap.getWidth(), bitmap.getHeight(), tmpBoundsA, drawType);
        // Zeros mean full bitmap size, no source offset and no tiling.
        tileBitmap(canvas, bitmap, tmpBoundsA.left, tmpBoundsA.top, tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, null);
    }


    /**
     * Draws specified bitmap into specified area, tiling it using specified grid steps.
     *
     * @param bitmap    bitmap to draw
     * @param x         destination left
     * @param y         destination top
     * @param w         width to draw bitmap with (can be either positive or 0 to use real bitmap width)
     * @param h         height to draw bitmap with (can be either positive or 0 to use real bitmap height)
     * @param xScale    source X offset within bitmap
     * @param yScale    source Y offset within bitmap
     * @param xGridStep tile width to draw bitmap with (can be either positive or 0 to use real bitmap width)
     * @param yGridStep tile height to draw bitmap with (can be either positive or 0 to use real bitmap height)
     */
    private synchronized static void tileBitmap(Canvas canvas, Bitmap bitmap,
                                                int x, int y, int w, int h,
                                                int xScale, int yScale,
                                                int xGridStep, int yGridStep, Paint paint) {
        // Exit on bad parameters
        if (bitmap == null) return;
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        // An offset outside the bitmap draws nothing. An offset equal to the bitmap size leaves an
        // empty region.
        if (xScale < 0 || xScale > bmWidth) return;
        if (yScale < 0 || yScale > bmHeight) return;

        // Prepare draw parameters
        if (w == 0) {
            // A zero size means the rest of the bitmap after the offset: width 32 with xScale 8
            // gives 24.
            w = bmWidth - xScale;
        } else if (w < 0) return;
        if (h == 0) {
            h = bmHeight - yScale;
        } else if (h < 0) return;

        // With an offset and no step, tiles repeat only the region after the offset: width 32 with
        // xScale 8 gives a step of 24.
        if (xGridStep == 0 && xScale != 0) xGridStep = bmWidth - xScale;
        if (yGridStep == 0 && yScale != 0) yGridStep = bmHeight - yScale;

        // Draw bitmap with specified tiling and using scale and size
        int gridHeight;
        int borderTop = y;

        while (true) {
            // Calculate current grid height
            if (yGridStep != 0)
                gridHeight = Math.min(h, yGridStep);
            else
                gridHeight = Math.min(h, bmHeight);
            // The loop ends when no height is left. The last row is cropped from the source rather
            // than scaled.
            if (gridHeight == 0) break;

            // Draw one row of tiles
            int width = w;
            int borderLeft = x;
            while (true) {
                // Calculate current grid width
                int gridWidth;
                if (xGridStep != 0)
                    gridWidth = Math.min(width, xGridStep);
                else
                    gridWidth = Math.min(width, bmWidth);
                if (gridWidth == 0) break;

                // Draw tile rectangle
                tmpBoundsB.set(xScale, yScale, xScale + gridWidth, yScale + gridHeight);
                tmpBoundsC.set(borderLeft, borderTop,
                        borderLeft + gridWidth, borderTop + gridHeight);

                // A tile covering the whole bitmap passes a null source rectangle, so the full
                // image is drawn.
                canvas.drawBitmap(bitmap, (gridWidth == bmWidth && gridHeight == bmHeight) ?
                        null : tmpBoundsB, tmpBoundsC, paint);

                // Move to next width point
                borderLeft += gridWidth;
                width -= gridWidth;
            }

            // Move to next height point
            borderTop += gridHeight;
            h -= gridHeight;
        }
    }

    /**
     * Draws specified bitmap tinted with theme colors, with shadow if the colors define one.
     *
     * @param themeColors bitmap and shadow colors
     * @param bitmap      bitmap to draw
     * @param drawType    bitmap alignment flags, a combination of:
     *                    <li>0x01 - right</li>
     *                    <li>0x02 - bottom</li>
     *                    <li>0x04 - center horizontally</li>
     *                    <li>0x08 - center vertically</li>
     */
    public synchronized static void drawShadowedBitmap(Canvas canvas, ThemeColors themeColors, Bitmap bitmap,
                                                       int drawType, int x, int y) {
        if (bitmap == null) return;

        // Prepare final bitmap bounds
        layoutRect(x, y, bitmap.getWidth(), bitmap.getHeight(), tmpBoundsA, drawType);

        // Show bitmap shadow
        if (themeColors.hasQuaternary()) {
            drawTintedBitmap(canvas, themeColors.quaternary, bitmap, tmpBoundsA.left - 1, tmpBoundsA.top,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
            drawTintedBitmap(canvas, themeColors.quaternary, bitmap, tmpBoundsA.left + 1, tmpBoundsA.top,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
            drawTintedBitmap(canvas, themeColors.quaternary, bitmap, tmpBoundsA.left, tmpBoundsA.top - 1,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
            drawTintedBitmap(canvas, themeColors.quaternary, bitmap, tmpBoundsA.left, tmpBoundsA.top + 1,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
        } else if (themeColors.hasSecondary()) {
            drawTintedBitmap(canvas, themeColors.secondary, bitmap, tmpBoundsA.left, tmpBoundsA.top + 1,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
        } else if (themeColors.hasTertiary()) {
            drawTintedBitmap(canvas, themeColors.tertiary, bitmap, tmpBoundsA.left, tmpBoundsA.top - 1,
                    tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
        }

        // Draw color-selected image
        drawTintedBitmap(canvas, themeColors.primary, bitmap, tmpBoundsA.left, tmpBoundsA.top,
                tmpBoundsA.width(), tmpBoundsA.height(), 0, 0, 0, 0, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Draws simple gradient
     *
     * @param colors colors to use
     * @param xStart gradient start X-position
     * @param yStart gradient start Y-position
     * @param xEnd   gradient end X-position
     * @param yEnd   gradient end Y-position
     * @param tile   tile mode (CLAMP, MIRROR, REPEAT)
     */
    public synchronized static void drawGradient(Canvas canvas, int[] colors,
                                                 int xStart, int yStart, int xEnd, int yEnd, int x1, int y1, int x2, int y2, TileMode tile) {
        // Null positions spread the colors evenly between the start and end points.
        LinearGradient gradient = new LinearGradient(xStart, yStart, xEnd, yEnd, colors, null, tile);
        sharedPaint.setShader(gradient);
        canvas.drawRect(x1, y1, x2, y2, sharedPaint);
        // The shader is cleared so it does not stay on sharedPaint for later fills and frames.
        sharedPaint.setShader(null);
    }

    /**
     * Calculate string resulting bounds using formatting
     *
     * @param text  string to calculate bounds for
     * @param out   out bounds
     * @param paint layout text paint
     * @param flags textFlags
     */
    public synchronized static void measureText(String text, Rect out, TextPaint paint, int flags) {
        // Calculate bounds for single-line layout
        if ((flags & 0x20) == 0) {
            // Single-line bounds are relative to the baseline with left at 0: ascent -12 and
            // descent 4 give top -12 and bottom 4.
            paint.getFontMetrics(sharedFontMetrics);
            out.setEmpty();
            out.right = Math.round(paint.measureText(text));
            out.top = (int) sharedFontMetrics.ascent;
            out.bottom = out.top + Math.round(sharedFontMetrics.descent - sharedFontMetrics.ascent);
        } else {
            // Calculate bounds for wrap-supporting layout
            if (out.width() < 0) return;
            StaticLayout layout = new StaticLayout(text, 0, text.length(), paint,
                    out.width(), Alignment.ALIGN_NORMAL, 1.0f, 0, false, null, out.width());
            out.right = out.left + layout.getWidth();
            out.bottom = out.top + layout.getHeight();
        }
    }

    /**
     * Calculate string resulting bounds using stylized using specific item
     *
     * @param text   string to calculate bounds for
     * @param out    out bounds
     * @param source style source
     */
    public static void measureTextStyle(String text, Rect out, Enum<?> source) {
        measureTextStyleFlags(text, out, source, 0);
    }

    /**
     * Calculate string resulting bounds using stylized using specific item and additional textFlags
     *
     * @param text   string to calculate bounds for
     * @param out    out bounds
     * @param source style source
     * @param flags  textFlags
     */
    public synchronized static void measureTextStyleFlags(String text, Rect out, Enum<?> source, int flags) {
        measureText(text, out, net.bravidor.settings.FontManager.getPaint(source.ordinal()), flags);
    }
}
