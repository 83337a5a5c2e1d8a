public final class MessageDialog extends AlertDialog
{

    public MessageDialog(String text, Command2 okCmd, Command2 cancelCmd, int inputMode)
    {
        super(8, Display.height - UiPainter.rowSpacing - 69 - UiPainter.edgeMargin, Display.width - 16, 69);
        optionCount = 0;
        textMode = false;
        padding = UiPainter.edgeMargin;
        textMode = true;
        textLabel = new TextInput();
        textLabel.setBounds(0, height - UiPainter.rowSpacing - 2 * (padding + border), width - 2 * (padding + border), UiPainter.rowSpacing);
        addChild(textLabel, false);
        leftCommand = okCmd;
        rightCommand = cancelCmd;
        textLabel.setInputMode(inputMode);
        textLabel.setText("");
        lines = AppContext.textFont.wrapText(text, width - 2 * (padding + border));
        contentSize.y = lines.length * AppContext.textFont.getGlyphHeight() + textLabel.height + 2 * (padding + border);
        // grow the dialog when the wrapped text needs more room
        if(contentSize.y >= 70)
            height = contentSize.y;
        selected = textLabel;
    }

    public final String getText(int i)
    {
        if(textLabel != null)
            return textLabel.getText();
        else
            return optionLabels[i].getText();
    }

    public MessageDialog(String title, String labels[], int icons[], Command2 okCmd, Command2 cancelCmd)
    {
        this(title, labels, icons, ((int []) (null)), okCmd, cancelCmd);
    }

    private MessageDialog(String title, String labels[], int icons[], int reserved[], Command2 okCmd, Command2 cancelCmd)
    {
        super(Display.width / 10, 100, (4 * Display.width) / 5, 2 * UiPainter.rowSpacing * labels.length + UiPainter.edgeMargin + UiPainter.titleBarHeight);
        optionCount = 0;
        textMode = false;
        padding = UiPainter.edgeMargin;
        optionCount = icons.length;
        optionLabels = new TextInput[optionCount];
        optionFields = new ImageTextItem[optionCount];
        textMode = false;
        wrapAround = true;
        gap = 2;
        if(title != null)
        {
            titleField = new ImageTextItem(title, AppContext.textFont);
            titleField.padding = 0;
            titleField.setBounds(0, 0, width, titleField.font.getGlyphHeight() + 2);
            titleField.textAlign = 17;
            addChild(titleField, false);
        }
        for(int i = 0; i < optionCount; i++)
        {
            optionLabels[i] = new TextInput(0, UiPainter.rowSpacing + padding, width - (padding + border << 1), UiPainter.rowSpacing);
            optionLabels[i].setInputMode(icons[i]);
            optionFields[i] = new ImageTextItem(labels[i]);
            optionFields[i].padding = 0;
            optionFields[i].setBounds(0, padding << 1, width - (padding << 1), optionFields[i].font.getGlyphHeight() + 2);
            addChild(optionFields[i], false);
            addChild(optionLabels[i], false);
        }

        leftCommand = okCmd;
        rightCommand = cancelCmd;
        setLayoutMode(1);
        selected = optionLabels[0];
        if(contentSize.y < Display.height - UiPainter.titleBarHeight - UiPainter.iconSize)
            height = contentSize.y + (border + padding << 1);
        else
        {
            if(titleField != null)
                titleField.selectable = true;
            height = Display.height - UiPainter.titleBarHeight - UiPainter.iconSize - 10;
        }
        targetY = (Display.height - height) / 2;
        if(contentSize.y > height)
            scrollable = true;
    }

    public final void paintContent()
    {
        super.paintContent();
        if(!textMode)
        {
            if(UiPainter.themeMode == 0)
            {
                GradientRenderer.drawGradientCached(Display.graphics, UiPainter.darkShadowColor, -1, padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, UiPainter.darkShadowColor, (width >> 1) - padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
            } else
            {
                GradientRenderer.drawGradientCached(Display.graphics, 0x4b779a, -1, padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, 0x4b779a, (width >> 1) - padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
            }
        } else
        {
            int i = (textLabel.y >> 1) - (lines.length * AppContext.textFont.getGlyphHeight() >> 1);
            int j = 0;
            while(j < lines.length) 
            {
                AppContext.textFont.drawText(Display.graphics, lines[j], (width >> 1) - padding - border, i, 17);
                j++;
                i += AppContext.textFont.getGlyphHeight();
            }
        }
    }

    public TextInput textLabel;
    public TextInput optionLabels[];
    private String lines[];
    private int optionCount;
    private ImageTextItem optionFields[];
    private ImageTextItem titleField;
    private boolean textMode;
}
