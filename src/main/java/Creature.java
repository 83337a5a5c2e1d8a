/*
 * Models one character on a farm map: its position, facing, carried items, speech bubble and timed
 * action or attack pose, with code to move it and to draw it as layered images. Static tables (a
 * wander node graph, a route graph, sprite and region offsets) and static images are shared by
 * every instance; loadImages must run before any drawing or createItem call, because both read
 * those static arrays. Each frame the scene calls onUpdate, then drawIcon. For the local player,
 * updateState records the path into the shared trail and flushes it through PacketSender every
 * trailInterval. Other players follow trailPoints through moveToward and advanceRoute, while
 * characters with a non-zero profile pick random route targets on their own.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite subclass whose x and y are the character's foot point; drawing translates to a
 * 67-pixel-wide box whose top-left is 33 left of and 91 above that point.
 */
public final class Creature extends Sprite {

    /**
     * Sixteen x,y points used by wander; nodeLinks entries are pairs of indexes into this array.
     */
    private static short[][] nodePositions;
    /**
     * Undirected edges between node indexes; some pairs appear twice, so wander is twice as likely
     * to pick those edges.
     */
    private static short[][] nodeLinks;
    /**
     * Route targets indexed as [routeLevel][routeIndex] giving {x, y}; there are two levels of
     * eight points.
     */
    public static final short[][][] routePoints;
    /**
     * Undirected edges between route indexes 0 to 7, used by the profile AI in updateState.
     */
    private static short[][] routeLinks;
    /**
     * Static, so every instance that calls wander shares one current node and one timer.
     */
    private static int nodeIndex;
    private static long lastMoveTime;
    private static int moveDelay;
    /**
     * Per-instance AI timer for profile characters: a new route target is chosen once aiDelay ms
     * have passed since lastAiTime.
     */
    private long lastAiTime;
    private int aiDelay;
    public int routeIndex;
    private boolean paused;
    /**
     * Value of moving saved by setPaused(true) and restored by setPaused(false).
     */
    private boolean savedMoving;
    public byte stateFlag;
    /**
     * Indexed [gender][0 normal, 1 mirrored]; createItem picks the row by gender, so the gender
     * must be 0 or 1.
     */
    private static Image[][] bodyImages;
    private static Image[][] aimImages;
    private static Image[] shadowImages;
    private static Image[] wingImages;
    private static Image[] groundImages;
    private static Image[] fxImages;
    private static Image shadowImage;
    public static Image[] nameIcons;
    /**
     * Action overlay frames as [frame][0 normal, 1 mirrored], filled by setAction and cleared when
     * the action expires.
     */
    private Image[][] displayImages;
    public static Image[][] statusImages;
    /**
     * Only allocated when profile is non-zero: five body parts, each as [part][0 normal, 1
     * mirrored].
     */
    private Image[][] profileImages;
    public int routeLevel;
    /**
     * Per profile (profile - 1), per part: {x, y, width}; width is used to mirror x as 67 - width
     * - x.
     */
    private static short[][][] spriteOffsets;
    /**
     * Indexed [actionCode - 1][frame], each {x, y, width}, positioning the action overlay inside
     * the 67-wide box.
     */
    private static short[][][] frameOffsets;
    private static int regionX;
    private static int regionY;
    private static int[] regionXs;
    private static int regionYOffset;
    /**
     * Source rectangles {x, y, w, h} in groundImages: row 0 is the body, rows 1 and 2 are the two
     * leg poses.
     */
    private static byte[][] bodyRegions;
    private static byte[] armRegion;
    private static Image[][] actionImages;
    private static Image chatBubble;
    public static Image scoreIcon;
    private static Image arrowImage;
    private Image[] frameImages;
    /**
     * Indexed [attackState - 1][frame], each {x, y, shiftX, shiftY}: where to draw the pose frame
     * and how far to shift the arm and item layers.
     */
    private static byte[][][] frameRegions;
    /**
     * drawX through sourceSplitW are static scratch values written by drawItems and drawWideItem
     * during a single draw call.
     */
    private static int drawX;
    private static int drawY;
    private static int drawW;
    private static int drawH;
    private static int sourceSplitX;
    private static int sourceSplitStart;
    private static int sourceSplitW;
    /**
     * Non-negative offset added to Display.frameCounter so characters do not animate in lockstep.
     */
    private int seed;
    public long startTime;
    public int facing;
    public boolean moving;
    public boolean isLocal;
    public int id;
    public String nameText;
    public byte gender;
    public Vector items;
    /**
     * Static path buffer; only the local player's updateState appends to it, and endTrail converts
     * it to trailPoints.
     */
    private static Vector trail;
    public boolean visible;
    /**
     * Path being followed as {x, y} rows; trailIndex is the current target row, and -1 means start
     * from row 0.
     */
    public short[][] trailPoints;
    private int lastFacing;
    public int nextFacing;
    /**
     * Last trail end point and facing that endTrail sent, used to avoid resending an unchanged
     * position.
     */
    private int lastX;
    private int lastY;
    private boolean trailing;
    private static int trailInterval;
    private static int bubbleTimeout;
    public int trailIndex;
    public int targetX;
    public int targetY;
    private long messageTime;
    private SpeechBubble message;
    private int actionCode;
    private long actionTime;
    /**
     * 0 for none, or 1 or 2 to select an attack pose; while non-zero, drawIcon draws that pose
     * instead of the normal body.
     */
    private int attackState;
    private long attackTime;
    public static Creature localPlayer;
    public int profile;
    private boolean wasPaused;
    /**
     * Static flag so the initial single-point position packet is sent only once while it stays
     * true.
     */
    public static boolean trailSent;
    public boolean friend;
    public boolean ready;
    public int flags;
    public int exp;
    public Launcher launcher;
    public SpeechBubble2 bowAim;
    /**
     * Set by drawItems when a type 10 item with a real image is present; drawIcon then uses
     * drawWideItem, which clears it once no such item remains.
     */
    private boolean hasWideItem;
    public boolean hasRival;
    public int padding;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    private long lastTrailTime;
    
