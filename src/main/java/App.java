import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas on the first startApp and shows it. The game reaches it
 * through the statics app and display. The sound members are stubs for now; the sound issue fills
 * them in.
 */
public class App extends MIDlet {
    static App app;
    static Display display;
    private static GameCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            app = this;
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            // MicroEmulator calls showNotify before it makes the canvas current, and the
            // canvas's serviceRepaints then fails on a null current screen: show an empty form first.
            display.setCurrent(new Form(""));
        }
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        pause();
    }

    public void destroyApp(final boolean unconditional) {
        stop();
    }

    // sound (stubs until the sound issue lands)

    // plays track, looping when loop is set, unless sound is off
    static void play(final int track, final boolean loop) {
    }

    // stops whatever is playing
    static void stop() {
    }

    // stops and frees the players (before platformRequest)
    static void suspend() {
    }

    // stops sound and remembers a looping track (hideNotify)
    static void pause() {
    }

    // restarts the remembered loop (showNotify)
    static void resume() {
    }

    // creates the players once, after the fonts are built
    static void initialize() {
    }

    // one-shot jingle: 8 defeat, 9 victory, 10 competition results
    static void setStage(final int stage) {
    }

    // referee whistle on track n, long when longWhistle is set
    static void setIndicator(final int n, final boolean longWhistle) {
    }
}
