/**
 * Counts a value down from startValue by a per-instance decrement on each tick, returning the new
 * count. Stopping it through setRunning rewinds the count to startValue and picks the decrement
 * that later ticks use.
 */
public final class DelayTimer {
    public static int startValue = 177;
    public static int restartValue = 73;
    public int shortDelay = 8;
    public int mediumDelay = 12;
    public int longDelay = 16;
    public int counter;
    public boolean running;
    public static int minStep = 5;
    public static int maxStep = 69;
    public static int stepLimit = 30;
    private int decrement;
    public boolean expired;
    private int mode;

    public DelayTimer(int decrement, boolean running, int mode) {
        this.decrement = decrement;
        this.counter = startValue;
        this.running = running;
        this.mode = mode;
    }

    public final int tick() {
        return this.counter -= this.decrement;
    }

    public final void setRunning(boolean running, int step) {
        this.running = running;
        if(!running) {
            this.counter = startValue;
            // Mode 1 picks the decrement from the step: step 7 gives 7 % 3 = 1, so 12. A negative
            // step gives a negative remainder and falls to longDelay.
            if(mode == 1) {
                this.decrement = pickDelay(step % 3);
            } else
                this.decrement = this.longDelay;
        }
    }

    private int pickDelay(int index) {
        switch(index) {
            case 0:
                return shortDelay;
            case 1:
                return mediumDelay;
            case 2:
                return longDelay;
            default:
                return longDelay;
        }
    }
}
