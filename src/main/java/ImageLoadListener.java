import javax.microedition.lcdui.Image;

final class ImageLoadListener implements EventHandler
{
	private final GameItem owner;

	ImageLoadListener(final GameItem owner) {
		this.owner = owner;
	}

	// Expects { String url, byte[] data }; only the owner's own image is taken
	public final void handleEvent(final Object o) {
		final Object[] array = (Object[])o;
		final String s = (String)array[0];
		final byte[] array2 = (byte[])array[1];
		if (s.equals(this.owner.imageUrl)) {
			this.owner.image = Image.createImage(array2, 0, array2.length);
			if (((UiScreen)Display.currentScreen).name.equals("SHOP_SCREEN")) {
				((ConnectRequest)Display.currentScreen).setImageForKind(this.owner.image, this.owner.imageId);
			}
		}
	}
}
