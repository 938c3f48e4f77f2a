/*
 * Plays the running MIDlet through Emulator: before each test the same canvas is put back on the
 * title, keys are pressed and waited on, and private fields are read by name. newGame and
 * meetMonster lead from the title into map 1 or a battle, and showsPicture checks a pixel of the
 * host display, waiting for the game loop to repaint it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

/**
 * Plays the game in MicroEmulator through its keys: the title, story, help, maps, status and battles.
 */
public class GameCanvasTest {
    /** The colour of pic.png, which every picture clip shows. */
    private static final int PICTURE = 0x6078a8;
    private Canvas canvas;

    @Before
    public void startGame() throws Exception {
        // The MIDlet is launched again only when it no longer shows the canvas, as after the test
        // that presses key 0.
        canvas = Emulator.start();
    }

    /** Starts a new game in that mode and reads through the prelude and scene 1 to level map 1. */
    private void newGame(int mode) throws Exception {
        // KEY_NUM0 + 3 is KEY_NUM3. The first FIRE turns the prelude to scene 1 and the second
        // leads to the map.
        Emulator.press(Canvas.KEY_NUM0 + mode);
        Emulator.press(canvas, Canvas.FIRE, 2);
        assertTrue(Emulator.shows(canvas, "MAP"));
    }

    /** Whether the host's screen shows pic.png at that point within a second: the game loop repaints it every 100 ms. */
    private boolean showsPicture(int x, int y) throws Exception {
        final int[] rgb = new int[1];
        // Polls 20 times at 50 ms, which is the one second, and stops early once the colour
        // matches; the mask drops alpha.
        for (int i = 0; i < 20 && (rgb[0] & 0xffffff) != PICTURE; i++) {
            Thread.sleep(50);
            final MutableImage screen = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
            // The display image can be null before the first paint.
            if (screen != null) {
                screen.getRGB(rgb, 0, 1, x, y, 1, 1);
            }
        }
        return (rgb[0] & 0xffffff) == PICTURE;
    }

    /** Starts a game in mode 1 and steps from the start down onto the monster of map 1 in that column. */
    private Object meetMonster(int column) throws Exception {
        newGame(1);
        // From the start at (1, 1), column - 1 presses reach x = column, and DOWN steps onto row
        // 2.
        Emulator.press(canvas, Canvas.RIGHT, column - 1);
        Emulator.press(canvas, Canvas.DOWN, 1);
        assertTrue(Emulator.shows(canvas, "BATTLE"));
        return Emulator.get(canvas, "monster");
    }

    private String storyLine(int i) throws Exception {
        return (String) ((Vector<?>) Emulator.get(canvas, "storyLines")).elementAt(i);
    }

    @Test
    public void startsOnTheTitleAndKey0EndsTheGame() throws Exception {
        assertEquals("GameCanvas", canvas.getClass().getName());
        assertTrue(Emulator.shows(canvas, "TITLE"));
        // the title layout's banner: info.ifo clip 0 at 96, 40 + 32
        assertTrue(showsPicture(100, 80));
        // Pressed without Emulator.press, whose settle needs the display of a running MIDlet; the
        // loop then waits up to 5 seconds for the MIDlet to go.
        Emulator.display().keyPressed(Canvas.KEY_NUM0);
        for (int i = 0; i < 50 && Emulator.shown(canvas); i++) {
            Thread.sleep(100);
        }
        assertFalse(Emulator.shown(canvas));
    }

