import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
    private static final int layoutTable[][];
    private static final int colors[];
    private static Image frameImage;
    private static Image iconImage;
    private static Image borderImage;
    public static final int menuIndexes[];
    private static int tickCount;
    private static int loadingBoxHeight;
    private static int loadingTextY;
    private static final String fixedTexts[];
    private static short shortTable[];
    public static final int settings[];
    private static short shortTables[][];
    private static int scrollOffset;
    public static final int keyState[];
    private static int cursorX;
    private static int cursorY;
    private int lastKey = -1;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean demoMode;
    private static String linkUrl;
    private static boolean isSiemens;
    private static String playerName;
    private static Image pictureImage;
    private static Image enemyImage2;
    private static Image bulletImage;
    private static Image buttonsImage;
    private static Image rankImage;
    private static Image VIPImage;
    private static Image gemImage;
    private static Image extraImage2;
    private static Image sandwichImage;
    private static Image backgroundImage2;
    private static Image fontImage;
    private static Image backImage;
    private static Image extraImage;
    private static Image[] frameImages;
    private static Image[] backImages;
    private static Image editImage2;
    private static Image buttonRightImage;
    private static Image barImage;
    private static Image buttonDownImage;
    private static Image cursorImage;
    private static Image arrowImage;
    private static Image cellImage;
    private static Image boxImage;
    public static Image coverImage;
    private static Image panelImage;
    private static Image barImage2;
    private static Image enemyImage;
    private static Image background;
    private static Image overlayImage;
    private static Image shadowImage;
    private static Image chipImage;
    public static byte saveData[];
    public static byte[] bankData;
    private static RecordStore recordStore;
    private static byte difficulty;
    private static byte difficulty3;
    public static String[] strings;
    private static String[] descriptions;
    private static String[] data;
    private static Menu gui;
    public static Menu bgAnimation;
    public static Menu bottomMenu;
    private static Menu dialog;
    public static final byte alphaTable[];
    public static final byte blendTable[];
    private static byte dialogBytes[];
    public static int lineHeight;
    private static int visibleRows;
    private static short menuActions[];
    private static int listTop;
    private static int selectedRow;
    private static int rowOffset;
    private static int rowLimit;
    public static int screenId;
    private static int lastLevel;
    private static String messageText;
    public static int gameMode;
    private static int loadingStep;
    private static String[] textLines;
    private static int rowValues[];
    public static int[][] cardTable;
    private static int playerChoice;
    private static int opponentChoice;
    private static int firstVisibleRow;
    private static int lastVisibleRow;
    private static boolean dirty;
    private static int bgColor;
    private static int markedRow;
    private static int animA[];
    private static int guiState;
    private static int headerY;
    private static int footerY;
    private static int fadeState;
    private static long splashEndTime;
    private static int titleIndex;
    private static int messageHeight;
    public static MenuItem slots[];
    public static int blinkTick;
    private static long elapsedTime;
    public static int currentTrack;

	private static final void drawUnitList(boolean flag)
	{
        if(currentTrack != 0)
		{
            drawTopBar(40, 18, 45);
            drawRowInfo(0, 42, 8, false, false);
            graphics.setColor(0xeeeeee);
            graphics.fillRect(6, 96, 187, 230);
            drawSpinner(16, 187, 83, 328, 8);
            drawInfoBox(550, 99, 84, 74);
            if(flag && markedRow != -1)
				drawPairStats(slots[markedRow], slots[selectedRow]);
            else
				drawPairStats(null, slots[selectedRow]);
            graphics.setColor(0xcccccc);
            graphics.fillRect(571, 238, 41, 86);
            graphics.setColor(0xeeeeee);
            graphics.drawRect(571, 237, 40, 87);
            int i = 240;
            drawLabelBadge(slots[selectedRow].badge, 572, 240);
            int k = 0;
            // The loop always fills exactly 3 slots below the first badge, 21px apart. Set bits
            // among flags 0..7 come first, then grey boxes pad the rest. Example: flags 0b101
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
                    if((j1 = slots[selectedRow].flags & 1 << k) != 0)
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
        for(int k1 = firstVisibleRow; k1 < lastVisibleRow; k1++)
        {
            if(currentTrack != 0)
            {
                int l1 = 0x777777;
                if((k1 & 1) != 0)
                    l1 = 0x444444;
                int i2;
                if(selectedRow != k1)
                {
                    if(flag && markedRow == k1)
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
                    if(flag && (linked = slots[selectedRow].linked) != null)
                    {
                        graphics.setColor(0xeeeeee);
                        graphics.fillRect(105, 60, 142, 21);
                        drawLabelBadge(linked.badge, 106, 61);
                        if(selectedRow < 11)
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
                // The clip plus the shifted x picks 12px-wide frame iconIndex out of a horizontal
                // strip. The clip must be reset to the full 640x360 screen afterwards, or later
                // drawing is cut off.
                graphics.drawImage(arrowImage, 9 - slots[k1].iconIndex * 12, j + 3, 0x14);
                graphics.setClip(0, 0, 640, 360);
                if(dirty)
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
                    drawLabelBadge(animA[k1 * 3 + 2], 24, j);
                else
                    drawLabelBadge(slots[k1].badge, 24, j);
                graphics.setColor(i2);
                graphics.fillRect(64, j, 128, 19);
                drawText(slots[k1].name, 67, j + 9, 6);
            }
            if(flag)
            {
                // status markers; odd codes blink
                int j2;
                byte status;
                if((status = slots[k1].status) == 0)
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
        drawRowInfo(0, 52, 4, false, false);
        drawRowInfo(1, 52, 8, false, false);
        drawText("-", 320, 60, 3);
        // The font is switched for the scores and then restored. Without the restore, all later
        // text would use this font.
        setFont(bottomMenu, blendTable);
        // Scores sit either side of the dash at 320: the first is right-aligned at 310, the second
        // left-aligned at 330.
        drawText(String.valueOf(GameState.scores[0]), 318 - 8, 60, 10);
        drawText(String.valueOf(GameState.scores[1]), 318 + 12, 60, 6 | 4);
        setFont(bgAnimation, alphaTable);
    }

    private static final void drawHeaderBar(String s, int i)
    {
        graphics.setColor(0xcccccc);
        graphics.fillRect(0, i, 640, messageHeight);
        drawFrameBorder(i, i + messageHeight, (byte)0);
        drawLines(s, '|', 320, i + (messageHeight >> 1), 3, -1);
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
            GameState.units[i].setup(i);

        releaseData();
    }

    private static final void drawSplashFade()
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 640, 360);
        // Frames 1..7 blend from white toward colors[] in steps of fadeState/8. Example: a channel
        // of 0 at fadeState 4 gives 255 - (255*4 >> 3) = 128.
        if(++fadeState < 8)
        {
            int i = 0xff - ((0xff - colors[0]) * fadeState >> 3);
            int j = 0xff - ((0xff - colors[1]) * fadeState >> 3);
            int l = 0xff - ((0xff - colors[2]) * fadeState >> 3);
            graphics.setColor(i, j, l);
            graphics.fillRect(243, 163, 162, 34);
            graphics.drawImage(enemyImage2, 243, 163, 0x14);
        } else
        {
            graphics.drawImage(bulletImage, 243, 163, 0x14);
            // This runs exactly once, on the frame fadeState reaches 9. The exit check below waits
            // for fadeState >= 9, so the load always happens before the state changes.
            if(fadeState == 9)
            {
                openResource("/0");
                buildIndex(blendTable, 4742, 52);
                Menu ui = bottomMenu = new Menu(1, GameState.readData(4794, 208), null);
                Image image = GameState.readImage(5002, 2803);
                ui.images[0] = image;
                ui = bottomMenu;
                byte table[] = GameState.readData(7805, 208);
                ui.tables[0] = table;
                bottomMenu.select(0);
                buildIndex(dialogBytes, 8013, 42);
                ui = dialog = new Menu(1, GameState.readData(8055, 168), null);
                image = GameState.readImage(8223, 1991);
                ui.images[0] = image;
                ui = dialog;
                table = GameState.readData(10214, 168);
                ui.tables[0] = table;
                dialog.select(0);
                App.initialize();
                buttonsImage = loadImage(31812, 64985);
                releaseData();
                // These depend on bottomMenu's height, so they must come after bottomMenu is built
                // above.
                headerY = 18 + (bottomMenu.getHeight(0, 0) >> 1);
                footerY = 11 + (bottomMenu.getHeight(0, 0) >> 1);
                openResource("/j");
                editImage2 = loadImage(0, 127);
                buttonRightImage = loadImage(127, 174);
                chipImage = loadImage(301, 190);
                fontImage = loadImage(491, 136);
                backImage = loadImage(627, 177);
                gemImage = loadImage(804, 119);
                extraImage2 = loadImage(923, 154);
                sandwichImage = loadImage(1077, 128);
                backgroundImage2 = loadImage(1205, 156);
                rankImage = loadImage(1361, 101);
                VIPImage = loadImage(1462, 131);
                GameState.pointerImage = loadImage(1593, 189);
                releaseData();
            }
        }

        // Both the splash time and the fade must be done before leaving.
        if(elapsedTime < splashEndTime || fadeState < 9)
            return;
        if(difficulty == 1)
        {
            // The resource name is '1' + settings[10]: settings[10] = 0 gives '1'.
            strings = loadStrings((char)(49 + settings[10]), 368);
            setState(1);
        } else
        {
            setState(0);
        }
    }

    private static final void drawOptionsMenu()
    {
        handleInput();
        stepCommands(false);
        // The background is redrawn only when currentTrack has a bit other than bit 0 set. Values
        // 0 and 1 skip it.
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
        }
        drawSelectedMenu(27 + selectedRow);
        drawItemList(null);
        drawHints();
    }

    private static final void drawConfirmMenu()
    {
        handleInput();
        stepCommands(true);
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
            drawSelectedMenu(75);
			drawLines( strings[74], '|', 320, 260, 17, -1 );
            drawItemList(null);

        } else
        {
            drawItemList(null);
        }
        drawHints();
    }

    private static final void drawHelpMenu()
    {
        handleInput();
        stepCommands(true);
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0xffffff, 0xbbbbbb);
            drawSelectedMenu(290);
            drawItemList(null);

        } else
        {
            drawItemList(null);
        }
        drawHints();
    }

    private static final void drawTitleLogo()
    {
        graphics.drawImage(buttonsImage, 320, 180, 3);
		if ( demoMode ) {
			drawText( strings[ 118 ], 10, 10, 20 );
		}
        // The prompt blinks 8 ticks on and 8 ticks off.
        if(blinkTick % 16 < 8)
            drawLines( strings[ 272 ], '|', 320, 146, 3, -1 );
        if(keyState[ 4 ] != 0)
            setState(5);
    }

    private static final void drawLinkScreen()
    {
        handleInput();
        if(linkUrl != null && guiState == 0 && menuActions[selectedRow] == 0)
        {
            try
            {
                App.suspend();
                midlet.platformRequest(linkUrl);
            }
            catch(Throwable ignored) { }
            setState(63);
        } else
        if(isSiemens && playerName != null && guiState == 0 && menuActions[selectedRow] == 7)
        {
            try
            {
                App.suspend();
                midlet.platformRequest(playerName);
            }
            catch(Throwable ignored)
            {
            }
            setState(63);
        } else
        {
            stepCommands(true);
        }
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawMenuPanel(236, headerY);
            drawInfoPanel();
        }
		drawItemList(null);
        drawHints();
    }

    // runs one loading step per call and draws the progress bar
    private static final void drawLoadingScreen()
    {
        new StringBuffer().append("sGameStateDisplayMenuLoadingExecute, step: ").append(loadingStep).toString();
        drawGradient(0, 0x667788);
        switch(loadingStep)
        {
        case 0:
            initCards();
        break;

        case 1:
            // These references are cleared before releaseImages so that the System.gc at the end
            // of this call can reclaim them.
            extraImage = null;
            buttonDownImage = null;
            boxImage = null;
            pictureImage = null;
            barImage2 = null;
            enemyImage = null;
            cellImage = null;
            background = null;
            frameImages = null;
            backImages = null;
            menuActions = null;
            rowValues = null;
            textLines = null;
            descriptions = null;
            data = null;
            releaseImages();
        break;

        case 2:
            GameState.buildLevel();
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

        case 6:
            GameState.setupStats();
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
            int i = (cardTable[0][4] >> (playerChoice << 2) & 7) * 6;
            int j;
            // If both sides would get the same colour pair, the opponent takes the field of its
            // other choice. This relies on opponentChoice being 0 or 1.
            if((j = (cardTable[1][4] >> (opponentChoice << 2) & 7) * 6) == i)
                j = (cardTable[1][4] >> (1 - opponentChoice << 2) & 7) * 6;
            // This reads 48 bytes, which is 8 pairs of 6 bytes, so field values 0..7 all stay in
            // range.
            loadSecondaryData(19749, 3 * 2 * 8);
            // Three bytes are masked and packed as 0xRRGGBB.
            GameState.teamColors[0] = (bankData[i] & 0xff) << 16 | (bankData[i + 1] & 0xff) << 8 | bankData[i + 2] & 0xff;
            GameState.teamColors[1] = (bankData[i + 3] & 0xff) << 16 | (bankData[i + 4] & 0xff) << 8 | bankData[i + 5] & 0xff;
            GameState.teamColors[2] = (bankData[j] & 0xff) << 16 | (bankData[j + 1] & 0xff) << 8 | bankData[j + 2] & 0xff;
            GameState.teamColors[3] = (bankData[j + 3] & 0xff) << 16 | (bankData[j + 4] & 0xff) << 8 | bankData[j + 5] & 0xff;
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
            i = cardTable[0][0] + 1 + playerChoice * 33;
            j = cardTable[1][0] + 1 + opponentChoice * 33;
            // Each branch reads the two blocks and the 45-byte secondary data in an order set by
            // which card value and which index is lower. When i equals j, the block is read once
            // and copied.
            if(cardTable[0][0] == cardTable[1][0])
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
                loadSecondaryData(cardTable[0][0] + 67, 45);
            } else
            if(cardTable[0][0] > cardTable[1][0])
            {
                System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
                System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                loadSecondaryData(cardTable[0][0] + 67, 45);
            } else
            {
                System.arraycopy(readBytes(i, 33), 0, teamBytes, 0, 33);
                loadSecondaryData(cardTable[0][0] + 67, 45);
                System.arraycopy(readBytes(j, 33), 0, teamBytes, 33, 33);
            }
            closeStream();
            openResource("/q");
            // Only the first 9 bytes of each team block go into the palette, at 0..8 and 9..17.
            System.arraycopy(teamBytes, 0, Images.palette, 0, 11 - 2);
            System.arraycopy(teamBytes, 33, Images.palette, 11 - 2, 11 - 2);
            bankData = teamBytes;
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
		// Each menuIndexes entry colours one 1px line, so the bar height equals the array length.
		for(int iterator = 0; iterator < menuIndexes.length; iterator++)
        {
            graphics.setColor(menuIndexes[iterator]);
            graphics.fillRect(232, k++, l, 1);
        }

	    if(null != messageText)
	    {
		    drawLines(messageText, '|', 320, loadingTextY, 17, -1);
	    }
    }

    private static final void drawResultScreen()
    {
        handleInput();
        // A guiState of 0 leaves at once, to 27 when gameMode is above 5 and to 38 otherwise.
        if(guiState == 0)
        {
            if(gameMode > 5)
                setState(27);
            else
                setState(38);
        } else
        {
            stepCommands(false);
        }
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawMenuPanel(131, headerY);
            drawInfoPanel();
            if(gameMode <= 5)
            {
                int i = listTop + visibleRows * 22 + 6;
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
        drawHints();
    }

    private static final void drawSelectScreen()
    {
        handleInput();
        stepCommands(true);
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawMenuPanel(61, headerY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawMessageScreen()
    {
        handleInput();
        stepCommands(true);
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawMenuPanel(titleIndex, headerY);
        }
        if(currentTrack != 0)
        {
            String s;
            if(menuActions[selectedRow] == 27)
                s = messageText;
            else
            if(gameMode == 3)
                s = strings[36];
            else
                s = strings[247];
            // The box height is recomputed every frame from the chosen text, plus 10px of padding.
            messageHeight = textHeight(s) + 10;
            graphics.setColor(0x777777);
            graphics.fillRect(0, 170, 640, messageHeight);
            drawLines(s, '|', 320, 175, 17, -1);
            drawDivider(167);
            drawDivider(170 + messageHeight);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawSimpleScreen()
    {
        handleInput();
        stepCommands(true);
        if((currentTrack & ~1) != 0)
        {
            drawGradient(0, 0x667788);
            drawMenuPanel(titleIndex, headerY);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawProgressScreen()
    {
        handleInput();
        stepCommands(true);
        if(currentTrack != 0)
        {
            drawGradient(0, 0x667788);
            if(menuActions[selectedRow] == 34)
            {
                // The width grows by 11 to 99 when action 34 is selected and shrinks by 23
                // otherwise. It can fall below 0, e.g. 7 becomes -16, and nothing is drawn then.
                if(lastLevel < 94)
                    lastLevel += 11;
            } else
            if(lastLevel > 0)
                lastLevel -= 23;
            if(lastLevel >= 94)
                graphics.drawImage(enemyImage, 640 / 2, 120 * 2 + 64, 0x21);
            else
            if(lastLevel > 0)
            {
                // image squeezed horizontally to the current width
                int i = 640 - lastLevel >> 1;
                int j = lastLevel;
                while(j-- > 0) 
                    graphics.drawRegion(enemyImage, (j * 94) / lastLevel, 0, 1, 94, 0, i + j, 120 * 2 + 64, 0x24);
            }
            if(screenId != 31 && screenId != 30)
                drawMenuPanel(282, headerY);
            else
            {
				drawMenuPanel(280, headerY);
			}
        }
        drawItemList(null);
        drawHints();
    }
}
