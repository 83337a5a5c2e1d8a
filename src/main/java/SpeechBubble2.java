/*
 * Aims a shot at a farm sprite and animates it, and offers static helpers that keep one record per
 * RMS store. In state 1, update moves the aim point with the held keys and hit-tests
 * FarmScene.sprites, render draws a dotted path, and interact sends the shot. show, or
 * selectSprite after aiming at a sprite by id, loads the images and enters state 2. In state 2,
 * render flies an image along the path, and tickFrame queues the chat message and ends the shot
 * after 15 seconds.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SpeechBubble2 {
   /**
    * startX/startY sit by the shooter and endX/endY at the aim point; the control point is kept
    * halfway between them, about 27 px higher.
    */
   private MovingBox pointer;
   private Creature shooter;
   private Sprite target;
   /**
    * 1 while aiming, 2 from show until reset.
    */
   private int state;
   private int tick;
   /**
    * Mode 1 uses slot 0 only; mode 2 flies slots 0 to 2 and rests on slot 3.
    */
   private Image[] images;
   private String message;
   private long startTime;
   private int mode;
   private int lastMode;
   /**
    * Set by interact to the target Creature's id or the GameItem's imageId.
    */
   public static int selectedId;

   public SpeechBubble2(Creature creature) {
      this.state = 1;
      this.images = new Image[4];
      this.mode = 1;
      this.lastMode = 1;
      this.shooter = creature;
      // The points use x offsets of 10 and 70 px in the facing direction and y offsets of 25 and
      // 10 px above; x 100 facing right gives x 110 and 170.
      this.pointer = new MovingBox(creature.x + 10 * creature.facing, creature.y - 25, 0, 0, creature.x + 70 * creature.facing, creature.y - 10);
      this.tick = 0;
   }

   public final void render() {
      if(this.state == 1) {
         Display.graphics.setColor(16777215);

         for(int i = 0; i < 10; ++i) {
            // Dot i samples the path at 8i plus a phase of (tick/2) mod 8, so the dots creep
            // along: at tick 5 they sit at 2, 10, ..., 74.
            int[] point = this.pointer.orbitAt((i << 3) + (this.tick >> 1) % 8);
            Display.graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
         }

         Display.graphics.fillRect(this.pointer.endX - 1, this.pointer.endY - 1, 3, 3);
      } else {
         int step;
         // step = tick*3 mod 50; under 40 the image travels the path, otherwise it rests at the
         // end point. So tick 10 (step 30) is in flight and tick 14 (step 42) has landed.
         if((step = this.tick * 3 % 50) < 40) {
            int[] point = this.pointer.pointAt(step);
            if(this.mode == 1) {
               Display.graphics.drawImage(this.images[0], point[0], point[1], Graphics.HCENTER | Graphics.VCENTER);
            } else {
               Display.graphics.drawImage(this.images[GameUtils.clamp(step / 10, 0, 2)], point[0], point[1], Graphics.HCENTER | Graphics.VCENTER);
            }
         } else {
            if(this.mode == 1) {
               Display.graphics.drawImage(this.images[0], this.pointer.endX, this.pointer.endY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
               Display.graphics.drawImage(this.images[3], this.pointer.endX, this.pointer.endY, Graphics.HCENTER | Graphics.VCENTER);
            }

         }
      }
   }

   public final void update() {
      if(this.state == 1) {
         // Vertical aim runs from about 245 px above to 205 px below the shooter in 4 px steps;
         // the check comes before the step, so it can overshoot by 3 px.
         if(BattleHud.keyHeld[BattleHud.keyUp] && this.pointer.endY > this.shooter.y - 220 - 25) {
            this.pointer.endY -= 4;
         }

         if(BattleHud.keyHeld[BattleHud.keyDown] && this.pointer.endY < this.shooter.y + 230 - 25) {
            this.pointer.endY += 4;
         }

         if(BattleHud.keyHeld[BattleHud.keyLeft]) {
            if(this.pointer.endX > this.shooter.x - 240) {
               this.pointer.endX -= 4;
            }

            // Dragging the aim within 40 px of the start turns the shooter around: with x 100
            // facing right, endX below 150 sets facing to -1, start to 90 and end to 50.
            if(this.shooter.facing == 1 && this.pointer.endX < this.pointer.startX + 40) {
               this.shooter.facing = -1;
               this.pointer.startX = this.shooter.x - 10;
               this.pointer.endX = this.pointer.startX - 40;
            }
         }

         if(BattleHud.keyHeld[BattleHud.keyRight]) {
            if(this.pointer.endX < this.shooter.x + 240) {
               this.pointer.endX += 4;
            }

            if(this.shooter.facing == -1 && this.pointer.endX > this.pointer.startX - 40) {
               this.shooter.facing = 1;
               this.pointer.startX = this.shooter.x + 10;
               this.pointer.endX = this.pointer.startX + 40;
            }
         }

         // The shift applies to the whole sum, so start 75 and end 115 give controlY (75 + 115 -
         // 55) / 2 = 67, which is 28 px above their midpoint.
         this.pointer.controlX = this.pointer.startX + this.pointer.endX >> 1;
         this.pointer.controlY = this.pointer.startY + this.pointer.endY - 55 >> 1;
         if(this.state == 1) {
            // Scanning last to first, the first creature (kind 1) or item (kind 2) containing the
            // aim point becomes both target and FarmScene.focusTarget; if none is found, both are
            // cleared. An index that has gone out of range is skipped rather than ending the scan.
            int index = FarmScene.sprites.size();

            while(--index >= 0) {
               try {
                  Sprite sprite;
                  if((sprite = (Sprite)FarmScene.sprites.elementAt(index)).kind != 2 && sprite.kind != 1 || !sprite.containsPoint(this.pointer.endX, this.pointer.endY)) {
                     continue;
                  }

                  this.target = sprite;
                  FarmScene.focusTarget = sprite;
                  return;
               } catch (ArrayIndexOutOfBoundsException e) {
               }
            }

            this.target = null;
            FarmScene.focusTarget = null;
         }
      }
   }

   public final void tickFrame() {
      ++this.tick;
      if(this.state == 2) {
         ChatMessage2 chat;
         // show zeroes tick and it is bumped first, so the chat starts on the 14th frame, when
         // step 42 has the shot at its end point; a null or empty message adds no chat.
         if(this.tick == 14 && this.message != null && this.message.length() > 0) {
            (chat = new ChatMessage2(this.target, this.message, (Image)null, (Sprite2)null)).start();
            UiScreen.tickers.addElement(chat);
         }

         // After 15 seconds a local shooter returns to aiming and gets the archery commands back;
         // any other shooter is unpaused and its bowAim cleared.
         if(System.currentTimeMillis() - this.startTime > 15000L) {
            if(this.shooter.isLocal) {
               this.reset();
               BattleHud.setArcheryCommands();
               return;
            }

            this.shooter.setPaused(false);
            this.shooter.bowAim = null;
         }
      }

   }

   public final void reset() {
      this.state = 1;
      this.target = null;
   }

   public final void interact() {
      // Without a target nothing is sent; only kinds 1 and 2 become targets, so the else branch
      // means a GameItem.
      if(this.target != null) {
         AlertDialog.showDefault(true);
         if(this.target.kind == 1) {
            PacketSender.sendShot(selectedId = ((Creature)this.target).id, this.pointer.endX, this.pointer.endY);
         } else {
            PacketSender.sendShot(selectedId = ((GameItem)this.target).imageId, this.pointer.endX, this.pointer.endY);
         }

      }
   }

   public final void show(int mode, String message) {
      this.mode = mode;
      ResourceLoader2.setResourcePath("/profile.dat");
      if(mode == 2) {
         // Images 3 to 6 load only when slot 0 is empty or the previous show used another mode,
         // which will have overwritten slot 0.
         if(this.images[0] == null || mode != this.lastMode) {
            this.images[0] = ResourceLoader2.loadImage(3);
            this.images[1] = ResourceLoader2.loadImage(4);
            this.images[2] = ResourceLoader2.loadImage(5);
            this.images[3] = ResourceLoader2.loadImage(6);
         }
      } else {
         // Other modes pick by slope: when the vertical offset from 25 px above the shooter
         // exceeds a quarter of the horizontal distance, image 2 aims down and image 1 aims up,
         // else image 0 is used. With distance 100, dy 30 picks 2 and dy -10 picks 0.
         int distance = GameUtils.abs(this.pointer.endX - this.shooter.x);
         int dy;
         if((dy = this.pointer.endY - (this.shooter.y - 25)) > 0) {
            if(dy > distance >> 2) {
               this.images[0] = ResourceLoader2.loadImage(2);
            } else {
               this.images[0] = ResourceLoader2.loadImage(0);
            }
         } else if(-dy > distance >> 2) {
            this.images[0] = ResourceLoader2.loadImage(1);
         } else {
            this.images[0] = ResourceLoader2.loadImage(0);
         }

         // Aiming left of the shooter mirrors the chosen image.
         if(this.pointer.endX < this.shooter.x) {
            this.images[0] = GameUtils.flipHorizontal(this.images[0]);
         }
      }

      this.lastMode = mode;
      this.message = message;
      this.state = 2;
      this.tick = 0;
      this.startTime = System.currentTimeMillis();
   }

   public final void selectSprite(int id, int mode, String message) {
      // Items match on imageId and creatures on id; on a match the pointer is re-aimed, the
      // shooter paused and show called.
      int index = FarmScene.sprites.size();

      while(--index >= 0) {
         try {
            Sprite sprite;
            if(((sprite = (Sprite)FarmScene.sprites.elementAt(index)).kind != 2 || ((GameItem)sprite).imageId != id)
                  && (sprite.kind != 1 || ((Creature)sprite).id != id)) {
               continue;
            }

            this.target = sprite;
            this.pointer.endX = sprite.x;
            this.pointer.endY = sprite.y;
            // Facing is set first, since startX below depends on it.
            this.shooter.setFacing(this.pointer.endX);
            this.pointer.startX = this.shooter.x + 10 * this.shooter.facing;
            this.pointer.controlX = this.pointer.startX + this.pointer.endX >> 1;
            this.pointer.controlY = this.pointer.startY + this.pointer.endY - 55 >> 1;
            this.shooter.setPaused(true);
            this.show(mode, message);
            return;
         } catch (ArrayIndexOutOfBoundsException e) {
         }
      }

      // No match changes neither state nor target; only bowAim is cleared.
      this.shooter.bowAim = null;
   }

   /**
    * Opens the store without creating it and returns record 1; a missing store or any failure
    * gives null, and the store is closed either way.
    */
   public static byte[] readRecord(String name, int index) {
      RecordStore store = null;

      byte[] record;
      try {
         store = RecordStore.openRecordStore(name, false);
         record = store.getRecord(1);
      } catch (Exception e) {
         return null;
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

      return record;
   }

   public static void writeRecord(String name, byte[] data) throws RecordStoreException {
      // Creates the store if needed and overwrites record 1 when any record exists, otherwise adds
      // one; errors propagate after the store is closed.
      RecordStore store = RecordStore.openRecordStore(name, true);
      try {
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } finally {
         store.closeRecordStore();
      }
   }

   public static void writeText(String name, String text) {
      try {
         writeRecord(name, text.getBytes("UTF-8"));
      } catch (Exception e) {
      }

   }

   public static String readText(String name) {
      byte[] data = readRecord(name, 1);
      if(data == null) {
         return null;
      } else {
         try {
            return new String(data, "UTF-8");
         } catch (Exception e) {
            // Falls back to the platform's default encoding if UTF-8 is unsupported.
            return new String(data);
         }
      }
   }

   public static void writeImage(String name, byte[] data) {
      try {
         // Name avatar becomes the store image_avatar, the same name readImage looks up.
         writeRecord(new StringBuffer().append("image_").append(name).toString(), data);
      } catch (Exception e) {
      }

   }

   public static Image readImage(String name) {
      byte[] data = readRecord(new StringBuffer().append("image_").append(name).toString(), 1);
      if(data == null) {
         return null;
      } else {
         // Bytes that don't decode as an image make createImage throw IllegalArgumentException,
         // which isn't caught here.
         return Image.createImage(data, 0, data.length);
      }
   }

   public static String readPlainText(String name) {
      byte[] data = readRecord(name, 1);
      if(data == null) {
         return null;
      } else {
         return new String(data);
      }
   }

   public static Integer readInt(String name) {
      byte[] data;
      if((data = readRecord(name, 1)) != null) {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

         int value;
         try {
            // Reads the first four bytes as a big-endian int: 00 00 01 2C gives 300; a record
            // shorter than four bytes gives null.
            value = stream.readInt();
         } catch (Exception e) {
            return null;
         } finally {
            try {
               stream.close();
            } catch (Exception e) {
            }

         }

         return new Integer(value);
      } else {
         return null;
      }
   }

   public static void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }

   }

   // Deletes every record store except the "nick" and "pass" stores.
   public static void clearStores() {
      String[] names;
      // listRecordStores returns null when the MIDlet owns no stores.
      if((names = RecordStore.listRecordStores()) == null) {
         return;
      } else {
         for(int i = 0; i < names.length; ++i) {
            if(!names[i].equals("nick") && !names[i].equals("pass")) {
               try {
                  RecordStore.deleteRecordStore(names[i]);
               } catch (Exception e) {
               }
            }
         }

      }
   }

   public SpeechBubble2() {
   }
}
