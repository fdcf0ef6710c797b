package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melterix.text.TextField;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Job 10: a query typed by multi-tap over all channels, results by day, case ignored; an empty query is ignored. */
public class SearchTest {

    @Test
    public void findsAQueryOnlyTheThirdChannelHolds() {
        Phone.startWith(Phone.zoneAt(13, 30),
                Phone.listing("Первый канал", 0, 2, "06:00 Утро", "12:00 Новости"),
                Phone.listing("Россия 1", 0, 2, "06:00 Вести", "21:00 Кино"),
                Phone.listing("НТВ", 0, 2, "06:00 Сегодня", "09:00 Кот в сапогах", "20:00 Футбол"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press(SELECT, SELECT); // the main menu opens at Поиск
        assertEquals(4, canvas.state);
        Phone.press(DOWN, DOWN, DOWN, SELECT); // Искать with an empty query
        assertEquals(4, canvas.state);

        Phone.press(Phone.UP, Phone.UP, Phone.UP); // back to the query field
        for (int i = 0; i < 10; i++) {
            Phone.press('8', '8', '8', '3', '3', '3', '3'); // Ш Ж: twenty wide letters, wider than the field
        }
        TextField query = (TextField) ((Vector<?>) Phone.field(Phone.menu(), "items")).get(0);
        assertTrue((Integer) Phone.field(query, "caretX") < query.getWidth()); // the text scrolled to the caret
        for (int i = 0; i < 20; i++) {
            Phone.press(Phone.STAR);
        }
        Phone.press('4', '4', '4', '5', '5', '5', '7'); // К О Т
        Phone.press(DOWN, DOWN, DOWN, SELECT);
        Phone.waitForState(32);
        assertEquals(Arrays.asList("  ", "День " + LocalDate.now(), "09:00 Кот в сапогах",
                "  ", "День " + LocalDate.now().plusDays(1), "09:00 Кот в сапогах"), Phone.items());
        assertTrue(Phone.CRASHES.toString(), Phone.CRASHES.isEmpty());
    }
}
