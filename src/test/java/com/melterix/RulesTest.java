/*
 * Exercises the canvas's inner rules directly, not through key presses: time-zone parsing, finding
 * the programme running at a minute, splitting stored settings and guide bytes, multi-tap text
 * input and the record store wrapper. The phone starts once for the class, and every test shares
 * one canvas together with the static fields of TvMenuCanvas, BaseCanvas and Clock that it reads
 * and writes. Because that state outlives each test, a test that changes a static resets it before
 * it ends, as gmtOffsetRule does with the time zone.
 */
package com.melterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melterix.text.CharBuffer;
import com.melterix.text.TextField;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the MIDlet's own canvas in the emulator. */
public class RulesTest {

    /**
     * Turns test strings into the bytes the canvas parses and back again, so the byte results can
     * be compared as text.
     */
    private static final ByteCodec CODEC = new ByteCodec();
    private static TvMenuCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        // Runs once for the whole class; every test below reuses this canvas.
        Phone.start();
        canvas = new TvMenuCanvas();
    }

    private static String text(byte[] bytes) {
        return CODEC.decode(bytes);
    }

    @Test
    public void gmtOffsetRule() throws Exception {
        // The method is private and takes no arguments; it reads the static timeZone and writes
        // Clock.serverTimeOffset.
        Method parse = TvMenuCanvas.class.getDeclaredMethod("parseTimeZone");
        parse.setAccessible(true);
        String[] zones = {"+0300", "-0530", "+3000", "0300", "+03", "+03a0"};
        // Only the first two strings are accepted: "+0300" gives 3 × 3600 = 10800 and "-0530"
        // gives −5.5 × 3600 = −19800. The four after them are rejected, and the offset stays at
        // −19800, the value the last accepted string left.
        long[] offsets = {10800, -19800, -19800, -19800, -19800, -19800};
        for (int i = 0; i < zones.length; i++) {
            TvMenuCanvas.timeZone = zones[i];
            parse.invoke(canvas);
            assertEquals(zones[i], offsets[i], Clock.serverTimeOffset);
        }
        // Puts the offset back to zero so that later tests in the same JVM do not inherit −19800.
        TvMenuCanvas.timeZone = "+0000";
        parse.invoke(canvas);
    }

    @Test
    public void findsTheRunningProgrammeAndTheDay() {
        byte[] segment = CODEC.encode("|2026-12-17|Четверг|НТВ|06:00 Утро|12:00 День|20:00 Вечер|23:00 Поздно"
                + "|00:30 Ночь|03:00 Под утро|");
        // 13:00 falls in the 12:00 row and 23:45 in the 23:00 row; 01:00 matches 00:30, which lies
        // past midnight in the same day; 06:00 matches the row that starts at exactly that minute.
        int[] minutes = {13 * 60, 23 * 60 + 45, 60, 6 * 60, 5 * 60};
        String[] running = {"12:00 День", "23:00 Поздно", "00:30 Ночь", "06:00 Утро", "     не найдено"};
        for (int i = 0; i < minutes.length; i++) {
            assertEquals(running[i], text(canvas.findNearestRecord(segment, minutes[i])));
        }

        byte[] listing = CODEC.encode(Phone.listing("НТВ", 0, 3, "06:00 Утро"));
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // For that date and minute 600 (10:00), the record is the day's header fields followed by
        // the one row running then.
        assertEquals("|" + tomorrow + "|День " + tomorrow + "|НТВ|06:00 Утро|",
                text(canvas.findRecord(listing, tomorrow, 600)));
        // A date that the listing does not hold gives null rather than an empty record.
        assertNull(canvas.findRecord(listing, "2000-01-01", 600));
    }

    @Test
    public void splitsSettingsAndGuides() {
        BaseCanvas.settingValues = new String[] {"2", "1", "+0300", "1", "512", "0", "1"};
        BaseCanvas.channelFlags = new String[] {"1", "0", "1"};
        BaseCanvas.channelDates = new String[] {"2026-12-23", "0000-00-00", "2026-12-23"};
        // Writes the three arrays to the "setings" store; the next two asserts read record 1 back
        // as the setting values and record 3 as the channel dates, joined by '|'.
        canvas.saveSettings();
        assertArrayEquals(BaseCanvas.settingValues, canvas.splitString(canvas.loadSetting("setings", 1)));
        assertArrayEquals(BaseCanvas.channelDates, canvas.splitString(canvas.loadSetting("setings", 3)));
        // A trailing separator yields a null last element, not an empty string.
        assertArrayEquals(new String[] {"a", null}, canvas.splitString("a|"));

        byte[] listing = CODEC.encode(Phone.listing("НТВ", 0, 2, "06:00 Утро", "12:00 День"));
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow, text(canvas.extractFixedField(listing, 1, '^')));
        List<String> fields = new ArrayList<>();
        for (Object field : canvas.splitBytes(canvas.extractField(listing, 1, '^'), '|')) {
            fields.add(text((byte[]) field));
        }
        assertEquals(Arrays.asList(tomorrow, "День " + tomorrow, "НТВ", "06:00 Утро", "12:00 День"), fields);
        // Index 0 is the field after the first separator, so "a" before it is not counted.
        assertEquals("b", text(canvas.extractField(CODEC.encode("a|b|c"), 0, '|')));
        Vector<?> last = canvas.splitBytes(CODEC.encode("|a|b"), '|');
        // Of "|a|b" only "a" comes back: a last field with no closing '|' is dropped.
        assertEquals(1, last.size());
    }

    /**
     * Presses each key in turn on the field and returns its whole text afterwards, so successive
     * calls on one field keep adding to it.
     */
    private static String type(TextField field, int... keys) {
        for (int key : keys) {
            field.handleKey(key);
        }
        return field.getText();
    }

    @Test(timeout = 10000)
    public void multiTapInput() {
        TextField query = new TextField(20, 131); // digits, upper case, symbols
        query.canvas = canvas;
        assertEquals("В", type(query, '2', '2', '2')); // А Б В
        assertEquals("ВД", type(query, '3')); // another key commits В
        // STAR removes the last committed letter.
        assertEquals("В", type(query, Phone.STAR));
        assertEquals("ВЖ", type(query, '3', '3', '3', '3'));
        TextField offset = new TextField(5, 1);
        offset.canvas = canvas;
        assertEquals("22", type(offset, '2', '2')); // one digit a key: each press a new char
        // Three presses of 0 add a single '-', unlike the digit keys above them, where each press
        // adds a new character.
        assertEquals("22-", type(offset, '0', '0', '0'));
        assertEquals("22", type(offset, Phone.STAR));
        assertFalse(new CharBuffer(0).insert('a', false)); // no room to overwrite
    }

    @Test
    public void recordStoreWrapper() {
        RecordStoreWrapper store = new RecordStoreWrapper("probe");
        // The store is new, so record 3 does not exist yet; the write still succeeds, but the data
        // lands as record 1.
        assertTrue(store.writeRecord(3, new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, store.readRecord(1));
        assertNull(store.readRecord(3));
        // Writing to an existing record replaces its contents.
        assertTrue(store.writeRecord(1, new byte[] {7}));
        assertArrayEquals(new byte[] {7}, store.readRecord(1));
        assertTrue(store.close());
        assertTrue(RecordStoreWrapper.exists("probe"));
        RecordStoreWrapper.delete("probe");
        assertFalse(RecordStoreWrapper.exists("probe"));
    }
}
