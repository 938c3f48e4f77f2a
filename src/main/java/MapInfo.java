/**
 * Size, start and exit of the level map that GameDataLoader loaded last.
 */
public final class MapInfo {
    /**
     * These fields are static, so each getMap call overwrites those of the previous map.
     */
    public static int width;
    public static int height;
    public static int startX;
    public static int startY;
    public static int exitX;
    public static int exitY;
}
