import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] grid;

    private static Image backgroundImage;
    private static Image logoImage;
    private static Image iconImage2;
    private static int pendingAction;
    private static final String[] labels;
    public static final int[] settings;
    private static short[][] animSequences;
    private static final int[] tabTextIds;
    public static final int[] keyState;
    private static int lastLevel;
    private static int lastRow;
    private static boolean confirmed;
    private static boolean paused;
    private int lastKey2 = -1;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static boolean demoMode;
    private static String linkUrl;
    private static boolean demoType;
    private static Image iconImage3;
    private static Image[] frameImages;
    private static Image buttonRightImage;
    private static Image barImage;
    private static Image buttonDownImage;
    public static Image boardImage;
    public static Image cardB;
    private static Image background;
    public static byte[] saveData;
    private static int flags;
    private static short abilityFlags;
    private static byte cameraMode;
    private static String errorText;
    private static int[] entityIds;
    public static String[] strings;
    public static Menu currentPanel;
    private static Menu dialog;
    public static final byte[] alphaTable;
    private static byte[] dialogBytes;
    public static int lineHeight;
    private static int currentLevel;
    private static int bitMask;
    private static byte[] bonusFlags;
    private static boolean flagA;
    private static boolean bonusMode;
    private static boolean flagD;
    public static int errorCount;
    private static short[] activeLayout;
    private static int selectedIndex;
    private static int scrollOffset;
    private static int frameStep;
    private static int lastLevel2;
    public static int difficulty4;
    private static int savedDifficulty;
    private static int subState;
    public static int[][] cardTable;
    private static int scrollStart;
    private static int scrollEnd;
    private static int bgColor;
    private static int pageIndex2;
    public static int lastTotal;
    public static byte[] codes;
    public static byte[] codeTable;
    private static int[] animA;
    private static int[] animB;
    private static int actionState;
    private static int headerY;
    private static int footerY;
    private static int fadeFrame;
    private static int delayFrames;
    private static int textWidth;
    public static int cameraX;
    public static int cameraY;
    public static int defaultSpeed;
    public static int countdown;
    public static MenuItem[] slots;
    private static int bounceTimer;
    private static int dashTimer;
    private static int jumpTimer;
    private static int fallSpeed;
    private static int gravityStep;
    private static int baseSlide;
    public static int currentTrack;

    private static final void updateSlotPairing() {
        handleInput();
        if ((keyState[4] & 0x40) != 0) {
            setState(-1);
        } else if ((keyState[4] & 0x1010) == 0 && !confirmed) {
            moveCursor();
        } else {
            if (pageIndex2 == -1) {
                // first slot picked
                pageIndex2 = selectedIndex;
                bgColor = 8960972;
            } else {
                if (pageIndex2 != selectedIndex) {
                    // both slots on the same side of index 11: swap them
                    if ((pageIndex2 < 11) ^ (selectedIndex >= 11)) {
                        swapSlots(pageIndex2, selectedIndex);
                    } else {
                        MenuItem first;
                        MenuItem second;
                        // Otherwise exactly one index is below 11, and first is always that one.
                        if (pageIndex2 < 11) {
                            first = slots[pageIndex2];
                            second = slots[selectedIndex];
                        } else {
                            first = slots[selectedIndex];
                            second = slots[pageIndex2];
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
                            swapSlots(pageIndex2, selectedIndex);
                        } else if (first.partner != null) {
                            // unlink an existing pair
                            if (second.partner != first) {
                                return;
                            }
                            first.pairRole = 0;
                            first.partner = null;
                            second.pairRole = 0;
                            second.partner = null;
                            lastTotal--;
                        } else {
                            // link a new pair, at most three at a time
                            if (second.partner != null || lastTotal >= 3) {
                                return;
                            }
                            // The slot below 11 gets role 2 and the other role 1. A second that
                            // already has role 2 is refused above.
                            first.pairRole = 2;
                            first.partner = second;
                            second.pairRole = 1;
                            second.partner = first;
                            lastTotal++;
                        }
                    }
                }
                pageIndex2 = -1;
                bgColor = 14483473;
            }
            confirmed = false;
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(47, footerY);
        }
        drawRoster(true);
        // With no pending pick, pageIndex2 is -1 and Java masks the shift count to 31, so the mask
        // sets bit 31.
        drawCellGrid(animA, 53, 68, 1 << selectedIndex | 1 << pageIndex2, false);
        drawHints();
    }

    private static final void enterCodeMenu() {
        // cardTable[0][2] packs the code menu state. Bit 12 marks row 0 as chosen, bits 8-11 hold
        // its code, bits 6-7 its variant, bits 2-5 a code row index and bits 0-1 that row's
        // variant. For example, 0x14 gives row 5 and selects list row 6.
        int value = cardTable[0][2];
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
            activeLayout[base + 2] = (short) codeTable[i];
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
        entityIds = new int[7];
        entityIds[0] = row + 106;
        entityIds[1] = 323;
        entityIds[2] = 162;
        entityIds[3] = 20;
        entityIds[4] = textHeight(strings[entityIds[0]]);
        entityIds[5] = 162;
        entityIds[6] = 126;
        fadeFrame = 40;
        countdown = -1;
        defaultSpeed = 1;
        paused = true;
    }

    private static final void updateLevelMenu() {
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
                cardTable[0][2] = cardTable[0][2] & ~3 | count;
                animA = buildAnimFrames(0);
                activeLayout[rowBase + 3] = (short) count;
            } else {
                updateScroll(0);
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
            cardTable[0][2] &= 0xfc0;
            if (selectedIndex == 0) {
                cardTable[0][2] |= 0x1000;
            } else {
                cardTable[0][2] |= code << 2;
            }
            animA = buildAnimFrames(0);
            // For row 0 the code comes from bits 8-11, so the text id matches the one set in
            // enterCodeMenu.
            entityIds[0] = code + 106;
            entityIds[2] = 162;
            entityIds[4] = textHeight(strings[entityIds[0]]);
            fadeFrame = 40;
        }
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(46, footerY);
            drawTopBar(40, 18, 45);
            drawRowInfo(0, 42, 4, false, false);
            drawRowInfo(1, 42, 8, false, false);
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
        if (currentTrack != 0) {
            drawCellGrid(animA, 62, 91, 0, false);
            drawCellGrid(animB, 578, 91, 0, true);
            drawSpinner(11, 320, 123, 312, 1);
        }
        graphics.setColor(2236962);
        graphics.fillRect(322, 161, 316, 128);
        wrapEntry(0);
        drawHints();
    }

    private static final void enterResultScreen() {
        if (frameStep == 60) {
            loadLevel(true);
        }
        activeLayout = animSequences[23];
        rebuildList(90);
        defaultSpeed = 1;
    }

    private static final void updateOptions() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(105, headerY);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void enterMainMenu() {
        if (actionState == -1) {
            loadLevel(true);
        }
        if (demoMode) {
            activeLayout = animSequences[25];
        } else {
            activeLayout = animSequences[24];
        }
        setItemChecked(52, demoMode && !demoType);
        setItemId(52, cameraY);
        rebuildList(90);
        defaultSpeed = -1;
    }

    private static final void updateLinkScreen() {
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
            stepCommands(true);
        }
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(cameraX, headerY);
            drawSideBar();
            drawSideBanner();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void updateExitScreen() {
        if (actionState == -1) {
            // Inside this branch bit 1 is clear, so stage 8 means bit 0 is also clear and stage 9
            // means bit 0 is set.
            if (difficulty4 != 5 && (GameState.unlockFlags & 2) == 0) {
                if ((GameState.unlockFlags & 3) == 0) {
                    App.setStage(8);
                } else {
                    App.setStage(9);
                }
            }
            loadLevel(true);
            countdown = 250;
            defaultSpeed = -1;
            return;
        }
        // Reached only when actionState is not -1.
        countdown = -1;
        defaultSpeed = 1;
    }

    private static final void updateScoreTable() {
        handleInput();
        if (actionState == 0) {
            setState(49);
        } else if (actionState == 1) {
            setState(-1);
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(237, headerY);
            drawSideBar();
            drawSideBanner();
            drawDivider(102);
            int y = 105;
            // Scores come in triples: two values and a text id, giving six rows. Only the first
            // row is shown as percentages.
            for (int i = 0; i < 18; i += 3) {
                int first = GameState.scores[i];
                int second = GameState.scores[i + 1];
                String suffix;
                if (i != 0) {
                    suffix = "";
                } else {
                    // Two zero scores would divide by zero, so they show as 50 / 50.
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
                drawText(strings[GameState.scores[i + 2]], 320, y, 3);
                drawText(new StringBuffer().append(first).append(suffix).toString(), 40, y, 3);
                drawText(new StringBuffer().append(second).append(suffix).toString(), 600, y, 3);
                y += 10;
            }
            drawDivider(y);
        }
        drawHints();
    }

    private static final void updateSaveList() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            return;
        }
        // The list window is nine rows wide and cannot scroll past the total of both record
        // counts.
        if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            scrollEnd = --scrollStart + 9;
        } else if ((keyState[4] & 0x8002) != 0 && scrollEnd < GameState.recordCounts[0] + GameState.recordCounts[1]) {
            scrollEnd = ++scrollStart + 9;
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(138, headerY);
            drawSideBar();
            drawSideBanner();
            int rec = scrollStart;
            // If the first visible record is null, no rows or divider are drawn.
            if (GameState.records[rec] != null) {
                drawDivider(105);
                int y = 108;
                while (true) {
                    // Each record has two flag bytes, a score read as unsigned and a kind.
                    int score = GameState.recordFlags[rec << 1] & 0xff;
                    byte kind = GameState.recordFlags[(rec << 1) + 1];
                    graphics.setColor(13421772);
                    graphics.fillRect(0, y, 180, 18);
                    graphics.setColor(7829367);
                    graphics.fillRect(180, y, 460, 18);
                    if (kind == 0) {
                        graphics.drawImage(boardImage, 22, y + 2, 20);
                    } else {
                        graphics.drawImage(cardB, 22, y + 2, 20);
                    }
                    String recName = GameState.records[rec].name;
                    if (kind != GameState.records[rec].level) {
                        recName = new StringBuffer().append(recName).append(" ( ").append(strings[139]).append(" )").toString();
                    }
                    drawText(recName, 50, y + 9, 6);
                    String scoreText;
                    // Scores from 128 up carry a flag in the high bit. For example, 130 shows as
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
                    if (rec >= GameState.records.length || GameState.records[rec] == null || rec >= scrollStart + 9) {
                        drawDivider(y - 1);
                        drawSpinner(GameState.recordCounts[0] + GameState.recordCounts[1], 636, 92, y - 1 + 3 + 2, 8);
                        break;
                    }
                }
            }
        }
        drawHints();
    }

    private static final void enterGameMenu() {
        if (actionState == -1) {
            loadLevel(true);
        }
        if (demoMode) {
            activeLayout = animSequences[26];
        } else if (difficulty4 == 1) {
            activeLayout = animSequences[27];
            setItemLevel(61, 41);
        } else if (difficulty4 == 5) {
            activeLayout = animSequences[28];
            setItemLevel(61, 11);
        } else {
            activeLayout = animSequences[26];
            if (difficulty4 > 5) {
                activeLayout[0] = 67;
                if (difficulty4 == 7) {
                    setItemId(67, 86);
                } else {
                    setItemId(67, 224);
                }
                if (currentLevel < bitMask - 1) {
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
        countdown = 250;
        defaultSpeed = -1;
    }

    private static final void updateExternalLink() {
        handleInput();
        if (linkUrl != null && actionState == 0 && activeLayout[selectedIndex] == 0) {
            try {
                App.suspend();
                midlet.platformRequest(linkUrl);
            } catch (Throwable ex) {
            }
            setState(63);
        } else {
            stepCommands(true);
        }
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(239, headerY);
            drawSideBar();
            drawSideBanner();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void enterConnecting() {
        App.setStage(10);
        countdown = 250;
        defaultSpeed = -1;
        subState = 0;
        // delayFrames holds a string index here, set to 86 or 224 by enterConfirmMenu.
        showMessage(strings[delayFrames], 2);
        setLoading(true);
        startRequest();
    }

    private static final void updateConnecting() {
        handleInput();
        if (actionState == 0) {
            // Confirming first dismisses the error count, then, once, switches to errorText. Only
            // after that does it leave the state. Setting actionState to -1 stops the same press
            // from acting again this frame.
            if (errorCount > 0) {
                errorCount = 0;
                actionState = -1;
            } else if (errorText != null && subState == 0) {
                subState++;
                actionState = -1;
            } else {
                setState(-1);
            }
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
        }
        drawBar(0, 180, 6);
        if (background != null) {
            graphics.drawImage(background, 320, 180, 3);
        }
        if (errorCount > 0) {
            // The dialog style is applied only for this text. The panel style is restored
            // afterwards so later drawing is unaffected.
            applyStyle(dialog, dialogBytes);
            drawErrors(180, false);
            applyStyle(currentPanel, alphaTable);
        } else if (subState == 0) {
            String message;
            if (!flagD) {
                // The '|' joins two strings so that drawLines splits them onto separate lines.
                message = new StringBuffer().append(strings[72]).append('|').append(strings[delayFrames]).toString();
            } else if (!bonusMode) {
                message = strings[71];
            } else {
                message = strings[70];
            }
            drawLines(message, '|', 320, 180, 3, -1);
        } else if (errorText != null) {
            applyStyle(dialog, dialogBytes);
            drawText(strings[3], 320, 170, 33);
            applyStyle(currentPanel, alphaTable);
            drawLines(errorText, '|', 320, 174, 17, -1);
        }
        drawHints();
    }

    private static final void enterRetry() {
        startRequest();
        App.setStage(10);
        countdown = 250;
        defaultSpeed = -1;
        subState = 0;
    }

    private static final void updateErrorMessage() {
        handleInput();
        if (actionState == 0) {
            setState(-1);
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawBar(0, 180, 6);
            applyStyle(dialog, dialogBytes);
            drawText(strings[3], 320, 170, 33);
            applyStyle(currentPanel, alphaTable);
            drawLines(errorText, '|', 320, 174, 17, -1);
        }
        drawHints();
    }

    private static final void enterConfirmMenu() {
        if (difficulty4 == 7) {
            delayFrames = 86;
        } else {
            delayFrames = 224;
        }
        if (difficulty4 == 8 && (!bonusMode || bonusFlags[0] != 0)) {
            activeLayout = animSequences[37];
            setItemId(65, 225);
            setItemLevel(65, 34);
        } else {
            activeLayout = animSequences[36];
            if (difficulty4 == 7) {
                if (!flagA) {
                    setItemLevel(65, 33);
                } else {
                    setItemLevel(65, 35);
                }
                setItemId(65, 83);
            } else {
                setItemId(65, 225);
                setItemLevel(65, 34);
            }
        }
        rebuildList(90);
        defaultSpeed = -1;
    }

    private static final void updateInfo() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(delayFrames, headerY);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void enterLevelSelect() {
        activeLayout = animSequences[14];
        textWidth = textHeight(strings[345]) + 10;
        // The list starts below the header text plus 8 more pixels.
        rebuildList(90 + textWidth + 8);
        defaultSpeed = 1;
        savedDifficulty = difficulty4;
    }

    private static final void updateCredits() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(315, headerY);
            drawHeaderBar(strings[345], 93);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void updateSplash() {
        if (currentTrack != 0) {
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

    private static final void enterHelp() {
        activeLayout = animSequences[45];
        rebuildList(90);
        defaultSpeed = 1;
    }

    private static final void updateAbout() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(235, headerY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void resetSelection() {
        countdown = -1;
        defaultSpeed = 1;
        subState = 0;
        // Runs with subState at 0, so the first tab's background is loaded.
        loadBackground();
    }

    private static final void updateTabs() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            return;
        }
        // Eight tabs wrap between 0 and 7, matching the eight squares and abilityFlags bits 0-7.
        if ((keyState[4] & 0x280c) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                if (++subState == 8) {
                    subState = 0;
                }
            } else if (--subState < 0) {
                subState = 7;
            }
            // Returning here skips drawing for the frame in which the tab changes.
            loadBackground();
            return;
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(119, headerY);
            drawPanel(1, 0, 54, 598, 0, false);
            drawText(strings[tabTextIds[subState]], 320, 64, 3);
            drawMarker(selectedIndex, 182, 447, 62);
            drawBar(320, 80, 17);
            graphics.drawImage(background, 320, 189, 3);
            graphics.setColor(13421772);
            graphics.fillRect(0, 306, 640, 14);
            drawFrameBorder(306, 320, (byte) 0);
            int x = 251;
            for (int i = 0; i < 8; i++) {
                int color;
                if (subState == i) {
                    graphics.setColor(10031377);
                    color = 15636753;
                } else if ((abilityFlags & 1 << i) != 0) {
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
        drawHints();
    }

    private static final void enterOptionsMenu() {
        activeLayout = animSequences[13];
        setItemLevel(11, 58);
        textWidth = textHeight(strings[275]) + 10;
        rebuildList(-1);
        defaultSpeed = 1;
    }

    private static final void updateRecords() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(101, headerY);
            drawHeaderBar(strings[275], 93);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void initSaveData() {
        abilityFlags = 0;
        flags = 0;
        // A stored value of 3 for settings[1] is reset to 0.
        if (settings[1] == 3) {
            settings[1] = 0;
        }
        setItemLevel(13, 3);
        setItemChecked(77, true);
        setItemChecked(81, true);
        cameraMode = 0;
        saveRecord("fgc", readTable(true), 25);
        saveRecord("fkc", readTable(false), 25);
        resetRecords(true);
        // Sets the frame count before popState.
        fadeFrame = 24;
        popState();
    }

    private static final void updateWaitScreen() {
        if (currentTrack != 0) {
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

    private static final void enterLevelMenu() {
        activeLayout = animSequences[0];
        rebuildList(90);
        int sel = settings[10];
        lastLevel2 = sel;
        selectedIndex = sel;
        // If the saved selection lies past the window, the window of ten rows is moved to end at
        // it. Selection 14 shows rows 5 to 14.
        if (sel >= scrollEnd) {
            scrollStart = selectedIndex - 10 + 1;
            scrollEnd = selectedIndex + 1;
        }
        defaultSpeed = 1;
    }

    private static final void updateHelp() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(213, headerY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawHints();
    }
}
