/*
 * Runs setup, then checks Первый канал and НТВ and downloads them through the stub listing server,
 * which reports version 0.4. It checks the two requests, the last stored day of each channel, the
 * byte count saved in the settings, and that no new-version notice is raised. A second download
 * the same day must ask from the stored day on and leave the guide as it was.
 */
package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Job 6: a new user checks two channels and downloads them from the listing server; then again the same day. */
public class DownloadTest {

    @Test
    public void downloadsCheckedChannelsAndShowsTheFirstGuide() throws Exception {
        List<String> requests = Phone.serve("0.4");
        Phone.start();
        Phone.waitForState(512);
        Phone.press(DOWN, DOWN, SELECT, SELECT, DOWN, DOWN, DOWN, SELECT); // Готово; main menu; Выбор каналов
        Phone.press(SELECT, DOWN, DOWN, SELECT, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT); // Первый канал, НТВ; Загрузить
        Phone.waitFor("the download", () -> Phone.current() instanceof DownloadCanvas);
        DownloadCanvas download = (DownloadCanvas) Phone.current();
        Phone.waitForState(2);
        assertEquals("закачано 2 из 2", Phone.field(download, "status"));
        // A channel with no stored days asks from 0000-00-00.
        assertEquals(Arrays.asList("GET http://tv.example/mob2/0.4/0000-00-00/perviy.htm",
                "GET http://tv.example/mob2/0.4/0000-00-00/ntv.htm"), requests);
        // The guide's day begins at 06:00, hence minus six hours, and the download reaches six
        // days past it: at 03:00 on the 10th that is the 9th plus six, the 15th.
        String lastDay = LocalDateTime.now().minusHours(6).toLocalDate().plusDays(6).toString();
        assertArrayEquals(new String[] {lastDay, "0000-00-00", lastDay, "0000-00-00", "0000-00-00", "0000-00-00"},
                BaseCanvas.channelDates);
        assertEquals("Первый канал", Phone.items().get(2));
        assertTrue(BaseCanvas.downloadedBytes > 60);
        assertEquals("100|0|+0000|1|" + BaseCanvas.downloadedBytes + "|0|0", Phone.stored("setings", 1));
        assertTrue(BaseCanvas.loaded);
        assertFalse(TvMenuCanvas.newVersionAlert);

        List<String> guide = Phone.items();
        Phone.press(SELECT, DOWN, SELECT); // the main menu opens at Поиск; Загрузить
        Phone.waitFor("the second download", () -> requests.size() == 4);
        Phone.waitForState(2);
        assertEquals("GET http://tv.example/mob2/0.4/" + lastDay + "/perviy.htm", requests.get(2));
        assertEquals(guide, Phone.items());
    }
}
