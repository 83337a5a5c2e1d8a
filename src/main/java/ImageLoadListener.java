/*
 * Handles a download event for one GameItem: when the url matches, it decodes the bytes into that
 * item's image. If the shop screen is showing, the image is also passed on to it.
 */
import javax.microedition.lcdui.Image;

final class ImageLoadListener implements EventHandler
{
	private final GameItem owner;

	ImageLoadListener(final GameItem owner) {
		this.owner = owner;
	}

	// Expects { String url, byte[] data }; only the owner's own image is taken
	public final void handleEvent(final Object event) {
		final Object[] parts = (Object[])event;
		final String url = (String)parts[0];
		final byte[] data = (byte[])parts[1];
		if (url.equals(this.owner.imageUrl)) {
			this.owner.image = Image.createImage(data, 0, data.length);
			// The screen is identified by its name before the cast.
			if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
				((ConnectRequest)Display.currentScreen).setItemImage(this.owner.image, this.owner.imageId);
			}
		}
	}
}
