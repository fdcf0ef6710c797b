/*
 * Keeps at most one checked button per group, and passing null clears the choice.
 */
package com.melterix.text;

public class RadioGroup 
{
    public RadioButton selected = null;
    
    public void select(RadioButton r) 
    {
        // Buttons belonging to another group are ignored.
        if (r != null && r.group != this) 
        {
            return;
        }
        RadioButton previous = selected;
        selected = r;
        if (previous != null && previous != r && previous.group == this) 
        {
        	previous.checked = false;
        }
        if (r != null && previous != r && !r.checked) 
        {
        	r.checked = true;
        }
    }
}
