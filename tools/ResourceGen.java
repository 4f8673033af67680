// Stand-in resources: writes every data file the game opens (src/main/resources/0, 1..6, j..r, v, x, y)
// with placeholder images (one plain fill each), fonts rendered from DejaVu Sans Bold, English strings,
// and invented teams, players, group tables and formations. See ../shared/design/resources.md.
//
// Run from the project root:  java tools/ResourceGen.java
// Needs JDK 17 and /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf (Debian: apt-get install
// fonts-dejavu-core). The generated files are committed, so the build does not run this.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

/**
 * Builds every resource file as a byte array in memory, fills each one at fixed offsets through
 * put(), which rejects any overlap or overflow, and only then writes the arrays to disk. Images,
 * fonts, colour tables, formations, teams, players and group tables all share the same per-file
 * bitsets, so two spans meant for the same bytes stop the run instead of silently overwriting each
 * other.
 */
public class ResourceGen {
    /**
     * Relative to the working directory, and write() appends the file name directly, so the
     * trailing slash is needed.
     */
    static final String OUT = "src/main/resources/";
    /**
     * font() loads this file once per font spec; Font.createFont throws if it is missing, and that
     * ends the run before any file is written.
     */
    static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

    // file name and minimum length (the furthest read end); unwritten bytes stay zero
    static final Object[][] FILES = {
        {"0", 98676}, {"j", 1782}, {"k", 18536}, {"l", 909}, {"m", 2591}, {"n", 6640}, {"o", 23010},
        {"p", 27514}, {"q", 14433}, {"r", 808}, {"v", 19797}};

    // Images: file, offset, length, width, height, fill colour, P, fill index.
    // P = 0: a one-colour image. P > 0: a palette-swap image with PLTE right after IHDR and P entries;
    // it is filled with palette index "fill index", one the game replaces, so the new colour shows.
    static final int[][] IMAGES = {
        {'0', 0, 505, 162, 34, 0xFFFFFF, 0, 0},        // splash logos (splashFadeImage, splashLogoImage), 162x34
        {'0', 505, 505, 162, 34, 0x9C0010, 0, 0},
        {'0', 31812, 64985, 640, 360, 0x4CAF50, 0, 0}, // title picture
        {'0', 96797, 140, 19, 19, 0x888888, 0, 0},     // key icon A (2 4 6 8)
        {'0', 96937, 141, 19, 19, 0x888888, 0, 0},     // key icon B (1 3 7 9)
        {'0', 97078, 141, 19, 19, 0x888888, 0, 0},     // not read
        {'0', 97219, 250, 31, 19, 0x888888, 0, 0},     // key icon %
        {'0', 97469, 224, 31, 19, 0x888888, 0, 0},     // key icon 0
        {'0', 97693, 265, 31, 19, 0x888888, 0, 0},     // key icon @
        {'0', 97958, 165, 31, 19, 0x888888, 0, 0},     // key icon *
        {'0', 98123, 337, 31, 19, 0x888888, 0, 0},     // key icon 5
        {'0', 98460, 216, 31, 19, 0x888888, 0, 0},     // key icon #
        {'j', 0, 127, 13, 11, 0xFFFFFF, 0, 0},         // spinner arrow
        {'j', 127, 174, 22, 8, 0xFFFFFF, 0, 0},        // row markers, two 11x8 frames
        {'j', 301, 190, 120, 24, 0xCCCCCC, 0, 0},      // soft-key chip
        {'j', 491, 136, 22, 22, 0x991111, 0, 0},       // panel caps: style 1 left, right
        {'j', 627, 177, 32, 22, 0x991111, 0, 0},
        {'j', 804, 119, 22, 22, 0xAAAAAA, 0, 0},       // style 0 left, right
        {'j', 923, 154, 32, 22, 0xAAAAAA, 0, 0},
        {'j', 1077, 128, 22, 22, 0x444444, 0, 0},      // style 2 left, right
        {'j', 1205, 156, 32, 22, 0x444444, 0, 0},
        {'j', 1361, 101, 15, 19, 0x222222, 0, 0},      // top-bar cap
        {'j', 1462, 131, 13, 11, 0xFFCC00, 0, 0},
        {'j', 1593, 189, 13, 11, 0xFFFF00, 0, 0},      // GameState.pointerImage
        {'k', 0, 3778, 71, 210, 0x2E7D32, 0, 0},       // barImage: five 71x42 pitch pictures
        {'k', 3778, 260, 140, 130, 0x333333, 0, 0},    // pentagon backdrop
        {'k', 4038, 95, 12, 12, 0x555555, 0, 0},       // demo lock overlay
        {'k', 4133, 1468, 640, 80, 0x333333, 0, 0},    // band behind messages
        {'k', 5601, 1230, 120, 140, 0xC0C0C0, 0, 0},   // trophies, one per trophyFlags bit
        {'k', 6831, 1303, 120, 140, 0xC0C0C0, 0, 0},
        {'k', 8134, 1285, 120, 140, 0xD4AF37, 0, 0},
        {'k', 9419, 703, 120, 140, 0xD4AF37, 0, 0},
        {'k', 10122, 824, 120, 140, 0xC0C0C0, 0, 0},
        {'k', 10946, 1052, 120, 140, 0xD4AF37, 0, 0},
        {'k', 11998, 1555, 48, 220, 0x2E7D32, 0, 0},   // cupIconsImage: four 48x55 frames
        {'k', 13553, 1041, 94, 94, 0xD4AF37, 0, 0},    // cup picture
        {'k', 14594, 1413, 120, 140, 0xC0C0C0, 0, 0},
        {'k', 16007, 1221, 120, 140, 0xD4AF37, 0, 0},
        {'k', 17228, 1054, 120, 140, 0x8D6E63, 0, 0},  // bonus background
        {'k', 18282, 254, 120, 140, 0x555555, 0, 0},   // locked trophy
        {'l', 0, 119, 16, 16, 0x991111, 0, 0},         // frame-border icon
        {'l', 119, 156, 48, 28, 0x2E7D32, 0, 0},       // quarter of the small pitch
        {'l', 275, 204, 45, 9, 0xFFFFFF, 0, 0},        // player dots, five 9-px frames
        {'l', 479, 224, 36, 12, 0xFFCC00, 0, 0},       // form arrows, three 12-px frames
        {'l', 703, 206, 80, 80, 0x333333, 0, 0},       // small pentagon backdrop
        {'m', 22, 1748, 36, 240, 0x2E5A88, 0, 0},      // group buttons, six 36x40 frames
        {'n', 0, 4074, 19, 960, 0x5577AA, 0, 0},       // team icons, 80 12-px frames
        {'n', 4074, 2566, 128, 64, 0x2E7D32, 0, 0},    // loading cover
        {'q', 0, 682, 17, 198, 0, 16, 5},              // kit frames (entries 5..15 = kit colours)
        {'q', 682, 249, 19, 28, 0, 12, 3},             // kit backs (entries 3..11)
        {'q', 931, 12038, 128, 128, 0, 13, 2},         // team sprites (entries 2..12)
        {'v', 1622, 5610, 128, 128, 0, 3, 1},          // panel image (entries 1..2)
        {'v', 10184, 123, 16, 16, 0, 2, 1},            // button image (entry 1)
        {'v', 10361, 8264, 128, 128, 0x2E7D32, 0, 0}}; // team images [2]

    // Spans left as zeros until the code that reads them defines a format (one row per span).
    static final Object[][] ZEROS = {
        {"0", 10382, 21430, "App.initialize() (sounds?)"},
        {"q", 12969, 1464, "GameState.teamData[0] (3 x 488)"},
        {"v", 0, 1622, "GameState.loadUnits()"},
        {"v", 7244, 2940, "GameState.panelData"},
        {"v", 10313, 48, "GameState.buttonData"},
        {"v", 18625, 1124, "GameState.teamData[2]"}};

