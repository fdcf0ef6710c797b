/*
 * Shows a static byte-encoded text line whose height comes from wrapping its measured width into
 * (width-5)-pixel lines.
 */
package com.melterix.text;

import javax.microedition.lcdui.Graphics;

public class TextItem extends FormItem 
{
	protected byte[] text;
	
	public TextItem(byte[] data)
	{
		int widthRemain = 0, lines = 1;
		setText(data);
		widthRemain = measureBytes(data);		
		// With width 100 and a measured width of 200, this gives 3 lines (200, 105, 10).
		while(widthRemain > (width - 5)) 
        { 
			lines++;
			widthRemain -= (width - 5);
        }
		setHeightLines(lines);
	}
	
	public void paint(Graphics g)
	{
    	paintBackground(g);
    	
    	int top = this.top + 1;
    	// Reads the byte as unsigned 0–255.
    	int secondCode = text[1] < 0 ? (text[1] + 256) : text[1];
    	int highlightLength = secondCode <= 57 && secondCode != 32 ? 5 : 0;
    	drawBytes(g, text, 1, top, highlightLength);
    	
    	super.paint(g);
	}
	
	public void setText(byte[] data)
	{
		text = data;
	}
}
