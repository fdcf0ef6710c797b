package com.melterix;

/**
 * Single-byte Windows-1251 text: the encoding of the font sheets' glyph order, the .ini files and
 * the listing bodies. ASCII stays as is, 0xC0..0xFF are А..я, and 0x80..0xBF come from HIGH_CHARS;
 * a char with no byte becomes '?'.
 */
public class ByteCodec {

    /** Chars of bytes 0x80..0xBF; 0xA8 is Ё and 0xB8 is ё. */
    private static final String HIGH_CHARS =
        "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f"
        + "\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014?\u2122\u0459\u203a\u045a\u045c\u045b\u045f"
        + "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407"
        + "\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";

    public byte[] encode(String text) {
        int len = text.length();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int code;
            if (ch < 0x80) {
                code = ch;
            } else if (ch >= '\u0410' && ch <= '\u044f') {
                code = ch - 0x0410 + 0xC0;
            } else {
                int index = HIGH_CHARS.indexOf(ch);
                code = index > -1 ? 0x80 + index : '?';
            }
            bytes[i] = (byte) code;
        }
        return bytes;
    }

    public String decode(byte[] bytes) {
        StringBuffer text = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int code = bytes[i] & 0xFF;
            if (code < 0x80) {
                text.append((char) code);
            } else if (code >= 0xC0) {
                text.append((char) (code - 0xC0 + 0x0410));
            } else {
                text.append(HIGH_CHARS.charAt(code - 0x80));
            }
        }
        return text.toString();
    }
}
