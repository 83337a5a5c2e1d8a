import javax.microedition.lcdui.Image;

public final class ToggleButton extends ButtonBase {
	public int mode;
	private Command2 firstButton;
	private Command2 secondButton;
	private int slotIndex;

	public ToggleButton(int x, int y, int slotIndex, String label, Image image) {
		super((byte) 3, x, y, -50, -36, 103, 51, image);

		this.slotIndex = slotIndex;
		this.state = 1;

		this.secondButton = new Command2(LocalizedStrings.getLabel(533), new SlotPacketSender(this, slotIndex));
		this.firstButton = new Command2(LocalizedStrings.getLabel(537), new RequestSender(this, slotIndex));

		super.setText(label);

		this.activeCommand = firstButton;
	}

	public final void setMode(int mode, String label) {
		this.mode = mode;
		if (mode == 0) {
			super.setText(LocalizedStrings.getLabel(536));
			this.activeCommand = firstButton;
			return;
		}
		
		super.setText(label);

		if (FarmScreen.currentSlot == slotIndex) {
			secondButton.label = LocalizedStrings.getLabel(542);
		}
		
		this.activeCommand = secondButton;
	}
}
