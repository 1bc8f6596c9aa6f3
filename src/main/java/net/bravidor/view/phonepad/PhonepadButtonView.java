/*
 * Renders one dialpad key (stretched background, digit icon, letter labels and an optional
 * secondary icon) into two bitmaps at each layout pass, one pressed and one normal. It installs
 * them as a StateListDrawable background, so pressing swaps images without an onDraw override.
 * loadParams maps the key Type to icon resources and pulls the digit's letters from DataManager.
 * drawContent then chooses one of three arrangements from dialpad size, orientation,
 * alternate-language state and resource flags. The static measureLabels fills maxLabelWidth,
 * shared by every key and used to size the label column, so it has to run before layout for that
 * column to match current labels.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings.DialpadSize;
import net.bravidor.data.Settings.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.BitmapManager;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.Screen;

public class PhonepadButtonView extends View implements ActivityListener {
    /**
     * Icon resources and label strings for this key; refilled by loadParams on construction and
     * again at the start of every drawContent.
     */
    private final ButtonParams params = new ButtonParams (this);
    /**
     * Scratch rectangle reused when measuring the reference letter "X" in drawContent, so a draw
     * pass allocates no Rect for it.
     */
    private final Rect textBounds = new Rect();
    private final Type type;

    private boolean pressed = false;

    /**
     * Widest main or alternate digit label in pixels, shared by all keys; reset and recomputed
     * only by measureLabels, and zero before its first call.
     */
    private static int maxLabelWidth = 0;

    public PhonepadButtonView (Context context, int keycode, Type btnType) {
        super (context);
        ActivityEvents.addListener (this);

        type = btnType;
        // The key code lives only in the view id; nothing in this class reads it back.
        setId (keycode);
        loadParams (type,params);
    }

    public static void measureLabels () {
        // Reset first so the result can also shrink, for example after the digit letters change to
        // a shorter set.
        maxLabelWidth = 0;
        boolean alt = DataManager.getInstance().isAltLanguageEnabled ();
        for (int i = 0; i < 10; i++) {
            String label = DataManager.getInstance().getDigitLetters (i,true,false);
            Rect bounds = new Rect ();
            // Empty labels are skipped, so a digit with no letters never affects the width.
            if (label.length() != 0) {
                // Passing !alt picks the single-label font when only one label set is shown and
                // the main-label font when alternate labels sit beside it, the same choice
                // drawContent makes, so widths are measured in the fonts actually drawn.
                DisplayUtils.getTextBounds (label, bounds, getTextFont (!alt));
                maxLabelWidth = Math.max (maxLabelWidth, bounds.width ());
            }
            if (alt) {
                String altLabel = DataManager.getInstance().getDigitLetters (i,false,false);
                if (altLabel.length() != 0) {
                    DisplayUtils.getTextBounds (altLabel, bounds, getFontAlt ());
                    // Example: a main label measuring 40 px and an alternate label measuring 55 px
                    // leave maxLabelWidth at 55 unless another digit is wider.
                    maxLabelWidth = Math.max (maxLabelWidth, bounds.width ());
                }
            }
        }
    }

    /**
     * Each type sets iconRes; DIGIT_H, DIGIT_1 and DIGIT_0 also set altIconRes, and the ten digit
     * types fetch main and alternate letters from DataManager. digit stays -1 for DIGIT_H and
     * DIGIT_X, so their labels keep whatever buttonParams already held.
     */
    private static void loadParams (Type type, ButtonParams buttonParams) {
        int digit = -1;
        switch (type) {
            case DIGIT_H:
                buttonParams.iconRes = 2130838338;
                buttonParams.altIconRes = 2130838339;
                break;
            case DIGIT_X:
                buttonParams.iconRes = 2130838347;
                break;
            case DIGIT_1:
                buttonParams.iconRes = 2130838323;
                buttonParams.altIconRes = 2130838324;
                digit = 1;
                break;
            case DIGIT_2:
                buttonParams.iconRes = 2130838325;
                digit = 2;
                break;
            case DIGIT_3:
                buttonParams.iconRes = 2130838326;
                digit = 3;
                break;
            case DIGIT_4:
                buttonParams.iconRes = 2130838327;
                digit = 4;
                break;
            case DIGIT_5:
                buttonParams.iconRes = 2130838328;
                digit = 5;
                break;
            case DIGIT_6:
                buttonParams.iconRes = 2130838329;
                digit = 6;
                break;
            case DIGIT_7:
                buttonParams.iconRes = 2130838330;
                digit = 7;
                break;
            case DIGIT_8:
                buttonParams.iconRes = 2130838331;
                digit = 8;
                break;
            case DIGIT_9:
                buttonParams.iconRes = 2130838332;
                digit = 9;
                break;
            case DIGIT_0:
                buttonParams.iconRes = 2130838321;
                buttonParams.altIconRes = 2130838322;
                digit = 0;
                break;
        }
        if (digit!=-1) {
            buttonParams.mainLabel = DataManager.getInstance().getDigitLetters (digit,true,false);
            buttonParams.altLabel = DataManager.getInstance().getDigitLetters (digit,false,false);
            // Identical labels collapse the alternate to empty, so drawContent treats the key as
            // single-label rather than printing the same letters twice.
            if (buttonParams.mainLabel.equals (buttonParams.altLabel)) {
                buttonParams.altLabel="";
            }
        }
    }

    /**
     * Landscape always uses the SMALL pair regardless of the size setting, and the id stays -1 for
     * any size value not listed. onMeasure takes the key height from the unpressed result.
     */
    public static int getBackgroundRes (boolean pressed) {
        int id = -1;
        if (Screen.isLandscape()) {
            id = pressed?2130838262 : 2130838259;
        } else {
            switch (Settings.getDialpadSize()) {
                case SMALL:
                    id = pressed?2130838262 : 2130838259;
                    break;
                case MEDIUM:
                    id = pressed?2130838256 : 2130838253;
                    break;
                case LARGE:
                    id = pressed?2130838250 : 2130838247;
                    break;
            }
        }
        return id;
    }

    private static Font getTextFont (boolean pressed) {
        if (pressed) {
            // Despite the parameter name, true selects the single-label font and false the
            // main-label font used next to an alternate label. The single font goes big for every
            // size except MEDIUM, the main font only for LARGE, unless the resource flag forces
            // big for both.
            return (ResourcesManager.getBoolean(2131296272) || Settings.getDialpadSize() != DialpadSize.MEDIUM) ? Font.T9_LANG_SINGLE_BIG : Font.T9_LANG_SINGLE;
        } else {
            return (ResourcesManager.getBoolean(2131296272) || Settings.getDialpadSize() == DialpadSize.LARGE) ? Font.T9_LANG_MAIN_BIG : Font.T9_LANG_MAIN;
        }
    }

    private static Font getFontAlt () {
        // Follows the same big-size rule as the main-label font, so paired main and alternate
        // labels scale together.
        return (ResourcesManager.getBoolean(2131296272) || Settings.getDialpadSize() == DialpadSize.LARGE) ? Font.T9_LANG_ALT_BIG : Font.T9_LANG_ALT;
    }

    /**
     * Returns null without drawing when BitmapManager.createBitmap yields null; otherwise the
     * whole key is painted into the new ARGB bitmap.
     */
    Bitmap renderBitmap (int width, int height, boolean state_pressed) {
        Bitmap bmp = BitmapManager.createBitmap (width, height, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas c = new Canvas (bmp);
            drawContent (c,state_pressed);
        }
        return bmp;
    }

    void drawContent (Canvas canvas, boolean state_pressed) {
        // Reloaded on every draw so changed digit letters or language settings appear in freshly
        // rendered bitmaps.
        loadParams (type, params);
        // The background is stretched across the full width at the vertical centre and painted
        // before any icon or text, so they land on top of it.
        DisplayUtils.drawStretchedHorizontally (canvas, getBackgroundRes (state_pressed), 8, 0, getHeight () >> 1, getWidth ());

        final int width = getWidth ();
        // Stacked layout, used only for non-SMALL portrait pads with the alternate language off
        // and the resource flag set. With that flag clear the next branch runs whatever the size;
        // the last branch covers the flag set together with SMALL, landscape or the alternate
        // language.
        if (Settings.getDialpadSize() != DialpadSize.SMALL && !Screen.isLandscape() && !DataManager.getInstance().isAltLanguageEnabled () && ResourcesManager.getBoolean (2131296270)) {
            // icon on top, main label below it
            DisplayUtils.getTextBounds ("X", textBounds, getTextFont (true));
            int padding = DisplayUtils.padding / 2;
            int textHeight = textBounds.height ();
            int iconHeight = ResourcesManager.getDrawableHeight (2130838321);
            // One third of the spare height goes above the icon. Example: height 120, text 20,
            // padding 5 and icon 50 leave 120 - 80 = 40 spare; (40 + 1) / 3 = 13, so iconTop is
            // 18, the icon centre 43 and the label area starts at 68.
            int iconTop = padding + (getHeight () - (textHeight + padding*2 + iconHeight) + 1)/3;
            LayoutPhonepadT9.drawIcon (canvas, params.iconRes, false, state_pressed, 12, width/2, iconTop + iconHeight/2);
            int labelTop = iconTop + iconHeight;
            // The secondary icon is hidden on the 1 key while speed-dial slot 0 is set; the other
            // two layouts repeat the same rule.
            boolean showAltIcon = (params.hasAltIcon() && !(type==Type.DIGIT_1 && DataManager.getInstance().getPhonepad().isSpeedDialSet (0)));
            if (params.mainLabel.length()!=0) {
                // On the 0 key a shown secondary icon becomes a leading plus in the label instead
                // of a separate image.
                DisplayUtils.drawText (canvas, showAltIcon && type==Type.DIGIT_0 ? "+" + params.mainLabel : params.mainLabel, DisplayUtils.padding, labelTop, width - DisplayUtils.padding, getHeight () - padding, 12, getTextFont (true), state_pressed ? 2131558612 : 2131558608);
            } else if (showAltIcon) {
                // With no letters the secondary icon takes the label's place, centred between
                // labelTop and the bottom padding.
                LayoutPhonepadT9.drawIcon (canvas, params.altIconRes, true, state_pressed, 12, width/2, (getHeight () + labelTop - padding)/2);
            }
        } else if (!ResourcesManager.getBoolean (2131296270)) {
            int iconTextSpace = ResourcesManager.getDimension (2131427329);
            int iconOffset = ResourcesManager.getDimension (2131427330);
            int iconSpace = Math.max (0, (getWidth () - iconOffset*2 - iconTextSpace - maxLabelWidth)/3);
            if (iconSpace<DisplayUtils.spacing) iconSpace=DisplayUtils.spacing;
            boolean smallAltLabel = ResourcesManager.getBoolean (2131296271);
            Font font = getFontAlt ();
            DisplayUtils.getTextBounds ("X",textBounds,font);
            // Cap height of "X" in the alternate font, used as the vertical step between the two
            // stacked lines below.
            int fakeBaseline = textBounds.height ();
            int iconWidth = ResourcesManager.getDrawableWidth (params.iconRes);
            int iconHeight = ResourcesManager.getDrawableHeight (params.iconRes);
            // The icon is centred both ways; iconLeft and iconBottom place it, and iconCenter
            // serves the single-label and icon-only cases.
            int iconLeft = Math.max (0, (getWidth ()-iconWidth)/2);
            int iconBottom = (getHeight ()+iconHeight)/2;
            int iconCenter = iconBottom - iconHeight/2;
            LayoutPhonepadT9.drawIcon (canvas, params.iconRes, false, state_pressed, 2, iconLeft, iconBottom);
            int textFrom = iconLeft+iconTextSpace;
            // The label column starts iconTextSpace right of the icon's left edge and is at least
            // maxLabelWidth wide, but never runs past the view. Example: width 200, icon 40 wide,
            // iconTextSpace 60, the subtracted dimension 20 and maxLabelWidth 50 give iconLeft 80,
            // textFrom 140 and textTo min(max(190, 160), 200) = 190.
            int textTo = Math.min (Math.max (textFrom + maxLabelWidth, getWidth () - (iconTextSpace - ResourcesManager.getDimension (2131427331))),getWidth ());
            int baseline = iconBottom-iconOffset;
            int altIconLeft = textFrom;
            boolean showAltIcon = (params.hasAltIcon() && !(type==Type.DIGIT_1 && DataManager.getInstance().getPhonepad().isSpeedDialSet (0)));
            if (showAltIcon) {
                // Reads as (alternate language on and alternate label present) or main label
                // present, since && binds tighter than ||.
                if (DataManager.getInstance().isAltLanguageEnabled () && params.altLabel.length ()!=0 || params.mainLabel.length ()!=0) {
                    // drawing main label
                    if (params.mainLabel.length()!=0) {
                        // The secondary icon sits on the baseline and the main label is drawn in
                        // the box ending one icon height above it.
                        LayoutPhonepadT9.drawIcon (canvas, params.altIconRes, true, state_pressed, smallAltLabel?6:2, altIconLeft, baseline);
                        int yLabel = baseline - ResourcesManager.getDrawableHeight (params.altIconRes);
                        DisplayUtils.drawText (canvas, params.mainLabel, textFrom, 0, textTo, yLabel, smallAltLabel?6:2, getTextFont (false), state_pressed ? 2131558605 : 2131558602);
                        // drawing alt label only
                    } else {
                        // Only the alternate label exists here: it takes the baseline and the
                        // secondary icon moves up by one text height.
                        DisplayUtils.drawText (canvas, params.altLabel, textFrom, 0, textTo, baseline, smallAltLabel?6:2, getFontAlt (), state_pressed ? 2131558598 : 2131558594);
                        LayoutPhonepadT9.drawIcon (canvas, params.altIconRes, true, state_pressed, smallAltLabel?6:2, altIconLeft, baseline - fakeBaseline);
                    }
                } else {
                    boolean altLanguage = DataManager.getInstance().isAltLanguageEnabled ();
                    // No labels: the secondary icon alone, centred in the label column when
                    // smallAltLabel is set and otherwise at textFrom, and level with the main
                    // icon's centre when smallAltLabel or the alternate language applies.
                    LayoutPhonepadT9.drawIcon (canvas, params.altIconRes, true, state_pressed, smallAltLabel?12:altLanguage?8:2, smallAltLabel?(textTo+textFrom)/2:textFrom, smallAltLabel || altLanguage?iconCenter:baseline);
                }
            } else if (DataManager.getInstance().isAltLanguageEnabled () && params.altLabel.length ()!=0 && params.mainLabel.length ()!=0) {
                // Both label sets without a secondary icon: alternate letters on the baseline,
                // main letters one text height above.
                DisplayUtils.drawText (canvas, params.altLabel,textFrom,0,textTo,baseline,smallAltLabel?6:2,getFontAlt(),state_pressed?2131558598:2131558594);
                DisplayUtils.drawText (canvas,params.mainLabel,textFrom,0,textTo,baseline-fakeBaseline,smallAltLabel?6:2,getTextFont (false),state_pressed?2131558605:2131558602);
            } else if (params.mainLabel.length ()!=0 || DataManager.getInstance().isAltLanguageEnabled ()) {
                boolean altLanguage = DataManager.getInstance().isAltLanguageEnabled ();
                // Single label, the main letters if any, else the alternate ones. Without
                // smallAltLabel or the alternate language the text box runs from the top to the
                // baseline; otherwise it spans the icon's own height.
                DisplayUtils.drawText (canvas, params.mainLabel.length ()!=0 ? params.mainLabel : params.altLabel, textFrom,
                        !smallAltLabel && !altLanguage ? 0 : iconCenter - iconHeight/2, textTo,
                        !smallAltLabel && !altLanguage ? baseline : iconCenter + iconHeight/2, smallAltLabel?12:altLanguage?8:2,
                        params.mainLabel.length ()!=0 ? getTextFont (true) : getFontAlt (),
                        params.mainLabel.length ()!=0 ? state_pressed?2131558612:2131558608 : state_pressed?2131558598:2131558594);
            }
        } else {
            // icon on the left, labels to its right
            int altIconOffset = ResourcesManager.getDimension (2131427331);
            int textOffset = ResourcesManager.getDimension (2131427329);
            // Width left after both outer offsets, the icon slot and the widest label is split
            // into three equal gaps. Example: width 300, textOffset 20, icon slot 60 and
            // maxLabelWidth 100 give (300 - 40 - 60 - 100) / 3 = 33, the icon centre at 83,
            // textFrom 146 (if 33 is at least the spacing) and textTo 247.
            int textSpace = Math.max (0, (getWidth ()-textOffset*2-altIconOffset-maxLabelWidth)/3);
            // The gap between icon and labels never drops below DisplayUtils.spacing, even when
            // textSpace is clamped to zero.
            int labelSpace = textSpace<DisplayUtils.spacing ? DisplayUtils.spacing : textSpace;

            LayoutPhonepadT9.drawIcon (canvas,params.iconRes,false,state_pressed,12, textOffset + textSpace + altIconOffset/2, getHeight ()/2);
            int textFrom = textOffset + textSpace + altIconOffset + labelSpace;
            int textTo = width - textOffset - textSpace;
            boolean showAltIcon = (params.hasAltIcon() && !(type==Type.DIGIT_1 && DataManager.getInstance().getPhonepad().isSpeedDialSet (0)));
            if (showAltIcon) {
                if (DataManager.getInstance().isAltLanguageEnabled () && params.altLabel.length()!=0 || params.mainLabel.length()!=0) {
                    int ofs = 0;
                    // ofs pushes the two rows apart from the centre line: a third of the spacing
                    // on LARGE portrait pads, none on SMALL or in landscape, a quarter otherwise.
                    if (Settings.getDialpadSize() == DialpadSize.LARGE && !Screen.isLandscape()) {
                        ofs = DisplayUtils.spacing/3;
                    } else if (Settings.getDialpadSize() == DialpadSize.SMALL || Screen.isLandscape())
                        ofs = 0;
                    else {
                        ofs = DisplayUtils.spacing/4;
                    }
                    // drawing main label
                    if (params.mainLabel.length()!=0) {
                        DisplayUtils.drawText (canvas,params.mainLabel,textFrom,DisplayUtils.spacing,textTo,getHeight ()/2-ofs,6,getTextFont (false),state_pressed?2131558605:2131558602);
                        LayoutPhonepadT9.drawIcon (canvas,params.altIconRes,true,state_pressed,4,(textFrom+textTo)/2,getHeight ()/2+ofs);
                        // drawing alt label only
                    } else {
                        LayoutPhonepadT9.drawIcon (canvas,params.altIconRes,true,state_pressed,6,(textFrom+textTo)/2,getHeight ()/2-ofs);
                        DisplayUtils.drawText (canvas,params.altLabel,textFrom,getHeight ()/2+ofs,textTo,getHeight ()-DisplayUtils.spacing,4,getFontAlt(),state_pressed?2131558598:2131558594);
                    }
                } else {
                    LayoutPhonepadT9.drawIcon (canvas,params.altIconRes,true,state_pressed,12,(textFrom+textTo)/2,getHeight ()/2);
                }
            } else if (DataManager.getInstance().isAltLanguageEnabled () && params.altLabel.length()!=0 && params.mainLabel.length()!=0) {
                // Same two rows as above, except that only LARGE portrait gets a gap; every other
                // case leaves ofs at 0.
                int ofs = 0;
                if (Settings.getDialpadSize() == DialpadSize.LARGE && !Screen.isLandscape()) {
                    ofs = DisplayUtils.spacing/3;
                } else if (Settings.getDialpadSize() == DialpadSize.SMALL || Screen.isLandscape())
                    ofs = 0;
                else {
                    ofs = 0;
                }
                DisplayUtils.drawText (canvas,params.mainLabel,textFrom,DisplayUtils.spacing,textTo,getHeight ()/2-ofs,6,getTextFont (false),state_pressed?2131558605:2131558602);
                DisplayUtils.drawText (canvas,params.altLabel,textFrom,getHeight ()/2+ofs,textTo,getHeight ()-DisplayUtils.spacing,4,getFontAlt(),state_pressed?2131558598:2131558594);
            } else if (params.mainLabel.length()!=0 || DataManager.getInstance().isAltLanguageEnabled ()) {
                // A single label filling the height between the spacing margins, in the same font
                // measureLabels used for it.
                DisplayUtils.drawText (canvas,params.mainLabel.length()!=0 ? params.mainLabel : params.altLabel,textFrom,DisplayUtils.spacing,textTo,getHeight ()-DisplayUtils.spacing,12,
                        params.mainLabel.length()!=0 ? getTextFont (!DataManager.getInstance().isAltLanguageEnabled ()) : getFontAlt(),
                        params.mainLabel.length()!=0 ? state_pressed?2131558605:2131558602 : state_pressed?2131558598:2131558594);
            }
        }
    }


    @Override
    public void onAppEvent (AppEvent update) {}

    @Override
    public void onResourcesChanged (boolean recreate) {
        // Drops the drawing cache and repaints; the pressed and normal background bitmaps
        // themselves are produced in onLayout.
        destroyDrawingCache ();
        invalidate ();
    }

    @Override
    protected void onAttachedToWindow () {
        // Registers again on attach because detaching removes the listener.
        ActivityEvents.addListener (this);
        super.onAttachedToWindow ();
    }

    @Override
    protected void onDetachedFromWindow () {
        ActivityEvents.removeListener (this);
        super.onDetachedFromWindow ();
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout (changed, left, top, right, bottom);
        int width = right-left;
        int height = bottom-top;

        StateListDrawable drawable = new StateListDrawable ();
        // The pressed bitmap must be added before the WILD_CARD one, because StateListDrawable
        // uses the first matching entry and the wildcard matches every state. drawContent reads
        // getWidth and getHeight, which already equal width and height here because layout sets
        // the frame before calling onLayout.
        drawable.addState (new int[]{android.R.attr.state_pressed}, new BitmapDrawable (ActivityEvents.getResources(), renderBitmap(width,height,true)));
        drawable.addState (StateSet.WILD_CARD, new BitmapDrawable (ActivityEvents.getResources(), renderBitmap(width,height,false)));
        setBackgroundDrawable (drawable);

    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is always the unpressed background drawable's
        // height, whatever the spec allows.
        int w = getDefaultSize (getSuggestedMinimumWidth (), widthMeasureSpec);
        int h = ResourcesManager.getDrawableHeight (getBackgroundRes (false));
        setMeasuredDimension(w, h);
    }
}
