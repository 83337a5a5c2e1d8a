/*
 * Dispatches incoming packets by code to the UI: codes 20 and 121 show a result message, 45
 * carries a sub-type byte for messages, toasts, downloads, info screens and scheduled events, 100
 * shows a text, and 108 and 122 go to other handlers. One shared instance is created lazily. Each
 * branch reads payload fields in the exact order the sender wrote them, because the input stream
 * is sequential. Any exception, including a short payload, is printed and the rest of the packet
 * is dropped.
 */
import java.io.IOException;

public final class MessageHandler implements NetworkListener {

	private static MessageHandler instance;
    public static EventHandler commandHandler;

	/**
	 * Returns the shared instance.
	 */
	public static NetworkListener getInstance() {
		// Not synchronized; the first caller creates the instance.
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public final void handle(Packet packet) {
		try {
			switch (packet.opcode) {
                case 20:
                case 121: {
                    // The first payload byte selects the sub-type; unknown values read nothing
                    // further.
                    switch (packet.getInput().readByte()) {
                        case 5: 
                        case 8: 
                        case 7: {
                            // Any open dialog is closed before the new sheet is shown.
                            AlertDialog.closeDialog();
                            boolean plain = packet.getInput().readBoolean();
                            String msg = packet.getInput().readUTF();
                            // true shows a plain text sheet; false shows an alert and marks the
                            // active sheet dismissed and closable by touch, which relies on
                            // showAlert having set activeSheet.
                            if (plain) {
                                AlertDialog.showText(msg, false);
                            } else {
                                AlertDialog.showAlert(msg, true);
                                UiScreen.activeSheet.dismissed = true;
                                UiScreen.activeSheet.closeOnTouch = true;
                            }
                        } break;
                        // Same layout as sub-types 5, 7 and 8: a boolean, then a string.
                        case 6: 
                        case 9: {
                            AlertDialog.closeDialog();
                            boolean plain = packet.getInput().readBoolean();
                            String msg = packet.getInput().readUTF();
                            if (plain) {
                                AlertDialog.showText(msg, false);
                            } else {
                                AlertDialog.showAlert(msg, true);
                                UiScreen.activeSheet.dismissed = true;
                                UiScreen.activeSheet.closeOnTouch = true;
                            }
                        } break;
                    }
                } break;
                case 45: {
                    switch (packet.getInput().readByte()) {
                        // Layout: flag byte, then string; a non-zero flag makes the sheet close on
                        // touch, and the null check covers the case of no active sheet.
                        case 0: {
                            AlertDialog.closeDialog();
                            byte closable = packet.getInput().readByte();
                            String msg = packet.getInput().readUTF();
                            AlertDialog.showText(msg, false);
                            if (closable != 0 && UiScreen.activeSheet != null) {
                                UiScreen.activeSheet.dismissed = true;
                                UiScreen.activeSheet.closeOnTouch = true;
                            }
                        } break;
                        case 1: {
                            UiScreen.showToast(packet.getInput().readUTF());
                        } break;
                        case 2: {
                            // Layout: flag byte, then two strings passed in order to FriendMenu
                            // with the flag as a boolean.
                            byte flag = packet.getInput().readByte();
                            String message = packet.getInput().readUTF();
                            String url = packet.getInput().readUTF();
                            FriendMenu.instance.showDownload(message, url, flag != 0);
                        } break;
                        case 5: {
                            // With no screen the text is left unread.
                            if (Display.currentScreen != null) {
                                ScrollBanner.show(packet.getInput().readUTF());
                            }
                        } break;
                        // Sub-type 7 carries nothing that is acted on.
                        case 7: {
                        } break;
                        case 10: {
                            // Each record is a fixed sequence of int day, string, int type, long
                            // start, long point, string title, two strings and two ints; every
                            // field must be read, even those not kept, so the next record starts
                            // aligned. A count of 0 or less reads no records.
                            int count = packet.getInput().readInt();
                            for (int i = 0; i < count; i++) {
                                int day = packet.getInput().readInt();
                                packet.getInput().readUTF();
                                int type = packet.getInput().readInt();
                                long start = packet.getInput().readLong();
                                long point = packet.getInput().readLong();
                                String title = packet.getInput().readUTF();
                                // The record's remaining fields are not used
                                packet.getInput().readUTF();
                                packet.getInput().readUTF();
                                packet.getInput().readInt();
                                packet.getInput().readInt();

                                // Only type 0 records become events; point is narrowed to int,
                                // keeping its low 32 bits.
                                if (type == 0) {
                                    ScheduledEvent event = new ScheduledEvent(day, start, (int) point, title);
                                    ScheduledEvent.addEvent(event);
                                }
                            }
                            // Saved once after the loop, even when no record was added.
                            ScheduledEvent.saveEvents();
                        } break;
                    }
                } break;
                case 100: {
                    String msg;
                    // A missing or malformed string falls back to label 272 instead of aborting,
                    // so a message is always shown.
                    try {
                        msg = packet.getInput().readUTF();
                    } catch (IOException e) {
                        msg = LocalizedStrings.getLabel(272);
                    }
                    AlertDialog.closeDialog();
                    AlertDialog.showText(msg, false);
                } break;
                case 108: {
                    // The packet is passed on with its input stream still unread.
                    ImageResponseHandler.handlePacket(packet);
                } break;
                case 122: {
                    Sprite.handlePacket(packet);
                } break;
			}
		} catch (Exception exception) {
			// Only a trace is printed; UI changes already made by the branch stay in place.
			exception.printStackTrace();
		}
	}

	public final void onConnected() {
	}

	public final void onConnectFailed() {
	}

	/**
	 * Clears the application's main objects.
	 */
	public final void onConnectionLost() {
		// Session state is cleared first, then the caches; the static placeholder image dropped
		// here is recreated by the next GameCore constructor.
		AppContext.clearTargets();
		FarmScene.clearSprites();
        AppContext.clearImages();
        AppContext.clearIcons();
        AppContext.clearData();
        ConnectRequest.clearAll();
        MessageScreen.clearMessages();
        GameCore.placeholderImage = null;
        ChatScreen.messages.removeAllElements();
        AppContext.clearTargets();
        FriendMenu.resetPending();
        BattleScene.unload();
	}
}
