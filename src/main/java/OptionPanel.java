public final class OptionPanel extends AlertDialog
{

    public OptionPanel(String text, Command2 cancelCmd, Command2 okCmd, Command2 thirdCmd, int panelStyle)
    {
        style = 0;
        frame = 0;
        margin = UiPainter.edgeMargin;
        cancelCommand = cancelCmd == null ? AlertDialog.emptyCommand : cancelCmd;
        okCommand = okCmd == null ? AlertDialog.emptyCommand : okCmd;
        thirdCommand = thirdCmd == null ? AlertDialog.emptyCommand : thirdCmd;
        style = panelStyle;
        // style 2 shows an animated spinner left of the text, style 1 a plain filled box
        if(panelStyle == 2)
        {
            iconWidth = AppContext.spinner.width >> 2;
            iconHeight = AppContext.spinner.height;
        } else
        if(panelStyle == 1)
            rounded = true;
        width = Display.width - (UiPainter.edgeMargin << 1);
        size.width = width - 2 * margin;
        lines = AppContext.font.wrapText(text, width - (panelStyle == 2 ? iconWidth + margin + padding : 2 * (margin + padding)));
        height = AppContext.font.lineHeight() * lines.length + (margin + padding << 1);
        if(height < 60)
            height = 60;
        int rowHeight = UiPainter.rowSpacing;
        setBounds(UiPainter.edgeMargin, Display.height - rowHeight - height - margin, width, height);
        textY = (height >> 1) - (lines.length * AppContext.font.lineHeight()) / 2 - margin - padding;
    }

    public final void drawBackground()
    {
        if(style == 1)
        {
            Display.graphics.setColor(UiPainter.redColor);
            Display.graphics.fillRect(2, 2, width - 4, height - 4);
        } else
        {
            super.drawBackground();
        }
    }

    public final void paint()
    {
        super.paint();
        if(style == 2)
            AppContext.spinner.drawFrame(Display.graphics, frame, margin, (height >> 1) - (iconHeight >> 1) - margin, 0, 0);
        int i = textY;
        for(int j = 0; j < lines.length; j++)
        {
            AppContext.font.drawString(Display.graphics, lines[j], (width + (style == 2 ? iconWidth + margin : 0) >> 1) - (margin << 1), i, 17);
            i += AppContext.font.lineHeight();
        }

    }

    public final void animate()
    {
        super.animate();
        if(style == 2 && Display.frameCounter % 2 == 0)
        {
            frame++;
            if(frame == AppContext.spinner.frames)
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