    // Fonts in "/0": char-list offset, chars, frame table, PNG offset and length, module table and its
    // record count, pixel size, sheet palette. The glyph number of a char is its position in the list.
    static final String BIG_CHARS = ascii() + "\u00b0\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ed\u00ee\u00ef"
        + "\u00f1\u00f3\u00f4\u00f6\u00fa\u00fb\u00fc\u00e5\u00c0\u00c4\u00c7\u00c8\u00c9\u00d1\u00d3\u00d6\u00dc";
    /**
     * 26 letters, 10 digits and 16 marks give 52 chars, the same as this font's module budget in
     * FONTS, so every glyph can own a module. The glyph number of a char is its position here, and
     * each char must fit in one ISO-8859-1 byte because the list is stored that way.
     */
    static final String TITLE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'-:/()&+#%\"*";
    /**
     * 42 chars, which again equals the dialog font's module budget, so no fallback to a base
     * letter is ever needed for this font.
     */
    static final String DIALOG_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?.-':";
    // sheet palettes [clear, outline, core, edge]: most body text sits on light grey panels, titles and
    // headlines on the dark header gradient, bands and the pitch
    static final int[] DARK = {0, 0xFFFFFF, 0x000000, 0x707070}, LIGHT = {0, 0x000000, 0xFFFFFF, 0xA0A0A0};
    /**
     * The offsets chain without gaps: for the title font, 4742 + 52 chars = 4794 (frames), + 52 x
     * 4 = 5002 (PNG), + 2803 = 7805 (modules), + 52 x 4 = 8013, where the dialog font starts. The
     * dialog font's module table ends at 10382, where the first ZEROS span begins.
     */
    static final Object[][] FONTS = {
        {1010, BIG_CHARS, 1134, 1630, 2664, 4294, 112, 13f, DARK},        // textFont: most text
        {4742, TITLE_CHARS, 4794, 5002, 2803, 7805, 52, 15f, LIGHT},      // titleFont: titles, scores
        {8013, DIALOG_CHARS, 8055, 8223, 1991, 10214, 42, 18f, LIGHT}};   // dialog: headlines, messages

    /**
     * Returns the 94 printable ASCII chars from '!' to '~'; space (32) is left out, so glyph 0 of
     * the text font is '!'.
     */
    static String ascii() {
        StringBuilder s = new StringBuilder();
        for (char c = 33; c < 127; c++) s.append(c);
        return s.toString();
    }

    /**
     * A LinkedHashMap keeps the FILES order when the files are written out; each array starts
     * zeroed at its listed minimum length, and any byte no span claims stays zero.
     */
    static final Map<String, byte[]> files = new LinkedHashMap<>();
    /**
     * One bitset per file, marking every byte already filled; put() consults it to refuse a second
     * write to the same byte.
     */
    static final Map<String, BitSet> used = new HashMap<>();

    /**
     * The order of steps matters. The arrays and bitsets must exist before any put(), and
     * formations() must run before teams() because teams() reads FORMATIONS, which would still
     * hold nulls otherwise. The string files /1../6, /x and /y bypass files and put() and are
     * written straight to disk at the end.
     */
    public static void main(String[] args) throws Exception {
        // Allocates each file at its FILES length; put() refuses any span that would end past this
        // length.
        for (Object[] f : FILES) { files.put((String) f[0], new byte[(Integer) f[1]]); used.put((String) f[0], new BitSet()); }
        for (int[] im : IMAGES) {
            // A one-colour image (P = 0) still needs a one-entry palette, hence the minimum of 1.
            int[] pal = new int[Math.max(1, im[6])];
            // Grey ramp over the palette: entry i gets 0x101010 * (i * 15 / P). With P = 3 that
            // gives 0x000000, 0x505050 and 0xA0A0A0; with P = 16, entry 5 gives 5 * 15 / 16 = 4,
            // that is 0x404040.
            for (int i = 0; i < pal.length; i++) pal[i] = 0x101010 * (i * 15 / pal.length);
            // A one-colour image puts its fill colour in entry 0, and its fill index is 0. A
            // palette-swap image instead puts PAIRS[0] (0xC62828) in the entry it is filled with,
            // so every pixel shows that colour until the palette entry is changed.
            if (im[6] == 0) pal[0] = im[5]; else pal[im[7]] = PAIRS[0];
            // The file letter is stored as a char code in the int table and turned back into a
            // name here; px is null, so the whole image takes the fill index, and alpha is null,
            // so no tRNS chunk is written.
            put(String.valueOf((char) im[0]), im[1], png(im[2], im[3], im[4], pal, null, null, im[7]));
        }
        // Writing zeros over bytes that are already zero changes nothing in the file, but it marks
        // these spans as used, so a later image, font or table that strays into them throws.
        for (Object[] z : ZEROS) put((String) z[0], (Integer) z[1], new byte[(Integer) z[2]]);
        for (Object[] f : FONTS) font(f);
        // Four colours are 12 bytes, so 7232..7243 ends exactly where the zero span for panelData
        // starts at 7244.
        put("v", 7232, rgb(0x1565C0, 0xFFFFFF, 0xC62828, 0xFFFFFF));   // panel colour swaps [1], [0]
        // Two colours are 6 bytes, 10307..10312, which ends just before the buttonData zero span
        // at 10313.
        put("v", 10307, rgb(0x1565C0, 0xC62828));                      // button colour swaps [1], [0]
        // Sixteen colours are 48 bytes, and 19749 + 48 = 19797, the full length of /v, so this
        // table ends the file.
        put("v", 19749, rgb(PAIRS));                                   // 8 team colour pairs (kit byte)
        // Fills FORMATIONS as well as /r; teams() on the next line depends on it.
        formations();
        teams();
        // mkdirs() creates any missing parent folders and does nothing if OUT already exists.
        new File(OUT).mkdirs();
        // Every file in FILES is written at its full allocated length, including bytes no span
        // filled.
        for (Map.Entry<String, byte[]> e : files.entrySet()) write(e.getKey(), e.getValue());
        // EN must hold exactly ids 0..386; table() and strings() both throw on any other count.
        byte[] en = strings(table(EN, 387, 387), 387);
        // Files /1 to /6 receive identical bytes.
        for (int i = 1; i <= 6; i++) write(String.valueOf(i), en); // /2../6 repeat English for now
        // All 14 credit lines are required.
        write("x", strings(table(X, 14, 14), 14));
        // Only ids 0..20 are given; the other 13 of the 34 entries stay "" and are still written
        // as records, so the file always holds 34 of them.
        write("y", strings(table(Y, 34, 21), 34));
    }

    /**
     * Copies d into file f at off after two checks. Example: once rgb(...) has filled 7232..7243
     * in /v, a later put at 7240 of any length throws, because the bitset already has bits set in
     * that range.
     */
    static void put(String f, int off, byte[] d) {
        BitSet u = used.get(f);
        // BitSet.get(from, to) returns only the bits in that range, so a non-zero cardinality
        // means at least one byte in the span was already written.
        if (off + d.length > files.get(f).length || u.get(off, off + d.length).cardinality() > 0)
            throw new IllegalStateException("/" + f + " span " + off + "+" + d.length + " overlaps or overflows");
        System.arraycopy(d, 0, files.get(f), off, d.length);
        // The span is marked only after the copy succeeds; a failed check throws before anything
        // changes.
        u.set(off, off + d.length);
    }

    static void write(String name, byte[] d) throws IOException {
        // Overwrites any existing file of the same name.
        try (FileOutputStream o = new FileOutputStream(OUT + name)) { o.write(d); }
    }

    /**
     * Packs the low 24 bits of each int as three bytes, red, green, blue; 0x1565C0 becomes 0x15,
     * 0x65, 0xC0. Higher bits are dropped.
     */
    static byte[] rgb(int... c) {
        byte[] b = new byte[c.length * 3];
        for (int i = 0; i < c.length; i++) { b[3 * i] = (byte) (c[i] >> 16); b[3 * i + 1] = (byte) (c[i] >> 8); b[3 * i + 2] = (byte) c[i]; }
        return b;
    }

    // ---- PNG: indexed colour, exactly len bytes (a private "zpAd" chunk pads), all CRCs valid ----