	/**
	 * Creates a character for a player id; a non-zero profile loads that profile's own five-part
	 * image set instead of using the shared item layers.
	 */
	public Creature(int playerId, int profileId) {
		super((byte) 1, 160, 200, -27, -15, 54, 27, null);
		trailing = false;
		trailIndex = 0;
		hp = 0;
		maxHp = 0x3e8;
		mp = 0;
		maxMp = 0x3e8;
		displayImages = new Image[2][2];
		profileImages = null;
		routeLevel = 0;
		frameImages = new Image[2];
		facing = 1;
		isLocal = false;
		nameText = "";
		items = new Vector();
		visible = true;
		paused = false;
		// Random delay before the first AI route choice, so that several characters do not all
		// start moving at the same moment.
		aiDelay = 4000 + GameUtils.nextRandom(7000);
		id = playerId;
		// Marks the instance for the signed-in user; that instance records and sends its trail and
		// gates input during attacks.
		isLocal = id == AppConfig.player.id;
		// Mixing id into the time seed keeps characters created in the same millisecond from
		// getting equal animation offsets.
		seed = GameUtils.abs(new Random(System.currentTimeMillis() + id).nextInt());
		startTime = System.currentTimeMillis();
		actionCode = 0;
		profile = profileId;
		wasPaused = false;
		if (profile != 0) {
			profileImages = new Image[5][2];
			// The loadImage calls that follow read from this resource file.
			ResourceLoader2.setResourcePath("/profile.dat");
			switch (profile) {
			// Profile values other than 1 to 4 leave every image entry null.
			default:
				break;

			case 1:
				profileImages[0][0] = ResourceLoader2.loadImage(69);
				profileImages[1][0] = ResourceLoader2.loadImage(70);
				profileImages[2][0] = ResourceLoader2.loadImage(71);
				profileImages[3][0] = ResourceLoader2.loadImage(72);
				profileImages[4][0] = ResourceLoader2.loadImage(73);
				break;

			case 2:
				profileImages[0][0] = ResourceLoader2.loadImage(74);
				profileImages[1][0] = ResourceLoader2.loadImage(75);
				profileImages[2][0] = ResourceLoader2.loadImage(76);
				profileImages[3][0] = ResourceLoader2.loadImage(77);
				profileImages[4][0] = ResourceLoader2.loadImage(78);
				break;

			case 3:
				profileImages[0][0] = ResourceLoader2.loadImage(79);
				profileImages[1][0] = ResourceLoader2.loadImage(80);
				profileImages[2][0] = ResourceLoader2.loadImage(81);
				profileImages[3][0] = ResourceLoader2.loadImage(82);
				profileImages[4][0] = ResourceLoader2.loadImage(83);
				break;

			case 4:
				profileImages[0][0] = ResourceLoader2.loadImage(84);
				profileImages[1][0] = ResourceLoader2.loadImage(85);
				profileImages[2][0] = ResourceLoader2.loadImage(86);
				profileImages[3][0] = ResourceLoader2.loadImage(87);
				profileImages[4][0] = ResourceLoader2.loadImage(88);
				break;
			}
			// Fill the mirrored column so that drawIcon can draw left-facing parts without
			// flipping at draw time.
			for (int i = 0; i < 5; i++)
				profileImages[i][1] = GameUtils.flipHorizontal(profileImages[i][0]);

		}
	}

	/**
	 * Also makes the character the battle HUD's current target.
	 */
	public static void setLocalPlayer(Creature creature) {
		localPlayer = creature;
		FarmScreen.cameraTarget = localPlayer;
	}

	/**
	 * Restarts the bubble timer and reuses one SpeechBubble; updateState drops it after 4000 ms
	 * for profile characters and after bubbleTimeout otherwise.
	 */
	public final void showMessage(String text) {
		messageTime = System.currentTimeMillis();
		if (message == null)
			message = new SpeechBubble();
		message.setText(text);
	}

	/**
	 * The sign of direction matters: 3 and 2 pause the character and enter attack pose 1 or 2,
	 * while -3 and -2 resume it and clear the attack. 1 attaches the name icon. Every call then
	 * starts a ChatMessage2 ticker.
	 */
	public final void queueDialog(int direction, String text) {
		Image icon = null;
		switch (direction) {
			case -3:
			case 3:
				if (direction > 0) {
					setPaused(true);
					setAttackState(1);
				} else {
					setPaused(false);
					clearAttack();
				}
				break;

			case 1:
				// nameIcons is null until loadImages runs; the catch then leaves icon null.
				try {
					icon = nameIcons[0];
				} catch (Exception exception) {
				}
				break;

			case -2:
			case 2:
				if (direction > 0) {
					setPaused(true);
					setAttackState(2);
				} else {
					setPaused(false);
					clearAttack();
				}
				break;
		}
		ChatMessage2 t = new ChatMessage2(this, text, icon, null);
		t.start();
		UiScreen.tickers.addElement(t);
	}

	/**
	 * Loads one or two overlay frames for actionType. The local player's own actions are also sent
	 * to the server, and setting an action ends any attack state.
	 */
	public final void setAction(int actionType, boolean isSelf) {
		ResourceLoader2.setResourcePath("/profile.dat");
		// Resetting to the empty image first means an unknown actionType draws a blank overlay
		// rather than the previous one.
		displayImages[0][0] = AppContext.emptyImage;
		displayImages[1][0] = null;
		switch (actionType) {
			case 1:
				displayImages[0][0] = ResourceLoader2.loadImage(45);
				displayImages[1][0] = ResourceLoader2.loadImage(46);
				break;

			case 2:
				displayImages[0][0] = ResourceLoader2.loadImage(33);
				displayImages[1][0] = ResourceLoader2.loadImage(34);
				break;

			case 3:
				displayImages[0][0] = ResourceLoader2.loadImage(36);
				displayImages[1][0] = ResourceLoader2.loadImage(37);
				break;

			case 4:
				displayImages[0][0] = ResourceLoader2.loadImage(43);
				displayImages[1][0] = ResourceLoader2.loadImage(44);
				break;

			case 5:
				displayImages[0][0] = ResourceLoader2.loadImage(41);
				break;

			case 6:
				displayImages[0][0] = ResourceLoader2.loadImage(54);
				break;

			case 7:
				displayImages[0][0] = ResourceLoader2.loadImage(53);
				break;

			case 8:
				displayImages[0][0] = ResourceLoader2.loadImage(35);
				break;

			case 9:
				displayImages[0][0] = ResourceLoader2.loadImage(52);
				break;

			case 10:
				displayImages[0][0] = ResourceLoader2.loadImage(49);
				break;

			case 11:
				displayImages[0][0] = ResourceLoader2.loadImage(47);
				displayImages[1][0] = ResourceLoader2.loadImage(48);
				break;

			case 12:
				displayImages[0][0] = ResourceLoader2.loadImage(42);
				break;

			case 13:
				displayImages[0][0] = ResourceLoader2.loadImage(50);
				displayImages[1][0] = ResourceLoader2.loadImage(51);
				break;

			case 14:
				displayImages[0][0] = ResourceLoader2.loadImage(38);
				break;

			default:
				break;
		}
		displayImages[0][1] = GameUtils.flipHorizontal(displayImages[0][0]);
		// Only two-frame actions get a mirrored second frame; drawItems alternates frames only
		// when displayImages[1][0] is non-null.
		if (displayImages[1][0] != null)
			displayImages[1][1] = GameUtils.flipHorizontal(displayImages[1][0]);
		actionCode = actionType;
		// updateState clears the action 15000 ms after this stamp.
		actionTime = System.currentTimeMillis();
		// Remote echoes call this with isSelf false, so only actions started here on the local
		// player are sent.
		if (isLocal && isSelf) {
			byte b = (byte) actionType;
			Packet packet = new Packet(108);
			try {
				packet.getOutput().writeByte(9);
				packet.getOutput().writeByte(16);
				packet.getOutput().writeByte(b);
			} catch (Exception exception) {
			}
			Network.connection.send(packet);
			packet.close();
		}
		attackState = 0;
	}

	/**
	 * Clearing actionCode hides the action overlay. For the local player, input and farm
	 * interaction stay off until clearAttack runs, either from queueDialog with a negative
	 * direction or from the 45 s timeout in updateState.
	 */
	private void setAttackState(int state) {
		attackState = state;
		attackTime = System.currentTimeMillis();
		actionCode = 0;
		if (isLocal) {
			BattleHud.inputEnabled = false;
			FarmScene.interactive = false;
		}
		// Requires loadImages to have filled actionImages; other state values leave frameImages
		// unchanged.
		switch (state) {
			case 1:
				frameImages[0] = actionImages[0][0];
				frameImages[1] = actionImages[0][1];
				break;

			case 2:
				frameImages[0] = actionImages[1][0];
				frameImages[1] = actionImages[1][1];
				break;
		}
	}

