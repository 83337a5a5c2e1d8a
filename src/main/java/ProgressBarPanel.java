// Thin horizontal widget drawn as two mirrored gradients

public final class ProgressBarPanel extends Widget {

    /**
     * contentSize.x and contentSize.y hold 30 and 4 and are copied into width and height, so the panel
     * starts 30 by 4 and never takes focus.
     */
    public ProgressBarPanel() {
        contentSize.y = 4;
        contentSize.x = 30;
        height = contentSize.y;
        width = contentSize.x;
        selectable = false;
    }

    public final void paintContent() {
        // Two one-pixel-high halves of (width-4)/2, starting at x=2, blend between 0x4b779a and -1
        // in opposite directions.
        GradientRenderer.drawGradientCached(Display.graphics, 0x4b779a, -1, 2, 0, width - 4 >> 1, 1, true);
        GradientRenderer.drawGradientCached(Display.graphics, -1, 0x4b779a, 2 + (width - 4 >> 1), 0, width - 4 >> 1, 1, true);
    }
}
