import javax.microedition.lcdui.Image;

public final class ToggleButton extends ButtonBase {
	public int occupantId;
	private Command2 firstButton;
	private Command2 secondButton;
	private int slotIndex;

	public ToggleButton(int x, int y, int slotIndex, String label, Image image) {
		super((byte) 3, x, y, -50, -36, 103, 51, image);

		this.slotIndex = slotIndex;
		this.selectable = 1;

		this.secondButton = new Command2(LocalizedStrings.getLabel(533), new SlotPacketSender(slotIndex));
		this.firstButton = new Command2(LocalizedStrings.getLabel(537), new RequestSender(slotIndex));

		super.setText(label);

		this.clickHandler = firstButton;
	}

	public final void setOccupant(int mode, String label) {
		this.occupantId = mode;
		if (mode == 0) {
			super.setText(LocalizedStrings.getLabel(536));
			this.clickHandler = firstButton;
			return;
		}
		
		super.setText(label);

		if (FarmScreen.selectedSlot == slotIndex) {
			secondButton.label = LocalizedStrings.getLabel(542);
		}
		
		this.clickHandler = secondButton;
	}
}
