/*
 * Pops up a five-column grid of smiley buttons cut from the smiley sheet; choosing one appends its
 * code to the owning text input. When built without an owner, the current screen's text input is
 * used and remembered. The grid slides from just below the screen bottom to targetY.
 */
import javax.microedition.lcdui.Image;

public final class IconPickerMenu extends AlertDialog implements EventHandler {
	
	private TextInput owner;
	
	public IconPickerMenu(TextInput textInput) {
		super();
		this.owner = textInput;
		super.rightCommand = new Command2(-1, Captions.get(0), this);
		super.command = new Command2(-2, Captions.get(7), this);
		// Tile i is cut from the sheet at x = i * smileySize, so the sheet is one row of tiles in
		// smileyCodes order.
		for(int i = 0; i < SmileyFont.smileyCodes.length; i++) {
			ListItem item;
			(item = new ListItem(ListItem.BUTTON)).padding = 1;
			super.columns = 1;
			int tileSize = SmileyFont.smileySize;
			item.setBounds(0, 0, tileSize + 4, tileSize + 4);
			Image icon = Image.createImage(SmileyFont.smileySheet,
					i * tileSize, 0, tileSize, tileSize, 0);
			item.setImage(icon);
			item.text = SmileyFont.smileyCodes[i];
			item.command = super.command;
			super.addChild(item, false);
		}
		super.wrapAround = true;
		super.columns = 5;
		super.setLayoutMode(2);
		super.x = 1;
		super.gap = 1;
		// The dialog starts at the bottom edge and targetY puts it its own height higher, above
		// the row spacing.
		super.targetY = Display.currentScreen().root.height - super.height
				- UiPainter.rowSpacing;
		super.y = Display.currentScreen().root.height
				- UiPainter.rowSpacing;
		super.autoSize = true;
		super.scrollable = true;
		super.getChild(0).requestFocus();
	}
	
	public final void paintBackground() {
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
			// Without a selected button the dialog just closes.
			if(super.selected == null)
				break;
			TextInput input;
			if((input = this.owner) == null) {
				if(Display.currentScreen().textInput != null)
					Display.currentScreen().textInput.canSubmit = true;
				input = this.owner = Display.currentScreen().textInput;
				if(input == null)
					break;
			}
			input.setText(input.getText() + ((ListItem)selected).text);
			input.requestFocus();
			// An input that could not yet submit is switched on and attached to the current screen
			// so the appended text is visible.
			if(!input.canSubmit) {
				input.canSubmit = true;
				Display.currentScreen().addToRoot(input);
			}
			break;
		}
	}

}
