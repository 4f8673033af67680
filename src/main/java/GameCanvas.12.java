import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] grid;

    private static int fadeStep;

    public static Graphics graphics;
    public static int screenId;
    public static int blinkTick;

    private static int baseSlide;

    private static long startTime2;
    public static long lastUpdateTime;

    public final void run() {
        this.repaint();
        // wait out the rest of the frame, at least 2 ms
        long delta;
        // The frame lasts 1000 / baseSlide ms, so baseSlide must be nonzero or this throws
        // ArithmeticException. For example, baseSlide 25 gives a 40 ms frame, so if 15 ms have
        // passed since startTime2, the sleep is 25 ms.
        if ((delta = (startTime2 + (1000 / baseSlide)) - System.currentTimeMillis()) < 2) {
            delta = 2;
        }
        try {
            Thread.sleep(delta);
        } catch (Exception err) {
        }
        // The timestamp is taken after the sleep, so the 10 ms pause below counts toward the next
        // frame's budget.
        startTime2 = System.currentTimeMillis();

        try {
            Thread.sleep(10);
        } catch (Exception err) {
        }
    }

    public final void paint(final Graphics g) {
        GameCanvas.graphics = g;
        blinkTick++;
        updateState();
        // This queues run() to follow the paint, and run() calls repaint() again, so each paint
        // schedules the next frame.
        App.display.callSerially(this);

        // The overlay is drawn only on screen 61, after the intro ticks run out and outside state
        // 16 and flag bit 8.
        if (screenId == 61 && GameState.introTicks <= 0 && GameState.stateId != 16
                && (GameState.flags & 8) == 0 && (MenuItem.category != 24 || MenuItem.selected == 4)) {

            g.setColor(0xFFFFFF);
            // The clip is reset to the full 640x360 area so that an earlier clip cannot cut off
            // the overlay.
            g.setClip(0, 0, 640, 360);
            // Sparks blink on for 8 of every 16 ticks, and only within 4.5 s of lastUpdateTime.
            if ((MenuItem.selected == 4 || MenuItem.category == 22)
                    && (System.currentTimeMillis() - lastUpdateTime) < 4500
                    && blinkTick % 16 < 8) {

                final int halfSparkHeight = Images.sparkImage.getHeight() / 2;
                final int halfSparkWidht = Images.sparkImage.getWidth() / 2;

                // Transforms 5, 3 and 6 are the Sprite 90, 180 and 270 degree rotations, and
                // anchor 20 is TOP|LEFT. A 90 or 270 degree turn swaps width and height, which is
                // why half the height centres x here.
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 5, 320 - halfSparkHeight, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 0, 106 - halfSparkWidht, 146 - halfSparkHeight + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 3, 532 - halfSparkWidht, 146 - halfSparkHeight + 15, 20);
                g.drawRegion(Images.sparkImage, 0, 0, Images.sparkImage.getWidth(), Images.sparkImage.getHeight(), 6, 320 - halfSparkHeight, 238 - halfSparkWidht, 20);

                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 0, 106 - Images.sparkSmall.getWidth() / 2, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 5, 532 - Images.sparkSmall.getHeight() / 2, 54 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 3, 532 - Images.sparkSmall.getHeight() / 2, 238 - halfSparkWidht + 15, 20);
                g.drawRegion(Images.sparkSmall, 0, 0, Images.sparkSmall.getWidth(), Images.sparkSmall.getHeight(), 6, 106 - Images.sparkSmall.getWidth() / 2, 238 - halfSparkWidht + 15, 20);
            }

            // drawing controller buttons
            if (MenuItem.selected == 4 && GameState.multiPlayer) {
                g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
            } else if ((MenuItem.selected == 3 || MenuItem.selected == 8) && GameState.multiPlayer) {
                g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
            } else if (MenuItem.selected == 0 || MenuItem.selected == 2) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                    g.drawImage(Images.rightImage, 106 - Images.okImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.selected == 1) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.altImage, 320 - Images.altImage.getWidth() / 2, 284, 20);
                    g.drawImage(Images.leftImage, 106 - Images.leftImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.altImage, 320 - Images.altImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.selected == 9 || MenuItem.selected == 8 || MenuItem.selected == 10) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                }
            } else if (MenuItem.selected == 6 || MenuItem.selected == 5) {
                if (GameState.itemCount == 0) {
                    g.drawImage(Images.cancelImage, 106 - Images.cancelImage.getWidth() / 2, 284, 20);
                    if (GameState.multiPlayer) {
                        g.drawImage(Images.okImage, 320 - Images.okImage.getWidth() / 2, 284, 20);
                    }
                }
            } else if (MenuItem.selected == 7) {
                if (!GameState.multiPlayer) {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                } else {
                    g.drawImage(Images.actionImage, 320 - Images.actionImage.getWidth() / 2, 284, 20);
                }
            }
        }

        try {
            Thread.sleep(10);
        } catch (final Exception ignore) {
        }
    }

    public final void hideNotify() {
        App.pause();

        // Only screens 61 and 6 record the interruption; other screens just pause.
        if (screenId == 61) {
            GameState.suspended = true;
        } else if (screenId == 6) {
            GameState.restartRequested = true;
        }
    }

    public final void showNotify() {
        try {
            Thread.sleep(1000);
        } catch (final Exception ignore) {
        }

        App.resume();
        fadeStep = 0x0;
        repaint();
        // serviceRepaints blocks until the pending paint has run, so one frame is drawn before
        // this returns.
        serviceRepaints();
        return;
    }
}
