/*
 * Frames a network message as a one-byte code followed by a payload. Outgoing packets are built
 * with the int constructors and filled through getOutput or the write helpers, which create an
 * in-memory buffer on first use. toBytes then flattens them with the code in front. Incoming
 * packets come from the byte[] constructor, which splits off the first byte as the code and
 * exposes the rest through getInput. close releases whichever streams exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    /** The packet's code (its first byte). */
    public int opcode;
    /** Buffer that collects an outgoing packet. */
    private ByteArrayOutputStream buffer;
    /** Data stream that writes an outgoing packet. */
    private DataOutputStream outputStream;
    /** Data stream that reads an incoming packet. */
    private DataInputStream inputStream;
    public boolean encrypted = true;
    
    public static boolean verbose = false;
    public static boolean pending;

    /**
     * Creates a packet with the given code.
     */    
    public Packet(int code) {
        // Delegates to the two-argument form; code becomes the opcode.
        this(code, true);
    }

    public Packet(int code, boolean encrypt) {
        // No buffer or stream exists until getOutput is first called, so a packet that is never
        // written to stays a bare code. The flag is not read: every packet is sent encrypted.
        opcode = code;
        encrypted = true;
    }

    /**
     * Creates a packet from received data.
     * 
     * @param data the array the packet is made from
     */    
    public Packet(byte[] data) {
        // A new array for the payload
        byte[] temp = new byte[data.length - 1];
        // Copies the payload into it
        System.arraycopy(data, 1, temp, 0, temp.length);
        // data[0] is sign-extended, so a code byte of 0x80 or above gives a negative opcode; an
        // empty array fails before this point because temp's length would be -1.
        opcode = data[0];
        // Puts the payload into the input stream
        inputStream = new DataInputStream(new ByteArrayInputStream(temp));
    }

    /**
     * Turns the packet into an array to send over the network.
     * 
     * @return the bytes to send to the server
     */
    public final byte[] toBytes() {
        // With nothing written the packet is just its code byte, e.g. new Packet(100).toBytes()
        // gives a one-element array.
        if (buffer == null) {
            return new byte[]{ (byte) opcode };
        }        
        // A payload of n bytes gives an n+1 array, e.g. opcode 108 after writeInt(7) yields 108,
        // 0, 0, 0, 7; the (byte) cast keeps only the low eight bits of the code.
        byte[] payload = buffer.toByteArray();
        byte[] result = new byte[payload.length + 1];
        // Sets the packet code
        result[0] = (byte) opcode;
        // Copies the payload into the result
        System.arraycopy(payload, 0, result, 1, payload.length);
        return result;
    }

    /**
     * The packet's input stream.
     * 
     * Returns the input data stream; null if the packet was not made from
     * received data.
     */
    public final DataInputStream getInput() {
        // Null for packets built with the int constructors; every call returns the same stream, so
        // successive reads continue where the previous one stopped.
        return inputStream;
    }

    /**
     * The packet's output data stream.
     * 
     * The {@link DataOutputStream} made on the first call is kept in a field of the
     * class and returned to the caller
     * @return {@link DataOutputStream}
     */
    public final DataOutputStream getOutput() {
        // Buffer and stream are created together and reused, so toBytes sees everything written
        // through any earlier call.
        if (buffer == null) {
            buffer = new ByteArrayOutputStream(); 
            outputStream = new DataOutputStream(buffer);
        }
        return outputStream;
    }

    /**
     * Writes a byte to the output stream.
     */
    public final void writeByte(int b) {
        try {
            // Any IOException is discarded, so callers get no failure signal from these helpers.
            getOutput().writeByte(b);
        } catch (IOException e) {
        }
    }

    /**
     * Writes a string to the output stream.
     */
    public final void writeUTF(String s) {
        try {
            // writeUTF prefixes the string with a two-byte length, which readUTF on the reading
            // side expects; null is written as an empty string, so it never throws.
            getOutput().writeUTF(s == null ? "" : s);
        } catch (IOException e) {
        }
    }

    /**
     * Writes an int to the output stream.
     */
    public final void writeInt(int i) {
        // Writes four bytes, high byte first.
        try {
            getOutput().writeInt(i);
        } catch (IOException e) {
        }
    }

    /**
     * Closes the input and output streams.
     */
    public final void close() {
        try {
            // Either stream may be absent: incoming packets have no output and outgoing ones no
            // input; a close error is discarded.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
        }
    }


    /** Writes a short to the output stream. */
    public final void writeShort(int v) {
        try {
            getOutput().writeShort(v);
        } catch (IOException e) {
        }
    }

}
