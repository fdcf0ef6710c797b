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
        Random random = new Random(7);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < words; i++) {
            text.append("^|2026-12-17|").append(random.nextInt(24)).append(':').append(random.nextInt(60))
                .append(" Передача ").append((char) ('А' + random.nextInt(32))).append('|');
        }
        return text.toString().getBytes(java.nio.charset.Charset.forName("windows-1251"));
    }

    private static int firstBlockType(byte[] gzip) {
        return (gzip[10] >> 1) & 3;
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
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
        assertArrayEquals(new byte[0], GzipInflater.decompress(gzip(new byte[0], Deflater.DEFAULT_COMPRESSION)));
    }

    @Test
    public void skipsExtraNameAndCommentHeaders() throws IOException {
        byte[] data = text(200);
        byte[] plain = gzip(data, Deflater.DEFAULT_COMPRESSION);
        byte[] fields = {5, 0, 1, 2, 3, 4, 5, 'g', 'u', 'i', 'd', 'e', 0, 'c', 'o', 'm', 0};
        byte[] headed = new byte[plain.length + fields.length];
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
        forged[forged.length - 1] = 0x7f; // claims more than deflate can give
        byte[] shortened = good.clone();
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
