import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
   public static Graphics graphics;

   public static int countdown;

   public static int defaultSpeed;

   public static byte[] saveData;

   public static byte[] bankData;

   private static RecordStore recordStore;

   private static int counter;

   private static int variant;

   public static String[] strings;

   private static String[] descriptions;

   private static String[] extraStrings;

   private static int cupScore;

   private static int defaultSize;

   private static int mlCount;

   private static String errorText;

   private static MIDlet midlet;

   private static boolean demoMode;

   private static int selectedIndex;

   private static int[] counters;

   private static int flags;

   private static short abilityFlags;

   private static final int[] columnLabelIds;
   private static String[] itemNames;
   private static int[] itemData;
   private static short[] itemStats;
   private static int itemCount2;
   private static byte[] bonusFlags;
   private static boolean flagD;
   public static final int[] settings;
   private static boolean flagA;
   private static int hintLevel;
   private static int activeSlot;
   private static long startTime;
   private static int nextState;
   private static int delayFrames;
   public static final int[] keyState;
   private static int actionState;
   private static short[][] animSequences;
   private static Image doorImage;
   private static Image panelImage;
   private static Image extraImage;
   private static Image arrowImage;
   private static Image cursorImage;
   private static Image chipImage;
   private static Image iconImage3;
   private static int[] animA;
   private static int[] animB;
   private static int baseSlide;
   public static int[][] cardTable;
   private static String[] cardNames;
   public static Image boardImage;

   public static Image cardB;

   public static Menu currentPanel;

   public static MenuItem[] slots;

   private int lastKey2 = -1;
   private static int currentLevel;
   private static int[] cellData;
   public static int difficulty4;
   private static short[] activeLayout;
   private static short[] commandTable;
   private static Image boxImage;
   private static int coinsCollected;
   private static Image background;
   private static Image buttonDownImage;
   public static byte[] imageData;
   public static byte[] codeTable;
   public static byte[] codes;
   private static InputStream resourceStream;
   private static Image[] frameImages;
   private static Image cellImage;
   private static final int[][] grid;
   private static final String[] textTable;
   private static final int configValue;
   private static int xC;
   private static Image barImage;
   private static Image barImage2;
   private static Image logoImage;
   private static Image overlayImage;
   private static int yC;
   private static boolean bonusMode;
   private static boolean flagC;
   private static int itemCount;
   private static int scrollStart;
   private static int scrollEnd;
   public static int currentTrack;
   private static Image enemyImage;

   private static void handleInput() {
      // A value of -1 means the hint is hidden, and its key then does nothing.
      if (countdown != -1 && (keyState[4] & 4144) != 0) {
         actionState = 0;
         App.play(0, false);
      }

      if (defaultSpeed != -1 && (keyState[4] & 64) != 0) {
         actionState = 1;
         if (defaultSpeed == 1) {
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
         data = new byte[cupScore];
      } else if (name.equals("ml")) {
         data = new byte[mlCount];
      } else {
         data = new byte[defaultSize];
      }

      try {
         recordStore = RecordStore.openRecordStore(name, true);
         // Only record 1 is used; a new store falls back to generated defaults and writes them
         // straight back.
         if (recordStore.getNumRecords() > 0) {
            recordStore.getRecord(1, data, 0);
         } else if (name.equals("fgc")) {
            data = readTable(true);
            saveRecord("fgc", data, 25);
         } else if (name.equals("fkc")) {
            data = readTable(false);
            saveRecord("fkc", data, 25);
         } else {
            // This branch always writes under "cnf", whatever name was asked for.
            data = buildSaveHeader();
            saveRecord("cnf", data, 19);
         }

         recordStore.closeRecordStore();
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

   private static final void parseCardEntry(int slot, int offset) {
      // Five values per card: source offset, byte 0, byte 112 shifted left by 6, a 3-byte
      // big-endian value at 113-115, and byte 148. Names take slots 2n and 2n+1.
      cardTable[slot] = new int[5];
      cardTable[slot][0] = offset;
      cardTable[slot][1] = saveData[offset] & 255;
      cardTable[slot][2] = (saveData[offset + 112] & 255) << 6;
      cardTable[slot][3] = (saveData[offset + 113] & 255) << 16 | (saveData[offset + 113 + 1] & 255) << 8 | saveData[offset + 113 + 2] & 255;
      cardTable[slot][4] = saveData[offset + 148] & 255;

      try {
         offset = offset + 149;
         // Each string has a two-byte big-endian length prefix that readUTF consumes, so the span
         // is prefix + 2; a prefix of 5 moves the offset on by 7.
         int length = ((saveData[offset] & 255) << 8 | saveData[offset + 1] & 255) + 2;
         cardNames[slot << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(saveData, offset, length)));
         offset = offset + length;
         length = ((saveData[offset] & 255) << 8 | saveData[offset + 1] & 255) + 2;
         cardNames[(slot << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(saveData, offset, length)));
      } catch (Throwable ignored) {
      }

   }

   private static final void loadItems(int group) {
      openResource("/m");
      loadPrimaryData(1770, 821);
      closeStream();
      // The group table is a count byte followed by that many two-byte offsets into bankData, each
      // laid out like a card entry.
      itemCount2 = saveData[counters[group]] & 255;
      String[] names = new String[itemCount2 << 1];
      int[] data = new int[itemCount2 * 5];
      int pos = counters[group] + 1;
      int dataIndex = 0;
      openResource("/o");
      loadSecondaryData(0, 23010);
      closeStream();

      for(int item = 0; item < itemCount2; ++item) {
         int offset = (saveData[pos++] & 255) << 8 | saveData[pos++] & 255;
         data[dataIndex++] = offset;
         data[dataIndex++] = bankData[offset] & 255;
         data[dataIndex++] = (bankData[offset + 112] & 255) << 6;
         data[dataIndex++] = (bankData[offset + 113] & 255) << 16 | (bankData[offset + 113 + 1] & 255) << 8 | bankData[offset + 113 + 2] & 255;
         data[dataIndex++] = bankData[offset + 148] & 255;

         try {
            offset = offset + 149;
            int length = ((bankData[offset] & 255) << 8 | bankData[offset + 1] & 255) + 2;
            names[item << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(bankData, offset, length)));
            offset = offset + length;
            length = ((bankData[offset] & 255) << 8 | bankData[offset + 1] & 255) + 2;
            names[(item << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(bankData, offset, length)));
         } catch (Throwable ignored) {
         }
      }

      releaseData();
      itemNames = names;
      itemData = data;
   }

   private static final void updateStatus() {
      if (!demoMode) {
         int previousFlags = flags;
         String message = "";
         // Bit 2 is set at most once, so this message is added only the first time scores[0]
         // passes scores[1].
         if ((flags & 2) == 0 && GameState.scores[0] > GameState.scores[1]) {
            flags |= 2;
            message = message + strings[5] + '|';
            setItemChecked(77, false);
            setItemChecked(81, false);
         }

         if (flags != previousFlags) {
            if (errorText == null) {
               // When startTime is 0, state 55 is queued before the message state.
               if (startTime == 0L) {
                  pushState(nextState);
                  nextState = 55;
               }

               // The current nextState is pushed before being replaced, so it resumes after state
               // 51.
               pushState(nextState);
               nextState = 51;
               delayFrames = 73;
               // The header is added once; later flag changes only append their messages.
               errorText = strings[4] + '|';
            }

            errorText = errorText + message;
         }
      }

   }

   private static final int getInputSlot(int keys) {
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
      return (saveData[pos++] & 255) << 8 | saveData[pos] & 255;
   }

   private static final void loadImages2() {
      descriptions = loadStrings('x', 14);
      extraStrings = loadStrings('y', 34);
      openResource("/m");
      loadPrimaryData(0, 1770);
      closeStream();
      int pos = 0;
      counters = new int[11];

      for(int i = 0; i < 11; ++i) {
         // The first 22 bytes are 11 big-endian table offsets, and the image follows at byte 22;
         // both are read before releaseData.
         counters[i] = (saveData[pos++] & 255) << 8 | saveData[pos++] & 255;
      }

      cellImage = Image.createImage(saveData, 22, 1748);
      releaseData();
      openResource("/n");
      boxImage = loadImage(0, 4074);
      releaseData();
      openResource("/k");
      buttonDownImage = loadImage(3778, 260);
      if (demoMode) {
         extraImage = loadImage(4038, 95);
      }

      barImage2 = loadImage(4133, 1468);
      enemyImage = loadImage(13553, 1041);
      releaseData();
   }

   private static final void loadMenuImages(boolean withSprites) {
      if (withSprites) {
         loadTables();
      }

      openResource("/l");
      iconImage3 = loadImage(0, 119);
      if (withSprites) {
         panelImage = loadImage(119, 156);
         doorImage = loadImage(275, 204);
         arrowImage = loadImage(479, 224);
         cursorImage = loadImage(703, 206);
      }

      releaseData();
   }

   private static final void loadLevel(boolean withSprites) {
      GameState.prepare();
      loadMenuImages(withSprites);
      if (withSprites) {
         animA = buildAnimFrames(0);
         animB = buildAnimFrames(1);
      }

      System.gc();
      baseSlide = 16;
   }

   private static final void initCards() {
      if (slots == null) {
         coinsCollected = 0;
         hintLevel = 1;
         // Only a slot of -1 draws a fresh random pair; otherwise card 0 and boardImage are kept
         // and only card 1's image is rebuilt.
         if (activeSlot == -1) {
            int group = 0;
            openResource("/m");
            loadPrimaryData(1770, 821);
            if (BitReader.random(2) != 0) {
               group = 6;
            }

            int table = counters[group];
            int first = BitReader.random(saveData[table] & 255);
            int firstOffset = readShort(table, first);
            int count = saveData[table] & 255;

            int second;
            // pick a second entry different from the first
            while((second = BitReader.random(count)) == first) {
            }

            int secondOffset = readShort(table, second);
            // Both offsets are read before the buffer is released, because /o is then loaded in
            // its place and parsed from the same saveData.
            releaseData();
            openResource("/o");
            loadPrimaryData(0, 23010);
            closeStream();
            parseCardEntry(0, firstOffset);
            parseCardEntry(1, secondOffset);
            int firstStats = firstOffset + 1;
            int secondStats = secondOffset + 1;
            // The third block is the 33 bytes right after the second entry's stats.
            int thirdStats = secondStats + 33;
            int diffSecond = 0;
            int diffThird = 0;

            // sum of stat differences decides the hint level
            for(int i = 0; 33 != i; ++i) {
               int value = saveData[firstStats + i] & 255;
               diffSecond += BitReader.abs(value - (saveData[secondStats + i] & 255));
               diffThird += BitReader.abs(value - (saveData[thirdStats + i] & 255));
            }

            // 2112 is 33 * 64, so hint level 0 needs an average gap under 64 per stat and the
            // third block strictly closer than the second entry.
            if (diffThird < 2112 && diffThird < diffSecond) {
               hintLevel = 0;
            }

            releaseData();
            boardImage = createCardImage(boxImage, cardTable[0][1], 21, 14, 12);
            settings[6] = BitReader.random(5);
         }

         cardB = createCardImage(boxImage, cardTable[1][1], 21, 14, 12);
         loadGameData();
      }

   }

   private static final void releaseImages() {
      panelImage = null;
      doorImage = null;
      arrowImage = null;
      cursorImage = null;
      animA = null;
      animB = null;
   }

   private static final void releaseAll() {
      imageData = null;
      codeTable = null;
      codes = null;
      releaseImages();
      GameState.release(true);
      System.gc();
   }

   private static final void reset(boolean withMenu) {
      GameState.clear();
      // Clearing slots makes initCards rebuild the cards.
      slots = null;
      loadImages2();
      if (withMenu) {
         loadMenuImages(true);
      }

      System.gc();
   }

   private static final void stepCommands(boolean updateHint) {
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
               difficulty4 = entry >> 11 & 15;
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
               // Only entries that are not option cyclers show the countdown hint.
               countdown = 250;
            } else {
               countdown = -1;
            }
         }

      }
   }

   public static final void swapCards(int first, int second) {
      MenuItem item;
      (item = slots[first]).index = second;
      slots[second].index = first;
      slots[first] = slots[second];
      slots[second] = item;
   }

   private static final void drawItemPanel(int rows, int top) {
      int height = rows * 34;
      drawPanel(0, 0, top, 640, 32, false);
      graphics.setColor(2236962);
      graphics.fillRect(0, top + 22, 640, height);
      graphics.setColor(13369361);
      graphics.fillRect(0, top + 22, 640, 1);
      drawText(strings[89] + ' ' + String.valueOf(currentLevel + 1), 6, top + 11, 6);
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
         if (difficulty4 == 7) {
            // In mode 7 row labels repeat 1 to 4.
            label = String.valueOf((scrollStart + row & 3) + 1);
         } else {
            label = String.valueOf(scrollStart + row + 1);
         }

         drawText(label + '.', 221, y + 18, 40);
         drawIconBox(222, y + 2, cellData[bonusFlags[index] * 3 + 1], 0);
         drawText(itemNames[bonusFlags[index]], 232, y + 18, 17);
         int cellX = 451;

         for(int column = 0; column < 7; ++column) {
            // Item 0's row gets its own coloured cells.
            if (bonusFlags[index] == 0) {
               if ((column & 1) != 0) {
                  graphics.setColor(7838122);
               } else {
                  graphics.setColor(10083822);
               }

               graphics.fillRect(cellX, y, 27, 34);
               graphics.setColor(2236962);
            }

            // Stats take eight shorts per item, of which seven columns are drawn.
            drawText(String.valueOf(itemStats[(bonusFlags[index] << 3) + column]), cellX + 13, y + 17, 3);
            cellX += 27;
         }

         graphics.setColor(2236962);
         graphics.fillRect(451, y + 33, 640, 1);
         y += 34;
      }

      drawDivider(y);
   }

   public static final void drawHints() {
      if (currentTrack != 0) {
         if (defaultSpeed != -1) {
            graphics.drawImage(chipImage, 640, 360, 40);
            drawText(strings[defaultSpeed], 620, 353, 40);
         }

         if (countdown != -1) {
            // Transform 2 mirrors the chip for the left side; anchor 36 is bottom-left and 40
            // bottom-right.
            graphics.drawRegion(chipImage, 0, 0, 120, 24, 2, 0, 360, 36);
            drawText(strings[countdown], 20, 353, 36);
         }
      }

   }

   private static final void loadButtonImage(boolean unlock) {
      int flag = 0;
      openResource("/k");
      if (difficulty4 == 6) {
         if (variant == 1) {
            background = loadImage(6831, 1303);
            if (unlock) {
               delayFrames = 69;
            } else {
               delayFrames = 246;
            }

            flag = 16;
         } else {
            background = loadImage(5601, 1230);
            if (unlock) {
               delayFrames = 62;
            } else {
               delayFrames = 58;
            }

            flag = 32;
         }
      } else if (difficulty4 == 8) {
         if (bonusMode) {
            if (!flagD) {
               background = loadImage(17228, 1054);
            }
         } else if (variant == 1) {
            background = loadImage(14594, 1413);
            flag = 64;
            if (unlock) {
               delayFrames = 68;
            } else {
               delayFrames = 302;
            }
         } else {
            background = loadImage(16007, 1221);
            flag = 128;
            if (unlock) {
               delayFrames = 67;
            } else {
               delayFrames = 300;
            }
         }
      } else {
         switch(variant) {
         case 1:
            background = loadImage(10122, 824);
            if (unlock) {
               delayFrames = 66;
            } else {
               delayFrames = 85;
            }

            flag = 1;
            break;
         case 2:
            background = loadImage(8134, 1285);
            if (unlock) {
               delayFrames = 63;
            } else {
               delayFrames = 81;
            }

            flag = 4;
            break;
         case 3:
            background = loadImage(9419, 703);
            if (unlock) {
               delayFrames = 64;
            } else {
               delayFrames = 82;
            }

            flag = 8;
            break;
         case 4:
            background = loadImage(10946, 1052);
            if (unlock) {
               delayFrames = 65;
            } else {
               delayFrames = 84;
            }

            flag = 2;
         }
      }

      // Each branch has its own ability bit, added only on unlock. The bonus path and an unmatched
      // variant leave the flag at 0 and delayFrames unchanged.
      if (unlock) {
         abilityFlags |= flag;
      }

      releaseData();
   }

   private static final void setMessageForMode() {
      switch(difficulty4) {
      case 6:
         delayFrames = 125;
         break;
      case 7:
         delayFrames = 124;
         break;
      case 8:
         delayFrames = 126;
         break;
      default:
         delayFrames = 239;
      }

   }

   private static final Image copyCard(int slot, int item) {
      cardTable[slot] = new int[5];

      for(int i = 0; i < 5; ++i) {
         cardTable[slot][i] = itemData[item * 5 + i];
      }

      // The two names are copied with the five values so the slot matches its item.
      cardNames[slot << 1] = itemNames[item << 1];
      cardNames[(slot << 1) + 1] = itemNames[(item << 1) + 1];
      return createCardImage(boxImage, cardTable[slot][1], 21, 14, 12);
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

   public static final void loadTables() {
      openResource("/r");
      loadPrimaryData(0, 808);
      closeStream();
      byte total = 0;
      codeTable = new byte[20];
      codes = new byte[30];
      int pos = 0;
      boolean codesRead = false;
      int index = 0;

      // each entry holds three code bytes followed by a frame count; running offsets go to the upper half
      while(index < 10) {
         if (!codesRead) {
            int codeIndex = index * 3;
            codes[codeIndex++] = saveData[pos++];
            codes[codeIndex++] = saveData[pos++];
            codes[codeIndex] = saveData[pos++];
            codesRead = true;
            continue;
         }

         codeTable[index] = saveData[pos++];
         // The upper half of codeTable keeps each entry's starting frame, taken before its own
         // count is added.
         codeTable[index + 10] = total;
         total += codeTable[index];
         ++index;
         codesRead = false;
      }

      int size = total << 5;
      imageData = new byte[size];
      int i = 0;

      // Counts must sum to at most 127 because total is a byte; imageData holds 32 bytes per
      // counted frame, so counts 2 and 3 give starts 0 and 2, total 5 and 160 bytes.
      while(size != i) {
         imageData[i++] = saveData[pos++];
      }

      releaseData();
   }

   public static final int getTableValue(int code) {
      // Bit 12 picks the layout: set means group in bits 8-11 and sub-index in bits 6-7, clear
      // means group in bits 2-5 and sub-index in bits 0-1. Groups must be 0-9 to stay inside
      // codeTable; code 0x1140 gives codeTable[11] + 1.
      return (code & 4096) != 0 ? codeTable[(code >> 8 & 15) + 10] + (code >> 6 & 3) : codeTable[(code >> 2 & 15) + 10] + (code & 3);
   }

   private static final int[] buildAnimFrames(int slot) {
      // Three header values plus three values for each of ten frames make 33; only 30 of the
      // frame's 32 image bytes are read.
      int[] frames = new int[33];
      int tableIndex = getTableValue(cardTable[slot][2]);
      int index = 0;
      frames[index++] = -42;
      frames[index++] = 0;
      frames[index++] = 1;
      int pos = tableIndex << 5;

      for(int frame = 1; frame < 11; ++frame) {
         // The signed byte is scaled by 47/128 with rounding, so 10 gives (470 + 64) >> 7 = 4; the
         // next line scales by 27/128 and the third turns the byte into a single bit.
         frames[index++] = imageData[pos++] * 47 + 64 >> 7;
         frames[index++] = imageData[pos++] * 27 + 64 >> 7;
         frames[index++] = 1 << imageData[pos++];
      }

      return frames;
   }

}
