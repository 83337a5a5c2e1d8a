/*
 * Takes a pair of a name and a byte array and decodes the bytes into the holder's image, but only
 * when the name equals the holder's url.
 */
import javax.microedition.lcdui.Image;

final class ImageLoadCallback implements EventHandler {
	private final AnimalData imageHolder;

	ImageLoadCallback(AnimalData imageHolder) {
		this.imageHolder = imageHolder;
	}

	public final void handleEvent(Object event) {
		Object[] parts = (Object[])event;
		String name = (String)parts[0];
		byte[] data = (byte[])parts[1];
		if(name.equals(this.imageHolder.url)) {
			this.imageHolder.image = Image.createImage(data, 0, data.length);
		}

	}
}
