package com.melterix.text;

import javax.microedition.lcdui.Canvas;

public class ToggleItem2 extends TextItem {

	private int defaultBackground;

	public ToggleItem2(byte[] labelText, int color, boolean selectable) {
		super(labelText);
		this.backgroundNormal = color;
		defaultBackground = color;
		this.selectable = selectable;
	}

	/**
	 * FIRE switches between green and the constructor color; a constructor color of green shows no
	 * change.
	 */
	protected boolean handleKey(int keyCode) {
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
