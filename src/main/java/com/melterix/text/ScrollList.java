package com.melterix.text;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.melterix.BaseCanvas;

/**
 * Canvas that stacks FormItems vertically under an optional header and footer. It tracks one
 * selected item and a scroll offset in pixels.
 */
public class ScrollList extends BaseCanvas
{
	// scroll direction flags
	public static final int SCROLL_UP = 1;
	/**
	 * Both values are bit flags from getScrollFlags: SCROLL_UP means content lies above the view
	 * and SCROLL_DOWN means content lies below it.
	 */
	public static final int SCROLL_DOWN = 2;
	
	// distance in pixels/scroll-step
	protected static int scrollStep = 10;

	// list of child form items
	protected Vector items = null;
	
	// index of selected item and scroll offset in pixels
	public int selectedIndex = -1, scrollOffset = 0;

	// dirty flag to ensure a particular item is in view
	// when it's selected 
	protected boolean scrollDirty = false;
	
	// y coordinate location for starting, and length
	// of view in pixels (length equals form length - start coordinate)
	protected int viewStart, viewLength;

	// form header and footer data
	protected byte[] headerData, footerData;
	
	// page shown and last page, for the header's arrows
	protected int pageIndex, lastIndex;
	
	// navigation scrolls by page instead of moving the selection
	protected boolean inverted = false;
	
	// flipped footer
	protected boolean flipped = false;
	
	public boolean focused = false;
	
	private int contentLength = 0; 
	private ScrollBar scrollBar = null;
	
	public ScrollList()
	{
		this(null, null, 0, 0, false, false);
	}
	
	public ScrollList(byte[] data)
	{
		this(data, null, 0, 0, false, false);
	}
	
	public ScrollList(
			byte[] headerData, byte[] footerData, 
			int pageIndex, int lastIndex, 
			boolean inverted, boolean flipped)
	{
		this.headerData = headerData;
		this.footerData = footerData;
		this.pageIndex = pageIndex;
		this.lastIndex = lastIndex;
		this.inverted = inverted;
		this.flipped = flipped;
		
		// With a header and a footer, the view starts after both heights; with only a header,
		// after the header; without a header, at 0, even if a footer is set.
		viewStart = this.headerData != null ? (this.footerData != null ? 
				(BaseCanvas.headerHeight + BaseCanvas.footerHeight): BaseCanvas.headerHeight) : 0;
		// scrollStep is static, so the most recently constructed list sets it for every list.
		// Inverted lists step by almost a page, the draw height minus viewStart minus 10; others
		// step by one line plus 2.
		scrollStep = inverted ? BaseCanvas.drawHeight - viewStart - 10 : BaseCanvas.lineHeight + 2;
		items = new Vector();
	}
	
	/**
	 * Draws header, footer and form items.
	 */
	public void paint(Graphics g)
	{
		if(focused)
		{
			g.translate(
					(BaseCanvas.screenWidth / 2) - (BaseCanvas.drawWidth / 2), 
					(BaseCanvas.screenHeight / 2) - (BaseCanvas.drawHeight / 2));
			// When focused, the title bar replaces the header, so the view starts below a single
			// line plus 4 pixels. The translate above centres the draw area on the screen.
			viewStart = BaseCanvas.lineHeight + 3 + 1;
		} 
		// Recomputed on every paint because viewStart may have changed above.
		viewLength = BaseCanvas.drawHeight - viewStart;
		
		paintBackground(g);
		
		if(focused)
		{
			g.setColor(0xE3EEFE);			
			g.fillRect(0, 0, BaseCanvas.drawWidth, BaseCanvas.drawHeight);
		}		
		
		// draw selectable and static items first, which also allows us to keep track
		// of current items in view within the form
		drawItems(g);
		
		// draw header text
		if(headerData != null)
		{
			if(focused) drawTitleBar(g, headerData);
			else drawHeader(g, pageIndex, pageIndex-1, lastIndex, headerData);
		}
		
		// draw footer text
		if(footerData != null) drawFooter(g, footerData, flipped, inverted);
		
		// draw scroll bar when content exceeds the view
		contentLength = getContentHeight() - (focused ? 0 : 6);
		// drawScrollBar divides by contentLength, so it is only called once contentLength is
		// larger than viewLength.
		if(contentLength > viewLength)
		{
			if(scrollBar == null) scrollBar = new ScrollBar();
			drawScrollBar(g);
		}
			
		if(focused)
		{
			g.setColor(0x333300);
			g.drawRect(0, 0, BaseCanvas.drawWidth-1, BaseCanvas.drawHeight-1);
		}		
	}
	
	/**
	 * Draws a vertical scroll bar to the right of the form.
	 */
	protected void drawScrollBar(Graphics g)
	{
		g.setClip(0, 0, BaseCanvas.drawWidth, BaseCanvas.drawHeight);
		
		// Integer percentages, truncated. For example, viewLength 200 and contentLength 400 give
		// 50; scrollOffset 100 gives 25.
		int percView = viewLength * 100 / contentLength; 
		int percOffs = scrollOffset * 100 / contentLength;
		scrollBar.draw(g, 
				BaseCanvas.drawWidth - (focused ? 5 : 4),	// x pos 
				viewStart - (focused ? 1 : 0),				// y start
				viewLength,									// view area
				percOffs, percView);						// scroll percentages (offset, view)
	}
	