	/**
	 * Undoes setAttackState: drawIcon falls back to the normal body and local input is enabled
	 * again.
	 */
	private void clearAttack() {
		attackState = 0;
		frameImages[0] = null;
		frameImages[1] = null;
		if (isLocal) {
			BattleHud.inputEnabled = true;
			FarmScene.interactive = true;
		}
	}

	/**
	 * Faces toward targetX, and faces left when x equals targetX. nextFacing is set as well, so
	 * advanceRoute keeps this facing on arrival.
	 */
	public final void setFacing(int targetX) {
		if (x < targetX) {
			facing = 1;
			nextFacing = 1;
		} else {
			facing = -1;
			nextFacing = -1;
		}
	}

	/**
	 * Applies a one-step move for direct control and returns whether it was accepted. Facing and
	 * moving change even when the move is rejected.
	 */
	public final boolean tryMove(int dx, int dy, int newFacing) {
		if (newFacing != 0)
			facing = newFacing;
		moving = true;
		int newX;
		int newY;
		// Stage 29 uses a fixed box; for example, x = 295 with dx = 10 clamps to 300. Other stages
		// clamp x to 20 pixels inside the map width.
		if (FarmScene.stage == 29) {
			newX = GameUtils.clamp(x + dx, 20, 300);
			newY = GameUtils.clamp(y + dy, 115, 310);
		} else {
			newX = GameUtils.clamp(x + dx, 20, FarmScene.mapPixelWidth - 20);
			newY = GameUtils.clamp(y + dy, 50, 277);
		}
		if (!FarmScene.isBlocked(newX, newY)) {
			x = newX;
			y = newY;
			return true;
		}
		return false;
	}

	/**
	 * Draws the character in one of three modes (profile parts, attack pose, or the normal or wide
	 * item layers), then the name, bubble, battle timer and targeting arrow.
	 */
	public final void drawIcon() {
		if (!visible)
			return;
		if (profile != 0) {
			int profileIndex = profile - 1;
			// While moving, part 2 is drawn for frames 0 to 3 of each 8-frame cycle and part 1 for
			// frames 4 to 7; a standing character always shows part 1.
			int legPart = !moving || (Display.frameCounter + seed) % 8 >= 4 ? 1 : 2;
			// Part 3 normally; for actionCode 2 it alternates between parts 3 and 4 every 8
			// frames.
			int upperPart = actionCode != 2 ? 3 : 3 + ((Display.frameCounter + seed) >> 3) % 2;
			int xOffset = x - 33;
			int yOffset = y - 91;
			Display.graphics.translate(xOffset, yOffset);
			// The shadow is centred on the box's x = 33.
			Display.graphics.drawImage(shadowImage, 33, 84, Graphics.HCENTER | Graphics.TOP);
			short[][] spriteData = spriteOffsets[profileIndex];
			if (facing == 1) {
				Display.graphics.drawImage(profileImages[0][0], spriteData[0][0], spriteData[0][1], 0);
				Display.graphics.drawImage(profileImages[legPart][0], spriteData[legPart][0], spriteData[legPart][1], 0);
				Display.graphics.drawImage(profileImages[upperPart][0], spriteData[upperPart][0], spriteData[upperPart][1], 0);
			} else {
				// Mirroring inside the 67-wide box: for profile 1, part 0 ({17, 63, 28}) lands at
				// 67 - 28 - 17 = 22.
				Display.graphics.drawImage(profileImages[0][1], 67 - spriteData[0][2] - spriteData[0][0], spriteData[0][1], 0);
				Display.graphics.drawImage(profileImages[legPart][1], 67 - spriteData[legPart][2] - spriteData[legPart][0], spriteData[legPart][1], 0);
				Display.graphics.drawImage(profileImages[upperPart][1], 67 - spriteData[upperPart][2] - spriteData[upperPart][0], spriteData[upperPart][1], 0);
			}
			// The translation is undone before the text is drawn, because text uses map
			// coordinates.
			Display.graphics.translate(-xOffset, -yOffset);
			AppContext.textFont.drawText(Display.graphics, nameText, x, (y - 91) + 2, Graphics.HCENTER | Graphics.TOP);
			if (message != null)
				message.paint(x + (25 + (message.width >> 1)) * facing, (y - 91) + 27 + message.height, false);
			return;
		}
		if (attackState != 0) {
			// Ensures the default item types exist before drawing, so the pose always has its base
			// layers.
			if (items == null) {
				items = new Vector();
				addDefaultItems(items, gender);
			} else if (items.size() < 4)
				addDefaultItems(items, gender);
			int pose = attackState - 1;
			// Toggles between the two pose frames every 8 frames.
			int frame = (Display.frameCounter >> 3) % 2;
			int xOffset = x - 33;
			int yOffset = y - 91;
			byte shiftX = frameRegions[pose][frame][2];
			byte shiftY = frameRegions[pose][frame][3];
			Display.graphics.translate(xOffset, yOffset);
			Display.graphics.drawImage(shadowImage, 33, 84, Graphics.HCENTER | Graphics.TOP);
			Display.graphics.translate(shiftX, shiftY);
			Display.graphics.drawRegion(groundImages[0], armRegion[0], armRegion[1], armRegion[2], armRegion[3], 0, regionX, regionY, Graphics.LEFT | Graphics.TOP);
			for (int k = 0; k < items.size(); k++) {
				GameItem item = (GameItem) items.elementAt(k);
				// The image is reloaded by name on each draw; a width of 1 or less is treated as
				// not available, and the built-in item from createItem is used instead.
				item.image = AppContext.getImage(item.imageName, false);
				if (item.image.getWidth() <= 1)
					item = createItem(item.type, gender);
				// In the pose only types 2 and 3 are drawn on both frames, and type 4 only on
				// frame 0.
				if (item != null && ((item.type == 4 && frame == 0) || item.type == 2 || item.type == 3))
					Display.graphics.drawImage(item.image, item.posX, item.posY, 0);
			}
			Display.graphics.translate(-shiftX, -shiftY);
			Display.graphics.drawImage(frameImages[frame], frameRegions[pose][frame][0], frameRegions[pose][frame][1], 0);
			Display.graphics.translate(-xOffset, -yOffset);
		} else if (hasWideItem)
			drawWideItem(items, x, y, facing, moving, seed, this);
		else {
			drawItems(items, gender, x, y, facing, moving, seed, actionCode, this);
			if (bowAim != null)
				bowAim.render();
		}
		// A marked player (the local one when selfMarked is set, or the one whose id is
		// markedPlayerId) shows the name icon to the left of the centred name.
		if ((AppConfig.player.selfMarked && isLocal) || AppConfig.player.markedPlayerId == id) {
				if (nameText.length() > 0) {
					Display.graphics.drawImage(nameIcons[0], (x - nameIcons[0].getWidth()) - (AppContext.textFont.measureWidth(nameText) >> 1), (y - 91) + 6, 0);
					AppContext.textFont.drawText(Display.graphics, nameText, x, (y - 91) + 2, Graphics.HCENTER | Graphics.TOP);
				}
		} else if (!isLocal)
			if (!friend)
				AppContext.textFont.drawText(Display.graphics, nameText, x, (y - 91) + 2, Graphics.HCENTER | Graphics.TOP);
			else {
				// Centres the icon and text pair on x: for example, a bubble 11 wide and text 40
				// wide give half = (12 + 40) >> 1 = 26, so the bubble starts at x - 26 and the
				// right-anchored (24) text ends at x + 26.
				int half = ((chatBubble.getWidth() + 1) + AppContext.textFont.measureWidth(nameText)) >> 1;
				Display.graphics.drawImage(chatBubble, x - half, (y - 91) + 7, Graphics.LEFT | Graphics.TOP);
				AppContext.textFont.drawText(Display.graphics, nameText, x + half, (y - 91) + 2, Graphics.RIGHT | Graphics.TOP);
			}
		if (message != null)
			message.paint(x, (y - 91) + 23, false);
		int nameWidth = AppContext.textFont.measureWidth(nameText);
		// Outside battle the timer icon marks rivals other than the user. In battle it shows for
		// the local player on the local turn, and for remote players when it is not the local
		// turn.
		boolean showTimer = false;
		if (!BattleScene.betting) {
			if (hasRival && id != AppConfig.player.id)
				showTimer = true;
		} else if (BattleScene.myTurn || isLocal) {
			if (BattleScene.myTurn && isLocal)
				showTimer = true;
		} else
			showTimer = true;
		if (BattleScene.betting && BattleScene.currentTurn == id)
			Draw.drawStatBar(0xff0000, x - 25, y + 2, 50, 3, hp, maxHp, true);
		if (showTimer) {
			if (BattleScene.betting) {
				// Seconds left = timeLeft minus whole seconds since lastInputTime, floored at
				// 0; for example, 30 with 12.5 s elapsed gives 18.
				int secondsLeft = (int) ((long) BattleScene.timeLeft - (System.currentTimeMillis() - BattleScene.lastInputTime) / 1000L);
				if (secondsLeft < 0)
					secondsLeft = 0;
				// The countdown is hidden while a speech bubble is showing, since both use the
				// same spot.
				if (message == null)
					if (isLocal) {
						Display.graphics.drawImage(scoreIcon, x - (scoreIcon.getWidth() >> 1), (y - 91) + 2, 0);
						AppContext.boldFont.drawText(Display.graphics, (new StringBuffer()).append("").append(secondsLeft).toString(), (x + scoreIcon.getWidth()) - 2, (y - 91) + 7, 0);
					} else {
						Display.graphics.drawImage(scoreIcon, (x + (nameWidth >> 1)) + 2, (y - 91) + 2, 0);
						AppContext.boldFont.drawText(Display.graphics, (new StringBuffer()).append("").append(secondsLeft).toString(), (x + (nameWidth >> 1)) + 2 + scoreIcon.getWidth(), (y - 91) + 7, 0);
					}
			} else if (isLocal)
				Display.graphics.drawImage(scoreIcon, x - (scoreIcon.getWidth() >> 1), (y - 91) + 2, 0);
			else
				Display.graphics.drawImage(scoreIcon, (x + (nameWidth >> 1)) + 2, (y - 91) + 2, 0);
		}
		// The targeting arrow goes on the side the character faces.
		if (BattleScene.active && !BattleScene.betting && BattleScene.selectedId == id)
			if (facing != 1)
				Display.graphics.drawImage(arrowImage, (x - arrowImage.getWidth()) - (arrowImage.getWidth() >> 1) - 6, y - arrowImage.getHeight(), 0);
			else
				Display.graphics.drawImage(arrowImage, x + 15, y - arrowImage.getHeight(), 0);
	}

