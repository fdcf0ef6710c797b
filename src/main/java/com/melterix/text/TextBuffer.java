package com.melterix.text;

/**
 * This is a buffer of characters which allows for tracking a cursor and
 * manipulating inserted characters, backspace, delete, etc.
 */
public interface TextBuffer
{
	/**
	 * Moves the cursor left.
	 */
	public boolean moveLeft();
	
	/**
	 * Moves the cursor right.
	 */
	public boolean moveRight();
	
	/**
	 * Performs a backspace at current position and moves cursor left.
	 */
	public boolean backspace();
	
	/**
	 * Inserts or overwrites a character in the buffer at current position.
	 */
	public boolean insert(char ch, boolean insertMode);
	
	/**
	 * Deletes the character in current position.
	 */
	public boolean deleteChar();
	
	/**
	 * Returns an array of all the characters contained in this buffer.
	 * 
	 * @see getLength()
	 */
	public char[] getChars();
	
	/**
	 * A string representing all the characters contained in this buffer.
	 */
	public String getText();
	
	/**
	 * Returns the number of characters currently in buffer.
	 */
	public int getLength();
	
	/**
	 * Sets the text of this buffer to given string and sets cursor 
	 * behind last character.
	 * 
	 * @see getLength()
	 */
	public void setText(String text);

	/**
	 * Returns the current cursor position.
	 */
	public int getCursor();
	
	/**
	 * Sets the cursor position to given offset.
	 * 
	 * @see getCursor()
	 */
	public boolean setCursor(int pos);
	
	/**
	 * Releases resources allocated and other data.
	 */
	public void release();
}
