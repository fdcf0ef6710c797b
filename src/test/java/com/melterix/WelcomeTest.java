package com.melterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: a stored guide with no day from today on is outdated. */
public class WelcomeTest {

    @Test
    public void outdatedGuideShowsTheWelcomeScreen() {
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", -3, 2, "06:00 Новости"));
        TvMenuCanvas canvas = Phone.waitForState(0);
        assertTrue((Boolean) Phone.field(canvas, "expired")); // "устарела"
        assertEquals(0, canvas.state);
        Phone.press('9', Phone.SELECT); // 9 has no list to scroll here; select opens the main menu
        assertEquals(8, canvas.state);
        assertTrue(Phone.CRASHES.toString(), Phone.CRASHES.isEmpty());
    }
}