    // px holds one palette index per pixel, or is null for a plain fill with index fill.
    static byte[] png(int len, int w, int h, int[] pal, int[] alpha, byte[] px, int fill) throws IOException {
        // The smallest indexed PNG bit depth that can address every palette entry: a 3- or 4-entry
        // palette gets 2 bits, 16 entries get 4, and 17 or more get 8. The four-entry font
        // palettes always use 2 bits.
        int depth = pal.length <= 2 ? 1 : pal.length <= 4 ? 2 : pal.length <= 16 ? 4 : 8;
        // Bytes per row, rounded up. A 162-pixel row at 1 bit needs (162 + 7) / 8 = 21 bytes.
        int stride = (w * depth + 7) / 8;
        // Each row gets one extra leading byte, left at 0, the PNG filter type None, so the raw
        // pixels need no filtering step.
        byte[] raw = new byte[(stride + 1) * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // v is either the plain fill index or the pixel's own entry; bit is where the
                // pixel starts within its row.
                int v = px == null ? fill : px[y * w + x], bit = x * depth;
                // Pixels are packed most significant bits first. At depth 2, pixel x = 3 starts at
                // bit 6 of byte 0 and is shifted by 8 - 2 - 6 = 0, landing in the two lowest bits;
                // the + 1 skips the filter byte.
                raw[y * (stride + 1) + 1 + bit / 8] |= v << (8 - depth - bit % 8);
            }
        // Each compression level gives a different IDAT size, so levels 9 down to 0 are tried
        // until one leaves a gap that can be padded exactly.
        for (int level = 9; level >= 0; level--) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(level))) { d.write(raw); }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // The fixed eight-byte PNG signature.
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            // Width and height are written as four big-endian bytes whose top two are zero, so
            // both must stay below 65536; then bit depth, colour type 3 (indexed) and zero
            // compression, filter and interlace methods.
            chunk(o, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, (byte) depth, 3, 0, 0, 0});
            chunk(o, "PLTE", rgb(pal));
            // One alpha byte per palette entry; the fonts pass {0, 255, 255, 255}, which makes
            // index 0 fully transparent.
            if (alpha != null) { byte[] t = new byte[alpha.length]; for (int i = 0; i < t.length; i++) t[i] = (byte) alpha[i]; chunk(o, "tRNS", t); }
            chunk(o, "IDAT", z.toByteArray());
            // Every chunk costs 12 bytes beyond its data (length, type, CRC), so gap is what
            // remains once IEND is reserved. Example: len 505 with 400 bytes so far gives gap 93,
            // a zpAd chunk with 81 data bytes, then 400 + 93 + 12 = 505.
            int gap = len - o.size() - 12;
            // A gap of 1 to 11 cannot hold even an empty padding chunk, so that level is rejected
            // and the next is tried.
            if (gap == 0 || gap >= 12) {
                if (gap > 0) chunk(o, "zpAd", new byte[gap - 12]);
                chunk(o, "IEND", new byte[0]);
                return o.toByteArray();
            }
        }
        // Reached when no level fits, for instance when even level 9 leaves the image longer than
        // len.
        throw new IllegalStateException(w + "x" + h + " image does not fit " + len + " bytes");
    }

    /**
     * Writes one PNG chunk: big-endian data length, four-byte type, data, then a CRC-32 over type
     * and data. A new DataOutputStream each call is harmless because it buffers nothing and writes
     * straight through to o.
     */
    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(o);
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes("ISO-8859-1");
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- Fonts: glyphs with a 1-px outline in the opposite shade, so text reads on light and dark ----
    // frame record per glyph: [module, dx, dy, 0]; module record: [x, y, w, h] in the sheet.
    // Glyph width = dx + w, height = dy + h; glyph 0 spans the full line height (it sets lineHeight).

    static void font(Object[] spec) throws Exception {
        // Reads the positional spec laid out in FONTS; the order of indices must match that table.
        int listOff = (Integer) spec[0], frameOff = (Integer) spec[2], pngOff = (Integer) spec[3];
        int pngLen = (Integer) spec[4], modOff = (Integer) spec[5], maxMods = (Integer) spec[6];
        String chars = (String) spec[1];
        // deriveFont(float) sets the point size, 13, 15 or 18.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(TTF)).deriveFont((Float) spec[7]);
        // Each glyph is rendered into a square cell three times the font size, with the baseline
        // two thirds down: 13f gives a 39-pixel cell with baseline 26.
        int n = chars.length(), size = (int) ((Float) spec[7] * 3), base = size * 2 / 3;
        byte[][] cells = new byte[n][];
        int[][] box = new int[n][];
        // top and bottom start inverted so the first glyph sets them; afterwards they hold the
        // union of all glyph extents, which becomes the line height.
        int top = size, bottom = 0;
        for (int i = 0; i < n; i++) {
            // A fresh grey image per glyph, drawn white at x = 4 so left-side pixels are not
            // clipped by the one-pixel border the scan skips.
            BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(chars.charAt(i)), 4, base);
            byte[] c = new byte[size * size];   // palette index: 0 clear, 1 outline, 2 core, 3 soft edge
            // The box starts empty (x1 and y1 at -1) and grows to the glyph's non-clear pixels.
            int x0 = size, y0 = size, x1 = -1, y1 = -1;
            // The scan stops one pixel short of every edge so the 3 x 3 neighbourhood read below
            // stays inside the image.
            for (int y = 1; y < size - 1; y++)
                for (int x = 1; x < size - 1; x++) {
                    // near is the brightest sample in the 3 x 3 block around the pixel, the pixel
                    // itself included.
                    int v = im.getRaster().getSample(x, y, 0), near = 0;
                    for (int k = 0; k < 9; k++) near = Math.max(near, im.getRaster().getSample(x + k % 3 - 1, y + k / 3 - 1, 0));
                    // Grey 110 and above becomes core (2), 50..109 soft edge (3); a darker pixel
                    // next to any pixel of 50 or more becomes outline (1), and the rest stay clear
                    // (0). The outline is therefore a one-pixel ring around the drawn shape.
                    c[y * size + x] = (byte) (v >= 110 ? 2 : v >= 50 ? 3 : near >= 50 ? 1 : 0);
                    if (c[y * size + x] != 0) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
                }
            cells[i] = c;
            // Stored as {x, y, w, h} within the cell; these are what key() and the packer read.
            box[i] = new int[]{x0, y0, x1 - x0 + 1, y1 - y0 + 1};
            top = Math.min(top, y0);
            bottom = Math.max(bottom, y1 + 1);
        }
        // Line height is the vertical span covering every glyph in the font.
        int line = bottom - top;
        // Glyph 0 is '!' in the text font and 'A' in the other two; stretching its box to the full
        // line makes its module as tall as the line.
        box[0][1] = top;     // glyph 0 spans the whole line
        box[0][3] = line;
        // modules: identical crops are shared; past the budget an accented letter uses its base letter
        List<int[]> mods = new ArrayList<>();
        // For each module, the glyph whose cell the pixels are copied from when the sheet is
        // built.
        List<Integer> owner = new ArrayList<>();   // the glyph whose pixels a module holds
        // Maps a crop's content key to its module, so glyphs with identical pixels and size share
        // one module.
        Map<String, Integer> seen = new HashMap<>();
        // The module number each glyph's frame record points to.
        int[] modOf = new int[n];
        // Pass 0 handles every unaccented char and the degree sign, pass 1 the accented ones, so
        // base letters always have modules before the budget can run out.
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < n; i++) {
                char ch = chars.charAt(i);
                // Every char above 127 except the degree sign is treated as accented and may fall
                // back to a base letter.
                boolean accented = ch > 127 && ch != '\u00b0';
                if (accented != (pass == 1)) continue;
                String key = key(cells[i], box[i], size);
                Integer m = seen.get(key);
                // The crop is new and the budget is full, so it cannot get a module of its own.
                if (m == null && mods.size() >= maxMods) {
                    // NFD splits an accented letter into its base letter followed by combining
                    // marks, so charAt(0) is the base: 'é' gives 'e', and b is the position of 'e'
                    // in the list.
                    int b = chars.indexOf(java.text.Normalizer.normalize(String.valueOf(ch), java.text.Normalizer.Form.NFD).charAt(0));
                    // Overflow is fatal for an unaccented char, for a base letter missing from the
                    // list, or for a char that does not decompose (b is then its own position).
                    if (!accented || b < 0 || b == i) throw new IllegalStateException("font needs more than " + maxMods + " modules");
                    // The base letter was settled in pass 0, so its module number is already
                    // final; the accented glyph reuses that module and box and so draws without
                    // its accent.
                    modOf[i] = modOf[b];
                    box[i] = box[b];
                    continue;
                }
                // A new crop: its box is stored as the module record, and the current glyph
                // becomes the owner whose pixels fill it.
                if (m == null) { m = mods.size(); mods.add(box[i]); owner.add(i); seen.put(key, m); }
                modOf[i] = m;
            }
        // shelf packing into a sheet at most 256 wide
        int sw = 0, sh = 0, x = 0, rowH = 0;
        // The sheet position of each module, filled in module order.
        int[][] at = new int[mods.size()][];
        for (int m = 0; m < mods.size(); m++) {
            int[] b = mods.get(m);
            // A module that would cross x = 256 starts a new shelf below the tallest module of the
            // current one; the 256 limit keeps x positions within one byte of the module table.
            if (x + b[2] > 256) { sh += rowH; x = 0; rowH = 0; }
            at[m] = new int[]{x, sh};
            x += b[2];
            sw = Math.max(sw, x);
            rowH = Math.max(rowH, b[3]);
        }
        sh += rowH;
        // y positions are also stored in single bytes, hence the same limit downward.
        if (sh > 256) throw new IllegalStateException("font sheet taller than 256");
        byte[] px = new byte[sw * sh];
        // Sized by the budget, not by the modules used, so unused records stay zero and the layout
        // offsets in FONTS hold regardless of how many crops are shared.
        byte[] modTable = new byte[maxMods * 4];
        for (int m = 0; m < mods.size(); m++) {
            int[] b = mods.get(m);
            for (int yy = 0; yy < b[3]; yy++)
                for (int xx = 0; xx < b[2]; xx++) px[(at[m][1] + yy) * sw + at[m][0] + xx] = cells[owner.get(m)][(b[1] + yy) * size + b[0] + xx];
            modTable[4 * m] = (byte) at[m][0];
            modTable[4 * m + 1] = (byte) at[m][1];
            modTable[4 * m + 2] = (byte) b[2];
            modTable[4 * m + 3] = (byte) b[3];
        }
        // Four bytes per glyph: module, dx, dy and a fourth byte left at 0.
        byte[] frames = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            frames[4 * i] = (byte) modOf[i];
            frames[4 * i + 1] = 1;                          // 1 px of spacing on the left
            // dy is the glyph's top measured from the top of the line; glyph 0's dy is 0 because
            // its box was set to start at top.
            frames[4 * i + 2] = (byte) (box[i][1] - top);  // dy from the top of the line
        }
        // Every char here is at most U+00FF, so ISO-8859-1 gives exactly one byte per glyph.
        put("0", listOff, chars.getBytes("ISO-8859-1"));
        put("0", frameOff, frames);
        // The fill argument is ignored because px is given; the palette comes from the spec (DARK
        // or LIGHT), and index 0 is transparent.
        put("0", pngOff, png(pngLen, sw, sh, (int[]) spec[8], new int[]{0, 255, 255, 255}, px, 0));
        put("0", modOff, modTable);
        // Progress output only; the numbers show how close each font came to its module budget and
        // to the 256-pixel sheet limit.
        System.out.println("font " + chars.length() + " glyphs, " + mods.size() + " modules, line " + line + ", sheet " + sw + "x" + sh);
    }

    /**
     * The dimensions are part of the key so that, for instance, a 2x3 and a 3x2 crop holding the
     * same digit sequence do not match; each pixel adds one digit 0..3.
     */
    static String key(byte[] c, int[] b, int size) {
        StringBuilder s = new StringBuilder(b[2] + "x" + b[3] + ":");
        for (int y = 0; y < b[3]; y++) for (int x = 0; x < b[2]; x++) s.append((char) ('0' + c[(b[1] + y) * size + b[0] + x]));
        return s.toString();
    }

    // ---- Strings: DataOutputStream.writeUTF records, exactly as loadStrings reads them ----

    static byte[] strings(String[] s, int count) throws IOException {
        // The count is checked because the reader's record count is fixed; a missing or extra
        // string would shift every later record.
        if (s.length != count) throw new IllegalStateException("need " + count + " strings, have " + s.length);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // writeUTF writes a two-byte length followed by modified UTF-8, so a string longer than
        // 65535 encoded bytes would throw.
        for (String t : s) d.writeUTF(t);
        return b.toByteArray();
    }

    // ---- Teams (/o), players (/p), group tables (/m) ----
    // Team record: [icon frame][kit 0: 11 RGB][kit 1: 11 RGB][45 unused][formation][u24: five 4-bit
    // ratings][16 x u16 /p offsets][kit byte][UTF long name][UTF short name].
    // Kit colours: 0 shirt, 1 shorts, 2 socks, 3-5 their shades, 6 trim, 7 number, 8-10 keeper shirt,
    // shorts, socks. Player record: [u24: six 4-bit stats][position << 4][shirt number][UTF name].

    static final String[] CLUBS = {
        "Northport", "NPT", "Riverside", "RIV", "Eastfield", "EFD", "Westbrook", "WBK", "Southgate", "SGT",
        "Hillcrest", "HIL", "Lakeview", "LKV", "Stonebridge", "STB", "Millbrook", "MIL", "Greenhaven", "GRH",
        "Redcliff", "RCL", "Bluewater", "BLW", "Oakridge", "OAK", "Pinewood", "PIN", "Elmstead", "ELM",
        "Harbourside", "HBS", "Kingsmead", "KGM", "Fairhaven", "FHV", "Brightwell", "BRW", "Coldwater", "CDW",
        "Ironbridge", "IRB", "Marshfield", "MSF", "Highmoor", "HMR", "Ravenscar", "RVC", "Thornbury", "THB",
        "Westhollow", "WHO", "Ambervale", "AMB", "Copperfield", "CPF", "Dunmere", "DUN", "Foxley", "FOX",
        "Goldcrest", "GLC", "Hartwell", "HTW", "Larkhill", "LRK", "Merriford", "MER", "Newhaven", "NHV",
        "Oldcastle", "OLC", "Quarrytown", "QRY", "Sandbury", "SND", "Tidewater", "TDW", "Wyndham", "WYN"};
    /**
     * 40 nations after 40 clubs give 80 teams, matching the 80 icon frames in /n.
     */
    static final String[] NATIONS = {   // 8 per region: north, south, east, west, islands
        "Norland", "NOR", "Fennland", "FEN", "Ostmark", "OST", "Skarvik", "SKA", "Isfjord", "ISF",
        "Nordhavn", "NDH", "Kaldvik", "KAL", "Tundria", "TUN",
        "Sudmark", "SUD", "Meridia", "MRD", "Calderra", "CAL", "Sollara", "SOL", "Austrina", "AUS",
        "Pampera", "PAM", "Riosol", "RSL", "Vermilia", "VER",
        "Estovia", "EST", "Carpania", "CAR", "Borvia", "BOR", "Volgaria", "VOL", "Danubia", "DAN",
        "Karskia", "KSK", "Zelenia", "ZEL", "Orientia", "ORI",
        "Westria", "WST", "Lusitara", "LUS", "Brevonia", "BRE", "Atlantia", "ATL", "Galdora", "GAL",
        "Occidia", "OCC", "Marisca", "MAR", "Finistra", "FIN",
        "Corallia", "COR", "Palmera", "PAL", "Lagunia", "LAG", "Arcadia", "ARC", "Oceana", "OCE",
        "Tidemore", "TID", "Reefland", "REF", "Sandoria", "SDR"};
    /**
     * 18 initials; player() picks one by id % 18.
     */
    static final String[] FIRST = {"A.", "B.", "C.", "D.", "E.", "F.", "G.", "H.", "J.", "K.", "L.", "M.", "N.", "P.", "R.", "S.", "T.", "V."};
    /**
     * 46 surnames; player() mixes the id so neighbouring ids do not simply step through this list.
     */
    static final String[] LAST = {"Abbot", "Barker", "Carver", "Dalton", "Ellis", "Fenner", "Garner", "Hollis", "Ingram", "Jarvis",
        "Keller", "Lowry", "Marsh", "Norris", "Oakes", "Pryor", "Quill", "Rowan", "Sutton", "Tanner", "Upton", "Varga",
        "Walsh", "Yates", "Adler", "Brandt", "Costa", "Duval", "Eriks", "Falk", "Greco", "Horvat", "Ivanov", "Janssen",
        "Kovac", "Lind", "Moreau", "Novak", "Orsi", "Petit", "Rossi", "Silva", "Toth", "Ulrich", "Vidal", "Weber"};
    // 8 (shirt, shorts) pairs: the match's colours and, through kit(), the KITS screen's
    static final int[] PAIRS = {0xC62828, 0xFFFFFF, 0x1565C0, 0xFFFFFF, 0xFFFFFF, 0x212121, 0x2E7D32, 0xFFFFFF,
        0xF9A825, 0x212121, 0x212121, 0xFFFFFF, 0x6A1B9A, 0xFFFFFF, 0xEF6C00, 0x212121};
    // formations: code digits and variants; each variant lists 10 outfield players as
    // (x, y, role): x -42 own goal .. +42 opposing goal, y -24 .. +24 across, in mini-pitch pixels;
    // role = typeMask bit: 1 centre back, 2 full back, 3 holding mid, 4 centre mid, 5 wide mid, 6 winger, 7 striker
    static final int[][] CODES = {{4, 4, 2, 3}, {4, 3, 3, 3}, {3, 5, 2, 3}, {4, 5, 1, 3}, {5, 3, 2, 2}, {3, 4, 3, 2},
        {4, 2, 4, 2}, {5, 4, 1, 2}, {3, 6, 1, 2}, {5, 2, 3, 2}};

    /**
     * Writes the team records into /o, the 16 player records of each team into /p, then the group
     * tables into /m, which point back at the team offsets gathered here.
     */
    static void teams() throws IOException {
        byte[] o = files.get("o"), p = files.get("p");
        // 40 clubs and 40 nations, 80 teams in all, with clubs first.
        int nClubs = CLUBS.length / 2, nTeams = nClubs + NATIONS.length / 2;
        int[] at = new int[nTeams];
        // A fixed seed makes every run produce the same ratings and stats, so the committed files
        // can be regenerated byte for byte.
        Random rnd = new Random(7);
        int r = 2, q = 0;    // record 0 starts at 2: no team id is 0
        for (int t = 0; t < nTeams; t++) {
            String[] names = t < nClubs ? CLUBS : NATIONS;
            int k = t < nClubs ? t : t - nClubs;
            // Strength runs 15 down to 8 within each block of eight teams: k = 10 gives 15 - 2 =
            // 13.
            int strength = 15 - (k % 8);   // 8..15
            at[t] = r;
            // Team t uses icon frame t, so the 80 frames cover every team.
            o[r] = (byte) t;               // icon frame in /n
            // The away pair is three places on, so it never equals the home pair: team 6 gets pair
            // 6 at home and pair 1 away.
            int home = t % 8, away = (t + 3) % 8;
            // Each kit is 11 RGB colours, 33 bytes, at r+1 and r+34; bytes r+67..r+111 are left
            // zero.
            System.arraycopy(kit(PAIRS[2 * home], PAIRS[2 * home + 1]), 0, o, r + 1, 33);
            System.arraycopy(kit(PAIRS[2 * away], PAIRS[2 * away + 1]), 0, o, r + 34, 33);
            // Team 23 gets code 3 and variant (23 / 10) % 3 = 2; the modulo keeps every variant
            // within that code's count.
            int code = t % 10, variant = (t / 10) % CODES[code][3];
            // No code has more than three variants, so the variant always fits the low two bits.
            o[r + 112] = (byte) (code << 2 | variant);
            int ratings = 0;
            // Five 4-bit ratings, each strength minus 0..3 and clamped to 1..15, packed with the
            // first in the lowest nibble.
            for (int i = 0; i < 5; i++) ratings |= clamp(strength - rnd.nextInt(4)) << (4 * i);
            // Stored as three big-endian bytes.
            o[r + 113] = (byte) (ratings >> 16); o[r + 114] = (byte) (ratings >> 8); o[r + 115] = (byte) ratings;
            int[] roles = new int[16];
            // Slot 0 stays 0, the keeper; slots 1..10 take the roles of the team's formation
            // variant in order.
            for (int i = 0; i < 10; i++) roles[i + 1] = FORMATIONS[start(code) + variant][3 * i + 2];
            // The five substitutes have fixed roles: keeper, centre back, full back, centre mid,
            // striker.
            roles[11] = 0; roles[12] = 1; roles[13] = 2; roles[14] = 4; roles[15] = 7;
            for (int s = 0; s < 16; s++) {
                // The u16 offset is written before player() advances q, so it points at the start
                // of that player's record; /p must therefore stay below 65536 bytes.
                o[r + 116 + 2 * s] = (byte) (q >> 8); o[r + 117 + 2 * s] = (byte) q;
                // Substitutes (slots 11..15) are two points weaker; shirt numbers run 1..16, and t
                // * 16 + s gives each of the 1280 players its own id for name picking.
                q = player(p, q, roles[s], strength - (s > 10 ? 2 : 0), s + 1, rnd, t * 16 + s);
            }
            // Home pair in the low nibble, away pair in the high nibble.
            o[r + 148] = (byte) (home | away << 4);
            // Long name first, then short name; the returned end becomes the start of the next
            // team record.
            r = utf(o, utf(o, r + 149, names[2 * k]), names[2 * k + 1]);
        }
        if (r > o.length || q > p.length) throw new IllegalStateException("databases too large: /o " + r + ", /p " + q);
        // The records have variable length, so both files are marked used in full; any later put
        // into /o or /p would throw.
        used.get("o").set(0, o.length);
        used.get("p").set(0, p.length);
        // group tables: [count][count x u16 team offset], 11 tables, offsets relative to 1770
        int[] clubs = range(at, 0, nClubs), nations = range(at, nClubs, nTeams);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The offset of each counted table within the block, by table index.
        int[] counters = new int[11];
        // The first table starts at 0 in the block and lists all 40 clubs.
        counters[0] = group(b, clubs);                 // grid cell 0, quick match, club tournaments
        // 32 more offsets follow directly, with no count byte, so they do not start a table of
        // their own.
        uncounted(b, range(clubs, 0, 32));             // read by 16-team cups when settings[7] != 0
        counters[8] = group(b, range(clubs, 8, 40));   // variant 4 pool
        uncounted(b, range(clubs, 8, 40));
        counters[6] = group(b, nations);               // national tournaments, quick match
        // Five nation tables of eight: g = 1 takes nations 0..7, g = 5 takes 32..39.
        for (int g = 1; g <= 5; g++) counters[g] = group(b, range(nations, 8 * g - 8, 8 * g)); // grid cells 1..5
        counters[7] = group(b, range(clubs, 0, 8));    // challenge opponents
        counters[9] = group(b, range(clubs, 0, 8));
        counters[10] = group(b, range(nations, 0, 8));
        // Pads the block with zeros up to 821 bytes; the next line rejects a block that would have
        // been cut short.
        byte[] block = Arrays.copyOf(b.toByteArray(), 821);
        if (b.size() > 821) throw new IllegalStateException("group tables too long");
        byte[] head = new byte[22];
        // Eleven big-endian u16 offsets into the block, 22 bytes, stored at the start of /m.
        for (int i = 0; i < 11; i++) { head[2 * i] = (byte) (counters[i] >> 8); head[2 * i + 1] = (byte) counters[i]; }
        put("m", 0, head);
        // 1770 + 821 = 2591, the full length of /m; the group-button image fills 22..1769 between
        // the header and this block.
        put("m", 1770, block);
        System.out.println("teams " + nTeams + ", /o used " + r + ", /p used " + q + ", /m tables " + b.size());
    }

    // 11 colours per kit: shirt, shorts and socks (as the shirt), their shades, then fixed colours
    static byte[] kit(int shirt, int shorts) {
        // Socks repeat the shirt colour, and the three shades follow the same shirt, shorts, shirt
        // order; the last five colours are the same for every kit.
        return rgb(shirt, shorts, shirt, shade(shirt), shade(shorts), shade(shirt), 0xFFFFFF, 0x212121, 0x43A047, 0x212121, 0x43A047);
    }

    /**
     * Halves each channel; the mask drops the bit that the shift moves from one channel into the
     * next. 0xC62828 gives 0x631414.
     */
    static int shade(int c) { return (c >> 1) & 0x7F7F7F; }
    /**
     * Keeps every rating within one nibble and never 0.
     */
    static int clamp(int v) { return Math.max(1, Math.min(15, v)); }

    /**
     * Writes one player record at q and returns the offset just past it.
     */
    static int player(byte[] p, int q, int role, int strength, int number, Random rnd, int id) throws IOException {
        int stats = 0;
        for (int k = 0; k < 6; k++) {
            // Stat 5 gets +2 for a keeper (role 0) and -8 for anyone else; a keeper's other stats
            // get -4. Otherwise stat 2 gets +1 for roles 6 and 7, stat 3 gets +1 for roles 1 and
            // 2, and every other case gets -1.
            int bias = k == 5 ? (role == 0 ? 2 : -8) : role == 0 ? -4 : (k == 2 && role >= 6) || (k == 3 && role <= 2) ? 1 : -1;
            // Each stat is strength plus bias minus 0..3, clamped to 1..15; stat k takes nibble k.
            stats |= clamp(strength + bias - rnd.nextInt(4)) << (4 * k);
        }
        p[q] = (byte) (stats >> 16); p[q + 1] = (byte) (stats >> 8); p[q + 2] = (byte) stats;
        // The role sits in the high nibble, the low nibble stays 0.
        p[q + 3] = (byte) (role << 4);
        p[q + 4] = (byte) number;
        // Id 50 gives FIRST[50 % 18] = "R." and LAST[(350 + 50 / 46) % 46] = LAST[29] = "Falk",
        // that is "R. Falk".
        return utf(p, q + 5, FIRST[id % FIRST.length] + " " + LAST[(id * 7 + id / LAST.length) % LAST.length]);
    }

    /**
     * Writes s as a writeUTF record into d at position at and returns the position just past it,
     * so calls can be chained.
     */
    static int utf(byte[] d, int at, String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        System.arraycopy(b.toByteArray(), 0, d, at, b.size());
        return at + b.size();
    }

    /**
     * Copies a[from..to-1]; used both for slices of the team offsets and for slices of those
     * slices.
     */
    static int[] range(int[] a, int from, int to) { return Arrays.copyOfRange(a, from, to); }

    // a group table: [count][count x u16 team offset]; returns its offset in the block
    static int group(ByteArrayOutputStream b, int[] ids) {
        // The table's position in the block, recorded before anything is written.
        int at = b.size();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a table longer than 255
        // entries would get a wrong count.
        b.write(ids.length);
        uncounted(b, ids);
        return at;
    }

    static void uncounted(ByteArrayOutputStream b, int[] ids) {
        // High byte then low byte: a big-endian u16 per id, again relying on write(int) dropping
        // the upper bits.
        for (int id : ids) { b.write(id >> 8); b.write(id); }
    }

    // ---- Formations (/r): [c0, c1, c2, count] x 10, then 24 variants of 32 bytes ----
    // Each variant: 10 x (dx, dy, role) with dx*47/128 and dy*27/128 giving mini-pitch pixels.
    static final int[][] FORMATIONS = new int[24][];

    /**
     * The index of a code's first variant in FORMATIONS, the sum of the variant counts of all
     * earlier codes: code 3 gives 3 + 3 + 3 = 9.
     */
    static int start(int code) {
        int s = 0;
        for (int i = 0; i < code; i++) s += CODES[i][3];
        return s;
    }

    /**
     * Expands each variant's lines into 10 players, writes them into /r and keeps them in
     * FORMATIONS for teams().
     */
    static void formations() {
        // lines of players: per formation and variant, each line = {x, role, count}
        int[][][] shapes = {
            {{-28, 2, 4, -8, 4, 4, 16, 7, 2}, {-28, 2, 4, -16, 3, 1, -6, 5, 2, 4, 4, 1, 16, 7, 2}, {-28, 2, 4, -14, 3, 2, -2, 5, 2, 16, 7, 2}},
            {{-28, 2, 4, -8, 4, 3, 16, 6, 3}, {-28, 2, 4, -16, 3, 1, -4, 4, 2, 16, 6, 3}, {-28, 2, 4, -10, 4, 3, 12, 6, 3}},
            {{-28, 1, 3, -8, 4, 5, 16, 7, 2}, {-28, 1, 3, -16, 3, 2, -4, 4, 3, 16, 7, 2}, {-28, 1, 3, -12, 3, 1, -4, 4, 4, 16, 7, 2}},
            {{-28, 2, 4, -8, 4, 5, 16, 7, 1}, {-28, 2, 4, -16, 3, 2, -4, 4, 3, 16, 7, 1}, {-28, 2, 4, -14, 3, 1, -4, 4, 4, 16, 7, 1}},
            {{-30, 1, 5, -8, 4, 3, 16, 7, 2}, {-30, 1, 5, -12, 3, 1, -2, 4, 2, 16, 7, 2}},
            {{-28, 1, 3, -8, 4, 4, 16, 6, 3}, {-28, 1, 3, -12, 3, 2, -2, 5, 2, 16, 6, 3}},
            {{-28, 2, 4, -10, 4, 2, 14, 6, 4}, {-28, 2, 4, -10, 3, 2, 10, 5, 2, 20, 7, 2}},
            {{-30, 1, 5, -8, 4, 4, 16, 7, 1}, {-30, 1, 5, -14, 3, 2, -4, 5, 2, 16, 7, 1}},
            {{-28, 1, 3, -16, 3, 2, -4, 4, 4, 16, 7, 1}, {-28, 1, 3, -10, 4, 6, 16, 7, 1}},
            {{-30, 1, 5, -10, 4, 2, 14, 6, 3}, {-30, 1, 5, -12, 3, 2, 16, 6, 3}}};
        // /r is 808 bytes: a 40-byte header plus 24 variants of 32 bytes.
        byte[] r = files.get("r");
        int v = 0;
        for (int c = 0; c < 10; c++) {
            // Four header bytes per code: its three digits and its variant count.
            r[4 * c] = (byte) CODES[c][0]; r[4 * c + 1] = (byte) CODES[c][1]; r[4 * c + 2] = (byte) CODES[c][2]; r[4 * c + 3] = (byte) CODES[c][3];
            // The variant count in CODES must match the shapes given, or start() and the stored
            // counts would point at the wrong variants.
            if (shapes[c].length != CODES[c][3]) throw new IllegalStateException("formation " + c);
            for (int[] lines : shapes[c]) {
                int[] f = new int[30];
                int slot = 0;
                for (int l = 0; l < lines.length; l += 3) {
                    // Each line is a triple {x, role, count}, so l steps by 3.
                    int n = lines[l + 2];
                    for (int i = 0; i < n; i++, slot++) {
                        // Spreads a line evenly across the pitch. With n = 4, half is 20 and y
                        // becomes -20, -7, 6, 20 after integer division; with n = 2 it becomes -7
                        // and 7; a single player stands at 0.
                        int half = Math.min(20, 7 * (n - 1)), y = n == 1 ? 0 : -half + 2 * half * i / (n - 1);
                        boolean outer = i == 0 || i == n - 1;
                        int role = lines[l + 1];
                        // The first and last player of a line count as outer. A back line of four
                        // or more gets full backs outside, a midfield line of four or more gets
                        // wide midfielders outside, and a forward line of three or more gets
                        // wingers outside.
                        if (role <= 2) role = n >= 4 && outer ? 2 : 1;                 // full backs outside
                        else if (role == 4 && n >= 4) role = outer ? 5 : 4;            // wide midfielders
                        else if (role >= 6 && n >= 3) role = outer ? 6 : 7;            // wingers and strikers
                        // Stores positions in 1/128 units of the half-pitch: x = -28 gives
                        // round(-28 * 128 / 47) = -76, and y = 20 gives round(20 * 128 / 27) = 95.
                        f[3 * slot] = Math.round(lines[l] * 128f / 47);
                        f[3 * slot + 1] = Math.round(y * 128f / 27);
                        f[3 * slot + 2] = role;
                    }
                }
                // Every variant must place exactly ten outfield players, since each record holds
                // 30 bytes.
                if (slot != 10) throw new IllegalStateException("formation " + c + " has " + slot + " players");
                FORMATIONS[v] = f;
                // Variant v takes bytes 40 + 32v onward; only 30 of its 32 bytes are written, and
                // the last two stay zero.
                for (int i = 0; i < 30; i++) r[40 + 32 * v + i] = (byte) f[i];
                v++;
            }
        }
        // The whole file is claimed, so any later put into /r throws.
        used.get("r").set(0, r.length);
    }

    // ---- Strings: one "id text" per line; '|' starts a new line on screen. Texts drawn as titles
    // (titleFont) use only TITLE_CHARS, headlines and match messages (dialog) only DIALOG_CHARS.
    // Not read by GameCanvas, offered to the match engine: match messages 2, 6, 12, 14, 22, 39, 78, 79,
    // 117, 137, 141, 211, 212, 287, 297-299, 310, 311 (dialog font: capitals); statistics rows 286, 254,
    // 255, 259, 274, 278; training texts 312-314, 316-344. 100, 103, 116, 248 are the texts of screens
    // 26, 24 and 48 in GameCanvas.enterState. 368-385 are the match engine's statistics rows and
    // banners (GameState.TEXT + k), 386 its free-kick stage label.
    static final String EN = """
        0 ABOUT
        1 BACK
        2 HALF TIME
        3 CONGRATULATIONS!
        4 You have unlocked:
        5 The time challenge and the best times!
        6 FULL TIME
        7 build
        8 CHALLENGES
        9 You did not score in time.|Try again!
        10 BEST TIMES
        11 TIME UP!
        12 GOAL!
        13 Angle
        14 KICK OFF
        15 STAGE RESULT
        16 Difficulty
        17 Easy
        18 Normal
        19 Hard
        20 Expert
        21 Distance
        22 PENALTIES
        23  m
        24 Your result:
        25 pts
        26 NEW HIGH SCORE
        27 SELECT LANGUAGE
        28 SAVE
        29 HIGH SCORES
        30 SELECT LANGUAGE
        31 SUBTOTAL
        32 STAGE SCORE
        33 TOTAL SCORE
        34 Attempt
        35 Wall
        36 Starting a new challenge deletes|your saved challenge.
        37 Beaten
        38 Not beaten
        39 EXTRA TIME
        40 RESTART
        41 Start again from the beginning?|Your progress will be lost.
        42 RESTART
        43 CONTINUE
        44 Time
        45 YOU
        46 TACTICS
        47 LINE-UP
        48 SPD
        49 SHO
        50 GK
        51 DEF
        52 STA
        53 PAS
        54 NATIONS
        55 NORTH
        56 SOUTH
        57 EAST
        58 NATIONS LEAGUE
        59 ISLANDS
        60 WEST
        61 TOURNAMENTS
        62 The Nations League trophy is yours!
        63 The Nations Cup is yours!
        64 The World Trophy is yours!
        65 The Champions Cup is yours!
        66 The Club Cup is yours!
        67 The Nations Super League trophy is yours!
        68 The Club Super League trophy is yours!
        69 The Club League trophy is yours!
        70 Division 1 is yours too!|The season is complete. Well played!
        71 The season ends in Division 2.|Well played!
        72 Congratulations, you are the champion!
        73 NEW RECORD!
        74 How do you want to control your players?|You can change this later in the options.
        75 CONTROLS
        76 ASSISTED
        77 MANUAL
        78 FOUL!
        79 OFFSIDE!
        80 CREDITS
        81 NATIONS CUP
        82 WORLD TROPHY
        83 CUP ROUNDS
        84 CHAMPIONS CUP
        85 CLUB CUP
        86 CUP
        87 All records have been deleted.
        88 Game saved.
        89 Round
        90 All teams and players in this game are invented.|Any likeness to real teams or people is chance.||Thank you for playing!
        91 DEFAULT
        92 This is a demo version.|Only some teams and modes can be played.
        93 FORMATION
        94 DIFFICULTY
        95 EASY
        96 NORMAL
        97 HARD
        98 EXPERT
        99 DIVISION
        100 SAVED GAME
        101 RESET RECORDS
        102 EXIT
        103 Do you really want to exit the game?
        104 EXTRA TIME
        105 TEAM
        106 A balanced shape: two banks|of four and two strikers|up front.
        107 Three forwards press high.|Strong in attack, but open|at the back.
        108 Five in midfield control|the game. The wing backs|must run all match.
        109 A crowded midfield behind|a lone striker. Hard to|break down.
        110 Five defenders guard the|goal. Counter with two|strikers.
        111 All-out attack with three|forwards. Risky at the back.
        112 Four forwards for when you|need a goal late in|the match.
        113 Ten men behind the ball|and one up front. Defend|a lead.
        114 Six midfielders keep the|ball. Patience wins|the game.
        115 Solid at the back with|three quick forwards|for the break.
        116 Leave the match and go back to the main menu?
        117 FREE KICK
        118 DEMO
        119 TROPHIES
        120 MATCH LENGTH
        121 GAME MODES
        122 QUICK MATCH
        123 FRIENDLY
        124 CUP
        125 LEAGUE
        126 SUPER LEAGUE
        127 TRAINING
        128 FREE KICKS
        129 FREE PLAY
        130 TIME CHALLENGE
        131 MATCH SETTINGS
        132 Visit the website for more games?
        133 MORE GAMES
        134 Thank you for playing the demo!|The full version has every team and mode.
        135 FULL VERSION
        136 Get the full version with every team|and every mode from the website.
        137 YELLOW CARD
        138 SCORERS
        139 own goal
        140 Group
        141 RED CARD
        142 HELP
        143 Without the ball, press 5 to tackle.|Your team mates close down too.
        144 Press 9 to play the ball|into space ahead of a team mate.
        145 Press 5 to restart play.
        146 Without the ball, press 5|to tackle the player in front of you.
        147 The player nearest to the ball|is chosen for you.
        148 Aim with 4 and 6, then press 0|to kick the ball upfield.
        149 Press the left soft key to pause|and open the match menu.
        150 Press 0 near the goal to shoot.|The aim is done for you.
        151 Press 0 to shoot. Hold it longer|for a harder shot.
        152 Pick a team mate with 4 and 6,|then press 5 to throw.
        153 Press 3 to lob the ball|over the goalkeeper.
        154 Run with 2 4 6 8.|Use 1 3 7 9 to run diagonally.
        155 Press 1 to call for the ball.
        156 On the wing, press 0 to cross|the ball into the box.
        157 On the wing, press 5 to cross.|The target is chosen for you.
        158 Press 0 to shoot; the aim is random.|In goal, press 4 or 6 to dive.
        159 Aim with 1 to 9 and press 0.|In goal, press 4 or 6 to dive.
        160 Press 5 to pass.|The best team mate is chosen for you.
        161 Press 5 to pass in the direction|you are facing.
        162 Press 7 for a quick turn|to get past a defender.
        163 Keep a direction held down|and your player speeds up.
        164 Aim with 4 and 6, then hold 0|to set the power of the kick.
        165 Aim with 4 and 6, then press 0.|The power is set for you.
        166 Press * to control the player|nearest to the ball.
        167 Aim with 4 and 6, then press 0|to take the corner.
        168 Press 0 to take the corner.|The ball goes into the box.
        169 MOVING
        170 SPRINTING
        171 PASSING
        172 PAUSING
        173 SHOOTING
        174 CROSSING
        175 TACKLING
        176 CHANGING PLAYER
        177 THROUGH BALLS
        178 SKILL MOVES
        179 PRESSING
        180 FREE KICKS
        181 LOBS
        182 CORNERS
        183 THROW-INS
        184 GOAL KICKS
        185 PENALTIES
        186 Jump straight into a match|between two teams picked at random.
        187 Choose your team and your opponent,|pick the kits and play one match.
        188 Groups of four, then knockout rounds.|Win every round to lift the cup.
        189 Play every other team in the league.|Three points for a win, one for a draw.
        190 Sixteen teams play a season in Division 2.|Its winner goes up to Division 1|against fifteen new teams.
        191 Learn the controls step by step|in a match against your own team.
        192 Score from free kicks at|longer and longer distances.
        193 Beat the wall and the keeper|for bonus points.
        194 Pick both teams and play a whole match.|Try out tactics and line-ups.
        195 Score a goal as fast as you can.
        196 Your best times are kept|in the records.
        197 WALL
        198 The score and the clock are at the top of the screen.|The radar at the bottom shows the whole pitch.
        199 Your players
        200 Opponents
        201 The ball
        202 Players get tired as the match goes on.|Watch the bars in the line-up screen|and bring on fresh players.
        203 Markers above the players show:
        204 The player you control
        205 The player who gets your pass
        206 MATCH SCREEN
        207 RADAR
        208 STAMINA
        209 MARKERS
        210 GAME INFO
        211 PENALTY!
        212 SAVED!
        213 LANGUAGE
        214 ENGLISH
        215 LANGUAGE 2
        216 LANGUAGE 3
        217 LANGUAGE 4
        218 LANGUAGE 5
        219 LANGUAGE 6
        220 ON
        221 OFF
        222 YES
        223 NO
        224 COMPETITION
        225 TABLE
        226 D
        227 A
        228 +/-
        229 F
        230 L
        231 PTS
        232 W
        233 CONTINUE
        234 Loading...
        235 RECORDS
        236 MAIN MENU
        237 STATISTICS
        238 RESULTS
        239 MATCH RESULT
        240 PRE-MATCH
        241 3 MIN
        242 5 MIN
        243 8 MIN
        244 CLUBS
        245 CLUBS
        246 CLUB LEAGUE
        247 Starting a new tournament deletes|your saved tournament.
        248 Your saved game goes on where you left it.
        249 START NEW
        250 SELECT
        251 FIXTURES
        252 STANDINGS
        253 This is done for you automatically.
        254 Shots
        255 Shots on target
        256 WIND
        257 OPTIONS
        258 PAUSED
        259 Corners
        260 pens
        261 PLAY
        262 REMATCH
        263 CB
        264 WG
        265 DM
        266 GK
        267 WM
        268 FB
        269 CM
        270 ST
        271 PLAY AGAIN
        272 Press any key
        273 REPLAY
        274 Fouls
        275 Delete all records and trophies?
        276 RESUME
        277 RESUME TRAINING
        278 Offsides
        279 TOP SCORERS
        280 CUPS
        281 CHOOSE KICKER
        282 CHOOSE CATEGORY
        283 CHOOSE OPPONENT
        284 CHOOSE YOUR TEAM
        285 KITS
        286 Possession
        287 CORNER
        288 NEXT
        289 SKIP TRAINING
        290 SOUND
        291 WEATHER
        292 SUNNY
        293 CLOUDY
        294 RAIN
        295 SNOW
        296 NIGHT
        297 MISSED!
        298 WELL DONE!
        299 TRY AGAIN
        300 NATIONS SUPER LEAGUE
        301 NATIONS SUPER LEAGUE
        302 CLUB SUPER LEAGUE
        303 CLUB SUPER LEAGUE
        304 HOME
        305 AWAY
        306 OPPONENTS
        307 NEW TEAMS
        308 RANDOM
        309 IN ORDER
        310 THROW-IN
        311 GOAL KICK
        312 Try again.
        313 Training complete!
        314 Press 5 to continue.
        315 TRAINING
        316 Welcome to training!|Let's learn the basics.
        317 Move your player with 2 4 6 8.
        318 Run to the ball.
        319 Press 5 to pass to a team mate.
        320 Pass the ball three times.
        321 Press * to change player.
        322 Press 0 to shoot.
        323 Score a goal!
        324 Without the ball, press 5 to tackle.
        325 Win the ball back.
        326 Hold a direction to sprint.
        327 Press 3 to lob the keeper.
        328 Free kick: aim with 4 and 6.
        329 Hold 0 to set the power.
        330 Press 0 to take the corner.
        331 Press 5 to take the throw-in.
        332 Press 9 for a through ball.
        333 Press 7 for a quick turn.
        334 Cross from the wing with 0.
        335 Head the cross with 0.
        336 Keep the ball for ten seconds.
        337 Defend your goal.
        338 Stop the attack.
        339 Penalty! Aim and press 0.
        340 Save the penalty: press 4 or 6.
        341 Now play a short match.
        342 Score to finish the lesson.
        343 You are ready to play!
        344 You can skip training from the pause menu.
        345 Would you like a training session first?|It shows you the controls.
        346 RETRY
        347 Choose your kits
        348 Version
        349 CONTROLS
        350 ASSISTED
        351 MANUAL
        352 EXPERT
        353 COMPLETED!
        354 Game
        355 Platform
        356 Screen
        357 Teams
        358 Players
        359 Modes
        360 Graphics
        361 Fonts
        362 Font licence
        363 Emulator
        364 Tools
        365 Languages
        366 Records
        367 Thanks
        368 POSSESSION
        369 SHOTS
        370 ON TARGET
        371 CORNERS
        372 FOULS
        373 CARDS
        374 HALF TIME
        375 SECOND HALF
        376 FULL TIME
        377 THROW-IN
        378 GOAL KICK
        379 CORNER
        380 FREE KICK
        381 PENALTY
        382 BOOKED
        383 SENT OFF
        384 SUBSTITUTION
        385 PENALTIES
        386 Stage
        """;

    // "/x": the line under each credits heading 354..367
    static final String X = """
        0 Football for Java ME phones
        1 MIDP 2.0 and CLDC 1.1
        2 640 x 360
        3 80 invented clubs and nations
        4 1280 invented players
        5 Quick match, friendly, cup, league,|super league, training and challenges
        6 Placeholder images
        7 Drawn from DejaVu Sans Bold
        8 Bitstream Vera and DejaVu licence
        9 MicroEmulator
        10 tools/ResourceGen.java
        11 English
        12 Kept on the phone
        13 Thank you for playing!
        """;

    // "/y": About rows 0..20 (menuEntries codes); 21..33 are not read and left empty
    static final String Y = """
        0 Move through the menus with 2 and 8.
        1 Press 5 or fire to select.
        2 The right soft key goes back.
        3 Help explains every mode and key.
        4 GAME MODES
        5 Quick match and friendly: one match.
        6 Cup, league and super league:|win a trophy.
        7 Challenges: free kicks and|the time challenge.
        8 Training: learn the controls.
        9 RECORDS
        10 Trophies you win stay in the cabinet.
        11 High scores keep the best free kicks.
        12 Best times keep the fastest goals.
        13 Reset records in the options.
        14 A saved tournament can be continued
        15 from the tournaments menu.
        16 SOURCES
        17 See the README of the project.
        18 A football game for mobile phones.
        19 All names in the game are invented.
        20 HOW TO PLAY
        """;

    // parses "id text" lines with ids 0..given-1 in order into count strings; the rest stay empty
    static String[] table(String block, int count, int given) {
        // The -1 limit keeps trailing empty pieces; they are skipped below, like any other blank
        // line.
        String[] lines = block.split("\\n", -1), s = new String[count];
        Arrays.fill(s, "");
        int n = 0;
        for (String l : lines) {
            // Skips blank lines, including the empty piece after the text block's final newline.
            if (l.isEmpty()) continue;
            int sp = l.indexOf(' ');
            // Ids must run 0, 1, 2 without gaps or repeats; a line without a space is read
            // entirely as its id.
            if (Integer.parseInt(sp < 0 ? l : l.substring(0, sp)) != n) throw new IllegalStateException("string id " + n + ": " + l);
            // Everything after the first space is kept, so "23  m" yields " m" with its leading
            // space.
            s[n++] = sp < 0 ? "" : l.substring(sp + 1);
        }
        // given may be less than count: /y gives 21 texts, and ids 21..33 keep the "" set by
        // Arrays.fill.
        if (n != given) throw new IllegalStateException("need " + given + " strings, have " + n);
        return s;
    }
}
