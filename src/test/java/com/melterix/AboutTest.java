/*
 * Opens О программе from the main menu over a one-channel guide and checks its label list: the
 * version line, the storage heading, four size lines and two counters.
 */
package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

/** Job 12: version, authors, storage used and free, memory, bytes downloaded. */
public class AboutTest {

    @Test
    public void showsVersionStorageAndCounters() {
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, "06:00 Новости"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press(SELECT, DOWN, DOWN, DOWN, DOWN, SELECT); // the main menu opens at Поиск; О программе
        assertEquals(128, canvas.state);
        List<String> lines = Phone.labels();
        assertEquals("Версия: 0.4", lines.get(0));
        assertEquals("Занято в хранилище", lines.get(10));
        // Each size must be a non-zero count with an optional K before byte, such as 12Kbyte or
        // 640byte.
        for (int line : new int[] {11, 13, 15, 17}) {
            assertTrue(lines.get(line), lines.get(line).matches("[1-9][0-9]*K?byte"));
        }
        // These two counters are zero here and must read 0byte, with no K.
        assertEquals("0byte", lines.get(19));
        assertEquals("0byte", lines.get(21));
    }
}
