package com.melterix.text;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Multi-tap text editor base: cycles through the characters mapped to each
 * numeric key, restricted to the characters allowed by the mode mask.
 */
public abstract class MultiTapInput extends FormItem {

	protected int mode = MODE_NONE;

	// Validateable chars and modes.
	protected static final String DIGITS_AND_SIGNS = "0123456789+-";
	protected static final String UPPER_CHARS = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	protected static final String LOWER_CHARS = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
			+ "abcdefghijklmnopqrstuvwxyz";
	protected static final String SPECIAL_CHARS = "~_.@";
	protected static final String SPACE_CHAR = " ";
	protected static final String SYMBOL_CHARS = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]";
	/**
	 * Mode bits are octal literals; the comments give decimal values.
	 */
	public static final int MODE_NONE = 000; // 0=0
	public static final int MODE_DIGITS = 001;
	public static final int MODE_UPPER = 002;
	public static final int MODE_LOWER = 004;
	public static final int MODE_SPECIAL = 010; // 8 - Mutually exclusive option
												// to symbols.
	public static final int MODE_SPACE = 020; // 16
	/**
	 * When set, SYMBOL_CHARS replaces SPECIAL_CHARS and SPACE_CHAR, and the MODE_SPECIAL and
	 * MODE_SPACE bits are ignored.
	 */
	public static final int MODE_SYMBOLS = 0200; // 128 - MODE_SPACE and
													// MODE_SPECIAL included.
	public static final int MODE_LETTERS_SPACE = 026; // 22
	public static final int MODE_LETTERS_DIGITS = 027; // 23
	public static final int MODE_ALL = 037; // 31
	/**
	 * Includes MODE_SYMBOLS, so symbols are used instead of the special chars.
	 */
	public static final int MODE_MASK_ALL = 0377; // 255

	/**
	 * Only tested for membership, so order and duplicates do not matter.
	 */
	protected char[] allowedChars = null;

	/**
	 * True when the next key press starts a new char; false while a key is cycling through its
	 * row.
	 */
	protected volatile boolean startsNewChar = true;
	/**
	 * Row position where the next search for an allowed char starts.
	 */
	protected volatile int cycleIndex = 0;

	// Characters cycled through on each key, indexed like DIGIT_KEYS.
	protected final static char[][] KEY_CHARS = {
			{ '0', '+', '-' },
			{ '1', '.', '-', '\'', '+', '!', '"', '*', '#', '$', '%', '(', ')',
					'@', '&', '_', '~', '`', '^', '=', '\\', '|', ',', '/',
					'?', '<', '>', ':', ';', '[', ']' },
			{ '\u0410', '\u0411', '\u0412', '\u0413', '\u0430', '\u0431', '\u0432', '\u0433', '2', 'A', 'B', 'C', 'a', 'b', 'c' },
			{ '\u0414', '\u0415', '\u0401', '\u0416', '\u0417', '\u0434', '\u0435', '\u0451', '\u0436', '\u0437', '3', 'D', 'E', 'F', 'd', 'e', 'f' },
			{ '\u0418', '\u0419', '\u041a', '\u041b', '\u0438', '\u0439', '\u043a', '\u043b', '4', 'G', 'H', 'I', 'g', 'h', 'i' },
			{ '\u041c', '\u041d', '\u041e', '\u043c', '\u043d', '\u043e', '5', 'J', 'K', 'L', 'j', 'k', 'l' },
			{ '\u041f', '\u0420', '\u0421', '\u043f', '\u0440', '\u0441', '6', 'M', 'N', 'O', 'm', 'n', 'o' },
			{ '\u0422', '\u0423', '\u0424', '\u0425', '\u0442', '\u0443', '\u0444', '\u0445', '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's' },
			{ '\u0426', '\u0427', '\u0428', '\u0429', '\u042a', '\u0446', '\u0447', '\u0448', '\u0449', '\u044a', '8', 'T', 'U', 'V', 't', 'u', 'v' },
			{ '\u042b', '\u042c', '\u042d', '\u042e', '\u042f', '\u044b', '\u044c', '\u044d', '\u044e', '\u044f', '9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z' },
			{ ' ' } };
	/**
	 * Indexes line up with KEY_CHARS rows.
	 */
	protected final static int[] DIGIT_KEYS = { Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2,
			Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7,
			Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_POUND };
	
	protected int lastKey = 0; // used to detect a key change

	public static final int TYPE_NUMERIC = 001;
	public static final int TYPE_PHONE = TYPE_NUMERIC;

	public boolean inputEnabled = true; // Set false for read-only.

	// Caret types.
	public static final byte CARET_CHAR = 001;
	public static final byte CARET_LINE = 002;

	/**
	 * Sizes the array first, then fills it; both passes must test the same bits, or the array
	 * overflows or ends in zero chars.
	 */
	public MultiTapInput(int modeMask) {
		mode = modeMask;
		selectable = true;
		int size = 0;
		if ((modeMask & MODE_DIGITS) > 0) {
			size += DIGITS_AND_SIGNS.length();
		}
		if ((modeMask & MODE_UPPER) > 0) {
			size += UPPER_CHARS.length();
		}
		if ((modeMask & MODE_LOWER) > 0) {
			size += LOWER_CHARS.length();
		}
		// Mutually exclusive. (MODE_SYMBOLS includes these and MODE_SPACE)
		if ((modeMask & MODE_SYMBOLS) > 0) {
			size += SYMBOL_CHARS.length();
		} else {
			if ((modeMask & MODE_SPECIAL) > 0) {
				size += SPECIAL_CHARS.length();
			}
			if ((modeMask & MODE_SPACE) > 0) {
				size += SPACE_CHAR.length();
			}
		}
		allowedChars = new char[size];
		int pos = 0;
		if ((modeMask & MODE_DIGITS) > 0) {
			int length = DIGITS_AND_SIGNS.length();
			for (int i = 0; i < length; i++) {
				allowedChars[pos++] = DIGITS_AND_SIGNS.charAt(i);
			}
		}
		if ((modeMask & MODE_UPPER) > 0) {
			int length = UPPER_CHARS.length();
			for (int i = 0; i < length; i++) {
				allowedChars[pos++] = UPPER_CHARS.charAt(i);
			}
		}
		if ((modeMask & MODE_LOWER) > 0) {
			int length = LOWER_CHARS.length();
			for (int i = 0; i < length; i++) {
				allowedChars[pos++] = LOWER_CHARS.charAt(i);
			}
		}
		// Mutually exclusive. (MODE_SYMBOLS includes these and MODE_SPACE)
		if ((modeMask & MODE_SYMBOLS) > 0) {
			int length = SYMBOL_CHARS.length();
			for (int i = 0; i < length; i++) {
				allowedChars[pos++] = SYMBOL_CHARS.charAt(i);
			}
		} else {
			if ((modeMask & MODE_SPECIAL) > 0) {
				int length = SPECIAL_CHARS.length();
				for (int i = 0; i < length; i++) {
					allowedChars[pos++] = SPECIAL_CHARS.charAt(i);
				}
			}
			if ((modeMask & MODE_SPACE) > 0) {
				int length = SPACE_CHAR.length();
				for (int i = 0; i < length; i++) {
					allowedChars[pos++] = SPACE_CHAR.charAt(i);
				}
			}
		}
	}

	/**
	 * Lets chars outside the mode mask be typed; no duplicate check is done.
	 */
	public void appendAllowedChars(String extraChars) {
		int count = extraChars.length();
		char[] merged = new char[allowedChars.length + count];
		int i = 0;
		for (; i < allowedChars.length; i++) {
			merged[i] = allowedChars[i];
		}
		for (int j = 0; j < count; j++) {
			merged[i + j] = extraChars.charAt(j);
		}
		allowedChars = merged;
	}

	/**
	 * On a change it also resets the cycle, so the next nextChar starts at the row's first entry.
	 */
	protected boolean isKeyChanged(int key) {
		if (key != lastKey) {
			startsNewChar = true;
			cycleIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Calculates the next char for the specified key and the current state.
	 * 
	 * @param key
	 *            the key (intValue is 0-9, '#' is a special).
	 * @return the next char of this state.
	 */
	protected char nextChar(int key) {
		// Digits only on key 0: presses give '0', '+', '-', then cycleIndex 3 wraps to 0 and '0'
		// again. A row with one allowed char commits at once; none returns 0.
		char ch = 0;

		int keyIndex = indexOfKey(key);
		// If key not mapped, reset state and return key.
		if (keyIndex == -1) {
			this.startsNewChar = true;
			this.cycleIndex = 0;
			// Only reached for keys missing from DIGIT_KEYS; the code is returned as a char.
			return (char) key;
		}

		int at = cycleIndex;
		int length = KEY_CHARS[keyIndex].length;

		if (at >= length) {
			at = at % length;
		}
		for (int i = 0; i < length; i++) {
			char candidate = KEY_CHARS[keyIndex][at];
			if (containsChar(candidate)) {
				if (ch != 0) {
					// Another allowed char follows: keep cycling on this key.
					startsNewChar = false;
					return ch;
				}
				// May equal the row length; the modulo above wraps it on the next call.
				cycleIndex = at + 1; // Start next time at next position.
				ch = candidate;
			}
			at = (at + 1) % length;
		}
		// Reset state for the next time around.
		startsNewChar = true;
		cycleIndex = 0;
		return ch;
	}

	protected boolean containsChar(char ch) {
		int length = allowedChars.length;
		for (int i = 0; i < length; i++) {
			if (allowedChars[i] == ch) {
				return true;
			}
		}
		return false;
	}

	protected int indexOfKey(int key) {
		int length = DIGIT_KEYS.length;
		for (int i = 0; i < length; i++) {
			if (DIGIT_KEYS[i] == key) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retrieves the current cursor position of the buffer.
	 * 
	 * @return the cursor position.
	 */
	public int getCursor() {
		return getBuffer().getCursor();
	}

	/**
	 * Sets the cursor of the buffer.
	 * 
	 * @param position
	 *            the new cursor position.
	 * @return the result of the buffer.
	 */
	public boolean setCursor(int position) {
		return getBuffer().setCursor(position);
	}

	protected abstract TextBuffer getBuffer();

	/**
	 * Resets the cycle after timeout or uncertainty of previous actions.
	 */
	protected void resetCycle() {
		startsNewChar = true;
		cycleIndex = 0;
	}

	protected Timer commitTimer = null;
	/**
	 * A cycled char is committed after one second without another key.
	 */
	protected static final int COMMIT_DELAY_MS = 1000;

	protected synchronized void cancelCommit() {
		if (commitTimer != null) {
			commitTimer.cancel();
			commitTimer = null;
		}
	}

	/**
	 * Arms a timer only while a char is still cycling.
	 */
	protected void scheduleCommit() {
		if (startsNewChar == false) {
			// Start new timer.
			commitTimer = new Timer();
			commitTimer.schedule(new CommitTask(this),
					COMMIT_DELAY_MS);
		}
	}

	static class CommitTask extends TimerTask {

		MultiTapInput owner;

		public CommitTask(MultiTapInput owner) {
			this.owner = owner;
		}

		/**
		 * Runs on the timer thread: ends the cycle, moves past the char, repaints, then drops the
		 * timer.
		 */
		public void run() {
			owner.resetCycle();
			owner.getBuffer().moveRight();
			owner.canvas.repaint();
			owner.cancelCommit();
		}
	}

	public void dispose() {
		allowedChars = null;
		// Stops a pending commit from running after disposal.
		cancelCommit();
	}
}
