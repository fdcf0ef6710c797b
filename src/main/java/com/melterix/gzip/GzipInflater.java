/*
 * Inflates a whole gzip byte array in memory with one static call. decompress skips the gzip
 * header, sizes the output from the trailing length field, loads the deflate tables and hands each
 * block to storedBlock, fixedBlock or dynamicBlock. These share one bit cursor through readBits
 * and decodeSymbol and decode with Huffman trees that buildHuffmanTable stores as flat int arrays.
 * All state is static, so calls must not overlap, and the finally block resets it after each call.
 */
package com.melterix.gzip;

import java.io.IOException;

public class GzipInflater {
    private static final int FLAG_FTEXT = 1;
    private static final int FLAG_FHCRC = 2;
    private static final int FLAG_FEXTRA = 4;
    private static final int FLAG_FNAME = 8;
    private static final int FLAG_FCOMMENT = 16;

    private static final int BLOCK_STORED = 0;
    private static final int BLOCK_FIXED = 1;
    private static final int BLOCK_DYNAMIC = 2;
    private static final int BLOCK_RESERVED = 3;

    private static final int REPEAT_PREV_CODE = 16;
    private static final int FIXED_LITERAL_MAX = 287;
    private static final int FIXED_DISTANCE_MAX = 31;
    private static final int CODE_LENGTH_MAX_INDEX = 18;
    private static final int END_OF_BLOCK = 256;
    // Deflate cannot expand one byte of compressed data into more than 1032 bytes
    private static final long MAX_DEFLATE_RATIO = 1032L;

    /**
     * Bit cursor: inputPos is the next unread byte, bitBuffer the byte being consumed and bitCount
     * how many of its low bits are used; a bitCount of 0 makes the next read load a fresh byte.
     */
    private static byte[] input;
    private static int inputPos;
    private static int bitBuffer;
    private static int bitCount;
    private static byte[] output;
    private static int outputPos;
    private static byte[] lengthExtraBits;
    private static short[] lengthBase;
    private static byte[] distExtraBits;
    private static short[] distBase;
    private static byte[] codeLengthOrder;

    public static byte[] decompress(byte[] aInput) throws IOException {
        try {
            input = aInput;
            // Bytes are read low first, so the ID bytes 0x1f, 0x8b arrive as 0x8b1f; the next byte
            // must be 8, the deflate method.
            if (readBits(16) != 0x8b1f || readBits(8) != 8) {
                throw new IOException("Invalid GZIP format");
            }
            int flags = readBits(8);

            // Skips the four-byte modification time and the extra-flags and OS bytes.
            inputPos += 6;

            if ((flags & FLAG_FEXTRA) != 0) {
                inputPos += readBits(16);
            }

            if ((flags & FLAG_FNAME) != 0) {
                while (input[inputPos++] != 0);
            }

            if ((flags & FLAG_FCOMMENT) != 0) {
                while (input[inputPos++] != 0);
            }

            if ((flags & FLAG_FHCRC) != 0) {
                inputPos += 2;
            }

            // The output size sits in the last four bytes, little-endian; the cursor jumps there
            // and back. All header reads were whole bytes, so bitCount is 0 again and the jump
            // loses no bits.
            int lastPos = inputPos;
            inputPos = input.length - 4;

            int outLen = readBits(16) | (readBits(16) << 16);
            // A size that reads as negative (2^31 or more) or exceeds 1032 times the input length
            // is refused before allocating.
            if (outLen < 0 || (long) outLen > (long) input.length * MAX_DEFLATE_RATIO) {
                throw new IOException("Invalid GZIP format");
            }
            output = new byte[outLen];
            inputPos = lastPos;

            // Length symbol 257 + k means lengthBase[k] plus lengthExtraBits[k] extra bits, and
            // distance symbol k works the same way with distBase and distExtraBits.
            lengthExtraBits = new byte[]{0,0,0,0,0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,0,99,99};
            lengthBase = new short[]{3,4,5,6,7,8,9,10,11,13,15,17,19,23,27,31,35,43,51,59,67,83,99,115,131,163,195,227,258,0,0};
            distExtraBits = new byte[]{0,0,0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,11,11,12,12,13,13};
            distBase = new short[]{1,2,3,4,5,7,9,13,17,25,33,49,65,97,129,193,257,385,513,769,1025,1537,2049,3073,4097,6145,8193,12289,16385,24577};
            codeLengthOrder = new byte[]{0x10,0x11,0x12,0,8,7,9,6,10,5,11,4,12,3,13,2,14,1,15};

            int lastBlock;
            do {
                lastBlock = readBits(1);
                int blockType = readBits(2);
                if (blockType == BLOCK_STORED) {
                    storedBlock();
                } else if (blockType == BLOCK_FIXED) {
                    fixedBlock();
                } else if (blockType == BLOCK_DYNAMIC) {
                    dynamicBlock();
                } else {
                    throw new IOException("Invalid GZIP block");
                }
            } while (lastBlock == 0);

            return output;
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Invalid GZIP data");
        } finally {
            outputPos = 0;
            bitCount = 0;
            bitBuffer = 0;
            inputPos = 0;
            codeLengthOrder = null;
            distExtraBits = null;
            lengthExtraBits = null;
            output = null;
            input = null;
            distBase = null;
            lengthBase = null;
        }
    }

