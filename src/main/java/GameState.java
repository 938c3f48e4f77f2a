/**
 * Game state container that maintains all core game variables.
 */
public final class GameState {
    public int funds;
    public int population;
    public int workers;
    public int level;
    public int food;
    public int wood;

    public int farmCount;
    public int mineCount;
    public int barracksCount;
    public int tradeCount;

    public boolean hasFarm;
    public boolean hasMine;
    public boolean hasBarracks;
    public boolean hasTower;
    public boolean hasWall;
    public boolean hasRoad;
    public boolean hasBridge;
    public boolean hasHarbor;
    public boolean hasMarket;

    /**
     * Creates a new GameState object with default starting values.
     */
    public GameState() {
        // These are the starting values; the remaining counts and stock would be zero even without
        // these assignments, since int fields default to zero.
        funds = 1000;
        population = 10;
        workers = 3;
        level = 1;
        food = 0;
        wood = 0;
        farmCount = 0;
        mineCount = 0;
        barracksCount = 0;
        tradeCount = 0;
    }

    public final void addFunds(int amount) {
        funds += amount;
    }

    public final void addPopulation(int amount) {
        population += amount;
    }

    public final void addWorkers(int amount) {
        workers += amount;
    }

    public final void levelUp(int amount) {
        level += amount;

        // The bonus depends only on the static GameCanvas.gameMode, not on amount: gameMode 3 adds
        // 50 funds for any level step, gameMode 1 adds nothing, and gameMode 0 takes 25 away with
        // no floor.
        int bonus = 25 * (GameCanvas.gameMode - 1);
        addFunds(bonus);
        // Population and workers each grow by 50 per level gained, so levelUp(2) adds 100 to both.
        addPopulation(50 * amount);
        addWorkers(50 * amount);
    }

    public final void addFood(int amount) {
        food += amount;
    }

    public final void addWood(int amount) {
        wood += amount;
    }

    public final void incrementFarms() {
        farmCount++;
    }

    public final void incrementMines() {
        mineCount++;
    }

    public final void incrementBarracks() {
        barracksCount++;
    }

    /**
     * Spending more than is held clamps to zero: with funds at 30, spendFunds(50) leaves 0. Only
     * the spend methods clamp; the add methods take negative amounts unchecked.
     */
    public final void spendFunds(int amount) {
        funds -= amount;
        funds = funds < 0 ? 0 : funds;
    }

    public final void spendFood(int amount) {
        food -= amount;
        food = food < 0 ? 0 : food;
    }

    public final void spendWood(int amount) {
        wood -= amount;
        wood = wood < 0 ? 0 : wood;
    }

    /**
     * The count never drops below zero; at zero the else branch just keeps it at zero.
     */
    public final void decrementFarms() {
        if (farmCount > 0) {
            farmCount--;
        } else {
            farmCount = 0;
        }
    }

    public final void decrementMines() {
        if (mineCount > 0) {
            mineCount--;
        } else {
            mineCount = 0;
        }
    }

    public final void decrementBarracks() {
        if (barracksCount > 0) {
            barracksCount--;
        } else {
            barracksCount = 0;
        }
    }
}
