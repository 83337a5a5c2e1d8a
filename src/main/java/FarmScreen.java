/*
 * Runs the shared farm map screen: the constructor loads the background art once, and
 * updateBackground scatters six drifting obstacles. Each tick, tick moves the camera toward
 * cameraTarget. clearBackground then draws the map and world-space effects under a scroll
 * translation, undoes it and paints the battle HUD over them. The static boat table, effect pool
 * and stall seats outlive any one screen: addCharacter and removeCharacter keep boats and
 * FarmScene.sprites in step. resetState clears all of it and nulls boatImage, so loadResources
 * must run again before more boats are made. handleEvent dispatches menu and dialog commands by
 * id, from leaving the area to using an item from the bag panel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends UiScreen {
	
	/**
	 * Name given to this screen in the constructor; onPlayerUpdate compares the current screen's
	 * name with it before treating that screen as a FarmScreen.
	 */
	public static String PUBLIC_MAP_KEY = "PUBLIC_MAP";
	/**
	 * Six obstacle rows of {image index, x, y}; an index of -1 marks a free slot that
	 * clearBackground skips and later refills.
	 */
	private short[][] obstacleSlots = new short[6][3];
	private ScrollState scrollX = new ScrollState();
	private ScrollState scrollY = new ScrollState();
	/**
	 * Pool of seven splash effects sharing indexes with effectTimers; a timer of 0 means the slot
	 * is free.
	 */
	private static short[][] effectPositions = new short[7][2];
	private static byte[] effectTimers = new byte[7];
	/**
	 * Boat sprites by slot: slot 0 is always the local player's, slots 1 to 7 hold other players.
	 */
	private static MovableSprite[] boats = new MovableSprite[8];
    public static ToggleButton[] stallSeats = new ToggleButton[3];
    public static int selectedSlot;
    private static Command2 exitCommand;
    private static Command2 menuCommand;
    public static Sprite cameraTarget;
    public static boolean onBoat = false;
    private static Image boatImage;
    private boolean showPassingBoat;
    private boolean showDecor;
    public static int pendingTicks;
    public static int lastTick;
    public boolean troughFilled;
    public long troughFilledTime;
    private long lastRanchRefresh;
    private static Image[] backgroundImages;
    private static Image[] decorImages;
    private GameCore bagPanel;
    private ShuffleBag randomSource;
    private int boatX;
    private int boatY;
    
	public FarmScreen() {
		super(true);
		FarmScene.initLayer(this);
		createTextInput(true);
		super.name = PUBLIC_MAP_KEY;
		menuCommand = new Command2(0, LocalizedStrings.getLabel(37), this);
		exitCommand = new Command2(1, LocalizedStrings.getLabel(15), this);
		super.leftCommand = menuCommand;
		super.rightCommand = exitCommand;
		// The image arrays are static, so only the first FarmScreen loads them from /bg.dat; later
		// instances reuse them.
		if(backgroundImages == null) {
			backgroundImages = new Image[3];
			decorImages = new Image[2];
			ResourceLoader2.setResourcePath("/bg.dat");
			backgroundImages[0] = ResourceLoader2.loadImage(46);
			backgroundImages[1] = ResourceLoader2.loadImage(47);
			backgroundImages[2] = ResourceLoader2.loadImage(48);
			decorImages[0] = ResourceLoader2.loadImage(43);
			decorImages[1] = ResourceLoader2.loadImage(54);
		}
		// Source of obstacle image indexes; its bound of 3 matches the size of backgroundImages.
		this.randomSource = new ShuffleBag(3);
		this.lastRanchRefresh = System.currentTimeMillis();
	}
	
	public static void loadResources() {
		boatImage = ResourceLoader2.loadImageFrom("/bg.dat", 43);
		AppContext.load();
		BattleHud.init();
	}
	
	public static void resetState() {
		for(int i = 0; i < 8; i++)
			boats[i] = null;
        BattleHud.steeredBoat = null;
        FarmScreen.cameraTarget = Creature.localPlayer;
        for(int i = 0; i < effectPositions.length; i++)
            effectTimers[i] = 0;
        FarmScene.clearSprites();
        boatImage = null;
	}
	
	public final void updateBackground() {
		// The passing boat and the decor are mutually exclusive: stage 33 shows decor, any other
		// stage shows the boat unless the player is on a boat.
		this.showPassingBoat = !onBoat && FarmScene.stage != 33;
		this.showDecor = FarmScene.stage == 33;
		if(this.showPassingBoat) {
			// The boat starts off the right edge (x from 800) and clearBackground moves it
			// leftward.
			this.boatX = 800 + GameUtils.nextRandom(200);
			this.boatY = 334 + GameUtils.nextRandom(35);
		}
		for(int i = 0; i < 6; i++) {
			this.obstacleSlots[i][0] = (short)this.randomSource.allocate();
			this.obstacleSlots[i][1] = (short)GameUtils.nextRandom(FarmScene.mapPixelWidth);
			// Obstacles sit in a 60-pixel band from y 329 on land, or a taller band from y 140
			// when on a boat.
			if(!onBoat)
				this.obstacleSlots[i][2] = (short)(329 + GameUtils.nextRandom(60));
			else
				this.obstacleSlots[i][2] = (short)(140 + GameUtils.nextRandom(214));
		}
	}
	
	public final void refreshSheet() {
		BattleHud.currentScreen = this;
		BattleHud.menuLeft = menuCommand;
		BattleHud.menuRight = new Command2(7, LocalizedStrings.getLabel(573), this);
		if(BattleScene.active && !BattleScene.betting)
			BattleScene.showMenu();
	}
	
	public final boolean updatePanel() {
		// The panel is always detached first, so calling this repeatedly never adds it twice; it
		// returns whether the panel ended up shown.
		super.removeFromRoot(bagPanel);
		if(BattleScene.betting && bagPanel != null) {
			super.addToRoot(bagPanel);
			return true;
		}
		return false;
	}

	public final void onSubmit(String s) {
		BattleHud.onChat(s);
	}

	public final void handleEvent(Object event) {
		Command2 cmd = (Command2)((Object [])event)[0];
		switch (cmd.id) {
		default:
			super.handleEvent(event);
			break;
		case -6:
		case -5:
			super.handleEvent(event);
			break;
		case 0:
			{
				// During a battle the menu is a short fixed list; the longer list below adds
				// entries for online or offline play and for special room kinds.
				if(BattleScene.active) {
					Vector items = new Vector();
					items.addElement(new Command2(24, LocalizedStrings.getLabel(25), FriendMenu.instance));
					items.addElement(new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance));
					items.addElement(new Command2(0, LocalizedStrings.getLabel(277), FriendMenu.instance));
					items.addElement(new Command2(3, LocalizedStrings.getLabel(510), this));
					showMenu(items, 0);
                    break;
                }
                Vector items = new Vector();
                items.addElement(new Command2(4, LocalizedStrings.getLabel(319), this));
                items.addElement(new Command2(24, LocalizedStrings.getLabel(25), FriendMenu.instance));
                items.addElement(new Command2(31, LocalizedStrings.getLabel(23), FriendMenu.instance));
                items.addElement(new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance));
                items.addElement(new Command2(0, LocalizedStrings.getLabel(277), FriendMenu.instance));
                if(AppConfig.isOnline()) {
                    items.addElement(new Command2(3, LocalizedStrings.getLabel(510), this));
                } else {
                    items.addElement(new Command2(41, LocalizedStrings.getLabel(574), FriendMenu.instance));
                    items.addElement(new Command2(42, LocalizedStrings.getLabel(575), FriendMenu.instance));
                    items.addElement(new Command2(LocalizedStrings.getLabel(549), new DisconnectHandler()));
                    items.addElement(new Command2("Nh\u00e0 kho", new ConnectAction()));
                }
                // Integer division truncates toward zero, so a room id such as -25003 gives -2 and
                // selects the first pair of extra entries.
                switch (AppConfig.currentRoomId / 10000) {
                case -2:
                    items.addElement(new Command2(LocalizedStrings.getLabel(566), new ShowMainMenuAction()));
                    items.addElement(new Command2(LocalizedStrings.getLabel(522), new ResetAndReturnAction()));
                    break;
                case -5:
                    items.addElement(new Command2(LocalizedStrings.getLabel(21), new QuitAction()));
                    break;
                }
                showMenu(items, 0);
            }
			break;
		case 1:
			// Confirming sends command 2 back to this screen, which performs the actual exit.
			AlertDialog.showConfirm(LocalizedStrings.getLabel(86), new Command2(2, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
			break;
		case 2:
			// Exit tears down the battle, network targets, sprites and seats, then opens the area
			// selection screen; leaveRoom is sent before the local state is cleared.
			AlertDialog.showDefault(true);
			if(onBoat) {
				resetState();
				onBoat = false;
			}
			BattleScene.active = false;
			AppContext.clearTargets();
			PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
			AppConfig.zoneType = 0;
			StripeBackground background = new StripeBackground();
			background.start();
			UiScreen.tickers.addElement(background);
			FarmScene.resetRefs();
			ConnectRequest.clearAll();
			AppContext.resetGame();
			FarmScene.clearSprites();
			BattleScene.unload();
			for(int i = 0; i < 3; i++)
				stallSeats[i] = null;
			System.gc();
			FarmScene.reset();
			new AreaSelectScreen().open(0);
			break;
		case 3:
            int animalCount = 0;
            int spriteCount = 0;
            int typeMask = 0;
            if (FarmScene.animals != null) {
                animalCount = FarmScene.animals.size();
            }
            if (FarmScene.sprites != null) {
                spriteCount = FarmScene.sprites.size();
            }
            // With both animals and sprites present the player picks between two lists; with only
            // one kind its list opens directly; with neither nothing is shown.
            if (animalCount <= 0 || spriteCount <= 0) {
                if (animalCount > 0) {
                    FarmScreen.showAnimalList(false, 0);
                } else if (spriteCount > 0) {
                    FarmScreen.showCharacterList();
                }
            } else {
                Vector choices = new Vector();
                Image icon = ResourceLoader2.loadImageFrom("/common.dat", 5);
                ItemInfo item = new ItemInfo();
                item.id = 0;
                item.kind = 1;
                item.name = LocalizedStrings.getLabel(550);
                item.subtitle = "";
                item.icon = icon;
                choices.addElement(item);
                item = new ItemInfo();
                item.id = 1;
                item.kind = 1;
                item.name = LocalizedStrings.getLabel(551);
                item.subtitle = "";
                item.icon = icon;
                choices.addElement(item);
                FriendMenu.instance.showItemList((byte)5, 1, LocalizedStrings.getLabel(510), choices, true, false, null, null, null);
            }
			break;
		case 4:
			// Confirm issues command 5, cancel issues command 6, which dismisses the sheet.
			AlertDialog.showConfirm(LocalizedStrings.getLabel(325), new Command2(5, LocalizedStrings.getLabel(59), this), new Command2(6, Command2.CANCEL.label, this));
			break;
		case 5:
			AlertDialog.showDefault(true);
			if(onBoat) {
				resetState();
				onBoat = false;
			}
			PacketSender.sendCommand9_29(0);
			AppConfig.setMode(0);
			PacketSender.enterRoom(AppConfig.player.id);
			break;
		case 6:
			Display.currentScreen.dismissSheet();
			break;
		case 7:
			Vector options = new Vector();
            options.addElement(new Command2(40, LocalizedStrings.getLabel(555), FriendMenu.instance));
            // The channel entry needs an online session, no launcher on the local player, and a
            // room id outside -99999..-90000.
            if (AppConfig.isOnline() && Creature.localPlayer.launcher == null && (AppConfig.currentRoomId > -90000 || AppConfig.currentRoomId < -99999)) {
                options.addElement(new Command2(LocalizedStrings.getLabel(556), areaChannel()));
            }
            options.addElement(exitCommand);
            showMenu(options, 1);
			break;
		case 8:
			PacketSender.sendCommand9_17(-2);
			AlertDialog.showDefault(true);
			break;
		case 9:
			super.removeFromRoot(bagPanel);
			break;
		case 10:
			// Sends a use request for the bag panel's selected item: packet 108 carrying bytes
			// 0x13 and 0x0C and the item key; write errors are swallowed and the packet is still
			// sent.
			if (bagPanel != null) {
				GameItem selectedItem = bagPanel.getSelectedItem();
				if(selectedItem != null) {
					String itemKey = selectedItem.itemKey;
					Packet packet = new Packet(108);
					try {
						packet.getOutput().writeByte(0x13);
						packet.getOutput().writeByte(0xc);
						packet.getOutput().writeUTF(itemKey);
					} catch(Exception ignored) { }
					Network.connection.send(packet);
					packet.close();
				}
			}
			return;
		}
	}

	public final boolean handleKey(int action, int keyCode) {
		// Battle input only sees keys that the base screen did not consume.
		if (super.handleKey(action, keyCode))
			return true;
		BattleHud.handleKey(action, keyCode);
		return false;
	}
	
	public final void paint() {
		// Nothing is drawn until the map has finished loading.
		if(FarmScene.mapReady)
			super.paint();
	}
	
	public final void resetLayout() {
		super.resetLayout();
		FarmScene.updateLetterbox();
	}
	
	public final int[] getScrollOffset() {
		// Returns a new array each call, so callers cannot change the scroll state through it.
		return new int[] {
			this.scrollX.current, this.scrollY.current
		};
	}
	
	public final void clearBackground() {
		FarmScene.drawLetterbox();
		// Everything up to the matching translate back is drawn in map coordinates; the HUD after
		// it uses screen coordinates, so the two translate calls must stay paired.
		FarmScene.setScroll(-this.scrollX.current, -this.scrollY.current);
		FarmScene.drawMap();
		Display.graphics.translate(FarmScene.scrollX, FarmScene.scrollY);
		// On a boat, splash effects advance every frame; on land only every second frame.
		if(onBoat)
			drawEffects(0);
		else
			drawEffects(2);
		// Adds a 0 or 1 pixel bob from bit 4 of x+y: at x=100, y=340, (440>>4)%2 is 1, so the
		// image sits one pixel lower and flips as x drifts.
		for(int i = 0; i < 6; i++)
			if(this.obstacleSlots[i][0] != -1)
				Display.graphics.drawImage(backgroundImages[this.obstacleSlots[i][0]], this.obstacleSlots[i][1], this.obstacleSlots[i][2] + (this.obstacleSlots[i][1] + this.obstacleSlots[i][2] >> 4) % 2, Graphics.HCENTER | Graphics.BOTTOM);
		if(this.showDecor) {
			Display.graphics.drawImage(decorImages[1], 394, 308, Graphics.HCENTER | Graphics.BOTTOM);
			Display.graphics.drawImage(decorImages[1], 394, 336, Graphics.HCENTER | Graphics.BOTTOM);
			Display.graphics.drawImage(decorImages[0], 475, 312, Graphics.HCENTER | Graphics.BOTTOM);
			Display.graphics.drawImage(decorImages[0], 468, 331, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if(this.showPassingBoat) {
			// The boat moves one pixel every second frame; once it passes x -40 it reappears at
			// 800 to 1099 with a new height.
			if(Display.frameCounter % 2 == 0) {
				this.boatX--;
				if(this.boatX < -40) {
					this.boatX = 800 + GameUtils.nextRandom(300);
					this.boatY = 334 + GameUtils.nextRandom(35);
				}
			}
			// Drawn only while x is below 810; being right-anchored, it slides in from off-screen.
			if(this.boatX < 810 - 40 + 40) {
				Display.graphics.drawImage(decorImages[0], this.boatX,
						this.boatY + (Display.frameCounter >> 5) % 2,
						Graphics.RIGHT | Graphics.BOTTOM);
				// Every 14th frame the boat leaves a splash effect 29 pixels left of and 7 pixels
				// above its anchor.
				if(Display.frameCounter % 14 == 0)
					addEffect((short)(this.boatX - 29), (short)(this.boatY - 7), (byte)1);
			}
		}
		// Obstacles drift one pixel left every fourth frame; past x -10 the slot is freed and the
		// first free slot gets a new obstacle at the map's right edge, so six remain in play.
		if(Display.frameCounter % 4 == 0)
			for(int i = 0; i < 6; i++)
				if(this.obstacleSlots[i][0] != -1) {
					this.obstacleSlots[i][1]--;
					if(this.obstacleSlots[i][1] < -10) {
						this.obstacleSlots[i][0] = -1;
						// refill the first free slot with a new obstacle entering from the right
						int ind = -1;
						// The slot just freed guarantees this search finds one.
						while(++ind < 6)
							if(this.obstacleSlots[ind][0] == -1) {
								this.obstacleSlots[ind][0] = (short)this.randomSource.allocate();
								this.obstacleSlots[ind][1] = (short)(FarmScene.mapPixelWidth + GameUtils.nextRandom(20));
								if(!onBoat)
									this.obstacleSlots[ind][2] = (short)(329 + GameUtils.nextRandom(60));
								else
									this.obstacleSlots[ind][2] = (short)(140 + GameUtils.nextRandom(214));
								break;
							}
					}
				}
		Display.graphics.translate(-FarmScene.scrollX, -FarmScene.scrollY);
        BattleScene.drawEffects();
        FarmScene.drawSprites();
        BattleHud.updateMenuPositions();
        if (BattleScene.active) {
            // Room number is 1 minus the remainder, which is negative for negative ids: room
            // -20004 gives 1-(-4) = 5.
            String text = "Kv." + (1 - AppConfig.currentRoomId % 10000);
            int w = AppContext.textFont.measureWidth(text) + (UiPainter.edgeMargin << 1);
            SpeechBubble.drawBox(255, Display.width - w, 19, w, AppContext.textFont.getGlyphHeight() + 2);
            AppContext.textFont.drawText(Display.graphics, text, Display.width - UiPainter.edgeMargin, 19, Graphics.RIGHT | Graphics.TOP);
            // The stake box is shown above the bottom row only after betting ends and while the
            // bet is non-negative.
            if (BattleScene.bet >= 0 && !BattleScene.betting) {
                text = "C\u01b0\u1ee3c : " + BattleScene.bet + "$";
                int y = Display.height - UiPainter.rowSpacing - AppContext.textFont.getGlyphHeight() - 4;
                w = AppContext.textFont.measureWidth(text) + (UiPainter.edgeMargin << 1);
                SpeechBubble.drawBox(255, Display.centerX - (w >> 1), y, w, AppContext.textFont.getGlyphHeight() + 2);
                AppContext.textFont.drawText(Display.graphics, text, Display.centerX, y, Graphics.HCENTER | Graphics.TOP);
            }
            BattleScene.paint();
		}
		Draw.drawPlayerInfo(AppConfig.player, 3, 1, true);
		if (!BattleScene.active)
			MessageScreen.paintBanner();
		FarmScene.drawHint();
	}
	
	/**
	 * Timers run 1 to 30; frame = timer/3, and frames 1 to 8 (timers 3 to 26) draw
	 * splashFrames[frame-1], so the animation opens and closes with a few blank steps. Past 30 the
	 * slot returns to 0 and is free again.
	 */
	private static void drawEffects(int period) {
	    boolean advance = period == 0 || Display.frameCounter % period == 0;
        for(int i = 0; i < FarmScreen.effectPositions.length; i++)
            if(FarmScreen.effectTimers[i] > 0) {
                int frame = FarmScreen.effectTimers[i] / 3;
                if(frame > 0 && frame < 9)
                    Display.graphics.drawImage(Launcher.splashFrames[frame - 1],
                    	FarmScreen.effectPositions[i][0], FarmScreen.effectPositions[i][1],
                    	Graphics.HCENTER | Graphics.VCENTER);
                if(advance) {
                    FarmScreen.effectTimers[i]++;
                    if(FarmScreen.effectTimers[i] > 30)
                        FarmScreen.effectTimers[i] = 0;
                }
            }
    }
	
	/**
	 * Takes the first free slot; when all seven are busy the effect is dropped.
	 */
	public static void addEffect(short topX, short topY, byte z) {
		for(int i = 0; i < FarmScreen.effectPositions.length; i++)
			if(FarmScreen.effectTimers[i] == 0) {
				FarmScreen.effectTimers[i] = 1;
				FarmScreen.effectPositions[i][0] = topX;
				FarmScreen.effectPositions[i][1] = topY;
				return;
			}
	}

	public final void tick() {
		super.tick();
		BattleScene.removeFinishedEffects();
		Creature.localPlayer.moving = false;
		BattleHud.handleKeyInput();
		// Centers the camera on cameraTarget, clamped to the map: with map width 960, screen 240
		// and center 120, x 900 gives 780, clamped to 720. The y target sits 45 pixels higher, so
		// the target shows below center.
		scrollX.target = GameUtils.clamp(FarmScreen.cameraTarget.x - Display.centerX, 0, FarmScene.mapPixelWidth - Display.width);
		scrollY.target = GameUtils.clamp(FarmScreen.cameraTarget.y - Display.centerY - 45, 0, FarmScene.mapPixelHeight - Display.height);
		scrollX.update();
		scrollY.update();
		FarmScene.updateSprites();
		AppContext.tickAll();
		// Zone 28 only: packet 108 with bytes 4, 8 and the room id is sent at most once per 60
		// seconds, and a filled trough is marked empty 20 seconds after troughFilledTime.
		if(AppConfig.zoneType == 28) {
			long now = System.currentTimeMillis();
			if(now - lastRanchRefresh >= 60000L) {
				lastRanchRefresh = now;
				int roomId = AppConfig.currentRoomId;
				Packet packet = new Packet(108);
				try {
					packet.getOutput().writeByte(4);
					packet.getOutput().writeByte(8);
					packet.getOutput().writeInt(roomId);
				} catch(Exception ignored) { }
				Network.connection.send(packet);
				packet.close();
			}
			if(troughFilled && now - troughFilledTime > 20000L) {
				troughFilled = false;
				setTroughEmpty(true);
			}
		}
	}
	
	/** The handler that joins the chat channel of the current area (108 {9,17,zone}). */
	private static EventHandler areaChannel() {
		// Chooses the handler from the room id divided by 10000, truncated toward zero; any other
		// kind gets a CancelAction.
		switch (AppConfig.currentRoomId / 10000) {
		case -3:
			return new ConfirmExitAction();
		case -4:
			return new ReturnToLoginAction2();
		case -5:
			return new ClearSessionAction();
		default:
			return new CancelAction();
		}
	}

	/**
	 * Blanks every created stall seat with occupant 0 and an empty name; null seats are skipped.
	 */
	public static void clear() {
		for(int i = 0; i < stallSeats.length; i++)
			if(stallSeats[i] != null)
				stallSeats[i].setOccupant(0, "");
	}

	/**
	 * Scans sprites from the end, so the last sprite of kind 6 wins; with none found index ends at
	 * -1 and nothing changes.
	 */
	public static void setTroughEmpty(boolean empty) {
		Sprite trough = null;
		int index = FarmScene.sprites.size();
		while(--index >= 0) {
			trough = (Sprite)FarmScene.sprites.elementAt(index);
			if(trough.kind == 6)
				break;
		}
		if(index >= 0) {
			if(empty)
				trough.icon = AppContext.onIcon;
			else
				trough.icon = AppContext.offIcon;
		}
	}
	
	/**
     * Shows the list of animals on the map.
     * 
     * @param barnOnly skip the map animals and list only the barn's ones
     * @param filter 0 for every kind, otherwise the kind to list
     */
	public static void showAnimalList(boolean barnOnly, int filter) {
        // The counter is shared by both loops, so barn animals continue the numbering after the
        // map animals instead of restarting at 1.
        int counter;
        if (FarmScene.animals == null) {
            return;
        }
        // Held while reading both animal vectors.
        synchronized (FarmAnimal.lock) {
            FarmAnimal farmAnimal;
            ItemInfo item;
            Vector animals = new Vector();
            counter = 1;
            if (!barnOnly) {
                int index = FarmScene.animals.size();
                while (--index >= 0) {
                    farmAnimal = (FarmAnimal) FarmScene.animals.elementAt(index);
                    // A filter of 0 admits every kind; any other value admits only that kind.
                    if (farmAnimal.getKind() != filter && filter != 0) continue;
                    item = new ItemInfo();
                    item.key = farmAnimal.data.name;
                    item.name = farmAnimal.data.description + " (" + counter++ + ")";
                    item.subtitle = farmAnimal.data.subtitle;
                    item.icon = FarmAnimal.getIcon(farmAnimal.getKind(), farmAnimal.data.kind, farmAnimal.data.sex);
                    item.kind = 1;
                    animals.addElement(item);
                }
            }
            if (FarmScene.barn != null && FarmScene.barn.animals != null) {
                int index = FarmScene.barn.animals.size();
                while (--index >= 0) {
                    AnimalData animalData = ((FarmAnimal) FarmScene.barn.animals.elementAt(index)).data;
                    item = new ItemInfo();
                    item.key = animalData.name;
                    item.name = animalData.description + " (" + counter++ + ")";
                    item.subtitle = animalData.subtitle;
                    item.icon = AppContext.extraIcon;
                    item.kind = 1;
                    animals.addElement(item);
                }
            }
            String title = LocalizedStrings.getLabel(576);
            if (barnOnly) {
                title = LocalizedStrings.getLabel(577);
            } else {
                // Filters 1, 2 and 3 each have their own title; other values keep the generic one.
                switch (filter) {
                    case 1: {
                        title = LocalizedStrings.getLabel(563);
                        break;
                    }
                    case 2: {
                        title = LocalizedStrings.getLabel(564);
                        break;
                    }
                    case 3: {
                        title = LocalizedStrings.getLabel(565);
                    }
                }
            }
            FriendMenu.instance.showItemList((byte) 6, 1, title, animals, true, false, null, null, null);
            return;
        }
    }

	public static void showCharacterList() {
        int count;
        if (FarmScene.sprites.isEmpty()) {
            return;
        }
        Vector players = new Vector();
        int index = FarmScene.sprites.size();
        while (--index >= 0) {
            Sprite sprite = (Sprite) FarmScene.sprites.elementAt(index);
            // Kind 1 sprites are creatures and count only with a positive id; while on a boat,
            // boat sprites contribute their host instead.
            if (sprite.kind == 1) {
                Creature creature = (Creature) sprite;
                if (creature.id > 0) {
                    players.addElement(sprite);
                }
                continue;
            }
            if (!FarmScreen.onBoat || !(sprite instanceof MovableSprite)) continue;
            players.addElement(((MovableSprite) sprite).host);
        }
        if ((count = players.size()) > 0) {
            String[] names = new String[count];
            for (int i = 0; i < count; ++i) {
                names[i] = ((Creature) players.elementAt(i)).nameText;
            }
            // The title number is the negated remainder of the room id: room -20004 shows 4.
            FriendMenu.instance.showTextScreen("", LocalizedStrings.getLabel(509) + " " + -1 * (AppConfig.currentRoomId % 10000), names, null, null, null, false);
        }
    }
	
	public static void addCharacter(Creature host) {
		// Places the player's boat at random: x is 120 plus nextRandom(720), y is 150 plus
		// nextRandom(130).
		host.x = 120 + GameUtils.nextRandom(960 - 240);
		host.y = 120 + 30 + GameUtils.nextRandom(130);
		int ind;
		// The local player always takes slot 0 and becomes the camera and steering target; others
		// take the first empty slot of 1 to 7, and with all seven full no boat is made.
		if(host.isLocal) {
			boats[0] = new MovableSprite(boatImage);
			(boats[0]).host = host;
			Creature.setLocalPlayer(host);
			cameraTarget = boats[0];
            BattleHud.steeredBoat = boats[0];
            FarmScene.sprites.addElement(boats[0]);
        } else {
            ind = 0;
            while (++ind < 8) {
                if (boats[ind] != null) continue;
                boats[ind] = new MovableSprite(boatImage);
                (boats[ind]).host = host;
                FarmScene.sprites.addElement(boats[ind]);
                return;
            }
        }
    }
	
	public static void removeCharacter(int id) {
		// Removes only the first boat whose host has this id, dropping it from the scene sprites
		// as well.
		for(int i = 0; i < 8; i++) {
			if(boats[i] != null)
				if(boats[i].host.id == id) {
					FarmScene.sprites.removeElement(boats[i]);
					boats[i].host = null;
					boats[i] = null;
					break;
				}
		}
	}
	
	/**
	 * Returns the host creature of the first matching boat, or null when no boat carries that id.
	 */
	public static Creature findCharacter(int id) {
		for(int i = 0; i < 8; i++)
			if(boats[i] != null)
				if(boats[i].host.id == id)
					return boats[i].host;
		return null;
	}
	
	public final void showPanel(Vector items) {
        // Any previous panel is detached and replaced; its close button issues command 9 and its
        // use button command 10.
        super.removeFromRoot(bagPanel);
        Command2 close = new Command2(9, "\u0110\u00f3ng", this);
        bagPanel = new GameCore(36, 36, null, null, close);
        // Panel is 40 pixels tall, inset by the edge margin, with its top 80 pixels above the
        // screen bottom.
        bagPanel.setBounds(UiPainter.edgeMargin, Display.height - 80,
        		Display.width - (UiPainter.edgeMargin << 1), 40);
        bagPanel.populate((byte) GameCore.ITEM_GROUPS, items, null, null,
        		new Command2(10, "S\u1eed d\u1ee5ng", this), close);
        super.addToRoot(bagPanel);
    }
	
	public final void onPlayerUpdate(int playerId, String itemKey, int type) {
		// Without an open bag panel the update is ignored entirely.
		if (bagPanel != null) {
			if (playerId == Creature.localPlayer.id) {
                bagPanel.removeByName(itemKey);
            }
            // Type 32 plays a blinking, non-scrolling battle animation centered on the creature's
            // screen position: world position minus scroll offset minus half the image size. For
            // the local player it also closes the panel and opens the skill menu.
            if (type == 32) {
                Creature creature = FarmScene.findCreature(playerId);
                if (creature != null) {
                    int[] offset = new int[]{0, 0};
                    if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                        offset = ((FarmScreen) Display.currentScreen).getScrollOffset();
                    }
                    ChatMessage2 chatMessage2 = new ChatMessage2(creature.x - offset[0] - (BattleScene.battleBackground.getWidth() >> 1), creature.y - offset[1] - (BattleScene.battleBackground.getHeight() >> 1), BattleScene.battleBackground);
                    chatMessage2.start();
                    chatMessage2.blinking = true;
                    chatMessage2.scrolling = false;
                    BattleScene.addEffect(chatMessage2);
                }
                if (playerId == Creature.localPlayer.id) {
                    this.removeFromRoot(bagPanel);
                    BattleHud.showSkillMenu();
                }
            }
        }
    }
	
}
