import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * TextRenderer's rules, run in MicroEmulator, whose MIDlet class loader serves the file that it reads.
 */
public class TextRendererTest {
    /** Records each line that TextRenderer draws, as "text@x,y". */
    private static final class Recorder extends Graphics {
        final List<String> lines = new ArrayList<String>();

        /**
         * Lines reach the record only through drawChars. Other draw calls leave it empty.
         */
        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            lines.add(new String(data, offset, length) + "@" + x + "," + y);
        }

        public Font getFont() {
            return Font.getDefaultFont();
        }

        /**
         * Clipping is ignored, so every line drawn is recorded.
         */
        public void setClip(int x, int y, int width, int height) {
        }
    }

    private static List<String> draw(Object renderer, int page) throws Throwable {
        final Recorder g = new Recorder();
        Emulator.call(renderer, "draw", g, page, 0, 0);
        return g.lines;
    }

    @Test
    public void sectionsLinesPagesCentringAndScroll() throws Throwable {
        final Canvas canvas = Emulator.start();
        final File folder = Files.createTempDirectory("text").toFile();
        final OutputStream out = new FileOutputStream(new File(folder, "rules.txt"));
        // The file is UTF-16LE with a byte order mark and CRLF line ends. The \n and \p here are
        // backslash pairs in the file, not line ends.
        out.write("\ufeff</H>\r\nhelp\r\n</H>\r\n</A>ab\\ncd\\pef</A>\r\n</E>\r\nend\r\n</E>\r\n".getBytes("UTF-16LE"));
        out.close();
        // The file and the renderer must both come from the MIDlet's loader. Adding the folder
        // lets "/rules.txt" be found as a resource.
        final MIDletClassLoader loader = (MIDletClassLoader) canvas.getClass().getClassLoader();
        loader.addURL(folder.toURI().toURL());
        final Object renderer = loader.loadClass("TextRenderer").getConstructor(int.class).newInstance(12);
        final Font font = Font.getDefaultFont();

        // section A alone; \n ends a line and \p a page, though the page has room for more
        Emulator.call(renderer, "load", "/rules.txt", 1, font, 2, 1000, 100);
        assertEquals(2, Emulator.number(renderer, "pageCount"));
        assertEquals("[ab@0,0, cd@0,15]", draw(renderer, 1).toString());
        assertEquals("[ef@0,0]", draw(renderer, 2).toString());

        // mode 3 centres each line in the line width
        Emulator.call(renderer, "load", "/rules.txt", 1, font, 3, 200, 100);
        assertEquals("ab@" + (200 - font.stringWidth("ab")) / 2 + ",0", draw(renderer, 1).get(0));

        // mode 4 scrolls up a pixel a draw from the page's foot, and starts over once all text has passed
        Emulator.call(renderer, "reset");
        Emulator.call(renderer, "load", "/rules.txt", 4, font, 4, 200, 100);
        // Mode 4 starts near the foot of the 100-high page and moves up one pixel each draw.
        assertEquals("[end@0,85]", draw(renderer, 1).toString());
        assertEquals("[end@0,84]", draw(renderer, 1).toString());
        boolean passed = false;
        // 110 draws are enough for the text to pass the top once.
        for (int i = 2; i < 112; i++) {
            passed |= draw(renderer, 1).isEmpty();
        }
        assertTrue(passed);
        assertEquals("[end@0,85]", draw(renderer, 1).toString());
    }
}
