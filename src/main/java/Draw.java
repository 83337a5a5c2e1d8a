/*
 * Static drawing helpers that paint on Display.graphics or on a passed Graphics. drawPlayerInfo
 * paints the top status strip. In battle it shows the local creature's two bars with values, its
 * name and a clock. Otherwise it shows the entry's title, level and percentage, plus, for the
 * local player, a bar, the clock and an expiry timer. startAnimation and advanceAnimation share
 * startTime, endTime, step and animating to run the clock toward serverTime in about 50 steps,
 * taken only while drawPlayerInfo runs. The box helpers all build on drawRoundBox's cut-corner
 * outline.
 */
import javax.microedition.lcdui.Graphics;

// Static rendering utilities for stat bars, panels, tooltips, buttons, and tiled backgrounds

public final class Draw {

    /** Animation start server time. */
    private static long startTime;

    /** Animation end server time. */
    private static long endTime;

    /** Per-step time delta for smooth animation. */
    private static long step;

    /** Whether a time animation is currently in progress. */
    private static boolean animating = false;

    /** Current spinner frame index (0 or 1). */
    private static int spinnerFrame;

    /** Timestamp of the last spinner frame advance. */
    private static long lastFrameTime;

    /** Draws the status overlay: the local creature's bars in battle, otherwise the entry's level, progress and times. */
    public static void drawPlayerInfo(FriendEntry entry, int y, int x, boolean showLevel) {
        if (BattleHud.inBattle) {
            int barY = 1;
            int x2 = 3;
            int barWidth = 70;
            // Screens 180 pixels wide or narrower get half-length 35-pixel bars.
            if (Display.width <= 180) {
                barWidth = 35;
            }
            // The orange bar shows offsetY2 out of scaleX and the cyan bar scaleY out of speed,
            // each with its numbers printed to the right.
            drawStatBar(0xff7f00, x2, barY + 2, barWidth, 6, Creature.localPlayer.hp, Creature.localPlayer.maxHp, true);
            drawStatBar(0x33daff, x2, barY + 12, barWidth, 6, Creature.localPlayer.mp, Creature.localPlayer.maxMp, true);
            AppContext.boldFont.drawText(Display.graphics, new StringBuffer().append(Creature.localPlayer.hp).append("/").append(Creature.localPlayer.maxHp).toString(), x2 + barWidth + 5, barY-2, 0);
            AppContext.boldFont.drawText(Display.graphics, new StringBuffer().append(Creature.localPlayer.mp).append("/").append(Creature.localPlayer.maxMp).toString(), x2 + barWidth + 5, barY+10, 0);
            // barY moves to 21 for the name line, then back to 6 for the clock row.
            barY += 20;
            AppContext.boldFont.drawText(Display.graphics, Creature.localPlayer.nameText, x2, barY, 0);
            // The score icon follows the name only when the local creature hasRival and the battle
            // menu is closed.
            if (Creature.localPlayer != null && Creature.localPlayer.hasRival && !BattleHud.menuBusy) {
                Display.graphics.drawImage(Creature.scoreIcon, x2 + AppContext.boldFont.measureWidth(Creature.localPlayer.nameText) + 2, barY, 0);
            }
            barY-=15;

            long time_;
            // While animating, the clock shows the interpolated startTime and advances it once per
            // draw; otherwise it shows serverTime directly.
            if (animating) {
                time_ = startTime;
                advanceAnimation();
            } else {
                time_ = AppConfig.player.gold;
            }

            // A negative time hides the clock; the text ends 3 pixels from the right edge, with
            // the icon centred 10 pixels left of where the text starts.
            if (time_ >= 0L) {
                String s = GameUtils.formatWithDots(time_);
                int l1 = AppContext.boldFont.measureWidth(s);
                Display.graphics.drawImage(AppContext.images.clockIcon, Display.width - l1 - 13, barY-2, 17);
                AppContext.boldFont.drawTextSimple(Display.graphics, s, Display.width - l1 - 3, barY-2, 0, 20);
            }

        } else {
            // For another player's entry only the title line is drawn; the bar and times are shown
            // for the local player only.
            boolean isOther = entry.id != AppConfig.player.id;
            // count is in hundredths of a percent: 1234 gives " : 12.34%", 1200 gives " : 12%",
            // and zero or negative shows no percentage.
            int length = entry.count % 100;
            String timeString = "";
            int j = 0;
            if (entry.count > 0) {
                j = entry.count / 100;
                timeString = new StringBuffer().append(" : ").append(String.valueOf(j)).append(length > 0 ? new StringBuffer().append(length < 10 ? ".0" : ".").append(length).toString() : "").append("%").toString();
            }
            String s = new StringBuffer().append(" Lv.").append(entry.level).append(timeString).toString();
            // Wide screens and other players' entries get the title prefix; on narrow screens the
            // local player sees only level and percentage.
            if (Display.width > 180 || isOther)
                s = new StringBuffer().append(entry.name).append(s).toString();


            AppContext.boldFont.drawText(Display.graphics, s, 3, 1, 0);
            if (isOther) {
                return;
            }
            // showLevel adds a cyan bar of position out of scale under the text.
            if (showLevel) {
                drawStatBar(0x33daff, 3, 17, 70, 6, entry.energy, entry.maxEnergy, true);
            }

            long time;
            if (animating) {
                time = startTime;
                advanceAnimation();
            } else {
                time = entry.gold;
            }
            if (time >= 0L) {
                String timeStr = GameUtils.formatWithDots(time);
                int k1 = AppContext.boldFont.measureWidth(timeStr);
                Display.graphics.drawImage(AppContext.images.clockIcon, Display.width - k1 - 13, 1, 17);
                AppContext.boldFont.drawTextSimple(Display.graphics, timeStr, Display.width - k1 - 3, 1, 0, 20);
            }
            // A negative expireTime skips the timer; otherwise its icon cycles through 5 cells of
            // timerSheet, changing every 2 frames, since frameCount%10>>1 runs 0 to 4.
            if (entry.coins >= 0L) {
                String s1 = GameUtils.formatWithDots(entry.coins);
                int i2 = AppContext.boldFont.measureWidth(s1);
                Display.graphics.drawRegion(AppContext.images.timerSheet, 14 * (Display.frameCounter % 10 >> 1), 0, 14, 14, 0, Display.width - i2 - 13, 18, 17);
                AppContext.boldFont.drawTextSimple(Display.graphics, s1, Display.width - i2 - 3, 18, 0, 20);
                return;
            }
        }
    }