    private static void storedBlock() {
        // A stored block begins on a byte boundary; zeroing bitCount drops the unused bits of the
        // current byte, which inputPos has already passed. The second 16-bit word read below is
        // the complement of the length and is skipped.
        bitCount = 0;
        int len = readBits(16);
        readBits(16);
        System.arraycopy(input, inputPos, output, outputPos, len);
        inputPos += len;
        outputPos += len;
    }

    private static void fixedBlock() {
        // The fixed lengths deflate defines: 8 bits for 0-143, 9 for 144-255, 7 for 256-279 and 8
        // for 280-287, with 5 bits for every distance code.
        byte[] lengths = new byte[288];
        int i;

        for(i=0;i<144;i++) lengths[i] = 8;
        for(;i<256;i++) lengths[i] = 9;
        for(;i<280;i++) lengths[i] = 7;
        for(;i<288;i++) lengths[i] = 8;

        int[] literalTable = buildHuffmanTable(lengths, FIXED_LITERAL_MAX);

        byte[] distLengths = new byte[32];
        for(i=0;i<distLengths.length;i++) {
            distLengths[i] = 5;
        }

        int[] distTable = buildHuffmanTable(distLengths, FIXED_DISTANCE_MAX);

        inflateCodes(literalTable, distTable);
    }

    private static void dynamicBlock() {
        int numLiteralCodes = readBits(5) + 257;
        int numDistCodes = readBits(5) + 1;
        int numCodeLengthCodes = readBits(4) + 4;

        byte[] codeLengthLengths = new byte[CODE_LENGTH_MAX_INDEX + 1];
        // Three bits each, in codeLengthOrder; entries not listed stay 0 and get no code.
        for(int i=0;i<numCodeLengthCodes;i++) {
            codeLengthLengths[codeLengthOrder[i]] = (byte)readBits(3);
        }

        int[] codeLengthTable = buildHuffmanTable(codeLengthLengths, CODE_LENGTH_MAX_INDEX);

        // Literal/length and distance code lengths are one sequence, so a repeat may run from one
        // into the other; it is split after reading.
        byte[] allLengths = readCodeLengths(codeLengthTable, numLiteralCodes + numDistCodes);
        byte[] lengths = new byte[numLiteralCodes];
        System.arraycopy(allLengths, 0, lengths, 0, numLiteralCodes);
        int[] literalTable = buildHuffmanTable(lengths, numLiteralCodes - 1);
        lengths = new byte[numDistCodes];
        System.arraycopy(allLengths, numLiteralCodes, lengths, 0, numDistCodes);
        int[] distTable = buildHuffmanTable(lengths, numDistCodes - 1);

        inflateCodes(literalTable, distTable);
    }

    /**
     * Below 256 is a literal byte, 256 ends the block and above 256 starts a copy; symbol 265 is
     * index 8, base 11 plus one extra bit, so its length is 11 or 12.
     */
    private static void inflateCodes(int[] literalTable, int[] distTable) {
        for(;;) {
            int symbol = decodeSymbol(literalTable);

            if (symbol == END_OF_BLOCK) {
                break;
            } else if (symbol > END_OF_BLOCK) {
                symbol -= 257; // Subtract 257 to get the index into the length tables
                int length = lengthBase[symbol];
                byte bits = lengthExtraBits[symbol];

                if (bits > 0) {
                    length += readBits(bits);
                }

                symbol = decodeSymbol(distTable);
                int distance = distBase[symbol];
                bits = distExtraBits[symbol];

                if (bits > 0) {
                    distance += readBits(bits);
                }
                int start = outputPos - distance;

                // Copying byte by byte lets the source overlap the bytes being written: distance 1
                // with length 4 repeats the last byte four times.
                for(int i=0;i<length;i++) {
                    output[outputPos++] = output[start + i];
                }
            } else {
                output[outputPos++] = (byte)symbol;
            }
        }
    }

