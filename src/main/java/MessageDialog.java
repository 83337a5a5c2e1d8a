/*
 * Builds a bottom-placed alert that either shows wrapped text above one text input or stacks
 * labelled inputs under an optional title. The first constructor sets textMode, and paintContent
 * reads it to choose between drawing centred text lines and drawing a gradient separator. getText
 * reads back whichever set of inputs was built. Both constructors size the dialog from the wrapped
 * text or the laid-out content, and they put the ok and cancel commands on the left and right
 * commands.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends AlertDialog
{

    public MessageDialog(String text, Command2 okCmd, Command2 cancelCmd, int inputMode)
    {
        // Starts at a fixed height of 69 px, 8 px in from each side, and one row plus the edge
        // margin above the bottom of the screen.
        super(8, Display.height - UiPainter.rowSpacing - 69 - UiPainter.edgeMargin, Display.width - 16, 69);
        optionCount = 0;
        textMode = false;
        padding = UiPainter.edgeMargin;
        textMode = true;
        textInput = new TextInput();
        // The input takes the last row of the inner area, which leaves the space above its y for
        // the wrapped text.
        textInput.setBounds(0, height - UiPainter.rowSpacing - 2 * (padding + border), width - 2 * (padding + border), UiPainter.rowSpacing);
        addChild(textInput, false);
        leftCommand = okCmd;
        rightCommand = cancelCmd;
        textInput.setInputMode(inputMode);
        textInput.setText("");
        lines = AppContext.textFont.wrapText(text, width - 2 * (padding + border));
        // Needed height is the text lines plus the input plus padding and border on both sides;
        // for example, 4 lines of 12 px, a 20 px input and padding plus border of 4 give 48 + 20 +
        // 8 = 76, which replaces the default of 69.
        contentSize.y = lines.length * AppContext.textFont.getGlyphHeight() + textInput.height + 2 * (padding + border);
        // grow the dialog when the wrapped text needs more room
        if(contentSize.y >= 70)
            height = contentSize.y;
        selected = textInput;
    }

    /**
     * Text-input dialogs ignore index; for the labelled form it must be below the length of
     * inputModes.
     */
    public final String getText(int index)
    {
        if(textInput != null)
            return textInput.getText();
        else
            return optionInputs[index].getText();
    }

    public MessageDialog(String title, String labels[], int inputModes[], Command2 okCmd, Command2 cancelCmd)
    {
        super(Display.width / 10, 100, (4 * Display.width) / 5, 2 * UiPainter.rowSpacing * labels.length + UiPainter.edgeMargin + UiPainter.titleBarHeight);
        optionCount = 0;
        textMode = false;
        padding = UiPainter.edgeMargin;
        // The field count follows inputModes, and labels is indexed with the same counter, so
        // labels needs at least that many entries; an empty inputModes fails at optionInputs[0].
        optionCount = inputModes.length;
        optionInputs = new TextInput[optionCount];
        optionLabels = new ImageTextItem[optionCount];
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
            // padding + border << 1 means (padding + border) * 2, because shift binds more loosely
            // than addition.
            optionInputs[i] = new TextInput(0, UiPainter.rowSpacing + padding, width - (padding + border << 1), UiPainter.rowSpacing);
            optionInputs[i].setInputMode(inputModes[i]);
            optionLabels[i] = new ImageTextItem(labels[i]);
            optionLabels[i].padding = 0;
            optionLabels[i].setBounds(0, padding << 1, width - (padding << 1), optionLabels[i].font.getGlyphHeight() + 2);
            addChild(optionLabels[i], false);
            addChild(optionInputs[i], false);
        }

        leftCommand = okCmd;
        rightCommand = cancelCmd;
        setLayoutMode(1);
        selected = optionInputs[0];
        // If the content is too tall for the screen minus the title bar and icon row, the height
        // is capped, the title becomes selectable and scrolling turns on.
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
                // Two 1-pixel gradients meet at the midpoint to form a separator under the title;
                // the right half mirrors the colours of the left.
                GradientRenderer.drawGradientCached(Display.graphics, UiPainter.darkShadowColor, -1, padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, UiPainter.darkShadowColor, (width >> 1) - padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
            } else
            {
                GradientRenderer.drawGradientCached(Display.graphics, 0x4b779a, -1, padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
                GradientRenderer.drawGradientCached(Display.graphics, -1, 0x4b779a, (width >> 1) - padding, -gap + UiPainter.rowSpacing - 6, (width >> 1) - padding, 1, true);
            }
        } else
        {
            // Centres the text block in the area above the input: with the input at y 40 and 2
            // lines of 12 px, drawing starts at 20 - 12 = 8.
            int lineY = (textInput.y >> 1) - (lines.length * AppContext.textFont.getGlyphHeight() >> 1);
            int line = 0;
            while(line < lines.length) 
            {
                AppContext.textFont.drawText(Display.graphics, lines[line], (width >> 1) - padding - border, lineY, Graphics.HCENTER | Graphics.TOP);
                line++;
                lineY += AppContext.textFont.getGlyphHeight();
            }
        }
    }

    public TextInput textInput;
    public TextInput optionInputs[];
    private String lines[];
    private int optionCount;
    private ImageTextItem optionLabels[];
    private ImageTextItem titleField;
    private boolean textMode;
}
