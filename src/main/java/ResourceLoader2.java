/*
 * Reads indexed entries from one packed resource file and decodes them as images. The file starts
 * with an int count and then count int offsets measured from the end of that header. readOffsets
 * caches the absolute offsets once per path, and setResourcePath drops the cache so the next read
 * reloads it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader2 {
    
    private static byte[] cache = null;
    private static int[] offsets;
    private static String resourcePath;
    private static int loadCount = 0;

    public static void setResourcePath(String path) {
        offsets = null;
        resourcePath = path;
    }

    /**
     * Switches path for one load and then restores the previous path, which also drops the offset
     * cache so the old file's header is read again.
     */
    public static Image loadImageFrom(String path,int index)
    {
        String currentPath = resourcePath;
        setResourcePath(path);
        Image im = loadImage(index);
        setResourcePath(currentPath);
        return im;
    }
    
    private static void readOffsets() {
        if(offsets == null) {
            try {
                DataInputStream in = new DataInputStream(ResourceLoader2.class.getResourceAsStream(resourcePath));
                offsets = new int[in.readInt()];
                // The header is 4 bytes for the count plus 4 per offset; 3 entries give 16, so a
                // stored offset of 0 becomes absolute 16.
                int headerSize = (offsets.length << 2) + 4;
                for(int i = 0; i < offsets.length; i++) {
                    offsets[i] = in.readInt() + headerSize;
                }
                in.close();
            } catch(Exception ex) {
                return;
            }
        }
    }

    private static byte[] readEntry(int index) {
        readOffsets();
        byte data[] = new byte[1];
        try {
            DataInputStream in = new DataInputStream(ResourceLoader2.class.getResourceAsStream(resourcePath));
            // Size is the gap to the next offset, so index must be below count minus one. Any
            // failure leaves the one-byte placeholder array.
            int resourceSize = offsets[index + 1] - offsets[index];
            int offset = offsets[index];
            data = new byte[resourceSize];
            in.skipBytes(offset);
            in.readFully(data);
            in.close();
        } catch(Exception ex) {
        }
        loadCount++;
        return data;
    }

    public static Image loadImage(int index) {
        readOffsets();
        Image im = Image.createImage(1, 1);
        try {
            byte data[] = readEntry(index);
            im = Image.createImage(data, 0, data.length);
        } catch(Exception ex) {
        }

        loadCount++;
        return im;
    }
}
