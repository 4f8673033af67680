import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The touch overlay of screen 61 (direction sparks, button legends), and the kit palette.
 * Stand-in art: the images are drawn here (white on a translucent box) until real art exists.
 */
class Images {
    // first 3 kit colours (RGB) of each team; written at loading step 14, before new Images()
    static byte[] palette = new byte[18];
    static Image sparkImage;   // points left; drawn rotated on the 4 straight direction cells
    static Image sparkSmall;   // points up-left; drawn rotated on the 4 diagonal cells
    static Image okImage, actionImage, altImage;      // bottom-middle cell ('0'/'5'), x 320
    static Image rightImage, leftImage, cancelImage;  // bottom-left cell ('*'), x 106

    // loading step 16
    Images() {
        sparkImage = make(36, 36, null, 0);
        sparkSmall = make(26, 26, null, 1);
        okImage = make(96, 40, "OK", 0);
        actionImage = make(96, 40, "ACTION", 0);
        altImage = make(96, 40, "ALT", 0);
        rightImage = make(96, 40, "* >", 0);
        leftImage = make(96, 40, "< *", 0);
        cancelImage = make(96, 40, "CANCEL", 0);
    }

    // a labelled translucent box, or without label an arrow (shape 0 left, 1 up-left)
    private static Image make(int w, int h, String label, int shape) {
        Image m = Image.createImage(w, h);
        Graphics g = m.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        int bg = 0;
        if (label != null) {
            bg = 0x60;
            g.drawRect(0, 0, w - 1, h - 1);
            g.drawString(label, w >> 1, (h - g.getFont().getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        } else if (shape == 0) {
            g.fillTriangle(0, h >> 1, w - 1, 0, w - 1, h - 1);
        } else {
            g.fillTriangle(0, 0, w - 1, 0, 0, h - 1);
        }
        // the white drawing becomes opaque white, the black background translucent
        int[] px = new int[w * h];
        m.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = px.length; i-- > 0;) {
            int b = px[i] & 0xff;
            px[i] = b == 0 ? bg << 24 : b << 24 | 0xffffff;
        }
        return Image.createRGBImage(px, w, h, true);
    }
}
