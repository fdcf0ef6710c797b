/*
 * A text row whose FIRE key toggles its unselected background between the constructor color and
 * green.
 */
package com.melterix.text;

import javax.microedition.lcdui.Canvas;

public class RowItem extends TextItem {

	private int defaultBackground;

	public RowItem(byte[] labelText, int color, boolean selectable) {
		super(labelText);
		this.backgroundNormal = color;
		defaultBackground = color;
		this.selectable = selectable;
	}

	protected boolean handleKey(int keyCode) {
		// Returns true only for FIRE; other keys leave the color as it is and return false.
		if (keyCode == Canvas.FIRE) {
			if (backgroundNormal == defaultBackground) {
				backgroundNormal = Theme.COLOR_GREEN;
			} else {
				backgroundNormal = defaultBackground;
			}
			return true;
		}
		return false;
	}
}
