/*
 * Paints a byte array as text via paintBytes at the alignment given at construction, with the row
 * height set by computeHeight.
 */
package com.melterix.text;

import javax.microedition.lcdui.Graphics;

public class IconItem extends FormItem {

	protected byte[] iconData;

	public IconItem(byte[] data) {
		this(data, FormItem.ALIGN_LEFT);
	}

	public IconItem(byte[] data, int layout) {
		setIconData(data);
		computeHeight();
		alignment = layout;
	}

	public void paint(Graphics g) {
		// With lineHeight 11 the height is 13, so py = top + 6 - 5 = top + 1.
		int py = top + getHeight() / 2 - lineHeight / 2;
		paintBytes(g, iconData, py, alignment);
		super.paint(g);
	}

	public byte[] getIconData() {
		return iconData;
	}

	public void setIconData(byte[] icon) {
		this.iconData = icon;
	}
}
