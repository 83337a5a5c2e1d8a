/**
 * Сообщение в чате, разбитое на строки
 * 
 */
public final class ChatMessage {

    /** Номер сообщения */
    public int position;
    public int index;
    /** Имя собеседника */
    public String name;
    public String header;
    /** Массив строк, из которых состоит разметка сообщения */
    public String[] lines;
    /** Высота текста сообщения */
    public int pageCount;
    public int height;

    /**
     * Конструктор класса
     * 
     * @param id номер сообщения
     * @param n имя собеседника
     * @param text само сообщение
     */
    public ChatMessage(int id, String n, String text){
        position = index = id;
        name = header = n;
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
        // Из первой строки убирается начало длиной в имя собеседника
        if (lines[0].length() > name.length()) {
            // Drops the first name.length() characters of the first line, e.g. "Ann:_hi" becomes
            // ":_hi"; skipped when the line is no longer than the name.
            lines[0] = lines[0].substring(name.length(), lines[0].length());
        }
        // Height in pixels: line count times line height minus one, e.g. 3 lines of 12 px give 35.
        pageCount = height = lines.length * AppContext.defaultFont.getGlyphHeight() - 1;
    }
}
