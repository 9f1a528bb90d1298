/*
 * MIDlet entry point: the constructor stores itself in app, builds MainCanvas, gives it the
 * Display, starts its thread and shows it, and quit is the single shutdown path.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet {
    public static _Project app;
    public MainCanvas canvas;

    public _Project() {
        app = this;
        canvas = new MainCanvas();
        canvas.display = Display.getDisplay(this);
        new Thread(canvas).start();
        canvas.show();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Routing through quit() means a platform shutdown also clears app and
        // MainCanvas.running before notifyDestroyed().
        quit();
    }

    public final void quit() {
        app = null;
        MainCanvas.running = false;
        notifyDestroyed();
    }
}
