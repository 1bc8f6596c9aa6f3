/*
 * Shows the dialled number as a right-aligned row of per-character icons beside a clear button
 * child, with a cursor the user can drag along the row. Clicking the button deletes a character
 * through DataManager, and a long click clears the number. onDraw derives a scale so the row fits,
 * shares it statically with loadIcon and seekToX, and flushes the shared bitmap cache when the
 * scale or the resources change. setContent has to be called before the first draw or touch, since
 * both use the cursor it supplies.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import net.bravidor.data.DataManager;
import net.bravidor.data.DataPhonepad.T9Cursor;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings.DialpadSize;
import net.bravidor.data.Settings.Flag;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.BitmapManager;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.Screen;

public class PhonepadHeader extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, ActivityListener {
    /**
     * Scaled icon bitmaps keyed by resource id, shared by every header; an unscaled source bitmap
     * is returned without being cached.
     */
    private final static SparseArray<Bitmap> bitmapCache = new SparseArray<> (16);

    private ClearButtonView clearButton;
    private String text = "";
    private T9Cursor cursor;
    /**
     * Icon scale from the latest onDraw, shared by all instances; 0 after clearCache until the
     * next onDraw stores a new value.
     */
    private static float scale;

    public PhonepadHeader (Context context) {
        super (context);
        ActivityEvents.addListener (this);
        clearButton = new ClearButtonView (context);
        addView (clearButton);
        setWillNotDraw (false);
        setWillNotCacheDrawing (true);
        clearButton.setOnClickListener (this);
        clearButton.setOnLongClickListener (this);
        clearButton.setHapticFeedbackEnabled (false);
    }

    /**
     * P/p and W/w each share one icon, and any character not listed yields 0, which onDraw skips
     * when drawing.
     */
    public static int getCharIconRes (char ch) {
        int result = 0;
        switch (ch) {
            case '*':
                result = 2130838346; break;
            case '+':
                result = 2130838342; break;
            case '-':
                result = 2130838340; break;
            case '#':
                result = 2130838337; break;
            case ' ':
                result = 2130838344; break;
            case ';':
                result = 2130838343; break;
            case 'P':
            case 'p':
                result = 2130838341; break;
            case 'W':
            case 'w':
                result = 2130838345; break;
            case '(':
                result = 2130838334; break;
            case ')':
                result = 2130838333; break;
            case ',':
                result = 2130838335; break;
            case '0':
                result = 2130838321; break;
            case '1':
                result = 2130838323; break;
            case '2':
                result = 2130838325; break;
            case '3':
                result = 2130838326; break;
            case '4':
                result = 2130838327; break;
            case '5':
                result = 2130838328; break;
            case '6':
                result = 2130838329; break;
            case '7':
                result = 2130838330; break;
            case '8':
                result = 2130838331; break;
            case '9':
                result = 2130838332; break;
        }
        return result;
    }

    public static Bitmap loadIcon (int res) {
        // A failed load returns null and is not cached, so the next call retries. Only scaled
        // copies are stored; at scale 1 the source comes back directly, which keeps clearCache
        // from recycling it. Example: scale 0.8 turns a 50 by 60 source into a 40 by 48 copy.
        Bitmap bitmap = bitmapCache.get (res);
        if (bitmap==null) {
            Bitmap src = ResourcesManager.getBitmap(res);
            if (src==null) {
                bitmap = null;
            } else if (scale != 1.0f ){
                int w = Math.round (src.getWidth ()*scale);
                int h = Math.round (src.getHeight ()*scale);
                bitmap = BitmapManager.createScaledBitmap (src,w,h,true);
                if (bitmap!=null) bitmapCache.put (res, bitmap);
            } else {
                bitmap = src;
            }
        }
        return bitmap;
    }

    public static void clearCache () {
        // Cached bitmaps are recycled here, so a bitmap obtained from loadIcon must not be used
        // after this call. Resetting scale to 0 makes the next onDraw see a change and store a
        // fresh scale.
        for (int i = 0; i < bitmapCache.size (); i++) {
            BitmapManager.recycle (bitmapCache.valueAt (i));
        }
        bitmapCache.clear ();
        scale = 0f;
    }

    public static int getCharWidth (char ch) {
        // Unscaled width: with the resource flag clear, digits take a fixed dimension instead of
        // their icon width; every other character uses its icon's width.
        return (!ResourcesManager.getBoolean (2131296270) && ch >= '0' && ch <= '9') ? ResourcesManager.getDimension (2131427331) : ResourcesManager.getDrawableWidth(getCharIconRes(ch));
    }

    private void seekToX (int x) {
        if (!cursor.isActive ()) {
            return;
        }
        // The clear-button reserve is the header drawable's height minus the shadow, the same
        // width onLayout gives the button.
        int headerWidth = ResourcesManager.getDrawableHeight(getHeaderResource())-getShadowHeight();
        int n = text.length ();
        int pos = 0;
        // Walks leftwards from the last character, skipping each one whose midpoint lies right of
        // x; pos ends as the number of characters left of the touch. Example: three 20 px
        // characters ending at 200 have midpoints 190, 170 and 150; x = 175 passes the first and
        // stops at the second, giving pos 2 and cursor position 1.
        for (int i = n,last_pos=getWidth()-headerWidth; --i>=0;) {
            int cw = (int)(scale * getCharWidth (text.charAt (i)));
            if (x<=(last_pos - cw/2)) {
                last_pos -= cw;
                continue;
            }
            pos = i+1;
            break;
        }
        // The cursor position counts characters from the end of the number, so a touch left of
        // every midpoint gives n.
        cursor.setPosition (n - pos);
        cursor.setVisible (true);
    }

    public static boolean shouldShowHeader () {
        // Hidden only when the auto-hide flag is set, the number is empty and the screen is
        // portrait.
        return  !Settings.isFlagSet (Flag.DIALPAD_AUTOHIDE_HEADER) || DataManager.getInstance().getNumber (false).length()!=0 || Screen.isLandscape();
    }

    public static int getHeaderResource () {
        // Landscape always uses the SMALL header drawable.
        return (Settings.getDialpadSize() == DialpadSize.SMALL || Screen.isLandscape()) ? 2130838281 :
               (Settings.getDialpadSize() == DialpadSize.MEDIUM ? 2130838277 : 2130838273);
    }

    public static int getShadowHeight () {
        return ResourcesManager.getDimension(2131427336);
    }

    public void setContent (String txt, T9Cursor cursor) {
        // A null text is stored as empty; the cursor is replaced and the view repainted even when
        // the text is unchanged.
        if (!TextUtils.equals (txt, text)) {
            text = txt==null?"":txt;
        }
        this.cursor = cursor;
        invalidate ();
    }


    @Override
    public void onAppEvent (AppEvent update) {}


    @Override
    public void onResourcesChanged (boolean recreate) {
        destroyDrawingCache ();
        // The cache is static, so this flush affects every header, not just this one.
        clearCache ();
    }

    @Override
    protected void drawableStateChanged () {
        invalidate ();
        super.drawableStateChanged ();
    }

    @Override
    protected void onAttachedToWindow () {
        ActivityEvents.addListener (this);
        super.onAttachedToWindow ();
    }

    @Override public void onClick (View view) {
        // Does nothing on an empty number, so no feedback plays for a press that would change
        // nothing.
        if (DataManager.getInstance().getNumber (false).length()!=0) {
            LayoutPhonepadT9.performClickFeedback ();
            DataManager.getInstance().deleteChar (true);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        ActivityEvents.removeListener (this);
        super.onDetachedFromWindow ();
    }

    @Override
    protected void onDraw (Canvas canvas) {
        int headerWidth = ResourcesManager.getDrawableHeight(getHeaderResource())-getShadowHeight();

        // BG image
        DisplayUtils.drawStretchedToWidth (canvas, getHeaderResource(), 0, 0, 0, getWidth (), 0);

        int n = text.length();
        if (n == 0) {
            return;
        }
        final int header_width = getWidth () - headerWidth - DisplayUtils.margin;
        int full_width = 0;

        // calculate full line width
        for (int i = n; --i>=0; ) {
            char ch = text.charAt (i);
            int cw = getCharWidth (ch);
            full_width += cw;
        }
        // Turns the cursor's count-from-the-end into an index from the start, clamped to 0..n, or
        // -1 when hidden so no character matches it in the loop below.
        int cursorPos = cursor.isVisible()?Math.max (0,Math.min (text.length (), n-cursor.getPosition ())):-1;

        // calculate scale
        float new_scale = Math.min(ResourcesManager.getDimension(2131427343)/100f,Math.max(0.6f,header_width/(float)Math.max (full_width, header_width)));
        // A new scale flushes the cache, since the cached bitmaps were sized for the old one.
        if (scale!=new_scale) {
            clearCache ();
            scale = new_scale;
        }

        final int opt_space = ResourcesManager.getDimension(2131427335);
        // Drawing starts at the right, leaving opt_space before the clear button, and moves left
        // by one scaled width per character.
        int pos = getWidth()-headerWidth-opt_space;
        int cursorLeft = pos;
        final int yPos = (getHeight()+getShadowHeight())/2;
        for (int i = n; --i>=0; ) {
            char ch = text.charAt (i);
            Bitmap bitmap;
            int ires = getCharIconRes(ch);
            if (ires<=0) {
                continue;
            }
            bitmap = loadIcon(ires);
            final int cw = (int)(scale * getCharWidth (ch));
            canvas.save (Canvas.CLIP_SAVE_FLAG);
            // Each glyph is clipped to its own cell and never left of the margin, so a row still
            // too long at 0.6 is cut off at the left edge instead of spilling over.
            canvas.clipRect (Math.max (DisplayUtils.margin, pos-cw),getShadowHeight (),Math.max (DisplayUtils.margin, pos),getHeight ());
            if (ResourcesManager.getBoolean (2131296266)) {
                DisplayUtils.drawBitmapTinted (canvas, ResourcesManager.getColor (2131558590), bitmap, 8, pos - cw, yPos);
            } else {
                DisplayUtils.drawBitmap (canvas, bitmap, 8, pos - cw, yPos);
            }
            pos -= cw;
            canvas.restore ();
            // cursorLeft becomes the left edge of character i, putting the cursor before it; when
            // cursorPos is n it never matches and the cursor stays at the right end.
            if (i==cursorPos) cursorLeft = pos;
        }
        if (cursor.isVisible()) {
            // draw cursor
            cursorLeft = Math.min(cursorLeft, getWidth () - headerWidth - ResourcesManager.getDrawableWidth(2130838336)/2);
            if (ResourcesManager.getBoolean(2131296266)) {
                DisplayUtils.drawBitmapTinted (canvas, ResourcesManager.getColor (2131558590), ResourcesManager.getBitmap(2130838336), 12, cursorLeft, yPos);
            } else {
                DisplayUtils.drawResource (canvas, 2130838336, 12, cursorLeft, yPos);
            }
        }
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int width = right-left;
        int header_layout_width = ResourcesManager.getDrawableHeight(getHeaderResource())-getShadowHeight();
        int button_ofs = ResourcesManager.getDimension(2131427335);

        int clearw = header_layout_width;

        // Only the clear button is positioned: it spans the reserve plus button_ofs at the right
        // edge, from below the shadow to the bottom.
        clearButton.layout (width-clearw - button_ofs, getShadowHeight (), width, bottom-top);
    }

    @Override public boolean onLongClick (View v) {
        // Returns true only when the number was cleared, leaving the long press unconsumed on an
        // empty number.
        boolean result = false;
        if (DataManager.getInstance().getNumber (false).length() != 0) {
            LayoutPhonepadT9.performClickFeedback ();
            DataManager.getInstance().setNumber ((String)null, true);
            result = true;
        }
        return result;
    }

    /**
     * True from an ACTION_DOWN below the shadow band until ACTION_UP or ACTION_CANCEL; while it is
     * set, moves reposition the cursor instead of going to the default handler.
     */
    private boolean dragging;

    @Override
    public boolean onTouchEvent (MotionEvent m) {
        boolean result = true;
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches in the shadow band at the top fall through to default handling and do
                // not activate the cursor.
                if (m.getY()>getShadowHeight()) {
                    dragging=true;
                    cursor.setActive (true);
                    seekToX (Math.round (m.getX()));
                    break;
                } else {
                    result = super.onTouchEvent (m);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    seekToX (Math.round (m.getX()));
                } else {
                    result = super.onTouchEvent (m);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging=false;
                } else {
                    result = super.onTouchEvent (m);
                }
                break;
            default:
                result = super.onTouchEvent (m);
                break;
        }
        return result;
    }

    @Override
    public void setVisibility (int visibility) {
        super.setVisibility (visibility);
        // GONE hides every child, VISIBLE shows only the clear button again, and INVISIBLE leaves
        // the children as they are.
        if (visibility==GONE) {
            int cc = getChildCount ();
            for (int i=0;i<cc;i++) {
                getChildAt (i).setVisibility (View.GONE);
            }
        } else if (visibility==VISIBLE) {
            clearButton.setVisibility (View.VISIBLE);
        }
    }
}
