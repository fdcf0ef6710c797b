package com.melterix.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.melterix.BaseCanvas;

// A MIDP 2.0 (Canvas) compatible implementation of MIDP 1.0 (Form) TextField.
public class TextField extends MultiTapInput {

	/**
	 * Created only by initModel when maxLength is positive, and set to null again by dispose.
	 */
	protected TextBuffer model;

	/**
	 * Zero means no masking; otherwise every char is shown as maskChar and widths are
	 * charWidth(maskChar) times the count.
	 */
	public char maskChar = 0; // Character to mask every other with.

	/**
	 * Horizontal scroll in pixels, subtracted from every text and caret x; a left scroll never
	 * takes it below 0.
	 */
	public int scrollX = 0;

	// Padding around the text.
	protected static final int PADDING_X = 2;
	protected static final int PADDING_Y = 2;

	// State.

	protected int caretPos;
	protected int caretX;
	protected int textLength;

	public static final int DEFAULT_LENGTH = 10;
	protected static final boolean SHOW_CARET = false;

	public TextField(int maxLength) {
		this(maxLength, MODE_MASK_ALL);
	}

	public TextField(int maxLength, int modeMask) {
		super(modeMask);

		foregroundSelected = Theme.COLOR_BLACK;
		foregroundNormal = Theme.COLOR_BLACK;

		initModel(maxLength);
		setText(null);
	}

	protected void initModel(int maxLength) {
		setFont(Theme.DEFAULT_FONT);
		if (maxLength > 0) {
			model = new CharBuffer(maxLength);
		}
	}

	public String getText() {
		return model.getText();
	}

	public void setText(String value) {
		model.setText(value);
	}

	protected TextBuffer getBuffer() {
		return model;
	}

	/**
	 * Moves at most one page per call, a page being a third of the inner width: a 100 px field
	 * gives 96 visible and a 32 px page.
	 */
	protected void scrollToCaret(char[] chars, int pos,
			int offset) {
		if (chars == null) {
			return;
		}

		int visibleWidth = (getWidth() - PADDING_X * 2);
		int pageSize = visibleWidth / 3; // Page size for scrolling.

		if (offset < 0) {
			// Scroll left.
			scrollX -= pageSize;
			if (scrollX < 0) {
				scrollX = 0;
			}
		} else {
			// At the end of the text no room is kept; elsewhere one 'W' width is kept so the char
			// under the caret stays visible.
			int paddingRight = pos == chars.length ? 0 : font.charWidth('W');
			if (offset > (visibleWidth - paddingRight)) {
				// Scroll right.
				scrollX += pageSize;
			}
		}
	}

	/**
	 * The masked copy has the model's length, so caret measuring works the same with or without a
	 * mask.
	 */
	protected char[] getDisplayChars(boolean updateCaretState) {
		textLength = model.getLength();
		char[] drawnChars;

		// NOTE: we use cursor position when scrolling so we must calculate even
		// if we don't continue displaying text.

		// We have a special maskchar.
		if (maskChar != 0) {
			drawnChars = new char[textLength];
			for (int i = 0; i < textLength; i++) {
				drawnChars[i] = maskChar;
			}
		} else {
			drawnChars = model.getChars();
		}

		if (updateCaretState) {
			caretPos = model.getCursor();
			// With padding 2, scroll 0 and 30 px of text before the cursor it is 32.
			caretX = measureCaretX(drawnChars, caretPos);
		}

		return drawnChars;
	}

	public void paint(Graphics g) {

		// Height should be known based on the font...
		{
			paintBorder(g);

			// Draw border.
			int h = getHeight();
			int w = getWidth();
			g.setColor(Theme.COLOR_BLACK);
			g.drawRect(0, top, w - 1, h - 1);
		}

		applyColors(g);

		// LATER: only do this if there was a change in text or scroll.
		char[] drawnChars = getDisplayChars(isSelected());
		if (isSelected()) {
			// A caret outside the visible text scrolls it a page, and the caret is measured again.
			scrollToCaret(drawnChars, caretPos, caretX);
			caretX = measureCaretX(drawnChars, caretPos);
		}

		// Position of caret info for scrolling and drawing.
		int caretOffset = caretX;
		int pos = caretPos;
		int caretLen = textLength;

		// Empty text skips the drawing but the caret below is still drawn.
		if (drawnChars.length != 0) {
			int py = top + PADDING_Y;

			// Text Clip.
			g.setClip(PADDING_X, top, getWidth() - PADDING_X, getHeight());
			int px = PADDING_X - scrollX;
			try {
				// While selected the text is always left aligned, so it matches the caret offsets
				// measured from the left.
				if ((alignment == FormItem.ALIGN_LEFT)
						|| isSelected()) {
					g.drawChars(drawnChars, 0, caretLen, px, py,
							Graphics.LEFT | Graphics.TOP);
				} else {
					if ((alignment == FormItem.ALIGN_RIGHT)) {
						g.drawChars(drawnChars, 0, caretLen,
								getWidth() - px,
								py, Graphics.RIGHT | Graphics.TOP);
					} else if ((alignment == FormItem.ALIGN_CENTER)) {
						g.drawChars(drawnChars, 0, caretLen,
								getWidth() / 2 - px, py,
								Graphics.HCENTER | Graphics.TOP);
					}
				}
			} catch (NullPointerException e) {
				// Ignored: the text is simply not drawn.
			}
		}

		// Caret Clip.
		g.setClip(PADDING_X / 2, top + PADDING_Y / 2, getWidth() - PADDING_X / 2,
				getHeight() - PADDING_Y * 3 / 2);

		// Caret state is refreshed only while selected, so it is drawn only then: a line before a
		// new char, or an inverted box over the char being cycled.
		if (isSelected()) {
			drawCaret(g, drawnChars, pos, caretOffset,
					startsNewChar ? CARET_LINE : CARET_CHAR);
		}
	}

