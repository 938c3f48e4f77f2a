/*
 * MIDlet entry point: the constructor stores itself in the static instance field and builds the
 * game canvas, and startApp shows that canvas and starts its game thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MinatourMain extends MIDlet {
    private GameCanvas gameCanvas;
    private Display display;
    public static MinatourMain instance;
    public static String startUrl;

    public MinatourMain() {
        startUrl = "http://portal.example/3g/game/?pos=1&from=FROM_ID";
        instance = this;
        this.gameCanvas = new GameCanvas(instance);
    }

    public final void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        gameCanvas.startGameThread();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
