/*
 * Holds an on/off flag that FIRE flips, while other keys go to IconItem. Painting draws the icon
 * item, then a track half the item's width starting a quarter of the way in, and then paints the
 * icon item again on top of the track.
 */
package com.melterix.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ToggleItem extends IconItem 
{
	public boolean checked;
	public byte[] data;
	
	public ToggleItem(byte[] data)
	{
		super(data, 1);
		this.data = data;
		selectable = true;
	}
	
	public void setChecked(boolean isChecked)
	{
		this.checked = isChecked;
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		int top = this.top;
		int height = getHeight() - 2;
		int width = this.width / 2;
		
		// paint toggle-switch and text
		drawTrack(g, this.width / 4, top, height, width, isSelected());
        super.paint(g);
	}
	
	private void drawTrack(Graphics g, int x1, int y1, int height, int width, boolean selected)
	{
		int x2 = x1 + width;
		int y2 = y1 + height;
		
		int[] color;		
		
		g.setColor(0x9495A2);
		// Light edges go top-left and dark edges bottom-right. The ±1 offsets leave the corner
		// pixels empty, which rounds the track.
		g.drawLine(x1, y2 - 1, x1, y1 + 1);
		g.drawLine(x1 + 1, y1, x2 - 1, y1);				
		
		g.setColor(0x5A5B64);
		g.drawLine(x2, y1 + 1, x2, y2 - 1);
		g.drawLine(x2 - 1, y2, x1 + 1, y2);		
		
		// Fills only the inner rows, so the gradient does not cover the border drawn above.
		for(int h = y1 + 1; h <= y2 - 1; h++)
		{
            color = interpolateColor(255, 255, 255, 188, 212, 246, h, y1 + 1, y2 - 1);
            g.setColor(color[0], color[1], color[2]);
			g.drawLine(x1 + 1, h, x2 - 1, h);
		}
		
		// The bevel shows focus only; the checked state is kept in checked.
		if(selected) paintBevel(g, x1, y1, width, height);
	}
	
	public boolean handleKey(int key)
	{
		if(key == Canvas.FIRE) setChecked(!checked);
		else return super.handleKey(key);
		return true;
	}	
}
