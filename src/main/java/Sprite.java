/*
 * Holds the position, size and image of an on-screen game object with a diamond-shaped footprint,
 * and also parses server packets that open menu screens. The constructors set kind and selectable;
 * updateBounds then derives the half sizes and area that containsPoint and drawSelection use.
 * drawIcon anchors the image by its bottom centre at (x, y), and paint and paintLabel route to
 * drawIcon and drawSelection for subclasses to override. The static handlePacket reads a command
 * byte and a sub-code byte, then that screen's fields in order, and hands them to
 * FriendMenu.instance or an OptionPanel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Class quản lý các đối tượng đồ họa xuất hiện trong game
public class Sprite {
    //Toạ độ và kích thước của đối tượng
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;            
    /**
     * Product of halfWidth and halfHeight, set by updateBounds and used as the scale for the
     * diamond hit test.
     */
    public int area;
    /**
     * y + offsetY + halfHeight, the vertical middle of the footprint box, set by updateBounds.
     */
    public int depthY;
    public int halfWidth;
    public int halfHeight;
    
    //Ảnh đại diện của đối tượng
    public Image icon;
    
    //Loại đối tượng
    public byte kind;
    /**
     * Set to the same value as kind by Sprite(byte).
     */
    public byte spriteType;
    
    /**
     * 1 for kinds 1, 2, 4, 5 and 6, and 0 otherwise; the no-argument constructor leaves it 0.
     */
    public byte selectable;
    
    //Lệnh gắn với đối tượng
    public Command2 clickHandler;    

    //Hàm xử lý mã lệnh mạng do server gửi về
    public static void handlePacket(Packet packet) {
        // Any exception while reading, such as a truncated packet or a negative button count, ends
        // handling silently with no screen shown.
        try {
            // Every packet starts with a command byte and a sub-code byte. The remaining fields
            // are read in the exact order each case expects, so moving one read shifts every later
            // field.
            byte command = packet.getInput().readByte();
            byte data = packet.getInput().readByte();
            
            int id;
            String body;
            String message;
            byte closable;
            byte secondFlag;
            String title;
            String[] buttonLabels;
            int buttonCount;
            byte[] buttonValues;
            
            switch (command) {
                // Command 2 opens screens on FriendMenu.instance: sub-code 3 a text page, sub-code
                // 4 a screen of labelled buttons.
                case 0x02:
                    switch (data) {
                        case 0x03:
                            id = packet.getInput().readInt();
                            closable = packet.getInput().readByte();
                            int targetPage = packet.getInput().readInt();
                            
                            body = packet.getInput().readUTF();
                            message = packet.getInput().readUTF();
                            
                            int lineCount = packet.getInput().readInt();
                            String[] lines = readStrings(packet, lineCount);
                        	
                            Command2 pageCommand = null;
                            // A positive target page adds a page command with id 29: '>>>' when
                            // the target follows the current id, '<<<' when it comes before, so id
                            // 3 with target 2 shows '<<<'. Zero or less adds no page command.
                            if (targetPage > 0) {
                                String arrow = ">>>";
                                if (targetPage < id) {
                                    arrow = "<<<";
                                }

                                pageCommand = new Command2(29, arrow, FriendMenu.instance);
                                pageCommand.data = new Integer(targetPage);
                            }
                            FriendMenu.instance.showTextScreen(message, body, lines, null, pageCommand, null, closable != 0);
                            break;
                        case 0x04: {
                            id = packet.getInput().readInt();
                            closable = packet.getInput().readByte();
                            title = packet.getInput().readUTF();
                            
                            // The count is a signed byte, so at most 127 buttons fit. Each button
                            // is a UTF label followed by a byte value.
                            buttonCount = packet.getInput().readByte();
                            buttonLabels = new String[buttonCount];
                            buttonValues = new byte[buttonCount];
                            
                            for (int i = 0; i < buttonCount; ++i) {
                                buttonLabels[i] = packet.getInput().readUTF();
                                buttonValues[i] = packet.getInput().readByte();
                            }
                            FriendMenu.instance.showBinaryScreen(
                                    id,
                                    title,
                                    buttonLabels,
                                    buttonValues,
                                    closable != 0,
                                    Command2.CANCEL,
                                    new Command2(25, "Xong", FriendMenu.instance), null);
                            break;
                        }
                    }
                    break;
                // Command 1 covers a yes/no prompt (1), item lists (5 and 15) and an input screen
                // (9); other codes are ignored.
                case 0x01:
                    switch (data) {
                        case 0x01: {
                            // Any open dialog is closed before the prompt is read and shown.
                            AlertDialog.closeDialog();

                            int requestId = packet.getInput().readInt();

                            closable = packet.getInput().readByte();

                            //Đọc đoạn hội thoại
                            String text = packet.getInput().readUTF();

                            // Both commands carry the request id, so the answer is tied to the
                            // prompt that asked it.
                            Command2 acceptCommand = new Command2(LocalizedStrings.getLabel(245), new EnableAction(requestId));
                            Command2 declineCommand = new Command2(LocalizedStrings.getLabel(177), new DisableAction(requestId));

                            //Hiển thị lên màn hình
                            OptionPanel optionPanel = new OptionPanel(text, null, acceptCommand, declineCommand, 0);

                            // A nonzero closable byte lets the panel close on touch and marks it
                            // dismissed.
                            if (closable != 0) {
                                optionPanel.closeOnTouch = true;
                                optionPanel.dismissed = true;
                            }
                            optionPanel.show(false);
                            break;
                        }
                        case 0x05: {
                            int listId = packet.getInput().readInt();
                            closable = packet.getInput().readByte();
                            secondFlag = packet.getInput().readByte();
                            title = packet.getInput().readUTF();
                            int itemCount = packet.getInput().readInt();
                            Vector items = new Vector();

                            // Each item is read as an int id, four UTF strings, a kind byte and a
                            // UTF url; sub-code 15 uses the same layout.
                            for (int i = 0; i < itemCount; ++i) {
                                ItemInfo itemInfo = new ItemInfo();
                                itemInfo.id = packet.getInput().readInt();
                                itemInfo.name = packet.getInput().readUTF();
                                itemInfo.subtitle = packet.getInput().readUTF();
                                itemInfo.detail = packet.getInput().readUTF();
                                itemInfo.extra = packet.getInput().readUTF();
                                itemInfo.kind = packet.getInput().readByte();
                                itemInfo.url = packet.getInput().readUTF();
                                items.addElement(itemInfo);
                            }
                            FriendMenu.instance.showItemList((byte) 1,
                                    listId,
                                    title,
                                    items,
                                    closable != 0,
                                    secondFlag != 0,
                                    null,
                                    null,
                                    null);
                            break;
                        }
                        case 0x09: {
                            int menuId = packet.getInput().readInt();
                            closable = packet.getInput().readByte();
                            secondFlag = packet.getInput().readByte();
                            title = packet.getInput().readUTF();
                            String inputTitle = packet.getInput().readUTF();
                            
                            int labelCount = packet.getInput().readInt();        	           
                            String[] labels = readStrings(packet, labelCount);
                            FriendMenu.instance.showInputScreen(menuId,
                                    inputTitle,
                                    title,
                                    labels,
                                    closable != 0,
                                    secondFlag != 0);
                            break;
                        }                        
                        // Same list layout as sub-code 5, but the list gets an extra command with
                        // id 43.
                        case 0x0f: {
                            int contractId = packet.getInput().readInt();
                            closable = packet.getInput().readByte();
                            secondFlag = packet.getInput().readByte();
                            title = packet.getInput().readUTF();
                            int dataSize = packet.getInput().readInt();
                            Vector items = new Vector();

                            for (int i = 0; i < dataSize; ++i) {
                                ItemInfo itemInfo = new ItemInfo();
                                itemInfo.id = packet.getInput().readInt();
                                itemInfo.name = packet.getInput().readUTF();
                                itemInfo.subtitle = packet.getInput().readUTF();
                                itemInfo.detail = packet.getInput().readUTF();
                                itemInfo.extra = packet.getInput().readUTF();
                                itemInfo.kind = packet.getInput().readByte();
                                itemInfo.url = packet.getInput().readUTF();
                                items.addElement(itemInfo);
                            }
                            FriendMenu.instance.showItemList((byte) 1,
                                    contractId,
                                    title,
                                    items,
                                    closable != 0,
                                    secondFlag != 0,
                                    new Command2(43, "Vote", FriendMenu.instance),
                                    null,
                                    null);
                        }
                    }
            }            
        } catch (Exception e) { 
        }
    }

    /**
     * Reads count UTF strings in packet order; a count of zero or less gives an empty array.
     */
    private static String[] readStrings(Packet packet, int count) throws Exception {
        Vector items = new Vector();
        for (int i = 0; i < count; ++i) {
            items.addElement(packet.getInput().readUTF());
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }
    
    public Sprite() {
        
    }

    public Sprite(byte kind) {
    	selectable = 0;
        this.kind = spriteType = kind;
        if (kind == 1 || kind == 2 || kind == 4 || kind == 5 || kind == 6) {
            selectable = 1;
        }
    }

    public Sprite(byte type, int posX, int posY, int startX, int startY, int frameWidth, int frameHeight, Image image)
    {
        this(type);
        x = posX;
        y = posY;            
        offsetX = startX;
        offsetY = startY;
        width = frameWidth;
        height = frameHeight;
        icon = image;            
        // Derives the half sizes, area and depthY from the values just set.
        updateBounds();
    }
    
    
    /**
     * Recomputes from width, height, y and offsetY, so it must run again after any of them change.
     * Width 64 and height 32 give halves 32 and 16 and area 512.
     */
    public void updateBounds() {
        halfHeight = height >> 1;
        halfWidth = width >> 1;
        area = halfWidth * halfHeight;
        depthY = y + offsetY + halfHeight;
    }

    //kiểm tra toạ độ có chạm vào vùng hiển thị (hình thoi) của đối tượng hay không
    public boolean containsPoint(int px, int py) {
    	// Tests the point against the four edges of the diamond whose corners are the side
    	// midpoints of the box at (x + offsetX, y + offsetY). Each local offset is multiplied by
    	// the opposite half size, so each edge becomes a sum or difference compared with area. For
    	// a 64 by 32 box, the centre (32, 16) gives 512 and 512: the sum 1024 lies between 512 and
    	// 1536 and the difference 0 lies between -512 and 512, so it is inside. Edge points, such
    	// as corner (0, 16), fail the strict tests.
    	final int scaledY = halfWidth * (py - y - offsetY);
    	final int scaledX = halfHeight * (px - x - offsetX);
    	
        return ((scaledY + scaledX - area > 0) && (scaledY - scaledX + area > 0) && (scaledY - scaledX - area < 0) && (scaledY + scaledX - 3 * area < 0));
    }

    /**
     * Hook called by update; empty here, so subclasses put per-frame logic in it.
     */
    public void onUpdate() {
    }

    public void update() { onUpdate(); }

    //Vẽ khung hình thoi quanh đối tượng
    public void drawSelection(boolean highlighted) {
        // Drawing below uses coordinates relative to the box corner. The matching translate at the
        // end restores the origin; removing either one shifts everything drawn afterwards.
        Display.graphics.translate(x + offsetX, y + offsetY);
        int innerColor = 0xFFFFFF;
        int outerColor = 0;
        // Highlighted draws a blue inner and a red outer diamond; otherwise the inner is white and
        // the outer black.
        if (highlighted) {
            outerColor = 0xFF0000;
            innerColor = 0xFF;
        }

        Display.graphics.setColor(innerColor);
         Display.graphics.drawLine(0, halfHeight , halfWidth, 0);
         Display.graphics.drawLine(halfWidth, 0 , width, halfHeight);
         Display.graphics.drawLine(0, halfHeight , halfWidth, height);
         Display.graphics.drawLine(halfWidth, height , width, halfHeight);

        Display.graphics.setColor(outerColor);
         // The outer diamond reaches 6 pixels beyond the box left and right, and 3 above and
         // below.
         Display.graphics.drawLine(-6, halfHeight , halfWidth, -3);
         Display.graphics.drawLine(halfWidth, -3 , width + 6, halfHeight);
         Display.graphics.drawLine(-6, halfHeight , halfWidth, height + 3);
         Display.graphics.drawLine(halfWidth, height + 3 , width + 6, halfHeight);

        Display.graphics.translate(-x - offsetX, -y - offsetY);
    }

    public void drawIcon() {
        // The image is drawn above and centred on (x, y).
        Display.graphics.drawImage(icon, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void paint() { drawIcon(); }

    public void paintLabel(boolean highlighted) { drawSelection(highlighted); }

    
    
    
    public void addNotice(int kind, String text) {
        Image icon = null;
        // Kind 1 adds the first name icon if those icons are loaded; any other kind shows text
        // only.
        if (kind == 1) {
            if (Creature.nameIcons != null) {
                icon = Creature.nameIcons[0];
            }
        }            
        
        ChatMessage2 notice = new ChatMessage2(this, text, icon, null);
        // Started before queuing, so its 3-second life and blink timer count from now. The
        // owner-based y replaces the ticker stacking.
        notice.start();
        UiScreen.tickers.addElement(notice);
    }    
}