	/**
	 * Draws the shadow, body, legs, item layers and action overlay for the given item vector. It
	 * returns false early, after setting creature.hasWideItem, when a visible type 10 item appears,
	 * leaving that item to drawWideItem on the next frame.
	 */
	public static boolean drawItems(Vector items, byte gender, int x, int y, int facing, boolean moving, int seed, int actionCode, Creature creature) {
		int frame = Display.frameCounter + seed;
		// 1 during the first half of each 8-frame cycle while moving, otherwise 0.
		int walkFrame = moving && frame % 8 < 4 ? 1 : 0;
		int hasAction = actionCode != 0 ? 1 : 0;
		int frameIdx = walkFrame != 0 ? 2 : 1;
		int walkOffset = 0;
		// A standing character bobs by 1 pixel, toggling every 32 frames.
		if (!moving)
			walkOffset = (frame >> 5) % 2;
		int xOffset = x - 33;
		int yOffset = y - 91;
		Display.graphics.translate(xOffset, yOffset);
		Display.graphics.drawImage(shadowImage, 33, 84, Graphics.HCENTER | Graphics.TOP);
		if (facing == 1) {
			Display.graphics.drawRegion(groundImages[0], bodyRegions[0][0], bodyRegions[0][1], bodyRegions[0][2], bodyRegions[0][3], 0, regionX, regionY + walkOffset, 0);
			Display.graphics.drawRegion(groundImages[0], bodyRegions[frameIdx][0], bodyRegions[frameIdx][1], bodyRegions[frameIdx][2], bodyRegions[frameIdx][3], 0, regionXs[frameIdx], regionYOffset, 0);
		} else {
			// Facing left uses the mirrored sheet, so source x becomes 40 - x - w. For legs row 1
			// ({22, 51, 18, 20}) that is 0, drawn at 67 - 25 - 18 = 24; the body is drawn at 67 -
			// 13 - 40 = 14.
			Display.graphics.drawRegion(groundImages[1], 40 - bodyRegions[0][0] - bodyRegions[0][2], bodyRegions[0][1], bodyRegions[0][2], bodyRegions[0][3], 0, 67 - regionX - 40, regionY + walkOffset, 0);
			Display.graphics.drawRegion(groundImages[1], 40 - bodyRegions[frameIdx][0] - bodyRegions[frameIdx][2], bodyRegions[frameIdx][1], bodyRegions[frameIdx][2], bodyRegions[frameIdx][3], 0, 67 - regionXs[frameIdx] - bodyRegions[frameIdx][2], regionYOffset, 0);
		}
		// A null vector gets a local replacement only; the caller's field is left unchanged.
		if (items == null) {
			items = new Vector();
			addDefaultItems(items, gender);
		} else if (items.size() < 4) {
			addDefaultItems(items, gender);
		}
		for (int k = 0; k < items.size(); k++) {
			GameItem item = (GameItem) items.elementAt(k);
			// The second argument requests the mirrored image when facing left.
			Image img = AppContext.getImage(item.imageName, facing == -1);
			// Falls back to the built-in item for this type, using its mirroredImage when facing
			// left.
			if (img.getWidth() <= 1) {
				item = createItem(item.type, gender);
				if (item != null)
					img = facing == 1 ? item.image : item.mirroredImage;
			}
			if (item != null) {
				drawX = item.posX;
				drawY = item.posY;
				drawW = img.getWidth();
				drawH = img.getHeight();
				if (item.type == 10 && drawW > 1) {
					// The translation is undone before the early return, so the caller's graphics
					// origin is unchanged.
					Display.graphics.translate(-xOffset, -yOffset);
					if (creature != null)
						creature.hasWideItem = true;
					return false;
				}
				// At one 5-frame step in every 80 (frame from 65 to 69 gives 13 % 16 = 13), or while
				// an action is active, the type 4 image is not drawn; the fx image replaces it
				// only when no action is active.
				if (item.type == 4 && (frame / 5 % 16 == 13 || hasAction != 0)) {
					if (hasAction == 0)
						if (facing == 1)
							Display.graphics.drawImage(fxImages[0], 26, walkOffset + 46, 0);
						else
							Display.graphics.drawRegion(fxImages[1], 0, 0, 23, 13, 0, 18, walkOffset + 46, 0);
				} else if (item.type == 8 || item.type == 9) {
					// Types 8 and 9 are split at the box's right edge, and walk frames swap which
					// slice is drawn. For example, drawX = 26 and drawW = 60 with type 8 give
					// sourceSplitX = 41, sourceSplitStart = 20 and sourceSplitW = 40.
					sourceSplitX = 67 - drawX;
					if (item.type == 9)
						sourceSplitStart = (drawW - sourceSplitX) - 3;
					else
						sourceSplitStart = (drawW - sourceSplitX) + 1;
					sourceSplitW = drawW - sourceSplitStart;
					if (facing == 1)
						if (walkFrame == 0)
							Display.graphics.drawRegion(img, 0, 0, sourceSplitX, drawH, 0, drawX, drawY, 0);
						else
							Display.graphics.drawRegion(img, sourceSplitStart, 0, sourceSplitW, drawH, 0, 0, drawY, 0);
					else if (walkFrame == 0)
						Display.graphics.drawRegion(img, sourceSplitStart, 0, sourceSplitW, drawH, 0, sourceSplitX - sourceSplitW, drawY, 0);
					else
						Display.graphics.drawRegion(img, 0, 0, sourceSplitX, drawH, 0, (drawX + sourceSplitX) - sourceSplitW, drawY, 0);
				} else if (facing == 1)
					Display.graphics.drawImage(img, drawX, drawY + walkOffset, 0);
				else
					Display.graphics.drawImage(img, (67 - drawX) - drawW, drawY + walkOffset, 0);
			}
		}
		// The action overlay alternates frames every 8 frames only for two-frame actions; when
		// mirrored, x is 67 - x - width from the frameOffsets row.
		if (actionCode > 0) {
			int actionIdx = actionCode - 1;
			int frameSelect = 0;
			if (creature.displayImages[1][0] != null)
				frameSelect = ((Display.frameCounter + seed) >> 3) % 2;
			short[] action = frameOffsets[actionIdx][frameSelect];
			if (facing == 1)
				Display.graphics.drawImage(creature.displayImages[frameSelect][0], action[0], action[1] + walkOffset, 0);
			else
				Display.graphics.drawImage(creature.displayImages[frameSelect][1], (67 - action[0]) - action[2], action[1] + walkOffset, 0);
		}
		Display.graphics.translate(-xOffset, -yOffset);
		return true;
	}

