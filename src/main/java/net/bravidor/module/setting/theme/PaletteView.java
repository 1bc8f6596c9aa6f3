/*
 * Draws a square theme swatch centred in the view, stacking drawable layers from ResourceCache
 * that are each recoloured with SRC_IN and stretched into the same square. The alternate-colour
 * layer is drawn first, the main-colour layer over it, and a selection overlay in the alternate
 * colour goes on top when the swatch is selected. setColors and setCurrentPalette only store state
 * and neither calls invalidate, so the caller must trigger a redraw for a change to show.
 */
package net.bravidor.module.setting.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

import net.bravidor.R;
import net.bravidor.engine.ResourceCache;

/** Square palette swatch tinted with a main and an alternate color. */
public class PaletteView extends View {
        private boolean selected = false;
            private int mainColor;
                private int altColor;
                    /**
                     * One Paint is reused for every layer; its colour filter is replaced before
                     * each draw, so each layer takes only the tint set just before it.
                     */
                    private Paint paint = new Paint();

                        public PaletteView(Context context) {
                                    super(context);
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);
                                }

                            public void setColors(int mainColor, int altColor) {
                                    this.mainColor = mainColor;
                                    this.altColor = altColor;
                                }

                            @Override protected void onDraw(Canvas canvas) {
                                    super.onDraw(canvas);

                                    // The side is the shorter dimension, and left/top centre it;
                                    // e.g. a 200x120 view gives w=120, left=40, top=0.
                                    int w = Math.min(getWidth(), getHeight());
                                    int left = (getWidth() - w) / 2;
                                    int top = (getHeight() - w) / 2;

                                    Bitmap bitmap = ResourceCache.getBitmap(R.drawable.theme_palette_alt);
                                    // SRC_IN keeps the bitmap's alpha shape and replaces its
                                    // pixels with the given colour, so each drawable acts as a
                                    // mask.
                                    paint.setColorFilter(new PorterDuffColorFilter(altColor, PorterDuff.Mode.SRC_IN));
                                    canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + w), paint);

                                    bitmap = ResourceCache.getBitmap(R.drawable.theme_palette_main);
                                    paint.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN));
                                    canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + w), paint);

                                    // The overlay is drawn last so it sits above both colour
                                    // layers.
                                    if (selected) {
                                            bitmap = ResourceCache.getBitmap(R.drawable.theme_palette_active);
                                            paint.setColorFilter(new PorterDuffColorFilter(altColor, PorterDuff.Mode.SRC_IN));
                                            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + w), paint);
                                        }
                                	}

                            public void setCurrentPalette(boolean selected) {
                                    this.selected = selected;
                                }
                        }
