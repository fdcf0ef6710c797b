package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.RIGHT;
import static com.melterix.Phone.SELECT;
import static com.melterix.Phone.STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.junit.Test;

/**
 * Job 11: the current time at the saved GMT offset, the offset typed with key 0 and digits, its
 * live time or "Не GMT", the sound flag; Готово saves.
 */
public class SettingsTest {

    @Test
    public void typesAnOffsetAndSavesTheSettings() {
        // Before 06:00 the loaded guide leaves the clock six hours back; Настройки shows the time now.
        String zone = Phone.zoneAt(3, 30);
        Phone.startWith(zone, Phone.listing("Первый канал", -1, 3, "06:00 Новости"));
        TvMenuCanvas canvas = Phone.waitForState(2);
        int minutes = (zone.charAt(0) == '-' ? -1 : 1)
                * (Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(3)));
        assertTimeShown(minutes, SELECT, DOWN, DOWN, DOWN, SELECT); // the main menu opens at Поиск; Настройки
        assertEquals(512, canvas.state);
        Phone.press(STAR, STAR, STAR, STAR, STAR);
        assertEquals("Не GMT", Phone.labels().get(2));

        assertTimeShown(180, '0', '0', RIGHT, '0', '3', '0', RIGHT, '0'); // + 0 3 0 0
        assertEquals(10800, Clock.serverTimeOffset);

        Phone.press(DOWN, SELECT, DOWN, SELECT); // sound on; Готово
        assertEquals(2, canvas.state);
        assertEquals("1|1|+0300|1|0|0|0", Phone.stored("setings", 1));

        Phone.press(SELECT, SELECT, DOWN, SELECT, DOWN, DOWN, SELECT); // Настройки; sound off; Отмена
        assertEquals(2, canvas.state);
        assertTrue(TvMenuCanvas.soundEnabled);
    }

    /** After the keys, the settings show the time and date now at this GMT offset. */
    private static void assertTimeShown(int minutes, int... keys) {
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy");
        String before = LocalDateTime.now().plusMinutes(minutes).format(shown);
        Phone.press(keys);
        String after = LocalDateTime.now().plusMinutes(minutes).format(shown);
        String label = Phone.labels().get(2);
        assertTrue(label, label.equals(before) || label.equals(after));
    }
}
