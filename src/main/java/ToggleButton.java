/*
 * Slot button that switches between a vacant state and an occupied state, each with its own
 * command bound to the slot index. It starts vacant with the given label, and setOccupant switches
 * the state and the text.
 */
import javax.microedition.lcdui.Image;

public final class ToggleButton extends ButtonBase {
	public int occupantId;
	private Command2 vacantCommand;
	private Command2 occupiedCommand;
	private int slotIndex;

	public ToggleButton(int x, int y, int slotIndex, String label, Image image) {
		super(x, y, -50, -36, 103, 51, image);

		this.slotIndex = slotIndex;
		this.selectable = 1;

		this.occupiedCommand = new Command2(LocalizedStrings.getLabel(533), new SlotPacketSender(slotIndex));
		this.vacantCommand = new Command2(LocalizedStrings.getLabel(537), new RequestSender(slotIndex));

		super.setText(label);

		this.clickHandler = vacantCommand;
	}

	public final void setOccupant(int mode, String label) {
		this.occupantId = mode;
		// Occupant id 0 means vacant: the text becomes label 536 and clicks use the vacant
		// command.
		if (mode == 0) {
			super.setText(LocalizedStrings.getLabel(536));
			this.clickHandler = vacantCommand;
			return;
		}
		
		super.setText(label);

		// For the selected slot, the occupied command's label is changed to label 542, and the
		// command keeps that label afterwards.
		if (FarmScreen.selectedSlot == slotIndex) {
			occupiedCommand.label = LocalizedStrings.getLabel(542);
		}
		
		this.clickHandler = occupiedCommand;
	}
}
