/*
 * Loads one marked section of a UTF-16 little-endian text resource, splits it into width-limited
 * lines and height-limited pages, and draws a page or a scrolling view. loadText fills text and
 * textLength, layout needs that text and fills the line and page arrays, and draw reads those
 * arrays, so the calls must run in that order; load chains the first two. A backslash escape in
 * the text forces a line break or a page break.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    /**
     * Indexed by the section argument of loadText: a section's text lies between two closing-tag
     * markers spelled with this letter, such as </H>. The first marker opens the section and the
     * second ends it.
     */
    public static final char[][] sectionTags = new char[][]{new char[]{'H'}, new char[]{'A'}, new char[]{'S'}, new char[]{'P'}, new char[]{'E'}, new char[]{'D'}};
    /**
     * After a backslash, the first code ends the current line and the second also makes the next
     * line start a new page.
     */
    public static final char[] escapeCodes = new char[]{'n', 'p'};
    private int textLength;
    private char[] text;
    private int lineWidth;
    private int pageHeight;
    /**
     * For each line, lineStarts holds the first char index and lineEnds the exclusive end index
     * into text; an escape that breaks a line is left out of the span.
     */
    private int[] lineStarts;
    private int[] lineEnds;
    /**
     * Holds the 1-based line number that opens each page, so page p runs from pageStarts[p-1] to
     * the line just before pageStarts[p].
     */
    private int[] pageStarts;
    public int pageCount;
    /**
     * Filled only in layout mode 2: it holds the 1-based numbers of the pages that open the text
     * or follow a page-break escape, and skips pages begun because the previous one was full.
     */
    private int[] pageLineStarts;
    private int lineCount;
    private int lineSpacing;
    /**
     * Set to lines times spacing plus 10 pixels; mode 4 keeps scrolling until the offset passes
     * this value plus the page height.
     */
    private int totalHeight;
    private int mode;
    private int scrollOffset;

    public TextRenderer(int fontHeight) {
        // Adds three pixels of leading between lines; layout subtracts them again to get the
        // height of a page's first line.
        this.lineSpacing = fontHeight + 3;
    }

    public final void reset() {
        this.textLength = 0;
        this.text = null;
        this.lineStarts = null;
        this.pageStarts = null;
        this.scrollOffset = -1;
    }

    /**
     * Draws page pageNumber, counted from 1, with its top-left corner at x, y. Mode 3 centres each
     * line within lineWidth, mode 4 ignores pageNumber and scrolls every line through a clipped
     * box by one pixel per call, and any other mode draws left-aligned. Empty lines are not drawn
     * but still take up a row.
     */
    public final void draw(Graphics g, int pageNumber, int x, int y) {
        int lineY = y,
                length = 0,
                limit = 0,
                bottom = 0,
                scrollY = 0;
        char[] chars;
        Font font = null;
        int start;
        int firstLine = 0;
        chars = this.text;
        int lineIndex = this.pageStarts[pageNumber - 1];
        // The last line of a page is the one before the next page's first line, or the final line
        // on the last page; the do-while loops post-increment, so both ends are drawn.
        int lastLine = pageNumber < this.pageCount ? this.pageStarts[pageNumber] - 1 : this.lineCount;

        switch (this.mode) {
            case 3:
                font = g.getFont();

                do {
                    start = this.lineStarts[lineIndex - 1];
                    limit = this.lineEnds[lineIndex - 1];
                    if ((length = limit - start) != 0) {
                        // For example, with lineWidth 100 a 40-pixel line starts at x + 30.
                        g.drawChars(chars, start, length, x + (this.lineWidth - font.charsWidth(chars, start, length)) / 2, lineY, Graphics.TOP | Graphics.LEFT);
                    }

                    lineY += this.lineSpacing;
                } while (lineIndex++ < lastLine);
                break;
            case 4:
                firstLine = this.pageStarts[0];
                lastLine = this.lineCount;
                bottom = y + this.pageHeight;
                // advance the scroll offset by one pixel per draw, restarting once all text has passed
                scrollY = this.scrollOffset >= 0 && this.scrollOffset <= this.totalHeight + this.pageHeight ? this.scrollOffset + 1 : this.lineSpacing;
                this.scrollOffset = scrollY;
                // Lines start lineSpacing pixels above the bottom edge: with y 0, pageHeight 60
                // and lineSpacing 15, the first draw after reset puts line one at 45, the next
                // draw puts it at 44, and so on.
                scrollY = bottom - this.scrollOffset;
                g.setClip(x, y, this.lineWidth, this.pageHeight);

                lineIndex = firstLine;
                do {
                    start = this.lineStarts[lineIndex - 1];
                    limit = this.lineEnds[lineIndex - 1];
                    // Lines wholly outside the box are skipped; a line that sits partly above the
                    // top is still drawn and is cut by the clip.
                    if ((length = limit - start) != 0 && scrollY > y - this.lineSpacing && scrollY < bottom) {
                        g.drawChars(chars, start, length, x, scrollY, Graphics.TOP | Graphics.LEFT);
                    }

                    scrollY += this.lineSpacing;
                } while (lineIndex++ < lastLine);
                break;
            default:
                do {
                    start = this.lineStarts[lineIndex - 1];
                    limit = this.lineEnds[lineIndex - 1];
                    if ((length = limit - start) != 0) {
                        g.drawChars(chars, start, length, x, lineY, Graphics.TOP | Graphics.LEFT);
                    }

                    lineY += this.lineSpacing;
                } while (lineIndex++ < lastLine);
        }

    }

    /**
     * Splits the loaded text into lines narrower than lineWidth and pages no taller than
     * pageHeight, then stores trimmed copies of the working arrays, which hold up to 100 lines and
     * 30 pages. Throws NullPointerException if no text is loaded.
     */
    public final void layout(Font font, int mode, int lineWidth, int pageHeight) {
        if (this.text == null) {
            throw new NullPointerException();
        } else {
            this.lineWidth = lineWidth;
            this.pageHeight = pageHeight;

            char[] text = this.text;
            this.mode = mode;
            int lineCount = 0,
                    pageCount = 0,
                    i = 0,
                    escaped = 0,
                    newPage = 1;
            int charWidth = 0,
                    h = pageHeight,
                    textLength = this.textLength,
                    pageLineCount = 0;
            int[] lineStarts = new int[100];
            int[] lineEnds = new int[100];
            int[] pageStarts = new int[30];
            int[] pageLineStarts = new int[100];

            switch (mode) {
                case 2:
                    while (i < textLength) {
                        lineStarts[lineCount++] = i;
                        // h is the bottom the new line would have on the current page, and
                        // starting it at pageHeight makes the first line open page one. With font
                        // height 12, lineSpacing 15 and pageHeight 60, h runs 12, 27, 42, 57 and
                        // reaches 72 at the fifth line, which opens a new page.
                        if (h >= pageHeight) {
                            pageStarts[pageCount++] = lineCount;
                            h = this.lineSpacing - 3;
                            if (newPage != 0) {
                                pageLineStarts[pageLineCount++] = pageCount;
                                newPage = 0;
                            }
                        }

                        charWidth = font.charWidth(text[i]);

                        // charWidth is the width taken so far plus the next char's width, so the
                        // line stops before the char that would bring it to lineWidth.
                        while (charWidth < lineWidth && i < textLength) {
                            char ch = text[i++];
                            if (ch == '\\') {
                                char escape = text[i];
                                if (escape == escapeCodes[0]) {
                                    ++i;
                                    escaped = 1;
                                    break;
                                }

                                if (escape == escapeCodes[1]) {
                                    ++i;
                                    escaped = 1;
                                    // Setting h to pageHeight makes the next line open a new page.
                                    h = pageHeight;
                                    newPage = 1;
                                    break;
                                }
                            }

                            charWidth += font.charWidth(text[i < textLength ? i : textLength - 1]);
                        }

                        // An escape leaves i just after its two chars, so i - 2 ends the line
                        // before the backslash: in a\nb the first line spans 0 to 1 and the next
                        // starts at 3.
                        lineEnds[lineCount - 1] = 0 != escaped ? i - 2 : i;
                        escaped = 0;
                        h += this.lineSpacing;
                    }

                    this.lineStarts = new int[lineCount];
                    System.arraycopy(lineStarts, 0, this.lineStarts, 0, lineCount);
                    this.lineEnds = new int[lineCount];
                    System.arraycopy(lineEnds, 0, this.lineEnds, 0, lineCount);
                    this.pageStarts = new int[pageCount];
                    System.arraycopy(pageStarts, 0, this.pageStarts, 0, pageCount);
                    this.pageLineStarts = new int[pageLineCount];
                    System.arraycopy(pageLineStarts, 0, this.pageLineStarts, 0, pageLineCount);
                    this.lineCount = lineCount;
                    this.pageCount = pageCount;
                    this.totalHeight = this.lineSpacing * lineCount + 10;
                    return;
                default:
                    while (i < textLength) {
                        lineStarts[lineCount++] = i;
                        if (h >= pageHeight) {
                            pageStarts[pageCount++] = lineCount;
                            h = this.lineSpacing - 3;
                        }

                        charWidth = font.charWidth(text[i]);

                        while (charWidth < lineWidth && i < textLength) {
                            char ch = text[i++];
                            if (ch == '\\') {
                                char escape = text[i];
                                if (escape == escapeCodes[0]) {
                                    ++i;
                                    escaped = 1;
                                    break;
                                }

                                if (escape == escapeCodes[1]) {
                                    ++i;
                                    escaped = 1;
                                    h = pageHeight;
                                    break;
                                }
                            }

                            charWidth += font.charWidth(text[i < textLength ? i : textLength - 1]);
                        }

                        lineEnds[lineCount - 1] = 0 != escaped ? i - 2 : i;
                        escaped = 0;
                        h += this.lineSpacing;
                    }

                    this.lineStarts = new int[lineCount];
                    System.arraycopy(lineStarts, 0, this.lineStarts, 0, lineCount);
                    this.lineEnds = new int[lineCount];
                    System.arraycopy(lineEnds, 0, this.lineEnds, 0, lineCount);
                    this.pageStarts = new int[pageCount];
                    System.arraycopy(pageStarts, 0, this.pageStarts, 0, pageCount);
                    this.lineCount = lineCount;
                    this.pageCount = pageCount;
                    this.totalHeight = this.lineSpacing * lineCount + 10;
            }

        }
    }

    /**
     * Reads the resource as UTF-16 little-endian chars, drops line ends, and keeps the chars
     * between the first and second matching markers. Reading stops at the second marker or at end
     * of file, keeping whatever was gathered. Other I/O failures become IllegalArgumentException,
     * and the section's text must fit in 1024 chars.
     */
    public final void loadText(String filePath, int section, String suffix) {
        try {
            DataInputStream in = new DataInputStream("a".getClass().getResourceAsStream(filePath));
            int tagLength = sectionTags[section].length;
            char[] tagChars = null;
            // For section 5 the marker name is the letter plus the suffix, so suffix "7" matches
            // </D7>.
            if (section == 5) {
                int prefixLength = tagLength;
                tagLength += suffix.length();
                tagChars = new char[tagLength];
                System.arraycopy(sectionTags[section], 0, tagChars, 0, prefixLength);
                char[] tag = suffix.toCharArray();
                System.arraycopy(tag, 0, tagChars, prefixLength, tag.length);
            } else {
                tagChars = new char[tagLength];
                System.arraycopy(sectionTags[section], 0, tagChars, 0, tagLength);
            }

            char[] tagValues = new char[10];
            char[] textData = new char[1024];
            int tagIndex = 0,
                    textIndex = 0,
                    foundStart = 0,
                    foundEnd = 0,
                    validText = 0;
            // skip the leading byte order mark
            readChar(in);

            try {
                while (true) {
                    char ch;
                    if ((ch = readChar(in)) != '\n' && ch != '\r') {
                        if (ch == '<') {
                            if ((ch = readChar(in)) == '/') {
                                do {
                                    tagValues[tagIndex++] = readChar(in);
                                } while (tagValues[tagIndex - 1] != '>');

                                // Dropping the '>' leaves the name length, which must equal the
                                // marker length before the letters are compared.
                                if (--tagIndex == tagLength) {
                                    for (int k = 0; k < tagIndex; k++) {
                                        if (tagValues[k] != tagChars[k]) {
                                            tagIndex = 0;
                                            break;
                                        }
                                    }

                                    if (tagIndex != 0) {
                                        // The first match opens the section and the second closes
                                        // it.
                                        if (foundStart != 0) {
                                            foundEnd = 1;
                                        } else {
                                            foundStart = 1;
                                        }
                                    }
                                }

                                tagIndex = 0;
                            }
                        } else if (foundStart != 0) {
                            validText = 1;
                        }

                        if (foundStart != 0 && validText != 0) {
                            if (foundEnd != 0) {
                                break;
                            }

                            textData[textIndex++] = ch;
                        }
                    }
                }
            } catch (EOFException endOfFile) {
            }

            in.close();
            this.text = null;
            this.textLength = textIndex;
            this.text = new char[this.textLength];
            System.arraycopy(textData, 0, this.text, 0, this.textLength);
            System.gc();
        } catch (IOException exception) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Passes a null suffix, so section 5, which calls suffix.length(), must go through loadText
     * directly.
     */
    public final void load(String filePath, int section, Font font, int mode, int lineWidth, int pageHeight) {
        this.loadText(filePath, section, null);
        this.layout(font, mode, lineWidth, pageHeight);
    }

    /**
     * Builds one UTF-16 little-endian char from two bytes: 0x41 then 0x00 gives 'A'. A -1 from
     * either read makes the OR negative and throws EOFException.
     */
    public static final char readChar(DataInputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else {
            return (char) ((ch2 << 8) + ch1);
        }
    }
}
