package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static com.melterix.Phone.SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melterix.text.ScrollList;
import java.util.Arrays;
import org.junit.Test;

/** Job 4: select opens the main menu popup over the guide; it scrolls, and back closes it. */
public class MainMenuTest {

    @Test
    public void menuListsItsItemsScrollsAndCloses() {
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, "06:00 Новости"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press(SELECT);
        assertEquals(8, canvas.state);
        assertEquals(Arrays.asList("Каналы", "Поиск", "Загрузить", "Выбор каналов", "Настройки", "О программе",
                "Выход"), Phone.labels());
        ScrollList menu = Phone.menu();
        assertEquals(0, menu.scrollOffset);
        Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(6, menu.selectedIndex);
        assertTrue(menu.scrollOffset > 0);
        Phone.press(SOFT_RIGHT);
        assertEquals(2, canvas.state);

        // Поиск chosen with the next key already pressed, before the search form is built.
        Phone.press(SELECT);
        Phone.display().keyPressed(SELECT);
        Phone.display().keyPressed(DOWN);
        Phone.idle();
        assertEquals(4, canvas.state);
        assertTrue(Phone.CRASHES.toString(), Phone.CRASHES.isEmpty());
    }
}
