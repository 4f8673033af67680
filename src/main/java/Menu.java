import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame sheet; the game uses it as its bitmap font (one frame per glyph).
 * Frame table: 4 bytes per frame [module u8, dx s8, dy s8, transform u8].
 * Module table tables[set]: 4 bytes per module [x u8, y u8, w u8, h u8] in images[set].
 */
class Menu {
    Image[] images;
    byte[][] tables;
    // current frame, and its byte offset in the frame table: dataBase + frame * 4 * frameSize
    int frame, frameData, dataBase, frameSize;
    private final byte[] frames;
    private Image image;
    private byte[] modules;

    // the third argument is always null
    Menu(int sets, byte[] frames, byte[] unused) {
        this.frames = frames;
        images = new Image[sets];
        tables = new byte[sets][];
    }

    // makes set k current; images[k] and tables[k] must be set
    void select(int set) {
        image = images[set];
        modules = tables[set];
        dataBase = 0;
        frameSize = 1;
        frame = 0;
        frameData = 0;
    }

    // width of frame f: dx + module width (anim is always 0)
    int frameWidth(int anim, int f) {
        return size(f, 0);
    }

    // height of frame f: dy + module height
    int frameHeight(int anim, int f) {
        return size(f, 1);
    }

    private int size(int f, int axis) {
        int o = dataBase + f * 4 * frameSize;
        return frames[o + 1 + axis] + (modules[((frames[o] & 0xff) << 2) + 2 + axis] & 0xff);
    }

    // draws the frame at frameData with its top-left at (x, y); the clip is left alone
    void draw(int x, int y, int transform, boolean mirror) {
        int o = frameData;
        int m = (frames[o] & 0xff) << 2;
        int w = modules[m + 2] & 0xff, h = modules[m + 3] & 0xff;
        if (w == 0 || h == 0) {
            return;
        }
        // 2 is Sprite.TRANS_MIRROR
        int t = (frames[o + 3] ^ transform ^ (mirror ? 2 : 0)) & 7;
        GameCanvas.graphics.drawRegion(image, modules[m] & 0xff, modules[m + 1] & 0xff, w, h, t,
                x + frames[o + 1], y + frames[o + 2], Graphics.TOP | Graphics.LEFT);
    }
}
