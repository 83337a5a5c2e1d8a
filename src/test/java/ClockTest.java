/*
 * Checks the frame cipher with one fixed 64-bit key. The output is a 4-byte prefix plus the input
 * padded to a multiple of 8, so 16 bytes give 20 and 5 give 12. Sizes that are not 4 plus a
 * multiple of 8, such as 10 or 8, decrypt to null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The cipher that every encrypted frame of the game socket goes through. */
public class ClockTest {
    private final Clock clock = new Clock(0x0102030405060708L);

    @Test
    public void encryptThenDecryptGivesTheBytesBack() {
        byte[] whole = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        byte[] padded = {(byte) 0xff, 0, 42, -7, 100};
        byte[] sealed = clock.encrypt(whole);
        assertEquals(4 + 16, sealed.length);
        assertArrayEquals(whole, clock.decrypt(sealed));
        sealed = clock.encrypt(padded);
        assertEquals(4 + 8, sealed.length);
        // A second Clock with the same key decrypts it too.
        assertArrayEquals(padded, new Clock(0x0102030405060708L).decrypt(sealed));
    }

    @Test
    public void decryptRefusesAnInputOfTheWrongSize() {
        assertNull(clock.decrypt(new byte[10]));
        assertNull(clock.decrypt(new byte[8]));
    }
}
