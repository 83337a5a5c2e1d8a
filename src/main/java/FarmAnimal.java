/*
 * Models one farm animal as a sprite whose body is a stack of animation layers (Action objects),
 * plus static helpers that work over every animal in FarmScene.animals. create() builds the layers
 * from an AnimalData record, choosing them by kind (the id divided by 10000) and stage
 * (data.kind), then sorts them by priority. Each frame update() runs a small state machine (0
 * standing, 1 walking, 2 eating) that wanders between walking points of a sector, follows targets
 * imposed through setTarget(), and finishes the egg hatch begun by changeType(). setState() shows
 * or hides layers to match the state, and drawIcon() paints shadow, active layers, effect and
 * speech bubble. The static lock is shared by the hatch swap and hasAnimal(), and the static
 * images are loaded before any instance exists.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every visible part is an Action layer; which layers are drawn at a given moment is decided by
 * their active flag, which setState() rewrites on each state change.
 */
public final class FarmAnimal extends Sprite
{    
    /**
     * Drawn for effect type 1 as two 28x27 cells side by side.
     */
    public static Image sparkleImage;
    public static Image extraImage;

    /**
     * Loaded once by the private constructor; the alternate shadow is used only for stage 2
     * animals of kinds 2 and 3.
     */
    private static Image shadowImage, alternateShadowImage;
    /**
     * Set by startEffect(); update() clears effectType once 5000 ms have passed since this time.
     */
    private long effectTime = 0;
    /**
     * 0 means no effect, 1 draws the sparkle and 2 draws the heart; other values draw nothing but
     * still expire after 5000 ms.
     */
    private byte effectType;
    /**
     * Offset of the effect relative to the animal position, chosen in startEffect() from effect
     * type, kind and stage.
     */
    private int effectX, effectY;
    
    /**
     * Drawn for effect type 2 as two 18x18 cells side by side.
     */
    public static Image heartImage;
    /**
     * walking points, one set per sector
     */
    private static short spawnPoints[][][] = new short[][][]
    {
        {
            {100, 190}, {170, 160}, {275, 145}, {355, 170}, {390, 210}, {315, 235}, {210, 240}, {130, 220}
        },
        {
            {200, 190}, {240, 170}, {365, 150}, {460, 180}, {445, 220}, {390, 240}, {275, 240}, {185, 225}
        }, 
        {
            {305, 155}, {380, 170}, {480, 155}, {545, 195}, {515, 235}, {460, 230}, {405, 245}, {330, 210} 
        }
    };
    /**
     * pairs of walking points an animal may move between
     */
    private static short paths[][] = new short[][]
    {
        {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3},
        {3, 4}, {4, 5}, {4, 6}, {4, 7},
        {5, 6}, {5, 7}, {6, 7},{7, 0}
    };
    
    /**
     * The same object is read by the static helpers and is mutated in place by changeType(), the
     * hatch and create(), which may rewrite its stage.
     */
    public AnimalData data;

    //--- actions & state
    private Vector actions;
    /**
     * Written only through setState(), because each state change must also toggle the layer flags.
     */
    private byte state;
    /**
     * State to enter once the animal is within 5 px of homeX/homeY; 0 means no imposed target.
     * Only 2 (eat) changes the state on arrival, while 1 just clears the field. While it is
     * nonzero the standing state does not start random walks.
     */
    private byte pendingAction;
    /**
     * 0 when the target lies to the right, which makes drawIcon() paint the mirrored images; 1
     * paints the normal images.
     */
    public int facing;
    /**
     * A single timer used three ways: the 5000 ms standing pause, refreshed on every walking step,
     * and the 10000 ms eating timeout started by setState(2).
     */
    private long lastMoveTime = 0;    
    //--- moving target x,y
    private int targetX, targetY;
    /**
     * Imposed destination, kept after targetX/targetY are zeroed on arrival so the pending action
     * can still be matched against it.
     */
    private int homeX, homeY;
    //--- walking path
    private int sector;
    /**
     * Current walking point, an index 0..7 into spawnPoints[sector] and the value the pairs in
     * paths refer to.
     */
    private int pointIndex;

    /**
     * While set, movement and the pending-action check stop; update() clears it as soon as
     * FarmScene.hoverTarget becomes null.
     */
    private boolean frozen;
    /**
     * Time of the last say(); the bubble is dropped 10000 ms later.
     */
    private long lastSpeechTime = 0;
    /**
     * Created on the first say() and reused afterwards; several code paths null it so it is not
     * drawn.
     */
    private SpeechBubble speechBubble;
    
    //--- stage 0 animal of kind 1: show animation, then it turns into stage 1
    public static final Object lock = new Object();
    /**
     * True from the moment changeType() starts the hatch until update() has swapped in the young
     * layers.
     */
    private boolean busy;
    /**
     * Start of the current hatch step; each step lasts 6000 ms.
     */
    private long stageTime;
    /**
     * STAGE_NOT_READY shows the egg layer, STAGE_READY shows the hatch layer, and the next step
     * turns the animal young.
     */
    private byte stage;
    private final static byte STAGE_NOT_READY = 0;
    private final static byte STAGE_READY = 1;

    /**
     * Makes the heart, sparkle and extra images available before any instance exists.
     */
    static
    {
        loadImages();
    }

    /**
     * Leaves data null and does not pick a sector or walking point; create() uses the private
     * constructor instead.
     */
    public FarmAnimal()
    {
        super((byte) 4);
        actions = new Vector();
        loadImages();
    }
    
