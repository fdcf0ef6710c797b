package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 and 3: first-run setup, then the welcome screen; channels, search and download stay blocked. */
public class FirstRunTest {

    @Test
    public void setupSavesAndShowsTheWelcomeScreen() {
        Phone.start();
        TvMenuCanvas canvas = Phone.waitForState(512);
        Phone.press(DOWN, DOWN, SELECT); // sound box, Готово
        assertEquals(0, canvas.state);
        assertFalse((Boolean) Phone.field(canvas, "expired")); // "не загружена"
        assertEquals("100|0|+0000|1|0|0|0", Phone.stored("setings", 1));
        assertEquals("0|0|0|0|0|0", Phone.stored("setings", 2));

        Phone.press(SELECT); // main menu
        assertEquals(8, canvas.state);
        for (int item = 0; item < 3; item++) { // Каналы, Поиск, Загрузить
            Phone.press(SELECT);
            assertEquals(8, canvas.state);
            assertTrue(Phone.current() == canvas);
            Phone.press(DOWN);
        }
    }
}
