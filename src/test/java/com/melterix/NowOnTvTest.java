/*
 * With two guides at 13:30, opens Сейчас на ТВ from the channel menu and expects each channel's
 * name followed by its running row.
 */
package com.melterix;

import static com.melterix.Phone.SELECT;
import static com.melterix.Phone.UP;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** Job 9: for every selected channel, its name and the programme running now. */
public class NowOnTvTest {

    @Test
    public void listsTheRunningProgrammes() {
        Phone.startWith(Phone.zoneAt(13, 30),
                Phone.listing("Первый канал", 0, 2, "06:00 Утро", "12:00 Новости", "18:00 Кино", "23:00 Ночь"), null,
                Phone.listing("НТВ", 0, 2, "06:00 Сегодня", "13:00 Сериал", "20:00 Футбол"));
        Phone.waitForState(2);
        Phone.press('5', UP, SELECT);
        Phone.waitForState(64);
        // Running means the last start not after 13:30: 12:00 Новости for Первый канал, since
        // 18:00 is later.
        assertEquals(Arrays.asList("Первый канал", "12:00 Новости", "НТВ", "13:00 Сериал"), Phone.items());
    }
}
