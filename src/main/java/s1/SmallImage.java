package s1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import s1.javax.microedition.lcdui.Image;

/**
 * The server's small images (part frames, icons, marks) by id. They come in the image table the
 * server sends at login, which is kept in the {@code nj_image} resource pack. Its format:
 * {@code int count}, then per image {@code short id, int length, length bytes of PNG}, drawn at
 * the current {@link mGraphics#zoomLevel}. An image is decoded on its first use; an id missing
 * from the table, or a table not received yet, draws nothing.
 */
public final class SmallImage {

    /** How often a missing table is looked for again. */
    private static final long TABLE_RETRY_MS = 1000L;

    /** PNG bytes by id, from the table; null until a table is read. */
    private static Map<Integer, byte[]> table;
    private static long tableTriedAt;
    private static final Map<Integer, MyImage> images = new HashMap<>();

    private SmallImage() {
    }

    /** Whether image {@code id} can be drawn now. */
    public static boolean drawSmallImageNew(int id) {
        return image(id) != null;
    }

    /** Draws image {@code id} turned by a MIDP {@code transform}, its anchor at (x, y). */
    public static void drawSmallImageNew(mGraphics g, int id, int x, int y, int transform, int anchor) {
        Image img = image(id);
        if (img != null) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }
    }

    private static synchronized Image image(int id) {
        MyImage cached = images.get(id);
        long now = System.currentTimeMillis();
        if (cached != null) {
            cached.timeUse = now;
            return cached.img;
        }
        byte[] png = table(now).get(id);
        if (png == null) return null;
        MyImage loaded = new MyImage();
        loaded.timerequest = now;
        loaded.img = Image.createImage(png, 0, png.length);
        images.put(id, loaded);
        return loaded.img;
    }

    private static Map<Integer, byte[]> table(long now) {
        if (table == null && now - tableTriedAt >= TABLE_RETRY_MS) {
            tableTriedAt = now;
            table = parse(mResources.loadRecordBytes("nj_image"));
        }
        return table == null ? Map.of() : table;
    }

    /** The table in {@code data}, or null when there is none or it is malformed. */
    static Map<Integer, byte[]> parse(byte[] data) {
        if (data == null) return null;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int count = in.readInt();
            if (count < 0) return null;
            Map<Integer, byte[]> out = new HashMap<>();
            for (int i = 0; i < count; i++) {
                int id = in.readShort();
                int length = in.readInt();
                if (length < 0 || length > in.available()) return null;
                byte[] png = new byte[length];
                in.readFully(png);
                out.put(id, png);
            }
            return in.available() == 0 ? out : null;
        } catch (IOException e) {
            return null;
        }
    }
}
