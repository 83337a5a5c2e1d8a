/*
 * Shows a notice near the bottom of the screen with wrapped, centred text and three commands, in a
 * look chosen by style: the inherited background, a red filled box for style 1, or an animated
 * spinner beside the text for style 2. The constructor measures and places the panel once. update
 * advances the spinner frame that paintContent draws.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionPanel extends AlertDialog
{

    public OptionPanel(String text, Command2 cancelCmd, Command2 okCmd, Command2 thirdCmd, int panelStyle)
    {
        style = 0;
        frame = 0;
        padding = UiPainter.edgeMargin;
        // A null command becomes AlertDialog.emptyCommand, so the three command fields are never
        // null.
        leftCommand = cancelCmd == null ? AlertDialog.emptyCommand : cancelCmd;
        command = okCmd == null ? AlertDialog.emptyCommand : okCmd;
        rightCommand = thirdCmd == null ? AlertDialog.emptyCommand : thirdCmd;
        style = panelStyle;
        // style 2 shows an animated spinner left of the text, style 1 a plain filled box
        if(panelStyle == 2)
        {
            // The icon is a quarter of the spinner frame width, and for style 2 the wrap width
            // below is reduced to make room for it.
            iconWidth = AppContext.spinner.frameWidth >> 2;
            iconHeight = AppContext.spinner.frameHeight;
        } else
        if(panelStyle == 1)
            dismissed = true;
        width = Display.width - (UiPainter.edgeMargin << 1);
        contentSize.x = width - 2 * padding;
        lines = AppContext.textFont.wrapText(text, width - (panelStyle == 2 ? iconWidth + padding + border : 2 * (padding + border)));
        height = AppContext.textFont.getGlyphHeight() * lines.length + (padding + border << 1);
        // Short messages still get a height of at least 60 px.
        if(height < 60)
            height = 60;
        int rowHeight = UiPainter.rowSpacing;
        setBounds(UiPainter.edgeMargin, Display.height - rowHeight - height - padding, width, height);
        textY = (height >> 1) - (lines.length * AppContext.textFont.getGlyphHeight()) / 2 - padding - border;
    }

    public final void paintBackground()
    {
        if(style == 1)
        {
            Display.graphics.setColor(UiPainter.redColor);
            Display.graphics.fillRect(2, 2, width - 4, height - 4);
        } else
        {
            super.paintBackground();
        }
    }

    public final void paintContent()
    {
        super.paintContent();
        if(style == 2)
            AppContext.spinner.drawFrame(Display.graphics, frame, padding, (height >> 1) - (iconHeight >> 1) - padding, 0, 0);
        int lineY = textY;
        for(int j = 0; j < lines.length; j++)
        {
            // Shift binds after the addition, so style 2 moves the centre right by half of the
            // icon width plus padding.
            AppContext.textFont.drawText(Display.graphics, lines[j], (width + (style == 2 ? iconWidth + padding : 0) >> 1) - (padding << 1), lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += AppContext.textFont.getGlyphHeight();
        }

    }

    public final void update()
    {
        super.update();
        // The spinner steps on every second frame and wraps to 0 at frameCount.
        if(style == 2 && Display.frameCounter % 2 == 0)
        {
            frame++;
            if(frame == AppContext.spinner.frameCount)
                frame = 0;
        }
    }

    public int style;
    private String lines[];
    private int textY;
    private int iconWidth;
    private int iconHeight;
    private byte frame;
}
