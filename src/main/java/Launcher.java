/*
 * Animates one angler's fishing cast as a state machine that update advances and paint draws, both
 * relative to originX/originY. launch, from idle state 0, sends the line out along two sampled
 * curves for 20 ticks (state 3). The line then drifts and splashes (state 4) until setResult or a
 * 30-second timeout moves it to reeling (state 5). After more than 40 reeling ticks with the top
 * frame showing, the hook swings back on landingCurve (state 6), and a fish may bounce off. After
 * 26 ticks the cast returns to state 0 and either hands the catch to the local basket or detaches
 * from a remote angler. loadImages must run before any instance is built, because the constructor
 * and paint read the static frames and widths it fills.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Launcher
{
  /**
   * Reads numbered images from /profile.dat; each player and fish frame also gets a mirrored copy
   * at index 1, which paint selects through facing.
   */
  public static void loadImages()
    {
        ResourceLoader2.setResourcePath("/profile.dat");
        hookImage = ResourceLoader2.loadImage(61);
        playerFrames = new Image[3][2];
        playerWidths = new int[3];
        for(int i = 64; i <= 66; i++)
        {
            playerFrames[i - 64][0] = ResourceLoader2.loadImage(i);
            playerFrames[i - 64][1] = GameUtils.flipHorizontal(playerFrames[i - 64][0]);
            // Widths are cached per frame because updateSlot and paint use them to mirror
            // positions about the origin.
            playerWidths[i - 64] = playerFrames[i - 64][0].getWidth();
        }

        fishFrames = new Image[2][2];
        fishFrames[0][0] = ResourceLoader2.loadImage(62);
        fishFrames[1][0] = ResourceLoader2.loadImage(63);
        fishFrames[0][1] = GameUtils.flipHorizontal(fishFrames[0][0]);
        fishFrames[1][1] = GameUtils.flipHorizontal(fishFrames[1][0]);
        splashFrames = new Image[8];
        for(int i = 92; i <= 99; i++)
            splashFrames[i - 92] = ResourceLoader2.loadImage(i);

    }
    public Launcher(int x, int y, int variant, Creature owner)
    {
        splashPos = new short[5][2];
        splashTimer = new byte[5];
        tickCount = 0;
        curveParam = 0;
        drawX = 0;
        drawY = 0;
        flightPath = new MovingBox();
        bouncePath = new MovingBox();
        frameIndex = 0;
        frameStep = 1;
        state = 0;
        stateTicks = 0;
        originX = x;
        originY = y;
        direction = -1;
        facing = 1;
        angler=owner;
        // Order matters here: each updateSlot call sets slotX/slotY for the frame chosen just
        // before it. So trajectoryA and trajectoryB start at frame 1's line point, and
        // landingCurve ends at frame 2's. The item taken below is given back through addItem when
        // a non-local cast ends.
        frameIndex = 1;
        updateSlot();
        trajectoryA = new MovingBox(slotX, slotY, slotX - 16, slotY - 30, slotX - 38, slotY + 5);
        trajectoryB = new MovingBox(slotX, slotY, slotX - 26, slotY - 51, slotX - 60, slotY + 53);
        frameIndex = 2;
        updateSlot();
        landingCurve = new MovingBox(0, 0, slotX - 9, slotY + 41, slotX, slotY);
        setState(0);
        rewardItem = angler.takeItem(5);
    }

    private void updateSlot()
    {
        // Line start point for the current frame: the frame's x offset plus its width, mirrored by
        // direction. With direction -1, frame 1 ({-16,-52}) and width 20, slotX = (-16+20)*-1 = -4
        // and slotY = -52.
        slotX = (frameOffsets[frameIndex][0] + playerWidths[frameIndex]) * direction;
        slotY = frameOffsets[frameIndex][1];
    }

    public final void paint()
    { Display.graphics.translate(originX,originY);
          // With direction -1 the frame is drawn at offsetX*-1 - width; frame 0 with width 20
          // lands at 17-20 = -3, which mirrors its position about the origin.
          Display.graphics.drawImage(playerFrames[frameIndex][facing], direction == 1 ? frameOffsets[frameIndex][0] : frameOffsets[frameIndex][0] * direction - playerWidths[frameIndex], frameOffsets[frameIndex][1], 0);
        for(int i = 0; i < splashPos.length; i++){  
            
            int j;
            if(splashTimer[i] > 0)
            {
                // A splash timer advances once per paint and shows frame timer/3, so frames 1-8
                // cover timers 3-26, and the slot is freed once the timer passes 30. A life of 6
                // starts at the second frame.
                if((j = splashTimer[i] / 3) > 0&&j<9)
                    Display.graphics.drawImage(splashFrames[j - 1], splashPos[i][0], splashPos[i][1], Graphics.HCENTER | Graphics.VCENTER);
                        splashTimer[i]++;
                if(splashTimer[i] > 30)
                {
                    splashTimer[i] = 0;
                }
            }
        }

     Display.graphics.setColor(0xffffff);
        if(state >= 3 && state < 6)
        {
            int x = flightPath.startX,y=flightPath.startY; 
        
            // quadratic Bezier of the flight path, drawn in ten segments
            for(int t = 0; t < 11; t++) { 
                // The weights are (10-t)², 2t(10-t) and t², which sum to 100, hence the /100; at
                // t=5 a point is (25·start + 50·control + 25·end)/100. The first pass draws a
                // zero-length line from the start.
                int t2 = (10 - t) * (10 - t);
                int x2 = (t2 * flightPath.startX) + (10 * 2 * t * (10 - t) * flightPath.controlX / 10) + (t * (t * flightPath.endX)),
                y2=(t2*flightPath.startY)+(10 * 2 * t * (10 - t) * flightPath.controlY / 10) + (t * (t*flightPath.endY));
                int point[] = {x2 / 100, y2 / 100};
                Display.graphics.drawLine(x, y,point[0],point[1]);
                x =point[0]; y=point[1];
            }
           Display.graphics.drawImage(hookImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        if(state == 6)
        {
        
            Display.graphics.drawLine(hitX, hitY, anchorX, anchorY);
            Display.graphics.drawImage(hookImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
            // The fish is drawn only while a non-zero result is still flying; (tickCount>>1)%2
            // alternates its two frames every two ticks.
            if(resultType == 0 || !flying){}
            else {
            int i = tickCount >> 1;
            int j = i % 2;
            Display.graphics.drawImage( fishFrames[j][facing], direction == 1 ? fishX - 2 : fishX - 12, fishY - 2, 0);
               }
        }
        updateSlot(); 
   Display.graphics.translate(-originX,-originY);
    }

    private void addSplash(short x, short y, byte life)
    {
        // Takes the first free slot (timer 0); when all five are busy the splash is dropped.
        for(int i = 0; i < this.splashTimer.length; i++)
            if(this.splashTimer[i] == 0)
            {
                this.splashTimer[i] = life;
                this.splashPos[i][0] = x;
                this.splashPos[i][1] = y;
                return;
            }

    }

    private void setState(int newState)
    {
        state = newState;
        stateTicks = 0;
    }

    public final void setResult(byte kind,
            String name, int score, String entryName, int extra, String location,
            String comment)
    {
        // Moves to reeling from any state. kind 0 takes resultType from GameUtils.nextRandom(2)
        // and any other kind gives 2; only kind 1 stores a SavedProfile for the landing to add.
        playerName = name;
        resultType = kind==0?GameUtils.nextRandom(2):2;
        if(kind == 1)
        pendingCatch=new SavedProfile(score, entryName, extra, location, comment);
        else
        pendingCatch = null;
        setState(5);
    }

    public final void submitScore()
    {
        
        // Acts only in idle state 0: it shows the default alert and sends packet 108 carrying
        // bytes 10 and 7. If writing those bytes throws, the packet is still sent.
        switch( state)
        {case 0:{}break;default: return;}
          AlertDialog.showDefault(true);
        Packet packet = new Packet(108);
        try
        {
            packet.getOutput().writeByte(10);
            packet.getOutput().writeByte(7);
        }
        catch(Exception ignored) { }
        Network.connection.send(packet);
        packet.close();
   
    }

    public final void launch()
    {
       switch( state)
        {case 0:{}break;default: return;}
        // Ignored unless idle. The start time recorded here is what state 4's 30-second timeout
        // measures against, and resultType stays 1 unless setResult changes it.
        stateStartMillis = System.currentTimeMillis();
        flying = true;
        bounced = false;
        resultType = 1;
        setState(3);
    }

  public final void update()
    {
        tickCount++;
        stateTicks++;
        
        switch(state)
        {default: break;
        
        case 0:
            frameIndex = 2;
            return;
        case 2:
            setState(3);
            break;
        case 3:
            if(state==3){
            // curveParam runs 2..40 over the 20 ticks. trajectoryA feeds the control point and
            // trajectoryB the end point, so the bend and the tip are swept together. Meanwhile the
            // player frame steps down every 5 ticks from 2 to 0, where it is clamped.
            curveParam = stateTicks << 1;
            int point[] = trajectoryA.pointAt(curveParam);
            flightPath.controlX = point[0];
            flightPath.controlY = point[1];
            point = trajectoryB.pointAt(curveParam);
            flightPath.endX = point[0];
            flightPath.endY = point[1];
            if(stateTicks % 5 == 0)
            {
                frameIndex--;
                if(frameIndex < 0)
                    frameIndex = 0;
            }
            updateSlot();
            flightPath.startX = slotX;
            flightPath.startY = slotY;
            if(stateTicks == 20)
                setState(4);}
                   break;
        case 4:
            // For the first 19 ticks the control point slides one step against direction and drops
            // 2 px each tick. On even ticks after 10, control and end both slide one extra step,
            // which sags the line. Tick 20 adds one splash at the tip.
            if(stateTicks < 20)
            {
                flightPath.controlX -= direction;
                flightPath.controlY += 2;
                if(stateTicks > 10 && stateTicks % 2 == 0)
                {
                    flightPath.controlX -= direction;
                    flightPath.endX -= direction;
                }
            } else
            if(stateTicks == 20)
                addSplash((short)flightPath.endX, (short)flightPath.endY, (byte)1);
            // give up waiting for a result after 30 seconds
            if(System.currentTimeMillis() - stateStartMillis > 30000L)
            {
                // Setting the start to Long.MAX_VALUE makes the difference negative, so the
                // timeout cannot fire again. The timeout path lands with resultType 0, which draws
                // no fish.
                stateStartMillis = 0x7fffffffffffffffL;
                resultType = 0;
                playerName = "";
                pendingCatch = null;
                setState(5);
            }
          break;
           
        case 5:
        
            // Every third tick the frame steps between 0 and 2, reversing at each end. Reaching
            // the top, and every sixth tick, each pull the tip one step by -direction.
            if(stateTicks % 3 == 0)
            {
                frameIndex += frameStep;
                if(frameIndex > 2)
                {
                    frameIndex = 2;
                    frameStep = -1;
                    flightPath.endX -= direction;
                }
                if(frameIndex < 0)
                {
                    frameIndex = 0;
                    frameStep = 1;
                }
                if(stateTicks % 2 == 0)
                    flightPath.endX -= direction;
            }
            updateSlot();
            flightPath.startX = slotX;
            flightPath.startY = slotY;
            if(frameIndex == 2)
            {
                // At frame 2 the control target is the start–end midpoint; at frame 0 it is
                // shifted 10 px against direction and 14 px down; at frame 1 the previous target
                // is kept.
                targetX = flightPath.startX + flightPath.endX >> 1;
                targetY = flightPath.startY + flightPath.endY >> 1;
            }
            if(frameIndex == 0)
            {
                targetX = (flightPath.startX + flightPath.endX >> 1) - 10 * direction;
                targetY = (flightPath.startY + flightPath.endY >> 1) + 14;
            }
            // The control point moves half the remaining distance each tick; from 0 toward 20 it
            // goes 10, 15, 17. >>1 rounds negative gaps toward minus infinity.
            flightPath.controlX += targetX - flightPath.controlX >> 1;
            flightPath.controlY += targetY - flightPath.controlY >> 1;
            // Landing starts only on a tick where frame 2 shows after more than 40 reeling ticks.
            // landingCurve then begins at the current tip and keeps the control and end set in the
            // constructor.
            if(frameIndex == 2 && stateTicks > 40)
            {
                updateSlot();
                flightPath.startX = slotX;
                flightPath.startY = slotY;
                landingCurve.startX = flightPath.endX;
                landingCurve.startY = flightPath.endY;
                if( resultType == 0)
                    angler.queueDialog(0, playerName);
                setState(6);
            }
            break;
        case 6:
          if(stateTicks<=13){
            // Over ticks 1-13 the hook follows landingCurve at parameters 3..39, and the line is
            // re-anchored at the current frame's point. The fish sits 2 px along direction and 5
            // px below the hook.
            int point[] = landingCurve.pointAt(stateTicks * 3);
            hitX = point[0];
            hitY = point[1];
            updateSlot();
            anchorX = slotX;
            anchorY = slotY;
            fishX = point[0] + 2 * direction;
            fishY = point[1] + 5;  }
            // Once, from tick 5, a resultType 1 fish gets a bounce path arching 20 px up and out
            // to 40 px along direction, ending at the height of trajectoryB's end. bounceTick lets
            // the code after the switch time the bounce.
            if(stateTicks > 4 && resultType == 1 && !bounced)
            {
                bouncePath.startX = fishX;
                bouncePath.startY = fishY;
                bouncePath.controlX = fishX + 20 * direction;
                bouncePath.controlY = fishY - 20;
                bouncePath.endX = fishX + 40 * direction;
                bouncePath.endY = trajectoryB.endY;
                angler.queueDialog(0, playerName);
                bounced = true;
                bounceTick=this.tickCount;
            }
            // At tick 26 the cast ends. A local angler gets pendingCatch added to fishBasket and
            // its fishing commands restored. Otherwise the reward item is returned, the angler is
            // unpaused and this Launcher is detached from it.
            if(stateTicks >= 26)
            {
                if(pendingCatch != null)
                if( angler.isLocal)
                    fishBasket.addElement(pendingCatch);
                setState(0);
                if( resultType == 2)
                    angler.queueDialog(0, playerName);
               if(angler.isLocal){
                BattleHud.setFishingCommands();
            }
               else
               {  if(rewardItem!=null) angler.addItem(rewardItem);
                  angler.setPaused(false);
                  angler.launcher=null;}
                
            }
            break;
        }int point[];
        // While waiting and while reeling, a splash is added at the tip every 10 ticks.
        if( state >= 4 && state < 6 && stateTicks % 10 == 0)
            addSplash((short)flightPath.endX, (short)flightPath.endY, (byte)1);
        if(flying && bounced)
            if((curveParam = tickCount - bounceTick << 1) < 40)
            {
              point = bouncePath.pointAt(curveParam);
                fishX = point[0];
                fishY = point[1];
            } else
            {
                addSplash((short)bouncePath.endX, (short)bouncePath.endY, (byte)1);
                addSplash((short)bouncePath.endX, (short)bouncePath.endY, (byte)6);
                flying = false;
            }
        // The hook is drawn at the line tip, or at the landing point in state 6.
        if(state != 6)
        {
            drawX = flightPath.endX;
            drawY = flightPath.endY;
            return;
        } else
        {
            drawX = hitX;
            drawY = hitY;
            return;
        }
    }

    private static Image hookImage;        
    private static Image playerFrames[][];
    private static Image fishFrames[][];
    public static Image splashFrames[];
    private short splashPos[][] = new short[5][2];
    private byte splashTimer[] = new byte[5];
    /**
     * Per-frame x,y offsets of the player image from the origin, indexed by frameIndex 0-2.
     */
    private static int frameOffsets[][] = {
        {
            -17, -45
        }, {
            -16, -52
        }, {
            -15, -58
        }
    };
    private static int playerWidths[] = new int[3];
    /**
     * Static: a single pending catch is shared by every Launcher and is set by the most recent
     * setResult.
     */
    private static SavedProfile pendingCatch;
   /**
    * Catches landed by a local angler, in landing order.
    */
   public static Vector fishBasket=new Vector();
    private MovingBox trajectoryA;
    private MovingBox trajectoryB;
    private MovingBox landingCurve;
    private MovingBox flightPath;
    private MovingBox bouncePath;
    private int frameIndex;
    private int frameStep;
    private int tickCount;
    private int hitX;
    private int hitY;
    private int anchorX;
    private int anchorY;
    private int state;
    private int stateTicks;
    private int curveParam;
    private int drawX;
    private int drawY;
    private int targetX;
    private int targetY;
    private int originX;
    private int originY;
    private int direction;
    private int facing;
    private int slotX;
    private int slotY;
    private int fishX;
    private int fishY;
    private boolean flying;
    private boolean bounced;
    /**
     * 0 never draws the fish, 1 bounces it away during landing, and 2 keeps it at the hook. The
     * dialog is queued at landing start, on the bounce or at the end, respectively.
     */
    private int resultType;
    private int bounceTick;
    String playerName = "";
    private long stateStartMillis;
    public  GameItem rewardItem;
     private Creature angler;
}
