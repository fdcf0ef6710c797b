package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static com.melterix.Phone.SOFT_RIGHT;
import static com.melterix.Phone.UP;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: back closes popups and leaves the forms, but not while their text field is selected. */
public class BackTest {

    @Test
    public void backLeavesPopupsAndForms() {
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, "06:00 Новости"));
        Phone.waitForState(2);
        pressAndExpect(8, SELECT); // main menu
        pressAndExpect(2, SOFT_RIGHT);
        pressAndExpect(16, '5'); // channel menu
        pressAndExpect(2, -12);
        pressAndExpect(256, SELECT, DOWN, DOWN, SELECT); // channel selection
        pressAndExpect(2, SOFT_RIGHT);
        pressAndExpect(512, SELECT, DOWN, SELECT); // settings: the menu reopens at Выбор каналов
        pressAndExpect(512, SOFT_RIGHT); // its time field is selected
        pressAndExpect(2, DOWN, SOFT_RIGHT);
        pressAndExpect(4, SELECT, UP, UP, UP, SELECT); // search form
        pressAndExpect(4, -12); // its query field is selected
        pressAndExpect(2, DOWN, -12);
    }

    private static void pressAndExpect(int state, int... keys) {
        Phone.press(keys);
        assertEquals(state, Phone.canvas().state);
    }
}
