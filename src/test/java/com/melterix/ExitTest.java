package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 15: Выход saves the settings and ends the MIDlet; the next start opens the last channel's guide. */
public class ExitTest {

    @Test
    public void nextStartOpensTheLastChannel() {
        String zone = Phone.zoneAt(13, 30);
        Phone.startWith(zone, Phone.listing("Первый канал", 0, 2, "06:00 Утро"), null,
                Phone.listing("НТВ", 0, 2, "06:00 Сегодня"));
        Phone.waitForState(2);
        Phone.press('5', DOWN, SELECT); // НТВ
        Phone.waitForState(2);
        Phone.press(SELECT, DOWN, DOWN, DOWN, DOWN, SELECT); // the main menu opens at index 2; Выход
        assertFalse(Phone.running());
        assertEquals("2|0|" + zone + "|1|0|0|0", Phone.stored("setings", 1));

        Phone.restart();
        TvMenuCanvas canvas = Phone.waitForState(2);
        assertEquals("НТВ", Phone.items().get(2));
        assertEquals(2, canvas.selectedIndex);
        assertArrayEquals(new String[] {"1", "0", "1", "0", "0", "0"}, BaseCanvas.channelFlags);
        assertEquals(zone, TvMenuCanvas.timeZone);
        assertFalse(TvMenuCanvas.soundEnabled);

        // Settings saved with four separators get their missing fields as "0".
        Phone.press(Phone.POUND);
        Phone.store("setings", 1, new ByteCodec().encode("2|0|" + zone + "|1|700"));
        Phone.restart();
        Phone.waitForState(2);
        assertEquals(700, BaseCanvas.savedDownloadedBytes);
        Phone.press(Phone.POUND);
        assertEquals("2|0|" + zone + "|1|700|0|0", Phone.stored("setings", 1));
    }
}
