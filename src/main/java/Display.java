/*
 * The game canvas, a singleton. create builds it full screen and works out the screen sizes that
 * the screens read; start runs the loop thread that updates the current screen, counts frames and
 * repaints; show makes the canvas current. Painting goes through the static graphics, and key and
 * pointer events go to the current screen (keys as 0 pressed / 1 released, codes -1 up, -2 down,
 * -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key). While a native screen (the
 * TextBox of a text field, the SMS form) is shown, key events are dropped.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Display extends Canvas implements Runnable {
    public static Display app;
    public static Graphics graphics;
    public static UiScreen currentScreen;
    public static int width, height;
    public static int centerX, centerY;
    public static int slotWidth, rightSlotX, leftMargin;
    public static int maxHeight, minDialogWidth, textWidth, largeHeight;
    public static int frameCounter;
    public static boolean running, paused, nativeScreenShown;
    public MIDlet midlet;

    public static Display create(MIDlet midlet) {
        app = new Display();
        app.midlet = midlet;
        app.setFullScreenMode(true);
        app.sizeChanged(app.getWidth(), app.getHeight());
        return app;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void show() {
        nativeScreenShown = false;
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(this);
    }

    public static UiScreen currentScreen() {
        return currentScreen;
    }

    public static void setCurrent(UiScreen next) {
        if (currentScreen != null) {
            currentScreen.hide();
        }
        currentScreen = next;
        next.show();
    }

    public final void run() {
        while (running) {
            if (!paused && currentScreen != null) {
                try {
                    currentScreen.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                frameCounter++;
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        graphics = g;
        if (currentScreen != null) {
            currentScreen.paint();
        }
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        slotWidth = w / 3;
        rightSlotX = (w << 1) / 3;
        maxHeight = h - UiPainter.titleBarHeight - UiPainter.rowSpacing;
        minDialogWidth = (w << 1) / 3;
        textWidth = w - 10 - (UiPainter.edgeMargin << 1);
        largeHeight = h >> 1;
        if (currentScreen != null) {
            currentScreen.resetLayout();
        }
    }

    // Game actions become the codes -1..-5; the soft keys keep -6 and -7.
    private int normalize(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return -1;
            case DOWN:
                return -2;
            case LEFT:
                return -3;
            case RIGHT:
                return -4;
            case FIRE:
                return -5;
        }
        return keyCode;
    }

    protected final void keyPressed(int keyCode) {
        UiScreen target = currentScreen;
        if (target != null && !nativeScreenShown && !target.dispatchKey(keyCode)) {
            target.keyPressed(0, normalize(keyCode));
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (currentScreen != null && !nativeScreenShown) {
            currentScreen.keyPressed(0, normalize(keyCode));
        }
    }

    protected final void keyReleased(int keyCode) {
        if (currentScreen != null && !nativeScreenShown) {
            currentScreen.keyPressed(1, normalize(keyCode));
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerPressed(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerReleased(x, y);
        }
    }
}
