package com.melterix;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.melterix.text.IconItem;
import com.melterix.text.ImageItem;
import com.melterix.text.ScrollList;
import com.melterix.text.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts TVControl in MicroEmulator's Headless (memory record stores), presses its
 * keys through the display as a user does, and reads the screens. One start per test class: the
 * MIDlet keeps its state in statics, and every test class runs in a JVM of its own.
 */
final class Phone {
    // Raw key codes of MicroEmulator's default device; the keypad's digits are '0'..'9'.
    static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7;
    static final int POUND = 35, STAR = 42;

    /** What ended a thread of the MIDlet's with an exception. */
    static final List<Throwable> CRASHES = Collections.synchronizedList(new ArrayList<>());

    private Phone() {
    }

    static void start() {
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> CRASHES.add(failure));
        Headless.main(new String[] {"--appclassloader", "system", TVControl.class.getName()});
        waitFor("the first screen", () -> current() instanceof TvMenuCanvas);
    }

    /**
     * The next start of the MIDlet, on the record stores the last one left. A phone starts each
     * run in a new VM, where TvMenuCanvas.firstRun begins true again.
     */
    static void restart() {
        Displayable before = current();
        TvMenuCanvas.firstRun = true;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the next start", () -> current() instanceof TvMenuCanvas && current() != before);
    }

    static Displayable current() {
        return BaseCanvas.midlet == null || !running() ? null : Display.getDisplay(BaseCanvas.midlet).getCurrent();
    }

    static TvMenuCanvas canvas() {
        return (TvMenuCanvas) current();
    }

    /** Presses and releases each key, then waits until the display has handled them. */
    static void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = display(); // kept: the key may end the MIDlet before its release
            display.keyPressed(key);
            display.keyReleased(key);
            idle();
        }
    }

    /** The running MIDlet's display; null once it has ended. */
    static DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(BaseCanvas.midlet);
        return context == null ? null : context.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the display has handled the events so far and painted what they changed. */
    static void idle() {
        DisplayAccess display = display();
        if (display == null) {
            return;
        }
        final boolean[] done = {false};
        display.getDisplay().callSerially(() -> {
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && running() && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (done[0] && running()) { // a dead event thread would never service them
            display.serviceRepaints();
        }
    }

    /** Whether the MIDlet runs, not destroyed. */
    static boolean running() {
        return MIDletBridge.getMIDletContext(BaseCanvas.midlet) != null;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; showing " + current()
                        + (current() instanceof TvMenuCanvas ? " in state " + canvas().state : "") + ", " + CRASHES);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Waits for the canvas to settle in a state, its worker done. */
    static TvMenuCanvas waitForState(int state) {
        waitFor("state " + state, () -> current() instanceof TvMenuCanvas && canvas().state == state
                && (canvas().worker == null || !canvas().worker.isAlive()));
        return canvas();
    }

    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The entries of the canvas' current list (guide rows, now-on-TV pairs, search results). */
    static List<String> items() {
        List<String> texts = new ArrayList<>();
        for (Object bytes : (Vector<?>) field(canvas(), "items")) {
            texts.add(new ByteCodec().decode((byte[]) bytes));
        }
        return texts;
    }

    /** The canvas' current list, once a paint has built it. */
    static ScrollList menu() {
        waitFor("the list", () -> field(canvas(), "menu") != null && field(field(canvas(), "menu"), "items") != null);
        return (ScrollList) field(canvas(), "menu");
    }

    /** The labels of the items the current list shows; a text field's text. */
    static List<String> labels() {
        List<String> texts = new ArrayList<>();
        for (Object item : (Vector<?>) field(menu(), "items")) {
            if (item instanceof TextField) {
                texts.add(((TextField) item).getText());
                continue;
            }
            String name = item instanceof IconItem ? "iconData" : item instanceof ImageItem ? "imageData" : "text";
            texts.add(new ByteCodec().decode((byte[]) field(item, name)));
        }
        return texts;
    }

    /** A GMT offset ("+HHMM" / "-HHMM") that sets the MIDlet's clock to hour:minute today. */
    static String zoneAt(int hour, int minute) {
        LocalDateTime now = LocalDateTime.now();
        long minutes = Duration.between(now, now.toLocalDate().atTime(hour, minute)).toMinutes();
        return String.format("%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** Rows from 06:00 on, half an hour apart: a guide longer than the screen. */
    static String[] halfHourRows(int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = String.format("%02d:%02d Передача %d", 6 + i / 2, i % 2 * 30, i);
        }
        return rows;
    }

    /** A listing in the server's format: one segment a day, from today + first on. */
    static String listing(String channel, int first, int days, String... rows) {
        StringBuilder text = new StringBuilder();
        for (int day = first; day < first + days; day++) {
            LocalDate date = LocalDate.now().plusDays(day);
            text.append("^|").append(date).append("|День ").append(date).append('|').append(channel).append('|');
            for (String row : rows) {
                text.append(row).append('|');
            }
        }
        return text.toString();
    }

    /**
     * Starts the listing server of stubs/ on a free loopback port as the JVM's HTTP proxy, with
     * this latest version; returns the request lines it prints, as they come.
     */
    static List<String> serve(String latestVersion) throws IOException {
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ListingServer.java", "0", latestVersion).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String first = output.readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", first.substring(first.lastIndexOf(':') + 1, first.indexOf(',')));
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        Thread reader = new Thread(() -> output.lines().forEach(requests::add));
        reader.setDaemon(true);
        reader.start();
        return requests;
    }

    static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(new ByteCodec().encode(text));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    static void store(String storeName, int id, byte[] data) {
        RecordStoreWrapper store = new RecordStoreWrapper(storeName);
        store.writeRecord(id, data);
        store.close();
    }

    static String stored(String storeName, int id) {
        RecordStoreWrapper store = new RecordStoreWrapper(storeName);
        byte[] data = store.readRecord(id);
        store.close();
        return data == null ? null : new ByteCodec().decode(data);
    }

    /**
     * Starts the MIDlet, as a download leaves it, on channel 1 of the guides with this GMT offset
     * and sound off (records 1-3 of "setings"): guides[i] is the listing of channel i of
     * ch_id.ini, null for none.
     */
    static void startWith(String zone, String... guides) {
        start();
        StringBuilder flags = new StringBuilder();
        StringBuilder dates = new StringBuilder();
        for (int i = 0; i < UiStrings.channelIds.length; i++) {
            boolean has = i < guides.length && guides[i] != null;
            if (has) {
                store(UiStrings.channelIds[i], 1, gzip(guides[i]));
            }
            flags.append(i == 0 ? "" : "|").append(has ? "1" : "0");
            dates.append(i == 0 ? "" : "|").append(has ? LocalDate.now().plusDays(6).toString() : "0000-00-00");
        }
        ByteCodec codec = new ByteCodec();
        store("setings", 1, codec.encode("1|0|" + zone + "|1|0|0|0"));
        store("setings", 2, codec.encode(flags.toString()));
        store("setings", 3, codec.encode(dates.toString()));
        restart();
    }
}
