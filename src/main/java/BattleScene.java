/*
 * Holds the client's battle state in static fields and draws battle effects over the farm scene.
 * Callers update it through setCurrentTurn, onTurn, startBet, setAttackerStats, damageFighter,
 * startFightAnimation and showMarker. These store ids, creatures and start times that paint reads
 * every frame to draw a timed slide or flying animation and a moving target marker. load must run
 * first, because it creates the images, particles and HUD sprite that startBet, paint and
 * startFightAnimation use; unload releases them. Soft-key commands reach handleEvent on the shared
 * instance, which builds menus and sends packet 108 with first byte 19.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements EventHandler {
    public static int phase = 0;
    public static boolean active = false;
    /**
     * Id of the player whose turn it is. handleEvent id 5 compares it with the local player to add
     * the turn-only menu entries.
     */
    public static int currentTurn;
    /**
     * Compared with the local player id in startBet to set targetIsMe.
     */
    public static int targetId;
    public static int timeLeft;
    public static int selectedId;
    public static int bet = -1;
    public static int maxWait = 10000;
    /**
     * True when currentTurn equals the local player id. showMenu then offers the start command
     * instead of the ready toggle.
     */
    public static boolean myTurn;
    public static int lastIndex;

    /**
     * Set by startBet. Only while it is true does showSelectMenu replace the menu with the select
     * command.
     */
    public static boolean betting = false;
    /**
     * Main action command. showMenu and showSelectMenu set it, and the ready toggle in handleEvent
     * clears it.
     */
    public static Command2 currentMenu = null;

    public static boolean targetIsMe;

    /**
     * Listener for every command built in this class. load creates a fresh one and unload sets it
     * to null.
     */
    private static BattleScene instance = new BattleScene();

    /**
     * Time of the latest onTurn or startBet call.
     */
    public static long lastInputTime;

    /**
     * Set by setAttackerStats; startFightAnimation reads its position for the HUD sprite.
     */
    private static Creature attacker;

    /**
     * Set by damageFighter; startFightAnimation and paint move it and restore it.
     */
    private static Creature defender;

    /**
     * In paint, 10 draws a slide with shadows, 11 a slide without shadows, and any other value
     * draws flying images over the defender.
     */
    private static int animationType;

    /**
     * Number of stacked fighter copies drawn during a slide.
     */
    private static int hitCount;

    /**
     * Set by startFightAnimation when a defender exists, and cleared by paint once 2500 ms have
     * passed.
     */
    static boolean slideActive = false;
    /**
     * Set by showMarker and cleared by startBet and unload.
     */
    private static boolean markerActive = false;

    private static long animStartTime;

    private static long markerStartTime;

    private static Image markerImage;

    /**
     * Two frames drawn over the defender, alternating every four display frames.
     */
    private static Image[] flyImages;

    /**
     * Row 1 is used for animation type 10 and row 0 for type 11. Column 0 is drawn when direction
     * > 0 and column 1, the flipped frame, otherwise.
     */
    private static Image[][] fighterImages;

    /**
     * Index 1 is used as the particle image for type 10 and index 0 for type 11.
     */
    private static Image[] sparkImages;

    /**
     * The row alternates every three display frames, and columns are chosen by direction as in
     * fighterImages.
     */
    private static Image[][] shadowImages;

    public static Image battleBackground;

    /**
     * Loads the battle images from /battle.dat.
     * The second column of the fighter and shadow tables holds the flipped frames.
     */
    public static void load() {
        // Repeated calls do nothing until unload resets the flag.
        if (loaded) {
            return;
        }

        // A fresh instance replaces the one that unload set to null, so commands built afterwards
        // have a listener.
        instance = new BattleScene();
        ResourceLoader2.setResourcePath("/battle.dat");

        battleBackground = ResourceLoader2.loadImage(13);
        markerImage = ResourceLoader2.loadImage(0);

        flyImages = new Image[2];
        fighterImages = new Image[2][2];
        sparkImages = new Image[2];
        shadowImages = new Image[2][2];

        flyImages[0] = ResourceLoader2.loadImage(11);
        flyImages[1] = ResourceLoader2.loadImage(12);
        fighterImages[0][0] = ResourceLoader2.loadImage(6);
        fighterImages[1][0] = ResourceLoader2.loadImage(8);
        sparkImages[0] = ResourceLoader2.loadImage(5);
        sparkImages[1] = ResourceLoader2.loadImage(7);
        shadowImages[0][0] = ResourceLoader2.loadImage(9);
        shadowImages[1][0] = ResourceLoader2.loadImage(10);
        fighterImages[0][1] = GameUtils.flipHorizontal(fighterImages[0][0]);
        fighterImages[1][1] = GameUtils.flipHorizontal(fighterImages[1][0]);
        shadowImages[0][1] = GameUtils.flipHorizontal(shadowImages[0][0]);
        shadowImages[1][1] = GameUtils.flipHorizontal(shadowImages[1][0]);

        // Three effect slots, filled by addEffect.
        effects = new ChatMessage2[3];
        hudSprite = new Sprite((byte) 0);
        particles = new Particles();
        loaded = true;
    }

    /**
     * Drops every image, creature, effect and cached loadImages pair, and resets the flags so the
     * next load runs again.
     */
    public static void unload() {
        instance = null;
        attacker = null;
        defender = null;
        markerImage = null;
        flyImages = null;
        fighterImages = null;
        sparkImages = null;
        shadowImages = null;
        battleBackground = null;
        targetBox = null;
        preloadedFourth = null;
        preloadedFirst = null;
        particles = null;
        hudSprite = null;
        effects = null;

        active = false;
        betting = false;
        myTurn = false;
        targetIsMe = false;
        slideActive = false;
        markerActive = false;

        loaded = false;
    }

    public static void showMenu() {
        // Without a local player no commands are built.
        if (Creature.localPlayer == null) {
            return;
        }
        // The left soft key Menu has id 5, which handleEvent turns into the popup menu.
        BattleHud.menuLeft = new Command2(5, "Menu", instance);
        Display.currentScreen.leftCommand = BattleHud.menuLeft;

        currentMenu = null;
        // On the player's own turn the command is Start (id 2). Otherwise it is the ready toggle
        // (id 3), labelled from the current ready state.
        if (myTurn) {
            currentMenu = new Command2(2, "Bắt đầu", instance);
        } else {
            currentMenu = new Command2(3, Creature.localPlayer.ready ? "Thôi" : "Sẵn sàng", instance);
        }
    }

    private static void showSelectMenu() {
        // While betting, the left key and menu are cleared and replaced by the select command (id
        // 4).
        if (betting) {
            currentMenu = null;
            BattleHud.menuLeft = null;
            Display.currentScreen.leftCommand = null;
            currentMenu = new Command2(4, "Chọn", instance);
        }
    }

    /**
     * Starts the turn timer and shows the select command.
     * The battle menu is closed when the turn belongs to another player.
     */
    public static void onTurn(int newTurn) {
        lastInputTime = System.currentTimeMillis();
        // targetIsMe becomes true only when the new turn is the local player's. The battle menu is
        // closed otherwise.
        targetIsMe = newTurn == AppConfig.player.id;
        showSelectMenu();
        if (!targetIsMe) {
            BattleHud.setMenuActive(false);
        }
    }

    /**
     * The value argument is ignored; only the marker is shown.
     */
    public static void setFighterTarget(int fighterId, int value) { showMarker(fighterId); }

    public static void setCurrentTurn(int turn) {
        currentTurn = turn;
        // Both fields are updated together so showMenu and handleEvent see the same turn.
        myTurn = AppConfig.player.id == turn;
    }

    /**
     * Needs load to have run and a local player to exist, because it moves hudSprite to the
     * player's position.
     */
    public static void startBet() {
        lastInputTime = System.currentTimeMillis();
        betting = true;
        targetIsMe = targetId == AppConfig.player.id;
        markerActive = false;
        showSelectMenu();
        // The camera target becomes hudSprite, placed at the local player.
        FarmScreen.cameraTarget = hudSprite;
        hudSprite.x = Creature.localPlayer.x;
        hudSprite.y = Creature.localPlayer.y;
    }

    /**
     * Sets the attacker's hp and mp after an attack.
     * @param fighterId the fighter ID
     * @param hp hp
     * @param mp mp
     * @param frame unused
     */
    public static void setAttackerStats(int fighterId, int hp, int mp, int frame) {
        // When no creature has this id, attacker becomes null and no stats are set.
        attacker = FarmScene.findCreature(fighterId);
        if (attacker != null) {
            attacker.setHp(hp);
            attacker.setMp(mp);
        }
    }

    /**
     * Sets the hp and mp of the fighter taking damage and, for a non-zero loss,
     * shows a "-X hp" ticker above it.
     * @param fighterId the fighter taking damage
     * @param hp hp
     * @param mp mp
     * @param hpLoss amount of HP lost
     */
    public static void damageFighter(int fighterId, int hp, int mp, int hpLoss) {
        defender = FarmScene.findCreature(fighterId);
        if (defender != null) {
            // A ticker appears only for a non-zero loss; for example, 15 gives "-15 hp". It goes
            // to UiScreen.tickers, not to the effects array.
            if (hpLoss != 0) {
                String lossText = "-" + hpLoss + " hp";
                ChatMessage2 hpMessage = new ChatMessage2(defender, lossText, Creature.nameIcons[0], null);
                hpMessage.start();

                // Add hp loss message to the display
                UiScreen.tickers.addElement(hpMessage);
            }
            defender.setHp(hp);
            defender.setMp(mp);
        }
    }

    /**
     * Fixed slots that addEffect fills and removeFinishedEffects empties.
     */
    private static ChatMessage2[] effects;

    /**
     * Add a text/icon effect to the effects array.
     * @param effect The effect widget to add
     */
    public static void addEffect(ChatMessage2 effect) {
        if (effects == null || effect == null) {
            return;
        }
        // Find first empty slot
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = effect;
                return;
            }
        }
        // No empty slot, replace first element
        effects[0] = effect;
    }

    /**
     * Draw all active effects.
     */
    public static void drawEffects() {
        // Effects are drawn only while a battle is active.
        if (!active || effects == null) {
            return;
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].paint();
            }
        }
    }

    public static void removeFinishedEffects() {
        if (!active || effects == null) {
            return;
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                // Each effect is advanced with update(0L) first, and any that stopped running
                // frees its slot.
                effects[i].update(0L);
                if (!effects[i].running) {
                    effects[i] = null;
                }
            }
        }
    }

    private static boolean loaded = false; // flag đã nạp tài nguyên hay chưa
    private static int startX; // toạ độ X ban đầu của defender
    /**
     * Slide start and end x, set by startFightAnimation.
     */
    private static int fromX;
    private static int toX;
    /**
     * +1 or -1. It picks the image column, the side the shadow trails on and the side sparks
     * appear on.
     */
    private static int direction;
    /**
     * Marker path built by showMarker.
     */
    private static MovingBox targetBox;

    /**
     * Cached images returned by loadImages.
     */
    private static Image preloadedFourth;
    private static Image preloadedFirst;

    /**
     * Paint fight animation - combat animation when attacker hits defender.
     * The slide runs for 2.5 seconds (0.7s movement); the marker moves for 0.8s and then stays.
     */
    public static void paint() {
        int elapsed;
        long time = System.currentTimeMillis();
        elapsed = (int) (time - animStartTime);

        // Drawing happens in scene coordinates. Every branch restores its own vertical shifts, so
        // the translate at the end returns the graphics to the screen origin.
        Display.graphics.translate(FarmScene.scrollX, FarmScene.scrollY);
        if (slideActive) {
            if (elapsed < 2500) {
                if (animationType == 10) {
                    // Linear slide over 700 ms, then held at toX. For example, fromX 230, toX 100
                    // and 350 ms give 230 - 130 * 350 / 700 = 165.
                    int slideX = fromX + (toX - fromX) * Math.min(elapsed, 700) / 700;
                    if (elapsed < 700) {
                        // Three or more hits draw three copies at -24, 0 and +24 px. The
                        // translations sum back to zero.
                        if (hitCount >= 3) {
                            Display.graphics.translate(0, -24);

                            // The shadow trails 56 px behind the fighter in its direction of
                            // travel.
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);
                            // back to origin line
                            Display.graphics.translate(0, -24);
                        } else if (hitCount == 2) {
                            // Two hits draw two copies at -12 and +12 px.
                            Display.graphics.translate(0, -12);
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);

                            //back to origin line
                            Display.graphics.translate(0, -12);
                        } else {
                            Display.graphics.drawImage(shadowImages[((Display.frameCounter / 3) % 2)][direction > 0 ? 0 : 1], slideX - 56 * direction, 145, Graphics.HCENTER | Graphics.VCENTER);
                            Display.graphics.drawImage(fighterImages[1][direction > 0 ? 0 : 1], slideX, 145, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    // After 400 ms, a spark burst is spawned on every third frame while fewer than
                    // two bursts exist, 30 px ahead of the slide. Particles keep drawing until
                    // 2500 ms.
                    if (elapsed > 400) {
                        // Emit sparks after 400 ms
                        if ((Display.frameCounter % 3) == 0 && particles.burstCount < 2) {
                            particles.spawn(slideX + direction * 30, 145);
                        }
                        particles.particleImage = sparkImages[1];
                        particles.draw();
                    }

                    // Update HUD sprite position
                    hudSprite.x = slideX;
                } else if (animationType == 11) {
                    int slideX = fromX + (toX - fromX) * Math.min(elapsed, 700) / 700;

                    // Show animation only for first 0.7 seconds
                    if (elapsed < 700) {
                        // This branch stacks three copies only when hitCount is exactly 3.
                        if (hitCount == 3) {
                            Display.graphics.translate(0, -24);
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);

                            // back to origin line
                            Display.graphics.translate(0, -24);
                        } else if (hitCount == 2) {
                            Display.graphics.translate(0, -12);
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);

                            Display.graphics.translate(0, 24);
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);

                            //back to origin line
                            Display.graphics.translate(0, -12);
                        } else {
                            Display.graphics.drawImage(fighterImages[0][direction > 0 ? 0 : 1], slideX, 150, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    // Spawn sparks during animation for all remaining time
                    if (elapsed > 400) {
                        // Emit sparks after 400 ms
                        if ((Display.frameCounter % 3) == 0 && particles.burstCount < 2) {
                            particles.spawn(slideX + direction * 30, 150);
                        }
                        particles.particleImage = sparkImages[0];
                        particles.draw();
                    }

                    // Update HUD sprite position
                    hudSprite.x = slideX;

                } else {
                    // Flying images above the shaking defender for the first 0.8 seconds
                    if (elapsed < 800) {
                        // For 800 ms the flying frames swap every four display frames. The
                        // defender's x jitters around startX by nextRandom(3) - 1, and the HUD
                        // sprite follows it.
                        Display.graphics.drawImage(flyImages[(Display.frameCounter >> 2) % 2], defender.x, defender.y - 20, Graphics.HCENTER | Graphics.VCENTER);
                        int diff = GameUtils.nextRandom(3) - 1;
                        defender.x = startX + diff;
                        hudSprite.x = defender.x;
                    }
                }
            } else {
                // Animation complete, stop slide
                slideActive = false;
                // Reset defender position to original
                if (defender != null) {
                    // Restores the x that the jitter branch moved.
                    defender.x = startX;
                }
                // The HUD sprite returns to the local player.
                hudSprite.x = Creature.localPlayer.x;
            }
        }

        if (markerActive) {
            int markerElapsed;
            markerElapsed = (int) (time - markerStartTime);

            // For 800 ms the marker follows the box path. After that it stays drawn at the path's
            // end.
            if (markerElapsed < 800) {
                // Marker moving along the box path
                Display.graphics.setColor(0xFF0000);
                // orbitAt receives the elapsed time divided by 10, so the argument runs from 0 to
                // 79.
                int[] xy = targetBox.orbitAt(markerElapsed / 10);
                Display.graphics.drawImage(markerImage, xy[0], xy[1], Graphics.HCENTER | Graphics.VCENTER);

            } else {
                // Marker resting at the end position
                int markerX = targetBox.endX;
                int markerY = targetBox.endY;
                Display.graphics.drawImage(markerImage, markerX, markerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        Display.graphics.translate(-FarmScene.scrollX, -FarmScene.scrollY);
    }

    private static Particles particles;
    private static Sprite hudSprite;

    /**
     * Needs load to have run and attacker to be set by setAttackerStats, because it reads
     * attacker.x. damageFighter should set defender first, or no slide starts.
     */
    public static void startFightAnimation(int type, int hits) {
        animationType = type;
        hitCount = hits;
        animStartTime = System.currentTimeMillis();
        if (defender != null) {
            startX = defender.x;
            toX = defender.x;
            // Slide in from the opposite side of the screen
            fromX = toX < 160 ? 230 : 90;
            // The slide comes from the opposite half. A defender at x 100 gives fromX 230 and
            // direction -1; one at x 200 gives fromX 90 and direction 1.
            direction = fromX < 160 ? 1 : -1;
            slideActive = true;
        }
        // Particles are reset so that the two-burst limit in paint counts from this animation.
        particles.reset();
        hudSprite.x = attacker.x;
        hudSprite.y = attacker.y;

    }

    /**
     * Start marker animation - moves the marker from above the target towards
     * a point beside it.
     */
    public static void showMarker(int fighterId) {
        Creature target = FarmScene.findCreature(fighterId);
        if (target == null) {
            return;
        }
        markerStartTime = System.currentTimeMillis();

        // The path runs from 30 px above the target to 30 px on the side opposite its facing and
        // 10 px lower.
        targetBox = new MovingBox(target.x, target.y - 30, 0, 0, target.x - 30 * target.facing, target.y + 10);
        // The control point sits at the horizontal midpoint of the path, at the starting height.
        targetBox.controlX = (targetBox.startX + targetBox.endX) >> 1;
        targetBox.controlY = targetBox.startY;

        markerActive = true;
    }

    public final void handleEvent(Object event) {
        // The first element of the event array is the fired Command2, and its id picks the branch.
        Command2 cmd = (Command2) ((Object[]) event)[0];

        switch (cmd.id) {
        case 0:
            // Opens the amount prompt, whose OK command (id 1) comes back to this handler.
            MessageDialog.showInput("Số tiền cược:", new Command2(1, Command2.OK.label, BattleScene.instance), Command2.CANCEL, 1).dismissed = true;
            break;
        case 1:
            // command108 type=19, subtype=02: Send bet amount
            MessageDialog dialog = (MessageDialog) UiScreen.activeSheet;
            int betAmount;
            try {
                // Expects the prompt from id 0 to be the active sheet and reads its first field.
                betAmount = Integer.parseInt(dialog.getText(0));
            } catch (NumberFormatException e) {
                AlertDialog.showAlert("Số tiền cược không hợp lệ", true);
                return;
            }
            // Negative amounts and amounts above the player's gold show an alert and send nothing;
            // for example, gold 500 and input 600 are rejected.
            if (betAmount < 0) {
                AlertDialog.showAlert("Số tiền cược không được âm", true);
                return;
            } else if (betAmount > AppConfig.player.gold) {
                AlertDialog.showAlert("Bạn không đủ tiền để cược", true);
                return;
            }
            // The packet carries bytes 19 and 2, the current room id and the amount.
            int betTarget = AppConfig.currentRoomId;
            Packet betPkt = new Packet(108);
            try {
                betPkt.getOutput().writeByte(19); // type: battle
                betPkt.getOutput().writeByte(2); // subtype: bet amount
                betPkt.getOutput().writeInt(betTarget);
                betPkt.getOutput().writeInt(betAmount); // bet amount
            } catch (Exception e) {
            }
            Network.connection.send(betPkt);
            betPkt.close();
            AlertDialog.showDefault(true);

            break;
        case 2:
            // command108 type=19, subtype=07: Start battle
            int startTarget = AppConfig.currentRoomId;
            // The packet carries bytes 19 and 7 and the current room id.
            Packet startPkt = new Packet(108);
            try {
                startPkt.getOutput().writeByte(19); // type: battle
                startPkt.getOutput().writeByte(7); // subtype: start battle
                startPkt.getOutput().writeInt(startTarget);
            } catch (Exception e) {
            }
            Network.connection.send(startPkt);
            startPkt.close();
            AlertDialog.showDefault(true);
            break;
        case 3:
            Creature player = Creature.localPlayer;
            // The ready flag is flipped locally before the packet reports it, so the packet
            // carries the new state.
            player.ready = !player.ready;
            AlertDialog.showDefault(true);
            // command108 type=19, subtype=01: Toggle ready state
            int readyTarget = AppConfig.currentRoomId;
            int readyState = player.ready ? 1 : 0;
            Packet readyPkt = new Packet(108);
            try {
                readyPkt.getOutput().writeByte(19); // type: battle
                readyPkt.getOutput().writeByte(1); // subtype: ready toggle
                readyPkt.getOutput().writeInt(readyTarget);
                readyPkt.getOutput().writeByte(readyState); // ready state (1=ready, 0=not ready)
            } catch (Exception e) {
            }
            Network.connection.send(readyPkt);
            readyPkt.close();
            // Clearing the menu removes the ready command until showMenu builds it again.
            currentMenu = null;
            break;
        case 4:
            BattleHud.showBattleMenu();
            BattleHud.setMenuActive(true);
            break;
        case 5:
            // Kick and the id 0 amount-prompt entry are added only on the local player's turn. The
            // bag and shop entries are always present.
            Vector items = new Vector();
            if (currentTurn == AppConfig.player.id) {
                items.addElement(new Command2(6, "Đuổi", instance));
            }
            items.addElement(new Command2(7, "Túi đồ", instance));
            if (currentTurn == AppConfig.player.id) {
                items.addElement(new Command2(0, LocalizedStrings.getLabel(524), instance));
            }
            items.addElement(new Command2(8, "Cửa hàng", instance));
            // This id 0 entry goes to FriendMenu's handler, so it does not open the amount prompt
            // here.
            items.addElement(new Command2(0, "Cộng đồng", FriendMenu.instance));
            Display.currentScreen.showMenu(items, 0);
            break;
        case 6:
            // Chase - send command108 type19/9 with non-player creature's id
            Creature nonPlayerCreature = FarmScene.findNonPlayerCreature();
            // Sends bytes 19 and 9, the room id and the id of the creature FarmScene returns.
            // Nothing is sent when none is found.
            if (nonPlayerCreature != null) {
                int chaseTarget = AppConfig.currentRoomId;
                int chasePlayerId = nonPlayerCreature.id;
                Packet chasePkt = new Packet(108);
                try {
                    chasePkt.getOutput().writeByte(19); // type: battle
                    chasePkt.getOutput().writeByte(9); // subtype: chase
                    chasePkt.getOutput().writeInt(chaseTarget);
                    chasePkt.getOutput().writeInt(chasePlayerId); // id of non-player creature
                } catch (Exception e) {
                }
                Network.connection.send(chasePkt);
                chasePkt.close();
            }
            break;
        case 7:
            // On the public map, a true result from updatePanel ends the command without
            // requesting the bag.
            if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                if (((FarmScreen) Display.currentScreen).updatePanel()) {
                    return;
                }
            }
            PacketSender.requestBattleBag();
            AlertDialog.showDefault(true);
            break;
        case 8:
            // Open the shop
            ServerMessages.requestShopItems((byte) 6);
            AlertDialog.showDefault(true);
            break;
        default:
            break;
        }

    }

    /**
     * Loads images 4 and 1 of /battle.dat once and returns them in that order.
     */
    public static Image[] loadImages() {
        // Each image is loaded once and kept until unload. The array always lists image 4 before
        // image 1.
        if (preloadedFirst == null) {
            preloadedFirst = ResourceLoader2.loadImageFrom("/battle.dat", 1);
        }
        if (preloadedFourth == null) {
            preloadedFourth = ResourceLoader2.loadImageFrom("/battle.dat", 4);
        }
        return new Image[] { preloadedFourth, preloadedFirst };
    }
}
