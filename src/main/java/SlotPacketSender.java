/**
* Selects the slot and sends packet 108:
* byte 9
* byte 25
* int room id
* int slot
*/
final class SlotPacketSender implements EventHandler
{

private final int slot;

SlotPacketSender(int pSlot)
{
this.slot = pSlot;
}

@Override
public final void handleEvent(Object pEvent)
{
    FarmScreen.selectedSlot = this.slot;

    AlertDialog.showDefault(true);

    Packet p = new Packet(108);
    try
    {
        p.getOutput().writeByte(9);
        p.getOutput().writeByte(25);
        p.getOutput().writeInt(AppConfig.currentRoomId);
        p.getOutput().writeInt(this.slot);
    }
    catch(Exception e)
    {
    }
    
    Network.connection.send(p);
    p.close();
}
}
