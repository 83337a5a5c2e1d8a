/*
 * The top-up choices ("Nạp thóc") of packet 44, one ProviderEntry a row. "Nạp" on a type 0 row
 * sends its SMS (the row's syntax and the ProviderId property, to the row's number) in the
 * background and tells whether it went out; the other types are not supported here. "Đóng" goes
 * back. A payment path: nothing here grants anything, the server does once the SMS is paid.
 */
import java.util.Vector;

public final class ProviderListScreen extends UiScreen {
    private Container list;

    public ProviderListScreen() {
        super(true);
        this.name = "PROVIDER_SCREEN";
        FarmScene.initLayer(this);
        this.title = LocalizedStrings.getLabel(209);
        this.rightCommand = new Command2(1, LocalizedStrings.getLabel(11), this);
    }

    public final void setEntries(Vector entries) {
        this.list = new Container(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.titleBarHeight - UiPainter.rowSpacing);
        for (int i = 0; i < entries.size(); i++) {
            ProviderEntry entry = (ProviderEntry) entries.elementAt(i);
            TextListItem row = new TextListItem(entry, 0, 0, this.list.width, UiPainter.avatarSize);
            row.command = new Command2(3, LocalizedStrings.getLabel(250), entry, this);
            this.list.addChild(row, false);
        }
        this.list.scrollable = true;
        this.list.setLayoutMode(1);
        this.addToRoot(this.list);
        if (this.list.getChildCount() > 0) {
            this.list.getChild(0).requestFocus();
        }
    }

    public final void handleEvent(Object event) {
        Command2 command = (Command2) ((Object[]) event)[0];
        switch (command.id) {
            case 1:
                UiScreen.back(null);
                return;
            case 3: {
                ProviderEntry entry = (ProviderEntry) command.data;
                if (entry.type != 0) {
                    AlertDialog.showText(LocalizedStrings.getLabel(208), true);
                    return;
                }
                String body = entry.providerId + Display.app.midlet.getAppProperty("ProviderId");
                NetworkManager.sendSms(body, "sms://" + entry.providerName, new StringActionHandler(null, LocalizedStrings.getLabel(210)), new StringActionHandler(null, LocalizedStrings.getLabel(211)));
                return;
            }
            default:
                super.handleEvent(event);
        }
    }
}
