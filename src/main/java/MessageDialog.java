public final class MessageDialog extends AlertDialog
{

    public MessageDialog(String text, Command2 okCmd, Command2 cancelCmd, int inputMode)
    {
        super(8, Display.height - UiPainter.rowSpacing - 69 - UiPainter.edgeMargin, Display.width - 16, 69);
        optionCount = 0;
        textMode = false;
        margin = UiPainter.edgeMargin;
        textMode = true;
        textLabel = new TextInput();
        textLabel.setBounds(0, height - UiPainter.rowSpacing - 2 * (margin + padding), width - 2 * (margin + padding), UiPainter.rowSpacing);
        addWidget(textLabel, false);
        okCommand = okCmd;
        cancelCommand = cancelCmd;
        textLabel.setConstraints(inputMode);
        textLabel.setText("");
        lines = AppContext.font.wrapText(text, width - 2 * (margin + padding));
        size.height = lines.length * AppContext.font.lineHeight() + textLabel.height + 2 * (margin + padding);
        // grow the dialog when the wrapped text needs more room
        if(size.height >= 70)
            height = size.height;
        focus = textLabel;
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
        margin = UiPainter.edgeMargin;
        optionCount = icons.length;
        optionLabels = new TextInput[optionCount];
        optionFields = new ImageTextItem[optionCount];
        textMode = false;
        wrap = true;
        spacing = 2;
        if(title != null)
        {
            titleField = new ImageTextItem(title, AppContext.font);
            titleField.margin = 0;
            titleField.setBounds(0, 0, width, titleField.font.lineHeight() + 2);
            titleField.textAlign = 17;
            addWidget(titleField, false);
        }
        for(int i = 0; i < optionCount; i++)
        {
            optionLabels[i] = new TextInput(0, UiPainter.rowSpacing + margin, width - (margin + padding << 1), UiPainter.rowSpacing);
            optionLabels[i].iconId = icons[i];
            optionFields[i] = new ImageTextItem(labels[i]);
            optionFields[i].margin = 0;
            optionFields[i].setBounds(0, margin << 1, width - (margin << 1), optionFields[i].font.lineHeight() + 2);
            addWidget(optionFields[i], false);
            addWidget(optionLabels[i], false);
        }

        okCommand = okCmd;
        cancelCommand = cancelCmd;
        select(1);
        focus = optionLabels[0];
        if(size.height < Display.height - UiPainter.titleBarHeight - UiPainter.iconSize)
            height = size.height + (padding + margin << 1);
        else
        {
            titleField.fitted = true;
            height = Display.height - UiPainter.titleBarHeight - UiPainter.iconSize - 10;
        }
        top = (Display.height - height) / 2;
        if(size.height > height)
            closable = true;
    }

    public final void paint()
    {
        super.paint();
        if(!textMode)
        {
            if(UiPainter.themeMode == 0)
            {
                GradientRenderer.drawGradientCached(Display.graphics, UiPainter.darkShadowColor, -1, margin, -gap + UiPainter.rowSpacing - 6, (width >> 1) - margin, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, UiPainter.darkShadowColor, (width >> 1) - margin, -gap + UiPainter.rowSpacing - 6, (width >> 1) - margin, 1, true);
            } else
            {
                GradientRenderer.drawGradientCached(Display.graphics, 0x4b779a, -1, margin, -gap + UiPainter.rowSpacing - 6, (width >> 1) - margin, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, 0x4b779a, (width >> 1) - margin, -gap + UiPainter.rowSpacing - 6, (width >> 1) - margin, 1, true);
            }
        } else
        {
            int i = (textLabel.innerHeight >> 1) - (lines.length * AppContext.font.lineHeight() >> 1);
            int j = 0;
            while(j < lines.length) 
            {
                AppContext.font.drawString(Display.graphics, lines[j], (width >> 1) - margin - padding, i, 17);
                j++;
                i += AppContext.font.lineHeight();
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
