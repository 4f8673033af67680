import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match and challenge engine: all state is static. This is the frame the screens and the
 * loading steps need; the match itself (players, ball, clock, rules, challenges, tutorial, replay)
 * is not written yet, so a loaded match shows an empty pitch that only pauses.
 */
class GameState {
    // -1 no match loaded; 0 kick-off, 1 and 3 halves, 2 half-time, 4/5 shoot-out, 16 goal
    static int phase = -1;
    static int subPhase;          // 3: ball dead (stoppage)
    static int flags;             // bit 8 hides the touch overlay; 4|8 with subPhase 3: short whistle
    static int introTicks;        // overlay hidden while > 0
    static boolean finished;      // match or round over: screen 62
    static boolean pausePending, pauseRequested, suspended, restartRequested;
    static boolean autoMode, multiPlayer, locked, confirmed, selectionChanged;
    static int itemCount;
    static int unlockFlags;       // bit 0 won, bit 1 draw or abandoned

    static Object activeMatch;    // non-null while a match is loaded
    static GameEntity[] characters;
    static GameEntity activeCharacter;
    static int activeIndex;

    // results: goals [0] player's team, [1] opponent, [2..5] shoot-out
    static int[] scores = new int[6];
    // statistics: six rows of (value, value, string id)
    static int[] stats = new int[18];
    static MenuItem[] records = new MenuItem[32];   // goals in order (name, level, code)
    static int[] recordCounts = new int[2];
    static byte[] recordFlags = new byte[64];       // per goal: minute (+128 added time), side

    // replay slider (screen 62)
    static byte[] replayData;
    static int replayLength, sliderPos, sliderRange, sliderOffset;
    static boolean soundOn;

    // free-kick challenge (mode 3) and time challenge (mode 4)
    static int stage, stageCount, rank, totalScore, progress;
    static int[][] stageFlags;    // per stage {x, y, flag2, flag3}
    static int distance, distancePoints, angle, anglePoints, timePoints, subtotal;
    static int rankPoints, bonusPoints, finalScore;
    static int[] results = new int[1];
    static int clearTime;         // frames (16 per second)

    // graphics filled by the loading steps
    static Image[] panelImages, buttonImages, teamImages;
    static byte[] panelData, buttonData;
    static byte[][] teamData;
    static int[] teamColors = new int[4];
    static Image pointerImage, splashImage;
    static Image iconStrip;       // help-line icons, 10x6 each, stacked

