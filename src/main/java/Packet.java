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
    /** Код пакета (первый байт) */
    public int opcode;
    /** Буфер для формирования исходящего пакета */
    private ByteArrayOutputStream buffer;
    /** Поток данных для формирования исходящего пакета */
    private DataOutputStream outputStream;
    /** Поток данных для чтения входящих пакетов */
    private DataInputStream inputStream;
    public boolean ready = true;
    
    public static boolean verbose = false;
    public static boolean pending;

    /**
     * Создание пакета с указанным кодом
     */    
    public Packet(int port) {
        // Delegates to the two-argument form; port becomes the opcode.
        this(port, true);
    }

    public Packet(int port, boolean server) {
        // No buffer or stream exists until getOutput is first called, so a packet that is never
        // written to stays a bare code.
        opcode = port;
        ready = true;
    }

    /**
     * Создание пакета на основе массива данных
     * 
     * @param data массив, из которого создается пакет
     */    
    public Packet(byte[] data) {
        // Создание нового массива для данных
        byte[] temp = new byte[data.length - 1];
        // Копирование данных в массив
        System.arraycopy(data, 1, temp, 0, temp.length);
        // data[0] is sign-extended, so a code byte of 0x80 or above gives a negative opcode; an
        // empty array fails before this point because temp's length would be -1.
        opcode = data[0];
        // Помещение новых данных в поток
        inputStream = new DataInputStream(new ByteArrayInputStream(temp));
    }

    /**
     * Преобразование пакета в массив для передачи по сети
     * 
     * @return массив байт, который нужно отправить серверу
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
        // Установка кода пакета
        result[0] = (byte) opcode;
        // Копирование данных в итоговый буфер
        System.arraycopy(payload, 0, result, 1, payload.length);
        return result;
    }

    /**
     * Доступ к потоку ввода пакета
     * 
     * Возвращает поток данных ввода; null, если пакет создан не из
     * полученных данных.
     */
    public final DataInputStream getInput() {
        // Null for packets built with the int constructors; every call returns the same stream, so
        // successive reads continue where the previous one stopped.
        return inputStream;
    }

    /**
     * Доступ к потоку данных вывода пакета
     * 
     * При первом вызове метода полученный в результате объект {@link DataOutputStream}
     * сохраняется во внутренней переменной класса и возвращается вызывающему методу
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
     * Записывает в поток вывода байт
     */
    public final void writeByte(int b) {
        try {
            // Any IOException is discarded, so callers get no failure signal from these helpers.
            getOutput().writeByte(b);
        } catch (IOException e) {
        }
    }

    /**
     * Записывает в поток вывода строку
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
     * Записывает в поток вывода целое число
     */
    public final void writeInt(int i) {
        // Writes four bytes, high byte first.
        try {
            getOutput().writeInt(i);
        } catch (IOException e) {
        }
    }

    /**
     * Закрывает потоки ввода-вывода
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


    /** Записывает в поток вывода короткое целое */
    public final void writeShort(int v) {
        try {
            getOutput().writeShort(v);
        } catch (IOException e) {
        }
    }

}
