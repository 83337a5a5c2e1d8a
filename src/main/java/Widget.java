/*
 * Base of every UI element: bounds in the parent's content area, an animated target position
 * that update() eases toward, the parent container, focus and visibility flags, two inner
 * spacings (padding, then border) around the content, the content size and its scroll offset,
 * and three soft-key commands (left, centre = fire, right). draw() translates to the widget,
 * clips to it and calls paintBackground, paintContent (shifted by the spacings) and paintBorder.
 */
import javax.microedition.lcdui.Graphics;

public class Widget {
    public int x, y, width, height;
    public int targetX, targetY;
    public Container parent;
    public int padding, border;
    public Point contentSize = new Point();
    public int scrollX, scrollY;
    public boolean focused, pressed, dragging;
    public boolean shown = true, selectable = true, scrollable;
    public Command2 leftCommand, command, rightCommand;
    public int scrollbarY, scrollbarHeight, lastScrollY;
    private static int lastPointerY;

    public Widget() {
    }

    public Widget(int x, int y, int width, int height) {
        this.x = targetX = x;
        this.y = targetY = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = targetX = x;
        this.y = targetY = y;
        this.width = width;
        this.height = height;
    }

    // The point is in screen coordinates; each parent adds its position and spacings less its scroll.
    public boolean contains(int px, int py) {
        int left = x, top = y;
        for (Container p = parent; p != null; p = p.parent) {
            left += p.x + p.padding + p.border - p.scrollX;
            top += p.y + p.padding + p.border - p.scrollY;
        }
        return px >= left && px < left + width && py >= top && py < top + height;
    }

    public void draw() {
        Graphics g = Display.graphics;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        int inner = padding + border;
        g.translate(x, y);
        g.clipRect(0, 0, width, height);
        paintBackground();
        g.translate(inner, inner);
        paintContent();
        g.translate(-inner, -inner);
        paintBorder();
        int range = contentSize.y + (inner << 1) - height;
        if (scrollable && range > 0) {
            scrollbarHeight = Math.max(8, height * height / (height + range));
            scrollbarY = scrollY * (height - scrollbarHeight) / range;
            UiPainter.drawScrollbar(this);
        }
        lastScrollY = scrollY;
        g.translate(-x, -y);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void paintBackground() {
    }

    public void paintContent() {
    }

    protected void paintBorder() {
    }

    // Each frame moves half the remaining distance to the target and snaps on the last pixel.
    public void update() {
        x = ease(x, targetX);
        y = ease(y, targetY);
    }

    static int ease(int from, int to) {
        int step = to - from >> 1;
        return step == 0 ? to : from + step;
    }

    // Scrolls scrollable content vertically just far enough that the given rectangle of it shows.
    public final void scrollIntoView(int x, int y, int width, int height) {
        int view = this.height - (padding + border << 1);
        if (!scrollable) {
            return;
        } else if (y < scrollY) {
            scrollY = y;
        } else if (y + height > scrollY + view) {
            scrollY = y + height - view;
        }
    }

    public boolean handleKey(int type, int key) {
        return false;
    }

    public boolean handlePointer(int px, int py) {
        if (parent != null) { // a tap on a blank part of a screen or sheet leaves the focus where it is
            requestFocus();
        }
        pressed = true;
        dragging = false;
        lastPointerY = py;
        return true;
    }

    // Scrolls this widget if it is scrollable and its content is taller, else the nearest such ancestor.
    public boolean pointerDragged(int px, int py) {
        dragging = true;
        int range = contentSize.y + (padding + border << 1) - height;
        if (!scrollable || range <= 0) {
            return parent != null && parent.pointerDragged(px, py);
        }
        scrollY = Math.max(0, Math.min(range, scrollY + lastPointerY - py));
        lastPointerY = py;
        return true;
    }

    // A press released on the widget without a drag fires its centre command.
    public boolean pointerReleased(int px, int py) {
        boolean fire = pressed && !dragging && contains(px, py);
        pressed = dragging = false;
        Command2 cmd = centerCommand();
        if (fire && cmd != null) {
            cmd.invoke(new Object[] {cmd, this});
            return true;
        }
        return false;
    }

    // Marks the ancestors too, so Container.findFocused can follow the focused path down.
    public void setFocused(boolean focused) {
        this.focused = focused;
        if (parent != null) {
            parent.setFocused(focused);
        }
    }

    public final void requestFocus() {
        if (Display.currentScreen != null) {
            Display.currentScreen.setFocus(this);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public final Command2 leftCommand() {
        return leftCommand != null || parent == null ? leftCommand : parent.leftCommand();
    }

    public final Command2 centerCommand() {
        return command != null || parent == null ? command : parent.centerCommand();
    }

    public final Command2 rightCommand() {
        return rightCommand != null || parent == null ? rightCommand : parent.rightCommand();
    }
}
