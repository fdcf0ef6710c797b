/*
 * Starts the phone with no stored settings and waits for state 512, whose first label is
 * "Коррекция времени", then checks the statics the loader filled in: font metrics, the six channel
 * names and ids, the row colours, the pending count, all-"0" channel flags and the first setting,
 * "100". Finally it calls the private readResource on a fresh loader to show that a file larger
 * than one read buffer comes back complete.
 */
package com.melterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melterix.text.Theme;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Test;

/** Job 1: the loader reads the images, fonts, channel tables, options and settings, then hands over. */
public class StartupTest {

    @Test
    public void loadsResourcesAndOpensSetupOnFirstStart() throws Exception {
        Phone.start();
        TvMenuCanvas canvas = Phone.waitForState(512);
        assertEquals(8, BaseCanvas.charWidth);
        assertEquals(12, BaseCanvas.lineHeight);
        assertArrayEquals(new String[] {"Первый канал", "Россия 1", "НТВ", "Культура", "СТС", "ТНТ"},
                UiStrings.channelNames);
        assertArrayEquals(new String[] {"perviy", "rossia1", "ntv", "kultura", "sts", "tnt"}, UiStrings.channelIds);
        assertEquals(0xFFFADC, Theme.rowColorEven);
        assertEquals(0xE3EEFE, Theme.rowColorOdd);
        assertEquals(7, BaseCanvas.pendingCount);
        assertArrayEquals(new String[] {"0", "0", "0", "0", "0", "0"}, BaseCanvas.channelFlags);
        assertEquals("100", BaseCanvas.settingValues[0]);
        assertEquals("Коррекция времени", Phone.labels().get(0));
        assertEquals(canvas, Phone.current());

        // A resource longer than one 512-byte read comes back whole.
        Method read = LoaderCanvas.class.getDeclaredMethod("readResource", String.class);
        read.setAccessible(true);
        // The string is as long as the file is in bytes, so each byte read becomes exactly one
        // char.
        assertEquals(new File("src/main/resources/res/font0.png").length(),
                ((String) read.invoke(new LoaderCanvas(2), "font0.png")).length());
    }
}
