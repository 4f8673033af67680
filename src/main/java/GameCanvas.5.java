import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable{
	private static final int[][] grid;
    private static Image logoImage;
    private static final String[] labels;
    private static final int[] menuCodes;
    private static final int maxItems;
    private static short[] commandTable;
    public static final int[] keyState;
    private static int lastRow;
    private int lastKey2 = -1;
	private static int currentLevel2;
    public static Graphics graphics;
    private static Image backgroundImage2;
    private static Image fontImage;
    private static Image backImage;
    public static Image boardImage;
    public static Image cardB;
    private static Image barImage2;
    private static RecordStore recordStore;
    private static byte difficulty;
    private static short abilityFlags;
    private static byte difficulty2;
    private static int cupScore;
    private static int defaultSize;
    private static int mlCount;
    private static int variant;
    public static String[] strings;
    public static Menu currentPanel;
    private static Menu dialog;
    public static final byte[] alphaTable;
    private static byte[] dialogBytes;
    public static int lineHeight;
    private static int levelCount;
    private static int[] cellData;
    private static int blockSize;
    private static short[] itemStats;
    private static byte[] bonusFlags;
    // Packed entries: low 20 bits hold the key, bits 20-22 a state, bits 23 and up a counter.
    private static int[] entries;
    public static int errorCount;
    public static String message;
    private static int bossHealth;
    private static int selectedIndex;
    public static int difficulty4;
    private static String[] itemNames;
    public static int[][] cardTable;
    private static String[] cardNames;
    private static int scrollStart;
    private static int scrollEnd;
    public static byte[] imageData;
    public static MenuItem[] slots;
    private static int baseSlide;
/**
 * Names are read through offsets held in cellData, three ints per item, so they must be taken
 * before releaseData.
 */
private static final void loadSections() {
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        itemNames = new String[blockSize];
        for (int i = 0; i < blockSize; i++) {
            itemNames[i] = readUtfAt(cellData[i * 3]);
        }
        releaseData();
    }
/**
 * Returns eight ints. [0] and [1] are two counts, result[2 + r] tallies units of [0] by a 3-bit
 * read r, and result[5 + r] does the same for [1]. Weights come from the five 4-bit nibbles of
 * each item's third cellData int. Nibbles 3,2,1,0,0 sum to 6, giving 6 << 10 = 6144.
 */
private static final int[] decodeCounts(int i, int i0) {
        int code = cellData[i * 3 + 2], code0 = cellData[i0 * 3 + 2], n = 0, n0 = 0;
        for (int k = 0; k < 5; k++) {
            n += code >> (k << 2) & 0xf;
            n0 += code0 >> (k << 2) & 0xf;
        }
        n <<= 10;
        n0 <<= 10;
        // When the 6-bit read equals 5, up to 3 more bits widen the margin read below.
        int n1 = BitReader.readBits(6) == 5 ? BitReader.readBits(3) : 0;
        // Extra band for the equal-count branch; it is zero outside the listed modes.
        int n3 = difficulty4 == 6 || difficulty4 == 8 || variant != 3 && levelCount < 3 ? (n + n0 >> 1) : 0;
        int n4, n2;
        // The read falls in one of three bands. Below n gives [0] strictly above [1], below n + n0
        // gives [1] strictly above [0], and the rest gives equal counts. The + 1 keeps the gap
        // strict.
        if ((n2 = BitReader.readBits(n + n0 + n3)) < n) {
            n4 = BitReader.readBits(2);
            n2 = BitReader.readBits(3 - n4 + n1) + 1 + n4;
        } else if (n2 < n + n0) {
            n2 = BitReader.readBits(2);
            n4 = BitReader.readBits(3 - n2 + n1) + 1 + n2;
        } else {
            n2 = BitReader.readBits(2);
            n4 = n2;
        }
        int[] result = new int[8];
        result[0] = n2;
        result[1] = n4;
        int i2 = n2;
        if (i2 != 0) while (i2-- > 0) result[2 + BitReader.readBits(3)]++;
        i2 = n4;
        if (i2 != 0) while (i2-- > 0) result[5 + BitReader.readBits(3)]++;
        return result;
    }
    /**
     * Selection sort of indices a..b-1 into bonusFlags. The order is field 0 descending, then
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
                    int score = itemStats[off];
                    int penalty = itemStats[off + 6];
                    int power = itemStats[off + 4];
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
            bonusFlags[slot] = (byte) bestIndex;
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
        itemStats[a + 7] = s1;
        itemStats[b + 7] = s2;
        itemStats[a + 4] += s1;
        itemStats[a + 5] += s2;
        itemStats[a + 6] += s1;
        itemStats[a + 6] -= s2;
        itemStats[b + 4] += s2;
        itemStats[b + 5] += s1;
        itemStats[b + 6] += s2;
        itemStats[b + 6] -= s1;
        if (s1 > s2) {
            itemStats[a + 1]++; itemStats[a] += 3; itemStats[b + 3]++;
        } else if (s2 > s1) {
            itemStats[b + 1]++; itemStats[b] += 3; itemStats[a + 3]++;
        } else {
            itemStats[b + 2]++; itemStats[b]++; itemStats[a + 2]++; itemStats[a]++;
        }
    }
/**
 * Each mode clears its own bit in difficulty2, zeroes its stored value and deletes its record
 * store. A store that doesn't exist throws, and that is ignored. The config is saved even when
 * nothing matched.
 */
private static final void resetRecords(boolean all) {
        String name;
        if (difficulty4 == 7 || all) {
            difficulty2 &= ~2;
            cupScore = 0;
            name = "cup";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
        if (difficulty4 == 6 || all) {
            difficulty2 &= ~1;
            defaultSize = 0;
            name = "lg";
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {
            }
        }
        if (difficulty4 == 8 || all) {
            difficulty2 &= ~4;
            mlCount = 0;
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
private static final void drawBars(int x, int y, int a, int i, int n, boolean flag) {
        int count;
        if ((count = itemStats[i << 1]) > 0) {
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
        drawBars(x, y0, h >> 1, childI, total, slot);
        drawBars(x, y1, h >> 1, childI + 1, total, slot);
        if (!slot) x -= 23;
        y0 -= 8; y1 -= 8;
        graphics.setColor(15658734);
        graphics.drawRect(x, y0, 22, 15);
        graphics.drawRect(x, y1, 22, 15);
        drawIconBox(++x, ++y0, cellData[childI * 3 + 1], 0);
        drawIconBox(x, ++y1, cellData[(childI + 1) * 3 + 1], 0);
    }
/**
 * Pairs for one round. Position 0 stays fixed and the rest rotate through 1..2n-1, starting at
 * levelCount + 1. For n = 3 and levelCount 0: left is 0,1,2 and right is 5,4,3, giving 0-5, 1-4,
 * 2-3. The wrap test checks only equality, so levelCount + 1 must be below 2n.
 */
private static final byte[] buildSequence(int n) {
        int total = n << 1;
        byte[] left = new byte[n];
        byte[] right = new byte[n];
        byte[] sequence = new byte[total];
        byte current = (byte)(levelCount + 1);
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
 * big-endian 16-bit. Fields 0, 3 and 6 are derived. For example, 4 and 2 with levelCount 10 give
 * field 0 = 14 and field 3 = 4. Field 7 is not read.
 */
private static final int readSections(byte[] data, int pos) {
        for (int k = 0; blockSize != k; k++) {
            int count = data[pos++] & 0xff;
            int picks = data[pos++] & 0xff;
            int sw = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            int sl = ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);
            int i = k << 3;
            itemStats[i + 1] = (short)count;
            itemStats[i + 2] = (short)picks;
            itemStats[i + 4] = (short)sw;
            itemStats[i + 5] = (short)sl;
            itemStats[i + 3] = (short)(levelCount - count - picks);
            itemStats[i] = (short)(count * 3 + picks);
            itemStats[i + 6] = (short)(sw - sl);
        }
        return pos;
    }
/**
 * Mirror of readSections. Fields 1 and 2 are cut to one byte, so values above 255 do not survive a
 * round trip.
 */
private static final int writeSections(byte[] data, int pos) {
        for (int k = 0; blockSize != k; k++) {
            int i = k << 3;
            data[pos++] = (byte)itemStats[i + 1];
            data[pos++] = (byte)itemStats[i + 2];
            data[pos++] = (byte)(itemStats[i + 4] >> 8);
            data[pos++] = (byte)itemStats[i + 4];
            data[pos++] = (byte)(itemStats[i + 5] >> 8);
            data[pos++] = (byte)itemStats[i + 5];
        }
        return pos;
    }
/**
 * Entries whose bits 4-19 match cellData[0] apply their 3-bit state to the slot with the same
 * low-4-bit code. A slot becomes selected only for a state with bit 2 set or both low bits set.
 */
private static final void applyAssignments() {
        if (entries != null) {
            int k0 = cellData[0], k = entries.length;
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
                            item.selected = true;
                            break;
                        }
                    }
                }
            }
        }
        // Each selected slot among 0-10 is matched to an unselected slot among 11-15. Three masks
        // are tried, narrow to wide: the bit named in the imageData table (bit 0 for slot 0), then
        // the group 192, 56 or 6 containing it, then any bit. The first match goes to swapCards
        // and ends the search for that slot.
        int startIdx = getTableValue(0) << 5;
        for (int i = 0; i < 11; i++) {
            if (slots[i].selected) {
                int require = 0;
                for (int k = 0; k < 3; k++) {
                    if (k == 0) {
                        require = i == 0 ? 1 : 1 << imageData[startIdx + i * 3 - 1];
                    } else if (k == 1) {
                        if ((require & 192) != 0) require = 192;
                        else if ((require & 56) != 0) require = 56;
                        else require = 6;
                    } else {
                        require = -1;
                    }
                    for (int j = 11; j < 16; j++) {
                        MenuItem item;
                        if (!(item = slots[j]).selected && (item.allowedBits & require) != 0) {
                            swapCards(i, j);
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
 * Slots 0-15 replace the state bits of their entry, and each party item adds 1 << 23, one count,
 * to its entry. Keys are (id << 4) + code. The id is cardTable[0][0], or cardTable[1][0] for party
 * items of nonzero kind. A missing key grows the array by one element.
 */
private static final void rebuildEntries() {
        int count = cardTable[0][0], other = cardTable[1][0];
        int total = GameState.partyItems[0] != null ? GameState.counts[0] + GameState.counts[1] : 0;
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
                if ((mi = GameState.partyItems[k - 16]).kind == 0)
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
 * y_ is a decodeCounts result. Tallies [2..7] add to the counters of keys with codes 10, 9 and 8:
 * the first three for item x, the last three for item y. Nothing changes when both totals are
 * zero.
 */
private static final void addCounts(int[] y_, int x, int y) {
        if (y_[0] == 0 && y_[1] == 0) return;
        int n = entries == null ? 0 : entries.length;
        int x0 = cellData[x * 3], y0 = cellData[y * 3];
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
 * Slide length in ticks: types 1 and 2 run 32 and type 3 runs 72. Others run 32 + baseSlide, and
 * the extra ticks pass before anything is drawn.
 */
public static final void setMessage(String string, int n) {
        message = string;
        switch (bossHealth = n) {
            case 1:
            case 2:
                errorCount = 32;
                return;
            case 3:
                errorCount = 72;
                return;
        }
        errorCount = 32 + baseSlide;
    }
/**
 * errorCount counts down. In the last 32 ticks (offset by 32 for type 3) the band opens over 4
 * ticks, and the side bars slide in over the next 4 to width 128. Content shows while the bars are
 * full, then everything reverses. With the default 32: height grows at 32-28, content shows at
 * 23-9, and height shrinks at 4-1.
 */
public static final void drawSlide(int a, boolean i) {
        if (0 != errorCount) {
            int n = bossHealth != 3 ? 0 : 32;
            if (errorCount - n <= 32) {
                int h;
                switch (bossHealth) {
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
                if (errorCount - n >= 28) {
                    // For type 1 at errorCount 30: (32 - 30) * 32 / 4 = 16 px.
                    h = (32 - errorCount + n) * h / 4;
                } else if (4 >= errorCount) {
                    h = errorCount * h / 4;
                }
                int y = 180 - (h >> 1);
                if (4 < errorCount && errorCount - n < 28) {
                    int w;
                    if (errorCount - n >= 24) {
                        w = ((28 - errorCount + n) << 7) / 4;
                    } else if (8 < errorCount) {
                        w = 128;
                    } else {
                        w = ((errorCount - 4) << 7) / 4;
                    }
                    graphics.setColor(13421772);
                    graphics.fillRect(640 - w, y - 1, w, 1);
                    graphics.fillRect(640 - w + 2, y - 3, w, 1);
                    graphics.fillRect(0, y + h, w, 1);
                    graphics.fillRect(0, y + h + 2, w - 2, 1);
                    graphics.setColor(13369361);
                    graphics.fillRect(640 - w + 1, y - 2, w, 1);
                    graphics.fillRect(0, y + h + 1, w - 1, 1);
                    if (8 < errorCount && errorCount - n < 24) {
                        int count;
                        int x;
                        switch (bossHealth) {
                            case 1:
                                graphics.drawImage(GameState.splashImage, 320, 180, 3);
                                break;
                            case 3:
                                count = y + (lineHeight | 1);
                                x = y + h + 1 - 2 - lineHeight;
                                graphics.drawImage(boardImage, 15, count, 3);
                                graphics.drawImage(cardB, 625, x, 3);
                                drawText(cardNames[0], 30, count, 6);
                                drawText(cardNames[2], 610, x, 10);
                                break;
                            default:
                                setFont(dialog, dialogBytes);
                                drawText(message, 320, 180, 3);
                                setFont(currentPanel, alphaTable);
                        }
                    }
                }
            }
        }
        // The countdown pauses only while both i and GameState.confirmed are true.
        if (!i || !GameState.confirmed) errorCount--;
    }
/**
 * menuCodes holds pairs whose second value is a group, taken as ascending. scrollEnd becomes the
 * first index after s with a higher group, or maxItems.
 */
private static final void findRangeAfter(int s) {
        scrollStart = s;
        int f = menuCodes[(scrollStart << 1) + 1];
        for (int j = scrollStart; j < maxItems; j++)
            if (menuCodes[(j << 1) + 1] > f) {
                scrollEnd = j;
                return;
            }
        scrollEnd = maxItems;
    }
/**
 * Reverse of findRangeAfter: scrollStart becomes the first index of the group of item e - 1, so e
 * must be at least 1.
 */
private static final void findRangeBefore(int e) {
        scrollEnd = e;
        int f = menuCodes[(scrollEnd << 1) - 1];
        int j = scrollEnd;
        while (j-- > 0)
            if (menuCodes[(j << 1) + 1] < f) {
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
}