	/**
	 * Draws only the shadow and the first type 10 item with a real image, split across the walk
	 * frames the same way as types 8 and 9. If none is found, it clears hasWideItem so drawItems takes
	 * over again.
	 */
	public static boolean drawWideItem(Vector items, int x, int y, int facing, boolean moving, int seed, Creature creature) {
		int frame = Display.frameCounter + seed;
		int walkFrame = moving && frame % 8 < 4 ? 1 : 0;
		int xOffset = x - 33;
		int yOffset = y - 91;
		Display.graphics.translate(xOffset, yOffset);
		Display.graphics.drawImage(shadowImage, 33, 84, Graphics.HCENTER | Graphics.TOP);
		for (int k = 0; k < items.size(); k++) {
			GameItem item = (GameItem) items.elementAt(k);
			Image img = AppContext.getImage(item.imageName, facing == -1);
			if (item.type == 10 && img.getWidth() > 1) {
				drawX = item.posX;
				drawY = item.posY;
				drawW = img.getWidth();
				drawH = img.getHeight();
				sourceSplitX = 67 - drawX;
				sourceSplitW = drawW - sourceSplitX;
				if (facing == 1)
					if (walkFrame == 0)
						Display.graphics.drawRegion(img, 0, 0, sourceSplitX, drawH, 0, drawX, drawY, 0);
					else
						Display.graphics.drawRegion(img, sourceSplitX, 0, sourceSplitW, drawH, 0, 0, drawY, 0);
				else if (walkFrame == 0)
					Display.graphics.drawRegion(img, sourceSplitW, 0, sourceSplitX, drawH, 0, 0, drawY, 0);
				else
					Display.graphics.drawRegion(img, 0, 0, sourceSplitX, drawH, 0, (drawX + sourceSplitX) - sourceSplitW, drawY, 0);
				Display.graphics.translate(-xOffset, -yOffset);
				return true;
			}
		}
		if (creature != null)
			creature.hasWideItem = false;
		Display.graphics.translate(-xOffset, -yOffset);
		return false;
	}

	/**
	 * The vector is adopted by reference after being sorted and given any missing default types.
	 */
	public final void setItems(Vector itemList) {
		sortItems(itemList);
		addDefaultItems(itemList, gender);
		items = itemList;
	}

	/**
	 * Appends built-in items for any of types 4, 2, 8 and 7 that are missing, then re-sorts. A
	 * gender of -1 is treated as 1, and the gender must index the two-row image tables.
	 */
	public static void addDefaultItems(Vector v, int gender) {
		if (v == null) return;
		if (gender == -1) gender = 1;
		// The slots are 0 for type 4, 1 for type 2, 2 for type 8 and 3 for type 7.
		boolean[] found = { false, false, false, false };
		int j = v.size();
		for (int k = 0; k < j; k++)	{
			GameItem item = (GameItem) v.elementAt(k);
			if (item.type == 2) found[1] = true;
			else if (item.type == 4) found[0] = true;
			else if (item.type == 8) found[2] = true;
		     else if (item.type == 7) found[3] = true;
		}
		if (!found[0]) v.addElement(createItem(4, (byte)gender));
		if (!found[1]) v.addElement(createItem(2, (byte)gender));
		if (!found[2]) v.addElement(createItem(8, (byte)gender));
		if (!found[3]) v.addElement(createItem(7, (byte)gender));
		sortItems(v);
	}
	
	/**
	 * Sorts in place by ascending level, swapping whenever a later element has a smaller level;
	 * this takes O(n²) comparisons, which suits short item lists.
	 */
	public static void sortItems(Vector vector) {
		int i = vector.size();
		for (int j = 0; j < i - 1; j++) {
			for (int k = j + 1; k < i; k++) {
				GameItem left = (GameItem)vector.elementAt(j);
				GameItem right = (GameItem)vector.elementAt(k);
				if (right.level < left.level) {
					vector.setElementAt(right, j);
					vector.setElementAt(left, k);
				}
			}
		}
	}
	
