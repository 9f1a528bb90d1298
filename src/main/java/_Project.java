import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet {
    public static _Project instance;
    public MainCanvas game;

    public _Project() {
        instance = this;
        game = new MainCanvas();
        game.display = Display.getDisplay(this);
        new Thread(game).start();
        game.show();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Routing through quit() means a platform shutdown also clears instance and
        // MainCanvas.running before notifyDestroyed().
        quit();
    }

    public final void quit() {
        instance = null;
        MainCanvas.running = false;
        notifyDestroyed();
    }
}
