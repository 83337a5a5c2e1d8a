/**
 * Hands out slot numbers 0 to 2 in random order with no repeats until each has been given once,
 * then starts over. A byte per slot marks it as taken, and freeCount tracks how many slots are
 * left, so the random pick indexes only among free slots.
 */
public final class ShuffleBag {
    private byte[] used;
    private int size;
    private int freeCount;

    public ShuffleBag(int count) {
        // The size is fixed at 3 here.
        this.size = 3;
        this.used = new byte[3];
        this.freeCount = 3;
    }

    // Picks a random unused slot; the last free slot is handed out without marking it and all slots are released.
    public final int allocate() {
        if(this.freeCount > 1) {
            int pick = GameUtils.nextRandom(this.freeCount);
            int seen = 0;
            for(int i = 0; i < this.size; ++i) {
                // seen counts only free slots, so the pick-th free slot is the one taken. Example:
                // used {1,0,0} with pick 1 skips slot 1 and returns slot 2.
                if(this.used[i] == 0 && seen++ == pick) {
                    this.used[i] = 1;
                    --this.freeCount;
                    return i;
                }
            }

            return 0;
        }

        int result = 0;
        for(int i = 0; i < this.size; ++i) {
            if(this.used[i] == 0) {
                result = i;
                break;
            }
        }

        for(int i = 0; i < this.size; ++i) {
            this.used[i] = 0;
        }

        this.freeCount = this.size;
        return result;
    }
}