    /** Draws a filled stat bar at the given position with fill% based on current/max. */
    public static void drawStatBar(int fillColor, int x, int y, int width, int height, int current, int max, boolean bool) {
        // Integer math: current 30 of max 100 on a 70-pixel bar fills 21 pixels; max 0 throws
        // ArithmeticException.
        int k = (width * current) / max;

        Display.graphics.setColor(0xffffff);
        // The white trough and the outline are both width+3 wide, leaving room for a full-width
        // fill starting at x+2.
        Display.graphics.fillRect(x + 1, y + 1, width + 2, height - 1);

        Display.graphics.setColor(0x0c364a);
        Display.graphics.drawRect(x, y, width + 3, height);

        Display.graphics.setColor(fillColor);
        Display.graphics.fillRect(x + 2, y + 2, k, height - 2);
    }

    /** Draws a bordered rectangle (white fill + colored border lines) at (x,y,w,h). */
    public static void drawFrame(int x, int y, int width, int height, Graphics graphics) {
        // White fill first, then a white outline one pixel in and a dark outline on the outer
        // edge, so the dark edge is drawn last on top.
        graphics.setColor(0xffffff);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);

        graphics.setColor(0xffffff);
        drawRoundBox(x + 1, y + 1, width - 2, height - 2, graphics);

