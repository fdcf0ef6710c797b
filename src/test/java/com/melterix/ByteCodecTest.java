/*
 * Checks ByteCodec both ways on a hand-made sample, then on all 256 byte values against the JDK's
 * windows-1251 charset.
 */
package com.melterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import org.junit.Test;

/** ByteCodec: Windows-1251 both ways, as the fonts, the .ini files and the listings have it. */
public class ByteCodecTest {

    @Test
    public void encodesAndDecodesWindows1251() {
        ByteCodec codec = new ByteCodec();
        // The sample hits both ends of А..я, Ё and ё from the high table, plain ASCII, and «№» at
        // 0xAB, 0xB9 and 0xBB.
        String text = "АЯая Ёё 09:30 Az|«№»";
        byte[] bytes = {(byte) 0xC0, (byte) 0xDF, (byte) 0xE0, (byte) 0xFF, ' ', (byte) 0xA8, (byte) 0xB8, ' ', '0',
            '9', ':', '3', '0', ' ', 'A', 'z', '|', (byte) 0xAB, (byte) 0xB9, (byte) 0xBB};
        assertArrayEquals(bytes, codec.encode(text));
        assertEquals(text, codec.decode(bytes));
        // A char with no Windows-1251 byte encodes to '?'.
        assertArrayEquals(new byte[] {'?'}, codec.encode("\u4e2d"));

        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        // The codec decodes a raw 0x98 to '?', which encodes back as 0x3F, so only the replaced
        // array can round-trip.
        all[0x98] = '?'; // the one byte Windows-1251 leaves unassigned
        String decoded = new String(all, Charset.forName("windows-1251"));
        assertEquals(decoded, codec.decode(all));
        assertArrayEquals(all, codec.encode(decoded));
    }
}
