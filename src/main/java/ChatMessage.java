/**
 * A chat message, broken into lines
 * 
 */
public final class ChatMessage {

    /** Number of the message */
    public int index;
    /** Name of the other party */
    public String name;
    /** Array of the lines that make up the message's layout */
    public String[] lines;
    /** Height of the message text */
    public int height;

    /**
     * Constructor of the class
     * 
     * @param id number of the message
     * @param n name of the other party
     * @param text the message itself
     */
    public ChatMessage(int id, String n, String text){
        index = id;
        name = n;
        String msg;
        if (text != null) {
            // The name and the ":_" marker are prepended so wrapping accounts for them; a null
            // text leaves only the prefix.
            msg = new StringBuffer().append(name).append(":_").append(text).toString();
        } else {
            msg = new StringBuffer().append(name).append(":_").toString();
        }
        // Wrap width is the screen width less 40 and the painter padding.
        lines = AppContext.defaultFont.wrapText(msg, Display.width - 40 - UiPainter.padding);
        // The start of the first line, as long as the other party's name, is removed
        if (lines[0].length() > name.length()) {
            // Drops the first name.length() characters of the first line, e.g. "Ann:_hi" becomes
            // ":_hi"; skipped when the line is no longer than the name.
            lines[0] = lines[0].substring(name.length(), lines[0].length());
        }
        // Height in pixels: line count times line height minus one, e.g. 3 lines of 12 px give 35.
        height = lines.length * AppContext.defaultFont.getGlyphHeight() - 1;
    }
}
