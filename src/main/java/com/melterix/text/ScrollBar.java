/*
 * Draws a 4-pixel vertical scroll bar: a four-shade track over the full height, then a thumb
 * placed and sized as percentages of that height. draw stores height for drawThumb, so drawThumb
 * must run after draw.
 */
package com.melterix.text;

import javax.microedition.lcdui.Graphics;

public class ScrollBar 
{
	private static final int BASE_OFFSET = 0;
	private static int BAR_WIDTH = 4;
	private int height;
	public void draw(Graphics g, int x, int y, int height, int offsPercent, int viewPercent)
	{
		// draw scroll bar
		this.height = height;
		// draw track
		g.setColor(0x84A4C4); // 1
		g.drawLine(x, y, x, y + height);
		g.setColor(0x9FBCD8); // 2
		g.drawLine(x+1, y, x+1, y + height);
		g.setColor(0xC4DBF2); // 3
		g.drawLine(x+2, y, x+2, y + height);
		g.setColor(0xE7F7FF); // 4
		g.drawLine(x+3, y, x+3, y + height);
		// draw scroll thumb
		drawThumb(g, x, y, offsPercent, viewPercent);
	}
	
	protected void drawThumb(Graphics g, int x, int y, int offsPercent, int viewPercent)
	{
		int sbHeight = height - BASE_OFFSET;
		// With height 100 and offsPercent 30, the thumb starts at y+30. Math.max keeps it at least
		// 1 below y, so the line from baseOffs-1 never starts above y.
		int baseOffs = y + BASE_OFFSET + Math.max(1, (offsPercent * sbHeight / 100));
		int sbThumb = sbHeight * viewPercent / 100;
		// A view share that rounds down to 0 still shows a 2-pixel thumb, for example height 50
		// and viewPercent 1.
		if(sbThumb == 0) sbThumb = 2;
		else if(sbThumb > sbHeight) sbThumb = sbHeight;
		// draw scroll thumb
		g.setColor(0xC4C4FF);
		g.drawLine(x, baseOffs-1, x, baseOffs-1 + sbThumb + 1);
		g.setColor(0x7072FF);
		g.drawLine(x+1, baseOffs-1, x+1, baseOffs-1 + sbThumb + 1);
		g.setColor(0x3E3EF6);
		g.drawLine(x+2, baseOffs-1, x+2, baseOffs-1 + sbThumb + 1);
		g.setColor(0x1111D9);
		g.drawLine(x+3, baseOffs-1, x+3, baseOffs-1 + sbThumb + 1);
	}	
}
