import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static final String[] labels;
    private static final int[][] grid;

    private static int pendingAction;
    private static int delayFrames;
    private static byte[] bonusFlags;
    public static Graphics graphics;
    public static final byte[] alphaTable;
    private static short[] commandTable;

    private static int[] menuPairs;
    private static final int[] levelData;
    private static final int[] altLevelData;

    private static Image iconImage3;
    public static Image cardB;
    private static Image boxImage;
    private static Image footerImage;
    private static Image background;
    private static Image logoImage;
    private static Image arrowImage2;
    public static Image boardImage;
    public static byte[] bankData;
    public static byte[] saveData;
    private static int[] counters;
    private static int[] entityIds;
    private static RecordStore recordStore;
    private static short abilityFlags;
    private static int lives;
    private static int variant;
    public static final int[] keyState;
    private static int counter;
    private static int bitMask;
    public static final int[] settings;

    public static int[][] cardTable;
    public static String[] strings;
    public static Menu currentPanel;
    private static Menu dialog;

    public static int screenId;
    private static int nextState;
    private static int lastLevel;
    public static int difficulty4;
    private static int pageIndex;
    private int lastKey2 = -1;
    private static byte[] dialogBytes;
    private static int currentLevel;
    private static int blockSize;
    private static int gridX;
    private static int gridMask;

    private static int columns;
    private static int[] cellData;
    private static int[] cellIds;
    private static short[] itemStats;
    private static byte[] orderBytes;
    private static int counter2;
    private static boolean flagA;
    private static boolean finished;
    private static int[] entries;
    public static int errorCount;
    private static int slotCount;
    private static int cursorY;
    private static String[] itemNames;
    private static int phase;
    private static int scrollStart;
    private static int scrollEnd;
    private static int activeSlot;
    private static int activeSlotB;
    private static int selectedIndex;
    public static int countdown;
    private static int itemCount;
    private static int hintCount;
    private static long startTime;
    private static int dragIndex;
    private static String[] cardNames;
    private static int subState;
    private static boolean bonusMode;
    private static int actionState;
    private static int headerY;
    private static int footerY;
    public static int defaultSpeed;
    public static int currentTrack;

    private static final void initLevel() {
        countdown = 288;
        defaultSpeed = 1;
        loadButtonImage(false);
        setMessage(strings[delayFrames], 2);
        initDecoder();
        // Slot 0 is the player's own entry, taken from cardTable[0].
        cellData[0] = cardTable[0][0];
        cellData[1] = cardTable[0][1];
        cellData[2] = cardTable[0][3];
        itemNames = new String[blockSize];
        itemNames[0] = cardNames[1];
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
        int offset = counters[tableIndex] + 1;
        int poolSize;
        int[] pool;
        if (settings[7] == 0) {
            // The byte at counters[tableIndex] is the entry count; the two-byte entries start one
            // byte later, at offset.
            poolSize = saveData[counters[tableIndex]] & 0xFF;
            pool = new int[poolSize];
            for (int i = 0; i < poolSize; ++i) {
                // Each entry is a big-endian 16-bit id; the & 0xFF keeps a byte from
                // sign-extending, so 0x01 then 0x2C gives 300.
                pool[i] = (saveData[offset++] & 0xFF) << 8 | saveData[offset++] & 0xFF;
            }
            if (difficulty4 == 8) {
                int slot = blockSize;
                // Fills cellIds from blockSize-1 down to 0; each pick is marked -1 so no id is
                // used twice, and the pool needs blockSize usable entries.
                while (slot-- > 0) {
                    int pick;
                    int id;
                    // Draw at random until an unused entry other than the player's is found.
                    do {
                        pick = BitReader.random(poolSize);
                    } while ((id = pool[pick]) == -1 || id == cellData[0]);
                    cellIds[slot] = id;
                    pool[pick] = -1;
                }
            }
        } else {
            int stored = saveData[counters[tableIndex]] & 0xFF;
            int needed;
            if (difficulty4 == 8) {
                // With difficulty4 == 8 twice as many ids are read; the first blockSize go to
                // cellIds and the remaining blockSize-1 exactly fill the pool. Otherwise
                // blockSize-1 ids fill the pool.
                needed = blockSize << 1;
            } else {
                needed = blockSize;
            }
            poolSize = blockSize - 1;
            pool = new int[poolSize];
            if (stored > needed && tableIndex != 6) {
                // Skips the first stored two-byte entries, so 10 stored entries move offset 20
                // bytes. Table 6 never skips.
                offset += stored << 1;
            }
            for (int i = 0; i < needed - 1; ++i) {
                int id;
                do {
                    id = (saveData[offset++] & 0xFF) << 8 | saveData[offset++] & 0xFF;
                } while (id == cellData[0]);
                if (difficulty4 != 8) {
                    pool[i] = id;
                } else if (i < blockSize) {
                    cellIds[i] = id;
                } else {
                    pool[i - blockSize] = id;
                }
            }
        }
        // The pool ids come from the /m data and are used here as offsets into the /o data, so the
        // pool must be complete before this load.
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        int slot = blockSize;
        // Fills slots blockSize-1 down to 1; slot 0 was set from cardTable before. The pool needs
        // at least blockSize-1 entries that are neither -1 nor the slot-0 id, or the draw loop
        // never ends.
        while (slot-- > 1) {
            int pick;
            int id;
            do {
                pick = BitReader.random(poolSize);
            } while ((id = pool[pick]) == -1 || id == cellData[0]);
            cellData[slot * 3] = id;
            cellData[slot * 3 + 1] = saveData[id] & 0xFF;
            // Bytes at id+113..id+115 form a 24-bit big-endian value, so 0x12, 0x34, 0x56 give
            // 0x123456. Each slot takes three ints: the id, the byte at saveData[id], and this
            // value.
            cellData[slot * 3 + 2] = (saveData[id + 113] & 0xFF) << 16 | (saveData[id + 113 + 1] & 0xFF) << 8
                    | saveData[id + 113 + 2] & 0xFF;
            itemNames[slot] = readUtfAt(id);
            pool[pick] = -1;
        }
        releaseData();
    }

    private static final void drawMainMenu() {
        // With errorCount zero or less the screen acts as if confirmed, without reading input.
        if (errorCount <= 0)
            actionState = 0;
        else
            handleInput();

        if (actionState == 1)
            setState(-1);
        else if (actionState == 0)
            if (difficulty4 != 7)
                setState(34);
            else if (flagA)
                setState(35);
            else
                setState(33);

        if (currentTrack != 0)
            drawGradient(0, 6715272);
        drawBar(0, 180, 6);
        graphics.drawImage(background, 320, 180, 3);

        setFont(dialog, dialogBytes);
        drawSlide(180, false);
        setFont(currentPanel, alphaTable);
        drawHints();
    }

    private static final void drawVariantPanel() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if (actionState == 0) {
            // Play resumes only with entries present, a level below bitMask, and the run not
            // finished.
            if (entries != null && currentLevel < bitMask && !finished)
                setState(28);
            else {
                setState(36);
            }
        }
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(83, footerY);
            int width = lives * 14 + 124;
            int height = 20;
            for (int depth = 0; depth < lives; ++depth) {
                // Each tree level adds half the height of the one above; with 3 lives the height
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
            drawTree(283, middle, 0, 0, lives, false);
            drawTree(357, middle, 0, 0, lives, true);
            // Centres the 55-pixel icon vertically in the box.
            int iconTop = 43 + (height - 55 >> 1);
            graphics.setClip(296, iconTop, 48, 55);
            // The clip shows one 48x55 frame of footerImage; the variant picks the frame by
            // shifting the image up 0, 55, 110 or 165 pixels.
            graphics.drawImage(footerImage, 320, iconTop - (variant == 1 ? 110 : variant == 2 ? 0 : variant == 3 ? 55 : 165), 17);
            graphics.setClip(0, 0, 640, 360);
        }
        drawHints();
    }

    private static final void drawPlayerTurn() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
            activeSlotB = -1;
            cardB = null;
        } else if (actionState == 0) {
            // A nonzero top score field means a recorded result exists.
            if (entries != null && (entries[0] & 0xFF800000) >>> 23 != 0 && currentLevel < bitMask)
                setState(28);
            else if (difficulty4 != 8 || currentLevel != 15 || counter != 0)
                setState(36);
        } else if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            // The visible window is lastLevel rows wide; scrollEnd stays lastLevel past
            // scrollStart, and scrolling down stops once the window reaches blockSize.
            scrollEnd = --scrollStart + lastLevel;
        }
        else if ((keyState[4] & 0x8002) != 0 && scrollEnd < blockSize) {
            scrollEnd = ++scrollStart + lastLevel;
        }
        // Drawing is skipped while currentTrack is 0 or 1; any other bit set redraws.
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(225, headerY);
            int spinnerY = 27;
            int listY = 40;
            int spinnerHeight = 340;
            if (difficulty4 == 8) {
                String title = new StringBuffer().append(strings[99]).append(' ').toString();
                title = (bonusMode ? new StringBuffer().append(title).append(String.valueOf(1)).toString()
                        : new StringBuffer().append(title).append(String.valueOf(2)).toString());
                drawPanel(1, 0, 40, 593, 0, false);
                drawText(title, 320, 50, 3);
                listY += 23;
                spinnerY += 23;
                spinnerHeight -= 11;
            }
            drawItemPanel(lastLevel, listY);
            drawSpinner(blockSize, 633, spinnerY, spinnerHeight, 1);
        }
        drawHints();
    }

    private static final void updateLetterGrid() {
        byte step = 4;
        int groupCount = blockSize >> 2;
        handleInput();
        if (actionState == 1) {
            setState(-1);
            activeSlotB = -1;
            cardB = null;
        } else if (actionState == 0) {
            if (currentLevel != 3) {
                if (entries == null || currentLevel >= bitMask || finished)
                    setState(36);
                else
                    setState(28);
            } else if (finished)
                setState(36);
            else {
                int swap;
                // swap selects which positions of each group go where; if both flags are set, the
                // list is kept as it is and play moves on.
                if (bonusFlags[0] == 0)
                    swap = 0;
                else {
                    if (bonusFlags[1] == 0) {
                        swap = 1;
                    } else {
                        compactEntries(true);
                        startTime = 0L;
                        pushState(5);
                        nextState = 33;
                        return;
                    }
                }
                settings[5] = 0;
                // Keep the top two of every group of eight for the knockout stage.
                int[] order = new int[blockSize >> 1];
                // Each group of eight adds two ids to the first half of order and two to the
                // second, so blockSize must be a multiple of 8. With blockSize 16, group 0 fills
                // order 0,1,4,5 and group 8 fills order 2,3,6,7.
                for (int group = 0, pos = 0; group < blockSize; group += 8) {
                    order[pos + 0] = bonusFlags[group + swap];
                    order[pos + 1] = bonusFlags[group + (5 - swap)];
                    order[pos + (order.length >> 1) + 0] = bonusFlags[group + (1 - swap)];
                    order[pos + (order.length >> 1) + 1] = bonusFlags[group + (4 + swap)];
                    pos += 2;
                }
                String[] names = new String[order.length];
                int[] cells = new int[names.length * 3];
                for (int i = 0, pos = 0; i < order.length; ++i) {
                    int source = order[i];
                    names[i] = itemNames[source];
                    cells[pos++] = cellData[source * 3 + 0];
                    cells[pos++] = cellData[source * 3 + 1];
                    cells[pos++] = cellData[source * 3 + 2];
                }
                itemNames = names;
                cellData = cells;
                blockSize = order.length;
                // After shrinking, each entry keeps two shorts of stats.
                itemStats = new short[blockSize << 1];
                flagA = false;
                compactEntries(true);
                startTime = 0L;
                pushState(5);
                nextState = 33;
                return;
            }
        } else if ((keyState[4] & 0x804) != 0) {
            // scrollStart moves one group of four at a time and wraps at both ends; with blockSize
            // 32 it runs 0 to 28.
            if ((scrollStart -= 4) < 0)
                scrollStart = 4 * (groupCount - 1);
        } else if ((keyState[4] & 0x2008) != 0 && (scrollStart += step) > 4 * (groupCount - 1))
            scrollStart = 0x00;
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(83, headerY);
            drawPanel(1, 0, 75, 593, 0, false);
            int group = (scrollStart >> 2);
            // Group 0 is labelled A, group 1 B, and so on.
            char letter = (char) (65 + group);
            drawText(new StringBuffer().append(strings[140]).append(' ').append(letter).toString(), 320, 85, 3);
            drawMarker(0, 259, 370, 83);
            drawItemPanel(4, 98);
        }
        drawHints();
    }

    private static final void drawHelpScreen() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(delayFrames, headerY);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawRecordList() {
        handleInput();
        if (actionState == 1)
            setState(-1);
        if (currentTrack != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(279, headerY);
            int rowY = 90;
            drawDivider(87);
            int rowCount;
            // At most five records are shown.
            if (entries.length > 5)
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
                int nameOffset = ((saveData[pointer] & 255) << 8 | saveData[pointer + 1] & 255) + 5;
                try {
                    // The +2 keeps the two-byte length prefix in the slice, since readUTF reads
                    // that prefix before the text.
                    int nameLength = ((bankData[nameOffset] & 255) << 8 | bankData[nameOffset + 1] & 255) + 2;
                    String name = DataInputStream
                            .readUTF(new DataInputStream(new ByteArrayInputStream(bankData, nameOffset, nameLength)));
                    rowY = drawRow(rowY, (1 + rank), (saveData[record] & 255), name,
                            Integer.toString((entry & 0xFF800000) >>> 23), 13421772, 7829367);
                } catch (Throwable ignored) {
                    // A record whose name cannot be read is skipped.
                }
            }
            drawDivider(rowY - 1);
        }
        drawHints();
    }

    private static final void prepareLevel() {
        if (currentLevel != bitMask && !finished)
            countdown = 250;
        else
            countdown = -1;
        int groupSize;
        if (startTime != 0L) {
            if (currentLevel != bitMask) {
                if (difficulty4 != 7) {
                    counter = ((difficulty4 == 6) ? 16 : 8);
                    orderBytes = new byte[counter << 1];
                    orderBytes = buildSequence(counter);
                } else {
                    if (flagA) {
                        counter = blockSize >> 1;
                        groupSize = -1;
                    } else {
                        // Pairs this round are 1 << roundsLeft; with bitMask 5 and currentLevel 3
                        // that is 2 pairs, 4 entries. The byte cast keeps the value positive only
                        // while roundsLeft is below 7.
                        int roundsLeft = (bitMask - currentLevel - 1);
                        // Shift binds looser than addition, so the non-variant-3 size is 1 <<
                        // (currentLevel - 2): level 3 gives groups of 2.
                        groupSize = (variant == 3
                                ? (1 << currentLevel + 1)
                                : (1 << currentLevel - 3 + 1));
                        counter = (byte) (1 << roundsLeft);
                    }
                    orderBytes = new byte[counter << 1];
                    if (!flagA) {
                        byte[] pairs = new byte[counter << 1];
                        int stage = ((variant != 3) ? currentLevel - 3 : currentLevel);
                        // Collect the still-active entries of each group, group by group.
                        for (int groupStart = 0, filled = 0; pairs.length != filled;) {
                            // Whole groups are scanned before filled is checked, so the matching
                            // entries must total exactly counter * 2 at a group boundary;
                            // otherwise pairs overflows or the scan runs past itemStats.
                            for (int i = 0; groupSize != i; ++i) {
                                int index = groupStart + i;
                                // itemStats[2 * index] holds the stage an entry reached; once
                                // finished, entries at or past the stage still count.
                                if ((!finished && itemStats[index << 1] == stage)
                                        || (finished && itemStats[index << 1] >= stage)) {
                                    pairs[filled++] = (byte) index;
                                }
                            }
                            groupStart += groupSize;
                        }
                        orderBytes = pairs;
                    } else {
                        int pairCount = counter;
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
                        orderBytes = pairs;
                    }
                }
            }
            defaultSpeed = 1;
        } else
            defaultSpeed = -1;
        scrollStart = 0;
        scrollEnd = 10;
    }

    private static final void drawSolutionList() {
        handleInput();
        if (actionState == 1) {
            setState(-1);
        } else if (actionState == 0) {
            if (startTime == 0L) {
                if (difficulty4 != 7)
                    setState(34);
                else if (flagA) {
                    setState(35);
                } else {
                    setState(33);
                }
                startTime = 0L;
                pushState(5);
            } else {
                // The first pair in orderBytes is the one played next.
                activeSlot = orderBytes[0];
                activeSlotB = orderBytes[1];
                if (boardImage == null)
                    boardImage = createCardImage(boxImage, cardTable[0][1], 21, 14, 12);
                openResource("/o");
                loadPrimaryData(0, 23010);
                closeStream();
                parseCardEntry(1, cellData[activeSlotB * 3 + 0]);
                releaseData();
                cardB = createCardImage(boxImage, cardTable[1][1], 21, 14, 12);
                setState(40);
            }
            return;
        }
        else if ((keyState[4] & 0x201) != 0 && scrollStart > 0) {
            // The list shows 10 pairs at a time.
            scrollEnd = --scrollStart + 10;
        }
        else if ((keyState[4] & 0x8002) != 0 && scrollEnd < counter) {
            scrollEnd = ++scrollStart + 10;
        }
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(238, headerY);
            drawSpinner(counter, 633, 39, 280, 1);
            int rowCount;
            if (counter > 10)
                rowCount = 10;
            else
                rowCount = counter;
            int rowY = 55;
            drawDivider(52);
            for (int row = 0; row < rowCount; ++row) {
                int pair = row + scrollStart;
                byte home = orderBytes[pair << 1];
                byte away = orderBytes[(pair << 1) + 1];
                // Odd pairs are shaded, and pair 0 gets its own colour, as the next match.
                if ((pair & 0x1) != 0)
                    graphics.setColor(7829367);
                else if (pair == 0)
                    graphics.setColor(10083822);
                else
                    graphics.setColor(13421772);
                graphics.fillRect(0, rowY, 640, 22);
                drawIconBox(30, rowY + 4, cellData[home * 3 + 1], 0);
                drawText(itemNames[home], 55, rowY + 11, 6);
                drawIconBox(589, rowY + 4, cellData[away * 3 + 1], 0);
                drawText(itemNames[away], 585, rowY + 11, 10);
                drawText("-", 320, rowY + 11, 3);
                // Scores are shown only before play starts, at the last level, or once finished.
                if (startTime == 0L || currentLevel == bitMask || finished) {
                    int homeStat;
                    int awayStat;
                    if (difficulty4 == 7 && !flagA) {
                        // Knockout stats are two shorts per entry with the score second; otherwise
                        // eight per entry with the score last, at 8 * i + 7.
                        homeStat = (home << 1) + 1;
                        awayStat = (away << 1) + 1;
                    } else {
                        homeStat = (home << 3) + 7;
                        awayStat = (away << 3) + 7;
                    }
                    drawText(String.valueOf(itemStats[homeStat]), 313, rowY + 11, 10);
                    drawText(String.valueOf(itemStats[awayStat]), 327, rowY + 11, 6);
                }
                rowY += 22;
            }
            drawDivider(rowY);
        }
        drawHints();
    }

    private static final void drawSettingsMenu() {
        handleInput();
        if (actionState == 0) {
            if (difficulty4 == 3) {
                GameState.selection = 0;
                GameState.round = 1;
                GameState.score = 0;
            }
            setState(6);
        } else {
            stepCommands(false);
        }
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(131, headerY);
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawExitScreen() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            if (difficulty4 == -1) {
                drawGradient(0, 6715272);
                drawMenuPanel(257, headerY);
                drawInfoPanel();
            } else {
                GameState.drawBoard();
                drawSelectedMenu(257);
            }
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawAboutScreen() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(lastLevel, headerY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void drawModeMenu() {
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
            layoutItem(0, menuPairs[(selectedIndex << 1)], 48, 82, 0, false);
            layoutItem(1, menuPairs[((selectedIndex << 1) + 1)], 157, 82, 0, false);
        } else {
            updateScroll(0);
            updateScroll(1);
        }
        if (currentTrack != 0) {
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
        wrapEntry(0);
        graphics.setColor(13421772);
        graphics.fillRect(0, 157, 640, 82);
        wrapEntry(1);
        drawHints();
    }

    private static final void drawScoresScreen() {
        handleInput();
        stepCommands(true);
        if ((currentTrack & ~1) != 0) {
            drawGradient(0, 6715272);
            drawMenuPanel(142, headerY);
            drawInfoPanel();
        }
        drawItemList(null);
        drawHints();
    }

    private static final void initRound() {
        entityIds = new int[7];
        if (screenId == 19) {
            // levelData holds pairs per selection: the even item goes to layoutItem, the odd one
            // becomes lastLevel.
            lastLevel = levelData[((selectedIndex << 1) + 1)];
            layoutItem(0, levelData[(selectedIndex << 1)], 88, 200, lastLevel, true);
            delayFrames = 206;
        } else {
            lastLevel = altLevelData[((selectedIndex << 1) + 1)];
            layoutItem(0, altLevelData[(selectedIndex << 1)], 88, 200, lastLevel, true);
            delayFrames = 122;
        }
        countdown = -1;
        defaultSpeed = 1;
    }
}