	/**
	 * Handles key inputs on the form and updates state of
	 * selected items.
	 */
	public boolean handleKey(int key)
	{
		// The selected item gets the key first and consumes it by returning true. Otherwise up and
		// down move to the adjacent selectable item. If there is none, or the list is inverted,
		// they scroll, and when scrolling is impossible they wrap to the last or first selectable
		// item.
		boolean result = false;
		
		// route input event to the selected item for processing
		if(selectedIndex >= 0 && selectedIndex < items.size() &&
				((FormItem)items.elementAt(selectedIndex)).handleKey(key)) return true;
		
		// otherwise handle navigation here
		int item = -1;
		switch(key)
		{
			case Canvas.UP: case Canvas.KEY_NUM2:
				if((item = findPrevSelectable()) != -1 && !inverted)
				{ selectItem(item); }
				else if(!scrollUp()) selectItem(findLastSelectable());
				result = true;
				break;
			case Canvas.DOWN: case Canvas.KEY_NUM8:
				if((item = findNextSelectable()) != -1 && !inverted) 
				{ selectItem(item); }
				else if(!scrollDown()) selectItem(findFirstSelectable());
				result = true;
				break;
		}
		return result;
	}
	
	/**
	 * Returns the scroll range of the form.
	 * 
	 * @return Number of pixels form can scroll within view.
	 */
	public int getScrollRange()
	{
		// Negative when all content fits in the view.
		return getContentHeight() - viewLength;
	}
	
	protected int getScrollFlags()
	{
		int flags = 0;
		if(scrollOffset > 0) flags |= SCROLL_UP;
		if(scrollOffset + viewLength < getContentHeight()) flags |= SCROLL_DOWN;
		return flags;
	}
	
	/**
	 * Adds the item to form.
	 * 
	 * @param item The form item to be added.
	 */
	public void addItem(FormItem item)
	{
		items.addElement(item);
		// The first selectable item added becomes the selection.
		if(item.selectable && selectedIndex == -1)
		{
			item.select();
			selectedIndex = items.size() - 1;
		}
	}
	
	/**
	 * Inserts the item at specified index and adjusts selection.
	 * 
	 * @param item Reference to the form item to be added.
	 * @param index 0-n offset to be inserted at; -1 appends
	 * 				to end of list.
	 */
	public void insertItem(FormItem item, int index)
	{
		if(index == -1) addItem(item);
		else
		{
			items.insertElementAt(item, index);
			// An insert at or before the selection shifts selectedIndex, so it keeps pointing at
			// the same item.
			if(selectedIndex == -1) 
			{
				if(item.selectable)
				{
					item.select();
					selectedIndex = index;
				}
			} else if(selectedIndex >= index) selectedIndex++;
		}
	}
	
	/**
	 * Removes the item at index offset and adjusts
	 * current item selected.
	 * 
	 * @param index The 0-n offset to be removed.
	 */
	public void removeItem(int index)
	{
		// Removing an item at or before the selection decrements selectedIndex. Removing the
		// selected item itself moves the index to the previous item without calling select on it.
		if(selectedIndex >= index) selectedIndex--;
		items.removeElementAt(index);
	}
	
	/**
	 * Paints each form item and so forth and updates their
	 * visible state.
	 * 
	 * @param g Reference to graphics content.
	 */
	public void drawItems(Graphics g)
	{
		int offset = 0, count = 0, bottom = 0;
		// Runs before layout, so item tops are computed from the corrected scrollOffset.
		ensureSelectionVisible();
		count = items.size();
		bottom = BaseCanvas.drawHeight;
		for(int i = 0; i < count; i++)
		{
			FormItem item = (FormItem)items.elementAt(i);
			int itemHeight = item.getHeight();
			int top = item.top = offset - scrollOffset + viewStart - (focused ? 1 : 0);
			// visible means the item is at least partly inside the view, and only visible items are
			// painted. fullyVisible means the item lies fully inside the view.
			item.visible = (top + itemHeight) > viewStart && top < bottom;
			item.fullyVisible = item.visible && ((top + itemHeight) <= bottom) && top >= viewStart;
			if(item.visible) item.paint(g);
			offset += itemHeight;
		}
	}
	
