/*
 * Holds shared colors as 0xRRGGBB ints for Graphics.setColor. Light variants put 0xAA in the
 * channels that are off, and dark variants use 0x55 for the lit channel.
 */
package com.melterix.text;

public class Colors 
{
	/**
	 * -1 matches none of the 24-bit values below, so it can mark "no color".
	 */
	public static final int NONE = -1;
	public static final int NEAR_WHITE = 0xFEFEFE;
	public static final int GRAY = 0xAAAAAA;
	public static final int DARK_GRAY = 0x555555;
	public static final int BLACK = 0x000000;
	public static final int LIGHT_RED = 0xFFAAAA;
	public static final int DARK_RED = 0x550000;
	public static final int RED = 0xFF0000;
	public static final int LIGHT_GREEN = 0xAAFFAA;
	public static final int DARK_GREEN = 0x005500;
	public static final int GREEN = 0x00FF00;
	public static final int LIGHT_BLUE = 0xAAAAFF;
	public static final int DARK_BLUE = 0x000055;
	public static final int BLUE = 0x0000FF;
	public static final int LIGHT_YELLOW = 0xFFFFAA;
	public static final int YELLOW = 0xFFFF00;
	public static final int LIGHT_CYAN = 0xAAFFFF;
	public static final int CYAN = 0x00FFFF;
	public static final int LIGHT_MAGENTA = 0xFFAAFF;
	public static final int MAGENTA = 0xFF00FF;
}
