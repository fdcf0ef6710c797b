/*
 * Opens the channel menu with key 5 over two guides of 30 half-hour rows and moves to НТВ, then
 * scrolls that guide and picks НТВ again from the menu, expecting the same scroll offset.
 */
package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Job 8: key 5 opens the channel menu; a channel opens its guide, the one shown returns to it at its place. */
public class ChannelMenuTest {

    @Test
    public void choosesAChannelAndReturnsToTheOneShown() {
        String[] rows = Phone.halfHourRows(30);
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, rows), null,
                Phone.listing("НТВ", 0, 2, rows));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press('5');
        assertEquals(16, canvas.state);
        assertEquals(Arrays.asList("Сейчас на ТВ", "Первый канал", "НТВ"), Phone.labels());
        // The menu opens on the shown channel, so DOWN reaches НТВ, and 5 chooses it.
        Phone.press(DOWN, '5');
        canvas = Phone.waitForState(2);
        assertEquals("НТВ", Phone.items().get(2));

        // Five rows down scrolls the long guide, giving a non-zero offset for the return to keep.
        Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN);
        int place = Phone.menu().scrollOffset;
        assertTrue(place > 0);
        Phone.press('5', SELECT);
        canvas = Phone.waitForState(2);
        assertEquals("НТВ", Phone.items().get(2));
        assertEquals(place, Phone.menu().scrollOffset);
    }
}
