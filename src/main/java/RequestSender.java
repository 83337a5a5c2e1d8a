/**
 * Asks for confirmation before sending a slot request.
 */
final class RequestSender implements EventHandler
{

/**
 * Slot number fixed at construction and readable through the static getSlot.
 */
private final int slot;

RequestSender(int pSlot)
{
this.slot = pSlot;
}

@Override
public final void handleEvent(Object pEvent)
{
    // Reuses the OK label, but confirming runs a SyncHandler wrapping this sender.
    Command2 onceOnly = new Command2(Command2.OK.label, new SyncHandler(this));
    AlertDialog.showConfirm(LocalizedStrings.getLabel(578), onceOnly, Command2.CANCEL);
}

static int getSlot(RequestSender pSender) {
	return pSender.slot;
}
}
