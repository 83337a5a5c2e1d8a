/**
 * Builds a centred dialog from a title and a separator, followed for each prompt by its wrapped
 * text lines and a TextInput. With no prompts it holds a single input, which is also attached to
 * the centre command's data. sendRequest collects the inputs' texts in child order and sends them
 * as packet 122: bytes 2 and 4, the request id, the count, then each string. It sends nothing for
 * a form built without prompts. areFieldsFilled reports whether every input holds text.
 */
final class MessageForm extends AlertDialog {

    /**
     * Number of prompts; it stays 0 when the form is built without text lines.
     */
    private int requestId;
    private int inputCount;

    /**
     * flags needs one entry per prompt, or at least one entry when textLines is null.
     */
    public MessageForm(int requestId, String title, String[] textLines, byte[] flags, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
        this.requestId = requestId;

        if (leftCommand != null) {
            this.leftCommand = leftCommand;
        }

        if (rightCommand != null) {
            this.rightCommand = rightCommand;
        }

        if (centerCommand != null) {
            this.command = centerCommand;
        }

        int width = Display.width - (UiPainter.edgeMargin << 2);
        columns = 2;
        gap = 2;
        scrollY = 0;

        ImageTextItem label = new ImageTextItem(title, AppContext.textFont);
        label.textAlign = 17;

        addChild(label, false);
        ProgressBarPanel separator = new ProgressBarPanel();

        addChild(separator, false);

        int extraLines = 0;
        // Default height for the single-input form: two rows plus four margins.
        int height = (UiPainter.rowSpacing << 1) + (UiPainter.edgeMargin << 2);

        if (textLines != null) {
            inputCount = textLines.length;
            // Two rows per prompt (its text and its input) plus two rows for the title and
            // separator, so 2 prompts give 6 rows. Each extra wrapped line adds one more row at
            // the end of the constructor.
            height = ((textLines.length << 1) + 2) * UiPainter.rowSpacing;
            setBounds(Display.centerX - (width >> 1), Display.centerY - (height >> 1), width, height);

            for (int line = 0; line < textLines.length; line++) {

                String[] wrapped = AppContext.textFont.wrapText(textLines[line], width - (UiPainter.edgeMargin << 1));
                ImageTextItem firstLine = new ImageTextItem(wrapped[0], AppContext.textFont);
                // 20 is Graphics.LEFT | Graphics.TOP.
                firstLine.textAlign = 20;

                addChild(firstLine, false);

                for (int i = 1; i < wrapped.length; i++) {
                    ImageTextItem nextLine = new ImageTextItem(wrapped[i], AppContext.textFont);
                    nextLine.textAlign = 20;

                    addChild(nextLine, false);
                    extraLines++;
                }

                TextInput input = new TextInput();
                // this.width is already set by the setBounds above, so the input is indented by
                // four margins and is that much narrower than the form.
                input.setBounds(UiPainter.edgeMargin << 2, 0, this.width - (UiPainter.edgeMargin << 2), UiPainter.rowSpacing);
                int inputMode = 1;
                // Flag 0 gives input mode 0 and any other value gives mode 1; the single-input
                // path passes flags[0] straight through.
                if (flags[line] == 0) {
                    inputMode = 0;
                }

                input.setInputMode(inputMode);

                addChild(input, false);
            }
        } else {
            TextInput input = new TextInput();
            input.setBounds(UiPainter.edgeMargin << 2, 0, width - (UiPainter.edgeMargin << 2), UiPainter.rowSpacing);
            input.setInputMode(flags[0]);

            addChild(input, false);

            if (this.command != null) {
                // The centre command carries the input so that its handler can read the typed
                // text.
                this.command.data = input;
            }
        }

        // Bounds are set again for both paths. Rows for wrapped lines are added afterwards, so the
        // form grows downward from its centred y.
        setBounds(Display.centerX - (width >> 1), Display.centerY - (height >> 1), width, height);
        setLayoutMode(1);
        separator.width = width >> 1;
        // The separator is half the form's width and starts a quarter of the way in, which centres
        // it.
        separator.targetX = separator.x = width >> 2;
        this.height += extraLines * UiPainter.rowSpacing;
        autoSize = false;
        wrapAround = true;
    }

    /**
     * Returns false as soon as any TextInput child is empty; labels and other widgets are ignored.
     */
    public final boolean areFieldsFilled() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            Widget widget = getChild(i);

            if (widget instanceof TextInput && ((TextInput)widget).getText().equals("")) {
                return false;
            }
        }

        return true;
    }

    public final void drawFrame() {
        Draw.drawRoundBox(2, 2, this.width, this.height, Display.graphics);
    }

    /**
     * Children are scanned in order, and each TextInput's text fills the next slot, matching the
     * prompt order. A write error is ignored, and the packet is still sent and closed.
     */
    static void sendRequest(MessageForm form) {
        if (form.inputCount != 0) {
            String[] values = new String[form.inputCount];
            int count = form.getChildCount();
            int filled = 0;

            for (int i = 0; i < count; i++) {
                Widget widget = form.getChild(i);

                if (widget instanceof TextInput) {
                    values[filled] = ((TextInput)widget).getText();
                    filled++;
                }
            }

            int requestId = form.requestId;
            if (values == null || values.length == 0) {
                return;
            }

            Packet packet = new Packet(122);

            try {
                packet.writeByte(2);
                packet.writeByte(4);

                packet.writeInt(requestId);
                packet.writeInt(values.length);

                for (int i = 0; i < values.length; i++) {
                    packet.writeUTF(values[i]);
                }
            } catch (Exception exception) {
            }

            Network.connection.send(packet);

            packet.close();
        }
    }
}