    /**
     * The first stream bit becomes the lowest result bit. Reading 6 bits with bitCount 5: the
     * three bits left in the current byte form bits 0-2, the next byte is loaded at shift 3,
     * bitCount becomes (5 + 6) & 7 = 3, and the mask keeps six bits.
     */
    private static int readBits(int numBits) {
        int result;
        if (bitCount == 0) { // Starting on a fresh byte?
            bitBuffer = input[inputPos++] & 0xff;
            result = bitBuffer;
        } else { // Not starting on a fresh byte, keep the bits already in the bit buffer
            result = bitBuffer >> bitCount;
        }

        for(int shift=8-bitCount;shift < numBits;shift += 8) {
            bitBuffer = input[inputPos++] & 0xff;
            result |= bitBuffer << shift;
        }

        bitCount = (bitCount + numBits) & 0x7;
        return result & ((1 << numBits) - 1);
    }

    /**
     * Starts at the root, table[0], and takes one bit per step: the upper 16 bits of a node index
     * its child for bit 0 and the lower 16 bits its child for bit 1. A negative entry is a leaf
     * with the symbol in its low 16 bits. It shares the cursor with readBits, so the two can be
     * mixed.
     */
    private static int decodeSymbol(int[] table) {
        int walker = table[0];
        while (walker >= 0) { // Walk tree until we hit a code
            if (bitCount == 0) { // No bits left, read a new byte
                bitBuffer = input[inputPos++] & 0xff;
            }
            walker = ((bitBuffer & (1 << bitCount)) == 0) ? table[walker >> 16] : table[walker & 0xffff];
            bitCount = (bitCount + 1) & 0x7;
        }
        return walker & 0xffff;
    }

    /**
     * Canonical Huffman codes: codes of one length are consecutive, assigned in symbol order.
     * Lengths 2, 1, 3, 3 give nextCode 0, 2 and 6 for lengths 1 to 3, so symbol 1 gets 0, symbol 0
     * gets 10, and symbols 2 and 3 get 110 and 111.
     */
    private static int[] buildHuffmanTable(byte[] codeLengths, int maxCode) {
        int[] itemCounts = new int[17];
        for(int i=0;i<codeLengths.length;i++) {
            itemCounts[codeLengths[i]]++;
        }

        itemCounts[0] = 0;
        int code = 0;
        int[] nextCode = new int[17];
        for(int i=1;i<=16;i++) {
            code = (code + itemCounts[i - 1]) << 1;
            nextCode[i] = code;
        }

        // Nodes are handed out from 1, because a child index of 0 marks a missing child; the root
        // at 0 is never a child.
        int[] table = new int[(maxCode << 1) + 16];
        int nextTreeNode = 1;

        for(int i=0;i<=maxCode;i++) {
            byte len = codeLengths[i];
            if (len != 0) {
                code = nextCode[len]++;

                int treeNode = 0;
                int bitNum = len - 1;
                while(bitNum >= 0) {
                    // Bits are taken from the top of the code down, in the order deflate sends
                    // Huffman code bits.
                    int bit = code & (1 << bitNum);
                    if (bit == 0) {
                        int nextTreeLeaf = table[treeNode] >> 16;
                        if (nextTreeLeaf == 0) {
                            table[treeNode] |= nextTreeNode << 16;
                            treeNode = nextTreeNode++;
                        } else {
                            treeNode = nextTreeLeaf;
                        }
                    } else {
                        int nextTreeLeaf = table[treeNode] & 0xffff;
                        if (nextTreeLeaf == 0) {
                            table[treeNode] |= nextTreeNode;
                            treeNode = nextTreeNode++;
                        } else {
                            treeNode = nextTreeLeaf;
                        }
                    }
                    bitNum--;
                }
                table[treeNode] = 0x80000000 | i;
            }
        }

        return table;
    }

    /**
     * 0-15 are lengths, 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros and 18
     * writes 11-138 zeros; after an 8, symbol 16 with extra bits 01 adds four more 8s. A run past
     * total throws, which decompress reports as IOException.
     */
    private static byte[] readCodeLengths(int[] table, int total) {
        byte[] lengths = new byte[total];
        int next = 0;
        int prevLen = 0;

        while (next < lengths.length) {
            int symbol = decodeSymbol(table);

            if (symbol >= REPEAT_PREV_CODE) {
                int i = 0;
                int len = 0;
                if (symbol == REPEAT_PREV_CODE) {
                    len = prevLen;
                    i = 3 + readBits(2);
                } else if (symbol == 0x11) {
                    i = 3 + readBits(3);
                } else {
                    i = 11 + readBits(7);
                }
                for(;i>0;i--) {
                    lengths[next++] = (byte)len;
                }
                // The repeated length counts as the previous length
                symbol = len;
            } else if (symbol != 0) {
                lengths[next++] = (byte)symbol;
            } else {
                // Zero needs no write, since the new array already holds 0.
                next++;
            }

            prevLen = symbol;
        }
        return lengths;
    }
}
