/*
 * The first startApp creates the canvas, makes it current and starts its thread. Later startApp
 * calls only make the same canvas current again, so its state survives a pause. Ending the game
 * goes through destroyApp, which the canvas calls when its loop ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows CheerleaderCanvas, the 320 by 240 game, and starts its loop. DanceCanvas, the
 * 176 by 208 version, is not started.
 */
public class GameMidlet extends MIDlet {

    private CheerleaderCanvas canvas;

    protected void startApp() {
        // After pauseApp the host calls startApp again, which shows the same canvas once more.
        if (canvas == null) {
            canvas = new CheerleaderCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        // Nothing to release: the canvas pauses play itself in hideNotify.
    }

    // Public because the canvas calls it when its loop ends.
    public void destroyApp(boolean unconditional) {
        // The unconditional flag is ignored; this always tells the host the MIDlet has ended.
        notifyDestroyed();
    }
}
