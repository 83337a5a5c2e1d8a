// Encrypts and decrypts data with a TEA-style block cipher keyed from a 64-bit seed

public final class Clock {

    /** 4-word encryption key derived from the seed. */
    private int[] key = new int[4];

    /**
     * Both 8-byte halves of the key buffer hold the seed in big-endian order, and each group of
     * four is read little-endian, so key[2] equals key[0] and key[3] equals key[1]. Example: seed
     * 0x0102030405060708 gives key[0] 0x04030201 and key[1] 0x08070605.
     */
    public Clock(long seed) {
        byte[] keyBytes = new byte[16];
        keyBytes[0] = (byte)(int)(0xffL & seed >> 56);
        keyBytes[1] = (byte)(int)(0xffL & seed >> 48);
        keyBytes[2] = (byte)(int)(0xffL & seed >> 40);
        keyBytes[3] = (byte)(int)(0xffL & seed >> 32);
        keyBytes[4] = (byte)(int)(0xffL & seed >> 24);
        keyBytes[5] = (byte)(int)(0xffL & seed >> 16);
        keyBytes[6] = (byte)(int)(0xffL & seed >> 8);
        keyBytes[7] = (byte)(int)(0xffL & seed);
        keyBytes[8] = (byte)(int)(0xffL & seed >> 56);
        keyBytes[9] = (byte)(int)(0xffL & seed >> 48);
        keyBytes[10] = (byte)(int)(0xffL & seed >> 40);
        keyBytes[11] = (byte)(int)(0xffL & seed >> 32);
        keyBytes[12] = (byte)(int)(0xffL & seed >> 24);
        keyBytes[13] = (byte)(int)(0xffL & seed >> 16);
        keyBytes[14] = (byte)(int)(0xffL & seed >> 8);
        keyBytes[15] = (byte)(int)(0xffL & seed);

        int offset = 0;
        for (int i = 0; i < 4; i++) {
            key[i] = keyBytes[offset++] & 0xff |
                    (keyBytes[offset++] & 0xff) << 8 |
                    (keyBytes[offset++] & 0xff) << 16 |
                    (keyBytes[offset++] & 0xff) << 24;
        }
    }

    /** Encrypts the given byte array; the first four output bytes hold the plain data length. */
    public final byte[] encrypt(byte[] data) {
        // One length word plus two words per started 8-byte block: 10 bytes need 2 blocks, giving
        // 5 words and 20 output bytes.
        int[] words = new int[((data.length >> 3) + (data.length % 8 == 0 ? 0 : 1) << 1) + 1];
        // The length word stays unencrypted; decrypt reads it back to drop the zero padding of the
        // last block.
        words[0] = data.length;
        packBytes(data, words, 1);

        // The word count is 2n+1, so pairs start at index 1 and never run past the end; each pair
        // is enciphered on its own with the same key.
        if (words.length % 2 == 1) {
            for (int i = 1; i < words.length; i += 2) {
                int rounds = 32;
                int v0 = words[i];
                int v1 = words[i + 1];
                int sum = 0;
                while (rounds-- > 0) {
                    // sum grows by -1640531527 per round, for 32 rounds per pair.
                    sum -= 1640531527;
                    v0 += ((v1 << 4) + key[0] ^ v1) + (sum ^ v1 >>> 5) + key[1];
                    v1 += ((v0 << 4) + key[2] ^ v0) + (sum ^ v0 >>> 5) + key[3];
                }
                words[i] = v0;
                words[i + 1] = v1;
            }
        }

        // Words are written back big-endian, so the first four output bytes are the plain length.
        return unpackBytes(words, 0, words.length << 2);
    }

    /** Decrypts the given byte array and returns the plaintext, or null if the input has the wrong size. */
    public final byte[] decrypt(byte[] data) {
        // Accepts only sizes of 4 times an odd word count, the shape encrypt produces; anything
        // else returns null.
        if (data.length % 4 == 0 && (data.length >> 2) % 2 == 1) {
            int[] words = new int[data.length >> 2];
            packBytes(data, words, 0);

            if (words.length % 2 == 1) {
                for (int i = 1; i < words.length; i += 2) {
                    int rounds = 32;
                    int v0 = words[i];
                    int v1 = words[i + 1];
                    // Starts from the sum encrypt reaches after 32 rounds (32 × -1640531527
                    // wrapped to 32 bits) and undoes each round in reverse order, v1 before v0.
                    int sum = -957401312;
                    while (rounds-- > 0) {
                        v1 -= ((v0 << 4) + key[2] ^ v0) + (sum ^ v0 >>> 5) + key[3];
                        v0 -= ((v1 << 4) + key[0] ^ v1) + (sum ^ v1 >>> 5) + key[1];
                        sum += 1640531527;
                    }
                    words[i] = v0;
                    words[i + 1] = v1;
                }
            }
            // Trims to the stored length; unpackBytes gives null if that length exceeds the
            // payload words.
            return unpackBytes(words, 1, words[0]);
        }
        return null;
    }

    /** Packs a byte array into a 32-bit integer array starting at the given offset. */
    private static void packBytes(byte[] bytes, int[] ints, int offset) {
        // Packs big-endian, four bytes per int from ints[offset]; a trailing partial word keeps
        // zeros in its low bytes. Example: bytes 01 02 03 04 05 give 0x01020304 then 0x05000000.
        if (offset + (bytes.length >> 2) <= ints.length) {
            int i = 0;
            int j = 24;
            ints[offset] = 0;
            while (i < bytes.length) {
                ints[offset] |= (bytes[i] & 0xff) << j;
                j = j == 0 ? 24 : j - 8;
                // The next word is cleared only if it exists, so finishing on a full word does not
                // step past the array.
                if (j == 24 && ++offset < ints.length) {
                    ints[offset] = 0;
                }
                i++;
            }
        }
    }

    /** Unpacks big-endian integers from the given offset into a byte array of the given length. */
    private static byte[] unpackBytes(int[] ints, int offset, int length) {
        // Shift binds looser than subtraction, so this compares length with (ints.length - offset)
        // * 4 available bytes.
        if (length <= ints.length - offset << 2) {
            byte[] bytes = new byte[length];
            int i = 0;
            for (int j = 0; j < bytes.length; j++) {
                // Bytes come from the high end of each word: i = 0 shifts by 24, i = 3 by 0.
                bytes[j] = (byte)(ints[offset] >> 24 - (i << 3));
                if (++i == 4) {
                    i = 0;
                    offset++;
                }
            }
            return bytes;
        }
        return null;
    }
}