    @Test
    public void aNewGameTellsTheStoryThenShowsLevelMap1() throws Exception {
        Emulator.press(Canvas.KEY_NUM1);
        assertTrue(Emulator.shows(canvas, "STORY"));
        assertTrue(storyLine(0).startsWith("Beneath the old palace"));
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertTrue(storyLine(0).startsWith("You are the last captain"));
        final Vector<?> lines = (Vector<?>) Emulator.get(canvas, "storyLines");
        final Font font = (Font) Emulator.get(canvas, "font");
        for (int i = 0; i < lines.size(); i++) {
            // 255 is the width of message box 0, which the story wraps to.
            assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 255);
            assertTrue(i == 0 || !((String) lines.elementAt(i)).startsWith(" "));
        }
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertTrue(Emulator.shows(canvas, "MAP"));
        assertEquals(1, Emulator.number(canvas, "heroX"));
        assertEquals(1, Emulator.number(canvas, "heroY"));
    }

    /**
     * The help text is section 0 in three pages, and FIRE on the last page returns to the title;
     * the about text is section 1, one page in centring mode 3.
     */
    @Test
    public void helpAndAboutTurnTheirPagesBackToTheTitle() throws Exception {
        Emulator.press(Canvas.KEY_POUND);
        final Object renderer = Emulator.get(canvas, "renderer");
        assertEquals(3, Emulator.number(renderer, "pageCount"));
        for (int page = 1; page <= 3; page++) {
            assertTrue(Emulator.shows(canvas, "TEXT"));
            assertEquals(page, Emulator.number(canvas, "page"));
            Emulator.press(canvas, Canvas.FIRE, 1);
        }
        assertTrue(Emulator.shows(canvas, "TITLE"));
        Emulator.press(Canvas.KEY_STAR);
        assertEquals(3, Emulator.number(renderer, "mode"));
        assertEquals(1, Emulator.number(renderer, "pageCount"));
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertTrue(Emulator.shows(canvas, "TITLE"));
    }

    @Test
    public void theExitsLeadDownThroughTheMapsToTheEnding() throws Exception {
        newGame(1);
        // 17 presses from x 1 reach x 18 on the 20-wide map 1.
        Emulator.press(canvas, Canvas.RIGHT, 17);
        // the view has scrolled to the map's right edge: its wall stands in the last screen column
        assertTrue(showsPicture(316, 36));
        Emulator.press(canvas, Canvas.DOWN, 9);
        assertTrue(Emulator.shows(canvas, "STORY"));
        assertTrue(storyLine(0).startsWith("The stairs wind down"));
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertTrue(Emulator.shows(canvas, "MAP"));
        assertEquals(2, Emulator.number(canvas, "level"));
        final Object layout = Emulator.get(canvas, "layout");
        assertEquals(8, Emulator.number(layout, "columnCount"));
        assertEquals(6, Emulator.number(layout, "rowCount"));
        // From map 2's start at (1, 1), 5 presses right and 3 down reach its exit at (6, 4); there
        // is no map 3, so the ending follows.
        Emulator.press(canvas, Canvas.RIGHT, 5);
        Emulator.press(canvas, Canvas.DOWN, 3);
        assertTrue(Emulator.shows(canvas, "ENDING"));
        assertEquals(4, Emulator.number(Emulator.get(canvas, "renderer"), "mode"));
        Emulator.press(Canvas.KEY_NUM7);
        assertTrue(Emulator.shows(canvas, "TITLE"));
    }

    @Test
    public void movesStopAtWallsAndAtTheMapsEdge() throws Exception {
        newGame(1);
        // Both blocked moves leave the hero in place: a wall at row 0 stops UP, and the map's edge
        // stops the second LEFT at x 0.
        Emulator.press(canvas, Canvas.UP, 1);
        assertEquals(1, Emulator.number(canvas, "heroY"));
        // an opening in the left wall, at the map's edge
        Emulator.press(canvas, Canvas.LEFT, 2);
        assertEquals(0, Emulator.number(canvas, "heroX"));
        assertEquals(1, Emulator.number(canvas, "heroY"));
    }

    @Test
    public void anAwardAddsFundsAndLevelsThatTheStatusScreenShows() throws Exception {
        newGame(3);
        Emulator.press(canvas, Canvas.DOWN, 1);
        final Object state = Emulator.get(canvas, "state");
        // award 1: 200 funds and 1 level, whose level-up adds 25 * (3 - 1) funds in game mode 3
        assertEquals(1250, Emulator.number(state, "funds"));
        assertEquals(2, Emulator.number(state, "level"));
        assertEquals(60, Emulator.number(state, "population"));
        Emulator.press(Canvas.KEY_STAR);
        assertTrue(Emulator.shows(canvas, "STATUS"));
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertTrue(Emulator.shows(canvas, "MAP"));
        // the award is taken once
        Emulator.press(canvas, Canvas.UP, 1);
        Emulator.press(canvas, Canvas.DOWN, 1);
        assertEquals(1250, Emulator.number(state, "funds"));
    }

    @Test
    public void aBattleWonGrantsTheCellsAwardAndClearsTheCell() throws Exception {
        assertEquals(3, Emulator.number(meetMonster(2), "hp"));
        // monster 1 never dodges, and each strike takes one hp
        Emulator.press(canvas, Canvas.FIRE, 3);
        assertTrue(Emulator.shows(canvas, "MAP"));
        final Object state = Emulator.get(canvas, "state");
        assertEquals(1500, Emulator.number(state, "funds"));
        // Map 1 is 20 cells wide, so the monster at (2, 2) is index 2 * 20 + 2.
        final byte[] cell = ((byte[][]) Emulator.get(canvas, "cells"))[2 * 20 + 2];
        assertEquals(0, cell[1]);
        assertEquals(0, cell[2]);
    }

    @Test
    public void aDodgeLeavesTheMonstersHpAndPlaysAnotherEffectThanAHit() throws Exception {
        final Object monster = meetMonster(2);
        // A dexterity of 128 forces a dodge and 0 forces a hit; 24 and 20 are the first frames of
        // effect rows 1 and 0.
        Emulator.set(monster, "dexterity", 128);
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertEquals(3, Emulator.number(monster, "hp"));
        assertEquals(24, Emulator.number(canvas, "frame"));
        Emulator.set(monster, "dexterity", 0);
        Emulator.press(canvas, Canvas.FIRE, 1);
        assertEquals(2, Emulator.number(monster, "hp"));
        assertEquals(20, Emulator.number(canvas, "frame"));
        // the effect's four frames play one a step, then it ends
        Thread.sleep(1000);
        assertNull(Emulator.get(canvas, "effect"));
        assertEquals(23, Emulator.number(canvas, "frame"));
    }

    @Test
    public void theMonstersClockTakesTheFundsUntilTheGameIsOver() throws Exception {
        // The monster in column 3 is monster 2; the test waits up to 10 seconds for its clock to
        // take 1000 funds in three strikes of 400.
        meetMonster(3);
        for (int i = 0; i < 100 && !Emulator.shows(canvas, "TITLE"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.shows(canvas, "TITLE"));
        // monster 2 strikes for 400 of the 1000 funds
        assertEquals(0, Emulator.number(Emulator.get(canvas, "state"), "funds"));
        assertEquals(3, Emulator.number(canvas, "strikes"));
        // the clock restarted after each strike
        assertEquals(177, Emulator.number(Emulator.get(canvas, "clock"), "counter"));
    }
}
