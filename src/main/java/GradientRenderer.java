/*
 * Draws two-colour gradients into MIDP Graphics, either as straight bands or as nested ellipses,
 * and keeps rendered results in two lazily created Hashtables so that a repeat draw blits an image
 * instead of repainting it. Each colour is split into 8-bit red, green and blue channels, and each
 * band is coloured by interpolating those channels in 10-bit fixed point. Cache keys are six-int
 * arrays holding colours, shape, size and orientation. Lookups scan all keys because arrays hash
 * by identity. clearCaches drops both tables, and the next draw rebuilds them; tintOpaquePixels is
 * separate and turns an image into a one-colour silhouette.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders gradient-filled rectangles and caches intermediate results.
 */
public final class GradientRenderer {
    /**
     * Only read here; while false, drawGradientCached paints lines straight into the target on
     * every call.
     */
    private static boolean cachingEnabled = true;
    /**
     * Chooses in drawGradientPanel between the cached-image path and painting directly into the
     * caller's graphics.
     */
    public static boolean gradientEnabled = true;
    private static Hashtable verticalGradientCache;
    private static Hashtable fillCache;

    /**
     * Draws a gradient into the provided graphics context, caching the rendered image.
     */
    public static void drawGradientCached(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height, boolean vertical) {
        // Empty or negative sizes draw nothing, which also keeps the step count given to
        // interpolateColor above zero.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (!cachingEnabled) {
            drawGradientLines(graphics, startColor, endColor, x, y, width, height, vertical);
            return;
        }
        // Orientation 0 means vertical and 1 horizontal; shape 0 keeps these entries apart from
        // the panel entries, which use shape 1.
        Image cached = findCachedImage(verticalGradientCache, startColor, endColor, 0, width, height, vertical ? 0 : 1);
        if (cached == null) {
            // On a miss the gradient is drawn at the image origin, so the cached copy can later be
            // placed anywhere through x and y.
            cached = Image.createImage(width, height);
            drawGradientLines(cached.getGraphics(), startColor, endColor, 0, 0, width, height, vertical);
            if (verticalGradientCache == null) {
                verticalGradientCache = new Hashtable();
            }
            cacheImage(cached, verticalGradientCache, startColor, endColor, 0, width, height, vertical ? 0 : 1);
        }
        graphics.drawImage(cached, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a simple gradient panel.
     */
    public static void drawGradientPanel(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height, int radiusX, int radiusY, int imageWidth, int imageHeight) {
        if (gradientEnabled) {
            // The lookup key uses imageWidth and imageHeight with shape 1 and orientation 0.
            Image panel = findCachedImage(fillCache, startColor, endColor, 1, imageWidth, imageHeight, 0);
            if (panel == null) {
                panel = Image.createImage(width, height);
                Graphics panelGraphics = panel.getGraphics();
                panelGraphics.setColor(endColor);
                panelGraphics.fillRect(0, 0, width, height);
                // The ellipses start 10 pixels above the top edge of the panel.
                drawRoundedGradient(panelGraphics, startColor, endColor, 0, -10, imageWidth, imageHeight);
                graphics.drawImage(panel, 0, 0, Graphics.LEFT | Graphics.TOP);
                if (fillCache == null) {
                    fillCache = new Hashtable();
                }
                cacheImage(panel, fillCache, startColor, endColor, 1, imageWidth, imageHeight, 0);
            } else {
                graphics.drawImage(panel, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            graphics.setColor(endColor);
            graphics.fillRect(0, 0, width, height);
            drawRoundedGradient(graphics, startColor, endColor, 0, -10, imageWidth, imageHeight);
        }
    }

    /**
     * When vertical is true, columns are drawn and the colour changes across the width; otherwise
     * rows are drawn and it changes down the height. The index runs from 0 to steps - 1, so the
     * last line comes close to endColor without reaching it exactly.
     */
    private static void drawGradientLines(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height, boolean vertical) {
        int startRed = startColor >> 16 & 255;
        int startGreen = startColor >> 8 & 255;
        int startBlue = startColor & 255;
        int endRed = endColor >> 16 & 255;
        int endGreen = endColor >> 8 & 255;
        int endBlue = endColor & 255;
        int right = x + width;
        int bottom = y + height;
        if (vertical) {
            for (int index = 0; index < width; ++index) {
                setGradientColor(graphics, startRed, startGreen, startBlue, endRed, endGreen, endBlue, width, index);
                graphics.drawLine(x + index, y, x + index, bottom);
            }
            return;
        }
        for (int index = 0; index < height; ++index) {
            setGradientColor(graphics, startRed, startGreen, startBlue, endRed, endGreen, endBlue, height, index);
            graphics.drawLine(x, y + index, right, y + index);
        }
    }

    /**
     * Fills concentric ellipses, each 2 pixels smaller and shifted 1 pixel inward, until a side
     * reaches zero. The index passed is the current height, so the outermost ellipse is exactly
     * endColor and the colour moves toward startColor inward; for height 10 the indices are 10, 8,
     * 6, 4, 2.
     */
    private static void drawRoundedGradient(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height) {
        int startRed = startColor >> 16 & 255;
        int startGreen = startColor >> 8 & 255;
        int startBlue = startColor & 255;
        int endRed = endColor >> 16 & 255;
        int endGreen = endColor >> 8 & 255;
        int endBlue = endColor & 255;
        int totalSteps = height;
        while (width > 0 && height > 0) {
            setGradientColor(graphics, startRed, startGreen, startBlue, endRed, endGreen, endBlue, totalSteps, height);
            graphics.fillArc(x, y, width, height, 0, 360);
            width -= 2;
            height -= 2;
            ++x;
            ++y;
        }
    }

    private static void setGradientColor(Graphics graphics, int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue, int steps, int index) {
        // Each channel is masked back into its own byte before the three are combined into
        // 0xRRGGBB.
        int mixedColor = interpolateColor(startRed, endRed, steps, index) << 16 & 0xff0000 | interpolateColor(startGreen, endGreen, steps, index) << 8 & 0xff00 | interpolateColor(startBlue, endBlue, steps, index) & 255;
        graphics.setColor(mixedColor);
    }

    private static int interpolateColor(int from, int to, int steps, int index) {
        if (from == to) {
            return from;
        }
        // Computes index/steps in 10-bit fixed point. Example: from 0, to 255, steps 100, index 50
        // gives inc 512, then dec 255*512>>10 = 127, so the result is 127.
        int inc = (index << 10) / steps;
        int dec = Math.abs(from - to) * inc >> 10;
        if (from > to) {
            return from - dec;
        }
        return from + dec;
    }

    /**
     * Adds a new entry on every call; callers only call it after a lookup has missed.
     */
    private static void cacheImage(Image image, Hashtable cacheMap, int startColor, int endColor, int shape, int width, int height, int orientation) {
        int[] key = new int[6];
        key[0] = startColor;
        key[1] = endColor;
        key[2] = shape;
        key[3] = width;
        key[4] = height;
        key[5] = orientation;
        cacheMap.put(key, image);
    }

    private static Image findCachedImage(Hashtable cacheMap, int startColor, int endColor, int shape, int width, int height, int orientation) {
        if (cacheMap != null) {
            Enumeration enumeration = cacheMap.keys();
            while (enumeration.hasMoreElements()) {
                // Array keys compare by identity, so each field is compared by hand, and the first
                // matching entry found is returned.
                int[] key = (int[]) enumeration.nextElement();
                if (key[0] == startColor && key[1] == endColor && key[2] == shape && key[3] == width && key[4] == height && key[5] == orientation) {
                    return (Image) cacheMap.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the image with every visible pixel set to the given color.
     * Pixels that show the backdrop both on black and on white are treated as transparent.
     */
    public static Image tintOpaquePixels(Image source, int tintColor) {
        int width = source.getWidth();
        int height = source.getHeight();
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        // Composites the source first over black and then over white, reading the pixels back
        // after each pass.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawRegion(source, 0, 0, width, height, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
        int[] blackBackdrop = new int[width * height];
        image.getRGB(blackBackdrop, 0, width, 0, 0, width, height);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        graphics.drawRegion(source, 0, 0, width, height, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
        int[] whiteBackdrop = new int[width * height];
        image.getRGB(whiteBackdrop, 0, width, 0, 0, width, height);
        int[] result = new int[width * height];
        source.getRGB(result, 0, width, 0, 0, width, height);
        for (int index = 0; index < width * height; ++index) {
            // A pixel that stays black over black and white over white shows only the backdrop, so
            // it is cleared to fully transparent.
            if ((blackBackdrop[index] & 0xffffff) == 0 && (whiteBackdrop[index] & 0xffffff) == 0xffffff) {
                result[index] = 0;
            }
        }
        int length = result.length;
        while (--length >= 0) {
            // Each remaining pixel with nonzero alpha becomes exactly tintColor, including
            // tintColor's own alpha bits.
            if ((result[length] >>> 24) > 0) {
                result[length] = tintColor;
            }
        }
        return Image.createRGBImage(result, width, height, true);
    }

    /**
     * Drops both caches; the next cached draw creates its table again.
     */
    public static void clearCaches() {
        if (verticalGradientCache != null) {
            verticalGradientCache.clear();
            verticalGradientCache = null;
        }
        if (fillCache != null) {
            fillCache.clear();
            fillCache = null;
        }
    }
}
