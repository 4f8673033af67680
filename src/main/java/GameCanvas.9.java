import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	private static final int[][] grid;
	private static Image logoImage;
	private static Image iconImage2;
	private static Image arrowImage2;
	private static int pendingAction;
	private static final String[] labels;
	private static final int[] levelData;
	private static final int[] altLevelData;
	private static final int[] menuCodes;
	private static final int maxItems;
	private static short[] commandTable;
	public static final int[] settings;
	private static short[][] animSequences;
	private static int fadeStep;
	public static final int[] keyState;
	private static boolean paused;
	private int lastKey2 = -1;
	private static int currentLevel2;
	private static MIDlet midlet;
	public static Graphics graphics;
	private static boolean demoMode;
	private static String linkUrl;
	private static boolean demoType;
	private static Image extraImage;
	private static Image iconImage3;
	private static Image[] frameImages;
	private static Image[] backImages;
	private static Image arrowImage4;
	private static Image cellImage;
	public static Image boardImage;
	public static Image cardB;
	public static byte[] bankData;
	private static byte difficulty3;
	private static final int[] keyCodeMap;
	private static int[] entityIds;
	public static String[] strings;
	private static String[] descriptions;
	private static String[] descriptions2;
	public static Menu currentPanel;
	private static Menu dialog;
	private static int itemCount;
	private static short[] activeLayout;
	private static int listTop;
	private static int selectedIndex;
	private static long startTime;
	private static int frameStep;
	public static int screenId;
	private static int lastLevel;
	private static String statusText;
	public static int difficulty4;
	private static int subState;
	private static String[] itemNames;
	private static int[] itemData;
	private static int itemCount2;
	private static int activeSlot;
	private static int activeSlotB;
	private static int hintCount;
	private static int dragIndex;
	public static int[][] cardTable;
	private static int pageIndex;
	private static int slotCount;
	private static int gridX;
	private static int gridMask;
	private static int columns;
	private static int coinsCollected;
	private static int hintLevel;
	private static int ammoCount;
	private static int scrollStart;
	private static int scrollEnd;
	private static int bgColor;
	private static int pageIndex2;
	private static int actionState;
	private static int headerY;
	private static int footerY;
	private static int fadeFrame;
	private static int delayFrames;
	private static int textWidth;
	public static int nextAction;
	public static int countdown;
	public static MenuItem[] slots;
	public static int blinkTick;
	public static int currentTrack;

	private static final void drawMenu() {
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
				// These tables hold pairs. The even entry goes to layoutItem and the odd entry is
				// kept in lastLevel, which decides below between drawing line by line and using
				// wrapEntry.
				lastLevel = levelData[(selectedIndex << 1) + 1];
				layoutItem(0, levelData[selectedIndex << 1], 88, 200, lastLevel, true);
			}
			else {
				lastLevel = altLevelData[(selectedIndex << 1) + 1];
				layoutItem(0, altLevelData[selectedIndex << 1], 88, 200, lastLevel, true);
			}
		}
		else
			updateScroll(0);
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			drawPanel(1, 0, 50, 598, 0, false);
			drawText(strings[delayFrames + selectedIndex], 320, 60, 3);
			drawMarker(selectedIndex, 183, 446, 58);
		}
		graphics.setColor(13421772);
		graphics.fillRect(0, 88, 640, textWidth);
		// With more than one line, strings[entityIds[0] + i3] are drawn one per line starting at y
		// entityIds[2], each 8 pixels below the text above it.
		if(lastLevel > 1) {
			int i1 = entityIds[0];
			int i2 = entityIds[2];
			for(int i3 = 0; i3 < lastLevel; i3++) {
				int i4 = entityIds[1];
				// some lines start with an icon and have their text indented
				switch(i1 + i3) {
					case 199:
					case 200:
					case 201:
						graphics.setClip(0, entityIds[5], 640, entityIds[6]);
						graphics.clipRect(i4, i2, 10, 6);
						// The strip holds icons 6 pixels high. Shifting it up by i3*6 under the
						// 10x6 clip shows icon i3, so the third line (i3 2) shifts it up 12.
						graphics.drawImage(GameState.iconStrip, i4, i2 - i3 * 6, 20);
						// Lines that carry an icon start their text at x 25 instead of
						// entityIds[1].
						i4 = 25;
						break;
					case 204:
						graphics.setClip(0, entityIds[5], 640, entityIds[6]);
						GameState.drawBadge(i4 + 2, i2 + 2);
						i4 = 25;
						break;
					case 205:
						graphics.setClip(0, entityIds[5], 640, entityIds[6]);
						GameState.drawIcon(i4 + 2, i2 + 2, 0);
						i4 = 25;
						break;
					default:
						break;
				}
				drawLines(strings[i1 + i3], '|', i4, i2, entityIds[3], 0);
				i2 += 8 + textHeight(strings[i1 + i3]);
			}
		}
		else {
			wrapEntry(0);
		}
		drawFrameBorder(88, 88 + textWidth, (byte) 1);
		drawHints();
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
						findRangeBefore(maxItems);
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
					if(scrollEnd >= maxItems) {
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
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			drawHeader(0, headerY);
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
							if((i2 = menuCodes[index1 << 1]) == 348) {
								appProperty = new StringBuffer().append(s).append(strings[i2]).append(' ').append(midlet.getAppProperty("MIDlet-Version")).toString();
								String appProperty1;
								if((appProperty1 = midlet.getAppProperty("MIDlet-Build")) != null) {
									appProperty = new StringBuffer().append(appProperty).append(" - ").append(strings[7]).append(' ').append(appProperty1).toString();
								}
							}
							else {
								appProperty = descriptions2[i2];
							}
						}
						// textWidth is reused as the row height, which is the text height plus 10,
						// with the text centred vertically in the row.
						textWidth = textHeight(appProperty) + 10;
						graphics.fillRect(0, i1, 640, textWidth);
						drawLines(appProperty, '|', 12, i1 + (textWidth >> 1), 6, -1);
						i1 += textWidth;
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
						textWidth = textHeight(s) + 8;
						if((i3 & 1) != 0) {
							graphics.fillRect(0, i1, 640, textWidth + 8);
							drawLines(s, '|', 320, i1 + (textWidth >> 1), 3, -1);
							i1 += textWidth + 8;
						}
						else {
							graphics.fillRect(0, i1, 640, textWidth);
							drawLines(s, '|', 12, i1 + (textWidth >> 1), 6, -1);
							i1 += textWidth;
						}
					}
					break;
				}
				default:
					drawText(strings[80], 320, 55, 3);
					textWidth = textHeight(strings[90]) + 32;
					graphics.fillRect(0, 70, 640, textWidth);
					drawLines(strings[90], '|', 320, 70 + (textWidth >> 1), 3, -1);
					i1 = 70 + textWidth;
					break;
			}
			drawFrameBorder(70, i1, (byte) 1);
		}
		drawHints();
	}

	private static final void initTitleScreen() {
		itemCount = 0;
		entityIds = new int[7];
		int i1;
		if(screenId == 23) {
			i1 = 136;
			countdown = -1;
			nextAction = 1;
		}
		else if((startTime & 0x7fL) == frameStep) {
			i1 = 134;
			countdown = -1;
			nextAction = 1;
		}
		else {
			countdown = 250;
			if(linkUrl == null) {
				i1 = 134;
				nextAction = -1;
			}
			else {
				i1 = 132;
				if(frameStep == 24)
					nextAction = 102;
				else
					nextAction = 288;
			}
		}
		layoutItem(0, i1, 90, 130, 0, true);
	}

	private static final void drawPlatformLink() {
		handleInput();
		if(actionState == -1) {
			updateScroll(0);
		}
		else if(linkUrl != null &&
				actionState == 0) {
			try {
				App.stopSound();
				// Sound is stopped before the platform request. A failure from either is ignored,
				// and state 63 follows in every case.
				midlet.platformRequest(linkUrl);
			} catch(Throwable e1) { }
			setState(63);
		}
		else {
			setState(-1);
		}
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			if(screenId == 23) {
				drawHeader(135, headerY);
			}
			else {
				drawHeader(133, headerY);
			}
			graphics.setColor(13421772);
			graphics.fillRect(0, 90, 640, textWidth);
			wrapEntry(0);
			drawFrameBorder(90, 90 + textWidth, (byte) 1);
		}
		drawHints();
	}

	private static final void drawMessageScreen2() {
		handleInput();
		stepCommands(true);
		// On this screen currentTrack 1 also skips the background, and only values other than 0
		// and 1 redraw it.
		if((currentTrack & ~1) != 0) {
			if(frameStep != 60) {
				drawGradient(0, 6715272);
				drawHeader(delayFrames, headerY);
				drawHeaderBar(statusText, 93);
			}
			else {
				GameState.drawBackground();
				drawHeaderOverlay(delayFrames);
				drawHeaderBar(statusText, listTop - textWidth - 5);
			}
		}
		drawItemList(null);
		drawHints();
	}

	private static final void initGridLayout() {
		// Above 5, mask 62 leaves out cell 0 and shows five cells; otherwise mask 63 shows six.
		// pageIndex is the row count rounded up, so 5 or 6 cells over 3 columns both give 2 rows.
		if(difficulty4 > 5) {
			columns = 3;
			slotCount = 5;
			gridMask = 62;
			gridX = 252;
		}
		else {
			columns = 3;
			slotCount = 6;
			gridMask = 63;
			gridX = 252;
		}
		pageIndex = slotCount / columns;
		if(slotCount % columns != 0)
			pageIndex++;
		nextAction = 1;
		countdown = 250;
		lastLevel = 0;
		selectedIndex = 0;
		if(startTime == 0L) {
			cardTable[0] = null;
			cardTable[1] = null;
			dragIndex = -1;
			hintCount = -1;
			activeSlot = -1;
			activeSlotB = -1;
			System.gc();
			pushState(5);
			if(difficulty4 == 1)
				pushState(25);
			else if(difficulty4 == 5 ||
					difficulty4 == 4 ||
					difficulty4 == 3)
				pushState(66);
		}
		else if(hintCount != -1) {
			int i1;
			if(dragIndex != -1) {
				i1 = dragIndex;
				dragIndex = -1;
			}
			else if(cardTable[0] == null) {
				i1 = hintCount;
				hintCount = -1;
			}
			else {
				i1 = -1;
			}
			if(!demoMode &&
			   i1 > -1) {
				// move the selection onto the entry that was chosen before
				for(int i2 = 0; i1 != keyCodeMap[i2 << 1]; i2++) {
					if((gridMask & 1 << i2) != 0) {
						lastLevel = i2;
						selectedIndex++;
					}
				}
			}
		}
		if(hintCount != -1)
			delayFrames = 283;
		else if(difficulty4 == 6)
			delayFrames = 282;
		else
			delayFrames = 284;
		currentLevel2 = -1;
	}

	private static final void drawGrid() {
		handleInput();
		if(actionState == 1)
			setState(-1);
		else if(actionState == 0)
			setState(39);
		else if(!demoMode)
			advanceScroll(slotCount, columns, pageIndex);
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			drawHeader(delayFrames, headerY);
			if(cardTable[0] != null) {
				drawCardPanel(50, 18, 45);
				drawRowInfo(0, 52, 4, false, false);
			}
			int i1 = pageIndex * 54;
			graphics.setColor(13421772);
			graphics.fillRect(0, 110, 640, i1);
			drawFrameBorder(110, i1 + 110, (byte) 3);
			int ab1 = gridX;
			int i2 = 117;
			int i3 = 0;
			int i4 = 0;
			while(i4 < slotCount) {
				if((gridMask & 1 << i3) != 0) {
					if(selectedIndex == i4) {
						// selectedIndex counts visible cells, while lastLevel keeps the bit index
						// of the selected cell, which picks its label from keyCodeMap.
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
							graphics.drawImage(extraImage, i7, i8, 20);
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
						if(slotCount - i4 < columns)
							ab1 += 25;
						i2 += 54;
					}
				}
				i3++;
			}
			drawPanel(1, 0, 84, 593, 0, false);
			drawMarker(selectedIndex, 186, 443, 92);
			int i5 = keyCodeMap[(lastLevel << 1) + 1];
			drawText(strings[i5], 320, 94, 3);
		}
		drawHints();
	}

	private static final void initPagedList() {
		nextAction = 1;
		countdown = 250;
		// A second card already chosen takes precedence when restoring the selection. With
		// difficulty4 2 the first card is dropped too and its slot is selected.
		if(activeSlotB != -1) {
			if(difficulty4 == 2) {
				selectedIndex = activeSlot;
				activeSlot = -1;
				cardTable[0] = null;
				boardImage = null;
			}
			else
				selectedIndex = activeSlotB;
			activeSlotB = -1;
			cardTable[1] = null;
			cardB = null;
		}
		else if(activeSlot != -1 &&
			 dragIndex == -1) {
			selectedIndex = activeSlot;
			activeSlot = -1;
			cardTable[0] = null;
			boardImage = null;
		}
		else
			selectedIndex = 0;
		if(activeSlot == -1) {
			delayFrames = 284;
			loadItems(hintCount);
		}
		else {
			delayFrames = 283;
			loadItems(dragIndex);
		}
		// Items sit 10 to a row and at most 3 rows (30 items) are shown. pageIndex is the row
		// count rounded up.
		pageIndex = itemCount2 / 10;
		if(itemCount2 % 10 != 0)
			pageIndex++;
		int i1;
		if(!demoMode)
			i1 = pageIndex;
		else
			i1 = 1;
		// The window starts at the selected row but is pulled back so it ends on the last row.
		// With 47 items and selection 42 there are 5 rows, and scrollStart goes from 40 to 20 with
		// scrollEnd 47.
		if(i1 > 3) {
			if((scrollStart = selectedIndex / 10 * 10) + 30 > itemCount2)
				scrollStart = (i1 - 3) * 10;
		}
		else
			scrollStart = 0;
		if((scrollEnd = scrollStart + 30) > itemCount2)
			scrollEnd = itemCount2;
		currentLevel2 = -1;
	}

	private static final void drawLevelSelect() {
		handleInput();
		if(actionState == 1)
			setState(-1);
		else {
			if(actionState == 0) {
				if(cardTable[0] == null) {
					activeSlot = selectedIndex;
					boardImage = copyCard(0, activeSlot);
					if(difficulty4 > 5)
						setState(32);
					else if(difficulty4 == 2) {
						activeSlotB = activeSlot;
						cardB = copyCard(1, activeSlotB);
						setState(11);
					}
					else if(difficulty4 == 3 ||
							difficulty4 == 4) {
						loadItems(7);
						activeSlotB = 0;
						cardB = copyCard(1, activeSlotB);
						pushState(39);
						if(difficulty4 == 3)
							setState(67);
						else
							setState(41);
					}
					else {
						setState(38);
					}
				}
				else {
					activeSlotB = selectedIndex;
					cardB = copyCard(1, activeSlotB);
					setState(40);
				}
				// itemData is dropped after a choice, so the method must return here, before the
				// drawing below reads it.
				itemData = null;
				return;
			}
			// In demo mode only the first 8 items, or 2 when demoType is set, can be reached, and
			// the rest get the extraImage overlay.
			if(!demoMode)
				advanceScroll(itemCount2, 10, pageIndex);
			else if(!demoType)
				advanceScroll(8, 10, 1);
			else
				advanceScroll(2, 10, 1);
		}
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			drawHeader(delayFrames, headerY);
			drawCardPanel(50, 18, 45);
			drawInfoBox(246, 75, 147, 109);
			drawTitle();
			if(cardTable[0] == null) {
				drawRowInfo(0, 52, 4, true, true);
			}
			else {
				drawRowInfo(0, 52, 4, false, true);
				drawRowInfo(1, 52, 8, true, true);
			}
			drawPanel(1, 0, 186, 593, 0, false);
			drawText(itemNames[selectedIndex << 1], 320, 196, 3);
			drawMarker(selectedIndex, 189, 440, 194);
			int i1;
			if(pageIndex > 3)
				i1 = 126;
			else
				i1 = 42 * pageIndex;
			// The list area is 42 pixels per row, capped at 126 for three rows.
			drawFrameBorder(212, i1 + 212, (byte) 0);
			graphics.setColor(13421772);
			graphics.fillRect(0, 212, 640, i1);
			for(int i2 = 0; i2 + scrollStart < itemCount2 && i2 + scrollStart < scrollEnd; i2++) {
				int i3 = i2 + scrollStart;
				// Item i2 of the window sits in column i2 % 10 and row i2 / 10. For example i2 13
				// is drawn at x 266, y 268.
				int i4 = 179 + 29 * (i2 % 10);
				int i5 = 226 + 42 * (i2 / 10);
				// The triple frame marks the first chosen card only while the list shown is the
				// one it came from.
				if(activeSlot == i3 &&
				   hintCount == dragIndex) {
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
					graphics.drawImage(extraImage, i4 + 1, i5 + 1, 20);
					graphics.setClip(0, 0, 640, 360);
				}
			}
		}
		drawHints();
	}

	private static final void loadImages() {
		if(slots == null) {
			// Without slots, the side choices start from ammoCount 1, which gives coinsCollected 0
			// and hintLevel 1.
			ammoCount = 1;
			coinsCollected = 0;
			hintLevel = 1;
		}
		if(frameImages == null) {
			openResource("/o");
			frameImages = new Image[4];
			backImages = new Image[4];
			bankData = new byte[132];
			int i1 = cardTable[0][0] + 1;
			int i2 = cardTable[1][0] + 1;
			if(i1 >= i2) {
				// bankData holds two 66-byte records, the first card's at 0 and the second card's
				// at 66. The lower-numbered record is always read first, and a record shared by
				// both cards is read once and copied.
				System.arraycopy(readBytes(i2, 66), 0, bankData, 66, 66);
				if(i2 == i1)
					System.arraycopy(bankData, 66, bankData, 0, 66);
				else
					System.arraycopy(readBytes(i1, 66), 0, bankData, 0, 66);
			}
			else {
				System.arraycopy(readBytes(i1, 66), 0, bankData, 0, 66);
				System.arraycopy(readBytes(i2, 66), 0, bankData, 66, 66);
			}
			closeStream();
			openResource("/q");
			loadPrimaryData(0, 682);
			// Each data block is cut into four images at offsets 0, 33, 66 and 99. Indices 0 and 1
			// come from the first block and 2 and 3 from the second.
			frameImages[0] = appendImage(56, 0, 33);
			frameImages[1] = appendImage(56, 33, 33);
			backImages[0] = appendImage(56, 66, 33);
			backImages[1] = appendImage(56, 99, 33);
			loadPrimaryData(682, 249);
			frameImages[2] = appendImage(50, 0, 27);
			frameImages[3] = appendImage(50, 33, 27);
			backImages[2] = appendImage(50, 66, 27);
			backImages[3] = appendImage(50, 99, 27);
			releaseData();
			System.gc();
		}
		nextAction = 1;
		countdown = 250;
	}

	private static final void drawSelector() {
		handleInput();
		if(actionState == 1) {
			frameImages = null;
			backImages = null;
			slots = null;
			System.gc();
			if(difficulty4 > 5) {
				cardTable[1] = null;
				cardB = null;
				activeSlotB = -1;
			}
			setState(-1);
			return;
		}
		if(actionState == 0) {
			if(difficulty4 == 5)
				setState(11);
			else
				setState(41);
		}
		else if((keyState[4] & 10252) != 0) {
			if((keyState[4] & 8200) != 0)
				ammoCount--;
			else if((keyState[4] & 2052) != 0)
				ammoCount++;
			// ammoCount runs a four-step cycle through its low two bits: 0 gives 0/0, 1 gives 0/1,
			// 2 gives 1/1 and 3 gives 1/0. Negative values land in the same cycle, so -1 acts like
			// 3 and -2 like 2.
			coinsCollected = ammoCount >> 1 & 1;
			hintLevel = ammoCount + 1 >> 1 & 1;
		}
		if(blinkTick % 2 == 0) {
			// lastLevel cycles from 0 to 5 on every other tick and picks the 33-pixel frame shown
			// in each clip below.
			lastLevel = ++lastLevel % 6;
		}
		if(currentTrack != 0) {
			drawGradient(0, 6715272);
			drawHeader(285, headerY);
			drawCardPanel(50, 18, 45);
			drawInfoBox(246, 75, 147, 109);
			drawTitle();
			drawRowInfo(0, 52, 4, false, true);
			drawRowInfo(1, 52, 8, false, true);
			drawPanel(1, 0, 186, 593, 0, false);
			drawText(strings[347], 320, 196, 3);
			drawMarker(selectedIndex, 187, 442, 194);
			graphics.setColor(13421772);
			graphics.fillRect(0, 212, 640, 60);
			drawFrameBorder(212, 272, (byte) 3);
		}
		// These lines run on every call, whatever currentTrack is.
		drawText(strings[304 + coinsCollected], 60, 222, 24);
		drawText(strings[304 + hintLevel], 580, 222, 20);
		graphics.drawImage(frameImages[2 + coinsCollected], 40, 237, 17);
		// Transform 2 is Sprite.TRANS_MIRROR, so the right-hand image is drawn mirrored.
		graphics.drawRegion(backImages[2 + hintLevel], 0, 0, 19, 28, 2, 600, 237, 17);
		graphics.setColor(11184759);
		graphics.fillRect(70, 218, 32, 40);
		graphics.fillRect(538, 218, 32, 40);
		graphics.setColor(8947797);
		graphics.drawRect(70, 218, 32, 40);
		graphics.drawRect(538, 218, 32, 40);
		graphics.setClip(77, 221, 17, 33);
		graphics.drawImage(frameImages[coinsCollected], 77, 221 - lastLevel * 33, 20);
		graphics.setClip(546, 221, 17, 33);
		graphics.drawImage(backImages[hintLevel], 546, 221 - lastLevel * 33, 20);
		graphics.setClip(0, 0, 640, 360);
		drawHints();
	}

	private static final void initStage() {
		if(startTime == 0L) {
			pushState(5);
			if(difficulty4 == 4) {
				pushState(66);
			}
			else {
				pushState(25);
			}
			pushState(38);
			pushState(39);
			if(difficulty4 != 4) {
				pushState(38);
				pushState(39);
				pushState(40);
			}
		}
		if(slots == null)
			loadResources();
		if(demoMode ||
		   difficulty3 != 0 ||
		   difficulty4 == 4)
			setItemLevel(19, 6);
		else
			setItemLevel(19, 54);
		// activeLayout refers to the array animSequences[9] itself, so the write to
		// activeLayout[0] below changes that shared sequence.
		activeLayout = animSequences[9];
		int i1;
		// Above 5, the first entry depends on the first 11 slots: 7 or more not completed gives
		// 19, otherwise 66. slots must hold at least 11 entries.
		if(difficulty4 > 5) {
			int i2 = 0;
			int i3 = 11;
			while(i3-- > 0) {
				if(!slots[i3].completed)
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
		nextAction = 1;
	}

	private static final void drawConfirmScreen() {
		handleInput();
		// Bit 64 with difficulty4 4 drops both cards and leaves before stepCommands runs for this
		// frame.
		if(difficulty4 == 4 &&
		   (keyState[4] & 64) != 0) {
			slots = null;
			activeSlot = -1;
			activeSlotB = -1;
			cardTable[1] = null;
			cardTable[0] = null;
			cardB = null;
			boardImage = null;
			setState(-1);
			System.gc();
			return;
		}
		stepCommands(true);
		if((currentTrack & ~1) != 0) {
			drawGradient(0, 6715272);
			drawHeader(240, headerY);
			drawInfoPanel();
		}
		drawItemList(null);
		drawHints();
	}
}
