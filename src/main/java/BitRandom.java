/*
 * Subclass of Random that exposes the protected next(bits) generator publicly.
 */
import java.util.Random;

public final class BitRandom extends Random {
    public final int nextBits(int bits) {
        return next(bits);
    }
}
