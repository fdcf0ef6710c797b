package com.melterix;

import static com.melterix.Phone.DOWN;
import static com.melterix.Phone.SELECT;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: a guide from a server with a newer version makes the next screen show the notice once. */
public class NewVersionTest {

    @Test
    public void noticeFollowsADownloadFromANewerServer() throws Exception {
        Phone.serve("0.5");
        Phone.start();
        Phone.waitForState(512);
        Phone.press(DOWN, DOWN, SELECT, SELECT, DOWN, DOWN, DOWN, SELECT); // Готово; main menu; Выбор каналов
        Phone.press(SELECT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, SELECT); // Первый канал; Загрузить
        Phone.waitFor("the download", () -> Phone.current() instanceof DownloadCanvas);
        Phone.waitForState(2);
        assertTrue(TvMenuCanvas.newVersionAlert);
        Phone.waitFor("the notice drawn once", () -> !BaseCanvas.loaded);
    }
}
