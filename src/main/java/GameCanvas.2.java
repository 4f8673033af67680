import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

	private static final int[][] pairTable;
	public static final int[] menuIndexes;
	private static final String[] creditNames;
	private static final String[] labels;
	private static short[] commandTable;
	private static int[] actionIds;
	public static final int[] settings;
	private static short[][] animSequences;
	private static int fadeStep;
	public static final int[] keyState;
	private static int lastKey;
	private static int lastRow;
	private static boolean confirmed;
    private int lastKey2 = -1;
	private static int currentLevel2;
	private static MIDlet midlet;
	private static boolean demoMode;
	private static String linkUrl;
	private static boolean demoType;
	private static boolean altMode;
	private static String playerName;
	private static Image backgroundImage2;
	private static InputStream resourceStream;
	private static int loadProgress;
	public static byte[] saveData;
	public static byte[] bankData;
	private static int[] crcTable;
	public static Menu currentPanel;
	private static int itemCount;
	private static short[] activeLayout;
	private static int listTop;
	private static int selectedIndex;
	private static int scrollOffset;
	private static int[] hoverPos;
	private static int[] cursorPos;
	public static int screenId;
	public static int difficulty4;
	private static int itemCount2;
	public static int[][] cardTable;
	private static int pageIndex;
	private static int slotCount;
	private static int gridX;
	private static int columns;
	private static int scrollStart;
	private static int scrollEnd;
	private static boolean dirty;
	public static MenuItem[] slots;
	private static int baseSlide;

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
    			if (difficulty4 == -1) {
    				idx = 2;
    			}
    			// Rows are 22 pixels high. Example: with listTop 100, y 150 falls in row 2. A row
    			// whose command entry has bit 0x8000 set is never selected.
    			if ((y >= listTop) && (y < listTop + (itemCount) * 22)) {
    				// When difficulty4 is -1, the last two rows are kept out of the right-half
    				// check. A tap on them selects the row above and fires the left soft key.
    				if ((y < listTop + (itemCount - idx) * 22)) {
    					if (x > 320) {
    						final int row = (y - listTop) / 22;
    						if ((commandTable[activeLayout[row] * 3 + 2] & 0x8000) == 0) {
    							selectedIndex = row;
    							keyState[4] = 8200;
    							stepCommands(true);
    						}
    						return;
    					}
    				} else {
    					final int row = (y - listTop) / 22;
    					if ((commandTable[activeLayout[row] * 3 + 2] & 0x8000) == 0) {
    						selectedIndex = row - 1;
    						stepCommands(true);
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
    					stepCommands(false);
    					return;
    				}
    			}
    		} else if (screenId == 18 || screenId == 40 || screenId == 35 || screenId == 19 || screenId == 20
    				|| screenId == 21 || screenId == 75 || screenId == 39 || screenId == 38) {
    			if (y > hoverPos[2] - 11 && y < hoverPos[2] + 11) {
    				if (x > hoverPos[0] - 11 && x < hoverPos[0] + 11) {
    					keyPressed(-3);
    				} else if (x > hoverPos[1] - 11 && x < hoverPos[1] + 11) {
    					keyPressed(-4);
    				}
    			}
    			if (screenId == 38) {
    				int x1 = gridX;
    				int idx = 117;
    				for (int i4 = 0; i4 < slotCount; i4++) {
    					// Slots are 36x40 with a 50-pixel step across and 54 down. After every
    					// `columns` slots the next row starts again at gridX.
    					if (x > x1 && x < x1 + 36 && y > idx && y < idx + 40) {
    						selectedIndex = i4;
    						// The first tap on a slot selects it, and a second tap on the same
    						// slot fires the left soft key.
    						if (currentLevel2 == selectedIndex) {
    							keyPressed(-6);
    							return;
    						} else {
    							currentLevel2 = selectedIndex;
    							return;
    						}
    					} else if ((i4 + 1) % columns != 0) {
    						x1 += 50;
    					} else {
    						x1 = gridX;
    						idx += 54;
    						// Later rows are shifted 25 pixels right when fewer than `columns`
    						// slots remain after the first row.
    						if (slotCount - columns < columns) {
    							x1 += 25;
    						}
    					}
    				}
    				return;
    			} else if (screenId == 39) {
    				for (int j = 0; j + scrollStart < itemCount2 && j + scrollStart < scrollEnd; j++) {
    					// Ten cells per row with a 29-pixel step across and 42 down. selectedIndex
    					// is shifted by the scroll window when there are more than 30 entries.
    					int col = 179 + 29 * (j % 10);
    					int row = 226 + 42 * (j / 10);
    					if (x > col && x < col + 21 && y > row && y < row + 14) {
    						if (scrollEnd % 10 != 0) {
    							if (30 >= itemCount2) {
    								selectedIndex = j;
    							} else {
    								selectedIndex = j + scrollEnd - 20 + 3;
    							}
    						} else {
    							if (30 >= itemCount2) {
    								selectedIndex = j;
    							} else {
    								selectedIndex = j + scrollEnd - 30;
    							}
    						}
    						if (currentLevel2 == selectedIndex) {
    							keyPressed(-6);
    						} else {
    							currentLevel2 = selectedIndex;
    						}
    					}
    				}
    				return;
    			}
    		} else if (screenId == 34 || screenId == 36 || screenId == 67) {
    			if (x > cursorPos[2] - 13 && x < cursorPos[2] + 13) {
    				if (y > cursorPos[0] - 11 && y < cursorPos[0] + 11) {
    					keyState[4] = 513;
    					fadeStep = -1;
    					return;
    				} else if (y > cursorPos[1] - 11 && y < cursorPos[1] + 11) {
    					keyState[4] = 32770;
    					fadeStep = -1;
    					return;
    				}
    			}
    		} else if (screenId == 43) {
    			// listTop is reset on every tap here, before the list area is tested.
    			listTop = 135;
    			if (x > cursorPos[2] - 13 && x < cursorPos[2] + 13) {
    				if (y > cursorPos[0] - 11 && y < cursorPos[0] + 11) {
    					keyState[4] = 513;
    					fadeStep = -1;
    					return;
    				} else if (y > cursorPos[1] - 13 && y < cursorPos[1] + 11) {
    					keyState[4] = 32770;
    					fadeStep = -1;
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
    			if (x > cursorPos[2] - 13 && x < cursorPos[2] + 13) {
    				if (y > cursorPos[0] - 11 && y < cursorPos[0] + 11) {
    					keyState[4] = 513;
    					fadeStep = -1;
    					return;
    				} else if (y > cursorPos[1] - 11 && y < cursorPos[1] + 11) {
    					keyState[4] = 32770;
    					fadeStep = -1;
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
    					dirty = !dirty;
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
    			if (y > 117 + pageIndex * 54 + 92 && y < 117 + pageIndex * 54 + 92 + 8) {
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
    			if (x > cursorPos[2] - 13 && x < cursorPos[2] + 13) {
    				if (y > cursorPos[0] - 11 && y < cursorPos[0] + 11) {
    					keyState[4] = 513;
    					fadeStep = -1;
    					return;
    				} else if (y > cursorPos[1] - 11 && y < cursorPos[1] + 11) {
    					keyState[4] = 32770;
    					fadeStep = -1;
    					return;
    				}
    			}
    		} else if (screenId == 62) {
    			// slider: map the x position across 520 pixels onto the slider range
    			if (x > 60 && x < 580) {
    				if (y > 300 && y < (310 + menuIndexes.length + 5)) {
    					int sliderY = 0;
    					// Example: with sliderRange 100 and x 320, (320-60)*100/520 gives 50.
    					// Adding sliderOffset then wraps the result into 0..sliderRange-1.
    					GameState.sliderPos = (x - 60) * GameState.sliderRange / 520;
    					GameState.sliderPos = (GameState.sliderPos + GameState.sliderOffset) % GameState.sliderRange;
    					if (GameState.soundOn) {
    						lastKey2 = 1;
    					} else {
    						lastKey2 = 2;
    					}
    					GameState.soundOn = true;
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
            // lastKey2 remembers whether soundOn was set before the slider tap (1 on, 2 off). That
            // value is put back here, since soundOn is forced true while dragging.
            if (lastKey2 == 1) {
                GameState.soundOn = true;
            } else if (lastKey2 == 2) {
                GameState.soundOn = false;
            }
            lastKey2 = -1;
        }
    	keyReleased(-6);
    	keyReleased(-7);
    	// The tap may have fired either soft key or a keypad code, so all of them are released;
    	// lastKey must still hold the code sent on press.
    	keyReleased(lastKey);
    }

    public final void pointerDragged(int x, int y) {
    	if (screenId == 62) {
    		// Only a drag that began on the slider moves it, because pointerPressed set lastKey2.
    		if (lastKey2 != -1) {
    			if (x > 60 && x < 580) {
    				if (y > 300 && y < (310 + menuIndexes.length + 5)) {
    					GameState.sliderPos = (x - 60) * GameState.sliderRange / 520;
    					GameState.sliderPos = (GameState.sliderPos + GameState.sliderOffset) % GameState.sliderRange;
    					return;
    				}
    			}
    		}
    	}
    }

    private static void resetFlags() {
        GameCanvas.keyState[4] = GameCanvas.keyState[3];
        GameCanvas.keyState[9] = GameCanvas.keyState[0];
    }

    public static final void clearStatus() {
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
        // fadeStep is a bitmask of keys held down. Codes that keyToBit does not know give 0 and
        // change nothing. Example: key 53 sets bit 4096.
        GameCanvas.fadeStep |= keyToBit(n);
    }

    public final void keyReleased(final int n) {
        GameCanvas.fadeStep &= ~keyToBit(n);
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
                setItemChecked(GameCanvas.actionIds[i], true);
            }
            if (GameCanvas.demoType) {
                GameCanvas.animSequences[26][0] = 0;
                GameCanvas.settings[0] = 0;
            } else {
                setItemLevel(2, 76);
            }
        }
        GameCanvas.actionIds = null;
        final String appProperty3;
        if ((appProperty3 = GameCanvas.midlet.getAppProperty("ms-upSell")) != null && (GameCanvas.playerName = GameCanvas.midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int intUpSell;
                if ((intUpSell = Integer.parseInt(appProperty3)) == 2) {
                    GameCanvas.altMode = true;
                } else if (intUpSell == 1) {
                    GameCanvas.altMode = true;
                    GameCanvas.playerName = null; // up-sell without a link
                }
            }
            catch (Throwable t2) {}
        }
        GameCanvas.fadeStep = 0;
        GameCanvas.keyState[0] = 0;
        GameCanvas.keyState[1] = 0;
        GameCanvas.keyState[2] = 0;
        // keyState[3] starts as ~0, all bits set, and resetFlags copies it into keyState[4].
        GameCanvas.keyState[3] = ~GameCanvas.keyState[0];
        GameCanvas.keyState[4] = 0;
        GameCanvas.keyState[5] = 0;
        GameCanvas.keyState[6] = 0;
        GameCanvas.keyState[7] = 0;
        GameCanvas.keyState[8] = 0;
        GameCanvas.keyState[9] = 0;
        GameCanvas.baseSlide = 16;
        setState(64);
        this.setFullScreenMode(true); // hide the status bar
    }

    public static final void collectGarbage() {
        System.gc();
    }

    // skips forward to offset n of the open resource, then reads exactly n2 bytes
    public static final byte[] readBytes(final int n, final int n2) {
        try {
            // The stream only moves forward. loadProgress tracks how far it has been read, so
            // offset n must not lie before loadProgress, and skip may move fewer bytes than asked.
            GameCanvas.loadProgress = (int)(GameCanvas.loadProgress + GameCanvas.resourceStream.skip(n - GameCanvas.loadProgress));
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
        GameCanvas.loadProgress += n2;
        return array;
    }

    public static final void loadPrimaryData(final int n, final int n2) {
        // Dropping the old buffer and collecting before allocating keeps the old and new arrays
        // from being held at the same time.
        GameCanvas.saveData = null;
        System.gc();
        GameCanvas.saveData = readBytes(n, n2);
    }

    public static final void loadSecondaryData(final int n, final int n2) {
        GameCanvas.bankData = null;
        System.gc();
        GameCanvas.bankData = readBytes(n, n2);
    }

    public static final void releaseData() {
        closeStream();
        GameCanvas.saveData = null;
        GameCanvas.bankData = null;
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
            final int[] crcTable = GameCanvas.crcTable;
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
            n3 = (GameCanvas.crcTable[(n3 ^ GameCanvas.saveData[k]) & 0xFF] ^ n3 >>> 8);
        }
        final int n4 = ~n3;
        // Written big-endian into n..n+3, so saveData must have four bytes past n. The image is
        // then decoded from the whole buffer, not just up to n+4.
        GameCanvas.saveData[n] = (byte)(n4 >> 24);
        GameCanvas.saveData[n + 1] = (byte)(n4 >> 16);
        GameCanvas.saveData[n + 2] = (byte)(n4 >> 8);
        GameCanvas.saveData[n + 3] = (byte)n4;
        return createImage(GameCanvas.saveData.length);
    }

    private static Image createImage(final int n) {
        return Image.createImage(GameCanvas.saveData, 0, n);
    }

    public static final void openResource(final String s) {
        GameCanvas.resourceStream = App.app.getClass().getResourceAsStream(s);
        // A freshly opened stream is at offset 0, so the skip arithmetic in readBytes starts over.
        GameCanvas.loadProgress = 0;
    }

    private static final void loadGameData() {
        openResource("/o");
        loadPrimaryData(0, 23010);
        closeStream();
        GameCanvas.cardTable[0][2] |= 0x1000;
        GameCanvas.cardTable[1][2] |= 0x1000;
        // 16 record offsets for each of the two tables
        final int[] offsets = new int[32];
        int base = 0;
        int pos = 0;
        for (int i = 0; i < 32; i++) {
            if (i == 0) {
                pos = 0;
                base = GameCanvas.cardTable[0][0] + 116;
            }
            else if (i == 16) {
                pos = 0;
                base = GameCanvas.cardTable[1][0] + 116;
            }
            // Each offset is a big-endian 16-bit value. The first 16 come from cardTable[0][0]+116
            // and the next 16 from cardTable[1][0]+116.
            offsets[i] = (GameCanvas.saveData[base + pos++] & 0xFF) << 8 | GameCanvas.saveData[base + pos++] & 0xFF;
        }
        releaseData();
        MenuItem.itemData = new byte[44];
        int remaining = 32;
        int easyCount = 3 + BitReader.readBits(3);
        int hardCount = 8 - easyCount;
        slots = new MenuItem[32];
        openResource("/p");
        loadPrimaryData(0, 27514);
        closeStream();
        do {
            // Each table of 16 items gets its own quota of easy and hard items, redrawn when the
            // second table starts.
            if (remaining == 16) {
                easyCount = 3 + BitReader.readBits(3);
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
            final int packed = (GameCanvas.saveData[offset++] & 0xFF) << 16 | (GameCanvas.saveData[offset++] & 0xFF) << 8 | GameCanvas.saveData[offset++] & 0xFF;
            int k = 6;
            while (k-- > 0) {
                // Example: bytes 12 34 56 (hex) give stats[5]=1 through stats[0]=6, so stats[0] is
                // the low nibble of the last byte.
                item.stats[k] = (byte)(packed >> (k << 2) & 0xF);
            }
            // The high nibble picks a single bit, so 3 gives typeMask 8. The low nibble of the
            // same byte is subType.
            item.typeMask = 1 << ((GameCanvas.saveData[offset] & 0xF0) >> 4);
            item.subType = GameCanvas.saveData[offset++] & 0xF;
            item.rating = GameCanvas.saveData[offset++];
            try {
                // The +2 covers the length prefix itself, which readUTF reads before the text. If
                // reading fails, name is left unset.
                final int length = ((GameCanvas.saveData[offset] & 0xFF) << 8 | GameCanvas.saveData[offset + 1] & 0xFF) + 2;
                item.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.saveData, offset, length)));
            }
            catch (Throwable t) {}
            final int roll = BitReader.readBits(3);
            // A roll of 1 gives difficulty 0 and a roll of 2 gives difficulty 2, but only while
            // that quota lasts. Any other roll gives 1.
            if (easyCount > 0 && roll == 1) {
                item.difficulty = 0;
                easyCount--;
            }
            else if (hardCount > 0 && roll == 2) {
                item.difficulty = 2;
                hardCount--;
            }
            else {
                item.difficulty = 1;
            }
        } while (0 != remaining);
        // When difficulty4 is 3, the assignments are skipped.
        if (GameCanvas.difficulty4 != 3) {
            applyAssignments();
        }
        releaseData();
    }

    public static final Image loadImage(final int n, final int n2) {
        loadPrimaryData(n, n2);
        // Only the first n2 bytes of saveData are decoded, which is exactly the block just read.
        return createImage(n2);
    }

    public static final Image appendImage(final int n, final int n2, final int n3) {
        // Copies n3 bytes of bankData from offset n2 into saveData at n. The checksum then lands
        // right after them at n+n3.
        System.arraycopy(GameCanvas.bankData, n2, GameCanvas.saveData, n, n3);
        return finishPngImage(n + n3);
    }
}