	/**
	 * Shared across all animals; each private constructor takes the next sector from it and uses
	 * it as the first index of spawnPoints, which holds three sectors.
	 */
	private static ShuffleBag rng = new ShuffleBag(3);
    /**
     * Places the animal on a random walking point of its sector and leaves it standing with no
     * layers; create() adds the layers afterwards.
     */
    private FarmAnimal(AnimalData data)
    {
        super((byte) 4, 0, 0, -26, -17, 57, 28, null);
        
        loadImages();
        
        // The shadow images are loaded from /barn.dat only for the first animal; the path is set
        // first because loadImage() reads from whichever resource file was set last.
        if(FarmAnimal.shadowImage == null) 
        {
            ResourceLoader2.setResourcePath("/barn.dat");
            FarmAnimal.shadowImage = ResourceLoader2.loadImage(69);
            FarmAnimal.alternateShadowImage = ResourceLoader2.loadImage(75);
        }
        
        // A null record is replaced by an empty AnimalData so later reads of data never fail.
        if(data == null) data = new AnimalData();
        this.data = data;
        this.actions = new Vector();
        
        //--- set facing
        int kind = getKind();
        // Egg layers carry no mirrored images, and drawIcon() paints the normal image only when
        // facing is 1, so an egg must face 1; eggs never walk, so the value stays fixed.
        if(kind == 1 && data.kind == 0)
        {
            this.facing = 1;
        }
        
        //--- initial animal position
        
        this.sector = rng.allocate();
        
        // The bound is taken from sector 0, but every sector has eight points, so the index is
        // valid for whichever sector was allocated.
        pointIndex = GameUtils.nextRandom(spawnPoints[0].length); 
        this.x = spawnPoints[sector][pointIndex][0];
        this.y = spawnPoints[sector][pointIndex][1];
        // Target equals position, so the first walking tick finds nothing to do and returns to
        // standing.
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Chooses the effect offsets from effect type, kind and stage and restarts the 5000 ms effect
     * timer. Eggs are ignored entirely. Combinations not listed, such as kind 3 at stage 0, keep
     * the offsets left by the previous call.
     */
    public final void startEffect(byte type)
    {
        if(data.kind == 0) return;
        this.effectType = type;
        switch(effectType)
        {
            // Sparkle offsets; y is negative to place the sparkle above the animal's origin, by
            // more for bigger adults (for example -55 for a kind 3 adult against -38 for a young
            // one).
            case 1:
                switch(getKind())
                {
                    case 1:
                        if(data.kind == 1)
                        {
                            this.effectX = -2;
                            this.effectY = -34;
                        }
                        else if(data.kind == 2)
                        {
                            // Only kind 1 adults use different sparkle offsets for each sex.
                            if(data.sex == 0)
                            {
                                this.effectX = 2;
                                this.effectY = -42;
                            }
                            else
                            {
                                this.effectX = 1;
                                this.effectY = -41;                            
                            }
                        }
                        break;
                    case 2:
                        if(data.kind == 1)
                        {
                            this.effectX = -2;
                            this.effectY = -30;
                        }
                        else if(data.kind == 2)
                        {
                            this.effectX = 11;
                            this.effectY = -47;
                        }
                        break;
                    case 3:
                        if(data.kind == 1)
                        {
                            this.effectX = -3;
                            this.effectY = -38;
                        }
                        else if(data.kind == 2)
                        {
                            this.effectX = 0;
                            this.effectY = -55;
                        }
                        break;
                }
                break;
            // Heart offsets; drawIcon() mirrors X as -effectX - 7 when the animal faces right.
            case 2:
                switch(getKind())
                {
                    case 1:
                        if(data.kind == 1)
                        {
                            this.effectX = -15;
                            this.effectY = -40;
                        }
                        else if(data.kind == 2)
                        {
                            this.effectX = -15;
                            this.effectY = -52;
                        }
                        break;
                    case 2:
                        if(data.kind == 1)
                        {
                            this.effectX = -15;
                            this.effectY = -40;
                        }
                        else if(data.kind == 2)
                        {
                            this.effectX = -25;
                            this.effectY = -74;
                        }
                        break;
                    case 3:
                        if(data.kind == 1)
                        {
                            this.effectX = -16;
                            this.effectY = -55;
                        }
                        else if(data.kind == 2)
                        {
                            this.effectX = -28;
                            this.effectY = -72;
                        }
                        break;
                }
                break;
        }
        // Restarting the timer here means that a repeated call lengthens the effect to 5000 ms
        // from the newest call.
        this.effectTime = System.currentTimeMillis();
    }

    /**
     * setup for moving to map before change to new states
     * 
     * @param x moving target X
     * @param y moving target Y
     * @param nextState
     */
    private void setTarget(int x, int y, byte nextState)     
    {
        // Home and target get the same point: update() walks toward the target and clears it on
        // arrival, while home stays set so the pending action can still match the arrival point.
        this.homeX = x;
        this.homeY = y;
        this.targetX = x;
        this.targetY = y;
        // Walking state also shows the stand and head layers and sets the enabled field on the
        // legs, stand and head layers.
        setState((byte) 1);
        // Stored after setState() because setState() does not read it; on arrival within 5 px, 2
        // starts eating and 1 changes nothing.
        pendingAction = nextState;
    }

    /**
     * Layers are appended in build order; create() sorts them by priority once all are added.
     */
    private void addAction(Action a)
    {
        actions.addElement(a);
    }

    /**
     * set the active flag of the last action of the given kind
     * 
     * @param kind action.kind
     * @param isActive
     */
    private void setActionFlag(byte kind, boolean isActive)
    {
        // Scans from the end, so only the last layer of the given kind changes; no match is a
        // silent no-op, which matters because egg and young sets lack several kinds.
        Action a;
        for(int i=actions.size()-1; i>=0;i--)
        {
            a = (Action) actions.elementAt(i);
            if(a.kind != kind) continue;
            
            a.active = isActive;
            return;
        }
    }     

    /**
     * Same last-match scan as setActionFlag(), but writes the enabled field instead of the active
     * flag that drawIcon() checks.
     */
    private void setActionEnabled(byte kind, boolean isEnable)
    {
        Action a;
        for(int i=actions.size()-1; i>=0;i--)
        {
            a = (Action) actions.elementAt(i);
            if(a.kind != kind) continue;
            
            a.enabled = isEnable;
            return;
        }
    }     

    /**
     * Zero or negative expiry counts as used up.
     */
    public final boolean isDepleted() 
    {
        if(data.expiry <= 0) return true;
                 
        return false;
    }
    
    /**
     * Each state toggles a fixed set of layer kinds: 0 stand, 1 eat, 2 head, 3 eat-head, 4 legs.
     * Values other than 0, 1 and 2 are stored but leave every layer as it was.
     */
    private void setState(byte st)
    {
        state = st;

        switch(state)
        {
            case 0:
                
                // Standing: stand and head shown, eating layers hidden, and legs, stand and head
                // have enabled cleared.
                setActionFlag((byte) 0, true);
                setActionFlag((byte) 2, true);
                setActionFlag((byte) 1, false);
                setActionFlag((byte) 3, false);
                
                setActionEnabled((byte) 4, false);
                setActionEnabled((byte) 0, false);
                setActionEnabled((byte) 2, false);
                break;

            case 1:

                // Walking: same visible layers as standing, but legs, head and stand have enabled
                // set.
                setActionFlag((byte) 0, true);
                setActionFlag((byte) 2, true);
                setActionFlag((byte) 1, false);
                setActionFlag((byte) 3, false);
                
                setActionEnabled((byte) 4, true);
                setActionEnabled((byte) 2, true);
                setActionEnabled((byte) 0, true);
                break;

            case 2:

                // Eating: the eat and eat-head layers replace stand and head. For an egg under
                // hatch, this same swap replaces the egg layer (kind 0) with the hatch layer (kind
                // 1).
                setActionFlag((byte) 0, false);
                setActionFlag((byte) 1, true);
                setActionFlag((byte) 2, false);
                setActionFlag((byte) 3, true);
                
                setActionEnabled((byte) 4, false);
                setActionEnabled((byte) 1, true);
                // start of the eating timeout
                lastMoveTime = System.currentTimeMillis();
                break;
        }
    }

    /**
     * Freezing forces the standing layers; unfreezing leaves the state as it is, so a walk
     * interrupted by freezing resumes only through a later random move or target.
     */
    public final void setFrozen(boolean isFrozen)
    {
        frozen = isFrozen;        
        
        if(frozen)
        {
            setState((byte) 0);
        }
    }

    /**
     * Called once per frame: advances movement, pending actions and the hatch, ticks every layer,
     * and expires the bubble and the effect.
     */
    public final void update()
    {
        //--- default sprite animation tick (if exist)
        super.update();

        //--- paint priority control in paint logic
        this.depthY = this.y - this.height + 14;

        // One timestamp serves the whole tick, so all timeouts in this call compare against the
        // same instant.
        long now = System.currentTimeMillis();

        // The movement block and the pending-action check run only while the animal is not frozen.
        if(!frozen)
        {
            switch(state)
            {
               //--------------------------------------------------------------------------------------------------
               // standing -> walking: after a pause move to a neighbouring point
               //--------------------------------------------------------------------------------------------------
                case 0:
                    // Random walks need a non-egg, no imposed target, and 5000 ms since the last
                    // move or step.
                    if(data.kind != 0 && pendingAction == 0
                     && (now - lastMoveTime > 5000))
                    {
                        //--- choose next move direction
                        Vector links = new Vector(); int link = 0;
                        // Every point 0..7 appears in at least one pair of paths, so links is
                        // never empty; for point 4 the candidates are {3,4}, {4,5}, {4,6} and
                        // {4,7}.
                        for(int i=0; i<paths.length; i++)
                        {
                            if(paths[i][0] == pointIndex || paths[i][1] == pointIndex)
                                links.addElement(new Integer(i));
                        }
                        // Each pair touching the current point is equally likely.
                        link = ((Integer) links.elementAt(GameUtils.nextRandom(links.size()))).intValue();

                        // Moves to the other end of the chosen pair; with pair {4,6} and point 4
                        // the new point is 6.
                        pointIndex = (paths[link][0] == pointIndex) ? paths[link][1] : paths[link][0];
                        // The target is jittered around the point; in sector 0 point 6 is (210,
                        // 240), so a random value of 7 gives x 207.
                        targetX = (short) (spawnPoints[sector][pointIndex][0] - 10 + GameUtils.nextRandom(20));
                        targetY = (short) (spawnPoints[sector][pointIndex][1] - 10 + GameUtils.nextRandom(20));

                        // Walking steps keep refreshing this, so the 5000 ms pause counts from the
                        // last step taken.
                        lastMoveTime = now;
                        // Facing is set now so the first drawn walking frame already points toward
                        // the target.
                        facing = (targetX > x) ? 0 : 1;                            
                        // The step toward the target begins on the next update() tick.
                        setState((byte) 1);
                    }
                break;

               //--------------------------------------------------------------------------------------------------
               // walking -> standing when the target is reached
               //--------------------------------------------------------------------------------------------------
                case 1:
                    // Eggs never move.
                    if(data.kind == 0) break;
                    
                    //--- moving process 
                    if((targetX != 0 || targetY != 0) && (this.x != targetX || this.y != targetY))
                    {							
                        // Refreshed every step so the standing pause only starts after arrival.
                        lastMoveTime = System.currentTimeMillis();
                        if(targetX - this.x > 0) facing = 0;
                        else facing = 1;

                        // Steps 2 px along the longer axis and moves the other axis by twice the
                        // slope, with integer division. From (100,100) toward (120,110): x becomes
                        // 102, then y gains 2*10/18 = 1 and becomes 101.
                        if(GameUtils.abs(targetX - this.x) > GameUtils.abs(targetY - this.y))
                        {
                            if(targetX > this.x)
                                this.x += 2;
                            else this.x -= 2;
                            
                            // The check avoids dividing by zero when the step has just landed on
                            // targetX.
                            if(targetX != this.x)
                            {
                                if(targetX > this.x)
                                    this.y += 2 * (targetY - this.y) / (targetX - this.x);
                                else this.y += 2 * (this.y - targetY) / (targetX - this.x);
                            }
                        }
                        else
                        {
                            // Same stepping with the axes swapped when the vertical distance is
                            // larger or equal.
                            if(targetY > this.y)
                                this.y += 2;
                            else this.y -= 2;
                            if(targetY != this.y)
                            {
                                if(targetY > this.y)
                                    this.x += 2 * (targetX - this.x) / (targetY - this.y);
                                else this.x += 2 * (this.x - targetX) / (targetY - this.y);
                            }                            
                        }

                        // Keeps walking until both axes are within 2 px; on that last frame the
                        // position is snapped to the target.
                        if(GameUtils.abs(targetY - this.y) > 2 || GameUtils.abs(targetX - this.x) > 2)
                            break;

                        this.x = targetX;
                        this.y = targetY;
                        // A zeroed target means none, so a target at exactly (0,0) is never walked
                        // to.
                        targetX = targetY = 0;
                    }
                    // Reached on arrival or when there is no target, for example after eating
                    // ends, so walking with nothing to do falls back to standing on the next
                    // frame.
                    setState((byte) 0);
                break;

               //--------------------------------------------------------------------------------------------------
               // eating -> walking after a timeout
               //--------------------------------------------------------------------------------------------------
                case 2:
                     // After 10000 ms of eating the animal walks again; any target still left
                     // leads it on, otherwise it stands on the next frame.
                     if(now - lastMoveTime > 10000)
                     {
                         lastMoveTime = now;
                         setState((byte) 1);
                     }
                break;
            }

          //--- reach imposed target, auto action trigger
            if(pendingAction != 0
              && GameUtils.abs(this.x - homeX) < 5 && GameUtils.abs(this.y -homeY) < 5)
            {
                // Only 2 changes the state; any other nonzero value is simply cleared.
                if(pendingAction == 2)
                    setState((byte) 2);
                pendingAction = 0;
            }
        }
        else
        {
            //--- stop hover -> restart
            if(FarmScene.hoverTarget == null)
                setFrozen(false);
        }

       //--------------------------------------------------------------------------------------------------
       // stage 0 animal: animation, then turn into stage 1
       //--------------------------------------------------------------------------------------------------
        if(busy)
        {
            // The hatch advances every 6000 ms, and only while the stage is still 0.
            if(data.kind == 0 && now - stageTime > 6000)
            {
                stageTime = now;
                switch(this.stage)
                {
                    case STAGE_NOT_READY:
                        // The first step swaps the egg layer for the hatch layer through the
                        // eating state's flags.
                        stage = STAGE_READY;
                        setState((byte) 2);
                        break;
                        
                    case STAGE_READY:
                        // The swap runs under lock, so hasAnimal() never scans while the animal
                        // moves from barn to scene.
                        synchronized(lock)
                        {
                            // The stage always becomes 1 here, whatever stage was passed to
                            // changeType().
                            data.kind = 1;
                            // Borrows the young layers from a new sprite built on the same record;
                            // that build also takes a sector from rng for the discarded sprite.
                            this.actions = create(data).actions;
                            FarmScene.barn.removeAnimal(data.name);
                            FarmScene.addAnimal(this);
                            // Placed up to 35 px to either side of the barn and 10 to 19 px above
                            // it.
                            this.x = FarmScene.barn.x + GameUtils.nextRandom(70) - 35;
                            this.y = FarmScene.barn.y - 10 - GameUtils.nextRandom(10);
                            busy = false;
                            // Wakes any thread waiting on lock for the hatch to finish.
                            lock.notifyAll();
                        }
                        break;
                }
            }
        }

        //--------------------------------------------------------------------------------------------------
        //update action tick
        //--------------------------------------------------------------------------------------------------
        if(actions != null)
        {
            // Every layer is ticked, active or not, so hidden layers keep their frame position.
            for(int i=actions.size()-1; i>=0; i--)
            {
                ((Action) actions.elementAt(i)).tick();
            }            
        }

        // The bubble is removed 10000 ms after the last say().
        if(speechBubble != null)
        {
            if(now - lastSpeechTime > 10000)
            {
                speechBubble = null;
            }
        }

        // Effect expiry uses the same 5000 ms window for both effect types.
        if(effectType != 0  && now - effectTime > 5000)
        {
            effectType = 0;
        }
    }

    /**
     * Type 1 shows the message as a chat ticker tied to this animal; type 2 clears the bubble and
     * starts the heart effect, which eggs ignore. Other types do nothing.
     */
    public final void handleCommand(int commandType, String message)
    {
        switch (commandType)
        {
            case 1:
                // The ticker only runs once it is started and added to UiScreen.tickers.
                ChatMessage2 msg = new ChatMessage2(this, message, Creature.nameIcons[0], null);
                msg.start();
                UiScreen.tickers.addElement(msg);
                return;
           
            case 2:
                speechBubble = null;
                startEffect((byte)commandType);
                break;
        }
    }
    
    /**
     * Translating to the animal position makes every offset below relative to the animal; the
     * translation is undone at the end, so no path may return early.
     */
    public final void drawIcon()
    {
        Display.graphics.translate(this.x, this.y);
        //--- shadow        
        if(data.kind != 0)
        {
            int kind = getKind();
            if((kind == 2 || kind == 3) 
              && data.kind == 2)
            {
                // The alternate shadow sits 5 px higher.
                Display.graphics.drawImage(alternateShadowImage, 0, (alternateShadowImage.getHeight()>>1)-5, Graphics.HCENTER | Graphics.BOTTOM);
            }
            else
            {
                Display.graphics.drawImage(shadowImage, 0, shadowImage.getHeight()>>1, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        
        // Layers are sorted by ascending priority and drawn from the last to the first, so the
        // lowest priority is painted last and ends up on top.
        int size = actions.size();
        for(int i = size - 1; i >= 0; i--)
        {
            Action a = (Action) actions.elementAt(i);
            // Only active layers whose current frame has an image are drawn; frameIndex is
            // advanced by tick().
            if(a.active && a.frames[a.frameIndex].image != null)
            {
                Frame f = a.frames[a.frameIndex];
                // Facing right draws the mirrored image reflected about x 0: offset -16 with a 30
                // px wide image gives x -14, spanning -14..16 instead of -16..14.
                if(this.facing == 0)
                    Display.graphics.drawImage(f.flippedImage, -f.offsetX - f.flippedImage.getWidth(), f.offsetY, Graphics.LEFT | Graphics.TOP);
                else Display.graphics.drawImage(f.image, f.offsetX, f.offsetY, Graphics.LEFT | Graphics.TOP);
            }
        }

        if(effectType != 0)
        {
            // Alternates between cell 0 and cell 1 every four frames: counters 0-3 give 0,
            // counters 4-7 give 1.
            int idx = (Display.frameCounter >> 2) % 2;
            switch(effectType)
            {
                case 1:
                    // Anchor 0 means top-left in MIDP, so the cell's corner sits at the effect
                    // offset.
                    Display.graphics.drawRegion(sparkleImage, idx*28, 0, 28, 27, 0, effectX, effectY, 0);                    
                    break;
                case 2:
                    // While the heart shows, the bubble is discarded on every paint.
                    this.speechBubble = null;
                    if(facing != 0)
                    {
                        Display.graphics.drawRegion(heartImage, idx*18, 0, 18, 18, 0, effectX, effectY, 0);
                    }
                    else
                    {
                        // Mirrored position; effectX -15 becomes 8.
                        Display.graphics.drawRegion(heartImage, idx*18, 0, 18, 18, 0, -effectX - 7, effectY, 0);
                    }
                    break;
            }
        }
        
        // The bubble height depends on kind and stage; kind 3, and any stage outside 0..2, always
        // uses -50.
        if(speechBubble != null)
        {
            int base;
            int kind = getKind();
            switch(kind)
            {
                case 1:
                    switch(data.kind)
                    {
                        case 0:
                        case 1:
                            base = -20;
                            break;
                        case 2:
                            base = -35;
                            break;
                        default:
                            base = -50;
                            break;
                    }
                    break;
                    
                case 2:
                    switch(data.kind)
                    {
                        case 0:
                        case 1:
                            base = -20;
                            break;
                        case 2:
                            base = -45;
                            break;
                        default:
                            base = -50;
                            break;
                    }
                    break;
                    
                default:
                    base = -50;
                    break;
            }
            // Painted at the translated origin, so base is an offset above the animal.
            speechBubble.paint(0, base, true);
        }

        Display.graphics.translate(-this.x, -this.y);
    }

    /**
     * Reuses an existing bubble and restarts its 10000 ms lifetime.
     */
    public final void say(String msg)
    {
        lastSpeechTime = System.currentTimeMillis();
        if(speechBubble == null)
        {
            speechBubble = new SpeechBubble();
        }        
        speechBubble.setText(msg);
    }

    /**
     * change the stage of an animal; a stage 0 animal of kind 1 first plays
     * an animation and changes later in update()
     * 
     * @param animal
     * @param animalType new stage
     * @return the new animal, or null if nothing was replaced
     */
    public static FarmAnimal changeType(FarmAnimal animal, byte animalType)
    {
        // Asking for the current stage changes nothing and returns null.
        boolean modified = (animal.data.kind != animalType);
        if(modified)
        {
            int oldX = animal.x;
            int oldY = animal.y;
            int kind = animal.getKind();
            // A kind 1 egg is never replaced: it gets egg and hatch layers, update() finishes the
            // change later, and null is returned. Calls made while the hatch runs do nothing more.
            if(kind == 1 && animal.data.kind == 0) 
            {
                if(!animal.busy)
                {
                    animal.busy = true;
                    animal.stage = STAGE_NOT_READY;
                    animal.stageTime = System.currentTimeMillis();
                    // The images must be loaded before their AppContext fields are read into
                    // frames.
                    AppContext.loadZone1HatchImages();
                    AppContext.loadZone1EggImages();
                    Vector newActions = new Vector();
                    //---
                    Frame egg1 = new Frame(0, 0);
                    Frame egg2 = new Frame(0, 0);
                    egg1.image = AppContext.zone1Egg;
                    egg2.image = AppContext.zone1Egg2;
                    // The egg layer uses kind 0 and the hatch layer kind 1, so setState(2) in
                    // update() swaps one for the other.
                    newActions.addElement(new Action((byte) 0, new Frame[]{egg1, egg2}, 1));
                    //---
                    Frame hatch1 = new Frame(0, 0);
                    hatch1.image = AppContext.zone1Hatch1;
                    Frame hatch2 = new Frame(0, 0);
                    hatch2.image = AppContext.zone1Hatch2;
                    newActions.addElement(new Action((byte) 1, new Frame[]{hatch1, hatch2}, 1));
                    //---
                    ((Action) newActions.elementAt(1)).active = false;
                    //---
                    animal.actions = newActions;
                }
                return null;
            }

            // The new stage is written into the shared record before the rebuild; for kinds 2 and
            // 3, create() then turns stage 0 into 1.
            animal.data.kind = animalType;
            // The replacement is not put into any scene list here, and the old sprite stays
            // wherever it was.
            FarmAnimal replacement = FarmAnimal.create(animal.data);
            // Position and target match the old sprite, so the replacement stands where the old
            // one stood.
            replacement.targetX = oldX;
            replacement.x = oldX;
            replacement.targetY = oldY;
            replacement.y = oldY;
            return replacement;
        }
        
        return null;
   }
    
    /**
     * State 0 means night. At night kind 1 animals head near the local player and eat there; by
     * day all other kinds head to an area near (224, 276) and eat. Kind 1 by day and other kinds
     * at night are left alone.
     */
    public static void onTimeOfDay(int state)
    {
        Vector sprites = FarmScene.animals;
        if(sprites == null) return;
        
        // Any state other than 0 counts as day.
        boolean isNight = (state == 0);

        FarmAnimal a;
        for(int i=sprites.size()-1; i>=0; i--)
        {
            a = (FarmAnimal) sprites.elementAt(i);
            if(isNight && a.getKind() == 1)
            {
               // X is moved by a random amount to either side of the player, the side picked by
               // whether a second random value is even; Y lands 10 px or more below the player.
               a.setTarget(Creature.localPlayer.x + GameUtils.nextRandom(40)
                           * (GameUtils.nextRandom(10)%2==0 ? 1: -1), 
                           Creature.localPlayer.y + GameUtils.nextRandom(40) + 10,
                           (byte) 2);
            }
            else if(!isNight && a.getKind() != 1)
            {
                // With a random value of 5, y becomes 286 - 5 - 10 = 271.
                a.setTarget(224 + GameUtils.nextRandom(50) * (GameUtils.nextRandom(10)%2==0 ? 1: -1), 
                            286 - GameUtils.nextRandom(40) - 10,
                           (byte) 2);                
           }
        }
        // On the public map the trough is marked filled at both times of day.
        if(Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY))
        {
            FarmScreen scr = (FarmScreen) Display.currentScreen; 
            scr.troughFilled = true;
            scr.troughFilledTime = System.currentTimeMillis();
        }
        
        //--- update map effect
        if(isNight)
            FarmScene.startMarker((byte) 1);
        else FarmScreen.setTroughEmpty(false);
    }

    /**
     * Sends the local player's own animals of the given kind to random points near the player,
     * with no eating on arrival.
     */
    public static void relocateAnimals(int kind)
    {
        Vector sprites = FarmScene.animals;
        if(sprites == null) return;
        
        FarmAnimal a;
        for(int i=sprites.size()-1; i>=0; i--)
        {
            a = (FarmAnimal) sprites.elementAt(i);
            // Animals owned by someone else, or of another kind, are skipped.
            if(a.data.ownerId != AppConfig.player.id || a.getKind() != kind) continue;
            
            // A pending action of 1 only pauses random walks until the animal is within 5 px of
            // the point.
            a.setTarget(Creature.localPlayer.x + GameUtils.nextRandom(120) - 60, 
                    Creature.localPlayer.y + GameUtils.nextRandom(60) - 30, 
                    (byte) 1);                
        }
    }
    
    /**
     * Builds eight text lines for the animal and shows them with its icon; a missing animal or
     * record shows nothing.
     */
    public static void showInfo(FarmAnimal a)
    {
        if(a == null || a.data == null) return;
        
        String info[] = new String[8];
        info[0] = LocalizedStrings.getLabel(16) + ": " + a.data.name;  
        // A negative sex value is shown as unknown.
        info[1] = (a.data.sex < 0) ? (LocalizedStrings.getLabel(557) + ": ?")
                  : (LocalizedStrings.getLabel(557) + ": " + 
                    ((a.data.sex == 0) ? LocalizedStrings.getLabel(558)  
                    : LocalizedStrings.getLabel(559)));   

        // Elements 3 and 0 of the split expiry are appended when positive, each with its own
        // label; if neither is, the text becomes "0h".
        byte parts [] = GameUtils.splitDuration(a.data.expiry);
        String remaining = "";
        if(parts[3] > 0)
            remaining += parts[3] + LocalizedStrings.getLabel(165);
        if(parts[0] > 0)
            remaining += parts[0] + LocalizedStrings.getLabel(141);
        else if(remaining.length() == 0)
            remaining = remaining + "0h";

        
        // Happiness and health are shown out of 1000.
        info[2] = LocalizedStrings.getLabel(91) + a.data.happiness + "/1000"; 
        info[3] = LocalizedStrings.getLabel(560) + ": " + a.data.health+"/1000"; 
        // Kind 1 prices are given per gram, other kinds per kilogram.
        if(a.getKind() == 1)
        {
            info[4] = LocalizedStrings.getLabel(0) + ": " + GameUtils.formatWithDots((long) a.data.price) + " " 
                      + LocalizedStrings.getLabel(84) + "/g"; 
        }
        else
        {
            info[4] = LocalizedStrings.getLabel(0) + ": " + GameUtils.formatWithDots((long) a.data.price) + " " 
                      + LocalizedStrings.getLabel(84) + "/Kg"; 
        }

        // From 10000 up the weight is shown in whole kilograms by integer division, so 12500 shows
        // 12Kg; smaller weights are shown in grams.
        if(a.data.weight >= 10000)
            info[5] = LocalizedStrings.getLabel(561) + ": " + GameUtils.formatWithDots((long) (a.data.weight/1000)) + "Kg"; 
        else 
            info[5] = LocalizedStrings.getLabel(561) + ": " + GameUtils.formatWithDots((long) a.data.weight) + "g";
        
        // An empty or missing nickname shows as "?".
        info[6] = a.data.nickname != null && a.data.nickname.length() > 0 ? a.data.nickname : "?"; 
        info[7] = LocalizedStrings.getLabel(562) + ": " + remaining;    
        
        // The icon is picked from kind, stage and sex, as in getIcon().
        FriendMenu.instance.showImageScreen(getIcon(a.getKind(), a.data.kind, a.data.sex), 
                                            LocalizedStrings.getLabel(63), 
                                            info, null, null, null, false);
   }

    /**
     * Get animal sprite basing on its kind
     *
     * @param animalData 
     */
    public static FarmAnimal create(AnimalData animalData)
    {
        // Returns a sprite with placement from the private constructor and layers chosen by kind
        // and stage, sorted by priority. Unlisted kinds or stages get no layers and paint only the
        // shadow.
        if(animalData == null) return null;

        // The sprite shares animalData, so stage rewrites below also change the caller's record.
        FarmAnimal a = new FarmAnimal(animalData);

        Action action;
        switch(a.getKind())
        {
            case 1:
                switch(animalData.kind)
                {
                    case 0:
                    {
                        AppContext.loadZone1EggImages();
                        //---
                        Frame f = new Frame(0, 0);
                        // A negative sex uses the unknown-sex egg image.
                        if(animalData.sex >= 0)
                            f.image = AppContext.zone1Egg;
                        else f.image = AppContext.zone1EggUnknownSex;
                        a.addAction(new Action((byte) 0, new Frame[]{f}, 1));
                        break;
                    }
                        
                    case 1:
                    {
                        AppContext.loadZone1YoungImages();
                        
                        Frame m1 = new Frame(-16, -26);
                        m1.image = AppContext.zone1YoungStand1;
                        m1.flippedImage = AppContext.zone1YoungStand1Flipped;

                        Frame m2 = new Frame(-17, -26);
                        m2.image = AppContext.zone1YoungStand2;
                        m2.flippedImage = AppContext.zone1YoungStand2Flipped;

                        Action stand = new Action((byte) 0, new Frame[]{m1, m2}, 1);
                        stand.cooldownMs = 100;

                        Frame m3 = new Frame(-15, -20);
                        m3.image = AppContext.zone1YoungEat1;
                        m3.flippedImage = AppContext.zone1YoungEat1Flipped;

                        Frame m4 = new Frame(-15, -18);
                        m4.image = AppContext.zone1YoungEat2;
                        m4.flippedImage = AppContext.zone1YoungEat2Flipped;

                        Action eat = new Action((byte) 1, new Frame[]{m3, m4}, 1);
                        // Hidden until setState(2) shows it.
                        eat.active = false;

                        a.addAction(stand);
                        a.addAction(eat);
                        break;
                    }
                        
                    case 2:
                        if(animalData.sex == 0)
                        {  
                            AppContext.loadZone1AdultMaleImages();
                            
                            Frame g1 = new Frame(-7, -9);
                            g1.image = AppContext.zone1AdultLegs1;
                            g1.flippedImage = AppContext.zone1AdultLegs1Flipped;

                            Frame g2 = new Frame(-9, -9);
                            g2.image = AppContext.zone1AdultLegs2;
                            g2.flippedImage = AppContext.zone1AdultLegs2Flipped;

                            Action legs = new Action((byte) 4, new Frame[]{g1, g2}, 9);
                            
                            Frame g3 = new Frame(-11, -23);
                            g3.image = AppContext.zone1AdultMaleHead;
                            g3.flippedImage = AppContext.zone1AdultMaleHeadFlipped;

                            // The head (kind 2) and eat-head (kind 3) layers use the same image;
                            // setState() shows one or the other.
                            action = new Action((byte) 2, new Frame[]{g3}, 8);
                            
                            Frame g4 = new Frame(-11, -23);
                            g4.image = AppContext.zone1AdultMaleHead;
                            g4.flippedImage = AppContext.zone1AdultMaleHeadFlipped;

                            Action eatHead = new Action((byte) 3, new Frame[]{g4}, 8);
                            // Hidden until setState(2) shows it.
                            eatHead.active = false;
                            
                            Frame g5 = new Frame(6, -29);
                            g5.image = AppContext.zone1AdultMaleTail1;
                            g5.flippedImage = AppContext.zone1AdultMaleTail1Flipped;

                            Frame g6 = new Frame(6, -29);
                            g6.image = AppContext.zone1AdultMaleTail2;
                            g6.flippedImage = AppContext.zone1AdultMaleTail2Flipped;

                            Action tail = new Action((byte) 5, new Frame[]{g5, g6}, 15);
                                   
                            Frame g7 = new Frame(-14, -35);
                            g7.image = AppContext.zone1AdultMaleStand1;
                            g7.flippedImage = AppContext.zone1AdultMaleStand1Flipped;

                            Frame g8 = new Frame(-14, -36);
                            g8.image = AppContext.zone1AdultMaleStand2;
                            g8.flippedImage = AppContext.zone1AdultMaleStand2Flipped;                            

                            Action stand = new Action((byte) 0, new Frame[]{g7, g8}, 7);
                            stand.cooldownMs = 600;
                                   
                            Frame g9 = new Frame(-20, -28);
                            g9.image = AppContext.zone1AdultMaleEat1;
                            g9.flippedImage = AppContext.zone1AdultMaleEat1Flipped;
                            
                            Frame g10 = new Frame(-20, -29);
                            g10.image = AppContext.zone1AdultMaleEat2;
                            g10.flippedImage = AppContext.zone1AdultMaleEat2Flipped;
                            
                            Action eat = new Action((byte) 1, new Frame[]{g9, g10}, 1);
                            eat.active = false;

                            a.addAction(legs);
                            a.addAction(action);
                            a.addAction(eatHead);
                            a.addAction(tail);
                            a.addAction(stand);
                            a.addAction(eat);
                        }
                        else
                        {
                            AppContext.loadZone1AdultFemaleImages();
                            
                            Frame r1 = new Frame(-8, -10);
                            r1.image = AppContext.zone1AdultLegs1;
                            r1.flippedImage = AppContext.zone1AdultLegs1Flipped;

                            Frame r2 = new Frame(-10, -10);
                            r2.image = AppContext.zone1AdultLegs2;
                            r2.flippedImage = AppContext.zone1AdultLegs2Flipped;

                            Action legs = new Action((byte) 4, new Frame[]{r1, r2}, 8);
                            
                            Frame r3 = new Frame(-13, -30);
                            r3.image = AppContext.zone1AdultFemaleHead1;
                            r3.flippedImage = AppContext.zone1AdultFemaleHead1Flipped;

                            Frame r4 = new Frame(-13, -29);
                            r4.image = AppContext.zone1AdultFemaleHead2;
                            r4.flippedImage = AppContext.zone1AdultFemaleHead2Flipped;

                            action = new Action((byte) 2, new Frame[]{r3, r4}, 6);
                            
                            Frame r5 = new Frame(-17, -28);
                            r5.image = AppContext.zone1AdultFemaleEatHead;
                            r5.flippedImage = AppContext.zone1AdultFemaleEatHeadFlipped;

                            Action eatHead = new Action((byte) 3, new Frame[]{r5}, 4);
                            
                            Frame r6 = new Frame(3, -30);
                            r6.image = AppContext.zone1AdultFemaleTail1;
                            r6.flippedImage = AppContext.zone1AdultFemaleTail1Flipped;

                            Frame r7 = new Frame(3, -35);
                            r7.image = AppContext.zone1AdultFemaleTail2;
                            r7.flippedImage = AppContext.zone1AdultFemaleTail2Flipped;

                            Action tail = new Action((byte) 5, new Frame[]{r6, r7}, 11);
                            tail.cooldownMs = 400;
                                   
                            Frame r8 = new Frame(-16, -38);
                            r8.image = AppContext.zone1AdultFemaleStand1;
                            r8.flippedImage = AppContext.zone1AdultFemaleStand1Flipped;

                            Frame r9 = new Frame(-15, -39);
                            r9.image = AppContext.zone1AdultFemaleStand2;
                            r9.flippedImage = AppContext.zone1AdultFemaleStand2Flipped;                            

                            Action stand = new Action((byte) 0, new Frame[]{r8, r9}, 2);
                            stand.cooldownMs = 450;
                                   
                            Frame r10 = new Frame(-23, -23);
                            r10.image = AppContext.zone1AdultFemaleEat;
                            r10.flippedImage = AppContext.zone1AdultFemaleEatFlipped;
                            
                            Frame r11 = new Frame(-23, -22);
                            r11.image = AppContext.zone1AdultFemaleEat;
                            r11.flippedImage = AppContext.zone1AdultFemaleEatFlipped;
                            
                            Action eat = new Action((byte) 1, new Frame[]{r10, r11}, 2);

                            a.addAction(legs);
                            a.addAction(action);
                            a.addAction(eatHead);
                            a.addAction(tail);
                            a.addAction(stand);
                            a.addAction(eat);
                        }
                        break;
                }
                break;
                
            case 2:
                switch(animalData.kind)
                {
                    case 0:
                    case 1:
                    {
                        // Kind 2 has no egg sprite, so stage 0 is stored as young.
                        a.data.kind = 1;
                        AppContext.loadZone2YoungImages();

                        Frame y1 = new Frame(-19, -22);
                        y1.image = AppContext.zone2YoungStand1;
                        y1.flippedImage = AppContext.zone2YoungStand1Flipped;

                        Frame y2 = new Frame(-19, -22);
                        y2.image = AppContext.zone2YoungStand2;
                        y2.flippedImage = AppContext.zone2YoungStand2Flipped;

                        action = new Action((byte) 0, new Frame[]{y1, y2}, 1);
                        action.cooldownMs = 400;
                        a.addAction(action);

                        Frame y3 = new Frame(-19, -24);
                        y3.image = AppContext.zone2YoungEat1;
                        y3.flippedImage = AppContext.zone2YoungEat1Flipped;

                        Frame y4 = new Frame(-19, -22);
                        y4.image = AppContext.zone2YoungEat2;
                        y4.flippedImage = AppContext.zone2YoungEat2Flipped;

                        action = new Action((byte) 1, new Frame[]{y3, y4}, 1);
                        action.active = false;
                        action.cooldownMs = 300;
                        a.addAction(action);
                        break;
                    }
                        
                    case 2:
                        if(animalData.sex != 0)
                        {
                            AppContext.loadZone2AdultFemaleImages();

                            Frame n1 = new Frame(-28, -44);
                            n1.image = AppContext.zone2AdultFemaleHead;
                            n1.flippedImage = AppContext.zone2AdultFemaleHeadFlipped;

                            Action head = new Action((byte) 2, new Frame[]{n1}, 7);
                            a.addAction(head);

                            // Built with the no-argument constructor, the eat-head layer shares
                            // the head's frames and priority, so eating shows the same head.
                            action = new Action();
                            action.kind = 3;
                            action.frames = head.frames;
                            action.priority = 7;
                            action.active = false;
                            a.addAction(action);
                            
                            Frame n2 = new Frame(-23, -17);
                            n2.image = AppContext.zone2AdultLegs2;
                            n2.flippedImage = AppContext.zone2AdultLegs2Flipped;

                            Frame n3 = new Frame(-21, -17);
                            n3.image = AppContext.zone2AdultLegs1;
                            n3.flippedImage = AppContext.zone2AdultLegs1Flipped;

                            action = new Action((byte) 4, new Frame[]{n2, n3}, 1);
                            action.cooldownMs = 350;
                            a.addAction(action);

                            Frame n4 = new Frame(22, -31);
                            n4.image = AppContext.zone2AdultTail1;
                            n4.flippedImage = AppContext.zone2AdultTail1Flipped;

                            Frame n5 = new Frame(22, -32);
                            n5.image = AppContext.zone2AdultTail2;
                            n5.flippedImage = AppContext.zone2AdultTail2Flipped;

                            action = new Action((byte) 5, new Frame[]{n4, n5}, 13);
                            action.cooldownMs = 500;
                            a.addAction(action);

                            Frame n6 = new Frame(-40, -54);
                            n6.image = AppContext.zone2AdultFemaleStand1;
                            n6.flippedImage = AppContext.zone2AdultFemaleStand1Flipped;
                            
                            Frame n7 = new Frame(-41, -52);
                            n7.image = AppContext.zone2AdultFemaleStand2;
                            n7.flippedImage = AppContext.zone2AdultFemaleStand2Flipped;

                            a.addAction(new Action((byte) 0, new Frame[]{n6, n7}, 1));

                            Frame n8 = new Frame(-38, -49);
                            n8.image = AppContext.zone2AdultFemaleEat1;
                            n8.flippedImage = AppContext.zone2AdultFemaleEat1Flipped;

                            Frame n9 = new Frame(-38, -50);
                            n9.image = AppContext.zone2AdultFemaleEat2;
                            n9.flippedImage = AppContext.zone2AdultFemaleEat2Flipped;

                            action = new Action((byte) 1, new Frame[]{n8, n9}, 1);
                            action.cooldownMs = 400;
                            a.addAction(action);
                        }
                        else
                        {
                            AppContext.loadZone2AdultMaleImages();

                            Frame m1 = new Frame(-23, -43);
                            m1.image = AppContext.zone2AdultMaleHead;
                            m1.flippedImage = AppContext.zone2AdultMaleHeadFlipped;

                            Action head = new Action((byte) 2, new Frame[]{m1}, 3);
                            a.addAction(head);

                            // Same shared-frames eat-head layer as for the female, here with
                            // priority 3.
                            action = new Action();
                            action.kind = 3;
                            action.frames = head.frames;
                            action.priority = 3;
                            action.active = false;
                            a.addAction(action);
                            
                            Frame m2 = new Frame(-20, -17);
                            m2.image = AppContext.zone2AdultLegs1;
                            m2.flippedImage = AppContext.zone2AdultLegs1Flipped;

                            Frame m3 = new Frame(-20, -17);
                            m3.image = AppContext.zone2AdultLegs2;
                            m3.flippedImage = AppContext.zone2AdultLegs2Flipped;

                            action = new Action((byte) 4, new Frame[]{m2, m3}, 1);
                            action.cooldownMs = 350;
                            a.addAction(action);

                            Frame m4 = new Frame(23, -28);
                            m4.image = AppContext.zone2AdultTail1;
                            m4.flippedImage = AppContext.zone2AdultTail1Flipped;

                            Frame m5 = new Frame(23, -28);
                            m5.image = AppContext.zone2AdultTail2;
                            m5.flippedImage = AppContext.zone2AdultTail2Flipped;

                            action = new Action((byte) 5, new Frame[]{m4, m5}, 14);
                            action.cooldownMs = 500;
                            a.addAction(action);

                            Frame m6 = new Frame(-35, -50);
                            m6.image = AppContext.zone2AdultMaleStand1;
                            m6.flippedImage = AppContext.zone2AdultMaleStand1Flipped;

                            Frame m7 = new Frame(-36, -50);
                            m7.image = AppContext.zone2AdultMaleStand2;
                            m7.flippedImage = AppContext.zone2AdultMaleStand2Flipped;

                            a.addAction(new Action((byte) 0, new Frame[]{m6, m7}, 1));

                            Frame m8 = new Frame(-36, -48);
                            m8.image = AppContext.zone2AdultMaleEat1;
                            m8.flippedImage = AppContext.zone2AdultMaleEat1Flipped;

                            Frame m9 = new Frame(-36, -48);
                            m9.image = AppContext.zone2AdultMaleEat2;
                            m9.flippedImage = AppContext.zone2AdultMaleEat2Flipped;

                            action = new Action((byte) 1, new Frame[]{m8, m9}, 1);
                            action.cooldownMs = 500;
                            a.addAction(action);
                        }
                        break;
                }
                break;

            case 3:
                switch(animalData.kind)
                {
                    case 0:
                    case 1:
                    {
                        // Kind 3 also stores stage 0 as young; animalData is the same object as
                        // a.data.
                        animalData.kind = 1;
                        AppContext.loadZone3YoungImages();
                        
                        Frame h1 = new Frame(-14, -9);
                        h1.image = AppContext.zone3YoungLegs1;
                        h1.flippedImage = AppContext.zone3YoungLegs1Flipped;

                        Frame h2 = new Frame(-14, -9);
                        h2.image = AppContext.zone3YoungLegs2;
                        h2.flippedImage = AppContext.zone3YoungLegs2Flipped;

                        action = new Action((byte) 4, new Frame[]{h1, h2}, 5);
                        action.cooldownMs = 200;
                        a.addAction(action);
                        
                        Frame h3 = new Frame(9, -19);
                        h3.image = AppContext.zone3YoungTail1;
                        h3.flippedImage = AppContext.zone3YoungTail1Flipped;

                        Frame h4 = new Frame(9, -19);
                        h4.image = AppContext.zone3YoungTail2;
                        h4.flippedImage = AppContext.zone3YoungTail2Flipped;

                        action = new Action((byte) 5, new Frame[]{h3, h4}, 10);
                        a.addAction(action);
                        
                        Frame h5 = new Frame(-13, -27);
                        h5.image = AppContext.zone3YoungHead;
                        h5.flippedImage = AppContext.zone3YoungHeadFlipped;

                        action = new Action((byte) 2, new Frame[]{h5}, 9);
                        a.addAction(action);
                        // Head and eat-head share frame h5, so both layers draw the same image.
                        action = new Action((byte) 3, new Frame[]{h5}, 9);
                        a.addAction(action);
                        
                        Frame h6 = new Frame(-26, -35);
                        h6.image = AppContext.zone3YoungStand1;
                        h6.flippedImage = AppContext.zone3YoungStand1Flipped;

                        Frame h7 = new Frame(-26, -35);
                        h7.image = AppContext.zone3YoungStand2;
                        h7.flippedImage = AppContext.zone3YoungStand2Flipped;
                        
                        action = new Action((byte) 0, new Frame[]{h6, h7}, 1);
                        a.addAction(action);
                        
                        Frame h8 = new Frame(-27, -34);
                        h8.image = AppContext.zone3YoungEat1;
                        h8.flippedImage = AppContext.zone3YoungEat1Flipped;
                        
                        Frame h9 = new Frame(-27, -33);
                        h9.image = AppContext.zone3YoungEat2;
                        h9.flippedImage = AppContext.zone3YoungEat2Flipped;
                        
                        action = new Action((byte) 1, new Frame[]{h8, h9}, 1);
                        a.addAction(action);
                        break;
                    }
                        
                    case 2:                        
                        if(animalData.sex == 0)
                        {
                            AppContext.loadZone3AdultMaleImages();

                            Frame l1 = new Frame(20, -37);
                            l1.image = AppContext.zone3AdultTail1;
                            l1.flippedImage = AppContext.zone3AdultTail1Flipped;
                            
                            Frame l2 = new Frame(19, -36);
                            l2.image = AppContext.zone3AdultTail2;
                            l2.flippedImage = AppContext.zone3AdultTail2Flipped;
                            
                            action = new Action((byte) 5, new Frame[]{l1, l2}, 8);
                            a.addAction(action);

                            Frame l3 = new Frame(-19, -24);
                            l3.image = AppContext.zone3AdultMaleLegs1;
                            l3.flippedImage = AppContext.zone3AdultMaleLegs1Flipped;
                            
                            Frame l4 = new Frame(-19, -24);
                            l4.image = AppContext.zone3AdultMaleLegs2;
                            l4.flippedImage = AppContext.zone3AdultMaleLegs2Flipped;
                            
                            action = new Action((byte) 4, new Frame[]{l3, l4}, 6);
                            a.addAction(action);
                            
                            Frame l5 = new Frame(-21, -46);
                            l5.image = AppContext.zone3AdultMaleHead;
                            l5.flippedImage = AppContext.zone3AdultMaleHeadFlipped;
                            
                            // Kind 3 adults share one head frame between the eat-head and head
                            // layers.
                            action = new Action((byte) 3, new Frame[]{l5}, 5);
                            a.addAction(action);

                            action = new Action((byte) 2, new Frame[]{l5}, 5);
                            a.addAction(action);

                            Frame l6 = new Frame(-41, -58);
                            l6.image = AppContext.zone3AdultMaleStand1;
                            l6.flippedImage = AppContext.zone3AdultMaleStand1Flipped;
                            
                            Frame l7 = new Frame(-39, -59);
                            l7.image = AppContext.zone3AdultMaleStand2;
                            l7.flippedImage = AppContext.zone3AdultMaleStand2Flipped;
                            
                            action = new Action((byte) 0, new Frame[]{l6, l7}, 1);
                            a.addAction(action);

                            Frame l8 = new Frame(-39, -54);
                            l8.image = AppContext.zone3AdultMaleEat1;
                            l8.flippedImage = AppContext.zone3AdultMaleEat1Flipped;
                            
                            Frame l9 = new Frame(-43, -52);
                            l9.image = AppContext.zone3AdultMaleEat2;
                            l9.flippedImage = AppContext.zone3AdultMaleEat2Flipped;
                            
                            action = new Action((byte) 1, new Frame[]{l8, l9}, 1);
                            a.addAction(action);
                        }
                        else
                        {
                            AppContext.loadZone3AdultFemaleImages();

                            Frame k1 = new Frame(21, -38);
                            k1.image = AppContext.zone3AdultTail1;
                            k1.flippedImage = AppContext.zone3AdultTail1Flipped;
                            
                            Frame k2 = new Frame(22, -37);
                            k2.image = AppContext.zone3AdultTail2;
                            k2.flippedImage = AppContext.zone3AdultTail2Flipped;
                            
                            action = new Action((byte) 5, new Frame[]{k1, k2}, 8);
                            a.addAction(action);

                            Frame k3 = new Frame(-19, -24);
                            k3.image = AppContext.zone3AdultFemaleLegs1;
                            k3.flippedImage = AppContext.zone3AdultFemaleLegs1Flipped;
                            
                            Frame k4 = new Frame(-19, -24);
                            k4.image = AppContext.zone3AdultFemaleLegs2;
                            k4.flippedImage = AppContext.zone3AdultFemaleLegs2Flipped;
                            
                            action = new Action((byte) 4, new Frame[]{k3, k4}, 6);
                            a.addAction(action);

                            Frame k5 = new Frame(-22, -45);
                            k5.image = AppContext.zone3AdultFemaleHead;
                            k5.flippedImage = AppContext.zone3AdultFemaleHeadFlipped;
                            
                            action = new Action((byte) 3, new Frame[]{k5}, 5);
                            a.addAction(action);

                            action = new Action((byte) 2, new Frame[]{k5}, 5);
                            a.addAction(action);

                            Frame k6 = new Frame(-39, -59);
                            k6.image = AppContext.zone3AdultFemaleStand1;
                            k6.flippedImage = AppContext.zone3AdultFemaleStand1Flipped;
                            
                            Frame k7 = new Frame(-39, -58);
                            k7.image = AppContext.zone3AdultFemaleStand2;
                            k7.flippedImage = AppContext.zone3AdultFemaleStand2Flipped;
                            
                            action = new Action((byte) 0, new Frame[]{k6, k7}, 1);
                            a.addAction(action);

                            Frame k8 = new Frame(-39, -54);
                            k8.image = AppContext.zone3AdultFemaleEat1;
                            k8.flippedImage = AppContext.zone3AdultFemaleEat1Flipped;

                            Frame k9 = new Frame(-43, -51);
                            k9.image = AppContext.zone3AdultFemaleEat2;
                            k9.flippedImage = AppContext.zone3AdultFemaleEat2Flipped;
                            
                            action = new Action((byte) 1, new Frame[]{k8, k9}, 1);
                            a.addAction(action);
                        }
                        break;
                }
                break;
        }

         //--- order actions by priority
        Vector animalActions = a.actions;
        // Sorts by ascending priority: after each outer pass the slot at i holds the highest
        // priority of slots 0..i, so priorities [9, 8, 15, 1] become [1, 8, 9, 15].
        if(animalActions != null)
        {
            Action actionI, actionK;
            for(int i=animalActions.size()-1; i>0; i--)
                for(int j=i-1; j>=0; j--)
                {
                    actionI = (Action) animalActions.elementAt(i); 
                    actionK = (Action) animalActions.elementAt(j);
                    if(actionI.priority < actionK.priority)
                    {
                        animalActions.setElementAt(actionK, i);
                        animalActions.setElementAt(actionI, j);
                    }                    
                }        
        }

        return a;
    }
    
    /**
     * The kind is the id divided by 10000 with integer division, so id 20015 gives 2.
     */
    public final int getKind()
    {
        return this.data.id/10000;
    }

    /**
     * After the base label, draws the nickname in a framed box 10 px below the animal, then
     * restores the previous clip.
     */
    public final void paintLabel(boolean highlighted)
    {
        super.paintLabel(highlighted);
        //--- custom nickname
        if(data.nickname == null || data.nickname.length() <= 0) return;
        
        // Drawing a nickname also discards any speech bubble.
        speechBubble = null;
        
        // The box is as wide as the text plus a margin on each side, and 20 px high.
        int w = AppContext.textFont.measureWidth(data.nickname) + 2*UiPainter.edgeMargin;
        int h = 10*2;
        int centerX = x, centerY = y + 10;
                    
        int oldX = Display.graphics.getClipX();
        int oldY = Display.graphics.getClipY();
        int oldW = Display.graphics.getClipWidth();
        int oldH = Display.graphics.getClipHeight();
        // The clip is intersected with the box, so the fill and outlines cannot leave it; the
        // saved clip is restored at the end.
        Display.graphics.clipRect(centerX - (w>>1), centerY - (h>>1), w, h);
        Draw.drawFilledBox(centerX - (w>>1) + 2, centerY - (h>>1) + 2, w - 2, h, Display.graphics);
                    
        Display.graphics.setColor(0x000000);
        Draw.drawRoundBox(centerX - (w>>1), centerY - (h>>1), w, h, Display.graphics);
        Display.graphics.setColor(0x00FFFFFF);
        Draw.drawRoundBox(centerX - (w>>1) + 1, centerY - (h>>1) + 1, w - 2, h - 2, Display.graphics);
                    
        // The top of the text is placed half a glyph height above the centre, which centres it
        // vertically.
        AppContext.textFont.drawText(Display.graphics, data.nickname, centerX, centerY - (AppContext.textFont.getGlyphHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        Display.graphics.setClip(oldX, oldY, oldW, oldH);        
    }

    /**
     * Picks an image by kind (called zone here), stage and sex. Kinds 2 and 3 use the young image
     * for stages 0 and 1, any stage above 1 counts as adult, and an unknown kind gives null.
     */
    public static Image getIcon(int zone, byte kind, byte sex)
    {
        switch(zone)
        {
            case 1:
                switch(kind)
                {
                    case 0:
                        if(sex < 0) return AppContext.zone1EggUnknownSex;
                        return AppContext.zone1Egg;
                    case 1:
                        return AppContext.zone1YoungStand1;
                    default:
                        if(sex == 0) return AppContext.zone1AdultMaleStand2;
                        return AppContext.zone1AdultFemaleStand2;
                }
            case 2:
                switch(kind)
                {
                    case 0:
                    case 1:
                        return AppContext.zone2YoungStand2;
                    default:
                        if(sex == 0) return AppContext.zone2AdultMaleStand1;
                        return AppContext.zone2AdultFemaleStand2;
                }
            case 3:
                switch(kind)
                {
                    case 0:
                    case 1:
                        return AppContext.zone3YoungStand1;
                    default:
                        if(sex == 0) return AppContext.zone3AdultMaleStand2;
                        return AppContext.zone3AdultFemaleStand2;
                }
        }
        
        return null;
    }

    /**
     * product totals per animal kind
     */    
    public static int [] totalValues()
    {
        // Sums price times weight per kind into slots 0..2. Kind 1 uses grams; kinds 2 and 3 use
        // whole kilograms, so weight 2500 at price 40 adds 80. Sums are kept in int.
        int result [] = new int[3];
        
        if(FarmScene.animals != null) 
        {
            FarmAnimal a;
            for(int i=FarmScene.animals.size()-1; i>=0; i--)
            {
                a = (FarmAnimal) FarmScene.animals.elementAt(i);
                if(a.getKind() == 1)
                {
                    result[0] += a.data.price * a.data.weight;
                }
                else if(a.getKind() == 2)
                {
                    result[1] += a.data.price * (a.data.weight/1000);
                }
                else if(a.getKind() == 3)
                {
                    result[2] += a.data.price * (a.data.weight/1000);
                }
            }
        }
        
        return result;
    }

    /**
     * number of animals per kind
     */    
    public static int [] countAnimals()
    {
        // Counts scene animals per kind into slots 0..2; everything held by the barn is added to
        // the kind 1 count.
        int result [] = new int[3];
        
        if(FarmScene.animals != null) 
        {
            FarmAnimal a;
            for(int i=FarmScene.animals.size()-1; i>=0; i--)
            {
                a = (FarmAnimal) FarmScene.animals.elementAt(i);
                if(a.getKind() == 1)
                {
                    result[0]++;
                }
                else if(a.getKind() == 2)
                {
                    result[1]++;
                }
                else if(a.getKind() == 3)
                {
                    result[2]++;
                }
            }
        }

        if(FarmScene.barn != null && FarmScene.barn.animals != null)
            result[0] += FarmScene.barn.animals.size();
        return result;
    }
    
    /**
     * Each image is loaded only if still null, so repeated calls from the static block and
     * constructors cost only the path change, which later loads rely on.
     */
    private static void loadImages()
    {
        ResourceLoader2.setResourcePath("/barn.dat");
        if(FarmAnimal.heartImage == null) 
            FarmAnimal.heartImage = ResourceLoader2.loadImage(67);

        if(FarmAnimal.sparkleImage == null)
            FarmAnimal.sparkleImage = ResourceLoader2.loadImage(71);
        if(FarmAnimal.extraImage == null)
            FarmAnimal.extraImage = ResourceLoader2.loadImage(70);
    }
    
    /**
     * Reports whether a scene animal of the given kind and sex exists, at any stage; the scan
     * holds lock so it cannot overlap the hatch swap.
     */
    private static boolean hasAnimal(int kind, byte sex)
    {
        if(FarmScene.animals == null) return false;
        
        synchronized(lock)
        {
            FarmAnimal a;
            for(int i=FarmScene.animals.size()-1; i>=0; i--)
            {
                a = (FarmAnimal) FarmScene.animals.elementAt(i);
                if(a.getKind() == kind && a.data.sex == sex) return true;
            }
        }    

        return false;
    }
    
    /**
     * when no animal of the given kind, stage (and sex) is left,
     * release the matching image sets
     * 
     * @param kind
     * @param growth 0 egg, 1 young, 2 adult
     * @param sex
     */    
    public static void releaseUnusedImages(int kind, byte growth, byte sex)
    {
        // Counts matching animals: for growth 0 or 1 any animal of the kind counts, and for growth
        // 2 only those of the same sex. Images are released only when the count is zero.
        if(FarmScene.animals == null) return;
        
        //--- look up existing animal
        int count = 0;
        
        for(int i=FarmScene.animals.size()-1; i>=0; i--)
        {
            FarmAnimal a = (FarmAnimal) FarmScene.animals.elementAt(i);
            if(a.getKind() == kind
               && (growth == 2 && sex == a.data.sex || growth == 0 || growth == 1))
                count++;
        }
        
        // For example, a single young kind 1 animal blocks release of the kind 1 egg images, since
        // growth 0 matches every animal of that kind.
        if(count != 0) return;
        
        switch(kind)
        {
            case 1:
                switch(growth)
                {
                    case 0:
                        AppContext.releaseZone1EggImages();
                        break;
                    case 1:
                        AppContext.releaseZone1YoungImages();
                        break;
                    case 2:
                        if(sex == 0)
                        {
                            AppContext.releaseZone1AdultMaleImages();
                            // After releasing one sex's adult set, the shared adult set is
                            // reloaded when an animal of the other sex of that kind is still
                            // present.
                            if(hasAnimal(1, (byte) 1)) AppContext.reloadZone1AdultSharedImages();
                        }
                        else 
                        {
                            AppContext.releaseZone1AdultFemaleImages();
                            if(hasAnimal(1, (byte) 0)) AppContext.reloadZone1AdultSharedImages();
                        }
                        break;
                }
                break;
                
            case 2:
                switch(growth)
                {
                    case 0:
                    case 1:
                        // Kinds 2 and 3 use one young set for stages 0 and 1, matching create().
                        AppContext.releaseZone2YoungImages();
                        break;
                        
                    case 2:
                        if(sex == 0)
                        {
                            AppContext.releaseZone2AdultMaleImages();
                            if(hasAnimal(2, (byte) 1)) AppContext.reloadZone2AdultSharedImages();
                        }
                        else 
                        {
                            AppContext.releaseZone2AdultFemaleImages();
                            if(hasAnimal(2, (byte) 0)) AppContext.reloadZone2AdultSharedImages();
                        }
                        break;
                }
                break;
                
            case 3:
                switch(growth)
                {
                    case 0:
                    case 1:
                        AppContext.releaseZone3YoungImages();
                        break;
                        
                    case 2:
                        if(sex == 0)
                        {
                            AppContext.releaseZone3AdultMaleImages();
                            if(hasAnimal(3, (byte) 1)) AppContext.reloadZone3AdultSharedImages();
                        }
                        else 
                        {
                            AppContext.releaseZone3AdultFemaleImages();
                            if(hasAnimal(3, (byte) 0)) AppContext.reloadZone3AdultSharedImages();
                        }
                        break;
                }
                break;
        }
    }
}