	/**
	 * Builds a built-in item from the preloaded static images, with an empty imageName; for types
	 * 2 and 4 the position depends on whether gender is 0. Any other type returns null, which
	 * callers check for.
	 */
	private static GameItem createItem(int type, byte gender) {
		switch (type) {
			case 2:
				GameItem item = new GameItem(2, gender == 0 ? 5 : 10, gender == 0 ? 23 : 19, -5, aimImages[gender][0], aimImages[gender][1]);
				item.imageName = "";
				return item;
	
			case 4:
				item = new GameItem(4, 23, gender == 0 ? 43 : 44, -4, bodyImages[gender][0], bodyImages[gender][1]);
				item.imageName = "";
				return item;
	
			case 7:
				item = new GameItem(7, 23, 60, -2, wingImages[0], wingImages[1]);
				item.imageName = "";
				return item;
	
			case 8:
				item = new GameItem(8, 26, 71, -3, shadowImages[0], shadowImages[1]);
				item.imageName = "";
				return item;
		}
		return null;
	}
	
	public final void snapToGrid() {
		// When the current spot is blocked, the character jumps to the position that
		// FarmScene.findFreeSpot returns.
		if (FarmScene.isBlocked(x, y)) {
			int spot[] = FarmScene.findFreeSpot(x, y);
			x = spot[0];
			y = spot[1];
		}
	}
	
	/**
	 * Clears the shared buffer and stamps the time, so the next flush happens trailInterval ms
	 * later.
	 */
	private void startTrail() {
		lastTrailTime = System.currentTimeMillis();
		trailing = true;
		trail.removeAllElements();
	}
	
	/**
	 * Closes the recorded path with the current position and converts it to trailPoints. It sends
	 * the path only when the end point or facing differs from the last one sent.
	 */
	private void endTrail() {
		trailing = false;
		trail.addElement(new Point2(x, y, 0));
		if (trail.isEmpty())
			return;
		trailPoints = new short[trail.size()][2];
		for (int i = 0; i < trail.size(); i++) {
			Point2 point = (Point2)trail.elementAt(i);
			trailPoints[i][0] = (short)point.x;
			trailPoints[i][1] = (short)point.y;
		}
		if (trailPoints[trail.size() - 1][0] != lastX || trailPoints[trail.size() - 1][1] != lastY || lastFacing != facing) {
			trailIndex = -1;
			lastFacing = facing;
			lastX = trailPoints[trail.size() - 1][0];
			lastY = trailPoints[trail.size() - 1][1];
			PacketSender.sendPath(AppConfig.currentRoomId, id, (byte)lastFacing, trail.size(), trailPoints);
		}
	}
	
	public final void placeRandom() {
		// The target is set equal to the position, so moveToward treats the character as arrived
		// and goes straight to advanceRoute.
		nodeIndex = GameUtils.nextRandom(nodePositions.length);
		x = nodePositions[Creature.nodeIndex][0];
		y = nodePositions[Creature.nodeIndex][1];
		targetX = x;
		targetY = y;
	}
	
	/**
	 * Once moveDelay has passed, moves the shared node index along a random edge touching it and
	 * sets one target near that node. After arrival, the character faces the screen centre.
	 */
	public final void wander() {
		if (System.currentTimeMillis() - lastMoveTime > moveDelay) {
			Vector links = new Vector();
			for (int i = 0; i < nodeLinks.length; i++)
				if (nodeLinks[i][0] == nodeIndex || nodeLinks[i][1] == nodeIndex)
					links.addElement(new Integer(i));
			int link = ((Integer)links.elementAt(GameUtils.nextRandom(links.size()))).intValue();
			if (nodeLinks[link][0] == nodeIndex)
				nodeIndex = nodeLinks[link][1];
			else
				nodeIndex = nodeLinks[link][0];
			trailPoints = new short[1][2];
			// Jitters the target by up to a few pixels, starting from the node minus 3, so
			// characters do not stack on exactly the same point.
			trailPoints[0][0] = (short)((nodePositions[nodeIndex][0] - 3) + GameUtils.nextRandom(6));
			trailPoints[0][1] = (short)((nodePositions[nodeIndex][1] - 3) + GameUtils.nextRandom(6));
			trailIndex = -1;
			lastMoveTime = System.currentTimeMillis();
			moveDelay = 2000 + GameUtils.nextRandom(5000);
		}
		if (moveToward())
			facing = x >= 160 ? -1 : 1;
	}
	
	/**
	 * Pausing saves and stops movement, and a profile character turns toward the local player, so
	 * localPlayer must be set by then. Unpausing restores the saved moving value.
	 */
	public final void setPaused(boolean pause) {
		paused = pause;
		if (paused) {
			savedMoving = moving;
			moving = false;
			if (profile != 0) {
				setFacing(localPlayer.x);
				return;
			}
		} else {
			moving = savedMoving;
		}
	}
	
	/**
	 * Per-frame hook; snapping is enabled so the local player is pushed out of blocked cells.
	 */
	public final void onUpdate() {
		updateState(true);
	}
	
