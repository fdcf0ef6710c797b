/*
 * Shared base for the application's canvases: it draws screens with a bitmap font and themed bars,
 * and it saves and loads settings and channel data in record stores. The static initializer
 * measures the screen once, and later drawing clips to drawWidth and drawHeight. Text is drawn as
 * byte arrays: drawText steps through the bytes, charAdvance gives each width, and drawGlyph cuts
 * each glyph from a 16-column font sheet. Settings go through settingValues, channelFlags and
 * channelDates, which saveAll joins with '|' into records 1 to 3 of the "setings" store. Byte and
 * string helpers split and pick fields from downloaded channel data.
 */
package com.melterix;

import com.melterix.text.Theme;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends Canvas {

	public static int drawWidth;
	public static int drawHeight;

	/**
	 * Assigned only in the static initializer, which is the one place a static final can be set.
	 */
	public static final int screenHeight;
	public static final int screenWidth;
	
	
	public static final int TYPE_BYTE=0; 
	public static final int TYPE_LONG=1;
	public static final int TYPE_INT=2;
	public static final int TYPE_FLOAT=4;
	public static final int TYPE_DOUBLE=8;
	public static final int TYPE_BOOLEAN=16;
	public static final int TYPE_CHAR=32;
	public static final int TYPE_SHORT=64;

	
	public static final int FLAG_128=128;
	public static final int FLAG_256=256;
	public static final int FLAG_512=512;
	public static final int FLAG_1024=1024;
	
	public static final int MASK_24=24;
	
	public static final int MASK_772=772;
	public static final int MASK_796=796;
	
	public static final int MASK_773=773;
	public static final int MASK_797=797;
	
	public static final byte KIND_0=0;
	public static final byte KIND_1=1;
	public static final byte KIND_2=2;
	
	public final short modeOne = 1;
	public final short modeTwo = 2;
	public final short modeThree = 3;

	
	public Thread worker;
	
	private static int largeText = 0;
	
	/**
	 * Seven slots, filled in order by fillSettingValues and saved as record 1.
	 */
	public static String[] settingValues = new String[7];
	/**
	 * Indexed in parallel with UiStrings.channelIds; an entry of "1" marks a channel as chosen.
	 */
	public static String[] channelFlags = new String[1];
	public static String[] channelDates = new String[1];
	
	public static int pendingCount = 0;
	public static int savedDownloadedBytes = 0;
	/**
	 * Bytes fetched in this run; fillSettingValues stores its sum with savedDownloadedBytes.
	 */
	public static int downloadedBytes = 0;
	public static boolean loaded;
	
	public RecordStoreWrapper storage;
	static {
		// A throwaway Canvas is the only way to read the screen size before any subclass exists.
		Canvas temp = new Canvas()
		{
			public void paint(Graphics g)
			{
				
			}
		};
		screenWidth = temp.getWidth();
		screenHeight = temp.getHeight();
		
		drawWidth = screenWidth;
		drawHeight = screenHeight;
		temp = null;	
		
		// Screens taller than 100 pixels raise the progress bar text by 2 more pixels.
		if (drawHeight > 100) largeText = 1;
	}
	
	protected void paintBackground(Graphics g)
	{
		g.setClip(0, 0, drawWidth, drawHeight);
		g.setColor(Theme.COLOR_BACKGROUND);
		g.fillRect(0, 0, drawWidth, drawHeight);

	}
	
	protected int mapKeyCode(int key)
	{
		int code;
		// Nonzero only when the key maps to one of the five listed game actions.
		int result = (0 | (getGameAction(key) == Canvas.FIRE ? 1 : 0)
						| (getGameAction(key) == Canvas.UP ? 1 : 0) 
						| (getGameAction(key) == Canvas.RIGHT ? 1 : 0)
						| (getGameAction(key) == Canvas.LEFT ? 1 : 0) 
						| (getGameAction(key) == Canvas.DOWN ? 1 : 0));
		
        // Negative key codes that map to one of those actions are returned as the game action,
        // except -12, which stays raw; all other keys are returned unchanged.
        if(key < 0 && result != 0 && key != -12)
        {
        	code = getGameAction(key);
        }
        else
        {
        	code = key;
        }
	    return code;
	}
	
	/**
	 * Three shades for the 1-pixel shadow lines drawn just right of the filled part of the bar.
	 */
	public final int[] colors = {0x202020, 0x606060, 0xa4a4a4};
	
    protected void drawProgressBar(Graphics g, int x1, int y1, int x2, int y2, int maxValue, int value, String description)
    {
        g.setColor(0xe09f02);
        g.fillRect(0, 0, drawWidth, drawHeight);
        if (logoImage != null)
        	g.drawImage(logoImage, drawWidth/2, drawHeight/2-5, Graphics.HCENTER|Graphics.VCENTER);    
        // A pixel length: a 127-pixel bar at 50 of 100 gives 63. It is drawn as an absolute x, so
        // callers pass x1 as 0. A maxValue of 0 throws.
        int fillEnd = ((x2 - x1) * value) / maxValue;
        
        g.setColor(0xaa0000);
        // The lines below bevel the filled part: lighter reds on the top and left edges, darker
        // ones on the bottom and right.
        g.fillRect(x1+2, y1+2, fillEnd-x1-3, y2-y1-3);
        
        g.setColor(0xfa0000);
        g.drawLine(x1, y1, fillEnd, y1);
        g.drawLine(x1, y1, x1, y2);
        
        g.setColor(0xC80000);
        g.drawLine(x1+1, y1+1, fillEnd-1, y1+1);
        g.drawLine(x1+1, y1+1, x1+1, y2-1);
        g.setColor(0x8C0000);
        g.drawLine(x1+2, y2-1, fillEnd-1, y2-1);
        g.drawLine(fillEnd-1, y1+2, fillEnd-1, y2-1);
        g.setColor(0x5A0000);
        g.drawLine(x1+1, y2, fillEnd, y2);
        g.drawLine(fillEnd, y1+1, fillEnd, y2);
        
        // The unfilled rest of the bar is drawn only while the fill stops short of x2.
        if (fillEnd < x2)
        {
            for(int i = 0; i < 3; i++)
            {
                g.setColor(colors[i]);
                g.drawLine(fillEnd + i + 1, y1, fillEnd + i + 1, y2);
            }
            g.setColor(0xc4c4c4);
            g.fillRect(fillEnd+4, y1, x2-x1-fillEnd-3, y2-y1+1);
        }
        
        g.setColor(0xbebe00);
        g.setFont(font);
        // With no description the bar shows a percentage: 50 of 100 gives "50%".
        if (description == null) description = Integer.toString(value * 100 / maxValue) + "%";            
        g.drawString(description, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2 - (4+largeText*2), Graphics.HCENTER|Graphics.TOP);
    }

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	
	public static MIDlet midlet = null;
	public Runtime runtime = Runtime.getRuntime();
	public long totalMemory = runtime.totalMemory();
	
	public static Image logoImage;
	public static Image backgroundImage;
	public static Image footerImage;
	public static Image arrowImage;
	
	public static int charWidth; 
	public static int lineHeight; 
	public static int headerHeight; 
	public static int footerHeight; 

	public static Image fontImageA; 
	public static Image fontImageB; 
	
	public static int colorCount = 0; 
	
	public ByteCodec codec;

	public BaseCanvas () {
		codec = new ByteCodec();
	}
	
	protected int sumRecordStoreSizes() {
		// Any exception ends the loop, and the total summed so far is returned. The list is null
		// while no record store exists.
		String[] recordStoreNames = RecordStore.listRecordStores();
		int len = recordStoreNames == null ? 0 : recordStoreNames.length;
		int total = 0;
		RecordStoreWrapper wrapper;
		try {
			for (int i = 0; i < len; i++) {
				wrapper = new RecordStoreWrapper(recordStoreNames[i]);
				total += wrapper.getSize(false);
				wrapper.close();
			}
		} catch (Exception ex) {
		}
		return total;
	}
	protected int readSettingsSize()
	{
		int total = 0;
		RecordStoreWrapper wrapper = new RecordStoreWrapper("setings");
		// Unlike sumRecordStoreSizes, a failure here is not caught.
		total = wrapper.getSize(true);
		wrapper.close();
		return total;
	}
	
	public void drawGradientBar(Graphics g,int x1, int y1, int x2, int y2, int color1, int color2)
	{
		int r1 = (color1 >> 0x10) & 0xFF;
		int g1 = (color1 >> 8) & 0xFF;
		int b1 = color1 & 0xFF;
		int r2 = (color2 >> 0x10) & 0xFF;
		int g2 = (color2 >> 8) & 0xFF;
		int b2 = color2 & 0xFF;
		// One vertical line per column from x1 to x2 - 1; the first column gets color1 and the
		// last gets color2.
		for(int i = x1; i <= x2 - 1; i++)
		{
			int[] tempColors = interpolateColor(r1, g1, b1, r2, g2, b2, i, x1, x2 - 1);
			g.setColor(tempColors[0], tempColors[1], tempColors[2]);
			g.drawLine(i, y1, i, y2);
		}
	}

	public static int[] interpolateColor(int r1, int g1, int b1, int r2, int g2, int b2, int y, int y1, int y2)
	{
		// Integer linear blend of each channel. Blending from red 0 to 255 over columns 0 to 10
		// gives 127 at column 5, from (255*5 + 0*5)/10. Equal y1 and y2 divide by zero, so a
		// gradient bar one column wide throws.
		return (new int[] { ((r2 * (y - y1) + r1 * (y2 - y)) / (y2 - y1)),
			((g2 * (y - y1) + g1 * (y2 - y)) / (y2 - y1)),
			((b2 * (y - y1) + b1 * (y2 - y)) / (y2 - y1)) 
		});
	}
	
	public void drawTitleBar(Graphics g, byte[] title)
	{
		g.setClip(0, 0, drawWidth, lineHeight + 3);
		// The background image is shifted left by a quarter of the width and clipped to the title
		// row, lineHeight + 3 pixels tall.
		g.drawImage(backgroundImage, 0-(drawWidth/4), -1, Graphics.LEFT|Graphics.TOP);
		
		g.setColor(0x333300);
		g.drawRect(0, 0, drawWidth-1, lineHeight+2);
		
		drawText(g, title, (drawWidth / 2) - textWidth(title)/2, 1, 0);
	}
	
	public void drawHeader(Graphics g,int pageIndex, int previousIndex, int lastIndex, byte[] title)
	{
		g.setClip(0, 0, drawWidth, headerHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		
		drawText(g, title, (drawWidth / 2) - textWidth(title)/2, (headerHeight / 2) - lineHeight/2, 0);
		
		// Arrows are 8 pixels tall, so subtracting 4 centres them in the header.
		int offsetY = headerHeight / 2 - 4;
		int leftArrowX = 5;
		
		int rightArrowX = drawWidth - 1 - leftArrowX;
		
		// The 5x8 clip shows only part of arrowImage; the x offset chooses which part, by whether
		// pageIndex is 0.
		g.setClip(leftArrowX - 2, offsetY, 5, 8);
		g.drawImage(arrowImage, pageIndex == 0 ? 3 : -7, offsetY, 0);
		
		g.setClip(rightArrowX - 2, offsetY, 5, 8);
		// Same for the right edge, chosen by whether lastIndex - 1 <= previousIndex.
		g.drawImage(arrowImage, lastIndex - 1 <= previousIndex ? drawWidth - 13: drawWidth - 23, offsetY, 0);
	}
	
	public void drawFooter(Graphics g, byte[] text, boolean isNextArrow, boolean isPrevArrow)
	{
		g.setClip(0, headerHeight, drawWidth, footerHeight);
		g.drawImage(footerImage, 0, headerHeight, Graphics.LEFT|Graphics.TOP);
		
		g.setColor(0x886600);
		g.drawLine(0, headerHeight+footerHeight-1, drawWidth, headerHeight+footerHeight-1);
		
		int offsetY = headerHeight;
		// Vertical offset that centres an 8-pixel arrow in the footer band.
		int arrowOffset = (footerHeight-1)/2 - 4;
		
		if (isNextArrow)
		{
			g.setClip(drawWidth-10, arrowOffset+offsetY, 8, 8);
			// Drawn 8 pixels above the clip, so the clip shows the second 8-pixel row of
			// arrowImage; the left arrow below uses x = -6 to show another column of that row.
			g.drawImage(arrowImage, drawWidth-10, arrowOffset-8+offsetY, Graphics.LEFT | Graphics.TOP);
		}
		if (isPrevArrow)
		{
			g.setClip(2, arrowOffset+offsetY, 8, 8);
			g.drawImage(arrowImage, -6, arrowOffset-8+offsetY, Graphics.LEFT | Graphics.TOP);
		}
		
		// Text is centred using textWidth, which ignores wrapping, so text that wraps is not
		// centred.
		drawText(g, text, (drawWidth / 2) - textWidth(text)/2, headerHeight + ((footerHeight-1)/2 - lineHeight/2), 0);
		
	}
	
	public static int charAdvance(int code) {
		// The first list of codes is narrowest (charWidth - 3) and the second is charWidth - 2.
		// The third list gets the full charWidth, and every other code gets charWidth - 1.
		return (code == 96 || code == 33 || code == 40 || code == 41 || code == 58 || code == 59 
				|| code == 39 || code == 46 || code == 44 || code == 105 || code == 108 || code == 32 
				|| code == 91 || code == 93 || code == 124) ? charWidth - 3 
				: (code == 210 || code == 242 || code == 227) ? charWidth - 2
						: ( 
								(code == 214 || code == 216 || code == 217 || code == 212 || code == 219 
								|| code == 196 || code == 198 || code == 204 || code == 222
								|| code == 246 || code == 248 || code == 249 || code == 244 || code == 251
								|| code == 228 || code == 230 || code == 236 || code == 254
								)
							? charWidth : charWidth - 1);
	}
	
	/**
	 * left is a horizontal offset added to every glyph, and a value of 1 also pulls back a space
	 * that opens a wrapped line. Glyphs from index highlightLength onward use fontImageA, earlier
	 * ones fontImageB. Codes 32 and below advance but are not drawn.
	 */
	public static void drawText(Graphics g, byte[] textBytes, int left, int y, int highlightLength) {
		
		int x = 0;
		for (int i = 0, len = textBytes.length; i < len; ++i) {
			// Wraps when the next glyph would come within 5 pixels of the right edge; each line is
			// lineHeight + 1 pixels tall.
			if (x + charWidth > drawWidth - 5) {
				x = 0;
				y+=lineHeight+1;
			}
			
			
			int code;
			// Java bytes are signed, so byte -56 becomes code 200; codes run from 0 to 255.
			if (textBytes[i] < 0) {
				code = textBytes[i] + 256;
			} else {
				code = textBytes[i];
			}
			if (i > 0 && left == 1 && code == 32 && x == 0) {
				x -= charWidth - 3;
			}

			int imageToUse = i >= highlightLength ? 1 : 0;
			// Glyphs are drawn only while the whole line fits above drawHeight, and the loop stops
			// once the line passes it.
			if (code > 32 && y + lineHeight + 1 < drawHeight) {
				drawGlyph(g, code, x, left, y, imageToUse);
			}

			if (y + lineHeight + 1 > drawHeight) {
				break;
			}

			x += charAdvance(code);
		}
		// drawGlyph narrows the clip to one cell, so it is reset for later drawing.
		g.setClip(0, 0, drawWidth, drawHeight);

	}
	
	public static void drawGlyph(Graphics g, int code, int x, int left, int y, int isBlack) 
	{
		// The sheet starts at code 32, with 16 glyphs per row: code 65 gives 33, that is column 1
		// of row 2.
		code -= 32;
		int fontImageCol = code % 16;
		int fontImageRow = code / 16;
		g.setClip(x + left, y, charWidth, lineHeight);
		// The whole sheet is shifted so that the chosen cell lands in the one-cell clip.
		g.drawImage(
			isBlack == 1 ? fontImageA
					: fontImageB,
				x - fontImageCol * charWidth + left - 1, -fontImageRow * lineHeight + y,
				Graphics.LEFT | Graphics.TOP);
	}

	public static int textWidth(byte[] textBytes) {
		int textWidth = 0;
		for (int i = 0; i < textBytes.length; ++i) {
			// Unsigned, as drawText passes the codes.
			textWidth += charAdvance(textBytes[i] & 0xFF);
		}
		return textWidth;
	}

	
	public boolean drawMessageBox(Graphics g, String title, String text)
	{
		boolean waitingButtonRelease;
		waitingButtonRelease = true;

		int boxHeaderHeight = lineHeight + 2 + 1;

		// The box is as wide as the text plus two characters, capped at screenWidth - 4: 10
		// characters at charWidth 6 give 72.
		int boxWidth = (text.length() + 2) * charWidth;
		boxWidth = boxWidth >= screenWidth ? screenWidth - 4 : boxWidth;

		int boxX = screenWidth / 2 - boxWidth / 2;
		int boxHeight = lineHeight * 3 + boxHeaderHeight;
		int boxY = screenHeight / 2 - boxHeight / 2;

		// box shadow
		g.setColor(0x646464);
		g.setClip(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);
		g.fillRect(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);

		// box body
		g.setColor(0xe3eefe);
		g.setClip(boxX, boxY, boxWidth + 1, boxHeight + 1);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);

		// separator
		g.setColor(0x333300);
		// The line spans the whole width, but the clip set just above keeps it inside the box.
		g.drawLine(0, boxY + boxHeaderHeight, drawWidth,
				boxY + boxHeaderHeight);

		// box border
		g.drawRect(boxX, boxY, boxWidth, boxHeight);

		// title image
		g.setClip(boxX + 1, boxY + 1, boxWidth - 1, boxHeaderHeight - 1);
		g.drawImage(backgroundImage, boxX - 1, boxY - 1, Graphics.LEFT | Graphics.TOP);

		byte[] temp = codec.encode(title);
		// title text
		drawText(g, temp, screenWidth / 2 - textWidth(temp) / 2,
				boxY + 2, 0);
		// message text
		temp = codec.encode(text);
		drawText(g, temp, screenWidth / 2 - textWidth(temp) / 2,
				boxY + ((boxHeight + boxHeaderHeight) / 2 - lineHeight / 2),
				0);
		// Always true.
		return waitingButtonRelease;
	}
	
	public static int selectedCount = 0;
	
	public int countSelected(String[] list)
	{
		int count = 0;
		for(int i=0,len=list.length; i<len; i++)
		{
			if (isSelected(list, i))
			{
				count++;
			}
		}
		// One more than the selected count, matching the leading entry that buildIndexList and
		// buildNameList put first.
		return count+1;
	}
	
	public String[] buildIndexList(String[] listFlags)
	{
		// selectedCount must equal the number of entries that pass isSelected: more selected
		// entries overrun temp, and fewer leave nulls in the copy.
		String[] temp = new String[selectedCount];
		for(int i=0,len=listFlags.length,j=0; i<len; i++)
		{
			if (isSelected(listFlags, i))
			{
				temp[j] = UiStrings.channelIds[i];
				j++;
			}
		}
		String[] tempList = new String[selectedCount+1];
		// Index 0 is a fixed entry ahead of the selected channels, so list position i + 1 is the
		// i-th selected channel.
		tempList[0] = "0";
		System.arraycopy(temp, 0, tempList, 1, selectedCount);
		return tempList;
	}
	
	public String[] buildNameList(String[] listFlags)
	{
		String[] temp = new String[selectedCount];
		for(int i=0,len=listFlags.length,j=0; i<len; i++)
		{
			if (isSelected(listFlags, i))
			{
				temp[j] = UiStrings.channelNames[i];
				j++;
			}
		}
		String[] tempList = new String[selectedCount+1];
		tempList[0] = "Сейчас на ТВ";
		System.arraycopy(temp, 0, tempList, 1, selectedCount);
		return tempList;
	}
	
	private boolean isSelected(String[] list, int index) {
		// An entry counts only if its flag is "1" and a record store named after that channel id
		// exists.
		return list[index].equals("1") 
		&& RecordStoreWrapper.exists(UiStrings.channelIds[index]);
	}
	
	public void saveAll()
	{
		// fillSettingValues must run first, or stale values are saved.
		fillSettingValues();
		saveSettings();
	}
	
	public void fillSettingValues()
	{
		settingValues[0] = String.valueOf(TvMenuCanvas.lastChannel);
		settingValues[1] = TvMenuCanvas.soundEnabled ? "1" : "0";
		settingValues[2] = TvMenuCanvas.timeZone;
		settingValues[3] = loaded ? "1" : "0";
		// Stores the sum, not either count alone.
		settingValues[4] = String.valueOf(savedDownloadedBytes+downloadedBytes);
		settingValues[5] = TvMenuCanvas.alternateView ? "1" : "0";
		settingValues[6] = TvMenuCanvas.fullView ? "1" : "0";
	}
	
	public void saveSettings()
	{
		// The three records are written in order 1, 2, 3 through the storage field, which
		// saveRecord relies on until close.
		storage = new RecordStoreWrapper("setings");
		byte[] data = codec.encode(joinStrings(settingValues, '|'));
		saveRecord(data, 1);
		data = codec.encode(joinStrings(channelFlags, '|'));
		saveRecord(data, 2);
		data = codec.encode(joinStrings(channelDates, '|'));
		saveRecord(data, 3);
		storage.close();
	}
	
	public void saveRecord(byte[] data, int id)
	{
		// writeRecord's result is only reported to the console, and saving continues.
		if (!storage.writeRecord(id, data))
		{
			System.out.println("Косяк");
		}		
	}
	
	public String loadSetting(String storeName, int id)
	{
		byte[] temp = null;
		storage = new RecordStoreWrapper(storeName);
		temp = storage.readRecord(id);
		storage.close();
		// A missing record gives null instead of a decoded string.
		return temp == null ? null: codec.decode(temp);
	}
	
	public byte[] loadRecord(String storeName)
	{
		storage = new RecordStoreWrapper(storeName);
		// Only record 1 is read, the one where downloaded channel data is written.
		byte[] data = storage.readRecord(1);
		storage.close();
		return data;
	}

        /**
         * Находит в данных указанное значение.
         * Начало и конец аргумента разделен символом splitChar
         * @param channelData исходные данные
         * @param fieldIndex номер аргумента
         * @param splitChar символ, который ограничивает аргумент
         * @return массив байтов значения
         */
	public byte[] extractField(byte[] channelData, int fieldIndex, char splitChar) {
		// Returns the bytes after separator number fieldIndex (counting from 0), up to the next
		// separator or the end. The piece before the first separator is never returned. With
		// "a|b|c" and 0 the result is "b", and with no separator at all the whole array comes
		// back.
		int separatorCount = 0;
		int start = 0;
		int len = channelData.length;
		int i = 0;
		while (i < len) {
			if (channelData[i] == splitChar) {
				if (separatorCount == fieldIndex) {
					start = i + 1;
				} else if (separatorCount == fieldIndex + 1) {
					break;
				}
				separatorCount++;
			}
			i++;
		}
		byte[] resultBytes = new byte[i - start];
		System.arraycopy(channelData, start, resultBytes, 0, i - start);
		return resultBytes;
	}

	
	/**
	 * Always copies exactly 10 bytes, starting two bytes past separator number fieldIndex (from
	 * 0), so the byte right after the separator is skipped. For "ab^_0123456789" and 0 it returns
	 * "0123456789". If the separator is absent, copying starts at 0, and fewer than 10 remaining
	 * bytes throw.
	 */
	public byte[] extractFixedField(byte[] channelData, int fieldIndex, char splitChar) {
		int separatorCount = 0;
		int start = 0;
		
		for(int i=0,len = channelData.length; i<len; i++)
		{
			if (channelData[i] == splitChar) {
				if (separatorCount == fieldIndex) {
					// i + 2 skips the separator and the byte after it.
					start = i + 2;
					break;
				}
				separatorCount++;
			}
		}
		
		byte[] resultBytes = new byte[10];
		System.arraycopy(channelData, start, resultBytes, 0, 10);
		return resultBytes;
	}

	
	public Vector splitBytes(byte[] array, char splitChar)
	{
		int len = array.length;
		Vector result = new Vector();
		ByteArrayOutputStream piece = new ByteArrayOutputStream();
		piece.reset();
		
		// Starts at index 1, so the first byte is never read. A piece is added only when a
		// separator ends it, so bytes after the last separator are left out: "|a|b" gives just
		// "a". Two separators in a row add an empty array.
		for(int i = 1,len1 = len; i<len1; ++i)
		{
			if (array[i] == splitChar)
			{
				result.addElement(piece.toByteArray());
				piece.reset();
			}
			if (array[i] != splitChar)
			{
				piece.write(array[i]);
			}
		}
		try{piece.close();}catch(Exception e){}
		return result;
	}
	
	public int countChar(byte[]array, char charToLookFor)
	{
		int counter = 0;
		for(int i=0,len=array.length; i<len; i++)
		{
			// Bytes are signed, so a char above 127 never matches.
			if (array[i] == charToLookFor)
			{
				++counter;
			}
		}
		return counter;
	}
	
	public int countPipes(String str)
	{
		char[] temp = str.toCharArray();
		int counter = 0;
		for(int i=0,len=temp.length; i<len; i++)
		{
			if (temp[i] == '|')
			{
				++counter;
			}
		}
		return counter;
	}
        

	public String[] splitString(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		
		int pipeCount = 0;
		for(int i=0; i<len; i++)
		{
			if (chars[i] == '|')
			{
				pipeCount++;
			}
		}
		
		int pointer = 0;
		String[] fields = new String[pipeCount+1];
		
		for(int i=0; i<len; i++)
		{
			// A field is set to "" only when a character is visited at its position, so a trailing
			// pipe leaves the last field null: "a||b" gives "a", "", "b", but "a|" gives "a" and
			// null.
			if (fields[pointer] == null)fields[pointer] = "";
			if (chars[i] == '|')
			{
				pointer++;
			}
			else
			{
				fields[pointer] += chars[i]; 
			}
		}
		return fields;
	}
	
    /**
     * Join is the reverse of splitString; a null element becomes the text "null" through string
     * concatenation.
     */
    private String joinStrings(String[] strings, char glue) {
        String joined = "";
        for (int i = 0, len = strings.length; i != len; i++) {
            if (i != 0) {
                joined += glue;
            }
            joined += strings[i];
        }
        return joined;
    }
	
}
