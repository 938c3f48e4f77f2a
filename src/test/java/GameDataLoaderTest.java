/*
 * Checks GameDataLoader against the shipped data: monster records, map cells with the MapInfo they
 * set, and the award, box, picture, effect, layout and story tables.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reads each table of the shipped data files through GameDataLoader.
 */
public class GameDataLoaderTest {
    private final GameDataLoader loader = new GameDataLoader();

    @Test
    public void monstersPastTheCountAreEmpty() {
        final Battle monster = loader.getMonster(2);
        // The fields in order: n, hp, atk, def, no, ag, dexterity.
        assertArrayEquals(new int[] {2, 6, 400, 1, 11, 12, 32},
                new int[] {monster.n, monster.hp, monster.atk, monster.def, monster.no, monster.ag, monster.dexterity});
        // A number past the count gives a monster with 0 hp, not null.
        assertEquals(0, loader.getMonster(3).hp);
    }

    @Test
    public void mapsFollowEachOtherAndEndAtTheCount() {
        // getMap fills MapInfo as it loads, so MapInfo is read after the call.
        final byte[][] cells = loader.getMap(2);
        assertArrayEquals(new int[] {8, 6, 1, 1, 6, 4},
                new int[] {MapInfo.width, MapInfo.height, MapInfo.startX, MapInfo.startY, MapInfo.exitX, MapInfo.exitY});
        // Cell (3, 3) of the 8-wide map 2 is floor, with monster 2 and award 1.
        assertArrayEquals(new byte[] {0, 2, 1}, cells[3 * 8 + 3]);
        assertArrayEquals(new byte[] {1, 0, 0}, cells[0]);
        assertNull(loader.getMap(3));
    }

    @Test
    public void tablesLayoutsAndStoryTexts() {
        // Row 1 holds award number 2.
        assertArrayEquals(new int[] {500, 0}, loader.loadAwards()[1]);
        assertArrayEquals(new short[] {32, 24, 255, 192, 16, 24, 72}, loader.loadMsgBoxes()[0]);
        assertArrayEquals(new short[] {0, 0, 64, 64}, loader.loadPicInfos()[11]);
        assertArrayEquals(new short[] {24, 25, 26, 27}, loader.loadEffects()[1]);
        // title entry 0: info.ifo clip 0 at 96, 40 moved down 32
        final int[][] title = loader.loadMainMap();
        // The columns follow the seven layout rows: source x, y, width, height, destination x, y,
        // transform.
        assertArrayEquals(new int[] {0, 0, 128, 24, 96, 72, 0},
                new int[] {title[0][0], title[1][0], title[2][0], title[3][0], title[4][0], title[5][0], title[6][0]});
        final int[][] battle = loader.loadVs60Map();
        assertArrayEquals(new int[] {96, 8, 24, 5}, new int[] {battle[2][1], battle[3][1], battle[5][1], battle[6][1]});
        assertEquals(112, loader.loadStatusMap()[4][1]);
        assertTrue(loader.loadPrelude().startsWith("Beneath the old palace"));
        assertTrue(loader.loadScene1().startsWith("You are the last captain"));
        assertTrue(loader.loadDropScene().startsWith("The stairs wind down"));
    }
}
