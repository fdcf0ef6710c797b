package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** Job 5: a box per channel; Готово saves the flags, Отмена goes back, Загрузить with none checked starts nothing. */
public class ChannelSelectTest {

    @Test
    public void savesCheckedChannels() {
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, "06:00 Новости"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        Phone.press(SELECT, DOWN, DOWN, SELECT); // the main menu opens at Поиск; Выбор каналов
        assertEquals(256, canvas.state);
        assertEquals(Arrays.asList("Первый канал", "Россия 1", "НТВ", "Культура", "СТС", "ТНТ", "Готово", "Загрузить",
                "Отмена"), Phone.labels());
        Phone.press(DOWN, DOWN, SELECT, DOWN, DOWN, DOWN, DOWN, SELECT); // check НТВ; Готово
        assertEquals(2, canvas.state);
        assertEquals("1|0|1|0|0|0", Phone.stored("setings", 2));

        Phone.press(SELECT, SELECT, SELECT); // the menu reopens at Выбор каналов; uncheck Первый канал
        Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT); // Отмена
        assertEquals(2, canvas.state);
        assertEquals("1|0|1|0|0|0", Phone.stored("setings", 2));

        Phone.press(SELECT, SELECT, SELECT, DOWN, DOWN, SELECT); // uncheck both
        Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT); // Загрузить
        assertEquals(256, canvas.state);
        assertEquals(canvas, Phone.current());
        assertEquals("0|0|0|0|0|0", Phone.stored("setings", 2));
    }
}
