final class MessageForm extends AlertDialog {

    private int requestId;
    private int inputCount;

    public MessageForm(FriendMenu friendMenu, int requestId, String title, String[] textLines, byte[] flags, Command2 leftCommand, Command2 centerCommand, Command2 rightCommand) {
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

        ImageTextItem label;
        (label = new ImageTextItem(title, AppContext.textFont)).textAlign = 17;
        ImageTextItem labelItem = label;
        MessageForm form = this;

        addChild(labelItem, false);
        ProgressBarPanel separator = new ProgressBarPanel();
        ProgressBarPanel separatorItem = separator;
        MessageForm formAlias = this;

        addChild(separatorItem, false);

        int extraLines = 0;
        int height = (UiPainter.rowSpacing << 1) + (UiPainter.edgeMargin << 2);

        if (textLines != null) {
            inputCount = textLines.length;
            height = ((textLines.length << 1) + 2) * UiPainter.rowSpacing;
            setBounds(Display.centerX - (width >> 1), Display.centerY - (height >> 1), width, height);

            for (int line = 0; line < textLines.length; line++) {

                String[] wrapped = AppContext.textFont.wrapText(textLines[line], width - (UiPainter.edgeMargin << 1));
                ImageTextItem firstLine;
                (firstLine = new ImageTextItem(wrapped[0], AppContext.textFont)).textAlign = 20;
                ImageTextItem firstItem = firstLine;

                MessageForm formB = this;
                addChild(firstItem, false);

                for (int i4 = 1; i4 < wrapped.length; i4++) {
                    ImageTextItem nextLine;
                    (nextLine = new ImageTextItem(wrapped[i4], AppContext.textFont)).textAlign = 20;
                    ImageTextItem nextItem = nextLine;

                    MessageForm formC = this;
                    addChild(nextItem, false);
                    extraLines++;
                }

                TextInput input;
                (input = new TextInput()).setBounds(UiPainter.edgeMargin << 2, 0, this.width - (UiPainter.edgeMargin << 2), UiPainter.rowSpacing);
                int inputMode = 1;
                if (flags[line] == 0) {
                    inputMode = 0;
                }

                input.setInputMode(inputMode);
                TextInput inputItem = input;
                MessageForm formD = this;

                addChild(inputItem, false);
            }
        } else {
            TextInput input;
            (input = new TextInput()).setBounds(UiPainter.edgeMargin << 2, 0, width - (UiPainter.edgeMargin << 2), UiPainter.rowSpacing);
            input.setInputMode(flags[0]);
            TextInput inputItem = input;

            MessageForm formE = this;
            addChild(inputItem, false);

            if (this.command != null) {
                this.command.data = input;
            }
        }

        setBounds(Display.centerX - (width >> 1), Display.centerY - (height >> 1), width, height);
        setLayoutMode(1);
        separator.width = width >> 1;
        separator.targetX = separator.x = width >> 2;
        this.height += extraLines * UiPainter.rowSpacing;
        autoSize = false;
        wrapAround = true;
    }

    public final boolean areFieldsFilled() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            Widget widget;

            if ((widget = getChild(i)) instanceof TextInput && ((TextInput)widget).getText().equals("")) {
                return false;
            }
        }

        return true;
    }

    public final void drawFrame() {
        Draw.drawRoundBox(2, 2, this.width, this.height, Display.graphics);
    }

    static void sendRequest(MessageForm form) {
        MessageForm formRef = form;
        if (form.inputCount != 0) {
            String[] values = new String[formRef.inputCount];
            int count = formRef.getChildCount();
            int i = 0;

            for (int i1 = 0; i1 < count; i1++) {
                Widget widget;

                if ((widget = formRef.getChild(i1)) instanceof TextInput) {
                    values[i] = ((TextInput)widget).getText();
                    i++;
                }
            }

            int requestId = formRef.requestId;
            String[] valuesRef = values;
            int id = requestId;
            if (valuesRef == null || valuesRef.length == 0) {
                return;
            }

            Packet packet = new Packet(122);

            try {
                packet.writeByte(2);
                packet.writeByte(4);

                packet.writeInt(id);
                packet.writeInt(valuesRef.length);

                for (int i2 = 0; i2 < valuesRef.length; i2++) {
                    packet.writeUTF(valuesRef[i2]);
                }
            } catch (Exception exception) {
            }

            Network.connection.send(packet);

            packet.close();
        }
    }
}