	public final void updateState(boolean snap) {
		// Profile characters expire their action after 15 s and their bubble after 4 s. They stay
		// paused until FarmScene.hoverTarget is null, and otherwise pick a new route target every
		// aiDelay ms.
		if (profile != 0) {
			depthY = (y - halfHeight) + 14;
			if (actionCode != 0 && System.currentTimeMillis() - actionTime > 15000L)
				actionCode = 0;
			if (message != null && System.currentTimeMillis() - messageTime > 4000L)
				message = null;
			if (paused) {
				if (FarmScene.hoverTarget == null)
					setPaused(false);
				return;
			}
			if (System.currentTimeMillis() - lastAiTime > ((long)(aiDelay))) {
				Vector links = new Vector();
				for (int i = 0; i < routeLinks.length; i++)
					if (routeLinks[i][0] == routeIndex || routeLinks[i][1] == routeIndex)
						links.addElement(new Integer(i));
				int link = ((Integer)links.elementAt(GameUtils.nextRandom(links.size()))).intValue();
				if (routeLinks[link][0] == routeIndex)
					routeIndex = routeLinks[link][1];
				else
					routeIndex = routeLinks[link][0];
				trailPoints = new short[1][2];
				trailPoints[0][0] = (short)((routePoints[routeLevel][routeIndex][0] - 3) + GameUtils.nextRandom(6));
				trailPoints[0][1] = (short)((routePoints[routeLevel][routeIndex][1] - 3) + GameUtils.nextRandom(6));
				trailIndex = -1;
				// Facing at arrival points toward the new target; for example, a target x of 100
				// with x = 150 gives -1.
				nextFacing = trailPoints[0][0] <= x ? -1 : 1;
				lastAiTime = System.currentTimeMillis();
				aiDelay = 4000 + GameUtils.nextRandom(7500);
			}
			moveToward();
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		depthY = (y - halfHeight) + 14;
		if (isLocal)
		{
			if (snap) snapToGrid();
			// Sends a single-point position packet once, 10 s after this creature was created.
			if (!trailSent && currentTimeMillis - startTime > (long)10000)
			{
				short[][] s = new short[1][2];
				s[0][0] = (short)localPlayer.x;
				s[0][1] = (short)localPlayer.y;
				PacketSender.sendPath(AppConfig.currentRoomId, localPlayer.id, (byte)localPlayer.facing, 1, s);
				trailSent = true;
			}
			// Every trailInterval (2000 ms) the path is flushed by endTrail and recording
			// restarts; between flushes the current position is appended.
			if (!trailing)
				startTrail();
			else if (trailing)
				if (currentTimeMillis - lastTrailTime >= (long)trailInterval)
				{
					endTrail();
					startTrail();
				}
				else
				{
					Point2 point = new Point2(x, y, 0);
					// An axis-aligned straight run keeps only its ends; for example, (10,5),
					// (10,9) then (10,14) drops (10,9). Diagonal points are kept.
					if (trail.size() >= 2)
					{
						Point2 beforeLast = (Point2)trail.elementAt(trail.size() - 2);
						Point2 last = (Point2)trail.elementAt(trail.size() - 1);
						// drop the middle point when the last three points lie on one straight line
						boolean vertical = beforeLast.x == last.x && last.x == point.x && (beforeLast.y <= last.y && last.y <= point.y || point.y <= last.y && last.y <= beforeLast.y);
						boolean horizontal = beforeLast.y == last.y && last.y == point.y && (beforeLast.x <= last.x && last.x <= point.x || point.x <= last.x && last.x <= beforeLast.x);
						if(vertical || horizontal) trail.removeElement(last);
					}
					trail.addElement(point);
				}
		}
		else
		if (trailing && currentTimeMillis - lastTrailTime > (long)trailInterval)
			endTrail();
		if (bowAim != null)
			bowAim.tickFrame();
		// Remote characters step along trailPoints; the local one is moved only by tryMove.
		if (!isLocal && !paused)
			moveToward();
		if (message != null && currentTimeMillis - messageTime > (long)bubbleTimeout)
			message = null;
		// When the action expires, its overlay images are released along with the code.
		if (actionCode != 0 && currentTimeMillis - actionTime > 15000L)
		{
			actionCode = 0;
			displayImages[0][0] = null;
			displayImages[0][1] = null;
			displayImages[1][0] = null;
			displayImages[1][1] = null;
		}
		// An attack pose ends on its own after 45 s, which also re-enables local input.
		if (attackState != 0 && currentTimeMillis - attackTime > 45000L)
		{
			setPaused(false);
			clearAttack();
		}
	}
	
	/**
	 * Moves 4 pixels along the axis with the larger gap and scales the other axis to match,
	 * snapping to the target within 4 pixels. A target of (0,0) means no target. Returns true only
	 * when the path's last point is reached.
	 */
	private boolean moveToward() {
		if ((targetX == 0 && targetY == 0) || (x == targetX && y == targetY))
			return advanceRoute();
		if (targetX - x > 0)
			facing = 1;
		else
			facing = -1;
		if (GameUtils.abs(targetX - x) > GameUtils.abs(targetY - y)) {
			if (targetX > x)
				x += 4;
			else
				x -= 4;
			// For example, from (0,0) toward (20,10): x becomes 4, then y increases by 4 * 10 / 16
			// = 2 using integer division.
			if (targetX != x)
				if (targetX > x)
					y += 4 * (targetY - y) / (targetX - x);
				else
					y += 4 * (y - targetY) / (targetX - x);
		} else {
			if (targetY > y)
				y += 4;
			else
				y -= 4;
			if (targetY != y)
				if (targetY > y)
					x += 4 * (targetX - x) / (targetY - y);
				else
					x += 4 * (x - targetX) / (targetY - y);
		}
		if (GameUtils.abs(targetY - y) > 4 || GameUtils.abs(targetX - x) > 4)
			return false;
		x = targetX;
		y = targetY;
		targetX = 0;
		targetY = 0;
		return advanceRoute();
	}
	
	/**
	 * Loads the next path point as the target; on the last point it stops the character, applies
	 * nextFacing and returns true. With no trailPoints it returns false.
	 */
	private boolean advanceRoute() {
		if (trailPoints != null)
			if (trailIndex >= trailPoints.length - 1) {
				moving = false;
				facing = nextFacing;
				return true;
			} else {
				trailIndex++;
				moving = true;
				targetX = trailPoints[trailIndex][0];
				targetY = trailPoints[trailIndex][1];
			}
		return false;
	}
	
	/**
	 * Appending can leave default items unneeded, but addDefaultItems only adds missing types and
	 * re-sorts.
	 */
	public final void addItem(GameItem item) {
		items.addElement(item);
		addDefaultItems(items, gender);
	}
	
	/**
	 * Scans from the end, then removes and returns the last item of type 5; returns null if there
	 * is none.
	 */
	public final GameItem takeItem(int type) {
		int i = items.size();
		do {
			if (--i < 0)
				break;
			GameItem item = (GameItem)items.elementAt(i);
			if (item.type == 5) {
				items.removeElementAt(i);
				return item;
			}
		} while (true);
		return null;
	}
	
	/**
	 * Matches on itemKey, scanning from the end.
	 */
	public final boolean hasItem(String key) {
		int i = items.size();
		do {
			if (--i < 0)
				break;
			GameItem item = (GameItem)items.elementAt(i);
			if (item.itemKey.equals(key))
				return true;
		} while (true);
		return false;
	}
	
	/**
	 * Removes only the last matching item, then refills defaults, so removing a default type
	 * brings back the built-in one.
	 */
	public final void removeItem(String key) {
		int i = items.size();
		do {
			if (--i < 0)
				break;
			GameItem item = (GameItem)items.elementAt(i);
			if (item.itemKey.equals(key)) {
				items.removeElementAt(i);
				addDefaultItems(items, gender);
				break;
			}
		} while (true);
	}
	
	/**
	 * Loads the shared images from the profile file, then the common file, and takes two images
	 * from the battle file. Must run before any creature is drawn or createItem runs.
	 */
	public static void loadImages() {
		ResourceLoader2.setResourcePath("/profile.dat");
		groundImages[0] = ResourceLoader2.loadImage(24);
		groundImages[1] = GameUtils.flipHorizontal(groundImages[0]);
		fxImages[0] = ResourceLoader2.loadImage(25);
		fxImages[1] = GameUtils.flipHorizontal(fxImages[0]);
		shadowImage = ResourceLoader2.loadImage(90);
		bodyImages[0][0] = ResourceLoader2.loadImage(29);
		bodyImages[0][1] = GameUtils.flipHorizontal(bodyImages[0][0]);
		bodyImages[1][0] = ResourceLoader2.loadImage(28);
		bodyImages[1][1] = GameUtils.flipHorizontal(bodyImages[1][0]);
		aimImages[0][0] = ResourceLoader2.loadImage(32);
		aimImages[0][1] = GameUtils.flipHorizontal(aimImages[0][0]);
		aimImages[1][0] = ResourceLoader2.loadImage(31);
		aimImages[1][1] = GameUtils.flipHorizontal(aimImages[1][0]);
		shadowImages[0] = ResourceLoader2.loadImage(30);
		shadowImages[1] = GameUtils.flipHorizontal(shadowImages[0]);
		wingImages[0] = ResourceLoader2.loadImage(27);
		wingImages[1] = GameUtils.flipHorizontal(wingImages[0]);
		nameIcons = new Image[1];
		nameIcons[0] = ResourceLoader2.loadImage(67);
		statusImages = new Image[1][2];
		statusImages[0] = new Image[2];
		statusImages[0][0] = ResourceLoader2.loadImage(39);
		statusImages[0][1] = ResourceLoader2.loadImage(40);
		actionImages = new Image[2][2];
		actionImages[0][0] = ResourceLoader2.loadImage(7);
		actionImages[0][1] = ResourceLoader2.loadImage(8);
		actionImages[1][0] = ResourceLoader2.loadImage(9);
		actionImages[1][1] = ResourceLoader2.loadImage(10);
		ResourceLoader2.setResourcePath("/common.dat");
		chatBubble = ResourceLoader2.loadImage(18);
		scoreIcon = ResourceLoader2.loadImageFrom("/battle.dat", 3);
		arrowImage = ResourceLoader2.loadImageFrom("/battle.dat", 2);
	}
	
	/**
	 * Clamps negatives to 0; the value is passed to drawStatBar.
	 */
	public final void setHp(int value) {
		hp = value;
		if (hp < 0)
			hp = 0;
	}
	
	/**
	 * Clamps negatives to 0.
	 */
	public final void setMp(int value) {
		mp = value;
		if (mp < 0)
			mp = 0;
	}

	static {
		// Sixteen points around a rectangle, four per side; nodeLinks connect nodes within each
		// side and join the ends of adjacent sides.
		nodePositions = (new short[][] {
			new short[] { 65, 125 }, new short[] { 65, 157 }, new short[] { 65, 188 }, new short[] { 65, 223 }, new short[] { 95, 260 }, new short[] { 138, 260 }, new short[] { 179, 260 }, new short[] { 222, 260 }, new short[] { 252, 223 }, new short[] { 252, 188 },
			new short[] { 252, 157 }, new short[] { 252, 125 }, new short[] { 222, 104 }, new short[] { 179, 104 }, new short[] { 138, 104 }, new short[] { 95, 104 }
		});
		nodeLinks = (new short[][] {
			new short[] { 0, 15 }, new short[] { 3, 4 }, new short[] { 7, 8 }, new short[] { 11, 12 }, new short[] { 0, 15 }, new short[] { 3, 4 }, new short[] { 7, 8 }, new short[] { 11, 12 }, new short[] { 0, 1 }, new short[] { 0, 2 },
			new short[] { 0, 3 }, new short[] { 1, 2 }, new short[] { 1, 3 }, new short[] { 2, 3 }, new short[] { 4, 5 }, new short[] { 4, 6 }, new short[] { 4, 7 }, new short[] { 5, 6 }, new short[] { 5, 7 }, new short[] { 6, 7 },
			new short[] { 8, 9 }, new short[] { 8, 10 }, new short[] { 8, 11 }, new short[] { 9, 10 }, new short[] { 9, 11 }, new short[] { 10, 11 }, new short[] { 12, 13 }, new short[] { 12, 14 }, new short[] { 12, 15 }, new short[] { 13, 14 },
			new short[] { 13, 15 }, new short[] { 14, 15 }
		});
		routePoints = (new short[][][] {
			new short[][] { new short[] { 133, 122 }, new short[] { 211, 92 }, new short[] { 394, 93 }, new short[] { 536, 133 }, new short[] { 546, 176 }, new short[] { 413, 186 }, new short[] { 218, 187 }, new short[] { 89, 159 } },
			new short[][] { new short[] { 153, 161 }, new short[] { 234, 154 }, new short[] { 346, 156 }, new short[] { 517, 155 }, new short[] { 578, 181 }, new short[] { 415, 187 }, new short[] { 219, 200 }, new short[] { 74, 179 } }
		});
		routeLinks = (new short[][] {
			new short[] { 0, 1 }, new short[] { 0, 2 }, new short[] { 0, 3 }, new short[] { 1, 2 }, new short[] { 1, 3 }, new short[] { 2, 3 }, new short[] { 3, 4 }, new short[] { 4, 5 }, new short[] { 4, 6 }, new short[] { 4, 7 },
			new short[] { 5, 6 }, new short[] { 5, 7 }, new short[] { 6, 7 }, new short[] { 7, 0 }
		});
		nodeIndex = 0;
		lastMoveTime = 0L;
		// Delay before the first wander step; each later step draws a new delay the same way.
		moveDelay = 2000 + GameUtils.nextRandom(5000);
		bodyImages = new Image[2][2];
		aimImages = new Image[2][2];
		shadowImages = new Image[2];
		wingImages = new Image[2];
		groundImages = new Image[2];
		fxImages = new Image[2];
		statusImages = null;
		// One row per profile 1 to 4, five parts each, matching profileImages.
		spriteOffsets = (new short[][][] {
			new short[][] { new short[] { 17, 63, 28 }, new short[] { 23, 78, 20 }, new short[] { 22, 78, 23 }, new short[] { 9, 19, 46 }, new short[] { 9, 0, 46 } },
			new short[][] { new short[] { 18, 60, 29 }, new short[] { 22, 79, 24 }, new short[] { 22, 79, 23 }, new short[] { 11, 23, 42 }, new short[] { 11, -1, 42 } },
			new short[][] { new short[] { 17, 61, 31 }, new short[] { 24, 79, 19 }, new short[] { 23, 79, 22 }, new short[] { 12, 17, 42 }, new short[] { 12, 1, 42 } },
			new short[][] { new short[] { 2, 16, 64 }, new short[] { 18, 84, 26 }, new short[] { 16, 84, 28 }, new short[] { 19, 17, 25 }, new short[] { 19, 2, 25 } }
		});
		frameOffsets = (new short[][][] {
			new short[][] { new short[] { 26, 42, 22 }, new short[] { 24, 42, 24 } }, new short[][] { new short[] { 22, 5, 27 }, new short[] { 0, 20, 67 } }, new short[][] { new short[] { 23, 43, 26 }, new short[] { 23, 43, 26 } }, new short[][] { new short[] { 9, 0, 47 }, new short[] { 23, 42, 26 } }, new short[][] { new short[] { 21, 42, 28 } }, new short[][] { new short[] { 24, 43, 25 } }, new short[][] { new short[] { 25, 41, 23 } }, new short[][] { new short[] { 23, 44, 26 } }, new short[][] { new short[] { 23, 44, 26 } }, new short[][] { new short[] { 26, 41, 23 } },
			new short[][] { new short[] { 23, 40, 27 }, new short[] { 23, 40, 27 } }, new short[][] { new short[] { 25, 45, 24 } }, new short[][] { new short[] { 26, 43, 35 }, new short[] { 26, 42, 36 } }, new short[][] { new short[] { 21, 40, 30 } }
		});
		regionX = 13;
		regionY = 27;
		regionXs = (new int[] { 0, 25, 23 });
		regionYOffset = 71;
		bodyRegions = (new byte[][] { new byte[] { 0, 0, 40, 51 }, new byte[] { 22, 51, 18, 20 }, new byte[] { 0, 51, 22, 20 } });
		armRegion = (new byte[] { 0, 0, 40, 35 });
		// Stays null until loadImages fills it, so setAttackState requires loadImages to have run.
		actionImages = null;
		frameRegions = (new byte[][][] {
			new byte[][] { new byte[] { 16, 58, 0, 2 }, new byte[] { 20, 43, 0, 0 } }, new byte[][] { new byte[] { -2, 60, 0, 0 }, new byte[] { -2, 46, 0, 0 } }
		});
		drawX = 0;
		drawY = 0;
		drawW = 0;
		drawH = 0;
		sourceSplitX = 0;
		sourceSplitStart = 0;
		sourceSplitW = 0;
		trail = new Vector();
		// Milliseconds between trail flushes; bubbleTimeout is the bubble lifetime for non-profile
		// characters.
		trailInterval = 2000;
		bubbleTimeout = 8000;
		localPlayer = null;
		trailSent = false;
	}
	
}
