import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/**
 * Test harness: runs the MIDlet App in a windowless MicroEmulator (the set-up of its Headless
 * class: no-UI display that paints into an offscreen image) inside the test JVM, 640x360, with
 * record stores in memory. Each start loads the game classes in a new MIDlet class loader, so a
 * restart() is a real restart: fresh statics, the same record stores. Surefire runs every test
 * class in its own JVM, so each class starts with empty record stores.
 *
 * Keys and taps go through the emulator's DisplayAccess, as its own input does, and run on its
 * event thread between frames. The game loop (paint, callSerially(run), repaint) runs by itself.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, POUND = 35;
    public static final String JAD = "src/main/jad/football.jad";
    /** The descriptor of the first start in this JVM: a test class may set another before it. */
    public static String jad = JAD;
    /** default timeout of the waits, ms */
    public static long timeout = 30000;

    private static Common common;
    private static ClassLoader loader;
    private static volatile int frames;
    private static volatile long lastFrame;
    private static volatile J2SEMutableImage image;
    private static final List<Integer> screens = new ArrayList<>();
    private static Displayable hidden;

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            System.out.println("platformRequest " + url);
            return false;
        }
    };

    private Phone() {
    }

    /** Sets up the emulator's device without starting a MIDlet, for tests that call the game directly. */
    public static void device() throws java.io.IOException {
        DeviceFactory.setDevice(DeviceImpl.create(CONTEXT, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION,
                J2SEDevice.class));
    }

    /** Starts App and waits until its canvas is shown (after the canvas's showNotify). */
    public static void start() {
        launch();
        waitFor("the canvas is shown", () -> current() != null && current().getClass().getClassLoader() == loader);
    }

    /**
     * Starts App (and the emulator, on the first call) and returns when startApp has returned: the
     * canvas is built but not painted yet. A running MIDlet is destroyed first.
     */
    public static synchronized void launch() {
        if (common == null) {
            System.setProperty("java.awt.headless", "true");
            // the emulator's log without debug lines and the warning for every class loaded
            Logger.removeAllAppenders();
            Logger.addAppender(e -> {
                if (e.getLevel() >= LoggingEvent.INFO && !e.getMessage().startsWith("Loading MIDlet class")) {
                    System.out.println(e.getMessage() + (e.hasData() ? " " + e.getFormatedData() : ""));
                    if (e.getThrowable() != null) {
                        e.getThrowable().printStackTrace(System.out);
                    }
                }
            });
            common = new Common(CONTEXT);
            common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "640", "360",
                    "App", "--propertiesjad", jad)),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            CONTEXT.getDisplayComponent().addDisplayRepaintListener(img -> {
                image = (J2SEMutableImage) img;
                frames++;
                lastFrame = System.currentTimeMillis();
                try {
                    // a frame of the MIDlet that a restart has just replaced is not listed
                    ClassLoader l = loader;
                    int id = intField("screenId");
                    synchronized (screens) {
                        if (l == loader && id >= 0 && (screens.isEmpty() || screens.get(screens.size() - 1) != id)) {
                            screens.add(id);
                        }
                    }
                } catch (Throwable e) {
                    // no game canvas yet
                }
            });
        }
        loader = null;
        synchronized (screens) {
            screens.clear();
        }
        common.initMIDlet(true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("App")) {
            throw new AssertionError("App did not start (see the emulator's log above)");
        }
        loader = midlet.getClass().getClassLoader();
    }

    /** Restarts the MIDlet as a phone would: new statics, same record stores. */
    public static void restart() {
        start();
    }

    /** The MIDlet's current Displayable (the game canvas while the game runs). */
    public static Displayable current() {
        DisplayAccess da = display();
        return da == null ? null : da.getCurrent();
    }

    /** True once the MIDlet has exited (notifyDestroyed): the emulator runs its launcher instead. */
    public static boolean exited() {
        Object m = MIDletBridge.getCurrentMIDlet();
        return m == null || !m.getClass().getName().equals("App");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A game class as the running MIDlet sees it, e.g. game("GameState"). */
    public static Class<?> game(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field fieldOf(String name) throws Exception {
        int dot = name.lastIndexOf('.');
        Field f = game(dot < 0 ? "GameCanvas" : name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }

    /** A static field: "screenId" (of GameCanvas) or "GameState.phase". Arrays come back as arrays. */
    public static Object field(String name) {
        try {
            return fieldOf(name).get(null);
        } catch (Exception e) {
            throw new AssertionError("field " + name + ": " + e, e);
        }
    }

    /** A static int, byte, short, char or boolean (1/0) field. */
    public static int intField(String name) {
        Object v = field(name);
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return v instanceof Character ? (Character) v : ((Number) v).intValue();
    }

    /** Sets a static field (for setting up a test); value must have the field's type. */
    public static void set(String name, Object value) {
        try {
            fieldOf(name).set(null, value);
        } catch (Exception e) {
            throw new AssertionError("set " + name + ": " + e, e);
        }
    }

    /** Frames painted since the emulator started. */
    public static int frames() {
        return frames;
    }

    /** Waits (up to timeout) until cond holds; fails with what, the screen id and a screenshot. */
    public static void waitFor(String what, BooleanSupplier cond) {
        waitFor(what, cond, timeout);
    }

    public static void waitFor(String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (cond.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException | Error e) {
                // the game may not have made the state yet; ask again
            }
            if (System.currentTimeMillis() > end) {
                String shot = save("timeout-" + caller());
                throw new AssertionError("timed out after " + ms + " ms waiting for " + what + "; " + state()
                        + (shot == null ? "" : "; screen in " + shot));
            }
            sleep(5);
        }
    }

    // the test method that called into Phone, e.g. "StartTest.disclaimerThenSplash"
    private static String caller() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (!e.getClassName().startsWith("Phone")) {
                return e.getClassName() + "." + e.getMethodName();
            }
        }
        return "unknown";
    }

    private static String state() {
        String s = "frames=" + frames + " (last " + (System.currentTimeMillis() - lastFrame) + " ms ago)";
        try {
            s += ", screenId=" + intField("screenId");
        } catch (Throwable e) {
            // no game canvas loaded yet
        }
        return s;
    }

    /** The screen ids painted since the last start, in order, each run of frames listed once. */
    public static List<Integer> screens() {
        synchronized (screens) {
            return new ArrayList<>(screens);
        }
    }

    /** The screen id of the last painted frame, -1 before the first. */
    public static int screen() {
        synchronized (screens) {
            return screens.isEmpty() ? -1 : screens.get(screens.size() - 1);
        }
    }

    /** Waits until a frame of screen id has been painted (GameCanvas.screenId, its enter code run). */
    public static void waitScreen(int id) {
        waitFor("screen " + id, () -> screen() == id);
    }

    /** Waits until n more frames have been painted. */
    public static void frames(int n) {
        int target = frames + n;
        waitFor(n + " frames", () -> frames >= target);
    }

    public static void press(int key) {
        display().keyPressed(key);
    }

    public static void release(int key) {
        display().keyReleased(key);
    }

    /** Presses and releases each key as a player does, each held for 2 frames, with 2 frames after. */
    public static void keys(int... keys) {
        for (int k : keys) {
            press(k);
            frames(2);
            release(k);
            frames(2);
        }
    }

    /** Types digits, '*' and '#' from a string, e.g. type("12#"). */
    public static void type(String s) {
        for (char c : s.toCharArray()) {
            keys(c);
        }
    }

    /** Holds key for n frames. */
    public static void hold(int key, int n) {
        press(key);
        frames(n);
        release(key);
        frames(1);
    }

    /** Taps the screen at (x,y) in canvas pixels: pressed for 2 frames, then released. */
    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(2);
    }

    /** Covers the game with another screen, as an incoming call does: the canvas gets hideNotify. */
    public static void hide() {
        hidden = current();
        display().setCurrent(new Form("call"));
        waitFor("the canvas is hidden", () -> current() != hidden);
    }

    /** Shows the game again after hide(): the canvas gets showNotify and the loop restarts. */
    public static void show() {
        display().setCurrent(hidden);
        waitFor("the canvas is shown again", () -> current() == hidden);
    }

    /** A copy of the last painted screen (640x360). */
    public static BufferedImage shot() {
        J2SEMutableImage img = image;
        if (img == null) {
            return null;
        }
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img.getImage(), 0, 0, null);
        return out;
    }

    /** Saves the screen as target/screens/name.png and returns the path, or null. */
    public static String save(String name) {
        try {
            BufferedImage img = shot();
            if (img == null) {
                return null;
            }
            File f = new File("target/screens/" + name + ".png");
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
            return f.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