        graphics.setColor(0x4a1e09);
        drawRoundBox(x, y, width, height, graphics);
    }

    /** Draws a filled box with two outer rounded outlines at (x,y,w,h). */
    public static void drawButton(int x, int y, int width, int height, int lineCount, int lineHeight, int cornerRadius) {
        // A filled box with a grey outline one pixel inside horizontally and one beyond
        // vertically, then a white outline on the box's sides and two pixels beyond vertically.
        Display.graphics.setColor(0xff);
        drawFilledBox(x, y, width, height, Display.graphics);

        Display.graphics.setColor(0xc3c3c3);
        drawRoundBox(x + 1, y - 1, width - 2, height + 2, Display.graphics);

        Display.graphics.setColor(0xffffff);
        drawRoundBox(x, y - 2, width, height + 4, Display.graphics);
    }

    /** Fills the interior of a rounded box and draws its border at (x,y,w,h). */
    public static void drawFilledBox(int x, int y, int width, int height, Graphics graphics) {
        // Fill and outline both use the graphics' current colour, so callers must set it first.
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        drawRoundBox(x, y, width, height, graphics);
    }

    /** Draws a rounded-corner border line for a box at (x,y,w,h). */
    public static void drawRoundBox(int x, int y, int width, int height, Graphics graphics) {
        graphics.translate(x, y);
        // Each corner is a single pixel one step in diagonally, and the edges start two pixels
        // from each corner, which gives the cut-corner look; the translate pair restores the
        // origin.
        graphics.fillRect(1, 1, 1, 1);
        graphics.fillRect(2, 0, width - 4, 1);
        graphics.fillRect(width - 2, 1, 1, 1);
        graphics.fillRect(0, 2, 1, height - 4);
        graphics.fillRect(width - 1, 2, 1, height - 4);
        graphics.fillRect(1, height - 2, 1, 1);
        graphics.fillRect(width - 2, height - 2, 1, 1);
        graphics.fillRect(2, height - 1, width - 4, 1);
        graphics.translate(-x, -y);
    }

    /** Draws a tooltip popup with border and triangular pointer above the given position. */
    public static void drawTooltip(Graphics graphics, int x, int y, int width, int height, int tailDir) {
        // The box is centred over x, with its left edge clamped to 0..Display.width-1 and its top
        // to 0 or below; the pointer stays at (x, y) even when the box is shifted.
        int i = x - (width >> 1);
        int j = y - 10 - height;
        if (i < 0) {
            i = 0;
        }
        if (i > Display.width - 1) {
            i = Display.width - 1;
        }
        if (j < 0) {
            j = 0;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(i, j, width, height);
        // The pointer is an 8-pixel-wide triangle from y-10 down to the point at y, and its
        // outline lines start one pixel further out. The final white line erases the box border
        // across the pointer's base, so box and pointer read as one shape.
        graphics.fillTriangle(x - 4, y - 10, x + 4, y - 10, x, y);
        graphics.setColor(0);
        graphics.drawRect(i - 1, j - 1, width + 1, height + 1);
        graphics.drawLine(x - 4 - 1, y - 10, x, y + 1);
        graphics.drawLine(x + 4 + 1, y - 10, x, y + 1);
        graphics.setColor(0xffffff);
        graphics.drawLine(x - 4, y - 10, x + 4, y - 10);
    }

    /** Starts a time animation that interpolates from (serverTime - delta) to serverTime. */
    public static void startAnimation(long delta) {
        // Example: delta 5000 with serverTime 100000 starts the clock at 95000 and steps 100 per
        // draw, reaching 100000 after 50 draws. A negative delta counts down through the else
        // branch below.
        startTime = AppConfig.player.gold - delta;
        endTime = AppConfig.player.gold;
        step = delta / 50L;
        animating = true;
    }

    /** Advances the time animation by one step and stops it once the end time is reached. */
    private static void advanceAnimation() {
        // Stops once less than one step remains: with step 100, a remaining 40 ends the animation,
        // and later draws show the live time.
        startTime += step;
        if (step > 0L) {
            if (endTime - startTime < step) {
                endTime = startTime;
                animating = false;
            }
        } else if (endTime - startTime > step) {
            endTime = startTime;
            animating = false;
        }
    }

    /** Draws a horizontally tiled background pattern within the given bounds. */
    public static void drawTiled(int x, int y, int width, int height, Graphics graphics) {
        // count is width/tileWidth + 1, so a partial remainder is still covered: width 100 with
        // 30-pixel tiles draws 4 tiles, reaching x+120.
        Display.graphics.setColor(0xdcd9d8);
        drawFilledBox(x, y, width - 4, height - 4, graphics);
        int tileWidth = AppContext.images.tileImage.getWidth();
        int count = width / tileWidth + 1;
        for (int i = 0; i < count; ++i) {
            Display.graphics.drawImage(AppContext.images.tileImage, x + tileWidth * i, y, 0);
        }
    }

    /** Draws an animated spinner at the given position. */
    public static void drawSpinner(Graphics graphics, int x, int y, int width) {
        // Draws the current 14x14 cell, then flips between cells 0 and 1 once more than 200 ms
        // have passed since the last flip, at most once per call.
        graphics.drawRegion(AppContext.images.spinnerSheet, spinnerFrame * 14, 0, 14, 14, 0, x, y, 0);
        long currentTime;
        if ((currentTime = System.currentTimeMillis()) - lastFrameTime > 200L) {
            spinnerFrame = (spinnerFrame + 1) % 2;
            lastFrameTime = currentTime;
        }
    }

    /** A 2x2 dot of the given colour. */
    public static void drawDot(Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 2, 2);
    }
}
