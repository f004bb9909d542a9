package s1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import s1.javax.microedition.lcdui.Image;

/**
 * The server's small images (part frames, icons, marks) by id: rects on a few image sheets. They
 * come in the image table the server sends at login, kept in the {@code nj_image} resource pack,
 * drawn at the current {@link mGraphics#zoomLevel}. Its format:
 * <pre>
 * short sheetCount, then per sheet: int length, length bytes of PNG
 * short imageCount, then per image: short id, byte sheet, short x, short y, short w, short h
 * </pre>
 * A sheet is decoded on its first use. An id missing from the table, or a table not received
 * yet, draws nothing and is 0 × 0.
 */
public final class SmallImage {

    /** Ids the table holds without growing; the game's ids stay below it. */
    private static final int CAPACITY = 4096;
    /** How often a missing table is looked for again. */
    private static final long TABLE_RETRY_MS = 1000L;

    /** Per id: sheet, x, y, w, h in sheet pixels; all 0 for an id not in the table. */
    public static int[][] smallImg = new int[CAPACITY][5];

    /**
     * Raw PNG bytes per sheet, kept so that each sheet is decoded only when first drawn.
     */
    private static byte[][] sheetPng;
    private static MyImage[] sheets;
    /**
     * Time of the last load attempt, which limits pack reads to one per TABLE_RETRY_MS while no
     * table is in use.
     */
    private static long tableTriedAt;

    private SmallImage() {
    }

    /** The height of image {@code id}; 0 when it is not in the table. */
    public static int imageHeight(int id) {
        // Read once into a local, since read may swap in a new, larger table in the meantime.
        int[][] table = smallImg;
        return id >= 0 && id < table.length ? table[id][4] : 0;
    }

    /** Whether image {@code id} can be drawn now. */
    public static boolean drawSmallImageNew(int id) {
        return sheetOf(id) != null;
    }

    /** Draws image {@code id} turned by a MIDP {@code transform}, its anchor at (x, y). */
    public static void drawSmallImageNew(mGraphics g, int id, int x, int y, int transform, int anchor) {
        Image sheet = sheetOf(id);
        if (sheet != null) {
            int[] r = smallImg[id];
            g.drawRegion(sheet, r[1], r[2], r[3], r[4], transform, x, y, anchor);
        }
    }

    /** The decoded sheet holding image {@code id}, or null when it cannot be drawn. */
    private static synchronized Image sheetOf(int id) {
        long now = System.currentTimeMillis();
        // A missing table is looked for again at most once a second, not on every frame.
        if (sheets == null && now - tableTriedAt >= TABLE_RETRY_MS) {
            tableTriedAt = now;
            read(mResources.loadRecordBytes("nj_image"));
        }
        int[][] table = smallImg;
        // A height of 0 marks an id that the table does not hold.
        if (sheets == null || id < 0 || id >= table.length || table[id][4] == 0) return null;
        int s = table[id][0];
        if (s >= sheets.length) return null;
        MyImage cached = sheets[s];
        if (cached == null) {
            cached = new MyImage();
            cached.timerequest = now;
            // The method holds the class lock, so each sheet is decoded once even when several
            // threads draw.
            cached.img = Image.createImage(sheetPng[s], 0, sheetPng[s].length);
            sheets[s] = cached;
        }
        cached.timeUse = now;
        return cached.img;
    }

    /** Takes the table in {@code data} into use; a missing or malformed table is left out. */
    static void read(byte[] data) {
        if (data == null) return;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // A negative count throws NegativeArraySizeException, which is caught below and leaves
            // the old table in use.
            byte[][] pngs = new byte[in.readShort()][];
            for (int i = 0; i < pngs.length; i++) {
                int length = in.readInt();
                // A length larger than the bytes left ends the read before anything is allocated.
                if (length < 0 || length > in.available()) return;
                pngs[i] = new byte[length];
                in.readFully(pngs[i]);
            }
            int count = in.readShort();
            int[][] rows = new int[count][];
            int size = CAPACITY;
            for (int i = 0; i < count; i++) {
                int id = in.readShort();
                rows[i] = new int[] {id, in.readByte(), in.readShort(), in.readShort(),
                        in.readShort(), in.readShort()};
                // A negative id or a sheet index outside the pack rejects the whole table.
                if (id < 0 || rows[i][1] < 0 || rows[i][1] >= pngs.length) return;
                // The table grows past CAPACITY to fit the largest id. Example: id 5000 gives 5001
                // rows.
                size = Math.max(size, id + 1);
            }
            // Trailing bytes mark a malformed table, so it is left out.
            if (in.available() != 0) return;
            int[][] table = new int[size][5];
            for (int[] row : rows) {
                // Copies sheet, x, y, w and h. If an id repeats, its last row wins.
                System.arraycopy(row, 1, table[row[0]], 0, 5);
            }
            // These fields are set only after the whole pack has been read, so a failed read
            // leaves the previous table in place.
            sheetPng = pngs;
            sheets = new MyImage[pngs.length];
            smallImg = table;
        } catch (IOException | NegativeArraySizeException e) {
            // A truncated table is left out like a missing one.
        }
    }
}
