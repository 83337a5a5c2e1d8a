// Action groups a set of animation frames with timing

public final class Action {

    /** Action type identifier. */
    public byte type;

    /** Array of animation frames for this action. */
    public Frame[] frames;

    /** Frame count passed to the constructor. */
    public int frameCount;

    /** Whether this action is currently running. */
    public boolean running;

    /** Current frame index into the frames array. */
    public int frameIndex;

    /** Timestamp of the last frame advance. */
    private long lastTime;

    /** Milliseconds between frame advances. */
    public long interval;

    /** Frames advance only while both this and running are set. */
    public boolean enabled;

    /**
     * This form leaves frames null, so tick must not run until frames is assigned, or
     * frames.length throws.
     */
    public Action() {
        this.running = true;
        this.interval = 300L;
        this.enabled = true;
    }

    /**
     * count is only stored in frameCount; tick wraps on frames.length instead.
     */
    public Action(byte actionType, Frame[] frames, int count) {
        this.running = true;
        this.interval = 300L;
        this.enabled = true;
        this.type = actionType;
        this.frames = frames;
        this.frameCount = count;
        // lastTime is backdated by GameUtils.nextRandom(400) milliseconds, so actions created at
        // the same moment do not all change frame together.
        this.lastTime = System.currentTimeMillis() - GameUtils.nextRandom(400);
    }

    /** Advances the frame index when the interval has elapsed; wraps to frame 0. */
    public final void tick() {
        if (running && enabled) {
            long currentTime = System.currentTimeMillis();
            // The test is strictly greater: with the default 300, a frame advances on the first
            // tick at least 301 ms after the last advance, and never more than one frame per call
            // however long the gap.
            if (currentTime - lastTime > interval) {
                lastTime = currentTime;
                frameIndex++;
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }
            }
        }
    }
}
