import javax.microedition.lcdui.Image;

public final class IconPickerMenu extends AlertDialog implements EventHandler {
	
	private TextInput owner;
	
	public IconPickerMenu(TextInput com) {
		super();
		this.owner = com;
		super.cancelCommand = new Command2(-1, Captions.label(0), this);
		super.confirmCommand = new Command2(-2, Captions.label(7), this);
		for(int i = 0; i < SmileyFont.smileyCodes.length; i++) {
			ListItem s;
			(s = new ListItem(0)).type = 1;
			super.selectionMode = 1;
			int tileSize = SmileyFont.smileySize;
			s.setBounds(0, 0, tileSize + 4, tileSize + 4);
			Image sprite = Image.createImage(SmileyFont.smileySheet,
					i * tileSize, 0, tileSize, tileSize, 0);
			s.setImage(sprite);
			s.code = SmileyFont.smileyCodes[i];
			s.command = super.confirmCommand;
			super.addItem(s, false);
		}
		super.wrapAround = true;
		super.columns = 5;
		super.open(2);
		super.spacingX = 1;
		super.spacingY = 1;
		super.menuY = ((UiScreen)Display.getCurrentScreen()).root.height - super.height
				- UiPainter.rowSpacing;
		super.anchorY = ((UiScreen)Display.getCurrentScreen()).root.height
				- UiPainter.rowSpacing;
		super.focusable = true;
		super.scrollable = true;
		super.getItem(0).focus();
	}
	
	public final void drawSelf() {
		Display.graphics.setColor(UiPainter.darkShadowColor);
		Display.graphics.fillRect(2, 2, super.width - 4, super.height - 4);
	}

	public final void handleEvent(Object obj) {
		Command2 cmd = (Command2)((Object [])obj)[0];
		switch(cmd.id) {
		case -1:
			super.close();
			break;
		case -2:
			super.close();
			if(super.selected == null)
				break;
			TextInput com;
			if((com = this.owner) == null) {
				if(((UiScreen)Display.getCurrentScreen()).textInput != null)
					((TextInput)((UiScreen)Display.getCurrentScreen()).textInput).editing = true;
				com = this.owner = (TextInput)((UiScreen)Display.getCurrentScreen()).textInput;
			}
			com.setText(com.getText() + ((ListItem)selected).code);
			com.focus();
			if(!com.editing) {
				com.editing = true;
				((UiScreen)Display.getCurrentScreen()).setRootFocus(com);
			}
			break;
		}
	}

}
