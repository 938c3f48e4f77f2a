/*
 * Checks the rules under the map and battles without an emulator: how ScreenLayout fits the view,
 * GameState's floor at zero, DelayTimer's restart delays, CyclicIterator's wrap flag, and Md5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that the map and the battle rest on, and Md5.
 */
public class GameRulesTest {
    @Test
    public void theViewFitsMapsLargerAndSmallerThanTheScreen() {
        final ScreenLayout layout = new ScreenLayout();
        // A map larger than the screen gets the screen's count, 14 across 320 or 10 down 240; a
        // smaller map keeps its own size.
        assertEquals(14, layout.scaleToFit(320, 24, 20));
        assertEquals(10, layout.scaleToFit(240, 24, 12));
        assertEquals(8, layout.scaleToFit(320, 24, 8));
        assertEquals(6, layout.scaleToFit(240, 24, 6));
    }

    @Test
    public void spendingStopsAtZero() {
        final GameState state = new GameState();
        // Spending more than is held leaves 0, not a negative amount.
        state.spendFunds(5000);
        state.spendFood(1);
        state.spendWood(1);
        assertEquals(0, state.funds);
        assertEquals(0, state.food);
        assertEquals(0, state.wood);
    }

    @Test
    public void theClockRestartsWithTheDelayOfItsMode() {
        final DelayTimer cycling = new DelayTimer(10, true, 1);
        // In mode 1, the first tick after each restart is startValue less 12, 16, then 8 for
        // strike counts 1 to 3; in mode 0, a stopped clock gives startValue less 16 after strike
        // 1.
        assertEquals(167, cycling.tick());
        final int[] delays = {12, 16, 8};
        for (int strikes = 1; strikes <= 3; strikes++) {
            cycling.setRunning(false, strikes);
            cycling.setRunning(true, strikes);
            assertEquals(DelayTimer.startValue - delays[strikes - 1], cycling.tick());
        }
        final DelayTimer steady = new DelayTimer(10, true, 0);
        steady.setRunning(false, 1);
        assertEquals(DelayTimer.startValue - 16, steady.tick());
    }

    @Test
    public void theIteratorWrapsOnItsLastValueAndStartsOver() {
        // wrapped turns true just as the last value is returned and false again on the next call.
        final CyclicIterator frames = new CyclicIterator(new int[] {4, 5, 6});
        assertEquals(4, frames.next());
        assertEquals(5, frames.next());
        assertFalse(frames.wrapped);
        assertEquals(6, frames.next());
        assertTrue(frames.wrapped);
        assertEquals(4, frames.next());
        assertFalse(frames.wrapped);
    }

    @Test
    public void md5GivesTheKnownDigests() {
        // The empty string, "abc" and eighty digits have well-known MD5 digests.
        final Md5 md5 = new Md5();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.digest(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.digest("abc"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5.digest("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
