/*
 * Paints a byte array as centered text over the item's background fill, with a height of
 * lineHeight plus 2 and selectability chosen by the caller.
 */
package com.melterix.text;

import javax.microedition.lcdui.Graphics;

// A MIDP 2.0 (Canvas) compliant implementation of MIDP 1.0 (Form) ImageItem.
public class ImageItem extends FormItem {

	protected byte[] imageData;

	public ImageItem(byte[] data, boolean selectable) {
		setImageData(data);
		this.selectable = selectable;
		// Initial size.
		setDefaultHeight();
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void paint(Graphics g) {

		paintBackground(g);

		// Centering ignores the alignment field, since ALIGN_CENTER is always passed here.
		int py = top + getHeight() / 2 - lineHeight / 2;
		paintBytes(g, imageData, py, FormItem.ALIGN_CENTER);

		super.paint(g);

	}
}
