package com.melterix.text;

import javax.microedition.lcdui.Font;

/**
 * Provides a backing character buffer with cursor manipulation and
 * other text buffer functionality.
 */
public class CharBuffer implements TextBuffer
{
	protected char[] chars;
	protected int length = 0, cursor = 0;
	
	public CharBuffer(int capacity)
	{
		if(capacity >= 0) chars = new char[capacity];
	}
	
	/**
	 * Returns the number of character spaces this buffer contains.
	 */
	public int getCapacity()
	{
		return chars.length;
	}
	
	/**
	 * Moves cursor left; returns false if cursor is at left-most
	 * character already.
	 */
	public boolean moveLeft()
	{
		if(cursor > 0) { cursor--; return true; }
		return false;
	}

	/**
	 * Moves cursor right; returns false if cursor is at right-most
	 * character already, and never will go beyond capacity of this 
	 * buffer.
	 */
	public boolean moveRight()
	{
		// The cursor may stand at most one past the last character.
		if(cursor < length && cursor < chars.length) { cursor++; return true; }
		return false;
	}

	public boolean backspace()
	{
		if(!moveLeft()) return false;
		return deleteChar();
	}

	public boolean deleteChar()
	{
		if(cursor < 0) return false;
		if(cursor >= length) return false;
		length--;
		// Shifts the tail left by one and clears the freed slot. For example, "abc" with the
		// cursor at 1 becomes "ac".
		if(cursor != length) System.arraycopy(chars, cursor + 1, chars, cursor, length - cursor);
		chars[length] = '\0';
		return true;
	}

	public boolean insert(char ch, boolean insertMode)
	{
		// Insert mode needs spare capacity, but overwrite is allowed on a full buffer that holds at
		// least one char. The loops below clamp the cursor into the array.
		if(length < chars.length || !insertMode && chars.length > 0)
		{
			// Clamping to length means a character is never written past the text, leaving no gap.
			if (cursor >= length) cursor = length;
	        while(cursor >= chars.length) moveLeft();
	        while(cursor < 0) moveRight();
	        // Inserting at the end takes the overwrite branch, which appends. For example, "ac"
	        // with the cursor at 1 becomes "abc" after inserting 'b'. The cursor is not advanced
	        // here.
	        if (insertMode && cursor != length)
	        {
	        	if (cursor != length)
	                System.arraycopy(chars, cursor, chars, cursor + 1, length - cursor);
	            chars[cursor] = ch;
	            length++;
	        }
	        else
	        {
	            chars[cursor] = ch;
	            if (cursor == length) length++;
	        }
	        return true;
		} 
		return false;
	}

	/**
	 * Returns the current number of characters in this buffer.
	 */
	public int getLength()
	{
		return length;
	}

	public String getText()
	{
		return new String(chars, 0, length);
	}

	/**
	 * Returns the entire array of characters contained in this buffer
	 * as well as characters occupying spaces greater than length.
	 */
	public char[] getChars()
	{
		return chars;
	}

	public int measureWidth(Font font, char printed)
	{
		int measured;
		// '\0' measures the real characters before the cursor. Any other value counts as that
		// character repeated cursor times.
		if (printed == '\0')
			measured = font.charsWidth(chars, 0, cursor);
		else measured = font.charWidth(printed) * cursor;
		return measured < 0 ? 0 : measured;
	}

	/**
	 * Sets contents of this buffer to match given string, where the 
	 * string object is null the buffer will be cleared.
	 */
	public void setText(String src)
	{
		int srcLen = 0;
		if(src != null) srcLen = src.length();
		for(int i = 0; i < chars.length; i++)
			chars[i] = i < srcLen ? src.charAt(i) : '\0';
		// Text longer than capacity is truncated to capacity.
		length = srcLen > chars.length ? chars.length : srcLen;
		cursor = length;
	}
	
	public int getCursor()
	{
		return cursor;
	}
	
	public boolean setCursor(int offs)
	{
		// Accepts any offset up to capacity, even past length; insert clamps it back.
		if(offs < 0 || offs > chars.length) return false;
		cursor = offs;
		return true;
	}
	
	public void release()
	{
		// After release every method that touches chars fails.
		chars = null;
	}	
}
