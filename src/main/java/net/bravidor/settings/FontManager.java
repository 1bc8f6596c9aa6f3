/*
 * Computes pixel text sizes and cached TextPaint objects for each UI text role, from the screen
 * density and one shared font style, and saves and restores that style through preferences.
 * computeTextSize picks a base value per role from a per-density table, rescales it when
 * ScreenUtils reports a nonstandard density, and multiplies it by the FontSize scale. getPaint
 * wraps that result in a TextPaint cached by role ordinal. Every role reads the single static
 * currentStyle, so setFontSize and onLoad both empty the paint cache after changing it, and
 * setFontSize also notifies Settings2 listeners. The get*Size helpers derive integer sizes from
 * fixed bases and the current FontSize alone, without looking at density.
 */
package net.bravidor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Locale;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.utils.DensityUtils;

//=====================================
// FontManager
//=====================================
public class FontManager implements DataPreferencesManager.DataPreferenceListener
{
	//=====================================
	// FontSize
	//=====================================
	public enum FontSize
	{
		/**
		 * Each scale multiplies the computed size in computeTextSize. onSave stores the ordinal,
		 * not the name, so reordering or inserting constants changes what saved values mean.
		 */
		_SMALLER(0.86f),
		SMALLES(0.95f),
		NORMAL(1.1f),
		LARGER(1.2f),		
		LARGEST(1.4f), 
		LARGESTX(1.6f);
		
		private float scale = 1;
		FontSize(float scale)
		{
			this.scale = scale;
		}
		public float getScale()
		{
			return this.scale;
		}
	}
	
	//=====================================
	// TextRole
	//=====================================
	public enum TextRole
	{
		/**
		 * Ordinals are passed around as int type values and index paintCache directly.
		 * LIST_TITLE's ordinal, 13, is part of the preference keys, so inserting a role before it
		 * moves those keys.
		 */
		GROUP_NAME,		
		FACE_NAME_MEDIUM,		
		FACE_NAME_PHOTO_MEDIUM,
		DETAILS_CONTACT_NAME,					
		DETAILS_CONTACT_ORGANIZATION,
		DETAILS_LIST_TITLE,
		DETAILS_LIST_VALUE,
		FACE_NAME_SMALL,		
		FACE_NAME_PHOTO_SMALL,
		FACE_NAME_EXTRA,
		FACE_NAME_PHOTO_EXTRA,
		T9_LANG_MAIN,
		T9_LANG_ALT,
		LIST_TITLE,
		LIST_VALUE,		
		SEPARATOR,			
		FACE_NAME_LARGE,
		FACE_NAME_PHOTO_LARGE,		
		SCROLLER_ABC,
		SCROLLER_ABC_INFO,
		T9_LANG_SINGLE,
		EDITBOX,		
		PANEL_TITLE,
		_T9_HEADER,
		T9_LANG_MAIN_BIG,
		T9_LANG_ALT_BIG,
		T9_LANG_SINGLE_BIG,
		LIST_COUNTER
	}
		
	//=====================================
	// FontStyle
	//=====================================
	public static class FontStyle
	{
		public FontStyle()
		{
		}
		public FontSize getSize()
		{
			return size;
		}
		public void setSize(FontSize size)
		{
			this.size = size;
		}
		public void setBold(boolean bold)
		{
			this.bold = bold;
		}
		/**
		 * Default LARGER matches the fallback used in onLoad when no size is stored.
		 */
		public FontSize size = FontSize.LARGER;
		boolean bold = false;
		boolean italic = false;
		boolean underline = false;
		
		@Override
		public boolean equals(Object who)
		{
			// Two styles are equal when their size and all three flags match.
			boolean equals = false;
			if (who != null && who instanceof FontStyle)
			{
				FontStyle fp = (FontStyle)who;
				if (fp.size == this.size &&
					fp.underline == this.underline &&
					fp.bold == this.bold &&
					fp.italic == this.italic)
				{
					equals = true;
				}
			}
			return equals;
		}
		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
	}
	
