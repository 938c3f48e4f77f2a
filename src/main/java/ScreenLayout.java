/**
 * Screen layout manager that calculates grid dimensions for the game board.
 */
public final class ScreenLayout {
    /** The total height of the screen */
    private int screenHeight;

    /** The total width of the screen */
    private int screenWidth;

    /** The number of columns in the grid that fits on screen */
    public int columnCount;

    /** The number of rows in the grid that fits on screen */
    public int rowCount;

    /**
     * Creates a new ScreenLayout instance and computes initial grid dimensions.
     */
    public ScreenLayout() {
        // The layout uses a fixed 320x240 screen, not the device's actual size.
        this.screenHeight = 240;
        this.screenWidth = 320;
        this.computeLayout();
    }

    /**
     * Calculates the grid dimensions based on screen dimensions and map constraints.
     * Uses predefined map dimensions and tile size to determine how many cells fit on screen.
     */
    private void computeLayout() {
        this.columnCount = this.scaleToFit(this.screenWidth, 24, MapInfo.width);
        this.rowCount = this.scaleToFit(this.screenHeight, 24, MapInfo.height);
    }

    /**
     * Helper method to calculate how many grid cells fit within a given dimension.
     *
     * @param dimension The available dimension (width or height)
     * @param cellSize The size of each grid cell
     * @param maxValue The maximum value in this dimension from map info
     * @return The number of grid cells that fit within the given dimension
     */
    public final int scaleToFit(int dimension, int cellSize, int maxValue) {
        // Scaling by 1000 keeps three decimal places so a partly visible cell can be detected. 320
        // / 24 gives 13333, so 14 columns when the map is wider than that, else the map width. The
        // result never exceeds maxValue, and a cellSize of 0 throws.
        int scaled = dimension * 1000 / cellSize;
        return scaled % 1000 > 0 && scaled < maxValue * 1000 ? scaled / 1000 + 1 : (scaled > maxValue * 1000 ? maxValue : scaled / 1000);
    }
}
