import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
    private static final int[][] intTables;
    private static Image keyIconA;
    private static Image keyIconB;
    private static Image keyIconPercent;
    private static Image keyIconZero;
    private static Image keyIconAt;
    private static Image keyIconStar;
    private static Image keyIconFive;
    private static Image keyIconHash;
    private static final int[] presetTableA;
    private static final int[] presetTableB;
    private static final String[] stringTable;
    private static short[] shortData;
    public static final int[] settings;
    private static short[][] shortTables;
    private static int counter;
    public static final int[] intConstants;
    private static int ticks;
    private static int phase;
    private static boolean enabled;
    private int selection = -1;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static Image[] images;
    public static Image screenImage;
    private static Image previewImage;
    private static InputStream resourceStream;
    public static byte[] resourceData;
    private static RecordStore recordStore;
    private static int configLevel;
    private static byte configFlags;
    private static short unlockedMask;
    private static int[][] imageOffsets;
    private static byte configStage;
    private static byte configMode;
    private static byte configExtra;
    private static int recordOne;
    private static int recordTwo;
    private static int recordThree;
    private static int[] entryOffsets;
    private static int subMode;
    private static int[] textBoxes;
    public static String[] texts;
    private static GlyphSheet font;
    private static byte[] charMap;
    public static int lineHeight;
    private static int levelIndex;
    private static int maxIndex;
    private static int[] slotData;
    private static int slotCount;
    private static short[] cells;
    private static byte[] order;
    private static int cursor;
    private static boolean useOrder;
    private static boolean ready;
    private static int variant;
    private static int[] history;
    private static boolean revealed;
    private static boolean matched;
    public static int state;
    public static int gameMode;
    private static int previewIndex;
    private static int entryCount;
    private static int[] primaryTable;
    private static int[] secondaryTable;
    private static int scrollDelay;
    private static int boxHeight;
    private static int[] savedEntries;
    public static int frameCount;

    // Each text box takes 7 ints: text id, x, y, anchor, text height, top, visible height.
    private static final void setupTextBox(int box, int textId, int top, int maxHeight, int lineCount, boolean fitToText)
    {
        int base = box * 7;
        textBoxes[base] = textId;
        textBoxes[base + 4] = textHeight(texts[textId]);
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
                textBoxes[base + 4] += 8 + textHeight(texts[textId + line]);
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
        scrollDelay = 40;
    }

    // Scrolls text that is taller than its box upwards, wrapping back to the bottom.
    private static final void scrollTextBox(int box)
    {
        int base = box * 7;
        if (textBoxes[base + 4] > textBoxes[base + 6])
        {
            if (scrollDelay == 0)
            {
                int y = textBoxes[base + 2];
                // The text moves up one pixel every second frame.
                if (frameCount % 2 == 0)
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
            // scrollDelay is shared by all boxes and counts down from 40 before any box starts
            // scrolling.
            scrollDelay--;
        }
    }

    private static final void loadTables()
    {
        // Loaded resources are released before the two tables load, and System.gc then requests
        // collection.
        unloadResources();
        primaryTable = loadTable(0);
        secondaryTable = loadTable(1);
        System.gc();
    }

    private static final void loadPreviewImage()
    {
        openResource("/k");
        // Bit previewIndex of unlockedMask chooses between the preview's own image and one shared
        // locked image. Only bits 0..15 are distinct, because the mask is a short.
        if ((unlockedMask & 1 << previewIndex) != 0)
        {
            previewImage = loadImage(imageOffsets[previewIndex][0], imageOffsets[previewIndex][1]);
        }
        else
        {
            previewImage = loadImage(18282, 254);
        }
        closeResource();
    }

    // Maps each byte value of the loaded chunk to its position in the chunk; -1 where absent.
    private static final void buildIndex(byte[] index, int offset, int count)
    {
        readChunk(offset, count);
        for (int n = 0; n < index.length; n++)
        {
            index[n] = -1;
        }
        for (int n = 0; n < count; n++)
        {
            // Index needs at least 256 entries. A repeated byte value keeps its last position, and
            // positions are stored as signed bytes.
            index[resourceData[n] & 0xff] = (byte) n;
        }
    }

    public static final void setFont(GlyphSheet sheet, byte[] map)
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
            if (state != 20 && (state != 61 || gameMode != 2) || chars[index] != '1' && chars[index] != '2' && chars[index] != '3'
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
        // Neighbouring characters overlap by one pixel, matching drawLine's advance of width - 1.
        // Three 6-pixel glyphs measure 18 - 2 = 16.
        return width - (length - 1);
    }

    private static final String[] loadStrings(char resource, int count)
    {
        String[] strings = new String[count];
        DataInputStream stream = new DataInputStream(GameMidlet.instance.getClass()
                .getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(resource)).toString()));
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
                return null;
            }
        }
        openResource("/0");
        keyIconA = loadImage(96797, 140);
        keyIconB = loadImage(96937, 141);
        keyIconPercent = loadImage(97219, 250);
        keyIconZero = loadImage(97469, 224);
        keyIconAt = loadImage(97693, 265);
        keyIconStar = loadImage(97958, 165);
        keyIconFive = loadImage(98123, 337);
        keyIconHash = loadImage(98460, 216);
        closeResource();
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
        // For 3 lines at lineHeight 10 this is 3 * 14 - 4 = 38, the same spacing drawText steps
        // by.
        return countLines(text, '|') * (lineHeight + 4) - 4;
    }

    private static final void drawTextBox(int box)
    {
        int base = box * 7;
        drawText(texts[textBoxes[base]], '|', textBoxes[base + 1], textBoxes[base + 2], textBoxes[base + 3], box);
    }

    public static final void drawText(String text, char separator, int x, int y, int anchor, int box)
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
                drawLine(text.substring(start, end), x, y, lineAnchor | 0x10);
            }
        }
        // The full-screen clip is restored for later drawing.
        graphics.setClip(0, 0, 640, 360);
    }

    public static final void drawLine(String text, int x, int y, int anchor)
    {
        int length;
        char[] chars = new char[length = text.length()];
        int[][] glyphs = new int[length][2];
        int width = 0;
        text.getChars(0, length, chars, 0);
        for (int index = 0; index < length; index++)
        {
            if (state != 20 && (state != 61 || gameMode != 2) || chars[index] != '1' && chars[index] != '2' && chars[index] != '3'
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
                GlyphSheet sheet = font;
                int frame = glyphs[n][0];
                GlyphSheet target = sheet;
                // The frame and its data position are set directly on the shared font sheet before
                // draw. The frame's data starts at dataBase + frame * 4 * frameSize.
                sheet.frame = frame;
                target.frameData = target.dataBase + target.frame * (4 * target.frameSize);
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
        data[4] = configFlags;
        data[5] = (byte) settings[10];
        // These settings are packed by addition. They stay distinct only while settings[4] and
        // settings[3] are 0..1 and settings[1] is 0..3. For example, 1, 2, 1, 0 for settings[0],
        // [1], [3], [4] gives 16 + 8 + 2 + 0 = 26.
        data[6] = (byte) (settings[4] + (settings[3] << 1) + (settings[1] << 2) + (settings[0] << 4));
        data[7] = configMode;
        data[8] = (byte) configLevel;
        data[9] = configStage;
        // Each record keeps only its low 16 bits, stored big-endian.
        data[10] = (byte) (recordOne >> 8);
        data[11] = (byte) recordOne;
        data[12] = (byte) (recordTwo >> 8);
        data[13] = (byte) recordTwo;
        data[14] = (byte) (recordThree >> 8);
        data[15] = (byte) recordThree;
        data[16] = (byte) (unlockedMask >> 8);
        data[17] = (byte) unlockedMask;
        data[18] = configExtra;
        return data;
    }

    private static final void saveConfig()
    {
        // The length 19 matches the array built by buildConfig.
        writeRecord("cnf", buildConfig(), 19);
    }

    // Five entries of 5 bytes: index, 16-bit value from the data, 16-bit preset value.
    private static final byte[] createEntries(boolean usePresetA)
    {
        byte[] entries = new byte[25];
        openResource("/m");
        readChunk(1770, 821);
        unpackChunk();
        entryCount = resourceData[entryOffsets[0]] & 0xff;
        int offset = entryOffsets[0] + 1;
        openResource("/o");
        readBlock(0, 23010);
        unpackChunk();
        int[] picked = new int[5];
        int[] choices = new int[5];
        for (int n = 0; n < 5; n++)
        {
            choices[n] = RandomUtil.nextInt(entryCount);
        }
        int count = 0;
        for (int entry = 0; entry < entryCount; entry++)
        {
            for (int n = 0; n < 5; n++)
            {
                if (choices[n] == entry)
                {
                    // Each match reads the next two bytes big-endian. A repeated choice reads two
                    // more bytes, and values come out in ascending entry order.
                    picked[count++] = (resourceData[offset++] & 0xff) << 8 | resourceData[offset++] & 0xff;
                }
            }
        }
        closeResource();
        int[] values = picked;
        int position = 0;
        for (int n = 0; n < 5; n++)
        {
            entries[position] = (byte) n;
            entries[position + 1] = (byte) (values[n] >> 8);
            entries[position + 2] = (byte) values[n];
            if (usePresetA)
            {
                entries[position + 3] = (byte) (presetTableA[n] >> 8);
                entries[position + 4] = (byte) presetTableA[n];
            }
            else
            {
                entries[position + 3] = (byte) (presetTableB[n] >> 8);
                entries[position + 4] = (byte) presetTableB[n];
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
            record = readRecord("fgc");
        }
        else
        {
            record = readRecord("fkc");
        }
        savedEntries = new int[15];
        int index = 0;
        for (int position = 0; position < 25; position += 5)
        {
            // The record must hold at least 25 bytes. Each 5 bytes become a triple of index
            // (signed), value and preset (both unsigned 16-bit).
            savedEntries[index] = record[position];
            savedEntries[index + 1] = ((record[position + 1] & 0xff) << 8) + (record[position + 2] & 0xff);
            savedEntries[index + 2] = ((record[position + 3] & 0xff) << 8) + (record[position + 4] & 0xff);
            index += 3;
        }
    }

    private static final void initBoard()
    {
        ready = false;
        cursor = 0;
        int slots;
        int cellCount;
        if (gameMode == 7)
        {
            int shift;
            if (subMode != 3)
            {
                if (subMode == 4)
                {
                    slots = 16;
                    maxIndex = 6;
                    variant = 2;
                }
                else
                {
                    slots = 32;
                    maxIndex = 7;
                    variant = 3;
                }
                // Above level 3 the slot count halves and no order is kept. Otherwise each slot
                // gets 8 cells and an identity order.
                if (levelIndex > 3)
                {
                    shift = 1;
                    slots >>= 1;
                    useOrder = false;
                    settings[5] = 0;
                }
                else
                {
                    shift = 3;
                    useOrder = true;
                    order = new byte[slots];
                    int n = slots;
                    while (n-- > 0)
                    {
                        order[n] = (byte) n;
                    }
                    // settings[5] mirrors useOrder in mode 7. Other modes always set it to 1.
                    settings[5] = 1;
                }
            }
            else
            {
                shift = 1;
                slots = 16;
                maxIndex = 4;
                variant = 3;
                useOrder = false;
                settings[5] = 0;
            }
            // For 32 slots with shift 3 this gives 256 cells; for 16 slots with shift 1 it gives
            // 32.
            cellCount = slots << shift;
        }
        else
        {
            if (gameMode == 8)
            {
                slots = 16;
                cellCount = 128;
                maxIndex = 15;
                // Mode 8 resets the reveal and match state along with a fresh 16-entry history.
                revealed = false;
                history = new int[16];
                order = new byte[16];
                int n = 16;
                while (n-- > 0)
                {
                    order[n] = (byte) n;
                }
                matched = false;
            }
            else
            {
                slots = 32;
                cellCount = 256;
                maxIndex = 31;
                order = new byte[32];
                int n = 32;
                while (n-- > 0)
                {
                    order[n] = (byte) n;
                }
            }
            useOrder = false;
            variant = 0;
            settings[5] = 1;
        }
        // Each slot takes 3 ints.
        slotData = new int[slots * 3];
        cells = new short[cellCount];
        slotCount = slots;
    }

    // Reads a UTF string stored after a length-prefixed block in the loaded data.
    private static final String readString(int offset)
    {
        try
        {
            offset += 149;
            // The data 149 bytes past offset starts with a 2-byte length. The string begins after
            // that block; for a prefix 00 05 it starts 7 bytes later.
            int start = offset + (((resourceData[offset] & 0xff) << 8 | resourceData[offset + 1] & 0xff) + 2);
            // The +2 includes the string's own length prefix, which readUTF reads first.
            int length = ((resourceData[start] & 0xff) << 8 | resourceData[start + 1] & 0xff) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceData, start, length)));
        }
        catch (Throwable error)
        {
            // Any read error, including an index past the end of the data, yields null.
            return null;
        }
    }
}
