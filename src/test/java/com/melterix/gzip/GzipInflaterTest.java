/*
 * Feeds GzipInflater.decompress streams written by GZIPOutputStream at chosen compression levels,
 * and checks that the output matches the input and that the first block is of the expected type. A
 * small bit writer builds one dynamic block by hand to cover a run of zeros that spans the
 * literal/length and distance code lengths. The other tests add optional header fields by patching
 * the flag byte, or corrupt the magic number, the body or the size field and expect an
 * IOException.
 */
package com.melterix.gzip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/** GzipInflater.decompress on what java.util.zip writes, and its errors. */
public class GzipInflaterTest {

    /**
     * GZIPOutputStream has no constructor that takes a level, so an anonymous subclass sets it on
     * the protected deflater in an instance initializer.
     */
    private static byte[] gzip(byte[] data, final int level) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes) {
            {
                def.setLevel(level);
            }
        }) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** Text that deflates to dynamic blocks: words of a small alphabet, randomly mixed. */
    private static byte[] text(int words) {
        // A fixed seed gives the same text, and so the same compressed blocks, on every run.
        Random random = new Random(7);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < words; i++) {
            text.append("^|2026-12-17|").append(random.nextInt(24)).append(':').append(random.nextInt(60))
                .append(" Передача ").append((char) ('А' + random.nextInt(32))).append('|');
        }
        // Windows-1251 stores each Cyrillic letter as one byte, like the guides themselves.
        return text.toString().getBytes(java.nio.charset.Charset.forName("windows-1251"));
    }

    private static int firstBlockType(byte[] gzip) {
        // GZIPOutputStream writes a 10-byte header with no optional fields, so byte 10 is the
        // first deflate byte: bit 0 is BFINAL and bits 1–2 are BTYPE (0 stored, 1 fixed, 2
        // dynamic).
        return (gzip[10] >> 1) & 3;
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
        // At about 28 bytes a word, 3000 words come to over 80000 bytes, more than the 65535 one
        // stored block can hold, so the stored stream has at least two blocks.
        byte[] large = text(3000);
        byte[] stored = gzip(large, Deflater.NO_COMPRESSION);
        assertEquals(0, firstBlockType(stored));
        assertArrayEquals(large, GzipInflater.decompress(stored));

        byte[] small = "^|2026-12-17|06:00 Утро|06:00 Утро|".getBytes("windows-1251");
        byte[] fixed = gzip(small, Deflater.DEFAULT_COMPRESSION);
        assertEquals(1, firstBlockType(fixed));
        assertArrayEquals(small, GzipInflater.decompress(fixed));

        byte[] dynamic = gzip(large, Deflater.BEST_COMPRESSION);
        assertEquals(2, firstBlockType(dynamic));
        assertArrayEquals(large, GzipInflater.decompress(dynamic));
        // An empty input must decompress to an empty array, not to null.
        assertArrayEquals(new byte[0], GzipInflater.decompress(gzip(new byte[0], Deflater.DEFAULT_COMPRESSION)));
    }

    /** Bits least significant first, as deflate packs them; Huffman codes most significant first. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Holds the bits not yet written as a byte; count says how many, from 0 to 7.
         */
        private int buffer;
        private int count;

        Bits put(int value, int bits) {
            for (int i = 0; i < bits; i++) {
                // Bit i of the value goes in at position count of the pending byte.
                buffer |= ((value >> i) & 1) << count;
                if (++count == 8) {
                    bytes.write(buffer);
                    buffer = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits code(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                // Sends bit i of the code on its own, from the highest bit down.
                put(code >> i, 1);
            }
            return this;
        }
    }

    @Test
    public void inflatesARepeatAcrossLiteralAndDistanceLengths() throws IOException {
        // A last dynamic block: 258 literal/length and 2 distance code lengths; the code-length
        // code gives 1 one bit, 17 and 18 two bits each.
        Bits block = new Bits().put(1, 1).put(2, 2).put(1, 5).put(1, 5).put(14, 4);
        // Writes 3-bit lengths in deflate's code-length order. With 1 for symbol 1 and 2 for
        // symbols 17 and 18, the canonical codes are 1 → 0, 17 → 10 and 18 → 11, which is why
        // code(3, 2) below means 18 and code(2, 2) means 17.
        for (int symbol : new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1}) {
            block.put(symbol == 1 ? 1 : symbol == 17 || symbol == 18 ? 2 : 0, 3);
        }
        // Symbol 18 repeats a zero 11 plus its 7-bit extra times: 11 + 54 = 65, and 11 + 127 = 138
        // plus 11 + 41 = 52. The last lengths are 'A' and end of block, both 1, so 'A' gets code 0
        // and end of block gets code 1.
        block.code(3, 2).put(54, 7).code(0, 1) // 65 zeros, 'A' one bit
            .code(3, 2).put(127, 7).code(3, 2).put(41, 7).code(0, 1) // 190 zeros, end of block one bit
            .code(2, 2).put(0, 3) // three zeros: literal/length 257 and both distances
            .code(0, 1).code(1, 1).put(0, 7); // 'A', end of block, the last byte filled
        byte[] deflate = block.bytes.toByteArray();
        // A 10-byte header and an 8-byte trailer, CRC-32 then ISIZE, both little-endian; the
        // header's flag and time bytes and the CRC stay zero.
        byte[] gzip = new byte[10 + deflate.length + 8];
        gzip[0] = 0x1f;
        gzip[1] = (byte) 0x8b;
        gzip[2] = 8;
        System.arraycopy(deflate, 0, gzip, 10, deflate.length);
        gzip[gzip.length - 4] = 1; // size 1
        assertArrayEquals(new byte[] {'A'}, GzipInflater.decompress(gzip));
    }

    @Test
    public void skipsExtraNameAndCommentHeaders() throws IOException {
        byte[] data = text(200);
        byte[] plain = gzip(data, Deflater.DEFAULT_COMPRESSION);
        // FEXTRA is a little-endian length of 5 followed by five bytes; FNAME "guide" and FCOMMENT
        // "com" each end in a zero byte.
        byte[] fields = {5, 0, 1, 2, 3, 4, 5, 'g', 'u', 'i', 'd', 'e', 0, 'c', 'o', 'm', 0};
        byte[] headed = new byte[plain.length + fields.length];
        // The fields go between the 10-byte header and the deflate body, the order in which the
        // flags require them.
        System.arraycopy(plain, 0, headed, 0, 10);
        System.arraycopy(fields, 0, headed, 10, fields.length);
        System.arraycopy(plain, 10, headed, 10 + fields.length, plain.length - 10);
        headed[3] = 4 | 8 | 16; // FEXTRA, FNAME, FCOMMENT
        assertArrayEquals(data, GzipInflater.decompress(headed));
    }

    @Test
    public void rejectsWrongMagicTruncatedBodyAndForgedSize() throws IOException {
        byte[] good = gzip(text(200), Deflater.DEFAULT_COMPRESSION);
        byte[] wrongMagic = good.clone();
        wrongMagic[1] = (byte) 0x8c;
        byte[] truncated = Arrays.copyOf(good, good.length / 2);
        byte[] forged = good.clone();
        // The last byte is the high byte of ISIZE, so the size claims at least 0x7F000000 bytes.
        forged[forged.length - 1] = 0x7f; // claims more than deflate can give
        byte[] shortened = good.clone();
        // Lowers the low byte of ISIZE by 10, so the size no longer matches what the body inflates
        // to.
        shortened[shortened.length - 4] -= 10; // claims less than the body holds
        for (byte[] bad : new byte[][] {wrongMagic, truncated, forged, shortened}) {
            try {
                GzipInflater.decompress(bad);
                fail("no IOException");
            } catch (IOException expected) {
                // as documented
            }
        }
    }
}
