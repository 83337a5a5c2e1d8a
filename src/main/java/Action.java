// Action groups a set of animation frames with timing

public final class Action {

    /** Action type identifier. */
    public byte kind;

    /** Array of animation frames for this action. */
    public Frame[] frames;

    /** Paint priority: FarmAnimal sorts an animal's actions by it. */
    public int priority;

    /** Whether this action is currently running. */
    public boolean active;

    /** Current frame index into the frames array. */
    public int frameIndex;

    /** Timestamp of the last frame advance. */
    private long lastTime;

    /** Milliseconds between frame advances. */
    public long cooldownMs;

    /** Frames advance only while both this and active are set. */
    public boolean enabled;

    /**
     * This form leaves frames null, so tick must not run until frames is assigned, or
     * frames.length throws.
     */
    public Action() {
        this.active = true;
        this.cooldownMs = 300L;
        this.enabled = true;
    }

    /**
     * priority is the paint priority, not a frame count; tick wraps on frames.length.
     */
    public Action(byte kind, Frame[] frames, int priority) {
        this.active = true;
        this.cooldownMs = 300L;
        this.enabled = true;
        this.kind = kind;
        this.frames = frames;
        this.priority = priority;
        // lastTime is backdated by GameUtils.nextRandom(400) milliseconds, so actions created at
        // the same moment do not all change frame together.
        this.lastTime = System.currentTimeMillis() - GameUtils.nextRandom(400);
    }

    /** Advances the frame index when the interval has elapsed; wraps to frame 0. */
    public final void tick() {
        if (active && enabled) {
            long currentTime = System.currentTimeMillis();
            // The test is strictly greater: with the default 300, a frame advances on the first
            // tick at least 301 ms after the last advance, and never more than one frame per call
            // however long the gap.
            if (currentTime - lastTime > cooldownMs) {
                lastTime = currentTime;
                frameIndex++;
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }
            }
        }
    }
}
