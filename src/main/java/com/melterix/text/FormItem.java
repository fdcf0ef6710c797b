package com.melterix.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.melterix.BaseCanvas;
import com.melterix.TvMenuCanvas;

/**
 * A component that can be managed by canvas and hold a Form field.
 */
public abstract class FormItem {

	// Const display data.
	public static final int ALIGN_LEFT = 000;
	public static final int ALIGN_CENTER = 001;
	public static final int ALIGN_RIGHT = 002;

	public static final int STYLE_BORDERED = 0010;

	/**
	 * Static, so shared by all items; each paintBytes overwrites it, and getTextOffset returns the
	 * last painted item's value.
	 */
	public static int textOffset = 16;

	// Line height used for item layout.
	public final int lineHeight = BaseCanvas.lineHeight;

	public final int charWidth = BaseCanvas.charWidth;

	// Text alignment for rendering and input x-position.
	public int alignment = ALIGN_LEFT;

	/**
	 * Zero until a font or height method sets it; setFont(null) resets it to 0.
	 */
	protected int height = 0; // Height of complete item.

	// Dimensions.
	public int width = BaseCanvas.drawWidth;
	
	/**
	 * Which foreground color the component uses if not selected.
	 */
		public int foregroundNormal = Theme.COLOR_BLACK;
	
	/**
	 * Which background color the component uses if not selected.
	 */
		public int backgroundNormal = Theme.COLOR_BACKGROUND;
	
	/**
	 * Which foreground color the component uses if selected.
	 */
		public int foregroundSelected = Theme.COLOR_BLACK;

	/**
	 * Which background color the component uses if selected.
	 */
		public int backgroundSelected = Theme.COLOR_LIGHT_BLUE;
	
	protected Font font = Theme.FONT_DEFAULT; // See Theme

	public boolean selectable = false;
	/**
	 * Item y in the canvas; all painting is offset by it.
	 */
	protected int top = 0;
	protected boolean visible = false;
	protected boolean fullyVisible = false;
	protected boolean selected = false;

	/**
	 * Repainted on keys and commits, so it must be set before input arrives.
	 */
	public TvMenuCanvas canvas = null;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isSelected() {
		return selected;
	}

	protected boolean handleKey(int keyCode) {
		return false;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Has no effect on items that are not selectable.
	 */
	public void select() {
		if (selectable) {
			selected = true;
		}		
	}

	public void deselect() {
		if (selectable) {
			selected = false;
		}		
	}

	/**
	 * Sets font and updates heights dependent on font attributes.
	 * 
	 * @param font
	 *            The new font. Can be null to reset the height.
	 */
	public void setFont(Font font) {
		this.font = font;
		if (font != null) {
			updateHeightFromFont();
		} else {
			// reset height to minimum
			height = 0;
		}
	}

	public Font getFont() {
		return font;
	}

	/***********************************************************************
	 * Logic Utility:
	 ***********************************************************************/

	/**
	 * Selects the proper writable color.
	 * 
	 * @return the proper color.
	 */
	public int getForeground() {
		return isSelected() ? foregroundSelected : foregroundNormal;
	}

	/**
	 * Selects the proper background color.
	 * 
	 * @return the proper color.
	 */
	public int getBackground() {
		return isSelected() ? backgroundSelected : backgroundNormal;
	}

	/**
	 * Forwards its arguments unchanged to BaseCanvas.interpolateColor.
	 */
	protected int[] interpolateColor(int r1, int g1, int b1, int r2, int g2, int b2,
			int y, int y1, int y2) {
		return BaseCanvas.interpolateColor(r1, g1, b1, r2, g2, b2, y, y1, y2);
	}
	
	protected void paintBorder(Graphics g) {
		// Only items whose current background differs from the default get a bevel.
		if (this.getBackground() != Theme.COLOR_BACKGROUND) {
			paintBevel(g, 0, top, getWidth() - 1, getHeight() - 1);
		}
	}
	
	/**
	 * Fills the item's area with its background color unless that is the
	 * default background.
	 * 
	 * @param g
	 *            A graphics context to render to.
	 */
	protected void paintBackground(Graphics g) {
		if (this.getBackground() != Theme.COLOR_BACKGROUND) {
			g.setColor(getBackground());
			g.fillRect(0, top, getWidth(), getHeight());
		}
	}
	
	protected void paintBevel(Graphics g, int x, int y, int width, int height) {

		g.setColor(0, 0, 0);
		g.setColor(251, 202, 106);
		g.drawRect(x + 1, y + 2, 1, height - 3); // left
		g.drawRect(x + width - 2, y + 2, 1, height - 3); // right

		g.setColor(229, 151, 0);
		g.drawLine(x + 1, y + 1, x + width - 1, y + 1); // top
		g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1); // bottom

		g.setColor(248, 179, 48);
		g.drawLine(x + 1, y + 2, x + width - 1, y + 2); // top
		g.drawLine(x + 1, y + height - 2, x + width - 1, y + height - 2); // bottom
	}

	/**
	 * Left margin is 16; right aligned leaves 16 at the right; centered with width 176 and text 60
	 * gives 58. Other values keep 16.
	 */
	protected void alignBytes(byte[] s, int alignment) {
		int margin = 16;
			if (alignment == ALIGN_RIGHT) {
			margin = getWidth() - BaseCanvas.textWidth(s) - margin;
		} else if (alignment == ALIGN_CENTER) {
			// Align center text in available space.
			margin = getWidth() / 2 - BaseCanvas.textWidth(s) / 2;
		}
		textOffset = margin;
	}

	public int getTextOffset() {
		return textOffset;
	}

	protected void paintBytes(Graphics g, byte[] s, int y, int alignment) {
		alignBytes(s, alignment);
		// No glyph in the highlight font; the x offset is already computed.
		drawBytes(g, s, getTextOffset(), y, 0);
	}

	protected void drawBytes(Graphics g, byte[] s, int x, int y, int highlightLength) {
		BaseCanvas.drawText(g, s, x, y, highlightLength);
	}

	protected int measureBytes(byte[] s) {
		return BaseCanvas.textWidth(s);
	}
	
	/**
	 * Sets the foreground color and the font for the current state.
	 * 
	 * @param g
	 *            The graphics context to render to.
	 */
	protected void applyColors(Graphics g) {
		// NOTE: the default background color counts as unset.
		if (getForeground() != Theme.COLOR_BACKGROUND) {
			g.setColor(getForeground());
		}
		if (getFont() != null) {
			g.setFont(font);
		}
	}
	
	/***********************************************************************
	 * Metric Utility:
	 ***********************************************************************/

	protected void updateHeightFromFont() {
		// Font height plus 3: a 14 px font gives 17.
		height = font.getHeight() + 3;

	}

	protected void computeHeight() {
		int computedHeight = BaseCanvas.lineHeight + 2;
		// Minimum 13: line height 10 gives 13, line height 15 gives 17.
		height = computedHeight < 13 ? 13 : computedHeight;
	}

	protected void setDefaultHeight() {
		height = BaseCanvas.lineHeight + 2;
	}

	/**
	 * Sets the number of lines of text for the item (used by some items). Sets
	 * height to the size that will contain all the items content.
	 * 
	 * @param lines
	 *            the number of lines of text.
	 */
	protected void setHeightLines(int lines) {
		// Three lines at line height 12 give 42.
		height = (BaseCanvas.lineHeight + 2) * lines;
	}

	public void dispose() {
	}
}
