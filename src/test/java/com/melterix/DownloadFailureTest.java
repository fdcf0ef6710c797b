package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.time.LocalDate;
import org.junit.Test;

/**
 * A download with nothing listening on the proxy port shows its error until a key is pressed, then
 * saves the settings and shows the stored guide again.
 */
public class DownloadFailureTest {

    @Test
    public void failedDownloadReturnsToTheStoredGuide() throws Exception {
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(unused.getLocalPort()));
        }
        Phone.startWith(Phone.zoneAt(13, 30), Phone.listing("Первый канал", 0, 2, "06:00 Новости"));
        Phone.waitForState(2);
        Phone.press('1', SELECT, DOWN, SELECT); // full view, not saved yet; main menu at Поиск; Загрузить
        Phone.waitFor("the download", () -> Phone.current() instanceof DownloadCanvas);
        DownloadCanvas download = (DownloadCanvas) Phone.current();
        Phone.waitFor("the error", () -> (Boolean) Phone.field(download, "error"));
        Phone.waitFor("the end of the run", () -> (Boolean) Phone.field(download, "finished"));
        Phone.idle();
        assertTrue(Phone.current() == download);
        Phone.press(SELECT);
        Phone.waitForState(2);
        assertTrue(Phone.stored("setings", 1).endsWith("|1"));
        assertEquals(LocalDate.now().toString(), Phone.items().get(0));
        assertEquals("Первый канал", Phone.items().get(2));
    }
}
