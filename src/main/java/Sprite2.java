/*
 * Cuts an image strip into equal frames and draws or extracts one frame at a time. The strip runs
 * down the image or, when horizontal, across it. The constructor works out each frame's offset
 * along the strip once, and drawing passes that offset to drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
	private Image image;
	public int frameWidth;
	public int frameHeight;
	public int frameCount;
	private int stripLength;

	private boolean horizontal = false;
	private int[] frameOffsets;

	private Sprite2(Image image, int width, int height) {
		this(image, width, height, false);
	}

	public Sprite2(Image image, int width, int height, boolean horizontal) {
		super();
		
		this.image = image;

		this.frameWidth = width;
		this.frameHeight = height;
		this.stripLength = horizontal ? image.getWidth() : image.getHeight();
		// The frame count is the strip length divided by the frame size, rounded down. Example: a
		// strip 60 pixels tall with 16-pixel frames holds 3 frames and leaves 12 pixels unused.
		this.frameCount = this.stripLength / (horizontal ? width : height);
		this.frameOffsets = new int[this.frameCount];

		for(int i = 0; i < this.frameCount; ++i) {
			this.frameOffsets[i] = i * (horizontal ? width : height);
		}

		this.horizontal = horizontal;
	}
	
	/**
	 * Frames are stacked vertically, each the full image width and the image height divided by
	 * frameCount.
	 */
	public Sprite2(Image image, int frameCount) {
		this(image, image.getWidth(), image.getHeight() / frameCount);
	}

	public Sprite2(Image image, int frameCount, boolean horizontal) {
		// A horizontal strip cuts the image width into frameCount frames, a vertical one the height.
		this(image, horizontal ? image.getWidth() / frameCount : image.getWidth(), horizontal ? image.getHeight() : image.getHeight() / frameCount, horizontal);
	}

	public final void drawFrame(int index, int x, int y, int transformOrAnchor, Graphics g) {
		// Draws with no transform and anchor 20, which in MIDP is TOP|LEFT.
		drawFrame(g, index, x, y, 0, 20);
	}

	public final void drawFrame(Graphics g, int frameIndex, int x, int y, int transform, int anchor) {
		// An index out of range or a null image draws nothing.
		if(frameIndex >= 0 && frameIndex < frameCount && !horizontal && image != null) {
			g.drawRegion(image, 0, frameOffsets[frameIndex], frameWidth, frameHeight, transform, x, y, anchor);
		}
		else if(frameIndex >= 0 && frameIndex < frameCount && image != null && horizontal) {
			g.drawRegion(image, frameOffsets[frameIndex], 0, frameWidth, frameHeight, transform, x, y, anchor);
		}
	}

	public final Image getFrame(int frameIndex) {
		int y = horizontal ? 0 : frameIndex * frameHeight;
		int x = horizontal ? frameIndex * frameWidth : 0;
		// Copies the frame's region into a new image. The index is not range-checked here, so a
		// bad index goes straight to createImage.
		return Image.createImage(image, x, y, frameWidth, frameHeight, 0);
	}
}
