/*
 * Checks that a Packet turns into bytes as its code byte followed by what was written to it, and
 * that a received array splits back into that code and a readable payload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/** The frame body: code byte first, then the payload. */
public class PacketTest {
    @Test
    public void toBytesPutsTheCodeFirst() {
        Packet packet = new Packet(108);
        packet.writeByte(9);
        packet.writeInt(7);
        assertArrayEquals(new byte[]{108, 9, 0, 0, 0, 7}, packet.toBytes());
        assertArrayEquals(new byte[]{100}, new Packet(100).toBytes());
    }

    @Test
    public void anIncomingArraySplitsIntoCodeAndPayload() throws IOException {
        // Past the code and the byte 1, the bytes 0, 2 form the length prefix that readUTF reads
        // before the two characters.
        Packet packet = new Packet(new byte[]{-36, 1, 0, 2, 'o', 'k'});
        assertEquals(-36, packet.opcode);
        assertEquals(1, packet.getInput().readByte());
        assertEquals("ok", packet.getInput().readUTF());
        assertEquals(0, packet.getInput().available());
    }
}
