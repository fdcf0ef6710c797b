package com.melterix.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * checked is the tick in the box. isSelected() is the focus state and only controls the bevel.
 */
public class RadioButton extends IconItem
{
	public RadioGroup group;
    public boolean checked;
	
	public RadioButton(byte[] data, boolean selected)
	{
		super(data, 0);
		checked = selected;
		selectable = true;
	}
	
	public RadioButton(byte[] data, boolean selected, RadioGroup group)
	{
		this(data, selected);
		this.group = group;
		// group must be assigned before select, because RadioGroup.select ignores buttons whose
		// group is not that group.
		if(selected && group != null) group.select(this);
	}
	
    public void setSelected(boolean flag) 
    {
        RadioGroup grp = group;
        if (grp != null) 
        {
            if (flag)
                grp.select(this);
            else if (grp.selected == this)
                flag = true;
        }
        checked = flag;
    }

    // Changes the radio button's group.
    public void setGroup(RadioGroup r) 
    {
        if (group == r) 
        {
            return;
        }

        // Disassociate the button from the current group,
        // and if it was selected in that group, make the 
        // group selection null.
        RadioGroup oldGroup = group;
        // Saved before setSelected below can clear checked.
        boolean oldValue = checked;

        group = r;
        if (group != null && checked) 
        {
            if (group.selected != null) 
            {
                // There's already a selected button in the group.
                // Make this button unchecked.
                setSelected(false);
            } 
            else 
            {
                // No radio button in this group is selected.
                // Mark this one for the group.
                group.select(this);
            }
        }

        // Ensure state is correct
        if (oldGroup != null && oldValue) 
        {
            // group has already changed, so the old group only drops its reference, and this
            // button is not unchecked by it.
            oldGroup.select(null);
        }
    }
    
    public void paint(Graphics g)
    {
    	super.paint(g);
    	
    	// Limits drawing to the 12x12 box at x=1.
    	g.setClip(1, top, 1 + 11, 12);
    	// draw checkbox
    	drawBox(g, 1, top);

        if (isSelected()) 
            paintBevel(g, 1, top, 11, 11);
    	
        if(checked) drawCheck(g, 1, top);
    }

    public void drawBox(Graphics g, int x, int y)
    {
    	// draw dark border
		g.setColor(0x3C, 0x3C, 0x3C);
		g.drawRect(x + 0, y + 0, 11, 11);
    	// draw base color
		g.setColor(0xFF, 0xFF, 0xFF);
		g.fillRect(x + 1, y + 1, 10, 10);
    }
    
    public void drawCheck(Graphics g, int x, int y)
    {
    	g.setColor(0x21, 0xA1, 0x21);
    	// draw check
    	g.drawLine(2 + x, 5 + y, 4 + x, 7 + y);
    	g.drawLine(2 + x, 6 + y, 4 + x, 8 + y);
    	g.drawLine(2 + x, 7 + y, 4 + x, 9 + y);
    	
    	g.drawLine(5 + x, 6 + y, 9 + x, 2 + y);
    	g.drawLine(5 + x, 7 + y, 9 + x, 3 + y);
    	g.drawLine(5 + x, 8 + y, 9 + x, 4 + y);    	
    }
    
	public boolean handleKey(int key)
	{
		// FIRE toggles the checked state; any other key goes to IconItem.
		if(key == Canvas.FIRE) setSelected(!checked);
		else return super.handleKey(key);
		return true;
	}
}
