// Thin horizontal widget drawn as two mirrored gradients

public final class ProgressBarPanel extends Widget {

    /**
     * bounds.x and bounds.y hold 30 and 4 and are copied into width and height, so the panel
     * starts 30 by 4 and hidden.
     */
    public ProgressBarPanel() {
        bounds.y = 4;
        bounds.x = 30;
        height = bounds.y;
        width = bounds.x;
        visible = false;
    }

    public final void paint() {
        // Two one-pixel-high halves of (width-4)/2, starting at x=2, blend between 0x4b779a and -1
        // in opposite directions.
        GradientRenderer.drawGradientCached(Display.graphics, 0x4b779a, -1, 2, 0, width - 4 >> 1, 1, true);
        GradientRenderer.drawGradientCached(Display.graphics, -1, 0x4b779a, 2 + (width - 4 >> 1), 0, width - 4 >> 1, 1, true);
    }
}