    static {
        // stand-in art: three white bullets until the help icons exist
        iconStrip = Image.createImage(10, 18);
        Graphics g = iconStrip.getGraphics();
        g.setColor(0x222222);
        g.fillRect(0, 0, 10, 18);
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            g.fillTriangle(2, i * 6, 8, i * 6 + 3, 2, i * 6 + 5);
        }
    }

    // resource reads through GameCanvas's one open stream
    static byte[] readData(int off, int len) {
        return GameCanvas.readBytes(off, len);
    }

    static Image readImage(int off, int len) {
        return GameCanvas.loadImage(off, len);
    }

    static Image sliceImage(int pos, int src, int len) {
        return GameCanvas.appendImage(pos, src, len);
    }

    // loading steps (GameCanvas drawLoadingScreen)

    // step 2
    static void buildLevel() {
        activeMatch = new Object();
    }

    // step 3: the 22 players
    static void createActors() {
        characters = new GameEntity[22];
        for (int i = 22; i-- > 0;) {
            characters[i] = new GameEntity();
        }
    }

    // step 4 with false; all also clears the challenge totals
    static void reset(boolean all) {
        for (int i = 6; i-- > 0;) {
            scores[i] = 0;
        }
        for (int i = 18; i-- > 0;) {
            stats[i] = 0;
        }
        for (int i = records.length; i-- > 0;) {
            records[i] = null;
        }
        recordCounts[0] = recordCounts[1] = 0;
        results[0] = 0;
        finished = pausePending = false;
        subPhase = flags = unlockFlags = clearTime = replayLength = 0;
        replayData = null;
        if (all) {
            stage = rank = totalScore = progress = 0;
        }
    }

    // step 5: no substitution carries over from another match
    static void setupTeams() {
        GameCanvas.lastTotal = 0;
        for (int i = 32; i-- > 0;) {
            MenuItem item = GameCanvas.slots[i];
            item.partner = null;
            item.pairRole = 0;
            item.locked = item.marked = false;
        }
    }

    // step 7: in mode 3 only the kicker plays
    static void setupMatch() {
        activeCharacter = characters[activeIndex];
        if (GameCanvas.difficulty4 == 3) {
            for (int i = 22; i-- > 0;) {
                characters[i].disabled = characters[i] != activeCharacter;
            }
        }
    }

    // steps the match work fills: rules (4), statistics labels (6), pitch (8), camera (9),
    // animations from /v below 1622 (11), /n from 6640 (14), ball (17), sprite tables (18),
    // banners incl. splashImage (19), sounds (20)
    static void loadRules() {
    }

    static void setupStats() {
    }

    static void setupField() {
    }

    static void setupView() {
    }

    static void loadUnits() {
    }

    static void loadCover() {
    }

    static void setupBall() {
    }

    static void setupSprites() {
    }

    static void setupEffects() {
    }

    static void setupSounds() {
    }

    // step 23: kick-off pending, with the 72-tick "team vs team" banner
    static void finishLoading() {
        phase = 0;
        introTicks = 72;
        GameCanvas.setMessage(null, 3);
        // interrupted while loading: start paused
        pauseRequested = restartRequested || suspended;
        restartRequested = suspended = false;
    }

    // per frame (screen 61, 16 Hz)

    static void update() {
        if (introTicks > 0) {
            introTicks--;
        }
        // a soft key, or an interruption (hideNotify), pauses
        if (suspended || (GameCanvas.keyState[4] & 96) != 0) {
            suspended = false;
            pausePending = true;
        }
    }

    // draw only: also runs under the pause menus and with no match loaded
    static void render() {
        Graphics g = GameCanvas.graphics;
        g.setColor(0x2f8a3a);
        g.fillRect(0, 0, 640, 360);
        g.setColor(0xffffff);
        g.drawRect(20, 30, 599, 310);
        g.drawLine(320, 30, 320, 340);
        g.drawArc(270, 135, 100, 100, 0, 360);
        g.drawRect(20, 115, 60, 140);
        g.drawRect(559, 115, 60, 140);
        if (phase != -1) {
            GameCanvas.drawText(new StringBuffer().append(scores[0]).append(" - ").append(scores[1]).toString(), 320, 4, 17);
            GameCanvas.drawSlide(180, true);
        }
    }

    // before a menu over the match (the crowd loop stops here once there is one)
    static void prepare() {
    }

    // frees the match; images: also its graphics
    static void release(boolean images) {
        phase = -1;
        activeMatch = null;
        characters = null;
        activeCharacter = null;
        if (images) {
            panelImages = buttonImages = teamImages = null;
            panelData = buttonData = null;
            teamData = null;
            splashImage = null;
        }
    }

    // after a challenge ends: free everything and drop the results
    static void clear() {
        release(true);
        reset(true);
    }

    // full: the tutorial becomes a real match, results cleared
    static void restartGame(boolean full, boolean lesson) {
        if (full) {
            reset(false);
            phase = 0;
        }
    }

    // restart type n: 0 kick-off, 11 retake the free kick
    static void startRound(int n) {
        prepareRound(n);
    }

    // the match work fills these: line-up for a restart, stage definitions, the challenge's
    // next attempt (screen 68), the replay (pause item 53, enabled only with replayLength > 0)
    static void prepareRound(int n) {
    }

    static void loadStage(int n) {
    }

    static void restart() {
    }

    static void applyOption(boolean b) {
    }

    // the chosen bench player (target.partner) takes target's place
    static void applyItem(MenuItem target) {
        MenuItem in = target.partner;
        target.partner = null;
        GameCanvas.swapCards(target.index, in.index);
        characters[in.index].kind = in.code;
    }

    // challenge clock: frames as seconds with hundredths, "12.25"
    static String formattedTime() {
        return formatTime(clearTime);
    }

    static String formatTime(int frames) {
        int h = (frames & 15) * 100 >> 4;
        return new StringBuffer().append(frames >> 4).append(h < 10 ? ".0" : ".").append(h).toString();
    }

    // help-line icons (clip set by the caller): the player marker and a ball
    static void drawBadge(int x, int y) {
        if (pointerImage != null) {
            GameCanvas.graphics.drawImage(pointerImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawIcon(int x, int y, int k) {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xffffff);
        g.fillArc(x, y, 11, 11, 0, 360);
        g.setColor(0);
        g.drawArc(x, y, 11, 11, 0, 360);
    }
}
