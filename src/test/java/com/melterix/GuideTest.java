/*
 * Sets the clock to 03:30 with a listing stored from two days back for four days. It checks the
 * day header, the rows in stored order, the footer and the row colours, then pages through the
 * days with 6, RIGHT, 4 and LEFT.
 */
package com.melterix;

import static com.melterix.Phone.LEFT;
import static com.melterix.Phone.RIGHT;
import static org.junit.Assert.assertEquals;

import com.melterix.text.FormItem;
import com.melterix.text.ScrollList;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Job 7: the guide of a channel by day; before 06:00 the previous day counts as today. */
public class GuideTest {

    @Test
    public void showsTodaysRowsAndPagesWithinTheStoredDays() {
        Phone.startWith(Phone.zoneAt(3, 30),
                Phone.listing("Первый канал", -2, 4, "06:00 Утро", "12:00 Новости", "21:00 Время", "02:00 Ночь"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        // 03:30 is before 06:00, so the guide's today is yesterday's date.
        LocalDate today = LocalDate.now().minusDays(1);
        assertEquals(today.toString(), Phone.items().get(0));
        assertEquals(Arrays.asList("Первый канал", "06:00 Утро", "12:00 Новости", "21:00 Время", "02:00 Ночь"),
                Phone.labels());
        ScrollList menu = Phone.menu();
        assertEquals("Первый канал", new ByteCodec().decode((byte[]) Phone.field(menu, "footerData")));
        Vector<?> rows = (Vector<?>) Phone.field(menu, "items");
        // Adjacent rows must differ in background.
        assertEquals(0xFFFADC, ((FormItem) rows.get(0)).backgroundNormal);
        assertEquals(0xE3EEFE, ((FormItem) rows.get(1)).backgroundNormal);

        int[] keys = {'6', RIGHT, RIGHT, '4', LEFT, LEFT};
        // Paging stops at +2, the last stored day, and at 0 going back.
        int[] days = {1, 2, 2, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals(today.plusDays(days[i]).toString(), Phone.items().get(0));
        }
    }
}
