/*
 * Holds up to four colors of one theme style, with magenta rgb(255,0,255) marking an unset slot,
 * so a real magenta color reads as absent in the has checks.
 */
package net.bravidor.engine;

import android.graphics.Color;

public final class ThemeColors {

	public final static int UNSET_COLOR = Color.rgb(255, 0, 255);
	/**
	 * A shared instance whose public fields can be changed, which would affect every user.
	 */
	public final static ThemeColors UNSET = new ThemeColors(UNSET_COLOR, UNSET_COLOR, UNSET_COLOR, UNSET_COLOR);

	public int primary		= UNSET_COLOR;
	public int secondary	= UNSET_COLOR;
	public int tertiary		= UNSET_COLOR;
	public int quaternary	= UNSET_COLOR;
	
	public boolean hasSecondary() {
		return secondary != UNSET_COLOR;
	}

	public boolean hasTertiary() {
		return tertiary != UNSET_COLOR;
	}
	
	public boolean hasQuaternary() {
		return quaternary != UNSET_COLOR;
	}
	
	public ThemeColors() {
	}
	
	public ThemeColors(int main, int src, int srcExternal, int dst) {
		primary = main;
		secondary = src;
		tertiary = srcExternal;
		quaternary = dst;
	}
}
