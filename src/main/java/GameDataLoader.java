/*
 * Reads the game's binary resources from the classpath into arrays and objects: monster stats,
 * maps, award pairs, byte tables, placed-clip layouts and text passages. The constructor reads
 * three counts from num.data into static fields and then calls loadInfo to fill the clip arrays.
 * getMonster, getMap and loadAwards are bounded by those counts, and the three .Map loaders index
 * the clip arrays, so all of them depend on the constructor having run. Each loader opens its own
 * stream into the one shared reader field and, on success, closes it and sets it to null, so calls
 * must not overlap. Most read errors are caught and logged, leaving default values in the result.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class GameDataLoader {
    /**
     * Static, so every instance shares the counts of the last constructor run; they stay 0 if
     * num.data cannot be read.
     */
    private static int mapCount = 0;
    private static int monsterCount = 0;
    private static int awardCount = 0;
    /**
     * Holds only the stream of the loader currently running; it is null between successful calls.
     */
    private DataReader reader;
    /**
     * Parallel arrays indexed by clip id, filled by loadInfo; the .Map loaders copy from them by
     * each entry's id.
     */
    private int[] clipX, clipY, clipWidth, clipHeight;
    /**
     * One more than the record count stored in info.ifo, so the last slot of each clip array stays
     * zero.
     */
    private int infoCount;

    /**
     * The three counts are the first three bytes of num.data, which is why loadMsgBoxes skips
     * exactly 3 bytes; any failure here also skips loadInfo and leaves the clip arrays null.
     */
    public GameDataLoader() {
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.data")));
            mapCount = reader.readByte();
            monsterCount = reader.readByte();
            awardCount = reader.readByte();
            reader.close();
            reader = null;
            loadInfo();
        } catch (final Exception e) {
            System.out.println("load count error.");
        }
    }

    /**
     * Reads one fixed-size record from Monster.data, using n as a 1-based record number.
     */
    private Battle loadMonster(int n) {
        int hp;
        int atk;
        int def;
        int ag;
        int dexterity;
        int no;

        // Zero defaults make a failed read still yield a Battle; a read that fails midway keeps
        // the fields already read and zeros the rest.
        hp = atk = def = ag = dexterity = no = 0;
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/Monster.data")));
            // Record 1 starts at offset 0; record 3 skips 6*4*2 = 48 bytes.
            final int index = Math.abs(n) - 1;
            // each monster record holds six ints
            reader.skipBytes(6 * 4 * index);
            hp = reader.readLittleEndianInt();
            atk = reader.readLittleEndianInt();
            def = reader.readLittleEndianInt();
            ag = reader.readLittleEndianInt();
            dexterity = reader.readLittleEndianInt();
            no = reader.readLittleEndianInt();
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("loadMonster error.");
        }
        // The constructor's order differs from the read order: no is passed fifth, before ag and
        // dexterity.
        return new Battle(n, hp, atk, def, no, ag, dexterity);
    }

    /**
     * Returns awardCount rows of two values each, read in file order from Award.data.
     */
    public final int[][] loadAwards() {
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/Award.data")));
        // With awardCount 0 this is an empty array and nothing is read; rows not reached before an
        // error stay {0, 0}.
        final int[][] awards = new int[awardCount][2];
        try {
            for (int i = 0; i < awardCount; i++) {
                awards[i][0] = reader.readLittleEndianInt();
                awards[i][1] = reader.readLittleEndianInt();
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("load award info error.");
        }
        return awards;
    }

    /**
     * The sign of selectNumber is dropped, so -2 and 2 select the same monster; numbers above
     * monsterCount give a default Battle.
     */
    public final Battle getMonster(int selectNumber) {
        if ((selectNumber = Math.abs(selectNumber)) <= monsterCount) {
            return loadMonster(selectNumber);
        }
        return new Battle();
    }

    /**
     * Returns width*height rows of three bytes for map n of Map.data and stores that map's size,
     * start and exit in the static MapInfo fields.
     */
    private byte[][] createMap(final int n) {
        byte width = 0;
        byte height = 0;
        int value = 0;

        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/Map.data")));
        try {
            // Maps are stored back to back, so map n is found by reading each earlier header for
            // its size; for n = 3 the loop passes over maps 1 and 2, and any n of 1 or less reads
            // the first map.
            if (n > 1) {
                // skip the preceding maps: 5 header bytes plus 3 bytes per cell
                for (int i = 0; i < n - 1; i++) {
                    width = reader.readByte();
                    height = reader.readByte();
                    reader.skipBytes(width * height * 3 + 5);
                }
            }
            width = reader.readByte();
            height = reader.readByte();
        } catch (final IOException e) {
        }
        // Width and height stay 0 when the header read fails, so a truncated file or missing map
        // gives null before any MapInfo field is touched.
        if (width == 0 || height == 0) {
            return null;
        }
        // MapInfo is updated before the cells are read, so a failure later still leaves the new
        // size and start/exit values in place.
        MapInfo.width = width;
        MapInfo.height = height;
        // Cells run row after row with no padding, for example 10 by 8 gives 80 rows.
        final byte[][] cells = new byte[width * height][3];
        try {
            MapInfo.startX = reader.readByte();
            MapInfo.startY = reader.readByte();
            MapInfo.exitX = reader.readByte();
            MapInfo.exitY = reader.readByte();
            // Fifth header byte, read only to keep the stream aligned with the first cell.
            reader.readByte();
            for (int j = 0; j < cells.length; j++) {
                if ((value = reader.readByte()) < 0) {
                    value += 256;
                }
                cells[j][0] = (byte) value;
                cells[j][1] = reader.readByte();
                cells[j][2] = reader.readByte();
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("createMapArr error.");
        }
        return cells;
    }

    /**
     * Maps are 1-based; a value above mapCount returns null without opening the file.
     */
    public final byte[][] getMap(int n) {
        if (n <= mapCount) {
            return createMap(n);
        }
        return null;
    }

    /**
     * Reads an 18 by 7 table of unsigned bytes from num.data.
     */
    public final short[][] loadMsgBoxes() {
        int value = 0;

        final short[][] table = new short[18][7];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.data")));
            // Steps past the three count bytes read by the constructor; the table then takes 18*7
            // = 126 bytes, ending at offset 129.
            reader.skipBytes(3);
            final int length = table[0].length;
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < length; j++) {
                    // Sign correction turns the byte into its unsigned value, so -1 is stored as
                    // 255.
                    if ((value = reader.readByte()) < 0) {
                        value += 256;
                    }
                    table[i][j] = (short) value;
                }
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("getMsgBoxArray error");
        }
        return table;
    }

    /**
     * Reads a 132 by 4 table of unsigned bytes from num.data; row 0 is never read and stays all
     * zero.
     */
    public final short[][] loadPicInfos() {
        int value = 0;
        final short[][] table = new short[132][4];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.data")));
            // Starts where the loadMsgBoxes table ends, 3 + 126 = 129.
            reader.skipBytes(129);
            final int length = table[0].length;
            // Rows 1 to 131 take 131*4 = 524 bytes, ending at offset 129 + 524 = 653.
            for (int i = 1; i < table.length; i++) {
                for (int j = 0; j < length; j++) {
                    if ((value = reader.readByte()) < 0) {
                        value += 256;
                    }
                    table[i][j] = (short) value;
                }
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("getPicInfoArr error");
        }
        return table;
    }

    /**
     * Reads an 11 by 4 table of unsigned bytes from num.data.
     */
    public final short[][] loadEffects() {
        int value = 0;
        final short[][] table = new short[11][4];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.data")));
            // Starts where the loadPicInfos table ends, 129 + 524 = 653.
            reader.skipBytes(653);
            final int length = table[0].length;
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < length; j++) {
                    if ((value = reader.readByte()) < 0) {
                        value += 256;
                    }
                    table[i][j] = (short) value;
                }
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("getArrEffect error");
        }
        return table;
    }

    /**
     * Reads the placed entries of main.Map and returns seven parallel int arrays: rows 0 to 3 are
     * the x, y, width and height of each entry's clip, and rows 4 to 6 its three stored values.
     */
    public final int[][] loadMainMap() {
        final class Header {
            public int id;
            public int value1;
            public int value2;
            public int value3;
        }

        final Header header = new Header();
        final int[][] result = new int[7][];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/main.Map")));
            // The header is eight ints before the entry count; only four go into header, and the
            // rest are read just to advance the stream.
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            header.id = reader.readLittleEndianInt();
            header.value1 = reader.readLittleEndianInt();
            header.value2 = reader.readLittleEndianInt();
            header.value3 = reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            // Each entry that follows takes six ints, the first and last of which are skipped.
            final int length = reader.readLittleEndianInt();
            final int[] xs = new int[length];
            final int[] ys = new int[length];
            final int[] widths = new int[length];
            final int[] heights = new int[length];
            final int[] firstValues = new int[length];
            final int[] secondValues = new int[length];
            final int[] thirdValues = new int[length];
            for (int i = 0; i < length; i++) {
                final class Entry {
                    public int id;
                    public int value1;
                    public int value2;
                    public int value3;
                }
                final Entry data = new Entry();
                reader.readLittleEndianInt();
                data.id = reader.readLittleEndianInt();
                data.value1 = reader.readLittleEndianInt();
                data.value2 = reader.readLittleEndianInt();
                data.value3 = reader.readLittleEndianInt();
                reader.readLittleEndianInt();
                // An id outside the clip arrays, or clip arrays left null by a failed loadInfo,
                // throws into the catch below, leaving some rows of result null.
                xs[i] = clipX[data.id];
                ys[i] = clipY[data.id];
                widths[i] = clipWidth[data.id];
                heights[i] = clipHeight[data.id];
                firstValues[i] = data.value1;
                secondValues[i] = data.value2;
                // Only this loader shifts value2, and not for ids 34 or 35: value2 10 becomes 42
                // for id 12 but stays 10 for id 34.
                if (data.id != 34 && data.id != 35) {
                    secondValues[i] += 32;
                }
                thirdValues[i] = data.value3;
            }
            // Rows are filled only after every entry is read, so an error during the loop leaves
            // all seven rows null.
            result[0] = xs;
            result[1] = ys;
            result[2] = widths;
            result[3] = heights;
            result[4] = firstValues;
            result[5] = secondValues;
            result[6] = thirdValues;
            reader.close();
            reader = null;
        } catch (final Exception e) {
            // Errors in the .Map loaders print a stack trace rather than a one-line message.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same format and result layout as loadMainMap, read from vs60.Map, but value2 is copied
     * without any offset.
     */
    public final int[][] loadVs60Map() {
        final class Header {
            public int id;
            public int value1;
            public int value2;
            public int value3;
        }

        final Header header = new Header();
        final int[][] result = new int[7][];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/vs60.Map")));
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            header.id = reader.readLittleEndianInt();
            header.value1 = reader.readLittleEndianInt();
            header.value2 = reader.readLittleEndianInt();
            header.value3 = reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            final int length = reader.readLittleEndianInt();
            final int[] xs = new int[length];
            final int[] ys = new int[length];
            final int[] widths = new int[length];
            final int[] heights = new int[length];
            final int[] firstValues = new int[length];
            final int[] secondValues = new int[length];
            final int[] thirdValues = new int[length];
            class Entry {
                public int id;
                public int value1;
                public int value2;
                public int value3;
            }
            for (int i = 0; i < length; i++) {
                final Entry data = new Entry();
                reader.readLittleEndianInt();
                data.id = reader.readLittleEndianInt();
                data.value1 = reader.readLittleEndianInt();
                data.value2 = reader.readLittleEndianInt();
                data.value3 = reader.readLittleEndianInt();
                reader.readLittleEndianInt();
                xs[i] = clipX[data.id];
                ys[i] = clipY[data.id];
                widths[i] = clipWidth[data.id];
                heights[i] = clipHeight[data.id];
                firstValues[i] = data.value1;
                secondValues[i] = data.value2;
                thirdValues[i] = data.value3;
            }
            result[0] = xs;
            result[1] = ys;
            result[2] = widths;
            result[3] = heights;
            result[4] = firstValues;
            result[5] = secondValues;
            result[6] = thirdValues;
            reader.close();
            reader = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same format and result layout as loadMainMap, read from status.Map, with value2 copied as
     * stored.
     */
    public final int[][] loadStatusMap() {
        final class Header {
            public int id;
            public int value1;
            public int value2;
            public int value3;
        }

        final Header header = new Header();
        final int[][] result = new int[7][];
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/status.Map")));
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            header.id = reader.readLittleEndianInt();
            header.value1 = reader.readLittleEndianInt();
            header.value2 = reader.readLittleEndianInt();
            header.value3 = reader.readLittleEndianInt();
            reader.readLittleEndianInt();
            final int length = reader.readLittleEndianInt();
            final int[] xs = new int[length];
            final int[] ys = new int[length];
            final int[] widths = new int[length];
            final int[] heights = new int[length];
            final int[] firstValues = new int[length];
            final int[] secondValues = new int[length];
            final int[] thirdValues = new int[length];
            class Entry {
                public int id;
                public int value1;
                public int value2;
                public int value3;
            }
            for (int i = 0; i < length; i++) {
                final Entry data = new Entry();
                reader.readLittleEndianInt();
                data.id = reader.readLittleEndianInt();
                data.value1 = reader.readLittleEndianInt();
                data.value2 = reader.readLittleEndianInt();
                data.value3 = reader.readLittleEndianInt();
                reader.readLittleEndianInt();
                xs[i] = clipX[data.id];
                ys[i] = clipY[data.id];
                widths[i] = clipWidth[data.id];
                heights[i] = clipHeight[data.id];
                firstValues[i] = data.value1;
                secondValues[i] = data.value2;
                thirdValues[i] = data.value3;
            }
            result[0] = xs;
            result[1] = ys;
            result[2] = widths;
            result[3] = heights;
            result[4] = firstValues;
            result[5] = secondValues;
            result[6] = thirdValues;
            reader.close();
            reader = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the four clip arrays from info.ifo: a count, then four ints per clip in x, y, width,
     * height order.
     */
    public final void loadInfo() {
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/info.ifo")));
            // The extra slot means a stored count of 5 gives arrays of length 6, with indices 0 to
            // 4 read and index 5 left zero.
            infoCount = reader.readInt() + 1;
            clipX = new int[infoCount];
            clipY = new int[infoCount];
            clipWidth = new int[infoCount];
            clipHeight = new int[infoCount];
            // Runs over the stored count only, so the extra slot is never read from the file.
            for (int i = 0; i < infoCount - 1; i++) {
                clipX[i] = reader.readInt();
                clipY[i] = reader.readInt();
                clipWidth[i] = reader.readInt();
                clipHeight[i] = reader.readInt();
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed-length passage of 111 chars from a.txt; chars not reached before an error
     * stay '\0'.
     */
    public final String loadPrelude() {
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/a.txt")));
        final char[] chars = new char[111];
        try {
            // With two bytes per char, 2 + 111*2 = 224 is exactly where loadScene1 begins.
            reader.skipBytes(2);
            for (int i = 0; i < chars.length; i++) {
                chars[i] = reader.readChar();
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("getPrelude error");
        }
        return new String(chars);
    }

    /**
     * Returns 294 chars of a.txt that follow the prelude passage.
     */
    public final String loadScene1() {
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/a.txt")));
        final char[] chars = new char[294];
        try {
            // With two bytes per char this passage ends at 224 + 294*2 = 812, where loadDropScene
            // begins.
            reader.skipBytes(224);
            for (int i = 0; i < chars.length; i++) {
                chars[i] = reader.readChar();
            }
            reader.close();
            reader = null;
        } catch (final Exception e) {
            System.out.println("getScene1 error");
        }
        return new String(chars);
    }

    /**
     * Returns 130 chars of a.txt after the scene 1 passage; only IOException is caught here, so
     * other exceptions reach the caller.
     */
    public final String loadDropScene() {
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/a.txt")));
        final char[] chars = new char[130];
        try {
            reader.skipBytes(812);
            for (int i = 0; i < chars.length; i++) {
                chars[i] = reader.readChar();
            }
            reader.close();
            reader = null;
        } catch (final IOException e) {
            System.out.println("getDropScene error");
        }
        return new String(chars);
    }
}
