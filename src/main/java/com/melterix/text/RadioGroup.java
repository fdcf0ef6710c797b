package com.melterix.text;

public class RadioGroup 
{
    public RadioButton selected = null;
    
    /**
     * Ignores buttons that belong to another group. Otherwise it unchecks the previous button and
     * checks the new one; null unchecks the previous button and leaves none.
     */
    public void select(RadioButton r) 
    {
        if (r != null && r.group != this) 
        {
            return;
        }
        RadioButton onr = selected;
        selected = r;
        if (onr != null && onr != r && onr.group == this) 
        {
        	onr.selected2 = false;
        }
        if (r != null && onr != r && !r.selected2) 
        {
        	r.selected2 = true;
        }
    }
}
