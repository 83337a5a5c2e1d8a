/**
* Selects the slot and sends packet 108:
* byte 9
* byte 25
* int build number
* int slot
*/
final class SlotPacketSender implements EventHandler
{

private final int slot;

SlotPacketSender(ToggleButton pParent, int pSlot)
{
this.slot = pSlot;
}

@Override
public final void handleEvent(Object pEvent)
{
    FarmScreen.selectedSlot = this.slot;

    AlertDialog.showDefault(true);

    int serverVersion = AppConfig.currentRoomId;
    int slot = this.slot;
    Packet p = new Packet(108);
    try
    {
        p.getOutput().writeByte(9);
        p.getOutput().writeByte(25);
        p.getOutput().writeInt(serverVersion);
        p.getOutput().writeInt(slot);
    }
    catch(Exception e)
    {
    }
    
    Network.connection.send(p);
    p.close();
}
}
