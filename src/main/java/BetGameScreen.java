/*
 * Runs a slot game of two rows of three number reels: the player sets a bet, the reels spin until
 * they land on target numbers, and then the result is shown. handleEvent maps soft-key commands to
 * the bet dialog, ServerMessages.placeBet or leaving the screen. resetGame shuffles fresh reels
 * and starts them spinning, and setRoundResult stores the targets and has prepareRound turn them
 * into stop positions. tick moves the shared speeds and positions arrays each frame and, once
 * every reel has settled, shows the message and credits any win, while clearBackground and
 * drawBoard paint from the same arrays. prepareRound reads slots, so resetGame must run before a
 * result arrives.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BetGameScreen extends UiScreen {
    public static String gameScreenId = "BET_GAME_SCREEN";
    /**
     * Mirrored portrait for the wide layout: entry 82 of /profile.dat, swapped for entry 83 after
     * a win.
     */
    private Image profileImage;
    /**
     * True under 240 px width; it selects the compact layout in clearBackground.
     */
    private boolean narrowScreen;
    /**
     * Set by resetGame; tick forces a stop 45 s later if no targets have arrived by then.
     */
    private long startTime;
    private int cellHeight; //50
    private int cellWidth; //50
    /**
     * Added to the player's gold when a round ends in a win.
     */
    private int winnings;
    private int maxSpeed; //15
    /**
     * 0 means a loss, -1 a round stopped without a result, and any other value a win; it picks the
     * final message in tick.
     */
    private int outcome; //result game
    /**
     * Center key with id 1 (start), shown blinking by tick while the rows are idle and a bet is
     * set.
     */
    private Command2 hintCommand;
    //0 - free game; 1-online game;
    private byte mode;
    /**
     * Taken from the active sheet right after showInput and read when command 4 arrives.
     */
    private TextInput amountField;
    private int bet = 0;
    /**
     * Per row, the number each reel must land on; null until a result or the timeout.
     */
    private int targets[][];
    /**
     * Scroll offset per row and reel at which the target sits in its cell; set by prepareRound.
     */
    private int stopPositions[][];
    private String hintText = LocalizedStrings.getLabel(523);
    //currently active rows
    private boolean[] activeRows;
    //rows slowing down towards their target positions
    private boolean[] stoppingRows;
    /**
     * Pixels added to each reel's position per tick; negative values scroll the reel up.
     */
    private int speeds[][];
    private int positions[][];
    /**
     * Indexed [row][reel][symbol]; each reel holds distinct values, and a value minus one is its
     * numberSprite frame.
     */
    private int slots[][][];
    private Sprite2 numberSprite;
    /**
     * Result text blinked by drawMessage; null hides it.
     */
    private String message;

    public BetGameScreen() {
        super(true);
        FarmScene.initLayer(this);
        this.maxSpeed = 15;
        this.cellHeight = 50;
        this.cellWidth = 50;
        // the screen always runs in mode 1
        this.mode = 1;
        this.name = gameScreenId;
        this.leftCommand = new Command2(2, LocalizedStrings.getLabel(524), this);
        this.hintCommand = new Command2(1, "", this);
        this.rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
        // Rows stay idle until resetGame, so tick never touches positions while it is still null.
        this.activeRows = new boolean[]{false, false};
        switch(this.mode) {
            case 0: { //free
                this.stoppingRows = new boolean[] {false, true};
                this.speeds = new int[1][3];
                break;
            }
            case 1: { //match
                this.stoppingRows = new boolean[] {false, false};
                // Sizes speeds for the two rows that tick walks and loads the sprite that
                // drawBoard draws numbers from.
                this.speeds = new int[2][3];
                this.numberSprite = new Sprite2(ResourceLoader2.loadImageFrom("/common.dat", 22), 6);
                break;
            }
        }
        this.profileImage = GameUtils.flipHorizontal(ResourceLoader2.loadImageFrom("/profile.dat", 82));
        this.narrowScreen = Display.width < 240;
        this.maxSpeed = 15;
    }

    /**
     * event is an Object[] with the pressed Command2 first. In mode 1 the ids mean: 0 ask to
     * leave, 5 leave, 1 place the bet, 2 open bet entry, 4 read the amount.
     */
    public final void handleEvent(Object event) {
        Command2 command = (Command2) ((Object[]) event)[0];
        switch (this.mode) {
            case 0: {
                switch (command.id) {
                    case 0: {
                        back((UiScreen)null);
                        break;
                    }
                    case 1: {
                        if (this.activeRows[0] || this.activeRows[1]) {
                            AlertDialog.showAlert(LocalizedStrings.getLabel(48), true);
                            break;
                        }
                        if (this.bet < 0) {
                            AlertDialog.showAlert(LocalizedStrings.getLabel(525), true);
                        }
                        resetGame();
                        break;
                    }
                    case 2: {
                        AlertDialog.showInput(LocalizedStrings.getLabel(524), new Command2(4, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
                        // showInput makes the dialog the active sheet, so its field must be taken
                        // right away for command 4 to read.
                        this.amountField = ((MessageDialog)activeSheet).textInput;
                        break;
                    }
                    case 4: {
                        dismissSheet();
                        try {
                            this.bet = Integer.parseInt(this.amountField.getText());
                            this.bet = (this.bet > 0) ? this.bet : 0;
                        } catch(Exception ex) {
                            this.bet = 0;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (command.id) {
                    case 0: {
                        AlertDialog.showConfirm(LocalizedStrings.getLabel(86),
                                new Command2(5, LocalizedStrings.getLabel(59), this),
                                Command2.CANCEL);
                        break;
                    }
                    case 4: {
                        dismissSheet();
                        try {
                            // Non-numeric text falls to 0 in the catch and negatives clamp to 0:
                            // "-20" gives 0, "15" gives 15.
                            this.bet = Integer.parseInt(this.amountField.getText());
                            this.bet = (this.bet >= 0) ? this.bet : 0;
                        } catch(Exception ex) {
                            this.bet = 0;
                        }
                        break;
                    }
                    case 1: {
                        AlertDialog.showDefault(true);
                        // No bet is placed while any row is still spinning or settling.
                        if (this.activeRows[0] || this.activeRows[1]) {
                            AlertDialog.showAlert(LocalizedStrings.getLabel(48), true);
                            break;
                        }
                        if (this.bet <= 0) {
                            AlertDialog.showAlert(LocalizedStrings.getLabel(525), true);
                            break;
                        }
                        // Only sends the bet; nothing here resets or spins the reels.
                        ServerMessages.placeBet(this.bet);
                        break;
                    }
                    case 2: {
                        if (this.activeRows[0] || this.activeRows[1]) {
                            AlertDialog.showAlert(LocalizedStrings.getLabel(48), true);
                            break;
                        }
                        AlertDialog.showInput(LocalizedStrings.getLabel(524), new Command2(4, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
                        this.amountField = ((MessageDialog)activeSheet).textInput;
                        break;
                    }
                    case 5: {
                        back((UiScreen)null);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears the message and flags, rebuilds speeds, positions and shuffled reels, activates the
     * rows and stamps startTime. targets and stopPositions are nulled, so the reels spin freely
     * until prepareRound runs.
     */
    public final void resetGame() {
        this.hintText = LocalizedStrings.getLabel(534);
        this.message = null;
        AlertDialog.closeDialog();
        this.activeRows[1] = this.activeRows[0] = false;
        this.stoppingRows[1] = this.stoppingRows[0] = false;
        if (this.mode == 0) {
            this.speeds = new int[][] {{-1, -2, -3}};
            this.positions = new int[][] {{50, 50, 50}};
            // create slots array
            int slotCount = 10;
            this.slots = new int[1][3][slotCount];
        } else {
            if (this.mode == 1) {
                // Distinct negative starts make the reels drift up first and turn at different
                // ticks; -8 needs nine ticks to reach 1.
                this.speeds = new int[][] {
                        {-1, -3, -5},
                        {-4, -6, -8}
                    };
                this.positions = new int[][] {
                        {50, 50, 50},
                        {50, 50, 50}
                    };
                // Six symbols match the 250 px offset in drawBoard, (6 - 1) * 50.
                int slotCount = 6;
                this.slots = new int[2][3][slotCount];
            }
        }
        this.targets = null;
        this.stopPositions = null;
        GameUtils.seed = System.currentTimeMillis() >> 2;
        // Fills each reel by rejection: a value already present is redrawn for the same k, because
        // k++ undoes the loop's decrement.
        for (int i = 0; i < this.slots.length; i++) {
            for (int j = this.slots[i].length; --j >= 0; ) {
                for(int k = this.slots[i][j].length; --k >= 0; ) {
                    int num = GameUtils.nextRandom(this.slots[i][j].length) + 1;
                    boolean numExists = false;
                    for (int z = this.slots[i][j].length; --z >= 0; ) {
                        if (this.slots[i][j][z] == num) {
                            numExists = true;
                            break;
                        }
                    }
                    if (numExists) {
                        k++;
                        continue;
                    }
                    this.slots[i][j][k] = num;
                }
            }
        }
        switch(this.mode) {
            case 0: {
                this.activeRows[0] = true;
                this.activeRows[1] = false;
                break;
            }
            case 1: {
                // Restores entry 82 after a win swapped in entry 83.
                this.profileImage = GameUtils.flipHorizontal(
                        ResourceLoader2.loadImageFrom("/profile.dat", 82));
                this.activeRows[0] = this.activeRows[1] = true;
                break;
            }
        }
        this.startTime = System.currentTimeMillis();
    }

    /**
     * targetNumbers feed row 0 and slotNumbers feed row 1, one value per reel, so each needs at
     * least three entries; a value missing from its reel leaves that reel's stop at 0.
     */
    public final void setRoundResult(int outcome, int winnings, int[] targetNumbers, int[] slotNumbers) {
        this.outcome = outcome;
        this.winnings = winnings;
        this.targets = new int[2][];
        this.targets[0] = targetNumbers;
        this.targets[1] = slotNumbers;
        prepareRound();
    }

    /**
     * Repaints the full screen each frame: background, bet line, player info, board and message,
     * laid out by mode and narrowScreen.
     */
    public final void clearBackground() {
        int y;
        Display.graphics.setColor(0xFBFFFE);
        Display.graphics.fillRect(0, 0, Display.width, Display.height);
        switch(this.mode) {
            case 0: {
                int boardY = Display.centerY - (this.cellHeight >> 1);
                AppContext.textFont.drawText(Display.graphics, LocalizedStrings.getLabel(526), Display.centerX,
                        boardY - AppContext.textFont.getGlyphHeight() - (UiPainter.edgeMargin << 1), Graphics.HCENTER | Graphics.TOP);
                if (this.bet > 0) {
                    AppContext.textFont.drawText(Display.graphics,
                            LocalizedStrings.getLabel(524) + ": " + this.bet + " "+LocalizedStrings.getLabel(84),
                            Display.centerX,
                            boardY + this.cellHeight + (UiPainter.edgeMargin << 1),
                            Graphics.HCENTER | Graphics.TOP);
                } else {

                    AppContext.textFont.drawText(Display.graphics, LocalizedStrings.getLabel(527), Display.centerX,
                            boardY + this.cellHeight + (UiPainter.edgeMargin << 1),
                            Graphics.HCENTER | Graphics.TOP);
                }
                drawBoard(boardY, 0);
                Draw.drawPlayerInfo(AppConfig.player, 3, 1, true);
                drawMessage(Display.centerY + this.cellHeight + AppContext.textFont.getGlyphHeight());
                break;
            }
            case 1: {
                // The header row sits under one text line on narrow screens, otherwise under the
                // title bar plus four margins, and then one more margin down.
                int padding = UiPainter.edgeMargin;
                if (this.narrowScreen) {
                    y = AppContext.textFont.getGlyphHeight() + padding;
                } else {
                    y = UiPainter.titleBarHeight + (padding << 2);
                }
                y += padding;
                if (this.bet > 0) {
                    AppContext.textFont.drawText(Display.graphics,
                            LocalizedStrings.getLabel(524) + ": " + this.bet + " "+LocalizedStrings.getLabel(84),
                            Display.width - padding, y, Graphics.RIGHT | Graphics.TOP);
                } else {
                    AppContext.textFont.drawText(Display.graphics, LocalizedStrings.getLabel(527),
                            Display.width - padding, y, Graphics.RIGHT | Graphics.TOP);
                }
                Image serverIcon = AppConfig.player.getImage();
                if (this.narrowScreen) {
                    AppContext.textFont.drawText(Display.graphics, AppConfig.player.name, padding, y,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    Display.graphics.drawImage(serverIcon, padding, y, 0);
                    AppContext.textFont.drawText(Display.graphics, AppConfig.player.name, padding + serverIcon.getWidth(), y, Graphics.LEFT | Graphics.TOP);
                }
                if(this.narrowScreen) {
                    AppContext.textFont.drawText(Display.graphics, LocalizedStrings.getLabel(532),
                            Display.width - padding,
                            Display.height - UiPainter.rowSpacing - padding - AppContext.textFont.getGlyphHeight(),
                            Graphics.RIGHT | Graphics.TOP);
                    String text = GameUtils.formatWithDots(AppConfig.player.gold);
                    int textWidth = AppContext.textFont.measureWidth(text);
                    // The gold icon is centered 10 px left of where the amount text starts.
                    Display.graphics.drawImage(AppContext.images.goldIcon, Display.width - textWidth - 13, padding, Graphics.HCENTER | Graphics.TOP);
                    AppContext.textFont.drawTextSimple(Display.graphics, text, Display.width - textWidth - 3, padding, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    // The portrait sits at the bottom right above the row spacing, with label 532
                    // placed just left of it.
                    Display.graphics.drawImage(this.profileImage,
                            Display.width - padding,
                            Display.height - UiPainter.rowSpacing - padding - this.profileImage.getHeight(),
                            Graphics.RIGHT | Graphics.TOP);
                    AppContext.textFont.drawText(Display.graphics, LocalizedStrings.getLabel(532),
                            Display.width - padding - this.profileImage.getWidth(),
                            Display.height - UiPainter.rowSpacing - padding - AppContext.textFont.getGlyphHeight(),
                            Graphics.RIGHT | Graphics.TOP);
                    Draw.drawPlayerInfo(AppConfig.player, 3, 1, true);
                }
                // The board top is one cell above center; the 2*padding margin lifts it further
                // and widens the row gap in drawBoard.
                drawBoard(Display.centerY - this.cellHeight, padding << 1);
                drawMessage(Display.centerY);
                break;
            }
        }
    }

    /**
     * (frameCounter >> 2) % 8 > 2 holds for 5 of every 8 four-frame steps, so frames 12 to 31 of
     * every 32 show the message. The box is 100x30, centered on (centerX, y).
     */
    private void drawMessage(int y) {
        if (this.message != null && (Display.frameCounter >> 2) % 8 > 2) {
            Display.graphics.setColor(0xFF7F00);
            Display.graphics.fillRect(Display.centerX - 48, y - 13, 96, 26);
            Display.graphics.setColor(0xA4ACA7);
            Draw.drawRoundBox(Display.centerX - 50, y - 15, 100, 30, Display.graphics);
            AppContext.textFont.drawText(Display.graphics, this.message, Display.centerX, y - (AppContext.textFont.getGlyphHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws one row of three cell frames per speeds row, then paints each row's reel symbols
     * clipped to its cells. Both passes step rows by 2*margin + rowIcon height + 10, which keeps
     * the symbols on their frames.
     */
    private void drawBoard(int y, int margin) {
        y -= margin;
        int startY = y;
        int startX = 0;
        // Three cells and two gaps, centered, or flush left if wider than the display: a 240 px
        // display with edgeMargin 4 gives a 158 px board at x 41.
        int boardWidth = this.cellWidth * 3 + (UiPainter.edgeMargin << 1);
        int offset = (Display.width - boardWidth) / 2;
        startX = (offset > 0) ? offset : 0;
        int x = startX;
        for (int i = 0; i < this.speeds.length;i++) {
            for (int j = 0; j <this.speeds[i].length;j++) {
                Display.graphics.setColor(0xA4ACA7);
                Display.graphics.fillRect(x + 2, y + 2, this.cellWidth - 4, this.cellHeight - 4);
                if (i == 0) {
                    Display.graphics.setColor(0x6AD9);
                } else {
                    Display.graphics.setColor(0x13BD68);
                }
                Display.graphics.fillRect(x + 3, y + 3, this.cellWidth - 6, this.cellHeight - 6);
                Display.graphics.setColor(0xAFA28C);
                Draw.drawRoundBox(x, y, this.cellWidth, this.cellHeight, Display.graphics);
                x += this.cellWidth + UiPainter.edgeMargin;
            }
            y += (margin << 1) + AppContext.images.rowIcon.getHeight() + 10;
            x = startX;
        }
        if (this.slots != null) {
            x = startX;
            y = startY;
            int clipX = Display.graphics.getClipX();
            int clipY = Display.graphics.getClipY();
            int clipWidth = Display.graphics.getClipWidth();
            int clipHeight = Display.graphics.getClipHeight();
            int reelOffset;
            int glyphWidth = 0;
            switch(this.mode) {
                case 0: {
                    // The offset is (symbol count - 1) * 50, which is 450 for ten symbols and 250
                    // for six, so position (n - 1 - k) * 50 puts symbol k at the cell top.
                    reelOffset = 450;
                    glyphWidth = 30;
                    break;
                }
                case 1: {
                    reelOffset = 250;
                    glyphWidth = 30;
                    break;
                }
                default: {
                    reelOffset = 0;
                    break;
                }
            }
            for (int i = 0; i < this.slots.length; i++) {
                // Clips to this row's cell band so the rest of the strip stays hidden.
                Display.graphics.clipRect(0, y + 3, Display.width, this.cellWidth - 6);
                // Reels run from the last index down while x moves right, so reel 2 is drawn
                // leftmost and reel 0 rightmost.
                for (int j = this.slots[i].length; --j >= 0;) {
                    for(int k = this.slots[i][j].length; --k>=0;) {
                        int glyphX = (this.cellWidth - glyphWidth) >> 1;
                        // With six symbols, k = 2 at its stop of 157 lands at y - 250 + 157 + 100
                        // = y + 7; (50 - 30) >> 1 centers the 30 px glyph.
                        numberSprite.drawFrame(this.slots[i][j][k]-1, x + glyphX, y - reelOffset + this.positions[i][j] + (this.cellHeight * k), 0, Display.graphics);
                    }
                    x += this.cellWidth + UiPainter.edgeMargin;
                }
                y += (margin << 1) + AppContext.images.rowIcon.getHeight() + 10;
                x = startX;
                // The clip is restored per row because clipRect intersects the current clip, and
                // without this the next row's band would be cut to nothing.
                Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Each frame, moves the reels of each active row: they accelerate while spinning, ease onto
     * stopPositions once stopping, and are counted when exactly on their stop. A row with all
     * three reels settled goes idle, and when both rows are idle the result is shown.
     */
    public final void tick() {
        super.tick();
        for(int j = 0; j < this.speeds.length; j++) {
            int rowResult = 0;
            if (!this.activeRows[j]) {
                continue;
            }
            // With no result 45 s after resetGame, both rows stop; mode 1 marks outcome -1 and
            // uses the fallback targets in prepareRound.
            if (this.targets == null
                    && System.currentTimeMillis() - this.startTime > 45000
                    && !this.stoppingRows[j]) {
                this.stoppingRows[0] = this.stoppingRows[1] = true;
                if (this.mode == 0) {
                    this.outcome = 0;
                    this.winnings = 0;
                    this.prepareRound();
                } else {
                    this.outcome = -1;
                    this.prepareRound();
                }
            }
            for (int i = this.speeds[j].length; --i >= 0;) {
                if (!this.stoppingRows[j]) {
                    // Speed gains 1 per tick up to maxSpeed, so a reel at -1 reaches full speed
                    // after 16 ticks.
                    this.speeds[j][i]++;
                    if (this.speeds[j][i] > this.maxSpeed) {
                        this.speeds[j][i] = this.maxSpeed;
                    }
                } else if (this.stopPositions[j][i] == this.positions[j][i]) {
                    rowResult++;
                    continue;
                } else {
                    // Below the stop, the reel slows by 1 per tick but never under 1: stop 157,
                    // position 100 and speed 15 give 114, 127, 139, 150, and then the snap below
                    // jumps to 157.
                    if (this.stopPositions[j][i] > this.positions[j][i]) {
                        this.speeds[j][i] -= 1;
                        if (this.speeds[j][i] <= 1) {
                            this.speeds[j][i] = 1;
                        }
                    } else if (this.speeds[j][i] == 0) {
                        this.speeds[j][i] = -1;
                    }
                }
                this.positions[j][i] += this.speeds[j][i];
                if (this.stopPositions != null) {
                    if (this.stopPositions[j][i] > this.positions[j][i]) {
                        // Snapping within 10 px below gives exact equality, which counts as
                        // settled on the next tick.
                        if (this.stopPositions[j][i] - this.positions[j][i] <= 10) {
                            this.positions[j][i] = this.stopPositions[j][i];
                        }
                    }
                }
                // Past the strip length, 300 px for six symbols, the reel wraps to -5.
                if (this.positions[j][i] > this.slots[j][0].length * 50) {
                    this.positions[j][i] = -5;
                }
            }
            if (rowResult == 3) {
                this.activeRows[j] = false;
                this.stoppingRows[j] = false;
            } else {
                continue;
            }
            // Each row goes idle once per round, so the result code below runs once, when the last
            // row settles.
            if (this.activeRows[0] || this.activeRows[1]) {
                continue;
            }
            if (this.outcome == 0) {
                this.message = LocalizedStrings.getLabel(529);
            } else if (this.outcome == -1) {
                this.message = LocalizedStrings.getLabel(530);
            } else {
                // On a win, swaps the portrait to entry 83, starts a splash and floating gold
                // text, and credits the winnings.
                this.message = LocalizedStrings.getLabel(528);
                if (this.mode == 1) {
                    this.profileImage =
                            GameUtils.flipHorizontal(ResourceLoader2.loadImageFrom("/profile.dat", 83));
                }
                SplashEffect effects = new SplashEffect(null);
                effects.start();
                UiScreen.tickers.addElement(effects);
                // Positive winnings get label 80 prepended; any other amount shows as the bare
                // number.
                ChatMessage2 winText = new ChatMessage2(Display.centerX,
                        Display.centerY,
                        this.winnings > 0 ? LocalizedStrings.getLabel(80) + this.winnings : Long.toString(this.winnings),
                        AppContext.images.goldIcon, null);
                winText.start();
                UiScreen.tickers.addElement(winText);
                AppConfig.player.gold += this.winnings;
            }
        }
        // While the rows are idle and a bet is set, the center key shows hintText for 4 of every
        // 10 two-frame steps; otherwise the key is removed.
        if (!activeRows[0] && !activeRows[1] && bet > 0) {
            if ((Display.frameCounter >> 1) % 10 > 5) {
                this.hintCommand.label = this.hintText;
            } else  {
                this.hintCommand.label = "";
            }
            centerCommand = this.hintCommand;
        } else {
            centerCommand = null;
        }
    }

    /**
     * Marks both rows stopping and fills targets, then for each reel finds the index k holding its
     * target and sets the stop to (n - 1 - k) * 50 + 7; six symbols with k = 2 give 157.
     */
    private void prepareRound() {
        this.stoppingRows = new boolean[] {true, true};
        GameUtils.seed = System.currentTimeMillis() >> 2;
        switch(this.mode) {
            case 0: {
                this.stopPositions = new int[1][3];
                this.targets = new int[][]{{-1, -1, -1}};
                // On a loss, two reels share loseNum in one of three layouts, and the third is
                // redrawn until it differs, leaving one matching pair.
                if (this.outcome == 0) { //lose
                    int loseNum = GameUtils.nextRandom(10) + 1;
                    int pairLayout = GameUtils.nextRandom(100 >> 2) % 3;
                    int slot0 = 0, slot1 = 0;
                    switch(pairLayout) {
                        case 0: {
                            this.targets[0][0] = this.targets[0][1] = loseNum;
                            slot0 = 2;
                            break;
                        }
                        case 1: {
                            this.targets[0][0] = this.targets[0][2] = loseNum;
                            slot0 = 1;
                            break;
                        }
                        case 2: {
                            this.targets[0][1] = this.targets[0][2] = loseNum;
                            slot0 = 0;
                            slot1 = 1;
                            break;
                        }
                    }
                    this.targets[0][slot0] = this.targets[0][slot1];
                    while (this.targets[0][slot0] == this.targets[0][slot1]) {
                        this.targets[0][slot0] = GameUtils.nextRandom(10) + 1;
                    }
                } else if (this.outcome > 0) { //win
                    this.targets[0][0] = this.targets[0][1] = this.targets[0][2] =
                            GameUtils.nextRandom(100) % 10 + 1;
                } else {
                    for (int i = this.targets[0].length; --i >= 0; ) {
                        int num = GameUtils.nextRandom(10) + 1;
                        boolean numExists = false;
                        for (int z = this.targets[0].length; --z >= 0; ) {
                            if (this.targets[0][z] == num) {
                                numExists = true;
                                break;
                            }
                        }
                        if (numExists) {
                            i++;
                            continue;
                        }
                        this.targets[0][i] = num;
                    }
                }
                break;
            }
            case 1: {
                this.stopPositions = new int[2][3];
                // fall back to fixed targets when none were set
                if (this.targets == null) {
                    this.targets = new int[][] {
                            {6, 1, 5},
                            {4, 6, 5}
                    };
                }
                break;
            }
        }
        for (int i = 0; i < this.slots.length; i++) {
            for (int j = 0; j < this.slots[i].length; j++) {
                for (int k = 0; k < this.slots[i][j].length; k++) {
                    if (this.slots[i][j][k] == this.targets[i][j]) {
                        this.stopPositions[i][j] = (this.slots[i][0].length - 1 - k) * 50 + 7;
                    }
                }
            }
        }
    }
}
