/*
 * Runs the whole game on one canvas: the constructor loads every table and the sheet image,
 * startGameThread starts run, and run calls step, repaints and sleeps 100 ms in a loop. keyPressed
 * moves between screens by setting screen, and paint draws whichever screen is set. In the battle
 * screen, step also plays the strike effect and counts down the monster's clock. keyPressed and
 * step are both synchronized and share screen, the hero's cell, the monster and the clock, so a
 * key is never handled halfway through a step. The map, hero position and layout change only
 * through loadLevel, which reads MapInfo after GameDataLoader.getMap has filled it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: its loop steps, draws and keys every part of the game.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds the game mode picked on the title, 1 to 3 from keys 1 to 3; it starts at 1 and is
     * public and static instead of being held in GameState.
     */
    public static int gameMode = 1;
    /**
     * Values of screen; step, keyPressed and paint each switch on it.
     */
    private static final int TITLE = 0;
    private static final int STORY = 1;
    private static final int TEXT = 2;
    private static final int ENDING = 3;
    private static final int MAP = 4;
    private static final int STATUS = 5;
    private static final int BATTLE = 6;
    private MinatourMain midlet;
    private GameDataLoader loader;
    private GameState state;
    private BitRandom random;
    private TextRenderer renderer;
    private Font font;
    /**
     * Sheet from which every drawRegion call cuts its clips; if loading fails, only a message is
     * printed and pic stays null.
     */
    private Image pic;
    /**
     * Row n - 1 belongs to award number n: column 0 adds funds and column 1 adds levels.
     */
    private int[][] awards;
    /**
     * Each row is x, y, width, height, then red, green, blue; row 0 frames the story and row 1 the
     * help, about and ending text.
     */
    private short[][] msgBoxes;
    /**
     * Row n is the x, y, width and height in pic of picture number n.
     */
    private short[][] picInfos;
    /**
     * Row 0 holds a hit's effect frames and row 1 a dodge's; strike uses only the first four of
     * each.
     */
    private short[][] effects;
    private int[][] mainMap;
    private int[][] vs60Map;
    private int[][] statusMap;
    /**
     * Starts at 0, which is TITLE.
     */
    private int screen;
    /**
     * Part 0 is the prelude, and FIRE on it leads to scene 1; FIRE on any other part leads to the
     * map.
     */
    private int story;
    private Vector storyLines = new Vector();
    private int page;
    private int level;
    /**
     * Row-major, MapInfo.width cells to a row; in each cell, [0] is a wall picture (0 for floor),
     * [1] a monster number and [2] an award number, both 0 for none.
     */
    private byte[][] cells;
    private ScreenLayout layout;
    private int heroX;
    private int heroY;
    /**
     * The array the hero stands on, shared with cells, so grant and strike clear awards and
     * monsters in the map itself.
     */
    private byte[] cell;
    private Battle monster;
    private DelayTimer clock;
    /**
     * Counts the monster's strikes in the current battle; the clock's restart delay depends on it.
     */
    private int strikes;
    private CyclicIterator effect;
    /**
     * Keeps the last frame after effect is cleared.
     */
    private int frame;

    public GameCanvas(MinatourMain midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        loader = new GameDataLoader();
        state = new GameState();
        random = new BitRandom();
        font = Font.getDefaultFont();
        renderer = new TextRenderer(font.getHeight());
        try {
            pic = Image.createImage("/pic.png");
        } catch (final Exception e) {
            System.out.println("load pic error.");
        }
        awards = loader.loadAwards();
        msgBoxes = loader.loadMsgBoxes();
        picInfos = loader.loadPicInfos();
        effects = loader.loadEffects();
        mainMap = loader.loadMainMap();
        vs60Map = loader.loadVs60Map();
        statusMap = loader.loadStatusMap();
    }

    public final void startGameThread() {
        new Thread(this).start();
    }

    /**
     * serviceRepaints waits for paint to finish, so each step is drawn before the next; the loop
     * ends only when the thread is interrupted during its sleep.
     */
    public final void run() {
        while (true) {
            step();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Of all screens, only a battle does timed work here.
     */
    private synchronized void step() {
        if (screen != BATTLE) {
            return;
        }
        // An effect of frames 20 to 23 starts on 20 in strike; the next three steps give 21, 22
        // and 23, which sets wrapped, and the step after that drops the effect.
        if (effect != null) {
            if (effect.wrapped) {
                effect = null;
            } else {
                frame = effect.next();
            }
        }
        // Stopping and then starting with the new count restarts the countdown. With 1000 funds
        // and an attack of 400, funds go to 600, then 200, then 0, since spendFunds stops at zero,
        // and the third strike ends the game.
        if (clock.tick() <= 0) {
            state.spendFunds(monster.atk);
            clock.setRunning(false, ++strikes);
            clock.setRunning(true, strikes);
            if (state.funds == 0) {
                screen = TITLE;
            }
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        final int action = getGameAction(keyCode);
        switch (screen) {
            case TITLE:
                // KEY_NUM0 to KEY_NUM9 are consecutive codes, so KEY_NUM3 - KEY_NUM0 gives mode 3;
                // the new GameState is made after the mode is set.
                if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3) {
                    gameMode = keyCode - KEY_NUM0;
                    state = new GameState();
                    // When there is no map 1, loadLevel has already shown the ending, so no story
                    // is shown.
                    if (loadLevel(1)) {
                        showStory(0, loader.loadPrelude());
                    }
                } else if (keyCode == KEY_POUND) {
                    showText(0, 2, TEXT);
                } else if (keyCode == KEY_STAR) {
                    showText(1, 3, TEXT);
                } else if (keyCode == KEY_NUM0) {
                    midlet.destroyApp(true);
                }
                break;
            case STORY:
                if (action == FIRE) {
                    if (story == 0) {
                        showStory(1, loader.loadScene1());
                    } else {
                        screen = MAP;
                    }
                }
                break;
            case TEXT:
                // page grows only on FIRE; with 3 pages, FIRE on page 3 makes it 4 and returns to
                // the title.
                if (action == FIRE && ++page > renderer.pageCount) {
                    screen = TITLE;
                }
                break;
            // Any key leaves the ending or the status screen.
            case ENDING:
                screen = TITLE;
                break;
            case STATUS:
                screen = MAP;
                break;
            case MAP:
                if (keyCode == KEY_STAR) {
                    screen = STATUS;
                } else if (action == UP) {
                    move(0, -1);
                } else if (action == DOWN) {
                    move(0, 1);
                } else if (action == LEFT) {
                    move(-1, 0);
                } else if (action == RIGHT) {
                    move(1, 0);
                }
                break;
            case BATTLE:
                if (action == FIRE) {
                    strike();
                }
                break;
        }
    }

    /**
     * getMap returns null past the last map; the ending text then replaces the level and false
     * tells the caller to show nothing else.
     */
    private boolean loadLevel(int n) {
        level = n;
        cells = loader.getMap(n);
        if (cells == null) {
            showText(4, 4, ENDING);
            return false;
        }
        // A new layout for each level, since its column and row counts follow the loaded map's
        // size.
        layout = new ScreenLayout();
        heroX = MapInfo.startX;
        heroY = MapInfo.startY;
        return true;
    }

    /**
     * Wraps greedily: end marks the space after the words already on the line, and next marks the
     * end of the following word. For "aa bb cc" in a box that fits only "aa bb", "aa bb" fits, "aa
     * bb cc" is too wide, so "aa bb" is emitted and "cc" starts the next line. A single word wider
     * than the box stays on its own line, because end > start fails for it. start = end + 1 skips
     * the space, so no later line starts with one.
     */
    private void showStory(int part, String text) {
        story = part;
        storyLines.removeAllElements();
        text = text.trim();
        int start = 0;
        int end = 0;
        // wrap word by word to the width of message box 0
        while (end < text.length()) {
            int next = text.indexOf(' ', end + 1);
            if (next < 0) {
                next = text.length();
            }
            if (end > start && font.stringWidth(text.substring(start, next)) > msgBoxes[0][2]) {
                storyLines.addElement(text.substring(start, end));
                start = end + 1;
            }
            end = next;
        }
        storyLines.addElement(text.substring(start));
        screen = STORY;
    }

    /**
     * The text is wrapped and paged to box 1's width and height; next is TEXT or ENDING.
     */
    private void showText(int section, int mode, int next) {
        renderer.reset();
        renderer.load("/text.txt", section, font, mode, msgBoxes[1][2], msgBoxes[1][3]);
        page = 1;
        screen = next;
    }

    /**
     * The bounds check runs before the cell index is computed, so x and y index cells only when
     * they are inside the map.
     */
    private void move(int dx, int dy) {
        final int x = heroX + dx;
        final int y = heroY + dy;
        if (x < 0 || y < 0 || x >= MapInfo.width || y >= MapInfo.height || cells[y * MapInfo.width + x][0] != 0) {
            return;
        }
        heroX = x;
        heroY = y;
        cell = cells[y * MapInfo.width + x];
        // The hero already stands on the monster's cell, but its award is not granted until the
        // battle is won.
        if (cell[1] != 0) {
            monster = loader.getMonster(cell[1]);
            clock = new DelayTimer(monster.ag, true, 1);
            strikes = 0;
            effect = null;
            screen = BATTLE;
            return;
        }
        // The award is taken before the exit check, so an award on the exit cell is still granted.
        grant();
        if (x == MapInfo.exitX && y == MapInfo.exitY && loadLevel(level + 1)) {
            showStory(2, loader.loadDropScene());
        }
    }

    /**
     * cell[2] is a signed byte, so only numbers 1 to 127 grant anything; award n reads row n - 1,
     * and zeroing cell[2] makes each award count only once.
     */
    private void grant() {
        if (cell[2] > 0) {
            final int[] award = awards[cell[2] - 1];
            if (award[0] > 0) {
                state.addFunds(award[0]);
            }
            if (award[1] > 0) {
                state.levelUp(award[1]);
            }
            cell[2] = 0;
        }
    }

    private void strike() {
        int kind = 0;
        // The monster dodges when the random number falls below its dexterity. A hit always takes
        // at least 1 hp: level 1 against defence 1 gives max(1, 0) = 1.
        if (random.nextBits(7) < monster.dexterity) {
            kind = 1;
        } else {
            monster.hp -= Math.max(1, state.level - monster.def);
        }
        final int[] frames = new int[4];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = effects[kind][i];
        }
        // The first frame shows at once; step plays the other three.
        effect = new CyclicIterator(frames);
        frame = effect.next();
        // The hero stays on the won cell; clearing cell[1] means the cell will not start another
        // battle.
        if (monster.hp <= 0) {
            grant();
            cell[1] = 0;
            screen = MAP;
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        switch (screen) {
            case TITLE:
                drawLayout(g, mainMap);
                g.setColor(0xffffff);
                g.drawString("1-3 new game  # help  * about  0 exit", getWidth() / 2, getHeight() - 4, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case STORY:
                drawBox(g, msgBoxes[0]);
                for (int i = 0; i < storyLines.size(); i++) {
                    g.drawString((String) storyLines.elementAt(i), msgBoxes[0][0], msgBoxes[0][1] + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case TEXT:
            case ENDING:
                drawBox(g, msgBoxes[1]);
                renderer.draw(g, page, msgBoxes[1][0], msgBoxes[1][1]);
                break;
            case MAP:
                drawMap(g);
                break;
            case STATUS:
                drawLayout(g, statusMap);
                g.setColor(0xffffff);
                final String[] figures = {"Level " + state.level, "Funds " + state.funds, "Population " + state.population,
                        "Workers " + state.workers, "Food " + state.food, "Wood " + state.wood};
                for (int i = 0; i < figures.length; i++) {
                    g.drawString(figures[i], 112, 64 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case BATTLE:
                drawLayout(g, vs60Map);
                drawPicture(g, monster.no, getWidth() / 2, 72);
                if (effect != null) {
                    drawPicture(g, frame, getWidth() / 2, 72);
                }
                g.setColor(0xffffff);
                g.drawString("Monster HP " + monster.hp, getWidth() / 2, 144, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Level " + state.level + "  Funds " + state.funds, getWidth() / 2, 164, Graphics.TOP | Graphics.HCENTER);
                g.drawRect(110, 196, 100, 8);
                // The bar is 100 pixels when the counter equals startValue and shrinks as the
                // clock ticks; a negative counter draws an empty bar.
                g.fillRect(110, 196, Math.max(0, clock.counter) * 100 / DelayTimer.startValue, 8);
                break;
        }
    }

    private void drawMap(Graphics g) {
        // the view follows the hero and stays inside the map
        final int viewX = Math.max(0, Math.min(heroX - layout.columnCount / 2, MapInfo.width - layout.columnCount));
        final int viewY = Math.max(0, Math.min(heroY - layout.rowCount / 2, MapInfo.height - layout.rowCount));
        g.setColor(0xffffff);
        for (int row = 0; row < layout.rowCount; row++) {
            for (int column = 0; column < layout.columnCount; column++) {
                final int x = viewX + column;
                final int y = viewY + row;
                final byte[] here = cells[y * MapInfo.width + x];
                // Marks in order of priority: hero, monster, award, exit; a wall cell draws its
                // picture instead of a mark.
                char mark = ' ';
                if (x == heroX && y == heroY) {
                    mark = '@';
                } else if (here[1] != 0) {
                    mark = 'M';
                } else if (here[2] != 0) {
                    mark = '$';
                } else if (x == MapInfo.exitX && y == MapInfo.exitY) {
                    mark = '>';
                }
                if (here[0] != 0) {
                    // & 0xff reads the byte as 0 to 255, so wall pictures above 127 index picInfos
                    // correctly.
                    drawPicture(g, here[0] & 0xff, column * 24 + 12, row * 24 + 12);
                } else {
                    g.drawChar(mark, column * 24 + 12, row * 24 + 4, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    private void drawBox(Graphics g, short[] box) {
        g.setColor(box[4], box[5], box[6]);
        g.fillRect(box[0], box[1], box[2], box[3]);
        // White is set for the text drawn over the box.
        g.setColor(0xffffff);
    }

    /**
     * entries holds seven parallel rows, one column per clip: rows 0 to 3 are the source x, y,
     * width and height, 6 the transform, and 4 and 5 the destination top-left.
     */
    private void drawLayout(Graphics g, int[][] entries) {
        for (int i = 0; i < entries[0].length; i++) {
            g.drawRegion(pic, entries[0][i], entries[1][i], entries[2][i], entries[3][i], entries[6][i], entries[4][i], entries[5][i], Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawPicture(Graphics g, int no, int x, int y) {
        final short[] info = picInfos[no];
        // Uses no transform and centres the clip on x, y.
        g.drawRegion(pic, info[0], info[1], info[2], info[3], 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
