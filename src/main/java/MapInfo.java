/**
 * Size and header of the level map that GameDataLoader loaded last.
 */
public final class MapInfo {
    public static int width;
    public static int height;
    public static int headerFirst;
    public static int headerSecond;
    public static int headerThird;
    public static int headerFourth;
}
