import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * All state here is static, so every instance of this canvas shares one copy; only sliderDragState
 * is per instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] pentagonAxes;
    private static final int[] colors;
    private static Image keyIconA;
    private static Image keyIconB;
    private static Image keyIconPercent;
    private static Image keyIconZero;
    private static Image keyIconAt;
    private static Image keyIconStar;
    private static Image keyIconFive;
    private static Image keyIconHash;
    public static final int[] loadingBarColors;
    private static int paletteCount;
    private static int loadingBoxHeight;
    private static int loadingTextY;
    private static final int[] defaultTimes;
    private static final String[] defaultTimeNames;
    private static final int[] defaultScores;
    private static final String[] defaultScoreNames;
    private static int[] menuPairs;
    private static final int[] matchHelpPages;
    private static final int[] modeHelpPages;
    private static final int[] aboutRows;
    /**
     * Number of pairs in aboutRows: 46 values give 23. A shorter array with an odd length would
     * drop the last value.
     */
    private static final int aboutRowCount;
    private static short[] commandTable;
    private static int[] actionIds;
    public static final int[] settings;
    private static short[][] menuLayouts;
    private static final int[] tabTextIds;
    private static int heldKeys;
    public static final int[] keyState;
    private static int lastKey;
    private static int lastRow;
    private static boolean confirmed;
    private static boolean showBothArrows;
    /**
     * -1 while no drag on the replay slider is under way; during one, 1 or 2 keeps whether
     * replayPaused was on or off before it.
     */
    private int sliderDragState = -1;
   private static int currentRound;
    private static int roundCount;
    private static int lastTappedIndex;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static Image[] images;
    private static boolean demoMode;
    private static String linkUrl;
    private static boolean demoType;
    private static boolean upSellEnabled;
    private static String upSellUrl;
    private static Image pictureImage;
    private static Image splashFadeImage;
	private static Image darkRightCapImage;
    private static Image redLeftCapImage;
    private static Image titleImage;
    private static Image pitchImage;
   private static Image demoLockImage;
   private static Image formArrowImage;
   private static Image smallPentagonImage;
    private static Image barImage;
   private static Image barImage2;
    private static Image lightLeftCapImage;
    private static Image lightRightCapImage;
    private static Image darkLeftCapImage;
    private static Image[] ownKitImages;
    private static Image[] opponentKitImages;
    private static Image teamIconsImage;
    public static Image coverImage;
    private static Image cellImage;
    private static Image playerDotImage;
    private static Image softKeyImage;
   private static Image borderCornerImage;
    private static Image scrollArrowImage;
    private static Image markerImage;
    private static Image cupPictureImage;
    private static Image cupIconsImage;
    private static Image splashLogoImage;
    private static Image barCapImage;
    private static Image VIPImage;
    private static Image redRightCapImage;
    private static InputStream resourceStream;
    private static int resourceOffset;
    public static byte[] primaryData;
    public static byte[] secondaryData;
    private static int[] crcTable;
    private static RecordStore recordStore;
    private static int flags;
    private static byte languageChosen;
    private static short trophyFlags;
    private static int[][] imageOffsets;
    private static byte savedCompetitions;
    private static byte tutorialDone;
    private static byte freeKickSaved;
    private static int cupRecordSize;
    private static int lgRecordSize;
    private static int mlRecordSize;
    private static String unlockText;
    private static int[] teamListOffsets;
    private static int variant;
    private static final int[] categoryCells;
    private static final int[] positionColors;
    private static final int[] columnLabelIds;
    private static int[] textBoxes;
    public static String[] strings;
    private static String[] descriptions;
    private static String[] extraStrings;
    private static Menu font;
	public static Menu textFont;
    public static Menu titleFont;
    private static Menu bannerFont;
    private static byte[] charMap;
    public static final byte[] textCharMap;
    public static final byte[] titleCharMap;
    private static byte[] bannerCharMap;
    public static int lineHeight;
    private static int savedBlinkTick;
    private static int[] teamInfo;
    private static int teamCount;
    private static short[] teamStats;
    private static byte[] tableOrder;
    private static byte[] fixturePairs;
    private static int fixtureCount;
    private static boolean groupStage;
    private static boolean eliminated;
    private static int bracketDepth;
    private static int[] secondStageTeams;
    private static boolean secondStage;
    private static boolean seasonOver;
    private static int[] entries;
    public static int slideTimer;
    public static String message;
    private static int slideType;
    private static int itemCount;
    private static boolean numberedRows;
    private static short[] activeLayout;
    private static byte[] itemAnim;
    private static int listTop;
    private static int selectedIndex;
    private static int scrollOffset;
    private static int[] markerPos;
    private static int[] scrollArrowPos;
    private static long stateStack;
    private static int previousScreen;
    public static int screenId;
    private static int nextState;
    private static int lastLevel;
    private static String statusText;
    public static int gameMode;
    private static int savedGameMode;
    private static int subState;
    private static int loadingStep;
    private static String[] itemNames;
    private static int phase;
    private static int[] itemData;
    private static int teamListSize;
    private static int ownTeamIndex;
    private static int opponentIndex;
    private static int ownCategory;
    private static int opponentCategory;
    public static int[][] matchTeams;
    private static String[] matchTeamNames;
   public static Image ownTeamIcon;
   public static Image opponentTeamIcon;
    private static int gridRows;
    private static int gridCells;
    private static int gridX;
    private static int gridMask;
    private static int columns;
    private static int ownKit;
   private static Image trophyImage;
   private static Image pentagonImage;
    private static int opponentKit;
    private static int kitChoice;
    private static int scrollStart;
    private static int scrollEnd;
    private static boolean showStamina;
    private static int bgColor;
    private static int pickedRow;
    public static int substitutionCount;
    public static byte[] codes;
    public static byte[] codeTable;
    public static byte[] formationData;
    private static int[] ownFormation;
    private static int[] opponentFormation;
    private static int actionState;
    private static int headerY;
    private static int upperHeaderY;
    private static int fadeFrame;
    private static long splashEndTime;
    private static int titleTextId;
    private static int boxHeight;
    private static boolean fromTutorialPrompt;
    public static int halfTimeTitleId;
    public static int halfTimeResumeId;
    public static int rightKeyTextId;
    public static int leftKeyTextId;
	public static MenuItem[] slots;
    private static int[] rankTable;
    private static int newRankRow;
    public static int blinkTick;
    private static int frameRate;
    private static long frameStartTime;
    public static int redrawFlags;
    public static long lessonStartTime;

    static {
        // Labels and layout table that are built but never used
        String[] profileLabels = {"Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine", "D. Elements",
                "D. Fx", "D. Interface"};
        // Five rows of nine values each. The leading values 48, 53, 49, 51, 52 repeat in the
        // unused layout table, so rows are meant to be looked up by that first value.
        pentagonAxes = new int[][]{{48, 0, -36, 0, -1, 0, -19, 0, -1}, {53, 37, -9, 9, 0, 19, -4, 7, 0},
                {49, 19, 35, 12, 4, 10, 18, 6, 10}, {51, -19, 35, -12, 4, -10, 18, -6, 10},
                {52, -37, -9, -7, -5, -19, -3, -5, -1}};
        int[][] layoutPositions = {{48, 165, 80, 0, -1, 292, 102, 0, -1}, {53, 212, 111, 9, 0, 321, 119, 7, 0},
                {49, 198, 167, 12, 4, 314, 154, 6, 10}, {51, 129, 167, -12, 4, 270, 154, -6, 10},
                {52, 137, 111, -7, -5, 267, 119, -5, -1}};
        // Kept as three separate components, unlike the packed ints in loadingBarColors.
        colors = new int[]{156, 0, 16};
        // The palette size comes from the array itself, so adding a colour moves loadingBoxHeight and
        // loadingTextY too. With six colours paletteCount is 6.
        paletteCount = (loadingBarColors = new int[]{13421772, 15658734, 15658734, 7829367, 7829367, 11184810}).length;
        // One extra row above and one below the palette: 1 + 6 + 1 = 8.
        loadingBoxHeight = 1 + paletteCount + 1;
        // Depends on loadingBoxHeight, so it must run after the line above: 186 + 8 + 12 = 206.
        loadingTextY = 186 + loadingBoxHeight + 12;
        // Ascending times, matched by index with defaultTimeNames. The two arrays must keep the same
        // length of five.
        defaultTimes = new int[]{196, 354, 508, 738, 1040};
        defaultTimeNames = new String[]{"Ike", "Quin", "Rosa", "Tom", "Una"};
        // Descending scores, matched by index with defaultScoreNames. Both arrays hold five entries.
        defaultScores = new int[]{21499, 15420, 13602, 10513, 8250};
        defaultScoreNames = new String[]{"Vic", "Wes", "Xena", "Yuri", "Zoe"};
        menuPairs = new int[]{154, 154, 163, 163, 161, 160, 149, 149, 151, 150, 156, 157, 146, 143, 166, 147, 144, 253, 162,
                253, 146, 143, 164, 165, 153, 253, 167, 168, 152, 145, 148, 145, 159, 158};
        // Pairs of first text id and line count. Each id equals the previous id plus its count, for example
        // 199 + 3 = 202. That gives 4 pairs.
        matchHelpPages = new int[]{198, 1, 199, 3, 202, 1, 203, 3};
        // Same pair layout as matchHelpPages. For example 192 + 2 = 194, and 18 values give 9 pairs.
        modeHelpPages = new int[]{186, 1, 187, 1, 188, 1, 189, 1, 190, 1, 191, 1, 192, 2, 194, 1, 195, 2};
        // Entries are stored as pairs
        aboutRowCount = (aboutRows = new int[]{-1, 0, 348, 0, 18, 0, 19, 0, 20, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2,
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
        settings = new int[]{1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0};
        // Two rows use modeHelpPages.length >> 1 (9) and matchHelpPages.length >> 1 (4). Static fields
        // initialise in source order, so both arrays must be assigned above this line or the
        // initialiser fails.
        menuLayouts = new short[][]{{-1, 6, 68}, {69, 70}, {71, 72}, {1, 2, 3, 4, 76, 44, 5, 6, 9},
                {0, 1, 2, 3, 4, 76, 44, 5, 6, 9}, {1, 2, 7, 3, 4, 76, 44, 5, 6, 9}, {0, 1, 2, 7, 3, 4, 76, 44, 5, 6, 9},
                {12, 13, 14, 16, 17}, {12, 13, 14, 18}, {19, 20, 21, 22}, {13, 14, 40, 41}, {13, 14},
                {12, 13, 73, 42, 14, 43, 45}, {10, 11}, {74, 75}, {52, 53, 54, 5, 6, 56, 9}, {52, 5, 56, 9},
                {52, 55, 5, 56, 9}, {52, 53, 82, 78, 5, 6, 57, 56, 9}, {52, 53, 54, 5, 6, 57, 56, 9}, {73, 42, 14},
                {40, 41, 73, 42, 14}, {73, 14}, {20, 21}, {52, 54, 58, 59, 56, 9}, {0, 52, 54, 58, 59, 56, 9},
                {60, 58, 59, 22}, {61, 63, 58, 59, 22}, {61, 63, 22}, {24, 23, 25}, {26, 27}, {30, 31}, {28, 29},
                {32, 33}, {34, 35}, {36, 37}, {65, 37, 22}, {64, 65, 37, 22}, {38, 39, 77}, {62, 63, 80, 22},
                {46, 47, 48, 8}, {46, 47, 48}, {-1, (short) (modeHelpPages.length >> 1), 49}, {-1, 17, 50},
                {-1, (short) (matchHelpPages.length >> 1), 51}, {79, 80, 81}};
        tabTextIds = new int[]{85, 84, 81, 82, 246, 58, 303, 301};
        keyState = new int[10];
        confirmed = false;
        showBothArrows = false;
        lastTappedIndex = -1;
        // Eight rows of two values each, one row per trophy tab 0 to 7.
        imageOffsets = new int[][]{{10122, 824}, {10946, 1052}, {8134, 1285}, {9419, 703}, {6831, 1303}, {5601, 1230},
                {14594, 1413}, {16007, 1221}};
        variant = -1;
        // Pairs of a grid cell's category list 0 to 5 and its title text id.
        categoryCells = new int[]{0, 244, 1, 55, 2, 56, 3, 57, 4, 60, 5, 59};
        // Four colours packed as single ints, like loadingBarColors.
        positionColors = new int[]{15654161, 3394781, 1162086, 16720435};
        columnLabelIds = new int[]{231, 232, 226, 230, 229, 227, 228};
        // The three char maps are only allocated here, each holding 256 zero bytes until
        // buildIndex fills them. Any char masked with 0xFF indexes them.
        textCharMap = new byte[256];
        titleCharMap = new byte[256];
        bannerCharMap = new byte[256];
        scrollOffset = 0;
        // The last arrow positions of drawMarker and drawScrollArrows, for touch.
        markerPos = new int[]{0, 0, 0};
        scrollArrowPos = new int[]{0, 0, 0};
        // These trackers start at -1 instead of Java's default 0, so index 0 stays a real
        // selection and -1 means nothing is chosen yet.
        previousScreen = -1;
        screenId = -1;
        nextState = -1;
        ownTeamIndex = -1;
        opponentIndex = -1;
        ownCategory = -1;
        opponentCategory = -1;
        // Two outer slots. The inner arrays stay null until assigned, so readers must check before
        // indexing.
        matchTeams = new int[2][];
        // Four slots, all null until set.
        matchTeamNames = new String[4];
        pickedRow = -1;
        redrawFlags = -1;
        lessonStartTime = 0L;
    }



    public final void pointerPressed(int x, int y) {
    	// bottom-left corner: left soft key
    	if (x < 120 && y > 336) {
    		keyPressed(-6);
    	}
    	// bottom-right corner: right soft key
    	if (x > 520 && y > 336) {
    		keyPressed(-7);
    	}
    	// screen 61: a touch keypad grid, each cell fires the matching key code
    	if (screenId == 61) {
    		if (x > 0 && x < 213) {
    			if (y > 8 && y < 100) {
    				lastKey = 49;
    				keyPressed(lastKey);
    			}
    			if (y > 100 && y < 192) {
    				lastKey = 52;
    				keyPressed(lastKey);
    			}
    			if (y > 192 && y < 284) {
    				lastKey = 55;
    				keyPressed(lastKey);
    			}
    			if (y > 284 && y < 336) {
    				lastKey = 42;
    				keyPressed(lastKey);
    			}
    		} else if (x > 213 && x < 426) {
    			if (y > 8 && y < 100) {
    				lastKey = 50;
    				keyPressed(lastKey);
    			}
    			// While GameState.locked is set, the middle cell sends nothing, and the bottom
    			// middle cell sends 53 instead of 48.
    			if (y > 100 && y < 192 && !GameState.locked) {
    				lastKey = 53;
    				keyPressed(lastKey);
    			}
    			if (y > 192 && y < 284) {
    				lastKey = 56;
    				keyPressed(lastKey);
    			}
    			if (y > 284 && y < 336) {
    				if (!GameState.locked) {
    					lastKey = 48;
    					keyPressed(lastKey);
    				} else {
    					lastKey = 53;
    					keyPressed(lastKey);
    				}
    			}
    		} else if (x > 426 && x < 640) {
    			if (y > 8 && y < 100) {
    				lastKey = 51;
    				keyPressed(lastKey);
    			}
    			if (y > 100 && y < 192) {
    				lastKey = 54;
    				keyPressed(lastKey);
    			}
    			if (y > 192 && y < 284) {
    				lastKey = 57;
    				keyPressed(lastKey);
    			}
    		}
    	}
    	if (screenId == 4) {
    		if (keyState[4] != 0) {
    			setState(5);
    		}
    	}
    	// screens not in this list get their own touch handling below;
    	// rows of a list are 22 pixels high, starting at listTop
    	if (screenId != 0 && screenId != 1 && screenId != 65 && screenId != 27 && screenId != 31
    			&& screenId != 28 && screenId != 14 && screenId != 15 && screenId != 16 && screenId != 24
    			&& screenId != 48 && screenId != 41 && screenId != 44 && screenId != 45 && screenId != 49
    			&& screenId != 52 && screenId != 54 && screenId != 57 && screenId != 59 && screenId != 0
    			&& screenId != 2 && screenId != 56 && screenId != 66 && screenId != 30 && screenId != 74) {
    		if (screenId == 12) {
    			int idx = 0;
    			if (gameMode == -1) {
    				idx = 2;
    			}
    			// Rows are 22 pixels high. Example: with listTop 100, y 150 falls in row 2. A row
    			// whose command entry has bit 0x8000 set is never selected.
    			if ((y >= listTop) && (y < listTop + (itemCount) * 22)) {
    				// When gameMode is -1, the last two rows are kept out of the right-half
    				// check. A tap on them selects the row and fires the left soft key.
    				if ((y < listTop + (itemCount - idx) * 22)) {
    					if (x > 320) {
    						final int row = (y - listTop) / 22;
    						if ((commandTable[activeLayout[row] * 3 + 2] & 0x8000) == 0) {
    							selectedIndex = row;
    							keyState[4] = 8200;
    							handleMenuKeys(true);
    						}
    						return;
    					}
    				} else {
    					final int row = (y - listTop) / 22;
    					if ((commandTable[activeLayout[row] * 3 + 2] & 0x8000) == 0) {
    						selectedIndex = row;
    						handleMenuKeys(true);
    						keyPressed(-6);
    					}
    				}
    			}
    			return;
    		} else if (screenId == 5) {
    			if ((y >= listTop) && (y < (listTop + (itemCount) * 22))) {
    				int idx = (y - listTop) / 22;
    				if ((commandTable[activeLayout[idx] * 3 + 2] & 0x8000) == 0) {
    					selectedIndex = idx;
    				}
    				if (lastRow == selectedIndex) {
    					keyPressed(-6);
    				}
    				lastRow = selectedIndex;
    				keyPressed(-6);
    				return;
    			}
    		} else if (screenId == 25 || screenId == 13 || screenId == 11) {
    			if ((y >= listTop) && (y < (listTop + (itemCount) * 22))) {
    				if (x > 309) {
    					int idx = (y - listTop) / 22;
    					if ((commandTable[activeLayout[idx] * 3 + 2] & 0x8000) == 0) {
    						selectedIndex = idx;
    					}
    					keyState[4] = 8200;
    					handleMenuKeys(false);
    					return;
    				}
    			}
    		} else if (screenId == 18 || screenId == 40 || screenId == 35 || screenId == 19 || screenId == 20
    				|| screenId == 21 || screenId == 75 || screenId == 39 || screenId == 38) {
    			if (y > markerPos[2] - 11 && y < markerPos[2] + 11) {
    				if (x > markerPos[0] - 11 && x < markerPos[0] + 11) {
    					keyPressed(-3);
    				} else if (x > markerPos[1] - 11 && x < markerPos[1] + 11) {
    					keyPressed(-4);
    				}
    			}
    			if (screenId == 38) {
    				int x1 = gridX;
    				int idx = 117;
    				for (int i4 = 0; i4 < gridCells; i4++) {
    					// Slots are 36x40 with a 50-pixel step across and 54 down. After every
    					// `columns` slots the next row starts again at gridX.
    					if (x > x1 && x < x1 + 36 && y > idx && y < idx + 40) {
    						selectedIndex = i4;
    						// The first tap on a slot selects it, and a second tap on the same
    						// slot fires the left soft key.
    						if (lastTappedIndex == selectedIndex) {
    							keyPressed(-6);
    							return;
    						} else {
    							lastTappedIndex = selectedIndex;
    							return;
    						}
    					} else if ((i4 + 1) % columns != 0) {
    						x1 += 50;
    					} else {
    						x1 = gridX;
    						idx += 54;
    						// Later rows are shifted 25 pixels right when fewer than `columns`
    						// slots remain after the first row.
    						if (gridCells - columns < columns) {
    							x1 += 25;
    						}
    					}
    				}
    				return;
    			} else if (screenId == 39) {
    				for (int j = 0; j + scrollStart < teamListSize && j + scrollStart < scrollEnd; j++) {
    					// Ten cells per row with a 29-pixel step across and 42 down. selectedIndex
    					// is shifted by the scroll window when there are more than 30 entries.
    					int col = 179 + 29 * (j % 10);
    					int row = 226 + 42 * (j / 10);
    					if (x > col && x < col + 21 && y > row && y < row + 14) {
    						if (scrollEnd % 10 != 0) {
    							if (30 >= teamListSize) {
    								selectedIndex = j;
    							} else {
    								selectedIndex = j + scrollEnd - 20 + 3;
    							}
    						} else {
    							if (30 >= teamListSize) {
    								selectedIndex = j;
    							} else {
    								selectedIndex = j + scrollEnd - 30;
    							}
    						}
    						if (lastTappedIndex == selectedIndex) {
    							keyPressed(-6);
    						} else {
    							lastTappedIndex = selectedIndex;
    						}
    					}
    				}
    				return;
    			}
    		} else if (screenId == 34 || screenId == 36 || screenId == 67) {
    			if (x > scrollArrowPos[2] - 13 && x < scrollArrowPos[2] + 13) {
    				if (y > scrollArrowPos[0] - 11 && y < scrollArrowPos[0] + 11) {
    					keyState[4] = 513;
    					heldKeys = -1;
    					return;
    				} else if (y > scrollArrowPos[1] - 11 && y < scrollArrowPos[1] + 11) {
    					keyState[4] = 32770;
    					heldKeys = -1;
    					return;
    				}
    			}
    		} else if (screenId == 43) {
    			// listTop is reset on every tap here, before the list area is tested.
    			listTop = 135;
    			if (x > scrollArrowPos[2] - 13 && x < scrollArrowPos[2] + 13) {
    				if (y > scrollArrowPos[0] - 11 && y < scrollArrowPos[0] + 11) {
    					keyState[4] = 513;
    					heldKeys = -1;
    					return;
    				} else if (y > scrollArrowPos[1] - 13 && y < scrollArrowPos[1] + 11) {
    					keyState[4] = 32770;
    					heldKeys = -1;
    					return;
    				}
    			} else {
    				if (y >= listTop && y < (listTop + (176))) {
    					if (x < 331) {
    						keyPressed(-4);
    						return;
    					}
    				}
    			}
    		} else if (screenId == 17) {
    			if (x > scrollArrowPos[2] - 13 && x < scrollArrowPos[2] + 13) {
    				if (y > scrollArrowPos[0] - 11 && y < scrollArrowPos[0] + 11) {
    					keyState[4] = 513;
    					heldKeys = -1;
    					return;
    				} else if (y > scrollArrowPos[1] - 11 && y < scrollArrowPos[1] + 11) {
    					keyState[4] = 32770;
    					heldKeys = -1;
    					return;
    				}
    			} else {
    				if ((y >= listTop) && (y < (listTop + (220)))) {
    					if (x < 531) {
    						// scrollOffset is added so that the row index points into the whole
    						// list, not just the visible part.
    						selectedIndex = ((y - listTop) / 22) + scrollOffset;
    						keyPressed(-6);
    						return;
    					}
    				}
    			}
    		} else if (screenId == 42) {
    			if (x > 176 && x < 198) {
    				if (y > 328 && y < 339) {
    					selectedIndex++;
    					// Scrolling past the end moves the window down by one until scrollEnd
    					// reaches 16, then wraps to the top with the window at 0..12.
    					if (selectedIndex >= scrollEnd) {
    						if (scrollEnd < 16) {
    							scrollStart++;
    							scrollEnd++;
    							return;
    						} else {
    							scrollStart = 0;
    							scrollEnd = 12;
    							selectedIndex = 0;
    							return;
    						}
    					}
    				} else if (y > 83 && y < 91) {
    					selectedIndex--;
    					if (selectedIndex < scrollStart) {
    						// Scrolling above the start wraps to the window 4..16 and selects its
    						// last entry.
    						if (scrollStart > 0) {
    							scrollStart--;
    							scrollEnd--;
    							return;
    						} else {
    							scrollEnd = 16;
    							scrollStart = 4;
    							selectedIndex = scrollEnd - 1;
    							return;
    						}
    					}
    				}
    			} else if (x > 24 && x < 63) {
    				if (y > 96 && y < 326) {
    					showStamina = !showStamina;
    					return;
    				}
    			} else if (x > 64 && x < 192) {
    				if (y > 96 && y < 326) {
    					confirmed = true;
    					return;
    				}
    			}
    		} else if (screenId == 35) {
    			if (y > 79 && y < 87
    					&& x > 370 && x < 381) {
    				return;
    			}
    		} else if (screenId == 36) {
    			if (x > 312 && x < 320) {
    				if (y > 280 && y < 291) {
    					return;
    				}
    			}
    		} else if (screenId == 38) {
    			if (y > 117 + gridRows * 54 + 92 && y < 117 + gridRows * 54 + 92 + 8) {
    				if (x > 186 && x < 197) {
    					keyPressed(-3);
    					return;
    				} else if (x > 443 && x < 454) {
    					keyPressed(-4);
    					return;
    				} else if (x > 632 && x < 640) {
    					keyPressed(-2);
    					return;
    				}
    			} else if (y > 84 && y < 95) {
    				if (x > 632 && x < 640) {
    					keyPressed(-1);
    					return;
    				}
    			}
    		} else if (screenId == 60) {
    			if ((y >= listTop) && (y < (listTop + (itemCount) * 22))) {
    				int idx = (y - listTop) / 22;
    				if ((commandTable[activeLayout[idx] * 3 + 2] & 0x8000) == 0) {
    					selectedIndex = idx;
    					keyPressed(-6);
    				}
    				return;
    			}
    		} else if (screenId == 47) {
    			if (x > scrollArrowPos[2] - 13 && x < scrollArrowPos[2] + 13) {
    				if (y > scrollArrowPos[0] - 11 && y < scrollArrowPos[0] + 11) {
    					keyState[4] = 513;
    					heldKeys = -1;
    					return;
    				} else if (y > scrollArrowPos[1] - 11 && y < scrollArrowPos[1] + 11) {
    					keyState[4] = 32770;
    					heldKeys = -1;
    					return;
    				}
    			}
    		} else if (screenId == 62) {
    			// slider: map the x position across 520 pixels onto the slider range
    			if (x > 60 && x < 580) {
    				if (y > 300 && y < (310 + loadingBarColors.length + 5)) {
    					// Example: with sliderRange 100 and x 320, (320-60)*100/520 gives 50.
    					// Adding sliderOffset then wraps the result into 0..sliderRange-1.
    					GameState.sliderPos = (x - 60) * GameState.sliderRange / 520;
    					GameState.sliderPos = (GameState.sliderPos + GameState.sliderOffset) % GameState.sliderRange;
    					if (GameState.replayPaused) {
    						sliderDragState = 1;
    					} else {
    						sliderDragState = 2;
    					}
    					GameState.replayPaused = true;
    					return;
    				}
    			}
    		// any other screen: a tap on a list row selects it and fires the left soft key
    		} else if ((y >= listTop) && (y < (listTop + (itemCount) * 22))) {
    			int idx = (y - listTop) / 22;
    			if ((commandTable[activeLayout[idx] * 3 + 2] & 0x8000) == 0) {
    				selectedIndex = idx;
    				keyPressed(-6);
    			}
    			return;
    		}
    	// listed screens: a tap on a list row selects it and fires the left soft key
    	} else if ((y >= listTop) && (y < (listTop + (itemCount) * 22))) {
    		int idx = (y - listTop) / 22;
    		if ((commandTable[activeLayout[idx] * 3 + 2] & 0x8000) == 0) {
    			selectedIndex = idx;
    			keyPressed(-6);
    		}
    		return;
    	}
    }

   
	public final void pointerReleased(int x, int y) {
        if (screenId == 62) {
            // sliderDragState remembers whether replayPaused was set before the slider tap (1 on, 2 off). That
            // value is put back here, since replayPaused is forced true while dragging.
            if (sliderDragState == 1) {
                GameState.replayPaused = true;
            } else if (sliderDragState == 2) {
                GameState.replayPaused = false;
            }
            sliderDragState = -1;
        }
    	keyReleased(-6);
    	keyReleased(-7);
    	// The tap may have fired either soft key or a keypad code, so all of them are released;
    	// lastKey must still hold the code sent on press.
    	keyReleased(lastKey);
    	// and the arrow keys that a tap on a screen's arrows sent
    	keyReleased(-1);
    	keyReleased(-2);
    	keyReleased(-3);
    	keyReleased(-4);
    }

    public final void pointerDragged(int x, int y) {
    	if (screenId == 62) {
    		// Only a drag that began on the slider moves it, because pointerPressed set sliderDragState.
    		if (sliderDragState != -1) {
    			if (x > 60 && x < 580) {
    				if (y > 300 && y < (310 + loadingBarColors.length + 5)) {
    					GameState.sliderPos = (x - 60) * GameState.sliderRange / 520;
    					GameState.sliderPos = (GameState.sliderPos + GameState.sliderOffset) % GameState.sliderRange;
    					return;
    				}
    			}
    		}
    	}
    }

    private static void latchKeyState() {
        GameCanvas.keyState[4] = GameCanvas.keyState[3];
        GameCanvas.keyState[9] = GameCanvas.keyState[0];
    }

    public static final void clearKeyPresses() {
        GameCanvas.keyState[2] = 0;
    }

    private static final int keyToBit(final int n) {
        switch (n) {
            // -11, -8 and -7 all share bit 64, so releasing any one of them clears it for all
            // three.
            case -11: {
                return 64;
            }
            case -8: {
                return 64;
            }
            case -7: {
                return 64;
            }
            case -6: {
                return 32;
            }
            case -5: {
                return 16;
            }
            case -4: {
                return 8;
            }
            case -3: {
                return 4;
            }
            case -2: {
                return 2;
            }
            case -1: {
                return 1;
            }
            case 35: {
                return 131072;
            }
            case 42: {
                return 262144;
            }
            case 48: {
                return 128;
            }
            case 49: {
                return 256;
            }
            case 50: {
                return 512;
            }
            case 51: {
                return 1024;
            }
            case 52: {
                return 2048;
            }
            case 53: {
                return 4096;
            }
            case 54: {
                return 8192;
            }
            case 55: {
                return 16384;
            }
            case 56: {
                return 32768;
            }
            case 57: {
                return 65536;
            }
            default: {
                return 0;
            }
        }
    }

    public final void keyPressed(final int n) {
        // heldKeys is a bitmask of keys held down. Codes that keyToBit does not know give 0 and
        // change nothing. Example: key 53 sets bit 4096.
        GameCanvas.heldKeys |= keyToBit(n);
    }

    public final void keyReleased(final int n) {
        GameCanvas.heldKeys &= ~keyToBit(n);
    }

    public GameCanvas(final MIDlet midlet) {
        GameCanvas.midlet = midlet;
        final String appProperty;
        if ((appProperty = midlet.getAppProperty("ms-demoMode")) != null) {
            if ((GameCanvas.linkUrl = GameCanvas.midlet.getAppProperty("ms-demoUrl")) != null) {
                try {
                    int int1;
                    // Value 2 enables demo mode and keeps the link, and 1 enables it without one.
                    // A value that does not parse leaves the defaults, because the exception is
                    // swallowed.
                    if ((int1 = Integer.parseInt(appProperty)) == 2) {
                        GameCanvas.demoMode = true;
                    } else if (int1 == 1) {
                        GameCanvas.demoMode = true;
                        GameCanvas.linkUrl = null; // demo without a link
                    }
                    final String appProperty2;
                    GameCanvas.demoType = (appProperty2 = GameCanvas.midlet.getAppProperty("Glu-Demo-Type")) != null && Integer.parseInt(appProperty2) == 1;
                }
                catch (Throwable t) {}
            }
        }
        if (GameCanvas.demoMode) {
            // actionIds is only read here and is set to null right after, so this must run before
            // that point.
            for (int i = GameCanvas.actionIds.length; i-- > 0;) {
                setItemDisabled(GameCanvas.actionIds[i], true);
            }
            if (GameCanvas.demoType) {
                GameCanvas.menuLayouts[26][0] = 0;
                GameCanvas.settings[0] = 0;
            } else {
                setItemLevel(2, 76);
            }
        }
        GameCanvas.actionIds = null;
        final String appProperty3;
        if ((appProperty3 = GameCanvas.midlet.getAppProperty("ms-upSell")) != null && (GameCanvas.upSellUrl = GameCanvas.midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int intUpSell;
                if ((intUpSell = Integer.parseInt(appProperty3)) == 2) {
                    GameCanvas.upSellEnabled = true;
                } else if (intUpSell == 1) {
                    GameCanvas.upSellEnabled = true;
                    GameCanvas.upSellUrl = null; // up-sell without a link
                }
            }
            catch (Throwable t2) {}
        }
        GameCanvas.heldKeys = 0;
        GameCanvas.keyState[0] = 0;
        GameCanvas.keyState[1] = 0;
        GameCanvas.keyState[2] = 0;
        // keyState[3] starts as ~0, all bits set, and latchKeyState copies it into keyState[4].
        GameCanvas.keyState[3] = ~GameCanvas.keyState[0];
        GameCanvas.keyState[4] = 0;
        GameCanvas.keyState[5] = 0;
        GameCanvas.keyState[6] = 0;
        GameCanvas.keyState[7] = 0;
        GameCanvas.keyState[8] = 0;
        GameCanvas.keyState[9] = 0;
        GameCanvas.frameRate = 16;
        setState(64);
        this.setFullScreenMode(true); // hide the status bar
    }

    public static final void collectGarbage() {
        System.gc();
    }

    // skips forward to offset n of the open resource, then reads exactly n2 bytes
    public static final byte[] readBytes(final int n, final int n2) {
        try {
            // The stream only moves forward. resourceOffset tracks how far it has been read, so
            // offset n must not lie before resourceOffset, and skip may move fewer bytes than asked.
            GameCanvas.resourceOffset = (int)(GameCanvas.resourceOffset + GameCanvas.resourceStream.skip(n - GameCanvas.resourceOffset));
        }
        catch (Throwable t) {}
        final byte[] array = new byte[n2];
        int read = 0;
        // A single read may return fewer bytes than requested, so this keeps reading until exactly
        // n2 bytes are filled.
        while (read != n2) {
            try {
                read += GameCanvas.resourceStream.read(array, read, n2 - read);
            }
            catch (Throwable t2) {}
        }
        GameCanvas.resourceOffset += n2;
        return array;
    }

    public static final void loadPrimaryData(final int n, final int n2) {
        // Dropping the old buffer and collecting before allocating keeps the old and new arrays
        // from being held at the same time.
        GameCanvas.primaryData = null;
        System.gc();
        GameCanvas.primaryData = readBytes(n, n2);
    }

    public static final void loadSecondaryData(final int n, final int n2) {
        GameCanvas.secondaryData = null;
        System.gc();
        GameCanvas.secondaryData = readBytes(n, n2);
    }

    public static final void releaseData() {
        closeStream();
        GameCanvas.primaryData = null;
        GameCanvas.secondaryData = null;
        GameCanvas.crcTable = null;
        System.gc();
    }

    public static final void closeStream() {
        if (GameCanvas.resourceStream != null) {
            try {
                GameCanvas.resourceStream.close();
            }
            catch (Exception ex) {}
        }
        GameCanvas.resourceStream = null;
        System.gc();
    }

    // writes the CRC-32 of bytes 37..n-1 at offset n, then decodes the buffer as an image
    public static final Image finishPngImage(final int n) {
        if (null == GameCanvas.crcTable) {
            GameCanvas.crcTable = new int[256];
            for (int i = 0; i != crcTable.length; ++i) {
                int n2 = i;
                int j = 8;
                while (j != 0) {
                    if (0 == (n2 & 0x1)) {
                        n2 >>>= 1;
                    }
                    else {
                        // 0xEDB88320 is the reflected CRC-32 polynomial, so each entry is the CRC
                        // of one byte value and the table is built only once until releaseData
                        // drops it.
                        n2 = (0xEDB88320 ^ n2 >>> 1);
                    }
                    --j;
                }
                crcTable[i] = n2;
            }
        }
        int n3 = -1;
        // Starts from all ones and is inverted after the loop, so bytes 37..n-1 give the standard
        // CRC-32. When n is 37, no bytes are hashed and the stored value is 0.
        for (int k = 37; k != n; ++k) {
            n3 = (GameCanvas.crcTable[(n3 ^ GameCanvas.primaryData[k]) & 0xFF] ^ n3 >>> 8);
        }
        final int n4 = ~n3;
        // Written big-endian into n..n+3, so primaryData must have four bytes past n. The image is
        // then decoded from the whole buffer, not just up to n+4.
        GameCanvas.primaryData[n] = (byte)(n4 >> 24);
        GameCanvas.primaryData[n + 1] = (byte)(n4 >> 16);
        GameCanvas.primaryData[n + 2] = (byte)(n4 >> 8);
        GameCanvas.primaryData[n + 3] = (byte)n4;
        return createImage(GameCanvas.primaryData.length);
    }

    private static Image createImage(final int n) {
        return Image.createImage(GameCanvas.primaryData, 0, n);
    }

    public static final void openResource(final String s) {
        GameCanvas.resourceStream = App.app.getClass().getResourceAsStream(s);
        // A freshly opened stream is at offset 0, so the skip arithmetic in readBytes starts over.
        GameCanvas.resourceOffset = 0;
    }

    private static final void loadGameData() {
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        GameCanvas.matchTeams[0][2] |= 0x1000;
        GameCanvas.matchTeams[1][2] |= 0x1000;
        // 16 record offsets for each of the two tables
        final int[] offsets = new int[32];
        int base = 0;
        int pos = 0;
        for (int i = 0; i < 32; i++) {
            if (i == 0) {
                pos = 0;
                base = GameCanvas.matchTeams[0][0] + 116;
            }
            else if (i == 16) {
                pos = 0;
                base = GameCanvas.matchTeams[1][0] + 116;
            }
            // Each offset is a big-endian 16-bit value. The first 16 come from matchTeams[0][0]+116
            // and the next 16 from matchTeams[1][0]+116.
            offsets[i] = (GameCanvas.primaryData[base + pos++] & 0xFF) << 8 | GameCanvas.primaryData[base + pos++] & 0xFF;
        }
        releaseData();
        MenuItem.itemData = new byte[44];
        int remaining = 32;
        int easyCount = 3 + BitReader.random(3);
        int hardCount = 8 - easyCount;
        slots = new MenuItem[32];
        openResource("/p");
        loadPrimaryData(0, 27514);
        closeStream();
        do {
            // Each team of 16 players gets its own quota of poor and good form, redrawn when the
            // second table starts.
            if (remaining == 16) {
                easyCount = 3 + BitReader.random(3);
                hardCount = 8 - easyCount;
            }
            remaining--;
            // Items are built from index 31 down to 0. The constructor gets the index within its
            // own table, 0..15.
            slots[remaining] = new MenuItem(remaining & 0xF);
            final MenuItem item = slots[remaining];
            int offset = offsets[remaining];
            item.id = remaining;
            // six 4-bit values packed into three bytes
            final int packed = (GameCanvas.primaryData[offset++] & 0xFF) << 16 | (GameCanvas.primaryData[offset++] & 0xFF) << 8 | GameCanvas.primaryData[offset++] & 0xFF;
            int k = 6;
            while (k-- > 0) {
                // Example: bytes 12 34 56 (hex) give stats[5]=1 through stats[0]=6, so stats[0] is
                // the low nibble of the last byte.
                item.stats[k] = (byte)(packed >> (k << 2) & 0xF);
            }
            // The high nibble picks a single bit, so 3 gives typeMask 8. The low nibble of the
            // same byte is subType.
            item.typeMask = 1 << ((GameCanvas.primaryData[offset] & 0xF0) >> 4);
            item.subType = GameCanvas.primaryData[offset++] & 0xF;
            item.rating = GameCanvas.primaryData[offset++];
            try {
                // The +2 covers the length prefix itself, which readUTF reads before the text. If
                // reading fails, name is left unset.
                final int length = ((GameCanvas.primaryData[offset] & 0xFF) << 8 | GameCanvas.primaryData[offset + 1] & 0xFF) + 2;
                item.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.primaryData, offset, length)));
            }
            catch (Throwable t) {}
            final int roll = BitReader.random(3);
            // A roll of 1 gives form 0 and a roll of 2 gives form 2, but only while
            // that quota lasts. Any other roll gives 1.
            if (easyCount > 0 && roll == 1) {
                item.form = 0;
                easyCount--;
            }
            else if (hardCount > 0 && roll == 2) {
                item.form = 2;
                hardCount--;
            }
            else {
                item.form = 1;
            }
        } while (0 != remaining);
        // When gameMode is 3, the assignments are skipped.
        if (GameCanvas.gameMode != 3) {
            applySuspensions();
        }
        releaseData();
    }

    public static final Image loadImage(final int n, final int n2) {
        loadPrimaryData(n, n2);
        // Only the first n2 bytes of primaryData are decoded, which is exactly the block just read.
        return createImage(n2);
    }

    public static final Image appendImage(final int n, final int n2, final int n3) {
        // Copies n3 bytes of secondaryData from offset n2 into primaryData at n. The checksum then lands
        // right after them at n+n3.
        System.arraycopy(GameCanvas.secondaryData, n2, GameCanvas.primaryData, n, n3);
        return finishPngImage(n + n3);
    }



   private static void handleInput() {
      // A value of -1 means the label is hidden, and its key then does nothing.
      if (leftKeyTextId != -1 && (keyState[4] & 4144) != 0) {
         actionState = 0;
         App.play(0, false);
      }

      if (rightKeyTextId != -1 && (keyState[4] & 64) != 0) {
         actionState = 1;
         if (rightKeyTextId == 1) {
            App.play(1, false);
         }
      }

   }

   private static final byte[] loadRecordBytes(String name) {
      byte[] data;
      if (name.equals("fkcp")) {
         data = new byte[9];
      } else if (name.equals("fgc")) {
         data = new byte[25];
      } else if (name.equals("fkc")) {
         data = new byte[25];
      } else if (name.equals("cnf")) {
         data = new byte[19];
      } else if (name.equals("cup")) {
         data = new byte[cupRecordSize];
      } else if (name.equals("ml")) {
         data = new byte[mlRecordSize];
      } else {
         data = new byte[lgRecordSize];
      }

      RecordStore store = null;
      try {
         recordStore = store = RecordStore.openRecordStore(name, true);
         // Only record 1 is used; a new store falls back to generated defaults and writes them
         // straight back.
         if (recordStore.getNumRecords() > 0) {
            recordStore.getRecord(1, data, 0);
         } else if (name.equals("fgc")) {
            data = createEntries(true);
            saveRecord("fgc", data, 25);
         } else if (name.equals("fkc")) {
            data = createEntries(false);
            saveRecord("fkc", data, 25);
         } else {
            // This branch always writes under "cnf", whatever name was asked for.
            data = buildConfig();
            saveRecord("cnf", data, 19);
         }
      } catch (Throwable ignored) {
      }

      // saveRecord has moved recordStore to the store it wrote, so the one opened here is closed
      // by its own reference, also after a failed read.
      try {
         store.closeRecordStore();
      } catch (Throwable ignored) {
      }

      return data;
   }

   private static final void saveRecord(String name, byte[] data, int length) {
      try {
         recordStore = RecordStore.openRecordStore(name, true);
         // In a store that was empty, addRecord gets id 1, which later reads rely on.
         if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, data, 0, length);
         } else {
            recordStore.addRecord(data, 0, length);
         }

         recordStore.closeRecordStore();
      } catch (Throwable ignored) {
      }

   }

   private static final void parseTeamEntry(int slot, int offset) {
      // Five values per card: source offset, byte 0, byte 112 shifted left by 6, a 3-byte
      // big-endian value at 113-115, and byte 148. Names take slots 2n and 2n+1.
      matchTeams[slot] = new int[5];
      matchTeams[slot][0] = offset;
      matchTeams[slot][1] = primaryData[offset] & 255;
      matchTeams[slot][2] = (primaryData[offset + 112] & 255) << 6;
      matchTeams[slot][3] = (primaryData[offset + 113] & 255) << 16 | (primaryData[offset + 113 + 1] & 255) << 8 | primaryData[offset + 113 + 2] & 255;
      matchTeams[slot][4] = primaryData[offset + 148] & 255;

      try {
         offset = offset + 149;
         // Each string has a two-byte big-endian length prefix that readUTF consumes, so the span
         // is prefix + 2; a prefix of 5 moves the offset on by 7.
         int length = ((primaryData[offset] & 255) << 8 | primaryData[offset + 1] & 255) + 2;
         matchTeamNames[slot << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(primaryData, offset, length)));
         offset = offset + length;
         length = ((primaryData[offset] & 255) << 8 | primaryData[offset + 1] & 255) + 2;
         matchTeamNames[(slot << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(primaryData, offset, length)));
      } catch (Throwable ignored) {
      }

   }

   private static final void loadItems(int group) {
      openResource("/m");
      loadPrimaryData(1770, 821);
      closeStream();
      // The group table is a count byte followed by that many two-byte offsets into secondaryData, each
      // laid out like a card entry.
      teamListSize = primaryData[teamListOffsets[group]] & 255;
      String[] names = new String[teamListSize << 1];
      int[] data = new int[teamListSize * 5];
      int pos = teamListOffsets[group] + 1;
      int dataIndex = 0;
      openResource("/o");
      loadSecondaryData(0, 23010);
      closeStream();

      for(int item = 0; item < teamListSize; ++item) {
         int offset = (primaryData[pos++] & 255) << 8 | primaryData[pos++] & 255;
         data[dataIndex++] = offset;
         data[dataIndex++] = secondaryData[offset] & 255;
         data[dataIndex++] = (secondaryData[offset + 112] & 255) << 6;
         data[dataIndex++] = (secondaryData[offset + 113] & 255) << 16 | (secondaryData[offset + 113 + 1] & 255) << 8 | secondaryData[offset + 113 + 2] & 255;
         data[dataIndex++] = secondaryData[offset + 148] & 255;

         try {
            offset = offset + 149;
            int length = ((secondaryData[offset] & 255) << 8 | secondaryData[offset + 1] & 255) + 2;
            names[item << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondaryData, offset, length)));
            offset = offset + length;
            length = ((secondaryData[offset] & 255) << 8 | secondaryData[offset + 1] & 255) + 2;
            names[(item << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(secondaryData, offset, length)));
         } catch (Throwable ignored) {
         }
      }

      releaseData();
      itemNames = names;
      itemData = data;
   }

   private static final void checkUnlocks() {
      if (!demoMode) {
         int previousFlags = flags;
         String message = "";
         // Bit 2 is set at most once, so this message is added only the first time scores[0]
         // passes scores[1].
         if ((flags & 2) == 0 && GameState.scores[0] > GameState.scores[1]) {
            flags |= 2;
            message = message + strings[5] + '|';
            setItemDisabled(77, false);
            setItemDisabled(81, false);
         }

         if (flags != previousFlags) {
            if (unlockText == null) {
               // When stateStack is 0, state 55 is queued before the message state.
               if (stateStack == 0L) {
                  pushState(nextState);
                  nextState = 55;
               }

               // The current nextState is pushed before being replaced, so it resumes after state
               // 51.
               pushState(nextState);
               nextState = 51;
               titleTextId = 73;
               // The header is added once; later flag changes only append their messages.
               unlockText = strings[4] + '|';
            }

            unlockText = unlockText + message;
         }
      }

   }

   private static final int getPositionGroup(int keys) {
      // Lower bits win: bit 0 gives 0, bits 1-2 give 1, bits 3-5 give 2 and bits 6-7 give 3. With
      // no bits set the result is also 0.
      if ((keys & 1) != 0) {
         return 0;
      } else if ((keys & 6) != 0) {
         return 1;
      } else if ((keys & 56) != 0) {
         return 2;
      } else {
         return (keys & 192) != 0 ? 3 : 0;
      }
   }

   private static final int readShort(int table, int entry) {
      // Skips the leading count byte, then two bytes per entry: table 100, entry 3 reads bytes 107
      // and 108.
      int pos = table + 1 + (entry << 1);
      return (primaryData[pos++] & 255) << 8 | primaryData[pos] & 255;
   }

   private static final void loadMenuResources() {
      descriptions = loadStrings('x', 14);
      extraStrings = loadStrings('y', 34);
      openResource("/m");
      loadPrimaryData(0, 1770);
      closeStream();
      int pos = 0;
      teamListOffsets = new int[11];

      for(int i = 0; i < 11; ++i) {
         // The first 22 bytes are 11 big-endian table offsets, and the image follows at byte 22;
         // both are read before releaseData.
         teamListOffsets[i] = (primaryData[pos++] & 255) << 8 | primaryData[pos++] & 255;
      }

      cellImage = Image.createImage(primaryData, 22, 1748);
      releaseData();
      openResource("/n");
      teamIconsImage = loadImage(0, 4074);
      releaseData();
      openResource("/k");
      barImage = loadImage(0, 3778);
      pentagonImage = loadImage(3778, 260);
      if (demoMode) {
         demoLockImage = loadImage(4038, 95);
      }

      barImage2 = loadImage(4133, 1468);
      cupIconsImage = loadImage(11998, 1555);
      cupPictureImage = loadImage(13553, 1041);
      releaseData();
   }

   private static final void loadMenuImages(boolean withSprites) {
      if (withSprites) {
         loadFormations();
      }

      openResource("/l");
      borderCornerImage = loadImage(0, 119);
      if (withSprites) {
         pitchImage = loadImage(119, 156);
         playerDotImage = loadImage(275, 204);
         formArrowImage = loadImage(479, 224);
         smallPentagonImage = loadImage(703, 206);
      }

      releaseData();
   }

   private static final void reloadMenuResources(boolean withSprites) {
      GameState.prepare();
      // The match loading dropped the menu art (team icons, bars, the bracket's icons).
      loadMenuResources();
      loadMenuImages(withSprites);
      if (withSprites) {
         ownFormation = buildFormation(0);
         opponentFormation = buildFormation(1);
      }

      System.gc();
      frameRate = 16;
   }

   private static final void initTeams() {
      if (slots == null) {
         ownKit = 0;
         opponentKit = 1;
         // Only a slot of -1 draws a fresh random pair; otherwise team 0 and ownTeamIcon are kept
         // and only team 1's image is rebuilt.
         if (ownTeamIndex == -1) {
            int group = 0;
            openResource("/m");
            loadPrimaryData(1770, 821);
            if (BitReader.random(2) != 0) {
               group = 6;
            }

            int table = teamListOffsets[group];
            int first = BitReader.random(primaryData[table] & 255);
            int firstOffset = readShort(table, first);
            int count = primaryData[table] & 255;

            int second;
            // pick a second entry different from the first
            while((second = BitReader.random(count)) == first) {
            }

            int secondOffset = readShort(table, second);
            // Both offsets are read before the buffer is released, because /o is then loaded in
            // its place and parsed from the same primaryData.
            releaseData();
            openResource("/o");
            loadPrimaryData(0, 23010);
            closeStream();
            parseTeamEntry(0, firstOffset);
            parseTeamEntry(1, secondOffset);
            int firstStats = firstOffset + 1;
            int secondStats = secondOffset + 1;
            // The third block is the 33 bytes right after the second team's first kit.
            int thirdStats = secondStats + 33;
            int diffSecond = 0;
            int diffThird = 0;

            // sum of colour differences decides the opponent's kit
            for(int i = 0; 33 != i; ++i) {
               int value = primaryData[firstStats + i] & 255;
               diffSecond += BitReader.abs(value - (primaryData[secondStats + i] & 255));
               diffThird += BitReader.abs(value - (primaryData[thirdStats + i] & 255));
            }

            // 2112 is 33 * 64, so kit 0 needs an average gap under 64 per colour byte and the
            // third block strictly closer than the second team's first kit.
            if (diffThird < 2112 && diffThird < diffSecond) {
               opponentKit = 0;
            }

            releaseData();
            ownTeamIcon = createCardImage(teamIconsImage, matchTeams[0][1], 21, 14, 12);
            settings[6] = BitReader.random(5);
         }

         opponentTeamIcon = createCardImage(teamIconsImage, matchTeams[1][1], 21, 14, 12);
         loadGameData();
      }

   }

   private static final void releaseImages() {
      pitchImage = null;
      playerDotImage = null;
      formArrowImage = null;
      smallPentagonImage = null;
      ownFormation = null;
      opponentFormation = null;
   }

   private static final void releaseAll() {
      formationData = null;
      codeTable = null;
      codes = null;
      releaseImages();
      GameState.release(true);
      System.gc();
   }

   private static final void reset(boolean withMenu) {
      GameState.clear();
      // Clearing slots makes initTeams rebuild the teams.
      slots = null;
      loadMenuResources();
      if (withMenu) {
         loadMenuImages(true);
      }

      System.gc();
   }

   private static final void handleMenuKeys(boolean updateHint) {
      if (actionState == 1) {
         setState(-1);
      } else if (selectedIndex < itemCount) {
         // Entry bits: 1 marks exit, 2-3 the action type, 4-10 the target state or option count,
         // 11-14 the settings index, and 15 an entry the cursor skips.
         short entry = commandTable[activeLayout[selectedIndex] * 3 + 2];
         if (actionState == 0) {
            if ((entry & 2) != 0) {
               actionState = 1;
               setState(-1);
            } else {
               setState(entry >> 4 & 127);
            }

            switch(entry & 12) {
            case 4:
               settings[entry >> 11 & 15] = selectedIndex;
               break;
            case 8:
               gameMode = entry >> 11 & 15;
               break;
            case 12:
               variant = entry >> 11 & 15;
            }
         } else if ((keyState[4] & 33283) != 0) {
            // This spins forever if every entry carries the skip bit.
            while(true) {
               if ((keyState[4] & 32770) != 0) {
                  selectedIndex = (selectedIndex + 1) % itemCount;
               } else if (--selectedIndex < 0) {
                  selectedIndex = itemCount - 1;
               }

               if ((commandTable[activeLayout[selectedIndex] * 3 + 2] & 32768) == 0) {
                  if (itemCount > 10) {
                     if (selectedIndex < scrollStart) {
                        scrollStart = selectedIndex;
                     } else if (selectedIndex >= scrollEnd) {
                        // Keeps a 10-row window: selecting 12 shows rows 3 to 12.
                        scrollStart = selectedIndex - 10 + 1;
                     }

                     scrollEnd = scrollStart + 10;
                  }
                  break;
               }
            }
         } else if ((entry & 3) == 1 && (keyState[4] & 10252) != 0) {
            int optionCount = entry >> 4 & 127;
            int settingIndex = entry >> 11 & 15;
            int value = settings[settingIndex];
            if ((keyState[4] & 8200) != 0) {
               value = (value + 1) % optionCount;
            } else if (--value < 0) {
               value = optionCount - 1;
            }

            settings[settingIndex] = value;
            // Setting 2 at value 0 starts track 0; any other value stops playback.
            if (settingIndex == 2) {
               if (value == 0) {
                  App.play(0, false);
               } else {
                  App.stop();
               }
            }
         }

         if (updateHint) {
            if ((commandTable[activeLayout[selectedIndex] * 3 + 2] & 3) != 1) {
               // Only entries that are not option cyclers show the left soft key.
               leftKeyTextId = 250;
            } else {
               leftKeyTextId = -1;
            }
         }

      }
   }

   public static final void swapSlots(int first, int second) {
      MenuItem item;
      (item = slots[first]).index = second;
      slots[second].index = first;
      slots[first] = slots[second];
      slots[second] = item;
   }

   private static final void drawStandings(int rows, int top) {
      int height = rows * 34;
      drawPanel(0, 0, top, 640, 32, false);
      graphics.setColor(2236962);
      graphics.fillRect(0, top + 22, 640, height);
      graphics.setColor(13369361);
      graphics.fillRect(0, top + 22, 640, 1);
      drawText(strings[89] + ' ' + String.valueOf(currentRound + 1), 6, top + 11, 6);
      int x = 451;

      for(int column = 0; column < 7; ++column) {
         drawText(strings[columnLabelIds[column]], x + 13, top + 11, 3);
         if ((column & 1) != 0) {
            graphics.setColor(7829367);
         } else {
            graphics.setColor(13421772);
         }

         graphics.fillRect(x, top + 23, 27, height);
         x += 27;
      }

      int y = top + 23;

      for(int row = 0; row < rows; ++row) {
         int index = scrollStart + row;
         String label;
         if (gameMode == 7) {
            // In mode 7 row labels repeat 1 to 4.
            label = String.valueOf((scrollStart + row & 3) + 1);
         } else {
            label = String.valueOf(scrollStart + row + 1);
         }

         drawText(label + '.', 221, y + 18, 40);
         drawIconBox(222, y + 2, teamInfo[tableOrder[index] * 3 + 1], 0);
         drawText(itemNames[tableOrder[index]], 232, y + 18, 17);
         int cellX = 451;

         for(int column = 0; column < 7; ++column) {
            // Team 0's row gets its own coloured cells.
            if (tableOrder[index] == 0) {
               if ((column & 1) != 0) {
                  graphics.setColor(7838122);
               } else {
                  graphics.setColor(10083822);
               }

               graphics.fillRect(cellX, y, 27, 34);
               graphics.setColor(2236962);
            }

            // Stats take eight shorts per item, of which seven columns are drawn.
            drawText(String.valueOf(teamStats[(tableOrder[index] << 3) + column]), cellX + 13, y + 17, 3);
            cellX += 27;
         }

         graphics.setColor(2236962);
         graphics.fillRect(451, y + 33, 640, 1);
         y += 34;
      }

      drawDivider(y);
   }

   public static final void drawSoftKeys() {
      if (redrawFlags != 0) {
         if (rightKeyTextId != -1) {
            graphics.drawImage(softKeyImage, 640, 360, 40);
            drawText(strings[rightKeyTextId], 620, 353, 40);
         }

         if (leftKeyTextId != -1) {
            // Transform 2 mirrors the chip for the left side; anchor 36 is bottom-left and 40
            // bottom-right.
            graphics.drawRegion(softKeyImage, 0, 0, 120, 24, 2, 0, 360, 36);
            drawText(strings[leftKeyTextId], 20, 353, 36);
         }
      }

   }

   private static final void loadTrophyImage(boolean unlock) {
      int flag = 0;
      openResource("/k");
      if (gameMode == 6) {
         if (variant == 1) {
            trophyImage = loadImage(6831, 1303);
            if (unlock) {
               titleTextId = 69;
            } else {
               titleTextId = 246;
            }

            flag = 16;
         } else {
            trophyImage = loadImage(5601, 1230);
            if (unlock) {
               titleTextId = 62;
            } else {
               titleTextId = 58;
            }

            flag = 32;
         }
      } else if (gameMode == 8) {
         if (secondStage) {
            if (!seasonOver) {
               trophyImage = loadImage(17228, 1054);
            }
         } else if (variant == 1) {
            trophyImage = loadImage(14594, 1413);
            flag = 64;
            if (unlock) {
               titleTextId = 68;
            } else {
               titleTextId = 302;
            }
         } else {
            trophyImage = loadImage(16007, 1221);
            flag = 128;
            if (unlock) {
               titleTextId = 67;
            } else {
               titleTextId = 300;
            }
         }
      } else {
         switch(variant) {
         case 1:
            trophyImage = loadImage(10122, 824);
            if (unlock) {
               titleTextId = 66;
            } else {
               titleTextId = 85;
            }

            flag = 1;
            break;
         case 2:
            trophyImage = loadImage(8134, 1285);
            if (unlock) {
               titleTextId = 63;
            } else {
               titleTextId = 81;
            }

            flag = 4;
            break;
         case 3:
            trophyImage = loadImage(9419, 703);
            if (unlock) {
               titleTextId = 64;
            } else {
               titleTextId = 82;
            }

            flag = 8;
            break;
         case 4:
            trophyImage = loadImage(10946, 1052);
            if (unlock) {
               titleTextId = 65;
            } else {
               titleTextId = 84;
            }

            flag = 2;
         }
      }

      // Each branch has its own trophy bit, added only on unlock. The bonus path and an unmatched
      // variant leave the flag at 0 and titleTextId unchanged.
      if (unlock) {
         trophyFlags |= flag;
      }

      releaseData();
   }

   private static final void setModeTitle() {
      switch(gameMode) {
      case 6:
         titleTextId = 125;
         break;
      case 7:
         titleTextId = 124;
         break;
      case 8:
         titleTextId = 126;
         break;
      default:
         titleTextId = 239;
      }

   }

   private static final Image pickTeam(int slot, int item) {
      matchTeams[slot] = new int[5];

      for(int i = 0; i < 5; ++i) {
         matchTeams[slot][i] = itemData[item * 5 + i];
      }

      // The two names are copied with the five values so the slot matches its item.
      matchTeamNames[slot << 1] = itemNames[item << 1];
      matchTeamNames[(slot << 1) + 1] = itemNames[(item << 1) + 1];
      return createCardImage(teamIconsImage, matchTeams[slot][1], 21, 14, 12);
   }

   public static final Image createCardImage(Image source, int frame, int width, int height, int frameHeight) {
      Image card;
      Graphics cardGraphics;
      (cardGraphics = (card = Image.createImage(width, height)).getGraphics()).drawImage(source, 1, 1 + frame * -frameHeight, 20);
      cardGraphics.setColor(7829367);
      // A 1-pixel border is drawn inside the card edge.
      cardGraphics.drawRect(0, 0, width - 1, height - 1);
      return card;
   }

   public static final void loadFormations() {
      openResource("/r");
      loadPrimaryData(0, 808);
      closeStream();
      byte total = 0;
      codeTable = new byte[20];
      codes = new byte[30];
      int pos = 0;
      boolean codesRead = false;
      int index = 0;

      // each entry holds three code bytes followed by a variant count; running offsets go to the upper half
      while(index < 10) {
         if (!codesRead) {
            int codeIndex = index * 3;
            codes[codeIndex++] = primaryData[pos++];
            codes[codeIndex++] = primaryData[pos++];
            codes[codeIndex] = primaryData[pos++];
            codesRead = true;
            continue;
         }

         codeTable[index] = primaryData[pos++];
         // The upper half of codeTable keeps each entry's first variant, taken before its own
         // count is added.
         codeTable[index + 10] = total;
         total += codeTable[index];
         ++index;
         codesRead = false;
      }

      int size = total << 5;
      formationData = new byte[size];
      int i = 0;

      // Counts must sum to at most 127 because total is a byte; formationData holds 32 bytes per
      // variant, so counts 2 and 3 give starts 0 and 2, total 5 and 160 bytes.
      while(size != i) {
         formationData[i++] = primaryData[pos++];
      }

      releaseData();
   }

   public static final int formationIndex(int code) {
      // Bit 12 picks the layout: set means group in bits 8-11 and sub-index in bits 6-7, clear
      // means group in bits 2-5 and sub-index in bits 0-1. Groups must be 0-9 to stay inside
      // codeTable; code 0x1140 gives codeTable[11] + 1.
      return (code & 4096) != 0 ? codeTable[(code >> 8 & 15) + 10] + (code >> 6 & 3) : codeTable[(code >> 2 & 15) + 10] + (code & 3);
   }

   private static final int[] buildFormation(int slot) {
      // The keeper's three values plus three for each of ten players make 33; only 30 of the
      // variant's 32 bytes are read.
      int[] frames = new int[33];
      int tableIndex = formationIndex(matchTeams[slot][2]);
      int index = 0;
      frames[index++] = -42;
      frames[index++] = 0;
      frames[index++] = 1;
      int pos = tableIndex << 5;

      for(int frame = 1; frame < 11; ++frame) {
         // The signed byte is scaled by 47/128 with rounding, so 10 gives (470 + 64) >> 7 = 4; the
         // next line scales by 27/128 and the third turns the byte into a single bit.
         frames[index++] = formationData[pos++] * 47 + 64 >> 7;
         frames[index++] = formationData[pos++] * 27 + 64 >> 7;
         frames[index++] = 1 << formationData[pos++];
      }

      return frames;
   }



    // Each text box takes 7 ints: text id, x, y, anchor, text height, top, visible height.
    private static final void setupTextBox(int box, int textId, int top, int maxHeight, int lineCount, boolean fitToText)
    {
        int base = box * 7;
        textBoxes[base] = textId;
        textBoxes[base + 4] = textHeight(strings[textId]);
        textBoxes[base + 5] = top + 1;
        int alignment;
        int x;
        // Text ids 199 and 203 are left-aligned at x 10. All other ids are centred on x 320.
        if (textId != 199 && textId != 203)
        {
            alignment = 1;
            x = 320;
        }
        else
        {
            alignment = 4;
            x = 10;
        }
        if (lineCount > 1)
        {
            textBoxes[base + 1] = x;
            for (int line = 1; line < lineCount; line++)
            {
                // The lines are consecutive text ids from textId on, and each added line costs an
                // 8-pixel gap.
                textBoxes[base + 4] += 8 + textHeight(strings[textId + line]);
            }
            if (textBoxes[base + 4] > maxHeight)
            {
                boxHeight = maxHeight;
                // Text taller than the box starts one pixel below the box top and is left to
                // scrollTextBox.
                textBoxes[base + 2] = textBoxes[base + 5] + 1;
            }
            else
            {
                if (fitToText)
                {
                    // The 10 adds padding around text that fits.
                    boxHeight = textBoxes[base + 4] + 10;
                }
                else
                {
                    boxHeight = maxHeight;
                }
                // Text is centred inside the box. With boxHeight 60 and text height 40, it starts
                // at top + 1 + 10.
                textBoxes[base + 2] = textBoxes[base + 5] + (boxHeight - textBoxes[base + 4] >> 1);
            }
            // The anchor is TOP plus the chosen horizontal alignment.
            textBoxes[base + 3] = 0x10 | alignment;
        }
        else
        {
            textBoxes[base + 1] = x;
            if (textBoxes[base + 4] > maxHeight)
            {
                boxHeight = maxHeight;
                textBoxes[base + 2] = textBoxes[base + 5] + 1;
                // 17 is TOP|HCENTER.
                textBoxes[base + 3] = 17;
            }
            else
            {
                if (fitToText)
                {
                    boxHeight = textBoxes[base + 4] + 10;
                }
                else
                {
                    boxHeight = maxHeight;
                }
                textBoxes[base + 2] = top + (boxHeight >> 1);
                // The single line is vertically centred on the middle of the box.
                textBoxes[base + 3] = 2 | alignment;
            }
        }
        // The visible height is one less than the box height and is used as the clip height when
        // drawing.
        textBoxes[base + 6] = boxHeight - 1;
        fadeFrame = 40;
    }

    // Scrolls text that is taller than its box upwards, wrapping back to the bottom.
    private static final void scrollTextBox(int box)
    {
        int base = box * 7;
        if (textBoxes[base + 4] > textBoxes[base + 6])
        {
            if (fadeFrame == 0)
            {
                int y = textBoxes[base + 2];
                // The text moves up one pixel every second frame.
                if (blinkTick % 2 == 0)
                {
                    y--;
                }
                // When the text's bottom moves above the box top, it wraps to start again at the
                // box bottom.
                if (y + textBoxes[base + 4] < textBoxes[base + 5] + 1)
                {
                    y = textBoxes[base + 5] + textBoxes[base + 6];
                }
                textBoxes[base + 2] = y;
                return;
            }
            // fadeFrame is shared by all boxes and counts down from 40 before any box starts
            // scrolling.
            fadeFrame--;
        }
    }

    private static final void rebuildFormations()
    {
        // Loaded resources are released before the two formations load, and System.gc then requests
        // collection.
        releaseImages();
        ownFormation = buildFormation(0);
        opponentFormation = buildFormation(1);
        System.gc();
    }

    private static final void loadPreviewImage()
    {
        openResource("/k");
        // Bit subState of trophyFlags chooses between the preview's own image and one shared
        // locked image. Only bits 0..15 are distinct, because the mask is a short.
        if ((trophyFlags & 1 << subState) != 0)
        {
            trophyImage = loadImage(imageOffsets[subState][0], imageOffsets[subState][1]);
        }
        else
        {
            trophyImage = loadImage(18282, 254);
        }
        releaseData();
    }

    // Maps each byte value of the loaded chunk to its position in the chunk; -1 where absent.
    private static final void buildIndex(byte[] index, int offset, int count)
    {
        loadPrimaryData(offset, count);
        for (int n = 0; n < index.length; n++)
        {
            index[n] = -1;
        }
        for (int n = 0; n < count; n++)
        {
            // Index needs at least 256 entries. A repeated byte value keeps its last position, and
            // positions are stored as signed bytes.
            index[primaryData[n] & 0xff] = (byte) n;
        }
    }

    public static final void setFont(Menu sheet, byte[] map)
    {
        font = sheet;
        charMap = map;
        // lineHeight is the height of frame 0 and drives all line spacing.
        lineHeight = sheet.frameHeight(0, 0);
    }

    public static final int charWidth(char ch)
    {
        // ch must be within charMap's length.
        return font.frameWidth(0, charMap[ch]);
    }

    public static final int textWidth(String text)
    {
        if (text == null)
        {
            return 0;
        }
        int length;
        if ((length = text.length()) == 0)
        {
            return 0;
        }
        char[] chars = new char[length];
        text.getChars(0, length, chars, 0);
        int width = 0;
        int index = length;
        while (index-- > 0)
        {
            char ch = chars[index];
            // On these screens digits and some symbols are shown as key icons.
            if (screenId != 20 && (screenId != 61 || gameMode != 2) || chars[index] != '1' && chars[index] != '2' && chars[index] != '3'
                    && chars[index] != '4' && chars[index] != '6' && chars[index] != '7' && chars[index] != '8' && chars[index] != '9'
                    && chars[index] != '0' && chars[index] != '*' && chars[index] != '@' && chars[index] != '#' && chars[index] != '5'
                    && chars[index] != '%')
            {
                if (ch != ' ' && ch != '|')
                {
                    byte glyph;
                    if ((glyph = charMap[ch]) == -1)
                    {
                        // Characters without a glyph fall back to the glyph at code 90 ('Z').
                        glyph = charMap[90];
                    }
                    width += font.frameWidth(0, glyph);
                    continue;
                }
                // Spaces and '|' take 7 pixels and draw nothing.
                width += 7;
                continue;
            }
            // Each of these characters measures 21 pixels as a key icon.
            if (chars[index] == '1')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '2')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '3')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '4')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '6')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '7')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '8')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '9')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '0')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '*')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '@')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '#')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '5')
            {
                width += 21;
                continue;
            }
            if (chars[index] == '%')
            {
                width += 21;
            }
        }
        // Neighbouring characters overlap by one pixel, matching drawText's advance of width - 1.
        // Three 6-pixel glyphs measure 18 - 2 = 16.
        return width - (length - 1);
    }

    private static final String[] loadStrings(char resource, int count)
    {
        String[] strings = new String[count];
        DataInputStream stream = new DataInputStream(App.app.getClass()
                .getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(resource)).toString()));
        // kept in resourceStream, so that closeStream closes it
        resourceStream = stream;
        int index = 0;
        while (index < count)
        {
            try
            {
                strings[index] = stream.readUTF();
                index++;
            }
            catch (Throwable error)
            {
                // On any read failure this returns null, and the key icons are not loaded.
                closeStream();
                return null;
            }
        }
        closeStream();
        openResource("/0");
        keyIconA = loadImage(96797, 140);
        keyIconB = loadImage(96937, 141);
        keyIconPercent = loadImage(97219, 250);
        keyIconZero = loadImage(97469, 224);
        keyIconAt = loadImage(97693, 265);
        keyIconStar = loadImage(97958, 165);
        keyIconFive = loadImage(98123, 337);
        keyIconHash = loadImage(98460, 216);
        releaseData();
        return strings;
    }

    private static final int countLines(String text, char separator)
    {
        int lines = 0;
        int position = 0;
        do
        {
            // This counts '|' separators plus one, so an empty string counts as one line.
            position = text.indexOf(124, position);
            lines++;
            if (position != -1)
            {
                position++;
            }
        }
        while (position != -1);
        return lines;
    }

    public static final int textHeight(String text)
    {
        // For 3 lines at lineHeight 10 this is 3 * 14 - 4 = 38, the same spacing drawLines steps
        // by.
        return countLines(text, '|') * (lineHeight + 4) - 4;
    }

    private static final void drawTextBox(int box)
    {
        int base = box * 7;
        drawLines(strings[textBoxes[base]], '|', textBoxes[base + 1], textBoxes[base + 2], textBoxes[base + 3], box);
    }

    public static final void drawLines(String text, char separator, int x, int y, int anchor, int box)
    {
        int lines = countLines(text, '|');
        int length = text.length();
        int start = 0;
        if ((anchor & 0x42) != 0)
        {
            // The block height is lines * lineHeight plus a 4-pixel gap between lines. For 3 lines
            // at lineHeight 10 that is 38, so a centred block moves up 19.
            y -= lines * lineHeight + (lines - 1 << 2) >> 1;
        }
        else if ((anchor & 0x20) != 0)
        {
            y -= lines * lineHeight + (lines - 1 << 2);
        }
        // This clears VCENTER, TOP and BOTTOM, because the block offset has already been applied
        // above. Each line is then drawn top-anchored.
        int lineAnchor = anchor ^ anchor & 0x32;
        int clipTop;
        int clipHeight;
        // Box -1 draws unclipped over the full 640x360 screen.
        if (box == -1)
        {
            clipTop = 0;
            clipHeight = 360;
        }
        else
        {
            int base = box * 7;
            clipTop = textBoxes[base + 5];
            clipHeight = textBoxes[base + 6];
        }
        graphics.setClip(0, clipTop, 640, clipHeight);
        int end;
        // Drawing stops at the first line starting below the clip. Lines wholly above the clip top
        // are skipped.
        for (; start < length && y < clipTop + clipHeight; start = end + 1, y += lineHeight + 4)
        {
            if ((end = text.indexOf(124, start)) == -1)
            {
                end = length;
            }
            if (y + lineHeight >= clipTop)
            {
                drawText(text.substring(start, end), x, y, lineAnchor | 0x10);
            }
        }
        // The full-screen clip is restored for later drawing.
        graphics.setClip(0, 0, 640, 360);
    }

    public static final void drawText(String text, int x, int y, int anchor)
    {
        int length;
        char[] chars = new char[length = text.length()];
        int[][] glyphs = new int[length][2];
        int width = 0;
        text.getChars(0, length, chars, 0);
        for (int index = 0; index < length; index++)
        {
            if (screenId != 20 && (screenId != 61 || gameMode != 2) || chars[index] != '1' && chars[index] != '2' && chars[index] != '3'
                    && chars[index] != '4' && chars[index] != '6' && chars[index] != '7' && chars[index] != '8' && chars[index] != '9'
                    && chars[index] != '0' && chars[index] != '*' && chars[index] != '@' && chars[index] != '#' && chars[index] != '5'
                    && chars[index] != '%')
            {
                if (chars[index] != ' ' && chars[index] != '|')
                {
                    byte glyph;
                    if ((glyph = charMap[chars[index] & 0xff]) == -1)
                    {
                        glyph = charMap[90];
                    }
                    glyphs[index][0] = glyph;
                    glyphs[index][1] = font.frameWidth(0, glyph);
                    width += glyphs[index][1];
                }
                else
                {
                    glyphs[index][0] = -1;
                    glyphs[index][1] = 7;
                    width += 7;
                }
            }
            else if (chars[index] == '1')
            {
                // Key icons are placed from the screen centre x = 320, not from the x argument.
                // The transform value rotates the shared icon (0 none, 5 by 90, 3 by 180, 6 by
                // 270), and anchor 20 is TOP|LEFT.
                graphics.drawRegion(keyIconB, 0, 0, keyIconB.getWidth(), keyIconB.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index - 1), y - 7, 20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '2')
            {
                graphics.drawRegion(keyIconA, 0, 0, keyIconA.getWidth(), keyIconA.getHeight(), 5, 320 - textWidth(text) / 2 + width - (index - 1), y - 7,
                        20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '3')
            {
                graphics.drawRegion(keyIconB, 0, 0, keyIconB.getWidth(), keyIconB.getHeight(), 5, 320 - textWidth(text) / 2 + width - (index - 1), y - 7, 20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '4')
            {
                graphics.drawRegion(keyIconA, 0, 0, keyIconA.getWidth(), keyIconA.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index - 1), y - 7,
                        20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '6')
            {
                graphics.drawRegion(keyIconA, 0, 0, keyIconA.getWidth(), keyIconA.getHeight(), 3, 320 - textWidth(text) / 2 + width - (index - 1), y - 7,
                        20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '7')
            {
                graphics.drawRegion(keyIconB, 0, 0, keyIconB.getWidth(), keyIconB.getHeight(), 6, 320 - textWidth(text) / 2 + width - (index - 1), y - 7, 20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '8')
            {
                graphics.drawRegion(keyIconA, 0, 0, keyIconA.getWidth(), keyIconA.getHeight(), 6, 320 - textWidth(text) / 2 + width - (index - 1), y - 7,
                        20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '9')
            {
                graphics.drawRegion(keyIconB, 0, 0, keyIconB.getWidth(), keyIconB.getHeight(), 3, 320 - textWidth(text) / 2 + width - (index - 1), y - 7, 20);
                width += 20;
                glyphs[index][0] = -1;
                glyphs[index][1] = 20;
            }
            else if (chars[index] == '0')
            {
                // Icons other than keyIconA and keyIconB advance 32 pixels and sit 3 pixels
                // higher.
                graphics.drawRegion(keyIconZero, 0, 0, keyIconZero.getWidth(), keyIconZero.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4,
                        20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
            else if (chars[index] == '*')
            {
                graphics.drawRegion(keyIconStar, 0, 0, keyIconStar.getWidth(), keyIconStar.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4,
                        20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
            else if (chars[index] == '@')
            {
                graphics.drawRegion(keyIconAt, 0, 0, keyIconAt.getWidth(), keyIconAt.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4,
                        20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
            else if (chars[index] == '#')
            {
                graphics.drawRegion(keyIconHash, 0, 0, keyIconHash.getWidth(), keyIconHash.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4, 20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
            else if (chars[index] == '5')
            {
                graphics.drawRegion(keyIconFive, 0, 0, keyIconFive.getWidth(), keyIconFive.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4, 20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
            else if (chars[index] == '%')
            {
                graphics.drawRegion(keyIconPercent, 0, 0, keyIconPercent.getWidth(), keyIconPercent.getHeight(), 0, 320 - textWidth(text) / 2 + width - (index + 3), y - 4,
                        20);
                width += 32;
                glyphs[index][0] = -1;
                glyphs[index][1] = 32;
            }
        }
        int lineWidth = width - (length - 1);
        if ((anchor & 0x42) != 0)
        {
            y -= lineHeight >> 1;
        }
        else if ((anchor & 0x20) != 0)
        {
            y -= lineHeight;
        }
        if ((anchor & 1) != 0)
        {
            // HCENTER shifts the line left by half its width, and RIGHT by its full width.
            x -= lineWidth >> 1;
        }
        else if ((anchor & 8) != 0)
        {
            x -= lineWidth;
        }
        for (int n = 0; n < length; n++)
        {
            if (glyphs[n][0] != -1)
            {
                // The frame and its data position are set directly on the shared font sheet before
                // draw. The frame's data starts at dataBase + frame * 4 * frameSize.
                font.frame = glyphs[n][0];
                font.frameData = font.dataBase + font.frame * (4 * font.frameSize);
                font.draw(x, y, 0, false);
            }
            // The advance is one pixel less than the glyph width, so lineWidth subtracts length -
            // 1 to match.
            x += glyphs[n][1] - 1;
        }
    }

    private static final byte[] buildConfig()
    {
        // Bytes 0..3 hold the hashCode of the MIDlet-Version property, big-endian.
        int hashCode = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] data;
        (data = new byte[19])[0] = (byte) (hashCode >> 24);
        data[1] = (byte) (hashCode >> 16);
        data[2] = (byte) (hashCode >> 8);
        data[3] = (byte) hashCode;
        data[4] = languageChosen;
        data[5] = (byte) settings[10];
        // These settings are packed by addition. They stay distinct only while settings[4] and
        // settings[3] are 0..1 and settings[1] is 0..3. For example, 1, 2, 1, 0 for settings[0],
        // [1], [3], [4] gives 16 + 8 + 2 + 0 = 26.
        data[6] = (byte) (settings[4] + (settings[3] << 1) + (settings[1] << 2) + (settings[0] << 4));
        data[7] = tutorialDone;
        data[8] = (byte) flags;
        data[9] = savedCompetitions;
        // Each record size keeps only its low 16 bits, stored big-endian.
        data[10] = (byte) (cupRecordSize >> 8);
        data[11] = (byte) cupRecordSize;
        data[12] = (byte) (lgRecordSize >> 8);
        data[13] = (byte) lgRecordSize;
        data[14] = (byte) (mlRecordSize >> 8);
        data[15] = (byte) mlRecordSize;
        data[16] = (byte) (trophyFlags >> 8);
        data[17] = (byte) trophyFlags;
        data[18] = freeKickSaved;
        return data;
    }

    private static final void saveConfig()
    {
        // The length 19 matches the array built by buildConfig.
        saveRecord("cnf", buildConfig(), 19);
    }

    // Five entries of 5 bytes: index, 16-bit value from the data, 16-bit preset value.
    private static final byte[] createEntries(boolean usePresetA)
    {
        byte[] entries = new byte[25];
        openResource("/m");
        loadPrimaryData(1770, 821);
        closeStream();
        teamListSize = primaryData[teamListOffsets[0]] & 0xff;
        openResource("/o");
        loadSecondaryData(0, 23010);
        closeStream();
        int[] picked = new int[5];
        int[] choices = new int[5];
        for (int n = 0; n < 5; n++)
        {
            choices[n] = BitReader.random(teamListSize);
        }
        int count = 0;
        for (int entry = 0; entry < teamListSize; entry++)
        {
            for (int n = 0; n < 5; n++)
            {
                if (choices[n] == entry)
                {
                    // Each match reads the chosen entry's value. A repeated choice reads it again,
                    // and values come out in ascending entry order.
                    picked[count++] = readShort(teamListOffsets[0], entry);
                }
            }
        }
        releaseData();
        int position = 0;
        for (int n = 0; n < 5; n++)
        {
            entries[position] = (byte) n;
            entries[position + 1] = (byte) (picked[n] >> 8);
            entries[position + 2] = (byte) picked[n];
            if (usePresetA)
            {
                entries[position + 3] = (byte) (defaultTimes[n] >> 8);
                entries[position + 4] = (byte) defaultTimes[n];
            }
            else
            {
                entries[position + 3] = (byte) (defaultScores[n] >> 8);
                entries[position + 4] = (byte) defaultScores[n];
            }
            position += 5;
        }
        return entries;
    }

    private static final void loadEntries(boolean usePresetA)
    {
        byte[] record;
        if (usePresetA)
        {
            // "fgc" goes with preset table A and "fkc" with table B, as in createEntries.
            record = loadRecordBytes("fgc");
        }
        else
        {
            record = loadRecordBytes("fkc");
        }
        rankTable = new int[15];
        int index = 0;
        for (int position = 0; position < 25; position += 5)
        {
            // The record must hold at least 25 bytes. Each 5 bytes become a triple of index
            // (signed), value and preset (both unsigned 16-bit).
            rankTable[index] = record[position];
            rankTable[index + 1] = ((record[position + 1] & 0xff) << 8) + (record[position + 2] & 0xff);
            rankTable[index + 2] = ((record[position + 3] & 0xff) << 8) + (record[position + 4] & 0xff);
            index += 3;
        }
    }

    private static final void initCompetition()
    {
        eliminated = false;
        fixtureCount = 0;
        int slots;
        int cellCount;
        if (gameMode == 7)
        {
            int shift;
            if (variant != 3)
            {
                if (variant == 4)
                {
                    slots = 16;
                    roundCount = 6;
                    bracketDepth = 2;
                }
                else
                {
                    slots = 32;
                    roundCount = 7;
                    bracketDepth = 3;
                }
                // Above level 3 the slot count halves and no tableOrder is kept. Otherwise each slot
                // gets 8 teamStats and an identity tableOrder.
                if (currentRound > 3)
                {
                    shift = 1;
                    slots >>= 1;
                    groupStage = false;
                    settings[5] = 0;
                }
                else
                {
                    shift = 3;
                    groupStage = true;
                    tableOrder = new byte[slots];
                    int n = slots;
                    while (n-- > 0)
                    {
                        tableOrder[n] = (byte) n;
                    }
                    // settings[5] mirrors groupStage in mode 7. Other modes always set it to 1.
                    settings[5] = 1;
                }
            }
            else
            {
                shift = 1;
                slots = 16;
                roundCount = 4;
                bracketDepth = 3;
                groupStage = false;
                settings[5] = 0;
            }
            // For 32 slots with shift 3 this gives 256 teamStats; for 16 slots with shift 1 it gives
            // 32.
            cellCount = slots << shift;
        }
        else
        {
            if (gameMode == 8)
            {
                slots = 16;
                cellCount = 128;
                roundCount = 15;
                // Mode 8 starts at its first stage, with a fresh 16-entry secondStageTeams.
                secondStage = false;
                secondStageTeams = new int[16];
                tableOrder = new byte[16];
                int n = 16;
                while (n-- > 0)
                {
                    tableOrder[n] = (byte) n;
                }
                seasonOver = false;
            }
            else
            {
                slots = 32;
                cellCount = 256;
                roundCount = 31;
                tableOrder = new byte[32];
                int n = 32;
                while (n-- > 0)
                {
                    tableOrder[n] = (byte) n;
                }
            }
            groupStage = false;
            bracketDepth = 0;
            settings[5] = 1;
        }
        // Each slot takes 3 ints.
        teamInfo = new int[slots * 3];
        teamStats = new short[cellCount];
        teamCount = slots;
    }

    // Reads a UTF string stored after a length-prefixed block in the loaded data.
    private static final String readString(int offset)
    {
        try
        {
            offset += 149;
            // The data 149 bytes past offset starts with a 2-byte length. The string begins after
            // that block; for a prefix 00 05 it starts 7 bytes later.
            int start = offset + (((primaryData[offset] & 0xff) << 8 | primaryData[offset + 1] & 0xff) + 2);
            // The +2 includes the string's own length prefix, which readUTF reads first.
            int length = ((primaryData[start] & 0xff) << 8 | primaryData[start + 1] & 0xff) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(primaryData, start, length)));
        }
        catch (Throwable error)
        {
            // Any read error, including an index past the end of the data, yields null.
            return null;
        }
    }



/**
 * Names are read through offsets held in teamInfo, three ints per item, so they must be taken
 * before releaseData.
 */
private static final void loadTeamNames() {
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        itemNames = new String[teamCount];
        for (int i = 0; i < teamCount; i++) {
            itemNames[i] = readString(teamInfo[i * 3]);
        }
        releaseData();
    }

/**
 * Returns eight ints. [0] and [1] are two counts, result[2 + r] tallies units of [0] by a random
 * r of 0..2, and result[5 + r] does the same for [1]. Weights come from the five 4-bit nibbles of
 * each item's third teamInfo int. Nibbles 3,2,1,0,0 sum to 6, giving 6 << 10 = 6144.
 */
private static final int[] simulateMatch(int i, int i0) {
        int code = teamInfo[i * 3 + 2], code0 = teamInfo[i0 * 3 + 2], n = 0, n0 = 0;
        for (int k = 0; k < 5; k++) {
            n += code >> (k << 2) & 0xf;
            n0 += code0 >> (k << 2) & 0xf;
        }
        n <<= 10;
        n0 <<= 10;
        // One time in 6, a random 0..2 more widens the margin read below.
        int n1 = BitReader.random(6) == 5 ? BitReader.random(3) : 0;
        // Extra band for the equal-count branch; it is zero outside the listed modes.
        int n3 = gameMode == 6 || gameMode == 8 || variant != 3 && currentRound < 3 ? (n + n0 >> 1) : 0;
        int n4, n2;
        // The read falls in one of three bands. Below n gives [0] strictly above [1], below n + n0
        // gives [1] strictly above [0], and the rest gives equal counts. The + 1 keeps the gap
        // strict.
        if ((n2 = BitReader.random(n + n0 + n3)) < n) {
            n4 = BitReader.random(2);
            n2 = BitReader.random(3 - n4 + n1) + 1 + n4;
        } else if (n2 < n + n0) {
            n2 = BitReader.random(2);
            n4 = BitReader.random(3 - n2 + n1) + 1 + n2;
        } else {
            n2 = BitReader.random(2);
            n4 = n2;
        }
        int[] result = new int[8];
        result[0] = n2;
        result[1] = n4;
        int i2 = n2;
        if (i2 != 0) while (i2-- > 0) result[2 + BitReader.random(3)]++;
        i2 = n4;
        if (i2 != 0) while (i2-- > 0) result[5 + BitReader.random(3)]++;
        return result;
    }

    /**
     * Selection sort of indices a..b-1 into tableOrder. The order is field 0 descending, then
     * field 6, then field 4; full ties keep the lower index. used is an int bitmask, so indices
     * must stay below 32.
     */
    private static final void sortOrder(int a, int b) {
        int used = 0;
        for (int slot = a; b != slot; slot++) {
            int bestScore = -1;
            int bestPenalty = -128;
            int bestPower = -1;
            int bestIndex = -1;
            for (int i = a; b != i; i++) {
                if ((used & 1 << i) == 0) {
                    int off = i << 3;
                    int score = teamStats[off];
                    int penalty = teamStats[off + 6];
                    int power = teamStats[off + 4];
                    if (score > bestScore) {
                        bestScore = score;
                        bestPenalty = penalty;
                        bestPower = power;
                        bestIndex = i;
                    } else if (score == bestScore) {
                        if (penalty > bestPenalty) {
                            bestPenalty = penalty;
                            bestPower = power;
                            bestIndex = i;
                        } else if (penalty == bestPenalty && power > bestPower) {
                            bestPower = power;
                            bestScore = score;
                            bestIndex = i;
                        }
                    }
                }
            }
            tableOrder[slot] = (byte) bestIndex;
            used |= 1 << bestIndex;
        }
    }

/**
 * a and b are record offsets (index × 8); s1 is a's value, s2 is b's. Field 4 gains the own value,
 * field 5 the other's, and field 6 their difference; field 7 keeps this value. The higher value
 * adds 3 to field 0 and 1 to field 1, and the lower adds 1 to field 3. A tie adds 1 to fields 0
 * and 2 of both.
 */
private static final void updatePair(int a, int b, short s1, short s2) {
        teamStats[a + 7] = s1;
        teamStats[b + 7] = s2;
        teamStats[a + 4] += s1;
        teamStats[a + 5] += s2;
        teamStats[a + 6] += s1;
        teamStats[a + 6] -= s2;
        teamStats[b + 4] += s2;
        teamStats[b + 5] += s1;
        teamStats[b + 6] += s2;
        teamStats[b + 6] -= s1;
        if (s1 > s2) {
            teamStats[a + 1]++; teamStats[a] += 3; teamStats[b + 3]++;
        } else if (s2 > s1) {
            teamStats[b + 1]++; teamStats[b] += 3; teamStats[a + 3]++;
        } else {
            teamStats[b + 2]++; teamStats[b]++; teamStats[a + 2]++; teamStats[a]++;
        }
    }

/**
 * Each mode clears its own bit in savedCompetitions, zeroes its stored value and deletes its record
 * store. A store that doesn't exist throws, and that is ignored. The config is saved even when
 * nothing matched.
 */
private static final void deleteCompetitionSaves(boolean all) {
        String name;
        if (gameMode == 7 || all) {
            savedCompetitions &= ~2;
            cupRecordSize = 0;
            name = "cup";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
        if (gameMode == 6 || all) {
            savedCompetitions &= ~1;
            lgRecordSize = 0;
            name = "lg";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
        if (gameMode == 8 || all) {
            savedCompetitions &= ~4;
            mlRecordSize = 0;
            name = "ml";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
        saveConfig();
    }

private static final void drawBar(int x, int y, int fill) {
        graphics.drawImage(barImage2, x, y, fill);
    }

/**
 * Each of the first n levels draws a 7 px step, then a vertical move of a px: up if bit k of i is
 * set, down otherwise. a doubles each level. Past n, a 37 px run is drawn. flag mirrors the path
 * to the left.
 */
private static final void drawBracketPath(int x, int y, int a, int i, int n, boolean flag) {
        int count;
        if ((count = teamStats[i << 1]) > 0) {
            graphics.setColor(16711680);
            for (int k = 0; k < count; k++) {
                if (k >= n) {
                    if (!flag) {
                        graphics.fillRect(x, y, 37, 1);
                    } else {
                        graphics.fillRect(x - 37, y, 37, 1);
                    }
                } else {
                    if (flag) {
                        x -= 7;
                    }
                    graphics.fillRect(x, y, 7, 1);
                    if (!flag) {
                        x += 7;
                    }
                    if ((i & 1 << k) != 0) {
                        graphics.drawLine(x, y, x, y - a);
                        y -= a;
                    } else {
                        graphics.drawLine(x, y, x, y + a);
                        y += a;
                    }
                    a <<= 1;
                }
            }
        }
    }

    /**
     * h halves with each depth, so at depth 0 the children sit 60 px above and below y. At the
     * last depth the side with slot true uses item indices shifted by 1 << total.
     */
    private static final void drawTree(int x, int y, int i, int k, int total, boolean slot) {
        int h = 120 >> k, y0 = y - (h >> 1), y1 = y + (h >> 1);
        graphics.setColor(6710886);
        graphics.drawLine(x, y0, x, y1);
        if (!slot) x -= 7;
        graphics.fillRect(x, y0, 7, 1);
        graphics.fillRect(x, y1, 7, 1);
        if (slot) x += 7;
        int childI = i << 1;
        if (++k < total) {
            drawTree(x, y0, childI, k, total, slot);
            drawTree(x, y1, childI + 1, k, total, slot);
            return;
        }
        if (slot) childI += 1 << total;
        drawBracketPath(x, y0, h >> 1, childI, total, slot);
        drawBracketPath(x, y1, h >> 1, childI + 1, total, slot);
        if (!slot) x -= 23;
        y0 -= 8; y1 -= 8;
        graphics.setColor(15658734);
        graphics.drawRect(x, y0, 22, 15);
        graphics.drawRect(x, y1, 22, 15);
        drawIconBox(++x, ++y0, teamInfo[childI * 3 + 1], 0);
        drawIconBox(x, ++y1, teamInfo[(childI + 1) * 3 + 1], 0);
    }

/**
 * Pairs for one round. Position 0 stays fixed and the rest rotate through 1..2n-1, starting at
 * currentRound + 1. For n = 3 and currentRound 0: left is 0,1,2 and right is 5,4,3, giving 0-5, 1-4,
 * 2-3. The wrap test checks only equality, so currentRound + 1 must be below 2n.
 */
private static final byte[] buildSequence(int n) {
        int total = n << 1;
        byte[] left = new byte[n];
        byte[] right = new byte[n];
        byte[] sequence = new byte[total];
        byte current = (byte)(currentRound + 1);
        left[0] = 0;
        for (int k = 1; k < n; k++) {
            left[k] = current++;
            if (current == total) current = 1;
        }
        for (int j = n; j-- > 0;) {
            right[j] = current++;
            if (current == total) current = 1;
        }
        for (int m = 0; m < n; m++) {
            int p = m << 1;
            sequence[p] = left[m];
            sequence[p + 1] = right[m];
        }
        return sequence;
    }

/**
 * Each item takes 6 bytes: fields 1 and 2 as one unsigned byte each, then fields 4 and 5 as
 * big-endian 16-bit. Fields 0, 3 and 6 are derived. For example, 4 and 2 with currentRound 10 give
 * field 0 = 14 and field 3 = 4. Field 7 is not read.
 */
private static final int readTeamStats(byte[] data, int pos) {
        for (int k = 0; teamCount != k; k++) {
            int count = data[pos++] & 0xff;
            int picks = data[pos++] & 0xff;
            int sw = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            int sl = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            int i = k << 3;
            teamStats[i + 1] = (short)count;
            teamStats[i + 2] = (short)picks;
            teamStats[i + 4] = (short)sw;
            teamStats[i + 5] = (short)sl;
            teamStats[i + 3] = (short)(currentRound - count - picks);
            teamStats[i] = (short)(count * 3 + picks);
            teamStats[i + 6] = (short)(sw - sl);
        }
        return pos;
    }

/**
 * Mirror of readTeamStats. Fields 1 and 2 are cut to one byte, so values above 255 do not survive a
 * round trip.
 */
private static final int writeTeamStats(byte[] data, int pos) {
        for (int k = 0; teamCount != k; k++) {
            int i = k << 3;
            data[pos++] = (byte)teamStats[i + 1];
            data[pos++] = (byte)teamStats[i + 2];
            data[pos++] = (byte)(teamStats[i + 4] >> 8);
            data[pos++] = (byte)teamStats[i + 4];
            data[pos++] = (byte)(teamStats[i + 5] >> 8);
            data[pos++] = (byte)teamStats[i + 5];
        }
        return pos;
    }

/**
 * Entries whose bits 4-19 match teamInfo[0] apply their 3-bit state to the slot with the same
 * low-4-bit code. A slot becomes unavailable only for a state with bit 2 set or both low bits set.
 */
private static final void applySuspensions() {
        if (entries != null) {
            int k0 = teamInfo[0], k = entries.length;
            while (k-- > 0) {
                int entry;
                byte mask;
                if (((entry = entries[k]) & 0xffff0) >> 4 == k0 && (mask = (byte)((entry & 7340032) >> 20)) != 0) {
                    int t = entry & 15;
                    for (int slot = 16; slot-- > 0;) {
                        MenuItem item = slots[slot];
                        if (t == item.code) {
                            item.state = mask;
                            if ((mask & 4) != 4 && (mask & 3) != 3) break;
                            item.unavailable = true;
                            break;
                        }
                    }
                }
            }
        }
        // Each unavailable slot among 0-10 is matched to an available slot among 11-15. Three masks
        // are tried, narrow to wide: the bit named in the formationData table (bit 0 for slot 0), then
        // the group 192, 56 or 6 containing it, then any bit. The first match goes to swapSlots
        // and ends the search for that slot.
        int startIdx = formationIndex(0) << 5;
        for (int i = 0; i < 11; i++) {
            if (slots[i].unavailable) {
                int require = 0;
                for (int k = 0; k < 3; k++) {
                    if (k == 0) {
                        require = i == 0 ? 1 : 1 << formationData[startIdx + i * 3 - 1];
                    } else if (k == 1) {
                        if ((require & 192) != 0) require = 192;
                        else if ((require & 56) != 0) require = 56;
                        else require = 6;
                    } else {
                        require = -1;
                    }
                    for (int j = 11; j < 16; j++) {
                        MenuItem item;
                        if (!(item = slots[j]).unavailable && (item.typeMask & require) != 0) {
                            swapSlots(i, j);
                            k = 3;
                            break;
                        }
                    }
                }
            }
        }
    }

/**
 * strict drops the state bits of entries whose state lacks bit 2 and whose low bits aren't 3.
 * Either way, entries with nothing above bit 19 (no state, zero counter) are removed and the array
 * shrinks to fit.
 */
private static final void compactEntries(boolean strict) {
        if (entries != null) {
            int n = entries.length, m = 0;
            for (int q = 0; q < n; q++) {
                int candidate = entries[q];
                if (strict) {
                    byte state;
                    if (((state = (byte)((candidate & 7340032) >> 20)) & 4) != 4 && (state & 3) != 3)
                        candidate &= ~7340032;
                }
                if ((candidate & -1048576) != 0)
                    entries[m++] = candidate;
            }
            int[] compact = new int[m];
            System.arraycopy(entries, 0, compact, 0, m);
            entries = compact;
        }
    }

/**
 * Slots 0-15 replace the state bits of their entry, and each goal record adds 1 << 23, one count,
 * to its entry. Keys are (id << 4) + code. The id is matchTeams[0][0], or matchTeams[1][0] for goals
 * of scorerTeam 1. A missing key grows the array by one element.
 */
private static final void rebuildEntries() {
        int count = matchTeams[0][0], other = matchTeams[1][0];
        int total = GameState.goalScorers[0] != null ? GameState.goalCounts[0] + GameState.goalCounts[1] : 0;
        for (int k = 0; total + 16 != k; k++) {
            int key;
            int add;
            if (k < 16) {
                int st;
                if ((st = slots[k].state) == 0) continue;
                key = (count << 4) + slots[k].code;
                // Settled states (bit 2, or both low bits) are stored as 0, and bit 4 becomes
                // state 4. Otherwise bit 0 becomes bit 1 and bit 3 becomes bit 0. Bits 3 and 4 are
                // cleared before packing.
                if ((st & 4) != 4 && (st & 3) != 3) {
                    if ((st & 16) != 0) st = 4;
                    else {
                        if ((st & 1) != 0) st |= 2;
                        st = (st & 8) != 0 ? st | 1 : st & ~1;
                    }
                } else st = 0;
                add = (st & ~24) << 20;
            } else {
                MenuItem mi;
                if ((mi = GameState.goalScorers[k - 16]).scorerTeam == 0)
                    key = (count << 4) + mi.code;
                else
                    key = (other << 4) + mi.code;
                add = 8388608;
            }
            if (entries != null) {
                int n = entries.length, i;
                for (i = n; i-- > 0;) {
                    if ((entries[i] & 1048575) == key) {
                        if (k < 16) {
                            entries[i] &= ~7340032;
                            entries[i] |= add;
                        } else {
                            entries[i] += add;
                        }
                        break;
                    }
                }
                if (i < 0) {
                    int[] grown = entries;
                    entries = new int[n + 1];
                    System.arraycopy(grown, 0, entries, 0, n);
                    entries[n] = add | key;
                }
            } else {
                entries = new int[1];
                entries[0] = add | key;
            }
        }
    }

/**
 * y_ is a simulateMatch result. Tallies [2..7] add to the counters of keys with codes 10, 9 and 8:
 * the first three for item x, the last three for item y. Nothing changes when both totals are
 * zero.
 */
private static final void addCounts(int[] y_, int x, int y) {
        if (y_[0] == 0 && y_[1] == 0) return;
        int n = entries == null ? 0 : entries.length;
        int x0 = teamInfo[x * 3], y0 = teamInfo[y * 3];
        for (int k = 0; k < 6; k++) {
            int key;
            int add;
            if ((add = y_[k + 2]) != 0) {
                if (k < 3)
                    key = (x0 << 4) + (10 - k);
                else
                    key = (y0 << 4) + (10 - (k - 3));
                int i;
                for (i = 0; i < n; i++) {
                    if ((entries[i] & 1048575) == key) {
                        entries[i] += add << 23;
                        break;
                    }
                }
                if (i == n) {
                    int[] grown = entries;
                    entries = new int[++n];
                    if (i != 0)
                        System.arraycopy(grown, 0, entries, 0, i);
                    entries[i] = key | add << 23;
                }
            }
        }
    }

/**
 * Orders entries by counter (bits 23 up, read unsigned), largest first. Each pass leaves the
 * smallest of 0..k at k.
 */
private static final void sortEntries() {
        if (entries != null) {
            int n = entries.length;
            for (int k = n; k-- > 1;) {
                int s = entries[k] >>> 23;
                for (int j = k; j-- > 0;) {
                    int t = entries[j] >>> 23;
                    if (s > t) {
                        s = t;
                        t = entries[k];
                        entries[k] = entries[j];
                        entries[j] = t;
                    }
                }
            }
        }
    }

/**
 * The round after the player's match. fixturePairs holds its pairs, the player's first (slot 0
 * against opponentIndex) with the result GameState left: goals in scores[0] and [1], a knockout
 * draw decided by the shoot-out goals ([2] and [3] low bytes, plus [4] and [5]). simulateMatch
 * draws the other pairs. Goals and cards go into entries and the tables are sorted. A lost
 * knockout, or a player outside the top two of group A after the third round, finishes the
 * competition at this round: currentRound stays, so the fixtures show its results. Otherwise
 * currentRound moves on. The competition is saved, or its save deleted once it is over (mode 8's
 * first stage won is kept, at its last round, for the second).
 */
private static final void playRound() {
        int[] s = GameState.scores;
        boolean knockout = gameMode == 7 && !groupStage;
        rebuildEntries();
        // The next match builds both squads again, with the suspensions in entries. The match
        // loading dropped the team names.
        slots = null;
        loadTeamNames();
        for (int p = fixtureCount; p-- > 0;) {
            int a = fixturePairs[p << 1], b = fixturePairs[(p << 1) + 1], ga = s[0], gb = s[1];
            if (p != 0) {
                int[] r = simulateMatch(a, b);
                addCounts(r, a, b);
                ga = r[0];
                gb = r[1];
            }
            if (!knockout) {
                updatePair(a << 3, b << 3, (short) ga, (short) gb);
            } else {
                teamStats[(a << 1) + 1] = (short) ga;
                teamStats[(b << 1) + 1] = (short) gb;
                // Only the player's pair can be a draw: simulateMatch never draws in a knockout.
                if (ga > gb || ga == gb && (s[2] & 255) + s[4] > (s[3] & 255) + s[5]) {
                    teamStats[a << 1]++;
                } else {
                    teamStats[b << 1]++;
                    if (a == 0) {
                        eliminated = true;
                    }
                }
            }
        }
        compactEntries(false);
        sortEntries();
        sortTables();
        if (groupStage && currentRound == 2 && tableOrder[0] != 0 && tableOrder[1] != 0) {
            eliminated = true;
        }
        if (!eliminated) {
            currentRound++;
        }
        // Mode 8's first stage goes on to the second (secondStage) for its leader; the end of the
        // second, or of a first that does not go on, ends the competition (seasonOver).
        seasonOver = gameMode == 8 && currentRound == roundCount && (secondStage || tableOrder[0] != 0);
        if (eliminated || currentRound == roundCount && (gameMode != 8 || seasonOver)) {
            deleteCompetitionSaves(false);
        } else {
            saveCompetition();
        }
    }

/**
 * tableOrder: the league table as a whole, the cup groups four by four. The knockout has none.
 */
private static final void sortTables() {
        int size = groupStage ? 4 : teamCount;
        if (gameMode != 7 || groupStage) {
            for (int g = 0; g < teamCount; g += size) {
                sortOrder(g, g + size);
            }
        }
    }

/**
 * Record "lg", "cup" or "ml": currentRound, variant, 6 bytes a team (teamInfo: id u16, icon,
 * value u24), the table (writeTeamStats, or in the knockout one byte a team: rounds won), then
 * entries (count u16, 4 bytes each), and in mode 8 its stage (bit 0 secondStage, bit 1 seasonOver) and
 * the 16 secondStageTeams (u16). Its length goes into lgRecordSize, cupRecordSize or mlRecordSize, and the
 * mode's savedCompetitions bit makes the tournament menu offer "continue".
 */
private static final void saveCompetition() {
        boolean knockout = gameMode == 7 && !groupStage;
        int n = entries == null ? 0 : entries.length, size = 4 + teamCount * (knockout ? 7 : 12) + (n << 2)
                + (gameMode == 8 ? 33 : 0), pos = 2;
        byte[] data = new byte[size];
        data[0] = (byte) currentRound;
        data[1] = (byte) variant;
        for (int k = 0; k < teamCount * 3; k += 3) {
            int id = teamInfo[k], value = teamInfo[k + 2];
            data[pos++] = (byte) (id >> 8);
            data[pos++] = (byte) id;
            data[pos++] = (byte) teamInfo[k + 1];
            data[pos++] = (byte) (value >> 16);
            data[pos++] = (byte) (value >> 8);
            data[pos++] = (byte) value;
        }
        if (knockout) {
            for (int k = 0; k < teamCount; k++) {
                data[pos++] = (byte) teamStats[k << 1];
            }
        } else {
            pos = writeTeamStats(data, pos);
        }
        data[pos++] = (byte) (n >> 8);
        data[pos++] = (byte) n;
        for (int k = 0; k < n; k++) {
            int e = entries[k];
            data[pos++] = (byte) (e >> 24);
            data[pos++] = (byte) (e >> 16);
            data[pos++] = (byte) (e >> 8);
            data[pos++] = (byte) e;
        }
        if (gameMode == 8) {
            data[pos++] = (byte) ((secondStage ? 1 : 0) | (seasonOver ? 2 : 0));
            for (int k = 0; k < 16; k++) {
                data[pos++] = (byte) (secondStageTeams[k] >> 8);
                data[pos++] = (byte) secondStageTeams[k];
            }
        }
        saveRecord(gameMode == 6 ? "lg" : gameMode == 7 ? "cup" : "ml", data, size);
        if (gameMode == 6) {
            lgRecordSize = size;
        } else if (gameMode == 7) {
            cupRecordSize = size;
        } else {
            mlRecordSize = size;
        }
        savedCompetitions |= 1 << gameMode - 6;
        saveConfig();
    }

/**
 * Reads back what saveCompetition wrote (initCompetition shapes the arrays by mode, variant and
 * currentRound) with the player's own team, and returns the screen of its table: 34, or for the
 * cup 35 (groups) or 33 (knockout); for mode 8's first stage won, the second's draw (32).
 */
private static final int loadCompetition() {
        byte[] data = loadRecordBytes(gameMode == 6 ? "lg" : gameMode == 7 ? "cup" : "ml");
        int pos = 2;
        currentRound = data[0];
        variant = data[1];
        initCompetition();
        for (int k = 0; k < teamCount * 3; k += 3) {
            teamInfo[k] = (data[pos++] & 255) << 8 | data[pos++] & 255;
            teamInfo[k + 1] = data[pos++] & 255;
            teamInfo[k + 2] = (data[pos++] & 255) << 16 | (data[pos++] & 255) << 8 | data[pos++] & 255;
        }
        if (gameMode == 7 && !groupStage) {
            for (int k = 0; k < teamCount; k++) {
                teamStats[k << 1] = data[pos++];
            }
        } else {
            pos = readTeamStats(data, pos);
        }
        int n = (data[pos++] & 255) << 8 | data[pos++] & 255;
        entries = n == 0 ? null : new int[n];
        for (int k = 0; k < n; k++) {
            entries[k] = data[pos++] << 24 | (data[pos++] & 255) << 16 | (data[pos++] & 255) << 8 | data[pos++] & 255;
        }
        if (gameMode == 8) {
            secondStage = (data[pos] & 1) != 0;
            seasonOver = (data[pos++] & 2) != 0;
            for (int k = 0; k < 16; k++) {
                secondStageTeams[k] = (data[pos++] & 255) << 8 | data[pos++] & 255;
            }
        }
        sortTables();
        loadTeamNames();
        openResource("/o");
        loadPrimaryData(0, 23010);
        parseTeamEntry(0, teamInfo[0]);
        releaseData();
        ownTeamIcon = null;
        slots = null;
        return gameMode == 8 && currentRound == roundCount ? 32 : gameMode != 7 ? 34 : groupStage ? 35 : 33;
    }

/**
 * Slide length in ticks: types 1 and 2 run 32 and type 3 runs 72. Others run 32 + frameRate, and
 * the extra ticks pass before anything is drawn.
 */
public static final void setMessage(String string, int n) {
        message = string;
        switch (slideType = n) {
            case 1:
            case 2:
                slideTimer = 32;
                return;
            case 3:
                slideTimer = 72;
                return;
        }
        slideTimer = 32 + frameRate;
    }

/**
 * slideTimer counts down. In the last 32 ticks (offset by 32 for type 3) the band opens over 4
 * ticks, and the side bars slide in over the next 4 to width 128. Content shows while the bars are
 * full, then everything reverses. With the default 32: height grows at 32-28, content shows at
 * 23-9, and height shrinks at 4-1.
 */
public static final void drawSlide(int a, boolean i) {
        if (0 != slideTimer) {
            int n = slideType != 3 ? 0 : 32;
            if (slideTimer - n <= 32) {
                int h;
                switch (slideType) {
                    case 1:
                        h = 32;
                        break;
                    case 3:
                        h = 40;
                        break;
                    default:
                        h = 22;
                        break;
                }
                if (slideTimer - n >= 28) {
                    // For type 1 at slideTimer 30: (32 - 30) * 32 / 4 = 16 px.
                    h = (32 - slideTimer + n) * h / 4;
                } else if (4 >= slideTimer) {
                    h = slideTimer * h / 4;
                }
                int y = 180 - (h >> 1);
                if (4 < slideTimer && slideTimer - n < 28) {
                    int w;
                    if (slideTimer - n >= 24) {
                        w = ((28 - slideTimer + n) << 7) / 4;
                    } else if (8 < slideTimer) {
                        w = 128;
                    } else {
                        w = ((slideTimer - 4) << 7) / 4;
                    }
                    graphics.setColor(13421772);
                    graphics.fillRect(640 - w, y - 1, w, 1);
                    graphics.fillRect(640 - w + 2, y - 3, w, 1);
                    graphics.fillRect(0, y + h, w, 1);
                    graphics.fillRect(0, y + h + 2, w - 2, 1);
                    graphics.setColor(13369361);
                    graphics.fillRect(640 - w + 1, y - 2, w, 1);
                    graphics.fillRect(0, y + h + 1, w - 1, 1);
                    if (8 < slideTimer && slideTimer - n < 24) {
                        int count;
                        int x;
                        switch (slideType) {
                            case 1:
                                graphics.drawImage(GameState.goalBannerImage, 320, 180, 3);
                                break;
                            case 3:
                                count = y + (lineHeight | 1);
                                x = y + h + 1 - 2 - lineHeight;
                                graphics.drawImage(ownTeamIcon, 15, count, 3);
                                graphics.drawImage(opponentTeamIcon, 625, x, 3);
                                drawText(matchTeamNames[0], 30, count, 6);
                                drawText(matchTeamNames[2], 610, x, 10);
                                break;
                            default:
                                setFont(bannerFont, bannerCharMap);
                                drawText(message, 320, 180, 3);
                                setFont(textFont, textCharMap);
                        }
                    }
                }
            }
        }
        // The countdown pauses only while both i and GameState.confirmed are true.
        if (!i || !GameState.confirmed) slideTimer--;
    }

/**
 * aboutRows holds pairs whose second value is a group, taken as ascending. scrollEnd becomes the
 * first index after s with a higher group, or aboutRowCount.
 */
private static final void findRangeAfter(int s) {
        scrollStart = s;
        int f = aboutRows[(scrollStart << 1) + 1];
        for (int j = scrollStart; j < aboutRowCount; j++)
            if (aboutRows[(j << 1) + 1] > f) {
                scrollEnd = j;
                return;
            }
        scrollEnd = aboutRowCount;
    }

/**
 * Reverse of findRangeAfter: scrollStart becomes the first index of the group of item e - 1, so e
 * must be at least 1.
 */
private static final void findRangeBefore(int e) {
        scrollEnd = e;
        int f = aboutRows[(scrollEnd << 1) - 1];
        int j = scrollEnd;
        while (j-- > 0)
            if (aboutRows[(j << 1) + 1] < f) {
                scrollStart = j + 1;
                return;
            }
        scrollStart = 0;
    }

/**
 * keyState[4] bits 0x2008 step forward and 0x804 step back, wrapping within roundLength. With more
 * than 3 categories the view spans three pages, starting one page before the selected one.
 * roundsPerPage 4 and selectedIndex 9 give 4 to 16.
 */
private static final void advanceScroll(int roundLength, int roundsPerPage, int currentCategory) {
        if ((keyState[4] & 0x2008) != 0) {
            if (++selectedIndex % roundLength == 0)
                selectedIndex -= roundLength;
            else if (selectedIndex >= roundLength)
                selectedIndex -= roundLength % roundsPerPage;
            if (currentCategory > 3) {
                scrollStart = (selectedIndex / roundsPerPage) - 1 < 0 ? 0
                              : (selectedIndex / roundsPerPage - 1) * roundsPerPage;
                scrollEnd = scrollStart + roundsPerPage * 3;
            }
        } else if ((keyState[4] & 0x804) != 0) {
            if (selectedIndex % roundLength != 0)
                selectedIndex--;
            else selectedIndex = roundLength - 1;
            if (currentCategory > 3)
                scrollStart = (currentCategory - 3) * roundsPerPage;
            if (currentCategory > 3) {
                scrollStart = selectedIndex / roundsPerPage - 1 < 0 ? 0
                              : (selectedIndex / roundsPerPage - 1) * roundsPerPage;
                scrollEnd = scrollStart + roundsPerPage * 3;
            }
        }
    }



    private static final void drawTopBar(int y, int x, int width) {
        graphics.setColor(13421772);
        graphics.fillRect(0, y, 640, 19);
        graphics.setColor(7829367);
        graphics.fillRect(0, y, 640, 1);
        graphics.fillRect(0, y + 19 - 1, 640, 1);
        graphics.setColor(2236962);
        // The left half is a cap, a bar of the given width, then the cap rotated 180. The right
        // half mirrors it about x = 320. With x=25 and width=11 the halves span 25..66 and
        // 574..615.
        graphics.drawImage(barCapImage, x, y, 20);
        graphics.fillRect(x + 15, y + 2, width, 15);
        graphics.drawRegion(barCapImage, 0, 0, 15, 19, 3, x + 15 + width, y, 20);
        graphics.drawRegion(barCapImage, 0, 0, 15, 19, 2, 625 - x, y, 20);
        graphics.fillRect(625 - x - width, y + 2, width, 15);
        graphics.drawRegion(barCapImage, 0, 0, 15, 19, 1, 610 - x - width, y, 20);
    }

    private static final void drawDivider(int y) {
        graphics.setColor(10031377);
        graphics.fillRect(0, y, 640, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, y + 1, 640, 1);
    }

    private static final void drawPanel(int style, int x, int y, int bodyWidth, int capWidth, boolean mirrored) {
        Image leftCap;
        Image rightCap;
        int lineColor;
        int fillColor;
        int midColor;
        int highlightColor;
        int shadowColor;
        switch(style) {
        case 1: {
              leftCap = redLeftCapImage;
              rightCap = redRightCapImage;
              lineColor = 15658734;
              fillColor = 10031377;
              midColor = 13369361;
              highlightColor = 15597568;
              shadowColor = 6684672;
              break;
          }
        case 2: {
              leftCap = darkLeftCapImage;
              rightCap = darkRightCapImage;
              lineColor = 1118481;
              fillColor = 4473924;
              midColor = 5592405;
              highlightColor = 6710886;
              shadowColor = 3355443;
              break;
          }
        default: {
              leftCap = lightLeftCapImage;
              rightCap = lightRightCapImage;
              lineColor = 2236962;
              fillColor = 11184810;
              midColor = 13421772;
              highlightColor = 16777215;
              shadowColor = 7829367;
          }
        }

        int totalWidth = bodyWidth + capWidth;
        int offset = 0;
        int left = x;
        // When mirrored, the panel grows leftward from x, so x is its right edge and the caps are
        // drawn flipped.
        if(mirrored) {
            offset = capWidth;
            left -= totalWidth;
        }

        graphics.setColor(lineColor);
        graphics.fillRect(left, y, totalWidth, 1);
        graphics.setColor(fillColor);
        graphics.fillRect(left, y + 1, totalWidth, 18);
        graphics.setColor(midColor);
        graphics.fillRect(left, y + 3, totalWidth, 9);
        graphics.setColor(highlightColor);
        graphics.fillRect(left, y + 6, totalWidth, 2);
        graphics.setColor(fillColor);
        graphics.fillRect(x - offset, y + 10, capWidth, 5);
        graphics.setColor(shadowColor);
        graphics.fillRect(x - offset, y + 11, capWidth, 9);
        graphics.fillRect(left, y + 19, totalWidth, 2);
        graphics.setColor(lineColor);
        graphics.fillRect(left, y + 21, totalWidth, 1);
        if(!mirrored) {
            graphics.drawImage(leftCap, left + capWidth, y, 20);
            graphics.drawImage(rightCap, left + totalWidth, y, 20);
        } else {
            graphics.drawRegion(leftCap, 0, 0, 22, 22, 2, x - 22 - capWidth, y, 20);
            graphics.drawRegion(rightCap, 0, 0, 32, 22, 2, left - 32, y, 20);
        }

    }

    private static final void drawScrollArrows(int count, int x, int topY, int bottomY, int flags) {
        // Arrow positions are stored even when no arrow gets drawn.
        scrollArrowPos[2] = x;
        scrollArrowPos[0] = topY;
        scrollArrowPos[1] = bottomY;
        // Normally an arrow shows only if rows are hidden on that side. Screen 42 and showBothArrows
        // always show both.
        if(screenId != 42 && !showBothArrows) {
            if(scrollStart > 0) {
                graphics.drawRegion(scrollArrowImage, 0, 0, 13, 11, 1, x, topY, 16 | flags);
            }

            if(scrollEnd < count) {
                graphics.drawImage(scrollArrowImage, x, bottomY, 16 | flags);
            }
        } else {
            graphics.drawRegion(scrollArrowImage, 0, 0, 13, 11, 1, x, topY, 16 | flags);
            graphics.drawImage(scrollArrowImage, x, bottomY, 16 | flags);
        }

    }

    private static final void drawMarker(int index, int leftX, int rightX, int y) {
        int selected = 0;
        markerPos[0] = leftX;
        markerPos[1] = rightX;
        markerPos[2] = y;
        if(index == selectedIndex) {
            selected = 1;
        }

        // markerImage holds two 11x8 frames side by side. The clip keeps only the second
        // frame for the selected row and the first otherwise.
        graphics.setClip(leftX, y, 11, 8);
        graphics.drawImage(markerImage, leftX - selected * 11, y, 20);
        graphics.setClip(0, 0, 640, 360);
        // The right marker is the same frame, mirrored, with no clip needed.
        graphics.drawRegion(markerImage, selected * 11, 0, 11, 8, 2, rightX, y, 20);
    }

    /**
     * The parameters are end then start. Rows 0 and 359 get startColor and blend to roughly
     * endColor by rows 54 and 305, and rows 55..304 are solid endColor.
     */
    private static final void drawGradient(int endColor, int startColor) {
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startB = startColor & 255;
        int deltaR = (endColor >> 16 & 255) - startR;
        int deltaG = (endColor >> 8 & 255) - startG;
        int deltaB = (endColor & 255) - startB;

        int row;
        int r;
        for(row = 0; row < 55; ++row) {
            // r here is the blend fraction in 256ths: row 54 gives 54*256/55 = 251. Despite their
            // names, g, b and r end up holding red, green and blue.
            r = (row << 8) / 55;
            int g = (r * deltaR >> 8) + startR;
            int b = (r * deltaG >> 8) + startG;
            r = (r * deltaB >> 8) + startB;
            graphics.setColor(g, b, r);
            graphics.fillRect(0, row, 640, 1);
            graphics.fillRect(0, 359 - row, 640, 1);
        }

        graphics.setColor(endColor);
        graphics.fillRect(0, 55, 640, 250);
    }

    private static final void drawScreenTitle(int element, int y) {
        // The font swap must stay paired so later text goes back to textFont with textCharMap.
        setFont(titleFont, titleCharMap);
        drawText(strings[element], 320, y, 3);
        setFont(textFont, textCharMap);
    }

    private static final void drawListTitle(int element) {
        // The 19-pixel bar sits above the list, raised by boxHeight + 10 when boxHeight is set,
        // otherwise by a 3-pixel gap.
        int barY = listTop - 19;
        if(boxHeight != 0) {
            barY -= boxHeight + 8 + 2;
        } else {
            barY -= 3;
        }

        drawTopBar(barY, 25, 11);
        setFont(titleFont, titleCharMap);
        drawText(strings[element], 320, barY + 9, 3);
        setFont(textFont, textCharMap);
    }

    private static final void setModeBits(int bits) {
        // Replaces only the low two bits of entry 206, so bits must be 0..3. Higher bits would be
        // ORed into the rest of the entry.
        commandTable[206] = (short)(commandTable[206] & -4 | bits);
    }

    private static final void setItemLevel(int item, int level) {
        int index = item * 3 + 2;
        // The mask clears bits 4..10, so level must be 0..127. Anything larger spills into the
        // settings index and bit 15.
        commandTable[index] = (short)(commandTable[index] & -2033 | level << 4);
    }

    private static final void setItemLabel(int item, int id) {
        commandTable[item * 3] = (short)id;
    }

    private static final void setItemDisabled(int item, boolean checked) {
        int index = item * 3 + 2;
        if(checked) {
            // Bit 15 is the bit rebuildList and drawItemList read to skip a row in selection and
            // draw it in style 2.
            commandTable[index] |= -32768;
        } else {
            commandTable[index] &= 32767;
        }

    }

    private static final void updateResumeTarget(int item, byte flags) {
        // Level 26 if savedCompetitions shares any bit with flags, otherwise 25.
        if((savedCompetitions & flags) == 0) {
            setItemLevel(item, 25);
        } else {
            setItemLevel(item, 26);
        }

    }

    private static final void rebuildList(int top) {
        int visibleCount;
        int idx;
        // A layout starting with -1 means: repeat entry [2] for [1] rows
        if(activeLayout[0] == -1) {
            numberedRows = true;
            // activeLayout is replaced by the expanded array, so a later rebuild sees plain rows.
            // numberedRows makes drawItemList add the row index to the name, giving consecutive
            // strings.
            itemCount = activeLayout[1];
            short fill = activeLayout[2];
            activeLayout = new short[itemCount];

            for(idx = 0; idx < itemCount; ++idx) {
                activeLayout[idx] = fill;
            }
        } else {
            numberedRows = false;
            itemCount = activeLayout.length;
        }

        itemAnim = new byte[itemCount];
        selectedIndex = 0;

        for(idx = 0; idx < itemCount; ++idx) {
            visibleCount = activeLayout[idx] * 3;
            // selectedIndex advances past leading bit-15 rows. Those rows start collapsed, and the
            // first selectable row starts fully open (4 for value rows, 20 otherwise).
            if(selectedIndex == idx) {
                // The char constant is 0x8000, the bit setItemDisabled sets.
                if((commandTable[visibleCount + 2] & '耀') == 0) {
                    if((commandTable[visibleCount + 2] & 1) != 0) {
                        itemAnim[idx] = 4;
                    } else {
                        itemAnim[idx] = 20;
                    }
                    continue;
                }

                ++selectedIndex;
            }

            itemAnim[idx] = 0;
        }

        // Every row is unselectable.
        if(selectedIndex >= itemCount) {
            leftKeyTextId = -1;
        }

        scrollStart = 0;
        // At most 10 rows are visible at 22 pixels each.
        if(itemCount > 10) {
            scrollEnd = scrollStart + 10;
            visibleCount = 10;
        } else {
            scrollEnd = itemCount;
            visibleCount = itemCount;
        }

        if(top == -1) {
            // Centres the visible rows vertically. For 10 rows, (360 - 220) >> 1 = 70.
            listTop = 360 - visibleCount * 22 >> 1;
        } else {
            listTop = top;
        }

    }

    private static final void drawDemoLabel() {
        if(demoMode) {
            drawPanel(0, 640, 54, 180, 0, true);
            drawText(strings[118], 615, 64, 10);
        }

    }

    private static final void drawItemList(String[] names) {
        int y = listTop;

        for(int idx = scrollStart; idx < scrollEnd; ++idx) {
            int base = activeLayout[idx] * 3;
            int anim = itemAnim[idx];
            int max;
            int bodyWidth;
            // Value rows get a narrower cap (4) and a wider body (604) to make room for the value
            // between the markers.
            if((commandTable[base + 2] & 1) != 0) {
                max = 4;
                bodyWidth = 604;
            } else {
                max = 20;
                bodyWidth = 573;
            }

            int style;
            if((commandTable[base + 2] & '耀') != 0) {
                style = 2;
            } else if(idx == selectedIndex) {
                if(anim < max) {
                    // Eases about 52% of the remaining gap each frame. With integer shifts it
                    // stops one short of max: 0, 10, 15, 17, 18, 19 for max 20.
                    anim += (max - anim) * 133 >> 8;
                }

                style = 1;
            } else {
                if(anim > 0) {
                    // Unselected rows shrink by 2 per frame while positive.
                    anim -= 2;
                }

                style = 0;
            }

            drawPanel(style, 0, y, bodyWidth, anim, false);
            int nameIndex = commandTable[base];
            if(numberedRows) {
                nameIndex += idx;
            }

            drawText(strings[nameIndex], anim + 25, y + 10, 6);
            if((commandTable[base + 2] & 1) != 0) {
                drawMarker(idx, 308, 465, y + 8);
                String text = null;
                int levelIdx = commandTable[base + 2] >> 11 & 15;
                // An entry [1] of -1 prints the setting as a number. Otherwise the setting offsets
                // into the strings starting at [1].
                if(commandTable[base + 1] != -1) {
                    text = strings[commandTable[base + 1] + settings[levelIdx]];
                } else {
                    text = String.valueOf(settings[levelIdx]);
                }

                drawText(text, 392, y + 10, 3);
            }

            // The eased width is stored so the animation continues on the next frame.
            itemAnim[idx] = (byte)anim;
            y += 22;
        }

        if(itemCount > 10) {
            if(scrollEnd > 10) {
                // The number of rows the window has scrolled past the first ten.
                scrollOffset = scrollEnd - 10;
            } else {
                scrollOffset = 0;
            }

            // The top arrow sits 11 pixels, one arrow height, above the list, and the bottom arrow
            // sits just below the last visible row.
            drawScrollArrows(itemCount, 626, listTop - 11, y, 4);
        } else {
            scrollOffset = 0;
        }

    }

    private static final void drawFrameBorder(int top, int bottom, byte flags) {
        graphics.setColor(15658734);
        graphics.fillRect(0, top - 3, 640, 1);
        graphics.fillRect(0, bottom + 2, 640, 1);
        graphics.setColor(10031377);
        graphics.fillRect(0, top - 2, 640, 2);
        graphics.fillRect(0, bottom, 640, 2);
        // Bit 0 draws the icon bottom-left, resting on the lower border. Bit 1 draws it rotated
        // 180 and flush with the right edge at the top.
        if((flags & 1) != 0) {
            graphics.drawImage(borderCornerImage, 0, bottom + 3, 36);
        }

        if((flags & 2) != 0) {
            graphics.drawRegion(borderCornerImage, 0, 0, 16, 16, 3, 624, top - 3, 20);
        }

    }

    private static final void drawIconBox(int x, int y, int frame, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, 20, 13);
        // teamIconsImage is a vertical strip of 12-pixel frames, and the clip keeps only the selected
        // frame inside the outline.
        graphics.setClip(x + 1, y + 1, 19, 12);
        graphics.drawImage(teamIconsImage, x + 1, y + 1 - frame * 12, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    private static final void drawTeamInfo(int index, int y, int kind, boolean selectedMode, boolean showGraph) {
        int iconX;
        int textX;
        int textColor;
        // Kind 4 places the row on the left in one colour. Any other kind places it on the right.
        if(kind == 4) {
            iconX = 18;
            textX = 43;
            textColor = 13369361;
        } else {
            iconX = 601;
            textX = 597;
            textColor = 2285055;
        }

        String label;
        int stat;
        if(selectedMode) {
            // itemData holds five ints per entry and itemNames two strings per entry. Only the
            // second string is shown.
            drawIconBox(iconX, y, itemData[selectedIndex * 5 + 1], 7829367);
            label = itemNames[(selectedIndex << 1) + 1];
            stat = itemData[selectedIndex * 5 + 3];
        } else {
            Image icon;
            if(index == 0) {
                icon = ownTeamIcon;
            } else {
                icon = opponentTeamIcon;
            }

            graphics.drawImage(icon, iconX, y, 20);
            label = matchTeamNames[(index << 1) + 1];
            stat = matchTeams[index][3];
        }

        drawText(label, textX, y + 6, 2 | kind);
        if(showGraph) {
            // Five 4-bit values packed into stat, drawn as a closed pentagon
            graphics.setColor(textColor);
            // Each 4-bit value 0..15 maps to a radius of 19..64. The grid direction columns are in
            // 64ths, hence >> 6.
            int outerRadius = 3 * (stat >> 16 & 15) + 19;
            // Starting from vertex 4 makes the first segment close the pentagon.
            int prevX = 320 + (outerRadius * pentagonAxes[4][1] >> 6);
            int prevY = 131 + (outerRadius * pentagonAxes[4][2] >> 6);

            for(int i = 0; i < 5; ++i) {
                int radius = 3 * (stat >> (i << 2) & 15) + 19;
                int nx = 320 + (radius * pentagonAxes[i][1] >> 6);
                int ny = 131 + (radius * pentagonAxes[i][2] >> 6);
                graphics.drawLine(prevX, prevY, nx, ny);
                prevX = nx;
                prevY = ny;
            }
        }

    }

    private static final void drawInfoBox(int x, int y, int w, int h) {
        graphics.setColor(2236962);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(15658734);
        graphics.drawRect(x - 2, y - 3, w + 3, h + 5);
        graphics.setColor(13369361);
        graphics.drawRect(x - 1, y - 2, w + 1, h + 3);
        graphics.fillRect(x - 1, y - 1, w + 1, 1);
        graphics.fillRect(x - 1, y + h, w + 1, 1);
    }

    private static final void drawPentagonAxes() {
        graphics.drawImage(pentagonImage, 320, 131, 3);

        for(int i = 0; i < 5; ++i) {
            // Labels sit at the unscaled grid direction, which is the radius-64 ring, plus each
            // axis's own offset.
            drawText(strings[pentagonAxes[i][0]], 320 + pentagonAxes[i][1] + pentagonAxes[i][3], 131 + pentagonAxes[i][2] + pentagonAxes[i][4], 33);
        }

    }

    private static final void drawPairStats(MenuItem first, MenuItem second) {
        // Axis 2 is swapped when either player has index 0, or when a lone player (the other absent or
        // identical) has index 11 or more with typeMask 1.
        int special = first != null && (first.index == 0 || (second == null || second == first) && first.index >= 11 && first.typeMask == 1) || second != null && (second.index == 0 || first == null && second.index >= 11 && second.typeMask == 1)?1:0;
        graphics.drawImage(smallPentagonImage, 592, 136, 3);

        int entry;
        for(int i = 0; i < 5; ++i) {
            if(i == 2 && special != 0) {
                entry = 50;
            } else {
                entry = pentagonAxes[i][0];
            }

            drawText(strings[entry], 592 + pentagonAxes[i][5] + pentagonAxes[i][7], 136 + pentagonAxes[i][6] + pentagonAxes[i][8], 33);
        }

        MenuItem cur = first;
        graphics.setColor(14483473);

        byte value;
        int radius;
        int px;
        int py;
        int r2;
        int nx;
        int ny;
        // Draws the first item's graph, then the second's in bgColor
        do {
            if(cur != null) {
                radius = 3 * cur.stats[4] + 19;
                px = 592 + (radius * pentagonAxes[4][5] >> 6);
                py = 136 + (radius * pentagonAxes[4][6] >> 6);

                for(int i2 = 0; i2 < 5; ++i2) {
                    if(i2 == 2 && special != 0) {
                        // Under the swap, axis 2 reads stats[5] instead of stats[2]. The closing
                        // vertex always reads stats[4].
                        value = cur.stats[5];
                    } else {
                        value = cur.stats[i2];
                    }

                    r2 = value * 3 + 19;
                    nx = 592 + (r2 * pentagonAxes[i2][5] >> 6);
                    ny = 136 + (r2 * pentagonAxes[i2][6] >> 6);
                    graphics.drawLine(px, py, nx, ny);
                    px = nx;
                    py = ny;
                }
            }

            if(cur == second) {
                return;
            }

            cur = second;
            graphics.setColor(bgColor);
        } while(true);
    }

    private static final void drawFormation(int[] offsets, int x, int y, int mask, boolean rightAlign) {
        // Four reflections of one 48x28 quarter, each anchored to a different corner, so they meet
        // at (x, y).
        graphics.drawRegion(pitchImage, 0, 0, 48, 28, 0, x + 1, y + 1, 40);
        graphics.drawRegion(pitchImage, 0, 0, 48, 28, 2, x, y + 1, 36);
        graphics.drawRegion(pitchImage, 0, 0, 48, 28, 1, x + 1, y, 24);
        graphics.drawRegion(pitchImage, 0, 0, 48, 28, 3, x, y, 20);
        int baseOffset;
        if(!rightAlign) {
            baseOffset = 0;
        } else {
            baseOffset = 16;
        }

        // offsets holds a triple per cell (dx, dy, kind), so it needs at least 33 ints.
        int k = 0;

        for(int cell = 0; cell < 11; ++cell) {
            int cellX0 = x - 4;
            int cellX;
            // Right alignment mirrors dx and uses slots 16..26 instead of 0..10.
            if(rightAlign) {
                cellX = cellX0 - offsets[k++];
            } else {
                cellX = cellX0 + offsets[k++];
            }

            int cellY = y - 4 - offsets[k++];
            int kind;
            // Masked cells show frame 4 for 4 ticks out of every 8, which makes them blink.
            if((blinkTick & 4) == 0 && (mask & 1 << cell) != 0) {
                kind = 4;
            } else {
                kind = getPositionGroup(offsets[k]);
            }

            ++k;
            graphics.setClip(cellX, cellY, 9, 9);
            // playerDotImage is a horizontal strip of 9-pixel frames.
            graphics.drawImage(playerDotImage, cellX - kind * 9, cellY, 20);
            if(slots[baseOffset + cell].sentOff) {
                graphics.setColor(0);
                graphics.drawLine(cellX, cellY, cellX + 9, cellY + 9);
            }
        }

        graphics.setClip(0, 0, 640, 360);
    }

    private static final void drawLabelBadge(int flag, int x, int y) {
        graphics.setColor(3359795);
        graphics.fillRect(x, y, 39, 19);
        graphics.setColor(positionColors[getPositionGroup(flag)]);
        graphics.fillRect(x, y + 17, 39, 2);
        // Any flag other than the eight single bits listed keeps string 0.
        int labelIndex = 0;
        if(1 == flag) {
            labelIndex = 266;
        } else if(2 == flag) {
            labelIndex = 263;
        } else if(4 == flag) {
            labelIndex = 268;
        } else if(8 == flag) {
            labelIndex = 265;
        } else if(16 == flag) {
            labelIndex = 269;
        } else if(32 == flag) {
            labelIndex = 267;
        } else if(128 == flag) {
            labelIndex = 270;
        } else if(64 == flag) {
            labelIndex = 264;
        }

        drawText(strings[labelIndex], x + 19, y + 9, 3);
    }

    private static final void updateScroll() {
        // Only one action runs per call, with the first mask taking priority over the second and
        // the second over the third.
        if((keyState[4] & 513) != 0) {
            --selectedIndex;
            if(selectedIndex < scrollStart) {
                if(scrollStart > 0) {
                    --scrollStart;
                    --scrollEnd;
                } else {
                    // Wrapping assumes 16 rows shown 12 at a time, whatever itemCount is.
                    scrollEnd = 16;
                    scrollStart = 4;
                    selectedIndex = scrollEnd - 1;
                }
            }
        } else if((keyState[4] & '耂') != 0) {
            ++selectedIndex;
            if(selectedIndex >= scrollEnd) {
                if(scrollEnd < 16) {
                    ++scrollStart;
                    ++scrollEnd;
                } else {
                    scrollStart = 0;
                    scrollEnd = 12;
                    selectedIndex = 0;
                }
            }
        } else if((keyState[4] & 10252) != 0) {
            showStamina = !showStamina;
        }

    }



	private static final void drawSquadList(boolean flag)
	{
        if(redrawFlags != 0)
		{
            drawTopBar(40, 18, 45);
            drawTeamInfo(0, 42, 8, false, false);
            graphics.setColor(0xeeeeee);
            graphics.fillRect(6, 96, 187, 230);
            drawScrollArrows(16, 187, 83, 328, 8);
            drawInfoBox(550, 99, 84, 74);
            if(flag && pickedRow != -1)
				drawPairStats(slots[pickedRow], slots[selectedIndex]);
            else
				drawPairStats(null, slots[selectedIndex]);
            graphics.setColor(0xcccccc);
            graphics.fillRect(571, 238, 41, 86);
            graphics.setColor(0xeeeeee);
            graphics.drawRect(571, 237, 40, 87);
            int i = 240;
            drawLabelBadge(slots[selectedIndex].typeMask, 572, 240);
            int k = 0;
            // The loop always fills exactly 3 slots below the first badge, 21px apart. Set bits
            // among otherPositions 0..7 come first, then grey boxes pad the rest. Example: otherPositions 0b101
            // gives badges for 1 and 4, then one grey box at y 303.
            for(int i1 = 0; i1 < 3;)
            {
                if(k >= 8)
                {
                    i += 21;
                    graphics.setColor(0x777777);
                    graphics.fillRect(572, i, 39, 19);
                    i1++;
                } else
                {
                    int j1;
                    if((j1 = slots[selectedIndex].otherPositions & 1 << k) != 0)
                    {
                        i += 21;
                        drawLabelBadge(j1, 572, i);
                        i1++;
                    }
                }
                k++;
            }

        }
        // Rows start at y 97 and are 19px apart.
        int j = 97;
        for(int k1 = scrollStart; k1 < scrollEnd; k1++)
        {
            if(redrawFlags != 0)
            {
                int l1 = 0x777777;
                if((k1 & 1) != 0)
                    l1 = 0x444444;
                int i2;
                if(selectedIndex != k1)
                {
                    if(flag && pickedRow == k1)
                        i2 = 0xdd0011;
                    else if((k1 & 1) != 0)
                    {
                        // Rows 0..10 and rows from 11 on are tinted differently, and odd rows are
                        // darker.
                        if(k1 < 11)
                            i2 = 0x777777;
                        else
                            i2 = 0x668866;
                    } else
                    if(k1 < 11)
                        i2 = 0xcccccc;
                    else
                        i2 = 0x99dd88;
                } else
                {
                    i2 = bgColor;
                    MenuItem linked;
                    if(flag && (linked = slots[selectedIndex].partner) != null)
                    {
                        graphics.setColor(0xeeeeee);
                        graphics.fillRect(105, 60, 142, 21);
                        drawLabelBadge(linked.typeMask, 106, 61);
                        if(selectedIndex < 11)
                            graphics.setColor(0x99dd88);
                        else
                            graphics.setColor(0xcccccc);
                        graphics.fillRect(146, 61, 100, 19);
                        drawText(linked.name, 196, 70, 3);
                    }
                }
                graphics.setColor(l1);
                graphics.fillRect(7, j, 16, 19);
                graphics.setClip(9, j + 3, 12, 12);
                // The clip plus the shifted x picks 12px-wide frame form out of a horizontal
                // strip. The clip must be reset to the full 640x360 screen afterwards, or later
                // drawing is cut off.
                graphics.drawImage(formArrowImage, 9 - slots[k1].form * 12, j + 3, 0x14);
                graphics.setClip(0, 0, 640, 360);
                if(showStamina)
                {
                    // health bar, health is 16.16 fixed point
                    graphics.setColor(0x333333);
                    graphics.fillRect(24, j, 39, 19);
                    graphics.setColor(0xbbbbbb);
                    graphics.fillRect(24, j + 6, 39, 7);
                    if(slots[k1].health < 0x8000)
                        graphics.setColor(0xcc2222);
                    else
                        graphics.setColor(0x339933);
                    // Full health 0x10000 fills all 39px and 0x8000 fills 19px. Health above
                    // 0x10000 would draw past the frame.
                    graphics.fillRect(24, j + 6, (39 * slots[k1].health) >> 16, 7);
                    graphics.setColor(0xeeeeee);
                    graphics.drawRect(24, j + 6, 39, 7);
                } else
                if(k1 < 11)
                    drawLabelBadge(ownFormation[k1 * 3 + 2], 24, j);
                else
                    drawLabelBadge(slots[k1].typeMask, 24, j);
                graphics.setColor(i2);
                graphics.fillRect(64, j, 128, 19);
                drawText(slots[k1].name, 67, j + 9, 6);
            }
            if(flag)
            {
                // status markers; odd codes blink
                int j2;
                byte status;
                if((status = slots[k1].state) == 0)
                    j2 = 0;
                else
                if((status & 0x10) != 0)
                    j2 = 2;
                else
                if((status & 4) != 0)
                    j2 = 3;
                else
                if((status & 3) == 0)
                    j2 = 4;
                else
                if((status & 8) != 0)
                    j2 = 21;
                else
                if((status & 3) == 3)
                    j2 = 29;
                else
                    j2 = 5;
                // Code bits: 2 picks red over yellow, 4 or 2 shows the main marker, 1 makes it
                // blink, 16 shows a second yellow marker and 8 makes that one blink. The marker is
                // visible while (blinkTick & 6) != 0, so it is hidden 2 ticks out of every 8.
                if((j2 & 6) != 0 && ((j2 & 1) == 0 || (blinkTick & 6) != 0))
                {
                    if((j2 & 2) != 0)
                        graphics.setColor(0xff0000);
                    else
                        graphics.setColor(0xffdd00);
                    // The subtraction binds tighter than the shift, so this centres the marker in
                    // the 19px row: lineHeight 11 gives an offset of 4.
                    graphics.fillRect(184, j + (19 - lineHeight >> 1), 6, lineHeight);
                    graphics.setColor(0);
                    graphics.drawRect(184, j + (19 - lineHeight >> 1), 5, lineHeight - 1);
                }
                if((j2 & 0x10) != 0 && ((j2 & 8) == 0 || (blinkTick & 6) != 0))
                {
                    graphics.setColor(0xffdd00);
                    graphics.fillRect(182, j + (19 - lineHeight >> 1) + 2, 6, lineHeight);
                    graphics.setColor(0);
                    graphics.drawRect(182, j + (19 - lineHeight >> 1) + 2, 5, lineHeight - 1);
                }
            }
            j += 19;
        }

    }

    private static final void drawScoreHeader()
    {
        drawTopBar(50, 18, 45);
        drawTeamInfo(0, 52, 4, false, false);
        drawTeamInfo(1, 52, 8, false, false);
        drawText("-", 320, 60, 3);
        // The font is switched for the scores and then restored. Without the restore, all later
        // text would use this font.
        setFont(titleFont, titleCharMap);
        // Scores sit either side of the dash at 320: the first is right-aligned at 310, the second
        // left-aligned at 330.
        drawText(String.valueOf(GameState.scores[0]), 318 - 8, 60, 10);
        drawText(String.valueOf(GameState.scores[1]), 318 + 12, 60, 6 | 4);
        setFont(textFont, textCharMap);
    }

    private static final void drawMessageBox(String s, int i)
    {
        graphics.setColor(0xcccccc);
        graphics.fillRect(0, i, 640, boxHeight);
        drawFrameBorder(i, i + boxHeight, (byte)0);
        drawLines(s, '|', 320, i + (boxHeight >> 1), 3, -1);
    }

    /**
     * Returns the y of the next row: 22px of row plus a 1px separator, so i = 100 returns 123.
     */
    private static final int drawRow(int i, int j, int k, 
            String s, String s1, int l, int i1)
    {
        graphics.setColor(l);
        graphics.fillRect(0, i, 180, 22);
        graphics.setColor(i1);
        graphics.fillRect(180, i, 460, 22);
        drawText(new StringBuffer().append(j).append(" .").toString(), 19, i + 11, 10);
        drawIconBox(24, i + 4, k, 0);
        drawText(s, 49, i + 11, 6);
        drawText(s1, 410, i + 11, 3);
        i += 22;
        graphics.setColor(0x222222);
        graphics.fillRect(0, i++, 640, 1);
        return i;
    }

    private static final void drawScoreTotals()
    {
        if(GameState.phase > 3)
        {
            drawPanel(0, 640, 70, 150, 0, true);
            // Only the low 8 bits of scores 2 and 3 are shown. In phase 5, scores 4 and 5 are
            // added on top.
            int i = GameState.scores[2] & 0xff;
            int j = GameState.scores[3] & 0xff;
            if(GameState.phase == 5)
            {
                i += GameState.scores[4];
                j += GameState.scores[5];
            }
            String s = String.valueOf(i);
            String s1 = String.valueOf(j);
            drawText("-", 253, 80, 3);
            drawText(s, 248, 80, 10);
            drawText(s1, 258, 80, 6 | 4);
            // The brackets are placed outside the numbers using their widths, so they stay clear
            // of scores of any length.
            drawText("( ", 248 - textWidth(s), 80, 10);
            drawText(new StringBuffer().append(" ) ").append(strings[260]).toString(), 258 + textWidth(s1), 80, 6 | 4);
        }
    }

    private static final void initUnits()
    {
        openResource("/v");
        // Sets up units 21 down to 0 while "/v" is open. releaseData must follow.
        for(int i = 22; i-- > 0;)
            GameState.characters[i].setup(i);

        releaseData();
    }

    private static final void drawSplashFade()
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 640, 360);
        // Frames 1..7 blend from white toward colors[] in steps of fadeFrame/8. Example: a channel
        // of 0 at fadeFrame 4 gives 255 - (255*4 >> 3) = 128.
        if(++fadeFrame < 8)
        {
            int i = 0xff - ((0xff - colors[0]) * fadeFrame >> 3);
            int j = 0xff - ((0xff - colors[1]) * fadeFrame >> 3);
            int l = 0xff - ((0xff - colors[2]) * fadeFrame >> 3);
            graphics.setColor(i, j, l);
            graphics.fillRect(243, 163, 162, 34);
            graphics.drawImage(splashFadeImage, 243, 163, 0x14);
        } else
        {
            graphics.drawImage(splashLogoImage, 243, 163, 0x14);
            // This runs exactly once, on the frame fadeFrame reaches 9. The exit check below waits
            // for fadeFrame >= 9, so the load always happens before the state changes.
            if(fadeFrame == 9)
            {
                openResource("/0");
                buildIndex(titleCharMap, 4742, 52);
                titleFont = new Menu(1, GameState.readData(4794, 208), null);
                titleFont.images[0] = GameState.readImage(5002, 2803);
                titleFont.tables[0] = GameState.readData(7805, 208);
                titleFont.select(0);
                buildIndex(bannerCharMap, 8013, 42);
                bannerFont = new Menu(1, GameState.readData(8055, 168), null);
                bannerFont.images[0] = GameState.readImage(8223, 1991);
                bannerFont.tables[0] = GameState.readData(10214, 168);
                bannerFont.select(0);
                App.initialize();
                titleImage = loadImage(31812, 64985);
                releaseData();
                // These depend on titleFont's height, so they must come after titleFont is built
                // above.
                headerY = 18 + (titleFont.frameHeight(0, 0) >> 1);
                upperHeaderY = 11 + (titleFont.frameHeight(0, 0) >> 1);
                openResource("/j");
                scrollArrowImage = loadImage(0, 127);
                markerImage = loadImage(127, 174);
                softKeyImage = loadImage(301, 190);
                redLeftCapImage = loadImage(491, 136);
                redRightCapImage = loadImage(627, 177);
                lightLeftCapImage = loadImage(804, 119);
                lightRightCapImage = loadImage(923, 154);
                darkLeftCapImage = loadImage(1077, 128);
                darkRightCapImage = loadImage(1205, 156);
                barCapImage = loadImage(1361, 101);
                VIPImage = loadImage(1462, 131);
                GameState.pointerImage = loadImage(1593, 189);
                releaseData();
            }
        }

        // Both the splash time and the fade must be done before leaving.
        if(frameStartTime < splashEndTime || fadeFrame < 9)
            return;
        if(languageChosen == 1)
        {
            // The resource name is '1' + settings[10]: settings[10] = 0 gives '1'.
            strings = loadStrings((char)(49 + settings[10]), 387);
            setState(1);
        } else
        {
            setState(0);
        }
    }

    private static final void drawLanguageMenu()
    {
        handleInput();
        handleMenuKeys(false);
        // The background is redrawn only when redrawFlags has a bit other than bit 0 set. Values
        // 0 and 1 skip it.
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
        }
        drawListTitle(27 + selectedIndex);
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawControlsMenu()
    {
        handleInput();
        handleMenuKeys(true);
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
            drawListTitle(75);
			drawLines( strings[74], '|', 320, 260, 17, -1 );
            drawItemList(null);

        } else
        {
            drawItemList(null);
        }
        drawSoftKeys();
    }

    private static final void drawSoundMenu()
    {
        handleInput();
        handleMenuKeys(true);
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
            drawListTitle(290);
            drawItemList(null);

        } else
        {
            drawItemList(null);
        }
        drawSoftKeys();
    }

    private static final void drawTitleLogo()
    {
        graphics.drawImage(titleImage, 320, 180, 3);
		if ( demoMode ) {
			drawText( strings[ 118 ], 10, 10, 20 );
		}
        // The prompt blinks 8 ticks on and 8 ticks off.
        if(blinkTick % 16 < 8)
            drawLines( strings[ 272 ], '|', 320, 146, 3, -1 );
        if(keyState[ 4 ] != 0)
            setState(5);
    }

    private static final void drawMainMenu()
    {
        handleInput();
        if(linkUrl != null && actionState == 0 && activeLayout[selectedIndex] == 0)
        {
            try
            {
                App.suspend();
                midlet.platformRequest(linkUrl);
            }
            catch(Throwable ignored) { }
            setState(63);
        } else
        if(upSellEnabled && upSellUrl != null && actionState == 0 && activeLayout[selectedIndex] == 7)
        {
            try
            {
                App.suspend();
                midlet.platformRequest(upSellUrl);
            }
            catch(Throwable ignored)
            {
            }
            setState(63);
        } else
        {
            handleMenuKeys(true);
        }
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawScreenTitle(236, headerY);
            drawDemoLabel();
        }
		drawItemList(null);
        drawSoftKeys();
    }

    // runs one loading step per call and draws the progress bar
    private static final void drawLoadingScreen()
    {
        drawGradient(0, 0x667788);
        switch(loadingStep)
        {
        case 0:
            initTeams();
        break;

        case 1:
            // These references are cleared before releaseImages so that the System.gc at the end
            // of this call can reclaim them.
            demoLockImage = null;
            pentagonImage = null;
            teamIconsImage = null;
            pictureImage = null;
            barImage2 = null;
            cupPictureImage = null;
            cellImage = null;
            trophyImage = null;
            ownKitImages = null;
            opponentKitImages = null;
            activeLayout = null;
            itemData = null;
            itemNames = null;
            descriptions = null;
            extraStrings = null;
            releaseImages();
        break;

        case 2:
            GameState.createMatch();
        break;

        case 3:
            GameState.createActors();
        break;

        case 4:
            GameState.reset(false);
            GameState.loadRules();
        break;

        case 5:
            GameState.setupTeams();
        break;

        case 7:
            GameState.setupMatch();
        break;

        case 8:
            GameState.setupField();
        break;

        case 9:
            GameState.setupView();
        break;

        case 10:
            Loader.load();
        break;

        case 11:
            openResource("/v");
            GameState.loadUnits();
        break;

        case 12:
            GameState.panelImages = new Image[3];
            GameState.panelImages[2] = GameState.readImage(1622, 5610);
            loadSecondaryData(7232, 12);
            GameState.panelImages[1] = GameState.sliceImage(44, 0, 6);
            GameState.panelImages[0] = GameState.sliceImage(44, 3 * 2, 6);
            GameState.panelData = GameState.readData(7244, 2940);
            GameState.buttonImages = new Image[3];
            GameState.buttonImages[2] = GameState.readImage(10184, 123);
            loadSecondaryData(10307, 6);
            GameState.buttonImages[1] = GameState.sliceImage(44, 0, 3);
            GameState.buttonImages[0] = GameState.sliceImage(44, 3, 3);
            GameState.buttonData = GameState.readData(10313, 48);
            GameState.teamImages = new Image[3];
            GameState.teamData = new byte[3][];
            GameState.teamImages[2] = GameState.readImage(10361, 8264);
            GameState.teamData[2] = GameState.readData(18625, 1124);
        break;

        case 13:
            // The card value holds a 3-bit field per choice at a 4-bit stride. Times 6 gives the
            // byte offset of two RGB triples: field 2 gives offset 12.
            int i = (matchTeams[0][4] >> (ownKit << 2) & 7) * 6;
            int j;
            // If both sides would get the same colour pair, the opponent takes the field of its
            // other choice. This relies on opponentKit being 0 or 1.
            if((j = (matchTeams[1][4] >> (opponentKit << 2) & 7) * 6) == i)
                j = (matchTeams[1][4] >> (1 - opponentKit << 2) & 7) * 6;
            // This reads 48 bytes, which is 8 pairs of 6 bytes, so field values 0..7 all stay in
            // range.
            loadSecondaryData(19749, 3 * 2 * 8);
            // Three bytes are masked and packed as 0xRRGGBB.
            GameState.teamColors[0] = (secondaryData[i] & 0xff) << 16 | (secondaryData[i + 1] & 0xff) << 8 | secondaryData[i + 2] & 0xff;
            GameState.teamColors[1] = (secondaryData[i + 3] & 0xff) << 16 | (secondaryData[i + 4] & 0xff) << 8 | secondaryData[i + 5] & 0xff;
            GameState.teamColors[2] = (secondaryData[j] & 0xff) << 16 | (secondaryData[j + 1] & 0xff) << 8 | secondaryData[j + 2] & 0xff;
            GameState.teamColors[3] = (secondaryData[j + 3] & 0xff) << 16 | (secondaryData[j + 4] & 0xff) << 8 | secondaryData[j + 5] & 0xff;
            releaseData();
        break;

        case 14:
            openResource("/n");
            coverImage = loadImage(4074, 2566);
            GameState.loadCover();
            releaseData();
            openResource("/o");
            byte teamBytes[] = new byte[3 * 11 * 2];
            // Blocks are 33 bytes each. The player block goes to 0..32 of teamBytes and the
            // opponent block to 33..65.
            i = matchTeams[0][0] + 1 + ownKit * 33;
            j = matchTeams[1][0] + 1 + opponentKit * 33;
            // Each branch reads the two blocks and the 45-byte secondaryData block in an order set by
            // which team record and which index is lower. When i equals j, the block is read once
            // and copied.
            if(matchTeams[0][0] == matchTeams[1][0])
            {
                if(i >= j)
                {
                    System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
                    if(i == j)
                        System.arraycopy(teamBytes, 33, teamBytes, 0, 33);
                    else
                        System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                } else
                {
                    System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                    System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
                }
                loadSecondaryData(matchTeams[0][0] + 67, 45);
            } else
            if(matchTeams[0][0] > matchTeams[1][0])
            {
                System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
                System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                loadSecondaryData(matchTeams[0][0] + 67, 45);
            } else
            {
                System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                loadSecondaryData(matchTeams[0][0] + 67, 45);
                System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
            }
            closeStream();
            openResource("/q");
            // Only the first 9 bytes of each team block go into the palette, at 0..8 and 9..17.
            System.arraycopy(teamBytes, 0, Images.palette, 0, 11 - 2);
            System.arraycopy(teamBytes, 33, Images.palette, 11 - 2, 11 - 2);
            secondaryData = teamBytes;
            loadPrimaryData(931, 12038);
            GameState.teamImages[0] = GameState.sliceImage(47, 0, 33);
            GameState.teamImages[1] = GameState.sliceImage(47, 33, 33);
            GameState.teamData[0] = GameState.readData(12969, 3 * 488);
            // Both sides share one array, not a copy, so a write through either index affects
            // both.
            GameState.teamData[1] = GameState.teamData[0];
            releaseData();
        break;

        case 15:
            initUnits();
        break;

        case 16:
            new Images();
        break;

        case 17:
            GameState.setupBall();
        break;

        case 18:
            GameState.setupSprites();
        break;

        case 19:
            GameState.setupEffects();
        break;

        case 20:
            GameState.setupSounds();
        break;

        case 21:
            GameState.prepareRound(0);
        break;

        case 23:
            GameState.finishLoading();
        break;

        case 24:
            setState(-1);
        break;

        default:
        break;
        }
        System.gc();
        loadingStep++;
        drawText( strings[ 234 ], 320, 144 + 30, 33 );
        drawInfoBox(231, 186, 177, loadingBoxHeight);
		int k = 187;
		// The width is taken after the increment, so the last drawn frame, after step 24, is 25*7
		// = 175px. That fits inside the 177px box.
		int l = loadingStep * 7;
		// Each loadingBarColors entry colours one 1px line, so the bar height equals the array length.
		for(int iterator = 0; iterator < loadingBarColors.length; iterator++)
        {
            graphics.setColor(loadingBarColors[iterator]);
            graphics.fillRect(232, k++, l, 1);
        }

	    if(null != statusText)
	    {
		    drawLines(statusText, '|', 320, loadingTextY, 17, -1);
	    }
    }

    private static final void drawNewGameSettings()
    {
        handleInput();
        // A actionState of 0 leaves at once, to 27 when gameMode is above 5 and to 38 otherwise.
        if(actionState == 0)
        {
            if(gameMode > 5)
                setState(27);
            else
                setState(38);
        } else
        {
            handleMenuKeys(false);
        }
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawScreenTitle(131, headerY);
            drawDemoLabel();
            if(gameMode <= 5)
            {
                int i = listTop + itemCount * 22 + 6;
                graphics.setColor(0xcccccc);
                graphics.fillRect(0, i, 640, 48);
                drawFrameBorder(i, i + 48, (byte)3);
                graphics.setClip(284, i + 3, 71, 42);
                // settings[6] picks a 42px-high frame out of a vertical strip, shown through a
                // 71x42 clip.
                graphics.drawImage(barImage, 284, i + 3 - settings[6] * 42, 0x14);
                graphics.setClip(0, 0, 640, 360);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawSelectScreen()
    {
        handleInput();
        handleMenuKeys(true);
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawScreenTitle(61, headerY);
            drawDemoLabel();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawResumeMenu()
    {
        handleInput();
        handleMenuKeys(true);
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawScreenTitle(titleTextId, headerY);
        }
        if(redrawFlags != 0)
        {
            String s;
            if(activeLayout[selectedIndex] == 27)
                s = statusText;
            else
            if(gameMode == 3)
                s = strings[36];
            else
                s = strings[247];
            // The box height is recomputed every frame from the chosen text, plus 10px of padding.
            boxHeight = textHeight(s) + 10;
            graphics.setColor(0x777777);
            graphics.fillRect(0, 170, 640, boxHeight);
            drawLines(s, '|', 320, 175, 17, -1);
            drawDivider(167);
            drawDivider(170 + boxHeight);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawClubNationMenu()
    {
        handleInput();
        handleMenuKeys(true);
        if((redrawFlags & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawScreenTitle(titleTextId, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawCupMenu()
    {
        handleInput();
        handleMenuKeys(true);
        if(redrawFlags != 0)
        {
            drawGradient(0, 0x667788);
            if(activeLayout[selectedIndex] == 34)
            {
                // The width grows by 11 to 99 when action 34 is selected and shrinks by 23
                // otherwise. It can fall below 0, e.g. 7 becomes -16, and nothing is drawn then.
                if(lastLevel < 94)
                    lastLevel += 11;
            } else
            if(lastLevel > 0)
                lastLevel -= 23;
            if(lastLevel >= 94)
                graphics.drawImage(cupPictureImage, 640 / 2, 120 * 2 + 64, 0x21);
            else
            if(lastLevel > 0)
            {
                // image squeezed horizontally to the current width
                int i = 640 - lastLevel >> 1;
                int j = lastLevel;
                while(j-- > 0) 
                    graphics.drawRegion(cupPictureImage, (j * 94) / lastLevel, 0, 1, 94, 0, i + j, 120 * 2 + 64, 0x24);
            }
            if(screenId != 31 && screenId != 30)
                drawScreenTitle(282, headerY);
            else
            {
				drawScreenTitle(280, headerY);
			}
        }
        drawItemList(null);
        drawSoftKeys();
    }



    private static final void startCompetition() {
        // Mode 8's second stage (secondStage) plays the secondStageTeams drawn with the first.
        int[] stage2 = secondStage ? secondStageTeams : null;
        leftKeyTextId = 288;
        rightKeyTextId = 1;
        loadTrophyImage(false);
        setMessage(strings[titleTextId], 2);
        initCompetition();
        // Slot 0 is the player's own entry, taken from matchTeams[0].
        teamInfo[0] = matchTeams[0][0];
        teamInfo[1] = matchTeams[0][1];
        teamInfo[2] = matchTeams[0][3];
        itemNames = new String[teamCount];
        itemNames[0] = matchTeamNames[1];
        openResource("/m");
        loadPrimaryData(1770, 821);
        closeStream();
        int tableIndex = 0;
        // Variants 2 and 3 read table 6, variant 4 table 8, others table 0.
        if (variant == 2 || variant == 3) {
            tableIndex = 6;
        } else if (variant == 4) {
            tableIndex = 8;
        }
        int offset = teamListOffsets[tableIndex] + 1;
        int poolSize;
        int[] pool;
        if (settings[7] == 0) {
            // The byte at counters[tableIndex] is the entry count; the two-byte entries start one
            // byte later, at offset.
            poolSize = primaryData[teamListOffsets[tableIndex]] & 0xFF;
            pool = new int[poolSize];
            for (int i = 0; i < poolSize; ++i) {
                // Each entry is a big-endian 16-bit id; the & 0xFF keeps a byte from
                // sign-extending, so 0x01 then 0x2C gives 300.
                pool[i] = (primaryData[offset++] & 0xFF) << 8 | primaryData[offset++] & 0xFF;
            }
            if (gameMode == 8) {
                int slot = teamCount;
                // Fills secondStageTeams from teamCount-1 down to 0; each pick is marked -1 so no id is
                // used twice, and the pool needs teamCount usable entries.
                while (slot-- > 0) {
                    int pick;
                    int id;
                    // Draw at random until an unused entry other than the player's is found.
                    do {
                        pick = BitReader.random(poolSize);
                    } while ((id = pool[pick]) == -1 || id == teamInfo[0]);
                    secondStageTeams[slot] = id;
                    pool[pick] = -1;
                }
            }
        } else {
            int stored = primaryData[teamListOffsets[tableIndex]] & 0xFF;
            int needed;
            if (gameMode == 8) {
                // With gameMode == 8 twice as many ids are read; the first teamCount go to
                // secondStageTeams and the remaining teamCount-1 exactly fill the pool. Otherwise
                // teamCount-1 ids fill the pool.
                needed = teamCount << 1;
            } else {
                needed = teamCount;
            }
            poolSize = teamCount - 1;
            pool = new int[poolSize];
            if (stored > needed && tableIndex != 6) {
                // Skips the first stored two-byte entries, so 10 stored entries move offset 20
                // bytes. Table 6 never skips.
                offset += stored << 1;
            }
            for (int i = 0; i < needed - 1; ++i) {
                int id;
                do {
                    id = (primaryData[offset++] & 0xFF) << 8 | primaryData[offset++] & 0xFF;
                } while (id == teamInfo[0]);
                if (gameMode != 8) {
                    pool[i] = id;
                } else if (i < teamCount) {
                    secondStageTeams[i] = id;
                } else {
                    pool[i - teamCount] = id;
                }
            }
        }
        if (stage2 != null) {
            secondStage = true;
            secondStageTeams = stage2;
            System.arraycopy(stage2, 0, pool = new int[poolSize = 16], 0, 16);
        }
        // The pool ids come from the /m data and are used here as offsets into the /o data, so the
        // pool must be complete before this load.
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        int slot = teamCount;
        // Fills slots teamCount-1 down to 1; slot 0 was set from matchTeams before. The pool needs
        // at least teamCount-1 entries that are neither -1 nor the slot-0 id, or the draw loop
        // never ends.
        while (slot-- > 1) {
            int pick;
            int id;
            do {
                pick = BitReader.random(poolSize);
            } while ((id = pool[pick]) == -1 || id == teamInfo[0]);
            teamInfo[slot * 3] = id;
            teamInfo[slot * 3 + 1] = primaryData[id] & 0xFF;
            // Bytes at id+113..id+115 form a 24-bit big-endian value, so 0x12, 0x34, 0x56 give
            // 0x123456. Each slot takes three ints: the id, the byte at primaryData[id], and this
            // value.
            teamInfo[slot * 3 + 2] = (primaryData[id + 113] & 0xFF) << 16 | (primaryData[id + 113 + 1] & 0xFF) << 8
                    | primaryData[id + 113 + 2] & 0xFF;
            itemNames[slot] = readString(id);
            pool[pick] = -1;
        }
        releaseData();
    }

    private static final void drawCompetitionIntro() {
        // With slideTimer zero or less the screen acts as if confirmed, without reading input.
        if (slideTimer <= 0)
            actionState = 0;
        else
            handleInput();

        if (actionState == 1)
            setState(-1);
        else if (actionState == 0)
            if (gameMode != 7)
                setState(34);
            else if (groupStage)
                setState(35);
            else
                setState(33);

        if (redrawFlags != 0)
            drawGradient(0, 6715272);
        drawBar(0, 180, 6);
        graphics.drawImage(trophyImage, 320, 180, 3);

        setFont(bannerFont, bannerCharMap);
        drawSlide(180, false);
        setFont(textFont, textCharMap);
        drawSoftKeys();
    }

    private static final void drawCupBracket() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if (actionState == 0) {
            // Play resumes only with entries present, a level below roundCount, and the player not
            // eliminated.
            if (entries != null && currentRound < roundCount && !eliminated)
                setState(28);
            else {
                setState(36);
            }
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(83, upperHeaderY);
            int width = bracketDepth * 14 + 124;
            int height = 20;
            for (int depth = 0; depth < bracketDepth; ++depth) {
                // Each tree level adds half the height of the one above; with bracketDepth 3 the height
                // is 20+120+60+30 = 230 and the width 166.
                height += 120 >> depth;
            }
            // Subtraction binds tighter than the shift, so this centres the box: (640-166)/2 =
            // 237.
            int left = 640 - width >> 1;
            drawInfoBox(left, 43, width, height);
            graphics.setColor(2236962);
            graphics.fillRect(left, 43, width, height);
            int middle = 43 + (height >> 1);
            graphics.setColor(6710886);
            graphics.fillRect(283, middle, 74, 1);
            drawTree(283, middle, 0, 0, bracketDepth, false);
            drawTree(357, middle, 0, 0, bracketDepth, true);
            // Centres the 55-pixel icon vertically in the box.
            int iconTop = 43 + (height - 55 >> 1);
            graphics.setClip(296, iconTop, 48, 55);
            // The clip shows one 48x55 frame of cupIconsImage; the variant picks the frame by
            // shifting the image up 0, 55, 110 or 165 pixels.
            graphics.drawImage(cupIconsImage, 320, iconTop - (variant == 1 ? 110 : variant == 2 ? 0 : variant == 3 ? 55 : 165), 17);
            graphics.setClip(0, 0, 640, 360);
        }
        drawSoftKeys();
    }

    private static final void drawLeagueTable() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            opponentIndex = -1;
            opponentTeamIcon = null;
        } else if (actionState == 0) {
            // A nonzero top score field means a recorded result exists.
            if (entries != null && (entries[0] & 0xFF800000) >>> 23 != 0 && currentRound < roundCount)
                setState(28);
            else if (gameMode != 8 || currentRound != 15 || fixtureCount != 0)
                setState(36);
        } else if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            // The visible window is lastLevel rows wide; scrollEnd stays lastLevel past
            // scrollStart, and scrolling down stops once the window reaches teamCount.
            scrollEnd = --scrollStart + lastLevel;
        }
        else if ((keyState[4] & 0x8002) != 0 && scrollEnd < teamCount) {
            scrollEnd = ++scrollStart + lastLevel;
        }
        // Drawing is skipped while redrawFlags is 0 or 1; any other bit set redraws.
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(225, headerY);
            int spinnerY = 27;
            int listY = 40;
            int spinnerHeight = 340;
            if (gameMode == 8) {
                String title = new StringBuffer().append(strings[99]).append(' ').toString();
                title = (secondStage ? new StringBuffer().append(title).append(String.valueOf(1)).toString()
                        : new StringBuffer().append(title).append(String.valueOf(2)).toString());
                drawPanel(1, 0, 40, 593, 0, false);
                drawText(title, 320, 50, 3);
                listY += 23;
                spinnerY += 23;
                spinnerHeight -= 11;
            }
            drawStandings(lastLevel, listY);
            drawScrollArrows(teamCount, 633, spinnerY, spinnerHeight, 1);
        }
        drawSoftKeys();
    }

    private static final void drawGroupTables() {
        int groupCount = teamCount >> 2;
        handleInput();
        if (actionState == 1) {
            setState(-1);
            opponentIndex = -1;
            opponentTeamIcon = null;
        } else if (actionState == 0) {
            if (currentRound != 3) {
                if (entries == null || currentRound >= roundCount || eliminated)
                    setState(36);
                else
                    setState(28);
            } else if (eliminated)
                setState(36);
            else {
                int swap;
                // swap selects which positions of each group go where; if neither of the top two is team 0, the
                // list is kept as it is and play moves on.
                if (tableOrder[0] == 0)
                    swap = 0;
                else {
                    if (tableOrder[1] == 0) {
                        swap = 1;
                    } else {
                        compactEntries(true);
                        stateStack = 0L;
                        pushState(5);
                        nextState = 33;
                        return;
                    }
                }
                settings[5] = 0;
                // Keep the top two of every group of eight for the knockout stage.
                int[] order = new int[teamCount >> 1];
                // Each group of eight adds two ids to the first half of order and two to the
                // second, so teamCount must be a multiple of 8. With teamCount 16, group 0 fills
                // order 0,1,4,5 and group 8 fills order 2,3,6,7.
                for (int group = 0, pos = 0; group < teamCount; group += 8) {
                    order[pos + 0] = tableOrder[group + swap];
                    order[pos + 1] = tableOrder[group + (5 - swap)];
                    order[pos + (order.length >> 1) + 0] = tableOrder[group + (1 - swap)];
                    order[pos + (order.length >> 1) + 1] = tableOrder[group + (4 + swap)];
                    pos += 2;
                }
                String[] names = new String[order.length];
                int[] cells = new int[names.length * 3];
                for (int i = 0, pos = 0; i < order.length; ++i) {
                    int source = order[i];
                    names[i] = itemNames[source];
                    cells[pos++] = teamInfo[source * 3 + 0];
                    cells[pos++] = teamInfo[source * 3 + 1];
                    cells[pos++] = teamInfo[source * 3 + 2];
                }
                itemNames = names;
                teamInfo = cells;
                teamCount = order.length;
                // After shrinking, each entry keeps two shorts of stats.
                teamStats = new short[teamCount << 1];
                groupStage = false;
                compactEntries(true);
                stateStack = 0L;
                pushState(5);
                nextState = 33;
                return;
            }
        } else if ((keyState[4] & 0x804) != 0) {
            // scrollStart moves one group of four at a time and wraps at both ends; with teamCount
            // 32 it runs 0 to 28.
            if ((scrollStart -= 4) < 0)
                scrollStart = 4 * (groupCount - 1);
        } else if ((keyState[4] & 0x2008) != 0 && (scrollStart += 4) > 4 * (groupCount - 1))
            scrollStart = 0x00;
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(83, headerY);
            drawPanel(1, 0, 75, 593, 0, false);
            int group = (scrollStart >> 2);
            // Group 0 is labelled A, group 1 B, and so on.
            char letter = (char) (65 + group);
            drawText(new StringBuffer().append(strings[140]).append(' ').append(letter).toString(), 320, 85, 3);
            drawMarker(0, 259, 370, 83);
            drawStandings(4, 98);
        }
        drawSoftKeys();
    }

    private static final void drawCompetitionMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(titleTextId, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawTopScorers() {
        handleInput();
        if (actionState == 1)
            setState(-1);
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(279, headerY);
            int rowY = 90;
            drawDivider(87);
            int rowCount;
            // At most five records are shown.
            // A competition without a goal has no entries.
            if (entries == null)
                rowCount = 0;
            else if (entries.length > 5)
                rowCount = 5;
            else
                rowCount = entries.length;
            for (int rank = 0; rank < rowCount; ++rank) {
                int entry = entries[rank];
                // A zero score ends the list; the entries after it are not shown.
                if ((entry & 0xFF800000) >>> 23 == 0)
                    break;
                // Entry layout: bits 23-31 hold the score, bits 4-19 a record offset, bits 0-3 an
                // index into the two-byte pointer table at record+116. For 0x00800125: score 1,
                // record 18, index 5, pointer 18+116+10 = 144.
                int record = (entry & 0xFFFF0) >> 4;
                int pointer = record + 116 + ((entry & 0xF) << 1);
                int nameOffset = ((primaryData[pointer] & 255) << 8 | primaryData[pointer + 1] & 255) + 5;
                try {
                    // The +2 keeps the two-byte length prefix in the slice, since readUTF reads
                    // that prefix before the text.
                    int nameLength = ((secondaryData[nameOffset] & 255) << 8 | secondaryData[nameOffset + 1] & 255) + 2;
                    String name = DataInputStream
                            .readUTF(new DataInputStream(new ByteArrayInputStream(secondaryData, nameOffset, nameLength)));
                    rowY = drawRow(rowY, (1 + rank), (primaryData[record] & 255), name,
                            Integer.toString((entry & 0xFF800000) >>> 23), 13421772, 7829367);
                } catch (Throwable ignored) {
                    // A record whose name cannot be read is skipped.
                }
            }
            drawDivider(rowY - 1);
        }
        drawSoftKeys();
    }

    private static final void initFixtures() {
        if (currentRound != roundCount && !eliminated)
            leftKeyTextId = 250;
        else
            leftKeyTextId = -1;
        int groupSize;
        if (stateStack != 0L) {
            if (currentRound != roundCount) {
                if (gameMode != 7) {
                    fixtureCount = ((gameMode == 6) ? 16 : 8);
                    fixturePairs = new byte[fixtureCount << 1];
                    fixturePairs = buildSequence(fixtureCount);
                } else {
                    if (groupStage) {
                        fixtureCount = teamCount >> 1;
                        groupSize = -1;
                    } else {
                        // Pairs this round are 1 << roundsLeft; with roundCount 5 and currentRound 3
                        // that is 2 pairs, 4 entries. The byte cast keeps the value positive only
                        // while roundsLeft is below 7.
                        int roundsLeft = (roundCount - currentRound - 1);
                        // Shift binds looser than addition, so the non-variant-3 size is 1 <<
                        // (currentRound - 2): level 3 gives groups of 2.
                        groupSize = (variant == 3
                                ? (1 << currentRound + 1)
                                : (1 << currentRound - 3 + 1));
                        fixtureCount = (byte) (1 << roundsLeft);
                    }
                    fixturePairs = new byte[fixtureCount << 1];
                    if (!groupStage) {
                        byte[] pairs = new byte[fixtureCount << 1];
                        int stage = ((variant != 3) ? currentRound - 3 : currentRound);
                        // Collect the still-active entries of each group, group by group.
                        for (int groupStart = 0, filled = 0; pairs.length != filled;) {
                            // Whole groups are scanned before filled is checked, so the matching
                            // entries must total exactly counter * 2 at a group boundary;
                            // otherwise pairs overflows or the scan runs past teamStats.
                            for (int i = 0; groupSize != i; ++i) {
                                int index = groupStart + i;
                                // teamStats[2 * index] holds the stage an entry reached; once
                                // eliminated, entries at or past the stage still count.
                                if ((!eliminated && teamStats[index << 1] == stage)
                                        || (eliminated && teamStats[index << 1] >= stage)) {
                                    pairs[filled++] = (byte) index;
                                }
                            }
                            groupStart += groupSize;
                        }
                        fixturePairs = pairs;
                    } else {
                        int pairCount = fixtureCount;
                        int blocks = pairCount >> 1;
                        byte[] pairs = new byte[pairCount << 1];
                        // The four-entry pairing for entries 0-3 is repeated for each block of
                        // four with the indices shifted; if it yields 0,3,1,2, block 1 gets
                        // 4,7,5,6.
                        System.arraycopy(buildSequence(2), 0, pairs, 0, 4);
                        for (int block = 1; blocks != block; ++block) {
                            for (int i = 0; 4 != i; ++i)
                                pairs[(block << 2) + i] = (byte) (pairs[i] + (block << 2));
                        }
                        fixturePairs = pairs;
                    }
                }
            }
            rightKeyTextId = 1;
        } else
            rightKeyTextId = -1;
        scrollStart = 0;
        scrollEnd = 10;
    }

    private static final void drawFixtures() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if (actionState == 0) {
            if (stateStack == 0L) {
                if (gameMode != 7)
                    setState(34);
                else if (groupStage) {
                    setState(35);
                } else {
                    setState(33);
                }
                stateStack = 0L;
                pushState(5);
            } else {
                // The first pair in fixturePairs is the one played next.
                ownTeamIndex = fixturePairs[0];
                opponentIndex = fixturePairs[1];
                if (ownTeamIcon == null)
                    ownTeamIcon = createCardImage(teamIconsImage, matchTeams[0][1], 21, 14, 12);
                openResource("/o");
                loadPrimaryData(0, 23010);
                closeStream();
                parseTeamEntry(1, teamInfo[opponentIndex * 3 + 0]);
                releaseData();
                opponentTeamIcon = createCardImage(teamIconsImage, matchTeams[1][1], 21, 14, 12);
                setState(40);
            }
            return;
        }
        else if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            // The list shows 10 pairs at a time.
            scrollEnd = --scrollStart + 10;
        }
        else if ((keyState[4] & 0x8002) != 0 && scrollEnd < fixtureCount) {
            scrollEnd = ++scrollStart + 10;
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(238, headerY);
            drawScrollArrows(fixtureCount, 633, 39, 280, 1);
            int rowCount;
            if (fixtureCount > 10)
                rowCount = 10;
            else
                rowCount = fixtureCount;
            int rowY = 55;
            drawDivider(52);
            for (int row = 0; row < rowCount; ++row) {
                int pair = row + scrollStart;
                byte home = fixturePairs[pair << 1];
                byte away = fixturePairs[(pair << 1) + 1];
                // Odd pairs are shaded, and pair 0 gets its own colour, as the next match.
                if ((pair & 0x1) != 0)
                    graphics.setColor(7829367);
                else if (pair == 0)
                    graphics.setColor(10083822);
                else
                    graphics.setColor(13421772);
                graphics.fillRect(0, rowY, 640, 22);
                drawIconBox(30, rowY + 4, teamInfo[home * 3 + 1], 0);
                drawText(itemNames[home], 55, rowY + 11, 6);
                drawIconBox(589, rowY + 4, teamInfo[away * 3 + 1], 0);
                drawText(itemNames[away], 585, rowY + 11, 10);
                drawText("-", 320, rowY + 11, 3);
                // Scores are shown only before play starts, at the last level, or once eliminated.
                if (stateStack == 0L || currentRound == roundCount || eliminated) {
                    int homeStat;
                    int awayStat;
                    if (gameMode == 7 && !groupStage) {
                        // Knockout stats are two shorts per entry with the score second; otherwise
                        // eight per entry with the score last, at 8 * i + 7.
                        homeStat = (home << 1) + 1;
                        awayStat = (away << 1) + 1;
                    } else {
                        homeStat = (home << 3) + 7;
                        awayStat = (away << 3) + 7;
                    }
                    drawText(String.valueOf(teamStats[homeStat]), 313, rowY + 11, 10);
                    drawText(String.valueOf(teamStats[awayStat]), 327, rowY + 11, 6);
                }
                rowY += 22;
            }
            drawDivider(rowY);
        }
        drawSoftKeys();
    }

    private static final void drawSettingsMenu() {
        handleInput();
        if (actionState == 0) {
            if (gameMode == 3) {
                GameState.stage = 0;
                GameState.attempt = 1;
                GameState.totalScore = 0;
            }
            setState(6);
        } else {
            handleMenuKeys(false);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(131, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawOptionsMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            if (gameMode == -1) {
                drawGradient(0, 6715272);
                drawScreenTitle(257, headerY);
                drawDemoLabel();
            } else {
                GameState.render();
                drawListTitle(257);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawHelpTopics() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(lastLevel, headerY);
            drawDemoLabel();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void drawControlsPage() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if ((keyState[4] & 0x280C) != 0) {
            // Selection wraps at both ends; itemCount must be above zero.
            if ((keyState[4] & 0x2008) != 0)
                selectedIndex = (selectedIndex + 1) % itemCount;
            else if (--selectedIndex < 0)
                selectedIndex = itemCount - 1;
            // menuPairs holds two ints per selection, one for each of the two panels.
            setupTextBox(0, menuPairs[(selectedIndex << 1)], 48, 82, 0, false);
            setupTextBox(1, menuPairs[((selectedIndex << 1) + 1)], 157, 82, 0, false);
        } else {
            scrollTextBox(0);
            scrollTextBox(1);
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawPanel(1, 0, 6, 608, 0, false);
            drawText(strings[169 + selectedIndex], 320, 16, 3);
            drawMarker(selectedIndex, 145, 484, 14);
            drawPanel(0, 0, 23, 573, 0, false);
            drawText(strings[77], 25, 34, 6);
            drawFrameBorder(48, 130, (byte) 1);
            drawPanel(0, 0, 132, 573, 0, false);
            drawText(strings[76], 25, 143, 6);
            drawFrameBorder(157, 239, (byte) 1);
        }
        graphics.setColor(13421772);
        graphics.fillRect(0, 48, 640, 82);
        drawTextBox(0);
        graphics.setColor(13421772);
        graphics.fillRect(0, 157, 640, 82);
        drawTextBox(1);
        drawSoftKeys();
    }

    private static final void drawHelpMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(142, headerY);
            drawDemoLabel();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initHelpPage() {
        textBoxes = new int[7];
        if (screenId == 19) {
            // matchHelpPages holds pairs per selection: the even item goes to setupTextBox, the odd one
            // becomes lastLevel.
            lastLevel = matchHelpPages[((selectedIndex << 1) + 1)];
            setupTextBox(0, matchHelpPages[(selectedIndex << 1)], 88, 200, lastLevel, true);
            titleTextId = 206;
        } else {
            lastLevel = modeHelpPages[((selectedIndex << 1) + 1)];
            setupTextBox(0, modeHelpPages[(selectedIndex << 1)], 88, 200, lastLevel, true);
            titleTextId = 122;
        }
        leftKeyTextId = -1;
        rightKeyTextId = 1;
    }



	private static final void drawHelpPage() {
		handleInput();
		if(actionState == 1) {
			setState(-1);
		}
		else if((keyState[4] & 10252) != 0) {
			// 10252 is the union of the 8200 and 2052 bits. 8200 moves forward and the rest move
			// back, both wrapping, so itemCount must be above zero.
			if((keyState[4] & 8200) != 0)
				selectedIndex = (selectedIndex + 1) % itemCount;
			else if(--selectedIndex < 0) selectedIndex = itemCount - 1;
			if(screenId == 19) {
				// These tables hold pairs. The even entry goes to setupTextBox and the odd entry is
				// kept in lastLevel, which decides below between drawing line by line and using
				// drawTextBox.
				lastLevel = matchHelpPages[(selectedIndex << 1) + 1];
				setupTextBox(0, matchHelpPages[selectedIndex << 1], 88, 200, lastLevel, true);
			}
			else {
				lastLevel = modeHelpPages[(selectedIndex << 1) + 1];
				setupTextBox(0, modeHelpPages[selectedIndex << 1], 88, 200, lastLevel, true);
			}
		}
		else
			scrollTextBox(0);
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			drawPanel(1, 0, 50, 598, 0, false);
			drawText(strings[titleTextId + selectedIndex], 320, 60, 3);
			drawMarker(selectedIndex, 183, 446, 58);
		}
		graphics.setColor(13421772);
		graphics.fillRect(0, 88, 640, boxHeight);
		// With more than one line, strings[textBoxes[0] + i3] are drawn one per line starting at y
		// textBoxes[2], each 8 pixels below the text above it.
		if(lastLevel > 1) {
			int i1 = textBoxes[0];
			int i2 = textBoxes[2];
			for(int i3 = 0; i3 < lastLevel; i3++) {
				int i4 = textBoxes[1];
				// some lines start with an icon and have their text indented
				switch(i1 + i3) {
					case 199:
					case 200:
					case 201:
						graphics.setClip(0, textBoxes[5], 640, textBoxes[6]);
						graphics.clipRect(i4, i2, 10, 6);
						// The strip holds icons 6 pixels high. Shifting it up by i3*6 under the
						// 10x6 clip shows icon i3, so the third line (i3 2) shifts it up 12.
						graphics.drawImage(GameState.iconStrip, i4, i2 - i3 * 6, 20);
						// Lines that carry an icon start their text at x 25 instead of
						// textBoxes[1].
						i4 = 25;
						break;
					case 204:
						graphics.setClip(0, textBoxes[5], 640, textBoxes[6]);
						GameState.drawMarkerIcon(i4 + 2, i2 + 2);
						i4 = 25;
						break;
					case 205:
						graphics.setClip(0, textBoxes[5], 640, textBoxes[6]);
						GameState.drawBallIcon(i4 + 2, i2 + 2, 0);
						i4 = 25;
						break;
					default:
						break;
				}
				drawLines(strings[i1 + i3], '|', i4, i2, textBoxes[3], 0);
				i2 += 8 + textHeight(strings[i1 + i3]);
			}
		}
		else {
			drawTextBox(0);
		}
		drawFrameBorder(88, 88 + boxHeight, (byte) 1);
		drawSoftKeys();
	}

	private static final void drawInfoScreen() {
		handleInput();
		if(actionState == 1) {
			setState(-1);
		}
		else if((keyState[4] & 2052) != 0) {
			// Going back steps through pages 0, 1 and 2 in reverse and wraps from page 0 to page
			// 2. Page 1 moves its window back 3 at a time.
			switch(subState) {
				case 0:
					if(scrollStart == 0) {
						subState = 2;
					}
					else {
						findRangeBefore(scrollStart);
					}
					break;
				case 1:
					if(scrollStart == 0) {
						subState = 0;
						findRangeBefore(aboutRowCount);
					}
					else {
						scrollStart -= 3;
					}
					break;
				default:
					subState = 1;
					scrollStart = 13;
					scrollStart = 12;
					break;
			}
		}
		else if((keyState[4] & 8200) != 0) {
			switch(subState) {
				case 0:
					if(scrollEnd >= aboutRowCount) {
						subState = 1;
						scrollStart = 0;
					}
					else {
						findRangeAfter(scrollEnd);
					}
					break;
				case 1:
					if(scrollStart >= 11) {
						subState = 2;
					}
					else {
						scrollStart += 3;
					}
					break;
				default:
					subState = 0;
					findRangeAfter(0);
					break;
			}
		}
		else if(actionState == 1)
			setState(-1);
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			drawScreenTitle(0, headerY);
			drawPanel(1, 0, 44, 593, 0, false);
			drawMarker(0, 244, 385, 52);
			graphics.setColor(13421772);
			int i1 = 70;
			switch(subState) {
				case 0:
					drawText(strings[210], 320, 55, 3);
					for(int index1 = scrollStart; index1 < scrollEnd; index1++) {
						String s = "";
						String appProperty;
						// Row 0 shows MIDlet-Name. Code 348 shows its label with MIDlet-Version,
						// and adds the build only when MIDlet-Build is defined.
						if(index1 == 0) {
							appProperty = midlet.getAppProperty("MIDlet-Name");
						}
						else {
							int i2;
							if((i2 = aboutRows[index1 << 1]) == 348) {
								appProperty = new StringBuffer().append(s).append(strings[i2]).append(' ').append(midlet.getAppProperty("MIDlet-Version")).toString();
								String appProperty1;
								if((appProperty1 = midlet.getAppProperty("MIDlet-Build")) != null) {
									appProperty = new StringBuffer().append(appProperty).append(" - ").append(strings[7]).append(' ').append(appProperty1).toString();
								}
							}
							else {
								appProperty = extraStrings[i2];
							}
						}
						// boxHeight is reused as the row height, which is the text height plus 10,
						// with the text centred vertically in the row.
						boxHeight = textHeight(appProperty) + 10;
						graphics.fillRect(0, i1, 640, boxHeight);
						drawLines(appProperty, '|', 12, i1 + (boxHeight >> 1), 6, -1);
						i1 += boxHeight;
					}
					break;
				case 1: {
					drawText(strings[80], 320, 55, 3);
					int i2 = 3;
					// Page 1 walks 14 heading/description pairs (28 entries), and odd entries are
					// descriptions. i2 limits a page to three headings, so scrollStart 3 shows
					// strings[357] to strings[359].
					for(int i3 = scrollStart << 1; i3 < 28; i3++) {
						String s;
						if((i3 & 1) != 0) {
							s = descriptions[i3 >> 1];
						}
						else {
							if(i2-- <= 0)
								break;
							s = strings[354 + (i3 >> 1)];
						}
						boxHeight = textHeight(s) + 8;
						if((i3 & 1) != 0) {
							graphics.fillRect(0, i1, 640, boxHeight + 8);
							drawLines(s, '|', 320, i1 + (boxHeight >> 1), 3, -1);
							i1 += boxHeight + 8;
						}
						else {
							graphics.fillRect(0, i1, 640, boxHeight);
							drawLines(s, '|', 12, i1 + (boxHeight >> 1), 6, -1);
							i1 += boxHeight;
						}
					}
					break;
				}
				default:
					drawText(strings[80], 320, 55, 3);
					boxHeight = textHeight(strings[90]) + 32;
					graphics.fillRect(0, 70, 640, boxHeight);
					drawLines(strings[90], '|', 320, 70 + (boxHeight >> 1), 3, -1);
					i1 = 70 + boxHeight;
					break;
			}
			drawFrameBorder(70, i1, (byte) 1);
		}
		drawSoftKeys();
	}

	private static final void initPlatformLink() {
		itemCount = 0;
		textBoxes = new int[7];
		int i1;
		if(screenId == 23) {
			i1 = 136;
			leftKeyTextId = -1;
			rightKeyTextId = 1;
		}
		else if((stateStack & 0x7fL) == previousScreen) {
			i1 = 134;
			leftKeyTextId = -1;
			rightKeyTextId = 1;
		}
		else {
			leftKeyTextId = 250;
			if(linkUrl == null) {
				i1 = 134;
				rightKeyTextId = -1;
			}
			else {
				i1 = 132;
				if(previousScreen == 24)
					rightKeyTextId = 102;
				else
					rightKeyTextId = 288;
			}
		}
		setupTextBox(0, i1, 90, 130, 0, true);
	}

	private static final void drawPlatformLink() {
		handleInput();
		if(actionState == -1) {
			scrollTextBox(0);
		}
		else if(linkUrl != null &&
				actionState == 0) {
			try {
				App.suspend();
				// Sound is stopped before the platform request. A failure from either is ignored,
				// and state 63 follows in every case.
				midlet.platformRequest(linkUrl);
			} catch(Throwable e1) { }
			setState(63);
		}
		else {
			setState(-1);
		}
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			if(screenId == 23) {
				drawScreenTitle(135, headerY);
			}
			else {
				drawScreenTitle(133, headerY);
			}
			graphics.setColor(13421772);
			graphics.fillRect(0, 90, 640, boxHeight);
			drawTextBox(0);
			drawFrameBorder(90, 90 + boxHeight, (byte) 1);
		}
		drawSoftKeys();
	}

	private static final void drawQuitConfirm() {
		handleInput();
		handleMenuKeys(true);
		// On this screen redrawFlags 1 also skips the background, and only values other than 0
		// and 1 redraw it.
		if((redrawFlags & ~1) != 0) {
			if(previousScreen != 60) {
				drawGradient(0, 6715272);
				drawScreenTitle(titleTextId, headerY);
				drawMessageBox(statusText, 93);
			}
			else {
				GameState.render();
				drawListTitle(titleTextId);
				drawMessageBox(statusText, listTop - boxHeight - 5);
			}
		}
		drawItemList(null);
		drawSoftKeys();
	}

	private static final void initGridLayout() {
		// Above 5, mask 62 leaves out cell 0 and shows five cells; otherwise mask 63 shows six.
		// gridRows is the row count rounded up, so 5 or 6 cells over 3 columns both give 2 rows.
		if(gameMode > 5) {
			columns = 3;
			gridCells = 5;
			gridMask = 62;
			gridX = 252;
		}
		else {
			columns = 3;
			gridCells = 6;
			gridMask = 63;
			gridX = 252;
		}
		gridRows = gridCells / columns;
		if(gridCells % columns != 0)
			gridRows++;
		rightKeyTextId = 1;
		leftKeyTextId = 250;
		lastLevel = 0;
		selectedIndex = 0;
		if(stateStack == 0L) {
			matchTeams[0] = null;
			matchTeams[1] = null;
			opponentCategory = -1;
			ownCategory = -1;
			ownTeamIndex = -1;
			opponentIndex = -1;
			System.gc();
			pushState(5);
			if(gameMode == 1)
				pushState(25);
			else if(gameMode == 5 ||
					gameMode == 4 ||
					gameMode == 3)
				pushState(66);
		}
		else if(ownCategory != -1) {
			int i1;
			if(opponentCategory != -1) {
				i1 = opponentCategory;
				opponentCategory = -1;
			}
			else if(matchTeams[0] == null) {
				i1 = ownCategory;
				ownCategory = -1;
			}
			else {
				i1 = -1;
			}
			if(!demoMode &&
			   i1 > -1) {
				// move the selection onto the entry that was chosen before
				for(int i2 = 0; i1 != categoryCells[i2 << 1]; i2++) {
					if((gridMask & 1 << i2) != 0) {
						lastLevel = i2;
						selectedIndex++;
					}
				}
			}
		}
		if(ownCategory != -1)
			titleTextId = 283;
		else if(gameMode == 6)
			titleTextId = 282;
		else
			titleTextId = 284;
		lastTappedIndex = -1;
	}

	private static final void drawGrid() {
		handleInput();
		if(actionState == 1)
			setState(-1);
		else if(actionState == 0)
			setState(39);
		else if(!demoMode)
			advanceScroll(gridCells, columns, gridRows);
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			drawScreenTitle(titleTextId, headerY);
			if(matchTeams[0] != null) {
				drawTopBar(50, 18, 45);
				drawTeamInfo(0, 52, 4, false, false);
			}
			int i1 = gridRows * 54;
			graphics.setColor(13421772);
			graphics.fillRect(0, 110, 640, i1);
			drawFrameBorder(110, i1 + 110, (byte) 3);
			int ab1 = gridX;
			int i2 = 117;
			int i3 = 0;
			int i4 = 0;
			while(i4 < gridCells) {
				if((gridMask & 1 << i3) != 0) {
					if(selectedIndex == i4) {
						// selectedIndex counts visible cells, while lastLevel keeps the bit index
						// of the selected cell, which picks its label from categoryCells.
						lastLevel = i3;
						graphics.setColor(15658734);
						graphics.drawRect(ab1 - 3, i2 - 3, 41, 45);
						graphics.setColor(13369361);
						graphics.drawRect(ab1 - 2, i2 - 2, 39, 43);
					}
					int i5 = i3;
					int i6 = i2;
					int i7 = ab1;
					graphics.setColor(6715238);
					graphics.drawRect(i7 - 1, i6 - 1, 37, 41);
					graphics.setClip(i7, i6, 36, 40);
					// cellImage is a strip of frames 40 pixels high, and the offset shows frame i5
					// inside the 36x40 clip.
					graphics.drawImage(cellImage, i7, i6 - i5 * 40, 20);
					if(demoMode &&
					   i5 != 0) {
						int i8 = i6;
						do {
							graphics.drawImage(demoLockImage, i7, i8, 20);
							i8 += 12;
						}
						while(i8 < i6 + 40);
					}
					graphics.setClip(0, 0, 640, 360);
					i4++;
					// Cells are 50 pixels apart and rows 54 apart, and a short last row is shifted
					// right by 25. For example, 5 cells in 3 columns put row one at 252, 302 and
					// 352 and row two at 277 and 327.
					if(i4 % columns != 0)
						ab1 += 50;
					else {
						ab1 = gridX;
						if(gridCells - i4 < columns)
							ab1 += 25;
						i2 += 54;
					}
				}
				i3++;
			}
			drawPanel(1, 0, 84, 593, 0, false);
			drawMarker(selectedIndex, 186, 443, 92);
			int i5 = categoryCells[(lastLevel << 1) + 1];
			drawText(strings[i5], 320, 94, 3);
		}
		drawSoftKeys();
	}

	private static final void initPagedList() {
		rightKeyTextId = 1;
		leftKeyTextId = 250;
		// A second card already chosen takes precedence when restoring the selection. With
		// gameMode 2 the first card is dropped too and its slot is selected.
		if(opponentIndex != -1) {
			if(gameMode == 2) {
				selectedIndex = ownTeamIndex;
				ownTeamIndex = -1;
				matchTeams[0] = null;
				ownTeamIcon = null;
			}
			else
				selectedIndex = opponentIndex;
			opponentIndex = -1;
			matchTeams[1] = null;
			opponentTeamIcon = null;
		}
		else if(ownTeamIndex != -1 &&
			 opponentCategory == -1) {
			selectedIndex = ownTeamIndex;
			ownTeamIndex = -1;
			matchTeams[0] = null;
			ownTeamIcon = null;
		}
		else
			selectedIndex = 0;
		if(ownTeamIndex == -1) {
			titleTextId = 284;
			loadItems(ownCategory);
		}
		else {
			titleTextId = 283;
			loadItems(opponentCategory);
		}
		// Items sit 10 to a row and at most 3 rows (30 items) are shown. gridRows is the row
		// count rounded up.
		gridRows = teamListSize / 10;
		if(teamListSize % 10 != 0)
			gridRows++;
		int i1;
		if(!demoMode)
			i1 = gridRows;
		else
			i1 = 1;
		// The window starts at the selected row but is pulled back so it ends on the last row.
		// With 47 items and selection 42 there are 5 rows, and scrollStart goes from 40 to 20 with
		// scrollEnd 47.
		if(i1 > 3) {
			if((scrollStart = selectedIndex / 10 * 10) + 30 > teamListSize)
				scrollStart = (i1 - 3) * 10;
		}
		else
			scrollStart = 0;
		if((scrollEnd = scrollStart + 30) > teamListSize)
			scrollEnd = teamListSize;
		lastTappedIndex = -1;
	}

	private static final void drawTeamSelect() {
		handleInput();
		if(actionState == 1)
			setState(-1);
		else {
			if(actionState == 0) {
				if(matchTeams[0] == null) {
					ownTeamIndex = selectedIndex;
					ownTeamIcon = pickTeam(0, ownTeamIndex);
					if(gameMode > 5)
						setState(32);
					else if(gameMode == 2) {
						opponentIndex = ownTeamIndex;
						opponentTeamIcon = pickTeam(1, opponentIndex);
						setState(11);
					}
					else if(gameMode == 3 ||
							gameMode == 4) {
						loadItems(7);
						opponentIndex = 0;
						opponentTeamIcon = pickTeam(1, opponentIndex);
						pushState(39);
						if(gameMode == 3)
							setState(67);
						else
							setState(41);
					}
					else {
						setState(38);
					}
				}
				else {
					opponentIndex = selectedIndex;
					opponentTeamIcon = pickTeam(1, opponentIndex);
					setState(40);
				}
				// itemData is dropped after a choice, so the method must return here, before the
				// drawing below reads it.
				itemData = null;
				return;
			}
			// In demo mode only the first 8 items, or 2 when demoType is set, can be reached, and
			// the rest get the demoLockImage overlay.
			if(!demoMode)
				advanceScroll(teamListSize, 10, gridRows);
			else if(!demoType)
				advanceScroll(8, 10, 1);
			else
				advanceScroll(2, 10, 1);
		}
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			drawScreenTitle(titleTextId, headerY);
			drawTopBar(50, 18, 45);
			drawInfoBox(246, 75, 147, 109);
			drawPentagonAxes();
			if(matchTeams[0] == null) {
				drawTeamInfo(0, 52, 4, true, true);
			}
			else {
				drawTeamInfo(0, 52, 4, false, true);
				drawTeamInfo(1, 52, 8, true, true);
			}
			drawPanel(1, 0, 186, 593, 0, false);
			drawText(itemNames[selectedIndex << 1], 320, 196, 3);
			drawMarker(selectedIndex, 189, 440, 194);
			int i1;
			if(gridRows > 3)
				i1 = 126;
			else
				i1 = 42 * gridRows;
			// The list area is 42 pixels per row, capped at 126 for three rows.
			drawFrameBorder(212, i1 + 212, (byte) 0);
			graphics.setColor(13421772);
			graphics.fillRect(0, 212, 640, i1);
			for(int i2 = 0; i2 + scrollStart < teamListSize && i2 + scrollStart < scrollEnd; i2++) {
				int i3 = i2 + scrollStart;
				// Item i2 of the window sits in column i2 % 10 and row i2 / 10. For example i2 13
				// is drawn at x 266, y 268.
				int i4 = 179 + 29 * (i2 % 10);
				int i5 = 226 + 42 * (i2 / 10);
				// The triple frame marks the first chosen card only while the list shown is the
				// one it came from.
				if(ownTeamIndex == i3 &&
				   ownCategory == opponentCategory) {
					graphics.setColor(15658734);
					graphics.drawRect(i4 - 3, i5 - 3, 26, 19);
					graphics.setColor(13369361);
					graphics.drawRect(i4 - 2, i5 - 2, 24, 17);
					graphics.setColor(6684672);
					graphics.drawRect(i4 - 1, i5 - 1, 22, 15);
				}
				if(selectedIndex == i3) {
					graphics.setColor(6710835);
					graphics.drawRect(i4 - 2, i5 - 2, 24, 17);
				}
				drawIconBox(i4, i5, itemData[i3 * 5 + 1], 0);
				if(demoMode &&
				   (!demoType &&
					i2 >= 8 ||
					demoType &&
					i2 >= 2)) {
					graphics.setClip(i4 + 1, i5 + 1, 19, 12);
					graphics.drawImage(demoLockImage, i4 + 1, i5 + 1, 20);
					graphics.setClip(0, 0, 640, 360);
				}
			}
		}
		drawSoftKeys();
	}

	private static final void loadKitImages() {
		if(slots == null) {
			// Without slots, the side choices start from kitChoice 1, which gives ownKit 0
			// and opponentKit 1.
			// initTeams builds the slots here, so PRE-MATCH keeps the choice made on this screen.
			initTeams();
			kitChoice = 1;
			ownKit = 0;
			opponentKit = 1;
		}
		if(ownKitImages == null) {
			openResource("/o");
			ownKitImages = new Image[4];
			opponentKitImages = new Image[4];
			secondaryData = new byte[132];
			int i1 = matchTeams[0][0] + 1;
			int i2 = matchTeams[1][0] + 1;
			if(i1 >= i2) {
				// secondaryData holds two 66-byte records, the first card's at 0 and the second card's
				// at 66. The lower-numbered record is always read first, and a record shared by
				// both cards is read once and copied.
				System.arraycopy(readBytes(i2, 66), 0, secondaryData, 66, 66);
				if(i2 == i1)
					System.arraycopy(secondaryData, 66, secondaryData, 0, 66);
				else
					System.arraycopy(readBytes(i1, 66), 0, secondaryData, 0, 66);
			}
			else {
				System.arraycopy(readBytes(i1, 66), 0, secondaryData, 0, 66);
				System.arraycopy(readBytes(i2, 66), 0, secondaryData, 66, 66);
			}
			closeStream();
			openResource("/q");
			loadPrimaryData(0, 682);
			// Each data block is cut into four images at offsets 0, 33, 66 and 99. Indices 0 and 1
			// come from the first block and 2 and 3 from the second.
			ownKitImages[0] = appendImage(56, 0, 33);
			ownKitImages[1] = appendImage(56, 33, 33);
			opponentKitImages[0] = appendImage(56, 66, 33);
			opponentKitImages[1] = appendImage(56, 99, 33);
			loadPrimaryData(682, 249);
			ownKitImages[2] = appendImage(50, 0, 27);
			ownKitImages[3] = appendImage(50, 33, 27);
			opponentKitImages[2] = appendImage(50, 66, 27);
			opponentKitImages[3] = appendImage(50, 99, 27);
			releaseData();
			System.gc();
		}
		rightKeyTextId = 1;
		leftKeyTextId = 250;
	}

	private static final void drawKitSelect() {
		handleInput();
		if(actionState == 1) {
			ownKitImages = null;
			opponentKitImages = null;
			slots = null;
			System.gc();
			if(gameMode > 5) {
				matchTeams[1] = null;
				opponentTeamIcon = null;
				opponentIndex = -1;
			}
			setState(-1);
			return;
		}
		if(actionState == 0) {
			if(gameMode == 5)
				setState(11);
			else
				setState(41);
		}
		else if((keyState[4] & 10252) != 0) {
			if((keyState[4] & 8200) != 0)
				kitChoice--;
			else if((keyState[4] & 2052) != 0)
				kitChoice++;
			// kitChoice runs a four-step cycle through its low two bits: 0 gives 0/0, 1 gives 0/1,
			// 2 gives 1/1 and 3 gives 1/0. Negative values land in the same cycle, so -1 acts like
			// 3 and -2 like 2.
			ownKit = kitChoice >> 1 & 1;
			opponentKit = kitChoice + 1 >> 1 & 1;
		}
		if(blinkTick % 2 == 0) {
			// lastLevel cycles from 0 to 5 on every other tick and picks the 33-pixel frame shown
			// in each clip below.
			lastLevel = ++lastLevel % 6;
		}
		if(redrawFlags != 0) {
			drawGradient(0, 6715272);
			drawScreenTitle(285, headerY);
			drawTopBar(50, 18, 45);
			drawInfoBox(246, 75, 147, 109);
			drawPentagonAxes();
			drawTeamInfo(0, 52, 4, false, true);
			drawTeamInfo(1, 52, 8, false, true);
			drawPanel(1, 0, 186, 593, 0, false);
			drawText(strings[347], 320, 196, 3);
			drawMarker(selectedIndex, 187, 442, 194);
			graphics.setColor(13421772);
			graphics.fillRect(0, 212, 640, 60);
			drawFrameBorder(212, 272, (byte) 3);
		}
		// These lines run on every call, whatever redrawFlags is.
		drawText(strings[304 + ownKit], 60, 222, 24);
		drawText(strings[304 + opponentKit], 580, 222, 20);
		graphics.drawImage(ownKitImages[2 + ownKit], 40, 237, 17);
		// Transform 2 is Sprite.TRANS_MIRROR, so the right-hand image is drawn mirrored.
		graphics.drawRegion(opponentKitImages[2 + opponentKit], 0, 0, 19, 28, 2, 600, 237, 17);
		graphics.setColor(11184759);
		graphics.fillRect(70, 218, 32, 40);
		graphics.fillRect(538, 218, 32, 40);
		graphics.setColor(8947797);
		graphics.drawRect(70, 218, 32, 40);
		graphics.drawRect(538, 218, 32, 40);
		graphics.setClip(77, 221, 17, 33);
		graphics.drawImage(ownKitImages[ownKit], 77, 221 - lastLevel * 33, 20);
		graphics.setClip(546, 221, 17, 33);
		graphics.drawImage(opponentKitImages[opponentKit], 546, 221 - lastLevel * 33, 20);
		graphics.setClip(0, 0, 640, 360);
		drawSoftKeys();
	}

	private static final void initPreMatchMenu() {
		if(stateStack == 0L) {
			pushState(5);
			if(gameMode == 4) {
				pushState(66);
			}
			else {
				pushState(25);
			}
			pushState(38);
			pushState(39);
			if(gameMode != 4) {
				pushState(38);
				pushState(39);
				pushState(40);
			}
		}
		if(slots == null)
			initTeams();
		if(demoMode ||
		   tutorialDone != 0 ||
		   gameMode == 4)
			setItemLevel(19, 6);
		else
			setItemLevel(19, 54);
		// activeLayout refers to the array menuLayouts[9] itself, so the write to
		// activeLayout[0] below changes that shared sequence.
		activeLayout = menuLayouts[9];
		int i1;
		// Above 5, the first entry depends on the first 11 slots: 7 or more available gives
		// 19, otherwise 66. slots must hold at least 11 entries.
		if(gameMode > 5) {
			int i2 = 0;
			int i3 = 11;
			while(i3-- > 0) {
				if(!slots[i3].unavailable)
					i2++;
			}
			if(i2 >= 7)
				i1 = 1;
			else
				i1 = 0;
		}
		else
			i1 = 1;
		if(i1 != 0)
			activeLayout[0] = 19;
		else
			activeLayout[0] = 66;
		rebuildList(90);
		rightKeyTextId = 1;
	}

	private static final void drawPreMatchMenu() {
		handleInput();
		// Bit 64 with gameMode 4 drops both cards and leaves before handleMenuKeys runs for this
		// frame.
		if(gameMode == 4 &&
		   (keyState[4] & 64) != 0) {
			slots = null;
			ownTeamIndex = -1;
			opponentIndex = -1;
			matchTeams[1] = null;
			matchTeams[0] = null;
			opponentTeamIcon = null;
			ownTeamIcon = null;
			setState(-1);
			System.gc();
			return;
		}
		handleMenuKeys(true);
		if((redrawFlags & ~1) != 0) {
			drawGradient(0, 6715272);
			drawScreenTitle(240, headerY);
			drawDemoLabel();
		}
		drawItemList(null);
		drawSoftKeys();
	}



    private static final void updateSlotPairing() {
        handleInput();
        if ((keyState[4] & 0x40) != 0) {
            setState(-1);
        } else if ((keyState[4] & 0x1010) == 0 && !confirmed) {
            updateScroll();
        } else {
            if (pickedRow == -1) {
                // first slot picked
                pickedRow = selectedIndex;
                bgColor = 8960972;
            } else {
                if (pickedRow != selectedIndex) {
                    // both slots on the same side of index 11: swap them
                    if ((pickedRow < 11) ^ (selectedIndex >= 11)) {
                        swapSlots(pickedRow, selectedIndex);
                    } else {
                        MenuItem first;
                        MenuItem second;
                        // Otherwise exactly one index is below 11, and first is always that one.
                        if (pickedRow < 11) {
                            first = slots[pickedRow];
                            second = slots[selectedIndex];
                        } else {
                            first = slots[selectedIndex];
                            second = slots[pickedRow];
                        }
                        // These early returns keep the first pick pending and skip all drawing for
                        // this frame.
                        if (second.pairRole == 2) {
                            return;
                        }
                        if (first.locked || second.locked) {
                            return;
                        }
                        // Without an active match, picks from both sides are swapped rather than
                        // paired.
                        if (GameState.activeMatch == null) {
                            swapSlots(pickedRow, selectedIndex);
                        } else if (first.partner != null) {
                            // unlink an existing pair
                            if (second.partner != first) {
                                return;
                            }
                            first.pairRole = 0;
                            first.partner = null;
                            second.pairRole = 0;
                            second.partner = null;
                            substitutionCount--;
                        } else {
                            // link a new pair, at most three at a time
                            if (second.partner != null || substitutionCount >= 3) {
                                return;
                            }
                            // The slot below 11 gets role 2 and the other role 1. A second that
                            // already has role 2 is refused above.
                            first.pairRole = 2;
                            first.partner = second;
                            second.pairRole = 1;
                            second.partner = first;
                            substitutionCount++;
                        }
                    }
                }
                pickedRow = -1;
                bgColor = 14483473;
            }
            confirmed = false;
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(47, upperHeaderY);
        }
        drawSquadList(true);
        // With no pending pick, pickedRow is -1 and Java masks the shift count to 31, so the mask
        // sets bit 31.
        drawFormation(ownFormation, 53, 68, 1 << selectedIndex | 1 << pickedRow, false);
        drawSoftKeys();
    }

    private static final void enterFormationMenu() {
        // matchTeams[0][2] packs the code menu state. Bit 12 marks row 0 as chosen, bits 8-11 hold
        // its code, bits 6-7 its variant, bits 2-5 a code row index and bits 0-1 that row's
        // variant. For example, 0x14 gives row 5 and selects list row 6.
        int value = matchTeams[0][2];
        int row;
        if ((value & 0x1000) != 0) {
            row = value >> 8 & 0xf;
            selectedIndex = 0;
        } else {
            row = value >> 2 & 0xf;
            selectedIndex = row + 1;
        }
        // five shorts per row: text id, code index, variant count, variant, highlight
        activeLayout = new short[55];
        activeLayout[0] = 91;
        activeLayout[1] = (short) (value >> 8 & 0xf);
        activeLayout[2] = 1;
        activeLayout[3] = (short) (value >> 6 & 3);
        activeLayout[4] = 0;
        for (int i = 0; i < 10; i++) {
            int base = (i + 1) * 5;
            activeLayout[base] = -1;
            activeLayout[base + 1] = (short) i;
            activeLayout[base + 2] = codeTable[i];
            if (selectedIndex == i + 1) {
                activeLayout[base + 3] = (short) (value & 3);
            } else {
                activeLayout[base + 3] = 0;
            }
            activeLayout[base + 4] = 0;
        }
        // The window shows eight rows ending at the selection. Selecting row 10 gives rows 3 to
        // 10.
        scrollStart = MathUtil.max(0, selectedIndex - 7);
        scrollEnd = scrollStart + 8;
        textBoxes = new int[7];
        textBoxes[0] = row + 106;
        textBoxes[1] = 323;
        textBoxes[2] = 162;
        textBoxes[3] = 20;
        textBoxes[4] = textHeight(strings[textBoxes[0]]);
        textBoxes[5] = 162;
        textBoxes[6] = 126;
        fadeFrame = 40;
        leftKeyTextId = -1;
        rightKeyTextId = 1;
        showBothArrows = true;
    }

    private static final void updateFormationMenu() {
        int rowBase = 5 * selectedIndex;
        scrollOffset = scrollStart;
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if ((keyState[4] & 0x201) == 0 && (keyState[4] & 0x8002) == 0) {
            // Variants wrap in both directions. With three variants, stepping back from 0 gives 2
            // and stepping forward from 2 gives 0.
            if ((keyState[4] & 0x280c) != 0 && activeLayout[rowBase + 2] > 1) {
                int count = activeLayout[rowBase + 3];
                if ((keyState[4] & 0x804) != 0) {
                    if (count > 0) {
                        count--;
                    } else {
                        count = activeLayout[rowBase + 2] - 1;
                    }
                } else {
                    count++;
                    count %= activeLayout[rowBase + 2];
                }
                // Only bits 0-1 take the new variant, so just the values 0 to 3 fit. Row 0 has a
                // variant count of 1, so this branch never runs for it and its bits 6-7 stay
                // untouched.
                matchTeams[0][2] = matchTeams[0][2] & ~3 | count;
                ownFormation = buildFormation(0);
                activeLayout[rowBase + 3] = (short) count;
            } else {
                scrollTextBox(0);
            }
        } else {
            if (selectedIndex != 0) {
                // Leaving a code row resets its shown variant to 0, matching the bits cleared
                // below. Row 0 keeps its variant.
                activeLayout[rowBase + 3] = 0;
            }
            if ((keyState[4] & 0x8002) != 0) {
                // Moving down past row 10 wraps to row 0 and resets the eight-row window to rows
                // 0-7.
                if (++selectedIndex > 10) {
                    selectedIndex = 0;
                    scrollStart = 0;
                    scrollEnd = 8;
                }
                // The window slides one row down when the selection reaches its end, but never
                // past row 10.
                if (scrollEnd < 11 && selectedIndex == scrollEnd) {
                    scrollEnd = ++scrollStart + 8;
                }
                if (selectedIndex == 0) {
                    scrollStart = 0;
                }
            } else {
                if (--selectedIndex < 0) {
                    // Moving up past row 0 wraps to row 10 and shows the last eight rows, 3 to 10.
                    selectedIndex = 10;
                    scrollStart = 3;
                    scrollEnd = 11;
                }
                if (scrollStart > 0 && selectedIndex < scrollStart) {
                    scrollEnd = --scrollStart + 8;
                }
            }
            int row2 = 5 * selectedIndex;
            short code = activeLayout[row2 + 1];
            // The mask 0xfc0 keeps bits 6-11 and clears the variant bits 0-1, the code bits 2-5
            // and the row 0 flag bit 12. One of these is then set again, so code 4 adds 0x10.
            matchTeams[0][2] &= 0xfc0;
            if (selectedIndex == 0) {
                matchTeams[0][2] |= 0x1000;
            } else {
                matchTeams[0][2] |= code << 2;
            }
            ownFormation = buildFormation(0);
            // For row 0 the code comes from bits 8-11, so the text id matches the one set in
            // enterFormationMenu.
            textBoxes[0] = code + 106;
            textBoxes[2] = 162;
            textBoxes[4] = textHeight(strings[textBoxes[0]]);
            fadeFrame = 40;
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(46, upperHeaderY);
            drawTopBar(40, 18, 45);
            drawTeamInfo(0, 42, 4, false, false);
            drawTeamInfo(1, 42, 8, false, false);
            graphics.setColor(13421772);
            graphics.fillRect(0, 62, 640, 59);
            drawFrameBorder(62, 121, (byte) 0);
            drawPanel(1, 640, 135, 282, 6, true);
            drawText(strings[93], 474, 146, 3);
            drawInfoBox(322, 161, 316, 128);
        }
        int y = 135;
        for (int row = scrollStart; row < scrollEnd; row++) {
            int idx = row * 5;
            int anim = activeLayout[idx + 4];
            int style;
            if (activeLayout[idx + 2] == 0) {
                style = 2;
            } else if (row == selectedIndex) {
                if (anim < 6) {
                    // Eases the selected row toward 6 by about half the remaining gap. From 0 it
                    // steps to 3, then 4, then 5, and stays at 5 because (6 - 5) * 133 >> 8 is 0.
                    anim += (6 - anim) * 133 >> 8;
                }
                style = 1;
            } else {
                if (anim > 0) {
                    // Unselected rows shrink by 2 per frame. From 5 this gives 3, 1, then -1,
                    // which the test above then holds.
                    anim -= 2;
                }
                style = 0;
            }
            drawPanel(style, 0, y, 282, anim, false);
            String label;
            if (activeLayout[idx] != -1) {
                label = strings[activeLayout[idx]];
            } else {
                // Each code takes three bytes in codes, printed as "a-b-c". For code 2 these are
                // bytes 6, 7 and 8.
                int c = activeLayout[idx + 1] * 3;
                label = new StringBuffer().append(String.valueOf(codes[c])).append('-').append(String.valueOf(codes[c + 1]))
                        .append('-').append(String.valueOf(codes[c + 2])).toString();
            }
            if (activeLayout[idx + 2] > 1) {
                // Variant 0 shows as 'A', 1 as 'B' and so on. The letter appears only on rows with
                // more than one variant.
                char letter = (char) (65 + activeLayout[idx + 3]);
                String withLetter = new StringBuffer().append(label).append(' ').toString();
                label = new StringBuffer().append(withLetter).append(letter).toString();
                drawMarker(row, anim + 114, anim + 195, y + 8);
            }
            drawText(label, anim + 160, y + 10, 3);
            activeLayout[idx + 4] = (short) anim;
            y += 22;
        }
        if (redrawFlags != 0) {
            drawFormation(ownFormation, 62, 91, 0, false);
            drawFormation(opponentFormation, 578, 91, 0, true);
            drawScrollArrows(11, 320, 123, 312, 1);
        }
        graphics.setColor(2236962);
        graphics.fillRect(322, 161, 316, 128);
        drawTextBox(0);
        drawSoftKeys();
    }

    private static final void enterTeamMenu() {
        if (previousScreen == 60) {
            reloadMenuResources(true);
        }
        activeLayout = menuLayouts[23];
        rebuildList(90);
        rightKeyTextId = 1;
    }

    private static final void updateTeamMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(105, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterHalfTimeMenu() {
        if (actionState == -1) {
            reloadMenuResources(true);
        }
        if (demoMode) {
            activeLayout = menuLayouts[25];
        } else {
            activeLayout = menuLayouts[24];
        }
        setItemDisabled(52, demoMode && !demoType);
        setItemLabel(52, halfTimeResumeId);
        rebuildList(90);
        rightKeyTextId = -1;
    }

    private static final void updateHalfTimeMenu() {
        handleInput();
        // The link opens only when the selected item id is 0. Any exception from platformRequest
        // is ignored, and the state still moves to 63.
        if (linkUrl != null && actionState == 0 && activeLayout[selectedIndex] == 0) {
            try {
                midlet.platformRequest(linkUrl);
            } catch (Throwable ex) {
            }
            setState(63);
        } else {
            handleMenuKeys(true);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(halfTimeTitleId, headerY);
            drawScoreHeader();
            drawScoreTotals();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterMatchStats() {
        if (actionState == -1) {
            // Inside this branch bit 1 is clear, so stage 8 means bit 0 is also clear and stage 9
            // means bit 0 is set.
            if (gameMode != 5 && (GameState.matchResult & 2) == 0) {
                if ((GameState.matchResult & 3) == 0) {
                    App.playJingle(8);
                } else {
                    App.playJingle(9);
                }
            }
            reloadMenuResources(true);
            leftKeyTextId = 250;
            rightKeyTextId = -1;
            return;
        }
        // Reached only when actionState is not -1.
        leftKeyTextId = -1;
        rightKeyTextId = 1;
    }

    private static final void updateMatchStats() {
        handleInput();
        if (actionState == 0) {
            setState(49);
        } else if (actionState == 1) {
            setState(-1);
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(237, headerY);
            drawScoreHeader();
            drawScoreTotals();
            drawDivider(102);
            int y = 105;
            // Statistics come in triples: two values and a text id, giving six rows. Only the first
            // row is shown as percentages.
            for (int i = 0; i < GameState.stats.length; i += 3) {
                int first = GameState.stats[i];
                int second = GameState.stats[i + 1];
                String suffix;
                if (i != 0) {
                    suffix = "";
                } else {
                    // Two zero values would divide by zero, so they show as 50 / 50.
                    if (first == 0 && second == 0) {
                        first = 50;
                        second = 50;
                    } else {
                        // The percentages round down on the left, and the right side takes the
                        // remainder, so 1 and 2 show as 33 % and 67 %.
                        first = first * 100 / (first + second);
                        second = 100 - first;
                    }
                    suffix = " %";
                }
                // i runs 0, 3, 6 and so on, so the odd test alternates the row shading.
                if ((i & 1) != 0) {
                    graphics.setColor(7829367);
                } else {
                    graphics.setColor(13421772);
                }
                graphics.fillRect(0, y, 640, 20);
                y += 10;
                drawText(strings[GameState.stats[i + 2]], 320, y, 3);
                drawText(new StringBuffer().append(first).append(suffix).toString(), 40, y, 3);
                drawText(new StringBuffer().append(second).append(suffix).toString(), 600, y, 3);
                y += 10;
            }
            drawDivider(y);
        }
        drawSoftKeys();
    }

    private static final void updateMatchScorers() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            return;
        }
        // The list window is nine rows wide and cannot scroll past the total of both record
        // counts.
        if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            scrollEnd = --scrollStart + 9;
        } else if ((keyState[4] & 0x8002) != 0 && scrollEnd < GameState.goalCounts[0] + GameState.goalCounts[1]) {
            scrollEnd = ++scrollStart + 9;
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(138, headerY);
            drawScoreHeader();
            drawScoreTotals();
            int rec = scrollStart;
            // If the first visible record is null, no rows or divider are drawn.
            if (GameState.goalScorers[rec] != null) {
                drawDivider(105);
                int y = 108;
                while (true) {
                    // Each goal has two goalInfo bytes, its minute read as unsigned and its side.
                    int score = GameState.goalInfo[rec << 1] & 0xff;
                    byte kind = GameState.goalInfo[(rec << 1) + 1];
                    graphics.setColor(13421772);
                    graphics.fillRect(0, y, 180, 18);
                    graphics.setColor(7829367);
                    graphics.fillRect(180, y, 460, 18);
                    if (kind == 0) {
                        graphics.drawImage(ownTeamIcon, 22, y + 2, 20);
                    } else {
                        graphics.drawImage(opponentTeamIcon, 22, y + 2, 20);
                    }
                    String recName = GameState.goalScorers[rec].name;
                    if (kind != GameState.goalScorers[rec].scorerTeam) {
                        recName = new StringBuffer().append(recName).append(" ( ").append(strings[139]).append(" )").toString();
                    }
                    drawText(recName, 50, y + 9, 6);
                    String scoreText;
                    // Minutes from 128 up carry added time in the high bit. For example, 130 shows as
                    // "2 ' +".
                    if (score >= 128) {
                        scoreText = new StringBuffer().append(score - 128).append(" ' +").toString();
                    } else {
                        scoreText = new StringBuffer().append(score).append(" '").toString();
                    }
                    drawText(scoreText, 410, y + 9, 3);
                    y += 18;
                    graphics.setColor(2236962);
                    graphics.fillRect(0, y, 640, 1);
                    y++;
                    rec++;
                    // Drawing stops at the array end, at the first null record, or after nine
                    // rows.
                    if (rec >= GameState.goalScorers.length || GameState.goalScorers[rec] == null || rec >= scrollStart + 9) {
                        drawDivider(y - 1);
                        drawScrollArrows(GameState.goalCounts[0] + GameState.goalCounts[1], 636, 92, y - 1 + 3 + 2, 8);
                        break;
                    }
                }
            }
        }
        drawSoftKeys();
    }

    private static final void enterPostMatchMenu() {
        if (actionState == -1) {
            reloadMenuResources(true);
        }
        if (demoMode) {
            activeLayout = menuLayouts[26];
        } else if (gameMode == 1) {
            activeLayout = menuLayouts[27];
            setItemLevel(61, 41);
        } else if (gameMode == 5) {
            activeLayout = menuLayouts[28];
            setItemLevel(61, 11);
        } else {
            activeLayout = menuLayouts[26];
            if (gameMode > 5) {
                activeLayout[0] = 67;
                if (gameMode == 7) {
                    setItemLabel(67, 86);
                } else {
                    setItemLabel(67, 224);
                }
                if (currentRound < roundCount - 1) {
                    setItemLevel(67, 36);
                } else {
                    setItemLevel(67, 52);
                }
            } else {
                activeLayout[0] = 60;
                setItemLevel(60, 6);
            }
        }
        rebuildList(90);
        leftKeyTextId = 250;
        rightKeyTextId = -1;
    }

    private static final void updatePostMatchMenu() {
        handleInput();
        if (linkUrl != null && actionState == 0 && activeLayout[selectedIndex] == 0) {
            try {
                App.suspend();
                midlet.platformRequest(linkUrl);
            } catch (Throwable ex) {
            }
            setState(63);
        } else {
            handleMenuKeys(true);
        }
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(239, headerY);
            drawScoreHeader();
            drawScoreTotals();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterCompetitionWon() {
        App.playJingle(10);
        leftKeyTextId = 250;
        rightKeyTextId = -1;
        subState = 0;
        // titleTextId holds a string index here, set to 86 or 224 by enterCompetitionEnd.
        setMessage(strings[titleTextId], 2);
        loadTrophyImage(true);
        saveConfig();
    }

    private static final void updateCompetitionWon() {
        handleInput();
        if (actionState == 0) {
            // Confirming first cuts the slide short, then, once, switches to unlockText. Only
            // after that does it leave the state. Setting actionState to -1 stops the same press
            // from acting again this frame.
            if (slideTimer > 0) {
                slideTimer = 0;
                actionState = -1;
            } else if (unlockText != null && subState == 0) {
                subState++;
                actionState = -1;
            } else {
                setState(-1);
            }
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
        }
        drawBar(0, 180, 6);
        if (trophyImage != null) {
            graphics.drawImage(trophyImage, 320, 180, 3);
        }
        if (slideTimer > 0) {
            // The banner font is applied only for this text. The text font is restored
            // afterwards so later drawing is unaffected.
            setFont(bannerFont, bannerCharMap);
            drawSlide(180, false);
            setFont(textFont, textCharMap);
        } else if (subState == 0) {
            String message;
            if (!seasonOver) {
                // The '|' joins two strings so that drawLines splits them onto separate lines.
                message = new StringBuffer().append(strings[72]).append('|').append(strings[titleTextId]).toString();
            } else if (!secondStage) {
                message = strings[71];
            } else {
                message = strings[70];
            }
            drawLines(message, '|', 320, 180, 3, -1);
        } else if (unlockText != null) {
            setFont(bannerFont, bannerCharMap);
            drawText(strings[3], 320, 170, 33);
            setFont(textFont, textCharMap);
            drawLines(unlockText, '|', 320, 174, 17, -1);
        }
        drawSoftKeys();
    }

    private static final void enterUnlockNotice() {
        saveConfig();
        App.playJingle(10);
        leftKeyTextId = 250;
        rightKeyTextId = -1;
        subState = 0;
    }

    private static final void updateUnlockNotice() {
        handleInput();
        if (actionState == 0) {
            setState(-1);
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawBar(0, 180, 6);
            setFont(bannerFont, bannerCharMap);
            drawText(strings[3], 320, 170, 33);
            setFont(textFont, textCharMap);
            drawLines(unlockText, '|', 320, 174, 17, -1);
        }
        drawSoftKeys();
        // Shown once: the next unlock starts a new message.
        if (actionState == 0) {
            unlockText = null;
        }
    }

    private static final void enterCompetitionEnd() {
        if (gameMode == 7) {
            titleTextId = 86;
        } else {
            titleTextId = 224;
        }
        if (gameMode == 8 && (!secondStage || tableOrder[0] != 0)) {
            activeLayout = menuLayouts[37];
            setItemLabel(65, 225);
            setItemLevel(65, 34);
        } else {
            activeLayout = menuLayouts[36];
            if (gameMode == 7) {
                if (!groupStage) {
                    setItemLevel(65, 33);
                } else {
                    setItemLevel(65, 35);
                }
                setItemLabel(65, 83);
            } else {
                setItemLabel(65, 225);
                setItemLevel(65, 34);
            }
        }
        rebuildList(90);
        rightKeyTextId = -1;
    }

    private static final void updateCompetitionEnd() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(titleTextId, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterTutorialPrompt() {
        activeLayout = menuLayouts[14];
        boxHeight = textHeight(strings[345]) + 10;
        // The list starts below the header text plus 8 more pixels.
        rebuildList(90 + boxHeight + 8);
        rightKeyTextId = 1;
        savedGameMode = gameMode;
    }

    private static final void updateTutorialPrompt() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(315, headerY);
            drawMessageBox(strings[345], 93);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void updateSavedNotice() {
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawBar(0, 180, 6);
            drawText(strings[88], 320, 180, 3);
        }
        // The screen stays for fadeFrame + 1 updates before leaving.
        if (fadeFrame != 0) {
            fadeFrame--;
            return;
        }
        setState(-1);
    }

    private static final void enterRecordsMenu() {
        activeLayout = menuLayouts[45];
        rebuildList(90);
        rightKeyTextId = 1;
    }

    private static final void updateRecordsMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(235, headerY);
            drawDemoLabel();
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterTrophyCabinet() {
        leftKeyTextId = -1;
        rightKeyTextId = 1;
        subState = 0;
        // Runs with subState at 0, so the first tab's background is loaded.
        loadPreviewImage();
    }

    private static final void updateTabs() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            return;
        }
        // Eight tabs wrap between 0 and 7, matching the eight squares and trophyFlags bits 0-7.
        if ((keyState[4] & 0x280c) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                if (++subState == 8) {
                    subState = 0;
                }
            } else if (--subState < 0) {
                subState = 7;
            }
            // Returning here skips drawing for the frame in which the tab changes.
            loadPreviewImage();
            return;
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(119, headerY);
            drawPanel(1, 0, 54, 598, 0, false);
            drawText(strings[tabTextIds[subState]], 320, 64, 3);
            drawMarker(selectedIndex, 182, 447, 62);
            drawBar(320, 80, 17);
            graphics.drawImage(trophyImage, 320, 189, 3);
            graphics.setColor(13421772);
            graphics.fillRect(0, 306, 640, 14);
            drawFrameBorder(306, 320, (byte) 0);
            int x = 251;
            for (int i = 0; i < 8; i++) {
                int color;
                if (subState == i) {
                    graphics.setColor(10031377);
                    color = 15636753;
                } else if ((trophyFlags & 1 << i) != 0) {
                    graphics.setColor(4500189);
                    color = 30651;
                } else {
                    graphics.setColor(8952200);
                    color = 7829367;
                }
                graphics.drawRect(x, 307, 11, 11);
                graphics.setColor(color);
                graphics.fillRect(x + 1, 308, 10, 10);
                x += 18;
            }
        }
        drawSoftKeys();
    }

    private static final void enterResetConfirm() {
        activeLayout = menuLayouts[13];
        setItemLevel(11, 58);
        boxHeight = textHeight(strings[275]) + 10;
        rebuildList(-1);
        rightKeyTextId = 1;
    }

    private static final void updateResetConfirm() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(101, headerY);
            drawMessageBox(strings[275], 93);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initSaveData() {
        trophyFlags = 0;
        flags = 0;
        // A stored value of 3 for settings[1] is reset to 0.
        if (settings[1] == 3) {
            settings[1] = 0;
        }
        setItemLevel(13, 3);
        setItemDisabled(77, true);
        setItemDisabled(81, true);
        freeKickSaved = 0;
        saveRecord("fgc", createEntries(true), 25);
        saveRecord("fkc", createEntries(false), 25);
        deleteCompetitionSaves(true);
        // Sets the frame count before popState.
        fadeFrame = 24;
        popState();
    }

    private static final void updateWaitScreen() {
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawBar(0, 180, 6);
            drawLines(strings[87], '|', 320, 180, 3, -1);
        }
        if (fadeFrame != 0) {
            fadeFrame--;
            return;
        }
        setState(-1);
    }

    private static final void enterLanguageMenu() {
        activeLayout = menuLayouts[0];
        rebuildList(90);
        int sel = settings[10];
        lastLevel = sel;
        selectedIndex = sel;
        // If the saved selection lies past the window, the window of ten rows is moved to end at
        // it. Selection 14 shows rows 5 to 14.
        if (sel >= scrollEnd) {
            scrollStart = selectedIndex - 10 + 1;
            scrollEnd = selectedIndex + 1;
        }
        rightKeyTextId = 1;
    }

    private static final void updateLanguageMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & ~1) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(213, headerY);
            drawDemoLabel();
        }
        drawItemList(null);
        drawSoftKeys();
    }



    private static final void enterChallengeMenu() {
        activeLayout = menuLayouts[38];
        if (freeKickSaved == 1) {
            setItemLevel(38, 26);
        } else {
            setItemLevel(38, 38);
        }
        rebuildList(90);
        if (selectedIndex < itemCount) {
            boxHeight = textHeight(statusText = strings[modeHelpPages[12 + (selectedIndex << 1)]]) + 10;
        }
        rightKeyTextId = 1;
    }

    private static final void drawChallengeMenu() {
        handleInput();
        handleMenuKeys(true);
        // modeHelpPages holds two entries per item from offset 12, and the description is at the
        // even one. For example, item 2 reads modeHelpPages[16].
        if ((keyState[4] & 33283) != 0 && selectedIndex < itemCount) {
            boxHeight = textHeight(statusText = strings[modeHelpPages[12 + (selectedIndex << 1)]]) + 10;
            // Sets a bit above bit 0 so the redraw test below passes this frame and the new
            // description box is painted.
            redrawFlags |= 32;
        }
        // Bit 0 alone does not trigger a full repaint of the background and panels.
        if ((redrawFlags & -2) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(8, headerY);
            drawDemoLabel();
            if (selectedIndex < itemCount) {
                graphics.setColor(13421772);
                graphics.fillRect(0, 200, 640, boxHeight);
                drawFrameBorder(200, 200 + boxHeight, (byte) 0);
                drawLines(statusText, '|', 320, 200 + (boxHeight >> 1), 3, -1);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterSquadList() {
        showBothArrows = true;
        if (GameState.phase != -1) {
            selectedIndex = GameState.activeIndex;
            reloadMenuResources(true);
        } else {
            selectedIndex = 0;
            initTeams();
        }
        leftKeyTextId = 250;
        rightKeyTextId = 1;
        // Shows list rows 0 to 12.
        scrollStart = 0;
        scrollEnd = 12;
        bgColor = 14483473;
        showStamina = false;
    }

    private static final void updateSelection() {
        handleInput();
        // Backing out from the roster (phase -1) releases the squad, both teams and their icons before
        // gc, so their images can be reclaimed.
        if ((keyState[4] & 64) != 0) {
            if (GameState.phase == -1) {
                slots = null;
                ownTeamIndex = -1;
                opponentIndex = -1;
                matchTeams[1] = null;
                matchTeams[0] = null;
                opponentTeamIcon = null;
                ownTeamIcon = null;
                System.gc();
            }
            setState(-1);
            return;
        }
        if ((keyState[4] & 4144) != 0) {
            if (GameState.phase == -1) {
                // Indices 11 and up are reserve entries. 11 swaps with slot 0 and anything higher
                // with slot 10, and the chosen slot becomes active.
                if (selectedIndex >= 11) {
                    if (selectedIndex == 11) {
                        pickedRow = 0;
                    } else {
                        pickedRow = 10;
                    }
                    swapSlots(pickedRow, selectedIndex);
                    GameState.activeIndex = pickedRow;
                } else {
                    GameState.activeIndex = selectedIndex;
                }
                setState(11);
                return;
            }
            if (selectedIndex >= 11) {
                if (selectedIndex == 11) {
                    pickedRow = 0;
                } else {
                    pickedRow = 10;
                }
                MenuItem target = slots[pickedRow];
                target.partner = slots[selectedIndex];
                GameState.substitute(target);
                GameState.activeIndex = pickedRow;
            } else {
                GameState.activeIndex = selectedIndex;
            }
            // Disables the outgoing character before enabling the incoming one. If the index is
            // unchanged, it ends up enabled.
            GameState.activeCharacter.disabled = true;
            GameState.selectionChanged = true;
            (GameState.activeCharacter = GameState.characters[GameState.activeIndex]).disabled = false;
            setState(-1);
            return;
        }
        updateScroll();
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(281, upperHeaderY);
        }
        drawSquadList(false);
        drawFormation(ownFormation, 53, 68, 1 << selectedIndex, false);
        drawSoftKeys();
    }

    private static final void enterStageResult() {
        reloadMenuResources(true);
        leftKeyTextId = 250;
        rightKeyTextId = -1;
        GameState.restart();
        // -1 clears any ranking highlight.
        newRankRow = -1;
        freeKickSaved = 0;
        saveConfig();
    }

    private static final void drawStageResult() {
        handleInput();
        if (actionState == 0) {
            if (GameState.stage >= GameState.stageCount - 1) {
                reset(true);
                loadEntries(false);
                setState(72);
                // The score qualifies only if it beats the fifth row's score (rankTable[14]),
                // which saveRankings relies on to insert above that row.
                if (GameState.totalScore > rankTable[14]) {
                    // Pushes are undone last-in first-out. State 70 runs now, -1 then leads to 55
                    // and after that to 72, and the screenId pushed by setState(72) sits below
                    // both.
                    pushState(nextState);
                    pushState(55);
                    nextState = 70;
                }
                rankTable = null;
            } else {
                setState(-1);
            }
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(15, headerY);
            int c1 = 16 + lineHeight * 3;
            drawPanel(1, 0, 60, 593, 0, false);
            drawText(strings[128], 20, 70, 6);
            drawText(new StringBuffer().append(Integer.toString(GameState.stage + 1)).append('/').append(Integer.toString(GameState.stageCount)).toString(), 170, 70, 10);
            graphics.setColor(13421772);
            graphics.fillRect(0, 95, 640, c1);
            drawFrameBorder(95, c1 + 95, (byte) 0);
            drawText(strings[21], 20, 99, 20);
            // distance carries 8 fractional bits, e.g. 2560 shows as 10.
            drawText(new StringBuffer().append(Integer.toString(GameState.distance >> 8)).append(strings[23]).toString(), 170, 99, 20);
            drawText(Integer.toString(GameState.distancePoints), 400, 99, 24);
            int ct2 = 99 + lineHeight + 4;
            drawText(strings[13], 20, ct2, 20);
            // angle is scaled so 64 units span 90 degrees and the display counts from 90 down,
            // e.g. angle 32 shows 45°.
            drawText(new StringBuffer().append(Integer.toString(90 - ((GameState.angle * 90) / 64))).append('\u00b0').toString(), 170, ct2, 20);
            drawText(Integer.toString(GameState.anglePoints), 400, ct2, 24);
            int ct3 = ct2 + (lineHeight + 4);
            drawText(strings[44], 20, ct3, 20);
            drawText(GameState.formattedTime(), 170, ct3, 20);
            drawText(Integer.toString(GameState.timePoints), 400, ct3, 24);
            int ct4 = 93 + c1 + 15;
            drawPanel(0, 640, ct4, 593, 0, true);
            drawText(strings[31], 60, (ct4 + 10), 6);
            drawText(Integer.toString(GameState.subtotal), 285, (ct4 + 10), 10);
            drawText(new StringBuffer().append(' ').append(strings[25]).toString(), 285, (ct4 + 10), 6);
            ct4 = ct4 + 35;
            int c2 = 20 + lineHeight + lineHeight + lineHeight + lineHeight;
            graphics.setColor(13421772);
            graphics.fillRect(0, ct4, 640, c2);
            drawFrameBorder(ct4, ct4 + c2, (byte) 0);
            ct4 = ct4 + 4;
            drawText(strings[34], 20, ct4, 20);
            drawText(new StringBuffer().append('#').append(Integer.toString(GameState.attempt)).toString(), 170, ct4, 20);
            drawText(new StringBuffer().append("/ ").append(Integer.toString(GameState.TRIES)).toString(), 245, ct4, 20);
            drawText(Integer.toString(GameState.attemptPoints), 400, ct4, 24);
            int ct5 = ct4 + (4 + lineHeight);
            String speed;
            int ct6;
            int ct7;
            // The bonus multiplier depends on stage flags 3 and 2: both set gives 1.0, only flag 3
            // gives 0.7, only flag 2 gives 0.5, neither gives 0.3. ct6 and ct7 pick the matching
            // text, 37 or 38.
            if (GameState.stageFlags[GameState.stage][3] == 1 && GameState.stageFlags[GameState.stage][2] == 1) {
                speed = "x 1.0";
                ct6 = 37;
                ct7 = 37;
            } else if (GameState.stageFlags[GameState.stage][3] == 1 && GameState.stageFlags[GameState.stage][2] == 0) {
                speed = "x 0.7";
                ct6 = 37;
                ct7 = 38;
            } else if (GameState.stageFlags[GameState.stage][3] == 0 && GameState.stageFlags[GameState.stage][2] == 1) {
                speed = "x 0.5";
                ct6 = 38;
                ct7 = 37;
            } else {
                speed = "x 0.3";
                ct6 = 38;
                ct7 = 38;
            }
            drawText(strings[50], 20, ct5, 20);
            drawText(strings[ct6], 170, ct5, 20);
            drawText(speed, 245, (ct5 + ((lineHeight + 4) >> 1)), 20);
            drawText(Integer.toString(GameState.bonusPoints), 400, (ct5 + ((lineHeight + 4) >> 1)), 24);
            int ct8 = ct5 + ((lineHeight + 4) >> 1) + ((lineHeight + 4) >> 1);
            drawText(strings[35], 20, ct8, 20);
            drawText(strings[ct7], 170, ct8, 20);
            int ct9 = ct8 + (4 + lineHeight);
            String s;
            // Multiplier by settings[1]. Values of 3 and above fall to 1.4, but strings[17 +
            // settings[1]] still uses the raw value.
            switch (settings[1]) {
                case 0:
                    s = "x 0.8";
                    break;
                case 1:
                    s = "x 1.0";
                    break;
                case 2:
                    s = "x 1.2";
                    break;
                default:
                    s = "x 1.4";
                    break;
            }
            drawText(strings[16], 20, ct9, 20);
            drawText(strings[17 + settings[1]], 170, ct9, 20);
            drawText(s, 245, ct9, 20);
            drawText(Integer.toString(GameState.finalScore), 400, ct9, 24);
            int ct10 = ct9 + (lineHeight + 17);
            drawPanel(0, 640, ct10, 593, 0, true);
            drawText(strings[32], 60, (ct10 + 10), 6);
            drawText(Integer.toString(GameState.finalScore), 285, (ct10 + 10), 10);
            drawText(new StringBuffer().append(' ').append(strings[25]).toString(), 285, (ct10 + 10), 6);
            int ct11 = ct10 + 32;
            drawPanel(1, 640, ct11, 593, 0, true);
            drawText(strings[33], 60, (ct11 + 10), 6);
            drawText(Integer.toString(GameState.totalScore), 285, (ct11 + 10), 10);
            drawText(new StringBuffer().append(' ').append(strings[25]).toString(), 285, (ct11 + 10), 6);
        }
        drawSoftKeys();
    }

    private static final void enterTimeResult() {
        reset(true);
        leftKeyTextId = 250;
        rightKeyTextId = -1;
        newRankRow = -1;
    }

    private static final void drawTimeResult() {
        handleInput();
        if (actionState == 0) {
            // results[0] of 0 means no clear. That leads to state 71 without touching the
            // rankings.
            if (GameState.results[0] == 0) {
                setState(71);
            } else {
                setState(73);
                loadEntries(true);
                // A lower clear time is better, so it qualifies when it is under the fifth row's
                // time (rankTable[14]).
                if (GameState.clearTime < rankTable[14]) {
                    pushState(nextState);
                    pushState(55);
                    nextState = 70;
                }
                rankTable = null;
            }
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawBar(0, 180, 6);
            drawScreenTitle(130, headerY);
            if (GameState.results[0] == 0) {
                setFont(bannerFont, bannerCharMap);
                drawText(strings[11], 320, 175, 33);
                setFont(textFont, textCharMap);
                drawLines(strings[9], '|', 320, 179, 17, -1);
            } else {
                setFont(bannerFont, bannerCharMap);
                drawText(strings[353], 320, 175, 33);
                setFont(textFont, textCharMap);
                drawText(GameState.formattedTime(), 320, 179, 17);
            }
        }
        drawSoftKeys();
    }

    private static final void saveRankings() {
        int score;
        if (gameMode == 4) {
            loadEntries(true);
            score = GameState.clearTime;
        } else {
            loadEntries(false);
            score = GameState.totalScore;
        }
        // Insertion into a sorted list of five rows. The walk starts at the fourth row (index 9),
        // shifts each row that loses one place down, and drops the old fifth row. If the new value
        // beats every row, slot ends at -3 and the entry lands at index 0.
        int slot = 9;
        while (slot >= 0) {
            int loopScore = rankTable[slot + 2];
            // In time mode a larger time ranks lower; in score mode a smaller score ranks lower.
            // The loop stops at the first row that should stay above.
            if ((gameMode == 4 && score > loopScore) || (gameMode == 3 && score < loopScore)) {
                break;
            }
            rankTable[slot + 3] = rankTable[slot];
            rankTable[slot + 3 + 1] = rankTable[slot + 1];
            rankTable[slot + 3 + 2] = loopScore;
            slot -= 3;
        }
        rankTable[slot + 3] = 5;
        rankTable[slot + 3 + 1] = matchTeams[0][0];
        rankTable[slot + 3 + 2] = score;
        // Converts the int offset to a row number, e.g. slot 3 gives offset 6, which is row 2.
        newRankRow = (slot + 3) / 3;
        // Each row packs into 5 bytes: one byte of name id, then card id and score as 16-bit
        // big-endian values. For example, a score of 1234 is stored as 0x04, 0xD2. Anything above
        // 65535 loses its upper bits.
        byte[] saveBytes = new byte[25];
        int i = 0;
        int i2 = 0;
        while (i2 < 15) {
            saveBytes[i] = (byte) rankTable[i2];
            saveBytes[i + 1] = (byte) (rankTable[i2 + 1] >> 8);
            saveBytes[i + 2] = (byte) rankTable[i2 + 1];
            saveBytes[i + 3] = (byte) (rankTable[i2 + 2] >> 8);
            saveBytes[i + 4] = (byte) rankTable[i2 + 2];
            i2 += 3;
            i += 5;
        }
        if (gameMode == 4) {
            saveRecord("fgc", saveBytes, 25);
            lastLevel = 130;
        } else {
            saveRecord("fkc", saveBytes, 25);
            lastLevel = 26;
        }
        rankTable = null;
        leftKeyTextId = 250;
        rightKeyTextId = -1;
    }

    private static final void drawRankingScreen() {
        handleInput();
        if (actionState == 0) {
            setState(-1);
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(lastLevel, headerY);
            drawBar(0, 180, 6);
            setFont(bannerFont, bannerCharMap);
            drawText(strings[73], 320, 175, 33);
            setFont(textFont, textCharMap);
            String scoreText = new StringBuffer().append(strings[24]).append('|').toString();
            if (gameMode == 4) {
                scoreText = new StringBuffer().append(scoreText).append(GameState.formattedTime()).toString();
            } else {
                scoreText = new StringBuffer().append(scoreText).append(Integer.toString(GameState.totalScore)).append(' ').append(strings[25]).toString();
            }
            drawLines(scoreText, '|', 320, 179, 17, -1);
        }
        drawSoftKeys();
    }

    private static final void initRetryMenu() {
        activeLayout = menuLayouts[39];
        if (gameMode == 3) {
            setItemLevel(62, 11);
            activeLayout[2] = 80;
            lastLevel = 128;
        } else {
            setItemLevel(62, 41);
            activeLayout[2] = 81;
            lastLevel = 130;
        }
        rebuildList(90);
        rightKeyTextId = -1;
    }

    private static final void drawRetryMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & -2) != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(lastLevel, headerY);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void enterRankList() {
        if (screenId == 73) {
            lastLevel = 130;
            loadEntries(true);
        } else {
            lastLevel = 29;
            loadEntries(false);
        }
        // resourceStream is a single shared field, so each resource must be closed before the next
        // one is opened.
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        openResource("/p");
        loadSecondaryData(0, 27514);
        closeStream();
        // Coming from menu 56 or 71 hides the left soft key, which otherwise shows 250 (select).
        if (previousScreen == 56 || previousScreen == 71) {
            newRankRow = -1;
            leftKeyTextId = -1;
            rightKeyTextId = 1;
        } else {
            leftKeyTextId = 250;
            rightKeyTextId = -1;
        }
    }

    private static final void drawRankList() {
        handleInput();
        if (actionState == 0) {
            setState(71);
            return;
        } else if (actionState == 1) {
            setState(-1);
            return;
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(lastLevel, headerY);
            int y = 90;
            drawDivider(87);
            for (int i = 0; i < 5; i++) {
                String name;
                String score;
                int textColor = 13421772;
                int bgColor2 = 7829367;
                int time = rankTable[i * 3];
                // Name id 5 marks the player's entry. Other ids index defaultTimeNames in time mode and
                // labels otherwise.
                if (time == 5) {
                    name = strings[45];
                } else if (screenId == 73) {
                    name = defaultTimeNames[time];
                } else {
                    name = defaultScoreNames[time];
                }
                if (screenId == 73) {
                    score = GameState.formatTime(rankTable[(i * 3) + 2]);
                } else {
                    score = new StringBuffer().append(Integer.toString(rankTable[(i * 3) + 2])).append(' ').append(strings[25]).toString();
                }
                if (i == newRankRow) {
                    textColor = 12312029;
                    bgColor2 = 6723993;
                }
                // The card id indexes primaryData, read as unsigned 0..255.
                y = drawRow(y, i + 1, primaryData[rankTable[(i * 3) + 1]] & 0xff, name, score, textColor, bgColor2);
            }
            drawDivider(y - 1);
        }
        drawSoftKeys();
    }

    private static final void initRestartMenu() {
        activeLayout = menuLayouts[13];
        if (gameMode == 3) {
            setItemLevel(11, 11);
        } else {
            setItemLevel(11, 41);
        }
        boxHeight = textHeight(strings[41]) + 10;
        // Shifts the list down by half the header box plus a margin, leaving room for the header
        // drawn at listTop - boxHeight - 5.
        rebuildList(-1);
        listTop += (boxHeight + 8) >> 1;
        rightKeyTextId = 1;
    }

    private static final void drawRestartMenu() {
        handleInput();
        handleMenuKeys(true);
        if ((redrawFlags & -2) != 0) {
            GameState.render();
            drawListTitle(42);
            drawMessageBox(strings[41], (listTop - boxHeight) - 5);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initPauseMenu() {
        // Keeps blinkTick so that cancelling in mode 4 restores it in leavePauseMenu.
        if (gameMode == 4 && previousScreen == 61) {
            savedBlinkTick = blinkTick;
        }
        boxHeight = 0;
        if (gameMode == 2 || gameMode == 5) {
            if (gameMode == 5 || !fromTutorialPrompt) {
                activeLayout = menuLayouts[16];
            } else {
                activeLayout = menuLayouts[17];
            }
        } else {
            if (gameMode == 3 || gameMode == 4) {
                if (gameMode == 3) {
                    activeLayout = menuLayouts[18];
                    setItemDisabled(78, GameState.progress > 2);
                } else {
                    activeLayout = menuLayouts[19];
                }
            } else {
                activeLayout = menuLayouts[15];
            }
            // Item 53 is flagged only when no replay is recorded.
            if (GameState.replayLength > 0 && GameState.replayData != null) {
                setItemDisabled(53, false);
            } else {
                setItemDisabled(53, true);
            }
        }
        if (gameMode == 3 || gameMode == 5 || gameMode == 4) {
            setItemLabel(52, 43);
        } else if (gameMode == 2) {
            setItemLabel(52, 277);
        } else {
            setItemLabel(52, 276);
        }
        rebuildList(-1);
        rightKeyTextId = 1;
        frameRate = 16;
        fadeFrame = 0;
    }

    private static final void updatePauseMenu() {
        if (gameMode == 3) {
            if (fadeFrame > 0) {
                fadeFrame--;
            } else {
                rightKeyTextId = 1;
            }
        }
        // Input and commands are processed only after the notice has finished.
        if (fadeFrame == 0) {
            handleInput();
            if (actionState == 0 && activeLayout[selectedIndex] == 82) {
                // Shows the saved notice for 24 frames. While fadeFrame is above zero, input is
                // ignored, and only mode 3 counts it down.
                fadeFrame = 24;
                actionState = -1;
                rightKeyTextId = -1;
                leftKeyTextId = -1;
                // A 9-byte resume record. totalScore and the card id are 16-bit big-endian; the
                // other fields keep only their low byte.
                byte[] saveBytes = new byte[9];
                saveBytes[0] = (byte) GameState.stage;
                saveBytes[1] = (byte) GameState.attempt;
                saveBytes[2] = (byte) (GameState.totalScore >> 8);
                saveBytes[3] = (byte) GameState.totalScore;
                saveBytes[4] = (byte) ownCategory;
                saveBytes[5] = (byte) (matchTeams[0][0] >> 8);
                saveBytes[6] = (byte) matchTeams[0][0];
                saveBytes[7] = (byte) GameState.activeCharacter.squadCode;
                saveBytes[8] = (byte) settings[1];
                saveRecord("fkcp", saveBytes, 9);
                freeKickSaved = 1;
                saveConfig();
            } else {
                handleMenuKeys(true);
            }
        }
        if ((redrawFlags & -2) != 0) {
            GameState.render();
            drawListTitle(258);
        }
        drawItemList(null);
        if (fadeFrame > 0) {
            graphics.setColor(13421772);
            graphics.fillRect(0, 165, 640, 30);
            drawFrameBorder(165, 195, (byte) 0);
            drawLines(strings[88], '|', 320, 180, 3, -1);
        }
        drawSoftKeys();
    }

    private static final void leavePauseMenu() {
        if (actionState == 1) {
            if (gameMode == 3 && GameState.selectionChanged) {
                GameState.startRound(11);
                GameState.selectionChanged = false;
                return;
            } else if (gameMode == 4) {
                blinkTick = savedBlinkTick;
                return;
            } else if (activeLayout[selectedIndex] == 55) {
                skipTutorial();
                return;
            } else if (gameMode == 2) {
                GameState.restartGame(false, true);
                return;
            } else {
                return;
            }
        }
        if (activeLayout[selectedIndex] == 53) {
            GameState.startReplay(false);
        }
    }

    /**
     * The skip item (55) of the tutorial's pause menu, or its last lesson passed: the tutorial is
     * done and saved, so 54 no longer comes before a match. Started from the prompt (54), the
     * match it held back follows; from the main menu the training goes on as free play.
     */
    static final void skipTutorial() {
        tutorialDone = 1;
        setItemLevel(1, 6);
        setItemLevel(19, 6);
        saveConfig();
        if (!fromTutorialPrompt) {
            return;
        }
        // Order matters: the stage loads, the game restarts, every character's scale is reset,
        // and only then does the round start.
        gameMode = savedGameMode;
        GameState.loadStage(0);
        GameState.restartGame(true, false);
        int i = GameState.characters.length;
        while (i-- > 0) {
            GameState.characters[i].scale = 65536;
        }
        GameState.startRound(0);
    }

    /**
     * Continue on 26 in mode 3: the run the pause menu saved ("fkcp"), its team found again in its
     * category, the opponent (list 7's first), the kicker by his squad code, the difficulty, and
     * the stage, attempt and total reached. Loading follows.
     */
    private static final void loadChallenge() {
        byte[] data = loadRecordBytes("fkcp");
        GameState.stage = data[0];
        GameState.attempt = data[1];
        GameState.totalScore = (data[2] & 255) << 8 | data[3] & 255;
        ownCategory = data[4];
        settings[1] = data[8];
        loadItems(ownCategory);
        int offset = (data[5] & 255) << 8 | data[6] & 255;
        ownTeamIndex = teamListSize;
        while (--ownTeamIndex > 0 && itemData[ownTeamIndex * 5] != offset) {
        }
        ownTeamIcon = pickTeam(0, ownTeamIndex);
        loadItems(7);
        opponentIndex = 0;
        opponentTeamIcon = pickTeam(1, 0);
        slots = null;
        initTeams();
        // A bench kicker comes on as the player choice (67) brings him: 11 for slot 0, others for 10.
        int i = 16;
        while (--i > 0 && slots[i].code != data[7]) {
        }
        if (i >= 11) {
            swapSlots(i == 11 ? 0 : 10, i);
            i = i == 11 ? 0 : 10;
        }
        GameState.activeIndex = i;
    }

    private static final void resetGameFlags() {
        stateStack = 0;
        frameRate = 16;
        // A pause request is taken once. It moves to pausePending and is cleared, so it does not
        // fire again next frame.
        GameState.pausePending = GameState.pauseRequested;
        GameState.pauseRequested = false;
        // Auto mode is on when settings[4] is 0.
        GameState.autoMode = settings[4] == 0;
        // Modes 2 and 5 skip the whistle.
        if (gameMode == 2 || gameMode == 5) {
            return;
        }
        if (GameState.phase == 0 || GameState.phase == 16) {
            App.playWhistle(6, true);
        } else if (GameState.subPhase == 3 && 0 != (GameState.flags & 12)) {
            App.playWhistle(6, false);
        }
    }

    private static final void updateMatch() {
        // Finishing takes priority over a pending pause. The state change takes effect next frame,
        // and this frame still updates and renders.
        if (GameState.finished) {
            setState(62);
        } else if (GameState.pausePending) {
            setState(60);
        }
        GameState.update();
        GameState.render();
    }

    private static final void updateReplay() {
        // While finished, the replay or the last frame is only rendered. Otherwise the pause menu
        // returns.
        if (GameState.finished) {
            GameState.render();
        } else {
            setState(-1);
        }
    }

    private static final void loadDisclaimerText() {
        openResource("/0");
        buildIndex(textCharMap, 1010, 124);
        textFont = new Menu(1, GameState.readData(1134, 496), null);
        textFont.images[0] = GameState.readImage(1630, 2664);
        textFont.tables[0] = GameState.readData(4294, 448);
        textFont.select(0);
        setFont(textFont, textCharMap);
        releaseData();
        statusText = null;
        openResource("/disclaimer");
        if (resourceStream != null) {
            try {
                // available() is taken as the whole file size and read in one call. An IOException
                // leaves statusText null, which skips this screen.
                byte[] buf = new byte[resourceStream.available()];
                resourceStream.read(buf);
                statusText = new String(buf);
            } catch (IOException e) {
            }
        }
        releaseData();
        if (statusText == null) {
            setState(3);
            return;
        }
        // Strip CRs, turn newlines into '|' and wrap lines wider than 600 pixels.
        int lastSpace = 0;
        int lineStart = 0;
        int len = statusText.length();
        for (int i = 0; i < len; i++) {
            // Removing a CR shifts the rest left, so len is recomputed and the character now at i
            // is tested as a newline below.
            if (statusText.indexOf('\r', i) == i) {
                statusText = new StringBuffer().append(statusText.substring(0, i)).append(statusText.substring(i + 1, len)).toString();
                len = statusText.length();
            }
            // Newlines become '|', the separator drawLines splits on, and the next line is
            // measured from here.
            if (statusText.indexOf(10, i) == i) {
                statusText = new StringBuffer().append(statusText.substring(0, i)).append('|').append(statusText.substring(i + 1, len)).toString();
                len = statusText.length();
                lineStart = i;
            } else if (statusText.charAt(i) == ' ' || statusText.charAt(i) == '|') {
                int spacePos = statusText.indexOf(' ', lastSpace + 1);
                // Measures from the current line start up to the next space. If that is wider than
                // 600 pixels, the space at lastSpace is replaced with '|'.
                int w = textWidth(statusText.substring(lineStart, spacePos));
                if (w > 600) {
                    lineStart = lastSpace;
                    statusText = new StringBuffer().append(statusText.substring(0, lineStart)).append('|').append(statusText.substring(lineStart + 1, len)).toString();
                }
                lastSpace = spacePos;
                // Jumps past the measured word so each word is checked once.
                i = spacePos;
            }
        }
        // The text stays up for 48 frames before moving on to state 3.
        fadeFrame = 48;
    }

    private static final void drawDisclaimer() {
        // Without a disclaimer, loadDisclaimerText has already switched state. This only blanks
        // the frame.
        if (statusText == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 640, 360);
            return;
        }
        if (redrawFlags != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            drawLines(statusText, '|', 320, 180, 3, -1);
        }
        fadeFrame--;
        if (fadeFrame < 0) {
            setState(3);
        }
    }

    private static final void drawCenteredMessage() {
        handleInput();
        if (actionState == 0) {
            // setState pushes screenId and popState drops it at once. State 25 therefore replaces
            // this screen without leaving a return entry.
            setState(25);
            popState();
        } else if (actionState == 1) {
            setState(-1);
        }
        if (redrawFlags != 0) {
            drawGradient(0, 6715272);
            drawScreenTitle(118, headerY);
            drawMessageBox(strings[92], 180 - (boxHeight >> 1));
        }
        drawSoftKeys();
    }

    /**
     * One frame: turns the held-key mask into keyState, runs a pending state change with the new
     * screen's enter code, then the screen's frame code. A change asked for during this frame
     * takes effect on the next one.
     */
    private static final void updateState() {
        int held = heldKeys;
        // -1 marks a touch that already wrote its press into keyState[4].
        if (held == -1) {
            heldKeys = held = 0;
            keyState[3] = keyState[4];
        } else {
            keyState[3] = held & ~keyState[9];
        }
        keyState[1] = keyState[0];
        keyState[0] = held;
        keyState[2] |= keyState[3];
        latchKeyState();
        boolean changed = nextState != screenId;
        if (changed) {
            previousScreen = screenId;
            screenId = nextState;
            if (previousScreen == 60) {
                leavePauseMenu();
            }
            // Leaving a language list reloads the strings when the choice changed, and marks the
            // language as chosen (difficulty 1), so later starts skip the list.
            if (previousScreen == 0 || previousScreen == 59) {
                if (settings[10] != lastLevel) {
                    strings = loadStrings((char) (49 + settings[10]), 387);
                }
                languageChosen = 1;
                saveConfig();
            } else if (previousScreen == 12 || previousScreen == 2) {
                saveConfig();
            }
            enterState();
        }
        // Full redraw on the first frame of a screen, after showNotify (redrawFlags -1) and on a
        // new key: the tables (33-36) scroll and change group only in a full redraw.
        redrawFlags = changed || redrawFlags == -1 || keyState[4] != 0 ? 3 : 1;
        actionState = -1;
        switch (screenId) {
            case 0: drawLanguageMenu(); break;
            case 1: drawSoundMenu(); break;
            case 2: drawControlsMenu(); break;
            case 3: drawSplashFade(); break;
            case 4: drawTitleLogo(); break;
            case 5: drawMainMenu(); break;
            case 6: drawLoadingScreen(); break;
            case 11: drawSettingsMenu(); break;
            case 12: drawOptionsMenu(); break;
            case 14: drawHelpMenu(); break;
            case 15: case 16: case 17: drawHelpTopics(); break;
            case 18: case 19: drawHelpPage(); break;
            case 20: drawControlsPage(); break;
            case 21: drawInfoScreen(); break;
            case 22: case 23: drawPlatformLink(); break;
            case 24: case 48: drawQuitConfirm(); break;
            case 25: drawNewGameSettings(); break;
            case 26: drawResumeMenu(); break;
            case 27: drawClubNationMenu(); break;
            case 28: drawCompetitionMenu(); break;
            case 29: drawTopScorers(); break;
            case 30: case 31: drawCupMenu(); break;
            case 32: drawCompetitionIntro(); break;
            case 33: drawCupBracket(); break;
            case 34: drawLeagueTable(); break;
            case 35: drawGroupTables(); break;
            case 36: drawFixtures(); break;
            case 38: drawGrid(); break;
            case 39: drawTeamSelect(); break;
            case 40: drawKitSelect(); break;
            case 41: drawPreMatchMenu(); break;
            case 42: updateSlotPairing(); break;
            case 43: updateFormationMenu(); break;
            case 44: updateTeamMenu(); break;
            case 45: updateHalfTimeMenu(); break;
            case 46: updateMatchStats(); break;
            case 47: updateMatchScorers(); break;
            case 49: updatePostMatchMenu(); break;
            case 50: updateCompetitionWon(); break;
            case 51: updateUnlockNotice(); break;
            case 52: updateCompetitionEnd(); break;
            case 54: updateTutorialPrompt(); break;
            case 55: updateSavedNotice(); break;
            case 56: updateRecordsMenu(); break;
            case 57: updateResetConfirm(); break;
            case 58: updateWaitScreen(); break;
            case 59: updateLanguageMenu(); break;
            case 60: updatePauseMenu(); break;
            case 61:
                resetGameFlags();
                updateMatch();
                break;
            case 62:
                // After the whistle GameState runs the replay and leaves for the statistics (46).
                if (GameState.finished) {
                    GameState.update();
                }
                updateReplay();
                break;
            case 63: break;
            case 64: drawDisclaimer(); break;
            case 65: drawSelectScreen(); break;
            case 66: drawChallengeMenu(); break;
            case 67: updateSelection(); break;
            case 68: drawStageResult(); break;
            case 69: drawTimeResult(); break;
            case 70: drawRankingScreen(); break;
            case 71: drawRetryMenu(); break;
            case 72: case 73: drawRankList(); break;
            case 74: drawRestartMenu(); break;
            case 75: updateTabs(); break;
            case 76: drawCenteredMessage(); break;
        }
    }

    /**
     * The enter code of screenId. It still sees the actionState of the frame that asked for the
     * change.
     */
    private static final void enterState() {
        int layout = -1;
        int top = 90;
        switch (screenId) {
            case 0:
                // First start: the strings of the default language, and 2 (controls) after it.
                strings = loadStrings((char) (49 + settings[10]), 387);
                pushState(2);
                leftKeyTextId = 250;
            case 59: enterLanguageMenu(); break;
            case 1: layout = 2; top = -1; break;
            case 2: layout = 1; top = -1; break;
            case 3:
                loadConfig();
                openResource("/0");
                splashFadeImage = loadImage(0, 505);
                splashLogoImage = loadImage(505, 505);
                releaseData();
                fadeFrame = 0;
                splashEndTime = frameStartTime + 2000;
                break;
            case 4: leftKeyTextId = rightKeyTextId = -1; break;
            case 5:
                // A competition's match counts however 49 is left: its round is played, and after
                // the last one the hub (52) and the trophy come first, as from the competition item.
                if (previousScreen == 49 && gameMode > 5) {
                    if (currentRound >= roundCount - 1) {
                        nextState = screenId = 52;
                        enterState();
                        return;
                    }
                    playRound();
                }
                // Back from a match, and once at start, the menu data is (re)loaded.
                if (teamListOffsets == null || GameState.phase != -1) {
                    reset(true);
                }
                // Every mode starts from its first screen, as at the first start: no history, no
                // team chosen, and no squads or kits built for the last choice.
                stateStack = 0;
                matchTeams[0] = matchTeams[1] = null;
                slots = null;
                ownKitImages = null;
                opponentCategory = ownCategory = ownTeamIndex = opponentIndex = -1;
                gameMode = -1;
                // Until the tutorial is done, quick match offers it (54). Item 28 is the club pick
                // of the league and mode 8 (27 → 39), so it keeps its level.
                if (tutorialDone == 0) {
                    setItemLevel(1, 54);
                }
                layout = 3 + (demoMode ? 1 : 0) + (upSellEnabled ? 2 : 0);
                break;
            case 6:
                loadingStep = 0;
                statusText = null;
                pushState(61);
                // The tutorial's skip item needs the match the prompt (54) held back.
                fromTutorialPrompt = previousScreen == 54;
                if (previousScreen == 26) {
                    loadChallenge();
                }
                break;
            case 11: layout = gameMode == 3 ? 10 : 11; break;
            case 12: layout = gameMode == -1 ? 12 : gameMode == 2 ? 22 : gameMode == 3 ? 21 : 20; break;
            case 14: layout = gameMode == -1 ? 40 : 41; break;
            case 15: layout = 42; lastLevel = 121; break;
            case 16: layout = 44; lastLevel = 210; break;
            case 17: layout = 43; lastLevel = 75; break;
            case 18: case 19: initHelpPage(); break;
            case 20:
                textBoxes = new int[14];
                setupTextBox(0, menuPairs[selectedIndex << 1], 48, 82, 0, false);
                setupTextBox(1, menuPairs[(selectedIndex << 1) + 1], 157, 82, 0, false);
                leftKeyTextId = -1;
                rightKeyTextId = 1;
                break;
            case 21:
                subState = 0;
                findRangeAfter(0);
                leftKeyTextId = -1;
                rightKeyTextId = 1;
                break;
            case 22: case 23:
                // "Yes" on the exit question (24) shows the link page on the way out: 63, not 24,
                // comes after it.
                if (previousScreen == 24) {
                    popState();
                    pushState(63);
                }
                initPlatformLink();
                break;
            case 24:
            case 48:
                layout = 13;
                setItemLevel(11, screenId == 48 ? 5 : linkUrl != null ? 22 : 63);
                titleTextId = screenId == 48 ? 236 : 102;
                statusText = strings[screenId == 48 ? 116 : 103];
                boxHeight = textHeight(statusText) + 10;
                top = 90 + boxHeight + 8;
                break;
            case 25:
                // The player's team that reading a save on 26 set is dropped: "start new" there, or
                // another competition after BACK, starts at the team choice.
                matchTeams[0] = null;
                layout = gameMode > 5 ? 8 : 7;
                break;
            case 26:
                layout = 30;
                // Continue: the free-kick challenge loads its saved run (6, loadChallenge), a
                // competition is read back and goes on from its table.
                setItemLevel(27, gameMode == 3 ? 6 : loadCompetition());
                titleTextId = 100;
                statusText = strings[248];
                break;
            case 27: layout = gameMode == 7 ? 31 : 32; setModeTitle(); break;
            case 28: layout = 35; setModeTitle(); break;
            case 29:
                // drawTopScorers reads the team records (/o) and the player names (/p).
                openResource("/o");
                loadPrimaryData(0, 23010);
                closeStream();
                openResource("/p");
                loadSecondaryData(0, 27514);
                closeStream();
                leftKeyTextId = -1;
                rightKeyTextId = 1;
                sortEntries();
                break;
            case 30: layout = 33; break;
            case 31: layout = 34; lastLevel = 0; break;
            case 32:
                // A new competition (from 39): the draw, saved at once as its round 0. After the
                // trophy of mode 8's first stage (50), or its saved end continued (26), the second
                // stage's draw, its slide strings[99]; back from its table (34) the same stage.
                if (previousScreen != 34) {
                    secondStage = previousScreen != 39;
                    titleTextId = 99;
                }
                currentRound = 0;
                entries = null;
                startCompetition();
                saveCompetition();
                break;
            case 33: case 34: case 35:
                leftKeyTextId = 250;
                rightKeyTextId = 1;
                scrollStart = 0;
                lastLevel = 7;
                scrollEnd = lastLevel;
                break;
            case 36:
                // From the post-match menu the round is played. Its results then show with an empty
                // stack, or, for a player out of the cup, the competition hub follows.
                if (previousScreen == 49) {
                    playRound();
                    stateStack = 0;
                    if (eliminated) {
                        setState(52);
                    }
                }
                initFixtures();
                break;
            case 38: initGridLayout(); break;
            case 39:
                // The category picked on the grid (not a BACK from it): the own team's first, then
                // the opponent's.
                if (previousScreen == 38 && actionState == 0) {
                    if (matchTeams[0] == null) {
                        ownCategory = categoryCells[lastLevel << 1];
                    } else {
                        opponentCategory = categoryCells[lastLevel << 1];
                    }
                } else if (previousScreen == 27 || previousScreen == 30) {
                    // A club competition lists its own pool, as startCompetition draws it: 8 for variant 4.
                    ownCategory = variant == 4 ? 8 : 0;
                }
                initPagedList();
                break;
            case 40: loadKitImages(); break;
            case 41: initPreMatchMenu(); break;
            case 42:
                // Only fire and 5 pick a player here: no left soft key label.
                enterSquadList();
                pickedRow = leftKeyTextId = -1;
                break;
            case 43: enterFormationMenu(); break;
            case 44: enterTeamMenu(); break;
            case 45: enterHalfTimeMenu(); break;
            case 46: enterMatchStats(); break;
            case 47:
                scrollStart = 0;
                scrollEnd = 9;
                leftKeyTextId = -1;
                rightKeyTextId = 1;
                break;
            case 49:
                // "Match result" on 41 gives the match up when too few players are free: 0-3.
                if (previousScreen == 41) {
                    GameState.reset(false);
                    GameState.scores[1] = 3;
                }
                enterPostMatchMenu();
                // Once after each match: unlocks (51).
                if (previousScreen == 46 && actionState == 0) {
                    checkUnlocks();
                }
                break;
            case 50: enterCompetitionWon(); break;
            case 51: enterUnlockNotice(); break;
            case 52:
                // After the last round the competition is over: the champion's trophy (50) shows
                // first, over this hub.
                if (previousScreen == 49) {
                    playRound();
                    stateStack = 0;
                    pushState(5);
                    // Mode 8's first stage won: the trophy, then the second stage's draw (32).
                    if (gameMode == 8 && !seasonOver) {
                        pushState(32);
                        nextState = 50;
                    } else if (!eliminated && (gameMode == 7 || tableOrder[0] == 0)) {
                        setState(50);
                    }
                }
                enterCompetitionEnd();
                break;
            case 54: enterTutorialPrompt(); break;
            case 55: fadeFrame = 24; saveConfig(); break;
            case 56: enterRecordsMenu(); break;
            case 57: enterResetConfirm(); break;
            case 58: initSaveData(); break;
            case 60: initPauseMenu(); break;
            case 61: resetGameFlags(); break;
            case 63:
                App.app.destroyApp(true);
                midlet.notifyDestroyed();
                break;
            case 64: loadDisclaimerText(); break;
            case 65:
                layout = 29;
                updateResumeTarget(23, (byte) 1);
                updateResumeTarget(24, (byte) 2);
                updateResumeTarget(25, (byte) 4);
                break;
            case 66: enterChallengeMenu(); break;
            case 67: enterSquadList(); break;
            case 68: enterStageResult(); break;
            case 69: enterTimeResult(); break;
            case 70: saveRankings(); break;
            case 71: initRetryMenu(); break;
            case 72: case 73: enterRankList(); break;
            case 74: initRestartMenu(); break;
            case 75: enterTrophyCabinet(); break;
            case 76:
                boxHeight = textHeight(strings[92]) + 10;
                leftKeyTextId = 250;
                rightKeyTextId = 1;
                break;
        }
        if (layout != -1) {
            activeLayout = menuLayouts[layout];
            rebuildList(top);
            leftKeyTextId = 250;
            // The start-up prompts and the main menu have no way back.
            rightKeyTextId = screenId > 5 ? 1 : -1;
        }
        if (screenId != 43) {
            showBothArrows = false;
        }
        // Before a match the line-up, tactics and player screens draw the chosen formations.
        if ((screenId == 42 || screenId == 43 || screenId == 67) && GameState.phase == -1) {
            ownFormation = buildFormation(0);
            opponentFormation = buildFormation(1);
        }
    }

    /**
     * Reads the "cnf" record back into the fields buildConfig packs. A record written under
     * another MIDlet-Version keeps the defaults.
     */
    private static final void loadConfig() {
        byte[] data = loadRecordBytes("cnf");
        if (((data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255)
                != midlet.getAppProperty("MIDlet-Version").hashCode()) {
            return;
        }
        languageChosen = data[4];
        settings[10] = data[5];
        settings[4] = data[6] & 1;
        settings[3] = data[6] >> 1 & 1;
        settings[1] = data[6] >> 2 & 3;
        settings[0] = data[6] >> 4 & 15;
        tutorialDone = data[7];
        flags = data[8] & 255;
        savedCompetitions = data[9];
        cupRecordSize = (data[10] & 255) << 8 | data[11] & 255;
        lgRecordSize = (data[12] & 255) << 8 | data[13] & 255;
        mlRecordSize = (data[14] & 255) << 8 | data[15] & 255;
        trophyFlags = (short) ((data[16] & 255) << 8 | data[17] & 255);
        freeKickSaved = data[18];
        if ((flags & 2) != 0) {
            setItemDisabled(77, false);
            setItemDisabled(81, false);
        }
    }

    /**
     * -1 returns to the last pushed id. Any other state pushes screenId, not the new state, so a
     * later -1 comes back to the screen that was showing.
     */
    public static final void setState(int state) {
        if (state == -1) {
            nextState = popState();
            return;
        }
        nextState = state;
        pushState(screenId);
    }

    /**
     * State ids must fit in 7 bits (0..127). A larger id spills into the entry below and corrupts
     * it. The long holds nine full entries, and each further push shifts the oldest out of the
     * top.
     */
    private static final void pushState(int state) {
        stateStack = (stateStack << 7) | state;
    }

    /**
     * The unsigned shift keeps the upper bits zero. Popping an empty stack therefore returns 0
     * rather than a sign-filled value.
     */
    private static final int popState() {
        int state = (int) (stateStack & 127);
        stateStack >>>= 7;
        return state;
    }



    public final void run() {
        this.repaint();
        // wait out the rest of the frame, at least 2 ms
        long delta;
        // The frame lasts 1000 / frameRate ms, so frameRate must be nonzero or this throws
        // ArithmeticException. For example, frameRate 25 gives a 40 ms frame, so if 15 ms have
        // passed since frameStartTime, the sleep is 25 ms.
        if ((delta = (frameStartTime + (1000 / frameRate)) - System.currentTimeMillis()) < 2) {
            delta = 2;
        }
        try {
            Thread.sleep(delta);
        } catch (Exception err) {
        }
        // The timestamp is taken after the sleep, so the 10 ms pause below counts toward the next
        // frame's budget.
        frameStartTime = System.currentTimeMillis();

        try {
            Thread.sleep(10);
        } catch (Exception err) {
        }
    }

    public final void paint(final Graphics g) {
        GameCanvas.graphics = g;
        blinkTick++;
        updateState();
        // This queues run() to follow the paint, and run() calls repaint() again, so each paint
        // schedules the next frame.
        App.display.callSerially(this);

        // The overlay is drawn only on screen 61, after the intro ticks run out, outside phase 16
        // and flag bit 8, and as overlayHint and overlayMode allow.
        if (screenId == 61 && GameState.introTicks <= 0 && GameState.phase != 16
                && (GameState.flags & 8) == 0 && (MenuItem.overlayHint != 24 || MenuItem.overlayMode == 4)) {

            g.setColor(0xFFFFFF);
            // The clip is reset to the full 640x360 area so that an earlier clip cannot cut off
            // the overlay.
            g.setClip(0, 0, 640, 360);
            // Sparks blink on for 8 of every 16 ticks, and only within 4.5 s of lessonStartTime.
            if ((MenuItem.overlayMode == 4 || MenuItem.overlayHint == 22)
                    && (System.currentTimeMillis() - lessonStartTime) < 4500
                    && blinkTick % 16 < 8) {

                final int halfSparkHeight = Images.sparkImage.getHeight() / 2;
                final int halfSparkWidht = Images.sparkImage.getWidth() / 2;

                // Transforms 5, 3 and 6 are the Sprite 90, 180 and 270 degree rotations, and
                // anchor 20 is TOP|LEFT. A 90 or 270 degree turn swaps width and height, which is
                // why half the height centres x here.
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 5, 320 - halfSparkHeight, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 0, 106 - halfSparkWidht, 146 - halfSparkHeight + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 3, 532 - halfSparkWidht, 146 - halfSparkHeight + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 6, 320 - halfSparkHeight, 238 - halfSparkWidht, 20);

                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 0, 106 - Images.sparkSmall.getWidth() / 2, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 5, 532 - Images.sparkSmall.getHeight() / 2, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 3, 532 - Images.sparkSmall.getHeight() / 2, 238 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 6, 106 - Images.sparkSmall.getWidth() / 2, 238 - halfSparkWidht + 15, 20);
            }

            // drawing controller buttons
            if (MenuItem.overlayMode == 4 && GameState.multiPlayer) {
                g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
            } else if ((MenuItem.overlayMode == 3 || MenuItem.overlayMode == 8) && GameState.multiPlayer) {
                g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
            } else if (MenuItem.overlayMode == 0 || MenuItem.overlayMode == 2) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                    g.drawImage(Images.rightImage, 106 - Images.rightImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.overlayMode == 1) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.altImage, 320 - Images.altImage.getWidth() / 2, 284, 20);
                    g.drawImage(Images.leftImage, 106 - Images.leftImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.altImage, 320 - Images.altImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.overlayMode == 9 || MenuItem.overlayMode == 8 || MenuItem.overlayMode == 10) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.overlayMode == 6 || MenuItem.overlayMode == 5) {
                if (GameState.itemCount == 0) {
                    g.drawImage(Images.cancelImage, 106 - Images.cancelImage.getWidth() / 2, 284, 20);
                    if (GameState.multiPlayer) {
                        g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                    }
                }
            } else if (MenuItem.overlayMode == 7) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                }
            }
        }

        try {
            Thread.sleep(10);
        } catch (final Exception ignore) {
        }
    }

    public final void hideNotify() {
        App.pause();

        // Only screens 61 and 6 record the interruption; other screens just pause.
        if (screenId == 61) {
            GameState.suspended = true;
        } else if (screenId == 6) {
            GameState.loadInterrupted = true;
        }
    }

    public final void showNotify() {
        try {
            Thread.sleep(1000);
        } catch (final Exception ignore) {
        }

        App.resume();
        heldKeys = 0x0;
        redrawFlags = -1;
        repaint();
        // serviceRepaints blocks until the pending paint has run, so one frame is drawn before
        // this returns.
        serviceRepaints();
        return;
    }


}
