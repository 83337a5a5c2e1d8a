/*
 * Chat screen that shows the shared BattleHud history in a ChatListView and sends typed text to
 * BattleHud.onChat. The left command opens a menu whose single entry clears the history and
 * redraws the list, and the right command goes back. The logo image is loaded once and shared by
 * every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ClassicViewScreen extends UiScreen {
	private ChatListView listView;
	private static Image logo;
	private byte maxMessages = 10;

	public ClassicViewScreen() {
		super(true);

		this.name = "CLASSIC_VIEW";

		FarmScene.initLayer(this);

		// The title comes from the network handler's name when one exists; otherwise only stage 30
		// gets a title.
		if (AppConfig.networkHandler != null) {
			this.title = "(" + AppConfig.networkHandler.nameText + ")";
		} else {
			if (FarmScene.stage == 30)
				this.title = "Ao làng";
		}

		super.createTextInput(true);

		// Taller screens keep more messages before ChatListView trims the history.
		if(Display.height >= 320) maxMessages = 25;

		if (logo == null)
			logo = ResourceLoader2.loadImageFrom("/profile.dat", 26);

		this.leftCommand = new Command2(0, LocalizedStrings.getLabel(37), this);
		this.rightCommand = new Command2(1, LocalizedStrings.getLabel(11),
				this);

		listView = new ChatListView(this);
		// The list fills the width with 5-pixel margins and sits between the title bar and the
		// bottom icon strip.
		listView.setBounds(5, UiPainter.titleBarHeight, Display.width - 10,
				Display.height - UiPainter.titleBarHeight - UiPainter.iconSize);
		listView.renderedItems = new Vector();
		listView.padding = UiPainter.edgeMargin;
		listView.scrollable = true;

		addToRoot(listView);

		refreshList();
	}

	public final void onSubmit(String message) {
		BattleHud.onChat(message);
	}

	public final void refreshList() {
		listView.setMessages(BattleHud.history);
	}

	public final void handleEvent(Object event) {
		Command2 command = (Command2) ((Object[]) event)[0];

		// Ids -6, -5 and any unmatched id go to the parent handler; ids 0, 1 and 2 are the
		// commands created on this screen.
		switch (command.id) {
		case -6:
		case -5:
			super.handleEvent(event);
			return;
		case 0:
			Vector commandsList = new Vector();

			commandsList.addElement(new Command2(2, LocalizedStrings
					.getLabel(178), this));

			this.showMenu(commandsList, 0);
			return;
		case 1:
			this.back(null);
			return;
		case 2:
			BattleHud.clearHistory();
			this.refreshList();
			return;
		}

		super.handleEvent(event);
	}

	public final void paint() {
		super.paint();

		Display.graphics.drawImage(logo, 5, 4, 0);
	}

	public final void clearBackground() {
		Display.graphics.setColor(0xFFFFFF);
		Display.graphics.fillRect(0, 0, Display.width, Display.height);
	}

	// 10, or 25 on screens at least 320 pixels high
	static byte getMaxMessages(ClassicViewScreen classicViewScreen) {
		return classicViewScreen.maxMessages;
	}
}
