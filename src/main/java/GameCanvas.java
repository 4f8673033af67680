import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * All state here is static, so every instance of this canvas shares one copy; only lastKey is per
 * instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] keyOffsets;
    private static final int[] headerRgb;
    private static Image titleImage;
    private static Image logoImage;
    private static Image splashImage;
    private static Image menuBackground;
    private static Image cursorImage;
    private static Image arrowImage;
    private static Image fontImage;
    private static Image digitsImage;
    public static final int[] paletteColors;
    private static int paletteCount;
    private static int barHeight;
    private static int footerY;
    private static final int[] bestTimes;
    private static final String[] highScoreNames;
    private static final int[] highScores;
    private static final String[] bestTimeNames;
    private static int[] tileIds;
    private static final int[] endFrames;
    private static final int[] menuFrames;
    private static final int[] menuEntries;
    /**
     * Number of pairs in menuEntries: 46 values give 23. A shorter array with an odd length would
     * drop the last value.
     */
    private static final int menuEntryCount;
    private static short[] commandTable;
    private static int[] actionIds;
    public static final int[] optionFlags;
    private static short[][] animSequences;
    private static final int[] specialTiles;
    private static int selectedOption;
    public static final int[] gameValues;
    private static int keyState;
    private static int keyPressed;
    private static boolean confirmed;
    private static boolean paused;
    /**
     * Starts at -1 rather than 0, so no key code is mistaken for an earlier key before the first
     * press.
     */
    private int lastKey = -1;
    private static int pendingScreen;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean demoMode;
    private static String statusText;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static String playerName;
    private static Image tilesImage;
    private static Image playerImage;
    private static Image shadowImage;
    private static Image ballImage;
    private static Image goalImage;
    private static Image hudImage;
    private static Image iconsImage;
    private static Image buttonsImage;
    private static Image panelImage;
    private static Image barImage;
    private static Image badgeImage;
    private static Image gemImage;
    private static Image starImage;
    private static Image[] frameImages;
    private static Image[] backImages;
    private static Image flagImage;
    private static Image boxImage;
    private static Image cellImage;
    private static Image doorImage;
    private static Image chipImage;
    private static Image enemyImage;
    private static Image footerImage;
    private static Image headerImage;
    public static Image spriteSheet;
    public static Image effectsImage;
    public static Image overlayImage;
    private static Image bulletImage;
    private static Image rankImage;
    private static Image backImage;
    private static Image keyImage;
    private static Image lockImage;
    private static Image coinImage;
    private static Image trophyImage;
    private static InputStream resourceStream;
    private static int resourceOffset;
    public static byte[] levelData;
    public static byte[] levelBuffer;
    private static int[] scoreTable;
    private static RecordStore recordStore;
    private static int recordId;
    private static byte currentLevel;
    private static short levelTime;
    private static int[][] levelTable;
    private static byte maxPlayers;
    private static byte difficulty;
    private static byte playerCount;
    private static int worldX;
    private static int worldY;
    private static int worldWidth;
    private static String errorMessage;
    private static int[] scores;
    private static int variant;
    private static final int[] itemTiles;
    private static final int[] teamColors;
    private static final int[] bonusTiles;
    private static int[] bonusCounts;
    public static String[] texts;
    private static String[] menuTexts;
    private static String[] helpTexts;
    private static GameEntity activeEntity;
    public static GameEntity player;
    public static GameEntity opponent;
    private static GameEntity ball;
    private static byte[] collisionMap;
    public static final byte[] sinTable;
    public static final byte[] cosTable;
    private static byte[] angleTable;
    public static int frameCounter;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollX;
    private static int scrollY;
    private static int[] rowOffsets;
    private static int rowCount;
    private static short[] layout;
    private static byte[] tileMap;
    private static byte[] tileFlags;
    private static int mapWidth;
    private static boolean needRedraw;
    private static boolean needRepaint;
    private static int loadStep;
    private static int[] loadSteps;
    private static boolean running;
    private static boolean gameOver;
    private static int[] keyBuffer;
    public static int errorCount;
    public static String message;
    private static int cursorX;
    private static int cursorY;
    private static boolean isJumping;
    private static short[] speedModifiers;
    private static byte[] replayData;
    private static int replayLength;
    private static int replayPosition;
    private static boolean recording;
    private static int tapCount;
    private static int[] timeDigits;
    private static int[] scoreDigits;
    private static long startTime;
    private static int selectedIndex;
    public static int screenId;
    private static int previousScreen;
    private static int screenTimer;
    private static String confirmText;
    public static int levelType;
    private static int dialogSelected;
    private static int dialogTop;
    private static int dialogCount;
    private static String[] dialogLines;
    private static int[] dialogWidths;
    private static int pageIndex;
    private static int highlightRow;
    private static int highlightCol;
    private static int markRow;
    private static int markCol;
    public static int[][] paths;
    private static String[] infoLines;
    private static int animTimer;
    private static int animCounter;
    private static int dashTimer;
    private static int jumpPhase;
    private static int jumpDuration;
    private static int moveSpeed;
    private static int fallTimer;
    private static int avatarScale;
    private static int proximityCount;
    private static int rushesRemaining;
    private static boolean bounceState;
    private static int accessories;
    private static int targetIndex;
    public static int threadIndex;
    public static byte[] codes;
    public static byte[] codeTable;
    public static byte[] keyMap;
    private static int[] trailX;
    private static int[] trailY;
    private static int trailLength;
    private static int trailStart;
    private static int shakeX;
    private static int shakeY;
    private static long lastFrameTime;
    private static int fps;
    private static int frameCount;
    private static boolean pauseRequested;
    public static int targetRow;
    public static int targetCol;
    public static int displayRow;
    public static int displayCol;
    public static GameItem[] items;
    private static int[] itemOrder;
    private static int itemCount;
    private static int itemIndex;
    private static int bonusTimer;
    private static int bonusX;
    private static int bonusY;
    public static int levelCount;
    private static int levelIndex;
    private static long pauseTime;
    public static int submitStatus;
    public static long lastSyncTime;

    static {
        // Labels and layout table that are built but never used
        String[] profileLabels = {"Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine", "D. Elements",
                "D. Fx", "D. Interface"};
        // Five rows of nine values each. The leading values 48, 53, 49, 51, 52 repeat in the
        // unused layout table, so rows are meant to be looked up by that first value.
        keyOffsets = new int[][]{{48, 0, -36, 0, -1, 0, -19, 0, -1}, {53, 37, -9, 9, 0, 19, -4, 7, 0},
                {49, 19, 35, 12, 4, 10, 18, 6, 10}, {51, -19, 35, -12, 4, -10, 18, -6, 10},
                {52, -37, -9, -7, -5, -19, -3, -5, -1}};
        int[][] layoutPositions = {{48, 165, 80, 0, -1, 292, 102, 0, -1}, {53, 212, 111, 9, 0, 321, 119, 7, 0},
                {49, 198, 167, 12, 4, 314, 154, 6, 10}, {51, 129, 167, -12, 4, 270, 154, -6, 10},
                {52, 137, 111, -7, -5, 267, 119, -5, -1}};
        // Kept as three separate components, unlike the packed ints in paletteColors.
        headerRgb = new int[]{156, 0, 16};
        // The palette size comes from the array itself, so adding a colour moves barHeight and
        // footerY too. With six colours paletteCount is 6.
        paletteCount = (paletteColors = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810}).length;
        // One extra row above and one below the palette: 1 + 6 + 1 = 8.
        barHeight = 1 + paletteCount + 1;
        // Depends on barHeight, so it must run after the line above: 186 + 8 + 12 = 206.
        footerY = 186 + barHeight + 12;
        // Ascending times, matched by index with bestTimeNames. The two arrays must keep the same
        // length of five.
        bestTimes = new int[]{196, 354, 508, 738, 1040};
        highScoreNames = new String[]{"Ike", "Quin", "Rosa", "Tom", "Una"};
        // Descending scores, matched by index with highScoreNames. Both arrays hold five entries.
        highScores = new int[]{21499, 15420, 13602, 10513, 8250};
        bestTimeNames = new String[]{"Vic", "Wes", "Xena", "Yuri", "Zoe"};
        tileIds = new int[]{154, 154, 163, 163, 161, 160, 149, 149, 151, 150, 156, 157, 146, 143, 166, 147, 144, 253, 162,
                253, 146, 143, 164, 165, 153, 253, 167, 168, 152, 145, 148, 145, 159, 158};
        // Pairs of frame id and count. Each id equals the previous id plus its count, for example
        // 199 + 3 = 202. That gives 4 pairs.
        endFrames = new int[]{198, 1, 199, 3, 202, 1, 203, 3};
        // Same pair layout as endFrames. For example 192 + 2 = 194, and 18 values give 9 pairs.
        menuFrames = new int[]{186, 1, 187, 1, 188, 1, 189, 1, 190, 1, 191, 1, 192, 2, 194, 1, 195, 2};
        // Entries are stored as pairs
        menuEntryCount = (menuEntries = new int[]{-1, 0, 348, 0, 18, 0, 19, 0, 20, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2,
                9, 3, 10, 3, 11, 3, 12, 3, 13, 3, 14, 3, 15, 3, 16, 4, 17, 4}).length >> 1;
        // Read in groups of three. The middle value is usually -1 and only sometimes another id.
        // Any edit must keep the length a multiple of three.
        commandTable = new short[]{133, -1, 352, 122, -1, 104, 123, -1, 2456, 61, -1, 1040, 127, -1, 4712, 257, -1, 192, 142, -1,
                224, 135, -1, 368, 0, -1, 336, 102, -1, 384, 223, -1, 2, 222, -1, 0, 120, 241, 53, 94, 95, 2101, 75, 76,
                8229, 349, 350, 8245, 104, 222, 10277, 291, 292, 12373, 306, 308, 14373, 261, -1, 96, 47, -1, 672, 46,
                -1, 688, 236, -1, 80, 125, -1, 12696, 124, -1, 14744, 126, -1, 16792, 249, -1, 400, 233, -1, 0, 245, -1,
                2684, 54, -1, 4716, 245, -1, 480, 54, -1, 496, 85, -1, 2684, 84, -1, 8828, 81, -1, 4716, 82, -1, 6764,
                251, -1, 576, 279, -1, 464, 128, -1, 6760, 129, -1, 10856, 256, -1, 18629, 197, 220, 16421, 209, 220,
                6181, 213, -1, 944, 235, -1, 896, 101, -1, 912, 121, -1, 240, 75, -1, 272, 210, -1, 256, 122, -1, 288,
                169, -1, 320, 206, -1, 304, 276, -1, 2, 273, -1, 992, 105, -1, 704, 289, -1, 2, 236, -1, 768, 40, -1,
                1184, 237, -1, 736, 138, -1, 752, 262, -1, 96, 271, -1, 656, 346, -1, 176, 307, -1, 608, 252, -1, 544,
                225, -1, 544, 239, -1, 784, -1, -1, 0, 214, -1, 20486, 76, -1, 8212, 77, -1, 8212, 220, -1, 4164, 221,
                -1, 4164, 290, 220, 4133, 223, -1, 96, 222, -1, 4200, 8, -1, 1056, 130, -1, -23960, 281, -1, 1072, 119,
                -1, 1200, 29, -1, 1152, 10, -1, -31600, 28, -1, 0};
        actionIds = new int[]{1, 23, 24, 25, 4, 12, 16, 17, 38, 39, 79, 45, 77, 81, 80};
        optionFlags = new int[]{1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0};
        // Two rows use menuFrames.length >> 1 (9) and endFrames.length >> 1 (4). Static fields
        // initialise in source order, so both arrays must be assigned above this line or the
        // initialiser fails.
        animSequences = new short[][]{{-1, 6, 68}, {69, 70}, {71, 72}, {1, 2, 3, 4, 76, 44, 5, 6, 9},
                {0, 1, 2, 3, 4, 76, 44, 5, 6, 9}, {1, 2, 7, 3, 4, 76, 44, 5, 6, 9}, {0, 1, 2, 7, 3, 4, 76, 44, 5, 6, 9},
                {12, 13, 14, 16, 17}, {12, 13, 14, 18}, {19, 20, 21, 22}, {13, 14, 40, 41}, {13, 14},
                {12, 13, 73, 42, 14, 43, 45}, {10, 11}, {74, 75}, {52, 53, 54, 5, 6, 56, 9}, {52, 5, 56, 9},
                {52, 55, 5, 56, 9}, {52, 53, 82, 78, 5, 6, 57, 56, 9}, {52, 53, 54, 5, 6, 57, 56, 9}, {73, 42, 14},
                {40, 41, 73, 42, 14}, {73, 14}, {20, 21}, {52, 54, 58, 59, 56, 9}, {0, 52, 54, 58, 59, 56, 9},
                {60, 58, 59, 22}, {61, 63, 58, 59, 22}, {61, 63, 22}, {24, 23, 25}, {26, 27}, {30, 31}, {28, 29},
                {32, 33}, {34, 35}, {36, 37}, {65, 37, 22}, {64, 65, 37, 22}, {38, 39, 77}, {62, 63, 80, 22},
                {46, 47, 48, 8}, {46, 47, 48}, {-1, (short) (menuFrames.length >> 1), 49}, {-1, 17, 50},
                {-1, (short) (endFrames.length >> 1), 51}, {79, 80, 81}};
        specialTiles = new int[]{85, 84, 81, 82, 246, 58, 303, 301};
        gameValues = new int[10];
        confirmed = false;
        paused = false;
        pendingScreen = -1;
        // Eight rows of two values each, one row per level index 0 to 7.
        levelTable = new int[][]{{10122, 824}, {10946, 1052}, {8134, 1285}, {9419, 703}, {6831, 1303}, {5601, 1230},
                {14594, 1413}, {16007, 1221}};
        variant = -1;
        // Pairs of index 0 to 5 followed by a tile id.
        itemTiles = new int[]{0, 244, 1, 55, 2, 56, 3, 57, 4, 60, 5, 59};
        // Four colours packed as single ints, like paletteColors.
        teamColors = new int[]{15654161, 3394781, 1162086, 16720435};
        bonusTiles = new int[]{231, 232, 226, 230, 229, 227, 228};
        // The three angle tables are only allocated here, each holding 256 zero bytes until
        // written. Any byte angle masked with 0xFF indexes them.
        sinTable = new byte[256];
        cosTable = new byte[256];
        angleTable = new byte[256];
        tapCount = 0;
        // One slot per digit, three digits each for time and score.
        timeDigits = new int[]{0, 0, 0};
        scoreDigits = new int[]{0, 0, 0};
        // These trackers start at -1 instead of Java's default 0, so index 0 stays a real
        // selection and -1 means nothing is chosen yet.
        selectedIndex = -1;
        screenId = -1;
        previousScreen = -1;
        highlightRow = -1;
        highlightCol = -1;
        markRow = -1;
        markCol = -1;
        // Two outer slots. The inner arrays stay null until assigned, so readers must check before
        // indexing.
        paths = new int[2][];
        // Four slots, all null until set.
        infoLines = new String[4];
        targetIndex = -1;
        submitStatus = -1;
        lastSyncTime = 0L;
    }
}
