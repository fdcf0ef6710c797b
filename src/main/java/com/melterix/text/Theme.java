/*
 * Shared font and color constants for the form items; colors are 0xRRGGBB ints as taken by
 * Graphics.setColor, and fonts use the platform's proportional face in plain and bold at three
 * sizes.
 */
package com.melterix.text;

import javax.microedition.lcdui.Font;

public class Theme {
		
	// fonts and colors
	public static final int COLOR_WHITE = 0xffffff;
	public static final int COLOR_BLACK = 0x0;
	
	/**
	 * The device supplies its nearest matching font, so heights derived from these fonts can
	 * differ per device.
	 */
	public static final Font FONT_PLAIN_SMALL  = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static final Font FONT_PLAIN_MEDIUM = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	public static final Font FONT_PLAIN_LARGE  = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	
	public static final Font FONT_BOLD_SMALL   = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public static final Font FONT_BOLD_MEDIUM  = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public static final Font FONT_BOLD_LARGE   = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/**
	 * Items start with this font; DEFAULT_FONT below refers to the same object.
	 */
	public static final Font FONT_DEFAULT      = FONT_PLAIN_SMALL;

	public static final boolean ENABLED = true;
	
	public static final int TRANSPARENT = 0;
	public static final int COLOR_AMBER = 0xFFCC00;
	/**
	 * FormItem treats this value as unset: a background equal to it is neither filled nor
	 * bevelled, and a foreground equal to it is not applied.
	 */
	public static final int COLOR_BACKGROUND = 0xF3F7FD;
	/**
	 * Not final and not assigned here, so both start at 0 until other code sets them.
	 */
	public static int rowColorEven;
	public static int rowColorOdd;
	public static final int OFFSET_NONE = 0;
	public static final int COLOR_LIGHT_BLUE = 0x9F9BFD;
	/**
	 * TextField paints its caret in this shade.
	 */
	public static final int COLOR_GRAY_SHADE = 0x000055;
	/**
	 * RowItem swaps a row's normal background to this on FIRE.
	 */
	public static final int COLOR_GREEN = 0x00FF00;
	public static final int COLOR_GREEN_DARK = 0x886600;
	public static final int COLOR_SOFT_GRAY = 0xB38F03;
	public static final int COLOR_GRID = 0xE3EEFE;
	public static final int COLOR_DARK_GRAY = 0x333300;
	public static final int COLOR_SELECTION = 0x84A4C4;
	public static final int COLOR_PANEL = 0x7072FF;
	public static final int COLOR_LINE = 0xE3EEFE;
	public static final int COLOR_HIGHLIGHT = 0xC4DBF2;
	public static final int COLOR_BORDER_LIGHT = 0x9FBCD8;
	public static final int COLOR_SHADOW = 0x3E3EF6;
	public static final int COLOR_DARK = 0x1111D9;
	public static final int COLOR_CARET = 0xE7F7FF;
	public static final int COLOR_GRAY_MID = 0x646464;
	public static final int COLOR_BLUE_GRAY = 0x9F9BFD;
	public static final int COLOR_LINE_ALT = 0xE3EEFE;
	public static final int COLOR_TEXT_PALE = 0xC4C4FF;
	public static final int COLOR_SHADOW_DARK = 0x333300;
	public static final Font DEFAULT_FONT = FONT_DEFAULT;
  	
}