	/**
	 * One slot per TextRole ordinal. A null slot means the paint is not built yet, or that its
	 * role computed a size of 0.
	 */
	private static final TextPaint[] paintCache = new TextPaint[TextRole.values().length];
	/**
	 * A single style shared by all roles. It starts non-null and is replaced by onLoad or edited
	 * by setFontSize.
	 */
	private static FontStyle currentStyle = new FontStyle();
	
	//=====================================
	// Protected
	//=====================================
	protected static float computeTextSize(int textType,FontSize size)
	{
		// Each case overwrites this value. The tables feed TextPaint.setTextSize, which takes
		// pixels, so they are already per-density pixel values.
		float dp = 13;		
		
		// Matched against exact DisplayMetrics constants. Any other dpi, such as DENSITY_XXHIGH
		// (480), falls to each table's default branch, which holds the largest value.
		final int dpi = ScreenUtils.getMetrics().densityDpi;
		// textType must be a valid TextRole ordinal, or values()[textType] throws
		// ArrayIndexOutOfBoundsException.
		switch(TextRole.values()[textType])
		{
			case SEPARATOR:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 21;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 14;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 28;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 42;
                    break;
            }
			break;
			// Group name
			case GROUP_NAME:
			{
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 25;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 16;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 33;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 13;
                    break;
                default:            
                    dp = 49;
                    break;
            }
			} break;
			// Face names
			case FACE_NAME_MEDIUM:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 29;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 44;
                    break;
            }
			break;
			case FACE_NAME_PHOTO_MEDIUM:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 39;
                    break;
            }
			break;
			case FACE_NAME_SMALL:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 29;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 44;
                    break;
            }
            // Small face names reuse the medium face table scaled down, e.g. at DENSITY_HIGH 22 *
            // 0.825 = 18.15 before the FontSize scale and rounding.
            dp *= 0.825;
			break;
			case FACE_NAME_PHOTO_SMALL:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 39;
                    break;
            }
            dp *= 0.825;
			break;
			case FACE_NAME_EXTRA:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 29;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 44;
                    break;
            }
            // The extra and large variants scale the same base tables up: 1.075 plain and 1.15
            // photo for extra, 1.025 plain and 1.075 photo for large.
            dp *= 1.075;
			break;
			case FACE_NAME_PHOTO_EXTRA:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 39;
                    break;
            }
            dp *= 1.15;
			break;
			case FACE_NAME_LARGE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 29;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 44;
                    break;
            }
            dp *= 1.025;
			break;
			case FACE_NAME_PHOTO_LARGE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 39;
                    break;
            }
            dp *= 1.075;
			break;
			// Details
			case DETAILS_CONTACT_NAME:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 16;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 34;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 13;
                    break;
                default:            
                    dp = 51;
                    break;
            }
			break;
			case DETAILS_CONTACT_ORGANIZATION:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 24;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 30;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 45;
                    break;
            }
			break;
			case DETAILS_LIST_TITLE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 24;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 31;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 46;
                    break;
            }
			break;
			case DETAILS_LIST_VALUE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 14;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 29;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 44;
                    break;
            }
			break;
			// Listview
			case LIST_TITLE:
			// LIST_COUNTER shares the LIST_TITLE table, so both always get the same size.
			case LIST_COUNTER:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 24;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 30;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 45;
                    break;
            }
			break;
			case LIST_VALUE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 20;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 26;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 39;
                    break;
            }
			break;
			// T9
			case T9_LANG_MAIN_BIG:
			case T9_LANG_MAIN:
			case T9_LANG_SINGLE_BIG:
			case T9_LANG_SINGLE:
			case T9_LANG_ALT_BIG:
			case T9_LANG_ALT:			
				dp = 12;						
				// The T9 roles skip the density table and convert a single value of 12 through
				// DensityUtils.dpToPx instead.
				dp = DensityUtils.dpToPx(XPhoneApp.getContext(), dp);
				break;
			case _T9_HEADER:
				// Fixed at 10 with no density table or dpToPx conversion; only the
				// nonstandard-density rescale below can change it.
				dp = 10;
				break;			
			case SCROLLER_ABC:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 17;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 13;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 23;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 10;
                    break;
                default:            
                    dp = 34;
                    break;
            }
			break;
			case SCROLLER_ABC_INFO:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 16;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 34;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 13;
                    break;
                default:            
                    dp = 51;
                    break;
            }
            // Tripled after the table, e.g. at DENSITY_XHIGH 34 * 3 = 102 before the FontSize
            // scale.
            dp *= 3;
			break;
			case PANEL_TITLE:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 25;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 16;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 38;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 13;
                    break;
                default:            
                    dp = 57;
                    break;
            }
			break;
			case EDITBOX:
            switch(dpi)
            {
                case DisplayMetrics.DENSITY_HIGH:   
                    dp = 22;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: 
                    dp = 15;
                    break;                
                case DisplayMetrics.DENSITY_XHIGH:
                    dp = 30;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    dp = 11;
                    break;
                default:            
                    dp = 44;
                    break;
            }
			break;
			// Every current role has a case, so this is reached only by a role added to TextRole
			// without one. A 0 here makes getPaint cache nothing and return null.
			default:	
				dp = 0;
				break;
		}

    // Correcting text size for nonstandard density
    float tmpPx = ScreenUtils.isNonStandardDensity() 
        ? dp * (dpi / 480.0f) 
        : dp;

		// When the nonstandard rescale above applies, dp is multiplied by dpi / 480 first, e.g.
		// SEPARATOR at dpi 560 takes the default 42 and becomes 49. Rounding then gives the
		// nearest integer: LIST_TITLE at DENSITY_HIGH with LARGER is 24 * 1.2 = 28.8, which
		// returns 29.
		return Math.round(size.getScale() * tmpPx);
	}
	
	/**
	 * Builds a paint for a role on first use and caches it by role index. A cached paint keeps the
	 * size and bold flag the shared style had when it was built, until setFontSize empties the
	 * cache. If the computed size is 0, nothing is cached and null is returned.
	 */
	public static TextPaint getPaint(int type)
	{
		if (paintCache[type] == null)
		{
			// getStyle ignores the role and returns the shared currentStyle, so every role is
			// built from the same size and flags.
			FontStyle fStyle = getStyle(type);
			float textSize = computeTextSize(type,fStyle.size);
			if (textSize != 0)
			{
				TextPaint paint = new TextPaint();
				paint.setAntiAlias(true);
				paint.setTextSize(textSize);				
				// Bold is applied as fake bold on the normal default typeface, not through a bold
				// typeface.
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));				
				if (fStyle.bold)
				{					
					paint.setFakeBoldText(true);
				}
				paint.setUnderlineText(fStyle.underline);
				paintCache[type] = paint;
			}
		}
		return paintCache[type];
	}
	/**
	 * Fills in the passed style in place: the size comes from the screen density and the system
	 * font scale, and the bold flag depends on the role. Only onLoad calls it, and only when no
	 * saved style exists.
	 */
	public static void applyStyle(int type,FontStyle fStyle)
	{
	    if (ScreenUtils.isLdpi())
	    {
	        fStyle.setSize(FontSize.LARGER);
	    }
	    else if (ScreenUtils.isXxhdpi() || ScreenUtils.isXhdpi() || ScreenUtils.isXxxhdpi())
	    {
	        fStyle.setSize(FontSize.LARGER);
	    }
	    else
	    {
	        // Reached for densities other than ldpi, xhdpi, xxhdpi and xxxhdpi. A system fontScale
	        // of 1.0 gives LARGER, while 0.85 gives NORMAL.
	        fStyle.setSize(XPhoneApp.getContext().getResources().getConfiguration().fontScale > 0.99 ? FontSize.LARGER : FontSize.NORMAL);        
	    }
	    
		switch(TextRole.values()[type])
		{
			// Regular
			case SEPARATOR:
			case T9_LANG_MAIN_BIG:
			case T9_LANG_MAIN:
			case T9_LANG_SINGLE_BIG:
			case T9_LANG_SINGLE:
			case T9_LANG_ALT_BIG:
			case T9_LANG_ALT:
				fStyle.setBold(false);
				break;
				
			// Bold
			case GROUP_NAME:
			case FACE_NAME_MEDIUM:
			case FACE_NAME_PHOTO_MEDIUM:
			case FACE_NAME_SMALL:
			case FACE_NAME_PHOTO_SMALL:
			case FACE_NAME_EXTRA:
			case FACE_NAME_PHOTO_EXTRA:
			case FACE_NAME_LARGE:
			case FACE_NAME_PHOTO_LARGE:
			case DETAILS_CONTACT_NAME:
			case DETAILS_CONTACT_ORGANIZATION:
			case DETAILS_LIST_TITLE:
			case LIST_TITLE:
			case LIST_COUNTER:
			case SCROLLER_ABC:
			case SCROLLER_ABC_INFO:
			case PANEL_TITLE:
			case _T9_HEADER:
				fStyle.setBold(true);
				break;
			
			// DETAILS_LIST_VALUE, LIST_VALUE and EDITBOX land here, so they keep whatever bold
			// value the style already had.
			default:
				break;
		}
				
	}
	
	/**
	 * Calling it again with the current size does nothing. A real change edits the shared style in
	 * place, drops every cached paint so the next getPaint rebuilds it at the new scale, and
	 * notifies FONTS listeners.
	 */
	public static void setFontSize(FontSize size)
	{
		if (FontManager.currentStyle.size != size)
		{
			FontManager.currentStyle.size = size;
			Arrays.fill(paintCache, null);
			Settings2.notifyListeners(Settings2.ChangeType.FONTS);
		}
	}
	/**
	 * The labels sit one step below the constant names: NORMAL shows the "smaller" label and
	 * LARGER, the default, shows "normal". _SMALLER has no case and shows details_value_none.
	 */
	public static String getSizeLabel(FontSize size)
	{
		int resId = R.string.details_value_none;
		switch (size)
		{
			case SMALLES:
				resId = R.string.prefs_font_size_smallest;
				break;
			case NORMAL:
				resId = R.string.prefs_font_size_smaller;
				break;
			case LARGER:
				resId = R.string.prefs_font_size_normal;
				break;
			case LARGEST:
				resId = R.string.prefs_font_size_larger;
				break;
			case LARGESTX:
				resId = R.string.prefs_font_size_largest;
				break;
			    
			default:
				break;
		}
		return XPhoneApp.getContext().getString(resId);
	}
	
	//=====================================
	// Public
	//=====================================	
	public static FontStyle getStyle(int type)
	{
		// The type argument is ignored. Callers get the shared instance itself, so editing it
		// affects every role, but cached paints keep their old values until the cache is emptied.
		return currentStyle;
	}
	
	public static FontSize getFontSize()
	{
		return currentStyle.getSize();
	}
	
	/**
	 * The compound assignment truncates the float product to int: base 18 gives 13 for SMALLES, 15
	 * for NORMAL, 21 for LARGEST and 27 for LARGESTX. LARGER and _SMALLER keep 18.
	 */
	public static int getTitleSize()
	{
		int size = 18;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 11 with the same truncating factors gives 8, 9, 11, 13 and 16 from SMALLES up to
	 * LARGESTX.
	 */
	public static int getSmallSize()
	{
		int size = 11;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 14 gives 10, 11, 14, 16 and 21 from SMALLES up to LARGESTX.
	 */
	public static int getSubSize()
	{
		int size = 14;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 12 gives 9, 10, 12, 14 and 18 from SMALLES up to LARGESTX.
	 */
	public static int getCaptionSize()
	{
		int size = 12;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 13 gives 9, 11, 13, 15 and 19 from SMALLES up to LARGESTX.
	 */
	public static int getBodySize()
	{
		int size = 13;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 24 gives 18, 20, 24, 28 and 36 from SMALLES up to LARGESTX.
	 */
	public static int getHeaderSize()
	{
		int size = 24;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Same base and factors as getCaptionSize, so both always return the same value.
	 */
	public static int getHintSize()
	{
		int size = 12;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	/**
	 * Base 16 gives 12, 13, 16, 19 and 24 from SMALLES up to LARGESTX.
	 */
	public static int getValueSize()
	{
		int size = 16;
		switch (currentStyle.getSize())
		{
			case SMALLES:
				size *= 0.75f;
				break;
			case NORMAL:
				size *= 0.85f;
				break;
			case LARGEST:
				size *= 1.2f;
				break;
			case LARGESTX:
				size *= 1.5f;
				break;
			default:
				break;
		}
		return size;
	}
	
	//=====================================
	// DataPreferenceListener
	//=====================================
	@Override
	public void onLoad(SharedPreferences prefs)
	{
		// A fresh style is built rather than editing currentStyle. Unlike setFontSize, this path
		// notifies no listeners.
		FontStyle fStyle = new FontStyle();
		// LIST_TITLE's ordinal is the one key used for the shared style; onSave uses the same one.
		final int type = TextRole.LIST_TITLE.ordinal();

		// The key is "FontParams.13", formatted with Locale.US so its digits stay ASCII. onSave
		// writes this flag, the size, bold and underline.
		if (prefs.getBoolean(String.format(Locale.US,"FontParams.%02d",type), false))
		{
			// The stored int indexes FontSize.values() directly, so a stored value outside 0..5
			// throws ArrayIndexOutOfBoundsException.
			fStyle.size = FontSize.values()[prefs.getInt(String.format(Locale.US,"FontParams.%02d.size",type),
				FontSize.LARGER.ordinal())];
			// A stored _SMALLER is raised to SMALLES, so _SMALLER never becomes the active size
			// through loading.
			if (fStyle.size == FontSize._SMALLER)
			{
				fStyle.size = FontSize.SMALLES;
			}
			fStyle.bold = prefs.getBoolean(String.format(Locale.US,"FontParams.%02d.bold",type),false);
			fStyle.underline = prefs.getBoolean(String.format(Locale.US,"FontParams.%02d.underline",type),false);
		}
		else
		{	
			// With no saved flag, defaults come from density and system font scale. Because the
			// role is LIST_TITLE, bold ends up true.
			applyStyle(type,fStyle);			
		}
		// The whole style is replaced, not merged, and it is shared by every role through
		// getStyle. Paints built from the old style are dropped.
		currentStyle = fStyle;
		Arrays.fill(paintCache, null);
	}
	@Override
	public void onSave(SharedPreferences.Editor edit)
	{
		final int type = TextRole.LIST_TITLE.ordinal();
		// The flag is written true whenever a style exists, which lets onLoad tell saved values
		// from a first run.
		edit.putBoolean(String.format(Locale.US,"FontParams.%02d",type),currentStyle != null);
		if (currentStyle != null)
		{
			// The size is saved by ordinal, so this must stay in step with the index lookup in
			// onLoad.
			edit.putInt(String.format(Locale.US,"FontParams.%02d.size",type),currentStyle.size.ordinal());
			edit.putBoolean(String.format(Locale.US,"FontParams.%02d.bold",type),currentStyle.bold);
			edit.putBoolean(String.format(Locale.US,"FontParams.%02d.underline",type),currentStyle.underline);
		}
	}
	/**
	 * These callbacks do nothing; the only state here is the static style, handled in onLoad and
	 * onSave.
	 */
	@Override
	public void onReset() {}
	@Override
	public void onLoaded() {}
	@Override
	public void onUpgrade() {}
	
	//=====================================
	// Constructor
	//=====================================	
	public FontManager(Context context)
	{		
		// Only this instance keeps the given context; the static methods get theirs from
		// XPhoneApp.getContext().
		this.context = context;
	}
	
	private Context context = null;	
}
