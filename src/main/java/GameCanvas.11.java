import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen handlers share static state. Most of them read input first, act on actionState, repaint
 * only when currentTrack is nonzero, and draw hints last.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] grid;
    private static Image logoImage;
    private static Image iconImage2;
    private static Image arrowImage2;
    private static int pendingAction;
    private static final String[] creditNames;
    private static final String[] labels;
    private static final int[] labelIndices;
    private static final int frameStep;
    private static short[] shortTable;
    public static final int[] settings;
    private static short[][] animSequences;
    private static int fadeStep;
    public static final int[] keyState;
    private static int lastRow;
    private static boolean screenNeedsRedraw;
    private int lastKey2 = -1;
    private static int currentLevel2;
    public static Graphics graphics;
    private static Image fontImage;
    private static Image iconImage3;
    private static Image buttonRightImage;
    public static Image coverImage;
    public static Image boardImage;
    public static Image cardB;
    private static Image footerImage;
    private static InputStream resourceStream;
    public static byte[] saveData;
    private static short abilityFlags;
    private static byte difficulty3;
    private static byte cameraMode;
    private static final int[] ballColors;
    public static String[] strings;
    public static Menu currentPanel;
    private static Menu dialog;
    public static final byte[] alphaTable;
    private static byte[] dialogBytes;
    public static int lineHeight;
    private static int savedSelection;
    private static int itemCount;
    private static short[] commandTable;
    private static int listTop;
    private static int selectedIndex;
    // Stack of 7-bit state ids packed into one long.
    private static long startTime;
    private static int menuCode;
    public static int screenId;
    private static int currentState;
    private static int headerIconIndex;
    private static String statusText;
    public static int difficulty4;
    private static int lastDifficulty;
    private static int activeSlot;
    private static int activeSlotB;
    private static int hintCount;
    public static int[][] cardTable;
    private static int scrollStart;
    private static int scrollEnd;
    private static boolean hasSaveGame;
    private static int bgColor;
    private static int pageIndex2;
    public static int hudValue;
    private static int[] animA;
    private static int actionState;
    private static int headerY;
    private static int footerY;
    private static int fadeFrame;
    private static int boxHeight;
    private static boolean resumeAvailable;
    public static int defaultSpeed;
    public static int countdown;
    public static MenuItem[] slots;
    /**
     * Five rows of three ints, as [name id, card id, score]. Name id 5 marks the player's own
     * entry.
     */
    private static int[] rankTable;
    /**
     * Row index of the newly inserted ranking, highlighted in drawRankList. -1 means no highlight.
     */
    private static int bounceTimer;
    public static int blinkTick;
    private static int baseSlide;
    public static int currentTrack;

    private static final void buildSettingsMenu() {
        commandTable = animSequences[38];
        if (cameraMode == (byte) 1) {
            setItemLevel(38, 26);
        } else {
            setItemLevel(38, 38);
        }
        rebuildList(90);
        if (selectedIndex < itemCount) {
            boxHeight = textHeight(statusText = strings[labelIndices[12 + (selectedIndex << 1)]]) + 10;
        }
        defaultSpeed = 1;
    }

    private static final void drawPromptScreen() {
        handleInput();
        stepCommands(true);
        // labelIndices holds two entries per item from offset 12, and the description is at the
        // even one. For example, item 3 reads labelIndices[18].
        if ((keyState[4] & 33283) != 0 && selectedIndex < itemCount) {
            boxHeight = textHeight(statusText = strings[labelIndices[12 + (selectedIndex << 1)]]) + 10;
            // Sets a bit above bit 0 so the redraw test below passes this frame and the new
            // description box is painted.
            currentTrack |= 32;
        }
        // Bit 0 alone does not trigger a full repaint of the background and panels.
        if ((currentTrack & -2) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(8, headerY);
            drawInfoPanel();
            if (selectedIndex < itemCount) {
                graphics.setColor(13421772);
                graphics.fillRect(0, 200, 640, boxHeight);
                drawFrameBorder(200, 200 + boxHeight, (byte) 0);
                drawLines(statusText, '|', 320, 200 + (boxHeight >> 1), 3, -1);
            }
        }
        drawItemList((String[]) null);
        drawHints();
    }

    private static final void resetSession() {
        screenNeedsRedraw = true;
        if (GameState.phase != -1) {
            selectedIndex = GameState.activeIndex;
            loadLevel(true);
        } else {
            selectedIndex = 0;
            loadResources();
        }
        countdown = 250;
        defaultSpeed = 1;
        // Shows list rows 0 to 12.
        scrollStart = 0;
        scrollEnd = 12;
        bgColor = 14483473;
        hasSaveGame = false;
    }

    private static final void updateSelection() {
        handleInput();
        // Backing out from the roster (phase -1) releases slot, card and board references before
        // gc, so their images can be reclaimed.
        if ((keyState[4] & 64) != 0) {
            if (GameState.phase == -1) {
                slots = null;
                activeSlot = -1;
                activeSlotB = -1;
                cardTable[1] = null;
                cardTable[0] = null;
                cardB = null;
                boardImage = null;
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
                        pageIndex2 = 0;
                    } else {
                        pageIndex2 = 10;
                    }
                    swapCards(pageIndex2, selectedIndex);
                    GameState.activeIndex = pageIndex2;
                } else {
                    GameState.activeIndex = selectedIndex;
                }
                setState(11);
                return;
            }
            if (selectedIndex >= 11) {
                if (selectedIndex == 11) {
                    pageIndex2 = 0;
                } else {
                    pageIndex2 = 10;
                }
                MenuItem target = slots[pageIndex2];
                target.linked = slots[selectedIndex];
                GameState.applyItem(target);
                GameState.activeIndex = pageIndex2;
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
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(281, footerY);
        }
        drawUnitList(false);
        drawCellGrid(animA, 53, 68, 1 << selectedIndex, false);
        drawHints();
    }

    private static final void resetToStart() {
        loadLevel(true);
        countdown = 250;
        defaultSpeed = -1;
        GameState.restart();
        // -1 clears any ranking highlight.
        bounceTimer = -1;
        cameraMode = (byte) 0;
        saveConfig();
    }

    private static final void drawStatsScreen() {
        handleInput();
        if (actionState == 0) {
            if (GameState.stage >= GameState.stageCount - 1) {
                reset(true);
                initTables(false);
                setState(72);
                // The score qualifies only if it beats the fifth row's score (rankTable[14]),
                // which saveRankings relies on to insert above that row.
                if (GameState.totalScore > rankTable[14]) {
                    // Pushes are undone last-in first-out. State 70 runs now, -1 then leads to 55
                    // and after that to 72, and the screenId pushed by setState(72) sits below
                    // both.
                    pushState(currentState);
                    pushState(55);
                    currentState = 70;
                }
                rankTable = null;
            } else {
                setState(-1);
            }
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(15, headerY);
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
            drawText(Integer.toString(GameState.distancePoints), 285, 99, 24);
            int ct2 = 99 + lineHeight + 4;
            drawText(strings[13], 20, ct2, 20);
            // angle is scaled so 64 units span 90 degrees and the display counts from 90 down,
            // e.g. angle 32 shows 45°.
            drawText(new StringBuffer().append(Integer.toString(90 - ((GameState.angle * 90) / 64))).append('\u00b0').toString(), 170, ct2, 20);
            drawText(Integer.toString(GameState.anglePoints), 285, ct2, 24);
            int ct3 = ct2 + (lineHeight + 4);
            drawText(strings[44], 20, ct3, 20);
            drawText(GameState.formattedTime(), 170, ct3, 20);
            drawText(Integer.toString(GameState.timePoints), 285, ct3, 24);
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
            drawText(new StringBuffer().append('#').append(Integer.toString(GameState.rank)).toString(), 170, ct4, 20);
            drawText(new StringBuffer().append("/ ").append(Integer.toString(GameState.rank)).toString(), 245, ct4, 20);
            drawText(Integer.toString(GameState.rankPoints), 285, ct4, 24);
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
            drawText(Integer.toString(GameState.bonusPoints), 285, (ct5 + ((lineHeight + 4) >> 1)), 24);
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
            drawText(Integer.toString(GameState.finalScore), 285, ct9, 24);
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
        drawHints();
    }

    private static final void resetCountdown() {
        reset(true);
        countdown = 250;
        defaultSpeed = -1;
        bounceTimer = -1;
    }

    private static final void drawResultScreen2() {
        handleInput();
        if (actionState == 0) {
            // results[0] of 0 means no clear. That leads to state 71 without touching the
            // rankings.
            if (GameState.results[0] == 0) {
                setState(71);
            } else {
                setState(73);
                initTables(true);
                // A lower clear time is better, so it qualifies when it is under the fifth row's
                // time (rankTable[14]).
                if (GameState.clearTime < rankTable[14]) {
                    pushState(currentState);
                    pushState(55);
                    currentState = 70;
                }
                rankTable = null;
            }
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawBand(0, 180, 6);
            drawMenuPanel(130, headerY);
            if (GameState.results[0] == 0) {
                setFont(dialog, dialogBytes);
                drawText(strings[11], 320, 175, 33);
                setFont(currentPanel, alphaTable);
                drawLines(strings[9], '|', 320, 179, 17, -1);
            } else {
                setFont(dialog, dialogBytes);
                drawText(strings[353], 320, 175, 33);
                setFont(currentPanel, alphaTable);
                drawText(GameState.formattedTime(), 320, 179, 17);
            }
        }
        drawHints();
    }

    private static final void saveRankings() {
        int score;
        if (difficulty4 == 4) {
            initTables(true);
            score = GameState.clearTime;
        } else {
            initTables(false);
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
            if ((difficulty4 == 4 && score > loopScore) || (difficulty4 == 3 && score < loopScore)) {
                break;
            }
            rankTable[slot + 3] = rankTable[slot];
            rankTable[slot + 3 + 1] = rankTable[slot + 1];
            rankTable[slot + 3 + 2] = loopScore;
            slot -= 3;
        }
        rankTable[slot + 3] = 5;
        rankTable[slot + 3 + 1] = cardTable[0][0];
        rankTable[slot + 3 + 2] = score;
        // Converts the int offset to a row number, e.g. slot 3 gives offset 6, which is row 2.
        bounceTimer = (slot + 3) / 3;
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
        if (difficulty4 == 4) {
            saveRecord("fgc", saveBytes, 25);
            headerIconIndex = 130;
        } else {
            saveRecord("fkc", saveBytes, 25);
            headerIconIndex = 26;
        }
        rankTable = null;
        countdown = 250;
        defaultSpeed = -1;
    }

    private static final void drawRankingScreen() {
        handleInput();
        if (actionState == 0) {
            setState(-1);
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(headerIconIndex, headerY);
            drawBand(0, 180, 6);
            setFont(dialog, dialogBytes);
            drawText(strings[73], 320, 175, 33);
            setFont(currentPanel, alphaTable);
            String scoreText = new StringBuffer().append(strings[24]).append('|').toString();
            if (difficulty4 == 4) {
                scoreText = new StringBuffer().append(scoreText).append(GameState.formattedTime()).toString();
            } else {
                scoreText = new StringBuffer().append(scoreText).append(Integer.toString(GameState.totalScore)).append(' ').append(strings[25]).toString();
            }
            drawLines(scoreText, '|', 320, 179, 17, -1);
        }
        drawHints();
    }

    private static final void initCursorMenu() {
        commandTable = animSequences[39];
        if (difficulty4 == 3) {
            setItemLevel(62, 11);
            commandTable[2] = 80;
            headerIconIndex = 128;
        } else {
            setItemLevel(62, 41);
            commandTable[2] = 81;
            headerIconIndex = 130;
        }
        rebuildList(90);
        defaultSpeed = -1;
    }

    private static final void drawCurrentMenu() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & -2) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(headerIconIndex, headerY);
        }
        drawItemList((String[]) null);
        drawHints();
    }

    private static final void loadProgress() {
        if (screenId == 73) {
            headerIconIndex = 130;
            initTables(true);
        } else {
            headerIconIndex = 29;
            initTables(false);
        }
        // resourceStream is a single shared field, so each resource must be closed before the next
        // one is opened.
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        openResource("/p");
        loadSecondaryData(0, 27514);
        closeStream();
        // Coming from menu 56 or 71 disables the auto-advance countdown, which otherwise runs for
        // 250.
        if (menuCode == 56 || menuCode == 71) {
            bounceTimer = -1;
            countdown = -1;
            defaultSpeed = 1;
        } else {
            countdown = 250;
            defaultSpeed = -1;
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
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(headerIconIndex, headerY);
            int y = 90;
            drawDivider(87);
            for (int i = 0; i < 5; i++) {
                String name;
                String score;
                int textColor = 13421772;
                int bgColor2 = 7829367;
                int time = rankTable[i * 3];
                // Name id 5 marks the player's entry. Other ids index creditNames in time mode and
                // labels otherwise.
                if (time == 5) {
                    name = strings[45];
                } else if (screenId == 73) {
                    name = creditNames[time];
                } else {
                    name = labels[time];
                }
                if (screenId == 73) {
                    score = GameState.formatTime(rankTable[(i * 3) + 2]);
                } else {
                    score = new StringBuffer().append(Integer.toString(rankTable[(i * 3) + 2])).append(' ').append(strings[25]).toString();
                }
                if (i == bounceTimer) {
                    textColor = 12312029;
                    bgColor2 = 6723993;
                }
                // The card id indexes saveData, read as unsigned 0..255.
                y = drawRow(y, i + 1, saveData[rankTable[(i * 3) + 1]] & 0xff, name, score, textColor, bgColor2);
            }
            drawDivider(y - 1);
        }
        drawHints();
    }

    private static final void initLabelMenu() {
        commandTable = animSequences[13];
        if (difficulty4 == 3) {
            setItemLevel(11, 11);
        } else {
            setItemLevel(11, 41);
        }
        boxHeight = textHeight(strings[41]) + 10;
        // Shifts the list down by half the header box plus a margin, leaving room for the header
        // drawn at listTop - boxHeight - 5.
        rebuildList(-1);
        listTop += (boxHeight + 8) >> 1;
        defaultSpeed = 1;
    }

    private static final void drawLabelMenu() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & -2) != 0) {
            GameState.render();
            drawSelectedMenu(42);
            drawHeaderBar(strings[41], (listTop - boxHeight) - 5);
        }
        drawItemList((String[]) null);
        drawHints();
    }

    private static final void initMainMenu() {
        // Keeps blinkTick so that cancelling in mode 4 restores it in handleMenuSelect.
        if (difficulty4 == 4 && menuCode == 61) {
            savedSelection = blinkTick;
        }
        boxHeight = 0;
        if (difficulty4 == 2 || difficulty4 == 5) {
            if (difficulty4 == 5 || !resumeAvailable) {
                commandTable = animSequences[16];
            } else {
                commandTable = animSequences[17];
            }
        } else {
            if (difficulty4 == 3 || difficulty4 == 4) {
                if (difficulty4 == 3) {
                    commandTable = animSequences[18];
                    setItemChecked(78, GameState.progress > 2);
                } else {
                    commandTable = animSequences[19];
                }
            } else {
                commandTable = animSequences[15];
            }
            // Item 53 is flagged only when no replay is recorded.
            if (GameState.replayLength > 0 && GameState.replayData != null) {
                setItemChecked(53, false);
            } else {
                setItemChecked(53, true);
            }
        }
        if (difficulty4 == 3 || difficulty4 == 5 || difficulty4 == 4) {
            setItemId(52, 43);
        } else if (difficulty4 == 2) {
            setItemId(52, 277);
        } else {
            setItemId(52, 276);
        }
        rebuildList(-1);
        defaultSpeed = 1;
        baseSlide = 16;
        fadeFrame = 0;
    }

    private static final void updateResultMenu() {
        if (difficulty4 == 3) {
            if (fadeFrame > 0) {
                fadeFrame--;
            } else {
                defaultSpeed = 1;
            }
        }
        // Input and commands are processed only after the notice has finished.
        if (fadeFrame == 0) {
            handleInput();
            if (actionState == 0 && commandTable[selectedIndex] == 82) {
                // Shows the saved notice for 24 frames. While fadeFrame is above zero, input is
                // ignored, and only mode 3 counts it down.
                fadeFrame = 24;
                actionState = -1;
                defaultSpeed = -1;
                countdown = -1;
                // A 9-byte resume record. totalScore and the card id are 16-bit big-endian; the
                // other fields keep only their low byte.
                byte[] saveBytes = new byte[9];
                saveBytes[0] = (byte) GameState.stage;
                saveBytes[1] = (byte) GameState.rank;
                saveBytes[2] = (byte) (GameState.totalScore >> 8);
                saveBytes[3] = (byte) GameState.totalScore;
                saveBytes[4] = (byte) hintCount;
                saveBytes[5] = (byte) (cardTable[0][0] >> 8);
                saveBytes[6] = (byte) cardTable[0][0];
                saveBytes[7] = (byte) GameState.activeCharacter.kind;
                saveBytes[8] = (byte) settings[1];
                saveRecord("fkcp", saveBytes, 9);
                cameraMode = (byte) 1;
                saveConfig();
            } else {
                stepCommands(true);
            }
        }
        if ((currentTrack & -2) != 0) {
            GameState.render();
            drawSelectedMenu(258);
        }
        drawItemList((String[]) null);
        if (fadeFrame > 0) {
            graphics.setColor(13421772);
            graphics.fillRect(0, 165, 640, 30);
            drawFrameBorder(165, 195, (byte) 0);
            drawLines(strings[88], '|', 320, 180, 3, -1);
        }
        drawHints();
    }

    private static final void handleMenuSelect() {
        if (actionState == 1) {
            if (difficulty4 == 3 && GameState.selectionChanged) {
                GameState.startRound(11);
                GameState.selectionChanged = false;
                return;
            } else if (difficulty4 == 4) {
                blinkTick = savedSelection;
                return;
            } else if (commandTable[selectedIndex] == 55) {
                // Order matters: the stage loads, the game restarts, every character's scale is
                // reset, and only then does the round start.
                difficulty4 = lastDifficulty;
                difficulty3 = (byte) 1;
                setItemLevel(1, 6);
                setItemLevel(28, 6);
                saveConfig();
                GameState.loadStage(0);
                GameState.restartGame(true, false);
                int i = GameState.characters.length;
                while (i-- > 0) {
                    GameState.characters[i].scale = 65536;
                }
                GameState.startRound(0);
                return;
            } else if (difficulty4 == 2) {
                GameState.restartGame(false, true);
                return;
            } else {
                return;
            }
        }
        if (commandTable[selectedIndex] == 53) {
            GameState.applyOption(false);
        }
    }

    private static final void resetGameFlags() {
        startTime = 0;
        baseSlide = 16;
        // A pause request is taken once. It moves to pausePending and is cleared, so it does not
        // fire again next frame.
        GameState.pausePending = GameState.pauseRequested;
        GameState.pauseRequested = false;
        // Auto mode is on when settings[4] is 0.
        GameState.autoMode = settings[4] == 0;
        // Modes 2 and 5 skip the indicator update.
        if (difficulty4 == 2 || difficulty4 == 5) {
            return;
        }
        if (GameState.phase == 0 || GameState.phase == 16) {
            App.setIndicator(6, true);
        } else if (GameState.subPhase == 3 && 0 != (GameState.flags & 12)) {
            App.setIndicator(6, false);
        }
    }

    private static final void updateTransitionState() {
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

    private static final void handlePause() {
        // While finished, the last frame is only rendered. Otherwise the pause screen returns to
        // the previous state.
        if (GameState.finished) {
            GameState.render();
        } else {
            setState(-1);
        }
    }

    private static final void loadDisclaimerText() {
        openResource("/0");
        buildIndex(alphaTable, 1010, 124);
        currentPanel = new Menu(1, GameState.readBytes(1134, 496), null);
        currentPanel.images[0] = GameState.readImage(1630, 2664);
        currentPanel.data[0] = GameState.readBytes(4294, 448);
        currentPanel.prepare(0);
        setFont(currentPanel, alphaTable);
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
        if (currentTrack != 0) {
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
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(118, headerY);
            drawHeaderBar(strings[92], 180 - (boxHeight >> 1));
        }
        drawHints();
    }

    /**
     * -1 returns to the last pushed id. Any other state pushes screenId, not the new state, so a
     * later -1 comes back to the screen that was showing.
     */
    public static final void setState(int state) {
        if (state == -1) {
            currentState = popState();
            return;
        }
        currentState = state;
        pushState(screenId);
    }

    /**
     * State ids must fit in 7 bits (0..127). A larger id spills into the entry below and corrupts
     * it. The long holds nine full entries, and each further push shifts the oldest out of the
     * top.
     */
    private static final void pushState(int state) {
        startTime = (startTime << 7) | state;
    }

    /**
     * The unsigned shift keeps the upper bits zero. Popping an empty stack therefore returns 0
     * rather than a sign-filled value.
     */
    private static final int popState() {
        int state = (int) (startTime & 127);
        startTime >>>= 7;
        return state;
    }
}