	/**
	 * Called each paint cycle to ensure the selected item is
	 * in view.
	 */
	protected void ensureSelectionVisible()
	{
		// Runs only once per markScrollDirty call.
		if(!scrollDirty) return;
		
		int totalHeight = 0, top, bottom;
		totalHeight = BaseCanvas.drawHeight;
		if(selectedIndex >= 0 && selectedIndex < items.size())
		{
			top = -scrollOffset + viewStart;
			for(int i = 0; i < selectedIndex; i++)
				top += ((FormItem)items.elementAt(i)).getHeight();
			bottom = top + ((FormItem)items.elementAt(selectedIndex)).getHeight();

			boolean onScreen = (bottom > viewStart && top < totalHeight &&
					bottom <= totalHeight && top >= viewStart);
			if(!onScreen)
			{
				// Scrolls the smallest amount needed. For example, top 10 with viewStart 30 lowers
				// the offset by 20; otherwise the item's bottom is aligned to the draw height.
				if(top < viewStart)	scrollOffset -= viewStart - top;
				else scrollOffset += bottom - totalHeight;
			}
		}
		scrollDirty = false;
	}
	
	/**
	 * Returns the total height in pixels of this form's
	 * items.
	 * 
	 * @return The number of pixels of all current items.
	 */
	protected int getContentHeight()
	{
		int height = 0;
		FormItem item;
		for(int i = 0, size = items.size(); i < size; i++)
		{
			item = (FormItem)items.elementAt(i);
			height += item.getHeight();
		}
		return height;
	}
	
	/**
	 * Scrolls current view of form upwards.
	 * 
	 * @return True if scrolling was performed.
	 */
	protected boolean scrollUp()
	{
		if((getScrollFlags() & SCROLL_UP) > 0)
		{
			// Clamped so the offset never drops below 0. For example, offset 4 with step 12 gives
			// 0.
			scrollOffset -= scrollOffset > scrollStep ? 
					scrollStep : scrollOffset;
			repaint();
			return true;
		} 
		return false;
	}

	/**
	 * Scrolls current view of form downwards.
	 * 
	 * @return True if scrolling was performed.
	 */
	protected boolean scrollDown()
	{
		if((getScrollFlags() & SCROLL_DOWN) > 0)
		{
			// remain is the number of pixels still hidden below the view, and the step is cut to
			// it. For example, remain 5 with step 12 adds 5.
			int remain = getContentHeight() - viewLength - scrollOffset;
			scrollOffset += scrollStep - (remain >= scrollStep ? 0 :
				scrollStep-remain);
			repaint();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the index of the previous selectable item
	 * in relation to current selected item.
	 * 
	 * @return The index of the previous selectable item; -1 if none
	 * was found.
	 */
	protected int findPrevSelectable()
	{
		int result = -1;
		if(selectedIndex == 0) return result;
		FormItem item = null;
		for(int i = selectedIndex - 1; i >= 0; i--)
		{
			item = (FormItem)items.elementAt(i);
			if(item.selectable)
			{
				result = i;
				break;
			}
		}
		item = null;
		return result;
	}
	
	/**
	 * Returns the index of the next selectable item
	 * in relation to current selected item.
	 * 
	 * @return The index of the next selectable item; -1 if none
	 * was found.
	 */
	public int findNextSelectable()
	{
		int result = -1;
		FormItem item = null;
		if(selectedIndex == items.size()) return result;
		for(int i = selectedIndex + 1, size = items.size(); i < size; i++)
		{
			item = (FormItem)items.elementAt(i);
			if(item.selectable)
			{
				result = i;
				break;
			}
		}
		item = null;
		return result;
	}
	
	/**
	 * Returns the index of the first selectable item.
	 * 
	 * @return The index of the first selectable item; -1 if none
	 * was found.
	 */
	protected int findFirstSelectable()
	{
		int result = -1;
		FormItem item = null;
		for(int i = 0, size = items.size(); i < size; i++)
		{
			item = (FormItem)items.elementAt(i);
			if(item.selectable)
			{
				result = i;
				break;
			}
		}
		item = null;
		return result;		
	}
	
	/**
	 * Returns the index of the last selectable item.
	 * 
	 * @return The index of the last selectable item; -1 if none
	 * was found.
	 */
	protected int findLastSelectable()
	{
		int result = -1;
		FormItem item = null;
		for(int i = items.size()-1; i >= 0; i--)
		{
			item = (FormItem)items.elementAt(i);
			if(item.selectable)
			{
				result = i;
				break;
			}
		}
		item = null;
		return result;		
	}
	
	/**
	 * Deselects the item currently selected and selects 
	 * the new specified item.
	 * 
	 * @param index Reference to the item to select.
	 */
	public void selectItem(int index)
	{
		// Selecting the current item again does nothing and requests no repaint.
		if(index == selectedIndex) return;
		if(selectedIndex >= 0 && selectedIndex < items.size())
			((FormItem)items.elementAt(selectedIndex)).deselect();
		selectedIndex = index;
		((FormItem)items.elementAt(selectedIndex)).select();
		// The scroll into view happens on the next paint, not here.
		markScrollDirty();
	}
	
	/**
	 * Marks the selected item to be scrolled into view
	 * and requests a repaint.
	 */
	public void markScrollDirty()
	{
		scrollDirty = true;
		repaint();
	}
	
	/**
	 * Called when form will not be used anymore, and/or
	 * to free resources used.
	 */
	public void dispose()
	{
		// After this call items is null, so the list must not be painted or given further items.
		if(items != null) { items.removeAllElements(); items = null; }
		System.gc();
	}
}