	protected void computeHeight() {
		// Font height plus padding on both sides: a 14 px font gives 18.
		height = font.getHeight() + PADDING_Y * 2;
	}

	/**
	 * Returns the caret's x: padding minus scroll plus the text width.
	 */
	public int measureCaretX(char[] chars, int length) {
		int px = PADDING_X - scrollX;
		int caretOffset = 0;
		if (maskChar == 0) {
			caretOffset = getFont().charsWidth(chars, 0, length);
		} else {
			// Special masked char.
			caretOffset = getFont().charWidth(maskChar) * length;
		}
		return px + caretOffset;
	}

	protected void drawCaret(Graphics g, char[] chars, int pos,
			int caretOffset, byte type) {
		int py = top + PADDING_Y;
		int caretHeight = getHeight();

		g.setColor(Theme.COLOR_GRAY_SHADE);
		if (type == CARET_CHAR) {
			// pos must index an existing char.
			char ch = chars[pos];
			int caretWidth = font.charWidth(ch);
			g.fillRect(caretOffset, py, caretWidth + 1, caretHeight);
			g.setColor(0xffffff);
			g.setClip(caretOffset, py, caretWidth, caretHeight);
			g.drawChar(ch, caretOffset, py, Graphics.TOP | Graphics.LEFT);
			// Restores the clip to the whole draw area after the inverted char.
			g.setClip(0, 0, BaseCanvas.drawWidth, BaseCanvas.drawHeight);
		} else {
			g.fillRect(caretOffset, py, 1, caretHeight);
		}
	}

	/**
	 * Handles key input for modifying the input model. Supports filtering and
	 * editing of text.
	 * 
	 * <pre>
	 *        '0'-'9' - enter next char on the current key in a pre-defined sequence.
	 *        '*'     - delete current char.
	 *        '#'     - enter next char on the current key in a pre-defined sequence (space).
	 *        Left/Right - move caret left or right.
	 * </pre>
	 * 
	 * NOTE: Only allows entering chars contained in the mode mask, accepting all
	 * special keys such as arrows etc.
	 * 
	 * @param key the key code.
	 * @return true if the key was accepted by the editor and false if not.
	 */
	public synchronized boolean handleKey(int key) {
		boolean repaint = false;
		// Stops a pending commit so its timer cannot move the cursor while this key is handled.
		cancelCommit();
		// A different key while a char is still cycling commits it: the cursor moves past it
		// first.
		if (!startsNewChar && isKeyChanged(key)) {
			model.moveRight();
		}
		// Captured before nextChar updates startsNewChar, so insert sees the state this key
		// started from.
		final boolean wasNewChar = startsNewChar;

		if (key == Canvas.LEFT) {
			repaint = model.moveLeft();
		}
		if (key == Canvas.RIGHT) {
			repaint = model.moveRight();
		}
		if (inputEnabled) {
			if (key == Canvas.KEY_STAR) {
				repaint = model.backspace();
			}
			if (key == Canvas.KEY_POUND || (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)) {
				// Recalculate next char.
				char ch = nextChar(key);
				// If we hit a non-displayable entry, ignore and eat key.
				if (ch == 0) {
					// Returns without arming a commit or updating lastKey.
					return false;
				}
				repaint = model.insert(ch, wasNewChar);
				// No other allowed char on this key, so the char is final and the cursor moves
				// past it at once.
				if (startsNewChar) {
					model.moveRight();
				}
			}
		}
		if (repaint) {
			canvas.repaint(); // Update display.
		}
		scheduleCommit();
		// Arrows update it too, so an arrow between two presses of one digit counts as a key
		// change.
		lastKey = key;
		return repaint;
	}

	/**
	 * Frees the internal component and releases any linked data being in use.
	 */
	public void dispose() {
		model.release();
		model = null;
		super.dispose();
	}
}
