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
                DataInputStream offsetStream = new DataInputStream(ResourceLoader2.class.getResourceAsStream(resourcePath));
                offsets = new int[offsetStream.readInt()];
                int sizes = (offsets.length << 2) + 4;
                for(int i = 0; i < offsets.length; i++) {
                    offsets[i] = offsetStream.readInt() + sizes;
                }
                offsetStream.close();
            } catch(Exception ex) {
                return;
            }
        }
    }

    private static byte[] readEntry(int id) {
        readOffsets();
        byte data[] = new byte[1];
        try {
            DataInputStream currentStream = new DataInputStream(ResourceLoader2.class.getResourceAsStream(resourcePath));
            int resourceSize = offsets[id + 1] - offsets[id];
            int offset = offsets[id];
            data = new byte[resourceSize];
            currentStream.skipBytes(offset);
            currentStream.readFully(data);
            currentStream.close();
        } catch(Exception ex) {
        }
        loadCount++;
        return data;
    }

    public static Image loadImage(int index) {
        readOffsets();
        Image im = Image.createImage(1, 1);
        try {
            byte keywordsData[] = readEntry(index);
            im = Image.createImage(keywordsData, 0, keywordsData.length);
        } catch(Exception ex) {
        }

        loadCount++;
        return im;
    }
}
