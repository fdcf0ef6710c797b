/*
 * Loads one channel of 30 half-hour rows at 13:30, waits for the guide list in state 2, then
 * presses 9, 7, 1 and 3 and reads the menu's scroll offset and its private flags through
 * Phone.field. It sends the press and release of 0 separately, with the phone idling between them,
 * so the clock can be seen while the key is held. Finally # stops the phone, and the stored
 * settings must end in "|1".
 */
package com.melterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: on a list, 9 to the end, 7 to the top, 1 full view, 3 reverse order, hold 0 for the clock, # saves and exits. */
public class ViewKeysTest {

    @Test
    public void viewKeysActOnTheGuide() {
        String[] rows = Phone.halfHourRows(30);
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, rows));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press('9');
        assertTrue(Phone.menu().scrollOffset > 0);
        // 9 scrolls to exactly the largest offset, not merely some way down.
        assertEquals(Phone.menu().getScrollRange(), Phone.menu().scrollOffset);
        Phone.press('7');
        assertEquals(0, Phone.menu().scrollOffset);
        Phone.press('1');
        assertTrue((Boolean) Phone.field(Phone.menu(), "inverted"));
        Phone.press('3');
        assertTrue((Boolean) Phone.field(Phone.menu(), "flipped"));

        Phone.display().keyPressed('0');
        Phone.idle();
        assertTrue((Boolean) Phone.field(canvas, "showClock"));
        Phone.display().keyReleased('0');
        Phone.idle();
        assertFalse((Boolean) Phone.field(canvas, "showClock"));

        Phone.press(Phone.POUND);
        assertFalse(Phone.running());
        assertTrue(Phone.stored("setings", 1).endsWith("|1"));
    }
}
