import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas on the first startApp and shows it. The game reaches it
 * through the statics app and display.
 *
 * Sound: placeholder tunes, no files. Each track is a tone sequence that initialize() renders once
 * into a small WAV (8 kHz, 8 bit, mono) in memory; play() starts it on a javax.microedition.media
 * Player from an "audio/x-wav" stream. One player at a time, as on most handsets. MicroEmulator
 * plays only sampled audio and MIDI (no tone device, and its playTone is silent), and its WAV
 * player closes itself when it stops, so every play makes a new player from the rendered bytes.
 * Without an audio device the player cannot be made: that is logged once and the game stays silent.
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
        // as an interruption: the sound stops and the match pauses
        canvas.hideNotify();
    }

    public void destroyApp(final boolean unconditional) {
        suspend();
    }

    // sound

    /**
     * The tunes: pairs of MIDI note (0 = rest) and length in 10 ms steps.
     * 0 select click, 1 back click (handleInput); 2 kick, 3 goal, 4 miss, 5 post, 7 full-time
     * whistle (free for the match); 6 short whistle, 11 its long form (playWhistle);
     * 8 defeat, 9 victory, 10 competition results (playJingle).
     */
    private static final byte[][] TUNES = {
        {88, 2},
        {76, 2},
        {40, 4},
        {72, 8, 76, 8, 79, 8, 84, 40},
        {67, 12, 60, 30},
        {86, 4, 0, 2, 86, 2},
        {95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3},
        {95, 3, 96, 3, 95, 3, 96, 3, 0, 12, 95, 3, 96, 3, 95, 3, 96, 3, 0, 12,
            95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3},
        {67, 20, 66, 20, 65, 20, 64, 60},
        {67, 10, 72, 10, 76, 10, 79, 20, 76, 10, 79, 50},
        {72, 10, 76, 10, 79, 10, 84, 30},
        {95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3,
            95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3, 95, 3, 96, 3}
    };
    private static final int RATE = 8000;

    private static byte[][] sounds;   // the tunes as WAV files, built by initialize()
    private static Player player;     // the one player, null when silent
    private static int loop = -1;     // the track the player loops, -1 none
    private static int paused = -1;   // the loop pause() stopped, for resume()
    private static boolean logged;    // the first failure of the audio device is logged
    private static int whistle = -1;  // the whistle asked for last, and when
    private static long whistleAt;
    static int plays;                 // sounds handed to the audio device since start (tests read it)

    // plays track, looping when loop is set, unless sound is off
    static synchronized void play(final int track, final boolean looped) {
        if (GameCanvas.settings[2] != 0 || track < 0 || track >= TUNES.length) {
            return;
        }
        initialize();
        stop();
        plays++;
        try {
            final Player p = Manager.createPlayer(new ByteArrayInputStream(sounds[track]), "audio/x-wav");
            if (p == null) {
                return;
            }
            player = p;
            p.realize();
            p.prefetch();
            if (looped) {
                // the default loop count is 1: set only a loop (MicroEmulator plays 1 as 2)
                p.setLoopCount(-1);
                loop = track;
            }
            p.start();
        } catch (final Throwable t) {
            if (!logged) {
                logged = true;
                System.out.println("sound: no audio (" + t + "), playing silently");
            }
            stop();
        }
    }

    // stops whatever is playing
    static synchronized void stop() {
        final Player p = player;
        player = null;
        loop = -1;
        if (p != null) {
            try {
                p.stop();
            } catch (final Throwable ignore) {
            }
            try {
                p.close();
            } catch (final Throwable ignore) {
            }
        }
    }

    // stops and frees the players (before platformRequest, and on exit)
    static synchronized void suspend() {
        stop();
        paused = -1;
    }

    // stops sound and remembers a looping track (hideNotify)
    static synchronized void pause() {
        if (loop >= 0) {
            paused = loop;
        }
        stop();
    }

    // restarts the remembered loop (showNotify) if sound is on
    static synchronized void resume() {
        final int track = paused;
        paused = -1;
        if (track >= 0) {
            play(track, true);
        }
    }

    // renders the tunes once, after the fonts are built
    static synchronized void initialize() {
        if (sounds != null) {
            return;
        }
        sounds = new byte[TUNES.length][];
        for (int t = 0; t < TUNES.length; t++) {
            final byte[] tune = TUNES[t];
            int n = 0;
            for (int i = 1; i < tune.length; i += 2) {
                n += tune[i] * RATE / 100;
            }
            final byte[] wav = sounds[t] = new byte[44 + n];
            header(wav, n);
            int at = 44;
            for (int i = 0; i < tune.length; i += 2) {
                // a square wave with a falling envelope; phase is 16-bit fixed point
                double f = 440;
                for (int k = tune[i]; k < 69; k++) {
                    f /= 1.0594630943592953;
                }
                for (int k = 69; k < tune[i]; k++) {
                    f *= 1.0594630943592953;
                }
                final int step = tune[i] == 0 ? 0 : (int) (f * 65536 / RATE);
                final int len = tune[i + 1] * RATE / 100;
                for (int s = 0, phase = 0; s < len; s++, phase += step) {
                    final int amp = step == 0 ? 0 : 48 - 32 * s / len;
                    wav[at++] = (byte) (128 + ((phase & 0x8000) == 0 ? amp : -amp));
                }
            }
        }
    }

    // the 44-byte header of a PCM WAV file with n bytes of 8-bit mono samples
    private static void header(final byte[] b, final int n) {
        final int[] words = {0x46464952, n + 36, 0x45564157, 0x20746d66, 16, 0x10001, RATE, RATE, 0x80001,
            0x61746164, n};
        for (int i = 0; i < words.length; i++) {
            for (int k = 0; k < 4; k++) {
                b[i * 4 + k] = (byte) (words[i] >> 8 * k);
            }
        }
    }

    // one-shot jingle: 8 defeat, 9 victory, 10 competition results
    static void playJingle(final int stage) {
        play(stage, false);
    }

    // referee whistle on track n (6), long when longWhistle is set, once: the match asks for it on
    // every frame its condition holds, and a request within 250 ms of the same one continues it
    static synchronized void playWhistle(final int n, final boolean longWhistle) {
        final int track = n == 6 && longWhistle ? 11 : n;
        final long now = System.currentTimeMillis();
        if (track != whistle || now - whistleAt > 250) {
            play(track, false);
        }
        whistle = track;
        whistleAt = now;
    }
}
