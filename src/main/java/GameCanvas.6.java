import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw method uses the static graphics field, so it must be set before any of them runs. The
 * layout assumes a 640x360 screen, and each temporary clip is reset to that size.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] grid;
    private static Image cursorImage2;
    private static Image iconImage2;
    private static final String[] labels;
    /**
     * Three shorts per item. [0] is the name string index, [1] is the base string index for the
     * value (or -1 to print the raw number), and [2] holds flags: bit 0 marks a value row, bits
     * 4..10 the level, bits 11..14 the settings index, and bit 15 makes the row unselectable.
     */
    private static short[] commandTable;
    public static final int[] settings;
    public static final int[] keyState;
    private static boolean paused;
    private int lastKey2 = -1;
    public static Graphics graphics;
    private static boolean demoMode;
    private static Image rankImage;
    private static Image gemImage;
    private static Image arrowImage3;
    private static Image buttonImage2;
    private static Image backgroundImage2;
    private static Image fontImage;
    private static Image backImage;
    private static Image iconImage3;
    private static Image arrowImage4;
    private static Image buttonRightImage;
    private static Image buttonDownImage;
    private static Image cursorImage;
    private static Image boxImage;
    public static Image boardImage;
    public static Image cardB;
    private static Image panelImage;
    private static Image doorImage;
    private static byte difficulty2;
    private static final int[] ballColors;
    public static String[] strings;
    public static Menu currentPanel;
    public static Menu bottomMenu;
    public static final byte[] alphaTable;
    public static final byte[] blendTable;
    private static int itemCount;
    private static boolean hasNewRecord;
    /**
     * Item numbers into commandTable, one per row, or the compact form [-1, count, item] that
     * rebuildList expands.
     */
    private static short[] activeLayout;
    private static byte[] itemAnim;
    private static int listTop;
    private static int selectedIndex;
    private static int scrollOffset;
    private static int[] hoverPos;
    private static int[] cursorPos;
    public static int screenId;
    private static String[] itemNames;
    private static int[] itemData;
    public static int[][] cardTable;
    private static String[] cardNames;
    private static int scrollStart;
    private static int scrollEnd;
    private static boolean dirty;
    private static int bgColor;
    private static int textWidth;
    public static int countdown;
    public static MenuItem[] slots;
    public static int blinkTick;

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
        graphics.drawImage(rankImage, x, y, 20);
        graphics.fillRect(x + 15, y + 2, width, 15);
        graphics.drawRegion(rankImage, 0, 0, 15, 19, 3, x + 15 + width, y, 20);
        graphics.drawRegion(rankImage, 0, 0, 15, 19, 2, 625 - x, y, 20);
        graphics.fillRect(625 - x - width, y + 2, width, 15);
        graphics.drawRegion(rankImage, 0, 0, 15, 19, 1, 610 - x - width, y, 20);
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
              leftCap = fontImage;
              rightCap = backImage;
              lineColor = 15658734;
              fillColor = 10031377;
              midColor = 13369361;
              highlightColor = 15597568;
              shadowColor = 6684672;
              break;
          }
        case 2: {
              leftCap = buttonImage2;
              rightCap = backgroundImage2;
              lineColor = 1118481;
              fillColor = 4473924;
              midColor = 5592405;
              highlightColor = 6710886;
              shadowColor = 3355443;
              break;
          }
        default: {
              leftCap = gemImage;
              rightCap = arrowImage3;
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

    private static final void drawSpinner(int count, int x, int topY, int bottomY, int flags) {
        // Arrow positions are stored even when no arrow gets drawn.
        cursorPos[2] = x;
        cursorPos[0] = topY;
        cursorPos[1] = bottomY;
        // Normally an arrow shows only if rows are hidden on that side. Screen 42 and the paused
        // state always show both.
        if(screenId != 42 && !paused) {
            if(scrollStart > 0) {
                graphics.drawRegion(arrowImage4, 0, 0, 13, 11, 1, x, topY, 16 | flags);
            }

            if(scrollEnd < count) {
                graphics.drawImage(arrowImage4, x, bottomY, 16 | flags);
            }
        } else {
            graphics.drawRegion(arrowImage4, 0, 0, 13, 11, 1, x, topY, 16 | flags);
            graphics.drawImage(arrowImage4, x, bottomY, 16 | flags);
        }

    }

    private static final void drawMarker(int index, int leftX, int rightX, int y) {
        int selected = 0;
        hoverPos[0] = leftX;
        hoverPos[1] = rightX;
        hoverPos[2] = y;
        if(index == selectedIndex) {
            selected = 1;
        }

        // buttonRightImage holds two 11x8 frames side by side. The clip keeps only the second
        // frame for the selected row and the first otherwise.
        graphics.setClip(leftX, y, 11, 8);
        graphics.drawImage(buttonRightImage, leftX - selected * 11, y, 20);
        graphics.setClip(0, 0, 640, 360);
        // The right marker is the same frame, mirrored, with no clip needed.
        graphics.drawRegion(buttonRightImage, selected * 11, 0, 11, 8, 2, rightX, y, 20);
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

    private static final void drawMenuPanel(int element, int y) {
        // The font swap must stay paired so later text goes back to currentPanel with alphaTable.
        setFont(bottomMenu, blendTable);
        drawText(strings[element], 320, y, 3);
        setFont(currentPanel, alphaTable);
    }

    private static final void drawSelectedMenu(int element) {
        // The 19-pixel bar sits above the list, raised by textWidth + 10 when textWidth is set,
        // otherwise by a 3-pixel gap.
        int barY = listTop - 19;
        if(textWidth != 0) {
            barY -= textWidth + 8 + 2;
        } else {
            barY -= 3;
        }

        drawTopBar(barY, 25, 11);
        setFont(bottomMenu, blendTable);
        drawText(strings[element], 320, barY + 9, 3);
        setFont(currentPanel, alphaTable);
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

    private static final void setItemId(int item, int id) {
        commandTable[item * 3] = (short)id;
    }

    private static final void setItemChecked(int item, boolean checked) {
        int index = item * 3 + 2;
        if(checked) {
            // Bit 15 is the bit rebuildList and drawItemList read to skip a row in selection and
            // draw it in style 2.
            commandTable[index] |= -32768;
        } else {
            commandTable[index] &= 32767;
        }

    }

    private static final void updateItemIcon(int item, byte flags) {
        // Level 26 if difficulty2 shares any bit with flags, otherwise 25.
        if((difficulty2 & flags) == 0) {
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
            hasNewRecord = true;
            // activeLayout is replaced by the expanded array, so a later rebuild sees plain rows.
            // hasNewRecord makes drawItemList add the row index to the name, giving consecutive
            // strings.
            itemCount = activeLayout[1];
            short fill = activeLayout[2];
            activeLayout = new short[itemCount];

            for(idx = 0; idx < itemCount; ++idx) {
                activeLayout[idx] = fill;
            }
        } else {
            hasNewRecord = false;
            itemCount = activeLayout.length;
        }

        itemAnim = new byte[itemCount];
        selectedIndex = 0;

        for(idx = 0; idx < itemCount; ++idx) {
            visibleCount = activeLayout[idx] * 3;
            // selectedIndex advances past leading bit-15 rows. Those rows start collapsed, and the
            // first selectable row starts fully open (4 for value rows, 20 otherwise).
            if(selectedIndex == idx) {
                // The char constant is 0x8000, the bit setItemChecked sets.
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
            countdown = -1;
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

    private static final void drawInfoPanel() {
        if(demoMode) {
            drawPanel(0, 640, 54, 180, 0, true);
            drawText(strings[118], 615, 64, 10);
        }

    }

    private static final void drawItemList(String[] names) {
        String[] localStrings = strings;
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
            if(hasNewRecord) {
                nameIndex += idx;
            }

            drawText(localStrings[nameIndex], anim + 25, y + 10, 6);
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
            drawSpinner(itemCount, 626, listTop - 11, y, 4);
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
            graphics.drawImage(iconImage3, 0, bottom + 3, 36);
        }

        if((flags & 2) != 0) {
            graphics.drawRegion(iconImage3, 0, 0, 16, 16, 3, 624, top - 3, 20);
        }

    }

    private static final void drawIconBox(int x, int y, int frame, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, 20, 13);
        // boxImage is a vertical strip of 12-pixel frames, and the clip keeps only the selected
        // frame inside the outline.
        graphics.setClip(x + 1, y + 1, 19, 12);
        graphics.drawImage(boxImage, x + 1, y + 1 - frame * 12, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    private static final void drawRowInfo(int index, int y, int kind, boolean selectedMode, boolean showGraph) {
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
                icon = boardImage;
            } else {
                icon = cardB;
            }

            graphics.drawImage(icon, iconX, y, 20);
            label = cardNames[(index << 1) + 1];
            stat = cardTable[index][3];
        }

        drawText(label, textX, y + 6, 2 | kind);
        if(showGraph) {
            // Five 4-bit values packed into stat, drawn as a closed pentagon
            int bits = stat;
            graphics.setColor(textColor);
            // Each 4-bit value 0..15 maps to a radius of 19..64. The grid direction columns are in
            // 64ths, hence >> 6.
            int outerRadius = 3 * (bits >> 16 & 15) + 19;
            // Starting from vertex 4 makes the first segment close the pentagon.
            int prevX = 320 + (outerRadius * grid[4][1] >> 6);
            int prevY = 131 + (outerRadius * grid[4][2] >> 6);

            for(int i = 0; i < 5; ++i) {
                int radius = 3 * (bits >> (i << 2) & 15) + 19;
                int nx = 320 + (radius * grid[i][1] >> 6);
                int ny = 131 + (radius * grid[i][2] >> 6);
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

    private static final void drawTitle() {
        graphics.drawImage(buttonDownImage, 320, 131, 3);

        for(int i = 0; i < 5; ++i) {
            // Labels sit at the unscaled grid direction, which is the radius-64 ring, plus each
            // axis's own offset.
            drawText(strings[grid[i][0]], 320 + grid[i][1] + grid[i][3], 131 + grid[i][2] + grid[i][4], 33);
        }

    }

    private static final void drawPairStats(MenuItem first, MenuItem second) {
        // Axis 2 is swapped when either item has kind 0, or when a lone item (the other absent or
        // identical) has kind 11 or more with flag 1.
        int special = first != null && (first.kind == 0 || (second == null || second == first) && first.kind >= 11 && first.flag == 1) || second != null && (second.kind == 0 || first == null && second.kind >= 11 && second.flag == 1)?1:0;
        graphics.drawImage(cursorImage, 592, 136, 3);

        int entry;
        for(int i = 0; i < 5; ++i) {
            if(i == 2 && special != 0) {
                entry = 50;
            } else {
                entry = grid[i][0];
            }

            drawText(strings[entry], 592 + grid[i][5] + grid[i][7], 136 + grid[i][6] + grid[i][8], 33);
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
                px = 592 + (radius * grid[4][5] >> 6);
                py = 136 + (radius * grid[4][6] >> 6);

                for(int i2 = 0; i2 < 5; ++i2) {
                    if(i2 == 2 && special != 0) {
                        // Under the swap, axis 2 reads stats[5] instead of stats[2]. The closing
                        // vertex always reads stats[4].
                        value = cur.stats[5];
                    } else {
                        value = cur.stats[i2];
                    }

                    r2 = value * 3 + 19;
                    nx = 592 + (r2 * grid[i2][5] >> 6);
                    ny = 136 + (r2 * grid[i2][6] >> 6);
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

    private static final void drawCellGrid(int[] offsets, int x, int y, int mask, boolean rightAlign) {
        // Four reflections of one 48x28 quarter, each anchored to a different corner, so they meet
        // at (x, y).
        graphics.drawRegion(panelImage, 0, 0, 48, 28, 0, x + 1, y + 1, 40);
        graphics.drawRegion(panelImage, 0, 0, 48, 28, 2, x, y + 1, 36);
        graphics.drawRegion(panelImage, 0, 0, 48, 28, 1, x + 1, y, 24);
        graphics.drawRegion(panelImage, 0, 0, 48, 28, 3, x, y, 20);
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
                kind = getInputSlot(offsets[k]);
            }

            ++k;
            graphics.setClip(cellX, cellY, 9, 9);
            // doorImage is a horizontal strip of 9-pixel frames.
            graphics.drawImage(doorImage, cellX - kind * 9, cellY, 20);
            if(slots[baseOffset + cell].marked) {
                graphics.setColor(0);
                graphics.drawLine(cellX, cellY, cellX + 9, cellY + 9);
            }
        }

        graphics.setClip(0, 0, 640, 360);
    }

    private static final void drawLabelBadge(int flag, int x, int y) {
        graphics.setColor(3359795);
        graphics.fillRect(x, y, 39, 19);
        graphics.setColor(ballColors[getInputSlot(flag)]);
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
            dirty = !dirty;
        }

    }
}
