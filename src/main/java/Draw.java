/*
 * Static drawing helpers that paint on Display.graphics or on a passed Graphics. drawPlayerInfo
 * paints the top status strip. In battle it shows the local creature's two bars with values, its
 * name and the gold. Otherwise it shows the entry's name, level and percentage, plus, for the
 * local player, a bar, the gold and the coins. startAnimation and advanceAnimation share
 * shownGold, targetGold, step and animating to count the shown gold toward the player's gold in
 * about 50 steps, taken only while drawPlayerInfo runs. The box helpers all build on drawRoundBox's cut-corner
 * outline.
 */
import javax.microedition.lcdui.Graphics;

// Static rendering utilities for stat bars, panels, tooltips, buttons, and tiled backgrounds

public final class Draw {

    /** The gold shown while the counter animates. */
    private static long shownGold;

    /** The gold the counter animates toward. */
    private static long targetGold;

    /** The gold added per drawn frame. */
    private static long step;

    /** Whether the gold counter is animating. */
    private static boolean animating = false;

    /** Current spinner frame index (0 or 1). */
    private static int spinnerFrame;

    /** Timestamp of the last spinner frame advance. */
    private static long lastFrameTime;

    /** Draws the status overlay: the local creature's bars in battle, otherwise the entry's level, progress, gold and coins. */
    public static void drawPlayerInfo(FriendEntry entry, int y, int x, boolean showLevel) {
        if (BattleHud.inBattle) {
            int barY = 1;
            int barX = 3;
            int barWidth = 70;
            // Screens 180 pixels wide or narrower get half-length 35-pixel bars.
            if (Display.width <= 180) {
                barWidth = 35;
            }
            // The orange bar shows hp out of maxHp and the cyan bar mp out of maxMp,
            // each with its numbers printed to the right.
            drawStatBar(0xff7f00, barX, barY + 2, barWidth, 6, Creature.localPlayer.hp, Creature.localPlayer.maxHp, true);
            drawStatBar(0x33daff, barX, barY + 12, barWidth, 6, Creature.localPlayer.mp, Creature.localPlayer.maxMp, true);
            AppContext.boldFont.drawText(Display.graphics, new StringBuffer().append(Creature.localPlayer.hp).append("/").append(Creature.localPlayer.maxHp).toString(), barX + barWidth + 5, barY-2, 0);
            AppContext.boldFont.drawText(Display.graphics, new StringBuffer().append(Creature.localPlayer.mp).append("/").append(Creature.localPlayer.maxMp).toString(), barX + barWidth + 5, barY+10, 0);
            // barY moves to 21 for the name line, then back to 6 for the gold row.
            barY += 20;
            AppContext.boldFont.drawText(Display.graphics, Creature.localPlayer.nameText, barX, barY, 0);
            // The score icon follows the name only when the local creature hasRival and the battle
            // menu is closed.
            if (Creature.localPlayer != null && Creature.localPlayer.hasRival && !BattleHud.menuBusy) {
                Display.graphics.drawImage(Creature.scoreIcon, barX + AppContext.boldFont.measureWidth(Creature.localPlayer.nameText) + 2, barY, 0);
            }
            barY-=15;

            long gold;
            // While animating, the counter shows the interpolated shownGold and advances it once per
            // draw; otherwise it shows the player's gold directly.
            if (animating) {
                gold = shownGold;
                advanceAnimation();
            } else {
                gold = AppConfig.player.gold;
            }

            // A negative amount hides the gold; the text ends 3 pixels from the right edge, with
            // the icon centred 10 pixels left of where the text starts.
            if (gold >= 0L) {
                String goldText = GameUtils.formatWithDots(gold);
                int goldWidth = AppContext.boldFont.measureWidth(goldText);
                Display.graphics.drawImage(AppContext.images.goldCounterIcon, Display.width - goldWidth - 13, barY-2, Graphics.HCENTER | Graphics.TOP);
                AppContext.boldFont.drawTextSimple(Display.graphics, goldText, Display.width - goldWidth - 3, barY-2, 0, Graphics.LEFT | Graphics.TOP);
            }

        } else {
            // For another player's entry only the title line is drawn; the bar and amounts are shown
            // for the local player only.
            boolean isOther = entry.id != AppConfig.player.id;
            // count is in hundredths of a percent: 1234 gives " : 12.34%", 1200 gives " : 12%",
            // and zero or negative shows no percentage.
            int hundredths = entry.count % 100;
            String percentText = "";
            int percent = 0;
            if (entry.count > 0) {
                percent = entry.count / 100;
                percentText = new StringBuffer().append(" : ").append(String.valueOf(percent)).append(hundredths > 0 ? new StringBuffer().append(hundredths < 10 ? ".0" : ".").append(hundredths).toString() : "").append("%").toString();
            }
            String s = new StringBuffer().append(" Lv.").append(entry.level).append(percentText).toString();
            // Wide screens and other players' entries get the name prefix; on narrow screens the
            // local player sees only level and percentage.
            if (Display.width > 180 || isOther)
                s = new StringBuffer().append(entry.name).append(s).toString();


            AppContext.boldFont.drawText(Display.graphics, s, 3, 1, 0);
            if (isOther) {
                return;
            }
            // showLevel adds a cyan bar of energy out of maxEnergy under the text.
            if (showLevel) {
                drawStatBar(0x33daff, 3, 17, 70, 6, entry.energy, entry.maxEnergy, true);
            }

            long gold;
            if (animating) {
                gold = shownGold;
                advanceAnimation();
            } else {
                gold = entry.gold;
            }
            if (gold >= 0L) {
                String goldText = GameUtils.formatWithDots(gold);
                int goldWidth = AppContext.boldFont.measureWidth(goldText);
                Display.graphics.drawImage(AppContext.images.goldCounterIcon, Display.width - goldWidth - 13, 1, Graphics.HCENTER | Graphics.TOP);
                AppContext.boldFont.drawTextSimple(Display.graphics, goldText, Display.width - goldWidth - 3, 1, 0, Graphics.LEFT | Graphics.TOP);
            }
            // A negative coins skips the coins line; otherwise its icon cycles through 5 cells of
            // coinCounterSheet, changing every 2 frames, since frameCounter%10>>1 runs 0 to 4.
            if (entry.coins >= 0L) {
                String coinsText = GameUtils.formatWithDots(entry.coins);
                int coinsWidth = AppContext.boldFont.measureWidth(coinsText);
                Display.graphics.drawRegion(AppContext.images.coinCounterSheet, 14 * (Display.frameCounter % 10 >> 1), 0, 14, 14, 0, Display.width - coinsWidth - 13, 18, Graphics.HCENTER | Graphics.TOP);
                AppContext.boldFont.drawTextSimple(Display.graphics, coinsText, Display.width - coinsWidth - 3, 18, 0, Graphics.LEFT | Graphics.TOP);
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
    public static void drawButton(int x, int y, int width, int height, int fillColor, int innerColor, int outerColor) {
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
        int boxX = x - (width >> 1);
        int boxY = y - 10 - height;
        if (boxX < 0) {
            boxX = 0;
        }
        if (boxX > Display.width - 1) {
            boxX = Display.width - 1;
        }
        if (boxY < 0) {
            boxY = 0;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(boxX, boxY, width, height);
        // The pointer is an 8-pixel-wide triangle from y-10 down to the point at y, and its
        // outline lines start one pixel further out. The final white line erases the box border
        // across the pointer's base, so box and pointer read as one shape.
        graphics.fillTriangle(x - 4, y - 10, x + 4, y - 10, x, y);
        graphics.setColor(0);
        graphics.drawRect(boxX - 1, boxY - 1, width + 1, height + 1);
        graphics.drawLine(x - 4 - 1, y - 10, x, y + 1);
        graphics.drawLine(x + 4 + 1, y - 10, x, y + 1);
        graphics.setColor(0xffffff);
        graphics.drawLine(x - 4, y - 10, x + 4, y - 10);
    }

    /** Starts the gold counter from (gold - delta) toward the player's gold. */
    public static void startAnimation(long delta) {
        // Example: delta 5000 with gold 100000 starts the counter at 95000 and steps 100 per
        // draw, reaching 100000 after 50 draws. A negative delta counts down through the else
        // branch below.
        shownGold = AppConfig.player.gold - delta;
        targetGold = AppConfig.player.gold;
        step = delta / 50L;
        animating = true;
    }

    /** Advances the gold counter by one step and stops it once the target is reached. */
    private static void advanceAnimation() {
        // Stops once less than one step remains: with step 100, a remaining 40 ends the animation,
        // and later draws show the live gold.
        shownGold += step;
        if (step > 0L) {
            if (targetGold - shownGold < step) {
                targetGold = shownGold;
                animating = false;
            }
        } else if (targetGold - shownGold > step) {
            targetGold = shownGold;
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
