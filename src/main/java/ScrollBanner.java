/*
 * Box of wrapped text that slides up from the bottom edge, stays for a while
 * and slides back down.
 */
public final class ScrollBanner extends Background {

    /**
     * Text wrapped to half the screen width.
     */
    private String[] lines;

    /**
     * Start sets state 0, which rises to 1 (hold) and then 2 (fall, then stop). State 3 moves down
     * by 6 to the limit, and state 4 then holds before 5, which does nothing.
     */
    private byte scrollState;

    private long stateTime;

    private int scrollY;
    private int scrollLimit;
    private int boxWidth;
    private int boxHeight;
    private int boxX;

    ScrollBanner(String text) {
        super();
        lines = AppContext.textFont.wrapText(text, Display.width >> 1);
        if (lines.length > 0) {
            // Width is the widest line, with 10 pixels of padding for the first line and 4 for the
            // rest. With no lines every size stays 0.
            boxWidth = AppContext.textFont.measureWidth(lines[0]) + 10;
            for (int i = 1; i < lines.length; i++) {
                int lineWidth = AppContext.textFont.measureWidth(lines[i]) + 4;
                if (lineWidth > boxWidth) {
                    boxWidth = lineWidth;
                }
            }
            boxX = Display.width - boxWidth - 1;
            // Two lines of 12-pixel glyphs give 2*12+7 = 31.
            boxHeight = (AppContext.textFont.getGlyphHeight() * lines.length) + 7;
        }
    }

    public final void start() {
        running = true;
        scrollState = 0;
        // Starts at the bottom row so the box rises from there and ends boxHeight above it.
        scrollY = Display.height - UiPainter.rowSpacing;
        scrollLimit = (Display.height - UiPainter.rowSpacing) - boxHeight;
    }

    public final void paint() {
        Display.graphics.setColor(0xDCD9D8);
        Draw.drawFilledBox(boxX, scrollY, boxWidth, boxHeight, Display.graphics);
        Display.graphics.setColor(0);
        Draw.drawRoundBox(boxX, scrollY, boxWidth, boxHeight, Display.graphics);
        for (int i = 0; i < lines.length; i++) {
            AppContext.textFont.drawText(Display.graphics, lines[i], boxX + 3, scrollY + 2 + (i * AppContext.textFont.getGlyphHeight()), 0);
        }
    }

    public final void update(long currentTime) {
        switch (scrollState) {
            case 0:
                // Moves 3 pixels per update, then snaps when closer than 3. A 31-pixel rise takes
                // 10 steps to within 1 pixel, then snaps.
                if (GameUtils.abs(scrollY - scrollLimit) >= 3) {
                    scrollY -= 3;
                    return;
                }
                scrollY = scrollLimit;
                scrollState = 1;
                stateTime = currentTime;
                return;

            case 1:
                // Holds for 3000 units of the currentTime clock passed to update.
                if (currentTime - stateTime >= 3000) {
                    scrollState = 2;
                    return;
                }
                return;

            case 2:
                // Falls 3 pixels per update without snapping, and clearing running ends the
                // banner.
                if (GameUtils.abs((Display.height - UiPainter.rowSpacing) - scrollY) >= 3) {
                    scrollY += 3;
                    return;
                }
                running = false;
                return;

            case 3:
                if (GameUtils.abs(scrollY - scrollLimit) >= 6) {
                    scrollY += 6;
                    return;
                }
                scrollY = scrollLimit;
                scrollState = 4;
                stateTime = currentTime;
                return;

            case 4:
                if (currentTime - stateTime >= 2500) {
                    scrollState = 5;
                    return;
                }
                return;

            default:
                return;
        }
    }

    public static void show(String text) {
        ScrollBanner banner = new ScrollBanner(text);
        banner.start();
        // The banner is started before it joins the tickers, so its first update begins in state
        // 0.
        UiScreen.tickers.addElement(banner);
    }
}
