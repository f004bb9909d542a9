package s1.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import s1.xyz.torravia.gdx.NativeReaper;

import xyz.torravia.multi.resources.ImmutableResourceCache;
import xyz.torravia.multi.resources.ResourceBlob;
import xyz.torravia.multi.resources.Retention;

/**
 * Wraps a Native bitmap holder; the holder is registered with NativeReaper so its pixmap and
 * texture are disposed through res::dispose rather than by the caller.
 */
public final class Image {

    private final Native res;
    private volatile boolean dirty;

    private Image(Native res) {
        this.res = res;
        // The cleanup is a method reference on res, not on this, so the registration holds only
        // the holder.
        NativeReaper.track(this, res::dispose);
    }

    Pixmap pixmap() {
        return res.pixmap();
    }

    /**
     * Sets the flag that texture() checks to upload the pixmap again on its next call.
     */
    void markDirty() {
        dirty = true;
    }

    /**
     * The bitmap holder behind an {@link Image}.
     *
     * <p>Data is held in one of two ways:</p>
     * <ul>
     *   <li><b>Lazy path</b> ({@link #fromBlob}): the PNG header is parsed to get dimensions upfront
     *       (no decode yet). The full PNG bytes are kept in {@link #encoded}; {@link #pixmap()}
     *       decodes them on first demand under {@code synchronized(this)}.</li>
     *   <li><b>Eager path</b> ({@link #createRGBImage}, non-PNG bytes in
     *       {@link #createImage(byte[], int, int)}): a {@code Pixmap} is constructed immediately;
     *       {@link #encoded} is {@code null}.</li>
     * </ul>
     */
    private static final class Native {
        private final ResourceBlob encoded;   // lazy-path: compressed PNG bytes; null for eager path
        private final int width;
        private final int height;
        private volatile Pixmap pixmap;       // eager path: built at construction; lazy path: filled on demand
        volatile Texture texture;             // created lazily on first GPU use; disposed in dispose()

        /** Eager path — pixmap already decoded, dimensions known. */
        Native(Pixmap pixmap) {
            this.encoded = null;
            this.pixmap = pixmap;
            this.width = pixmap.getWidth();
            this.height = pixmap.getHeight();
        }

        /** Lazy path — dimensions known from PNG header; full decode deferred. */
        Native(ResourceBlob encoded, int width, int height) {
            this.encoded = encoded;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the pixmap, decoding lazily on first call under {@code synchronized(this)}.
         *
         * <p>The fast path (already decoded) takes only one {@code volatile} read; no lock.</p>
         */
        Pixmap pixmap() {
            Pixmap local = pixmap;
            if (local != null) return local;          // fast path — no lock
            synchronized (this) {
                if (pixmap == null) {
                    // Only the lazy path reaches this line, because the eager constructor always
                    // sets pixmap, so encoded is non-null here.
                    byte[] bytes = encoded.toByteArray();
                    pixmap = new Pixmap(bytes, 0, bytes.length);
                }
                return pixmap;
            }
        }

        void dispose() {
            synchronized (this) {
                if (pixmap != null) {
                    pixmap.dispose();
                    // Clearing the field also means a later pixmap() call on a lazy holder decodes
                    // the PNG again.
                    pixmap = null;       // prevent double-free if called twice
                }
            }
            Texture local = texture;
            if (local != null) {
                local.dispose();
            }
        }
    }

    public static Image createImage(byte[] data, int off, int len) {
        byte[] header = header(data, off, len);
        // Bytes that are not a PNG with a positive IHDR size are copied and decoded right away;
        // only PNG input goes through the shared cache.
        if (pngSize(header) == null) {
            byte[] copy = new byte[len];
            System.arraycopy(data, off, copy, 0, len);
            return new Image(new Native(new Pixmap(copy, 0, copy.length)));
        }
        return fromBlob(ImmutableResourceCache.shared().intern(data, off, len, Retention.WEAK));
    }

    private static Image fromBlob(ResourceBlob blob) {
        // The 24 bytes are the 8-byte signature, the IHDR length and tag, and the width and height
        // fields at offsets 16 and 20.
        byte[] header = new byte[Math.min(24, blob.length())];
        blob.copyTo(0, header, 0, header.length);
        int[] wh = pngSize(header);
        // If the header does not yield a size, the blob is decoded eagerly instead of lazily.
        if (wh == null) {
            byte[] all = blob.toByteArray();
            return new Image(new Native(new Pixmap(all, 0, all.length)));
        }
        return new Image(new Native(blob, wh[0], wh[1]));
    }

    private static byte[] header(byte[] data, int off, int len) {
        byte[] header = new byte[Math.min(24, len)];
        System.arraycopy(data, off, header, 0, header.length);
        return header;
    }

    private static int[] pngSize(byte[] buf) {
        // Shorter input, a wrong signature, a missing IHDR tag or a non-positive size all return
        // null, which callers treat as "decode eagerly".
        if (buf.length < 24) return null;
        if ((buf[0] & 0xFF) != 0x89 || buf[1] != 'P' || buf[2] != 'N' || buf[3] != 'G'
                || (buf[4] & 0xFF) != 0x0D || (buf[5] & 0xFF) != 0x0A
                || (buf[6] & 0xFF) != 0x1A || (buf[7] & 0xFF) != 0x0A) {
            return null;
        }
        if (buf[12] != 'I' || buf[13] != 'H' || buf[14] != 'D' || buf[15] != 'R') return null;
        int width = readInt(buf, 16);
        int height = readInt(buf, 20);
        // A field with the top bit set reads as negative and is rejected. For example, bytes 00 00
        // 01 00 give 256.
        return (width > 0 && height > 0) ? new int[] { width, height } : null;
    }

    private static int readInt(byte[] buf, int pos) {
        // Reads a big-endian unsigned 32-bit value into an int.
        return ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
    }

    public static Image createImage(String name) {
        ResourceBlob blob;
        try {
            blob = ImmutableResourceCache.shared().load(
                    Image.class.getClassLoader(), name, () -> readResource(name));
        } catch (IOException e) {
            throw new RuntimeException("failed to read resource: " + name, e);
        }
        return fromBlob(blob);
    }

    private static byte[] readResource(String name) throws IOException {
        // A missing resource throws RuntimeException, not IOException, so it is not rewrapped by
        // the catch in createImage(String).
        InputStream in = Image.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException("resource not found: " + name);
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            try { in.close(); } catch (IOException ignored) { }
        }
    }

    public static Image createRGBImage(int[] rgb, int w, int h, boolean processAlpha) {
        Pixmap pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = rgb[y * w + x];
                // Without processAlpha every pixel is fully opaque and the source alpha byte is
                // ignored.
                int a = processAlpha ? (argb >>> 24) : 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // Repacks ARGB into the RGBA8888 order that Pixmap expects. For example,
                // 0x80FF0000 with processAlpha becomes 0xFF000080.
                pm.drawPixel(x, y, (r << 24) | (g << 16) | (b << 8) | a);
            }
        }
        return new Image(new Native(pm));
    }

    // Returns width in pixels of the image.
    public int getWidth() {
        return res.width;
    }

    // Returns height in pixels of the image.
    public int getHeight() {
        return res.height;
    }

    // Create a new mutable image of the given width and height in pixels, filled white.
    public static Image createImage(int w, int h) {
        Pixmap pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pm.setColor(1, 1, 1, 1);
        pm.fill();
        return new Image(new Native(pm));
    }

    // Returns a Graphics object that can be used to draw on a mutable Image.
    public Graphics getGraphics() {
        return new Graphics(this, pixmap());
    }

    // Fills rgbData with ARGB pixel values from the specified region.
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        Pixmap pm = pixmap();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgba = pm.getPixel(x + col, y + row);
                int a = rgba & 0xFF;
                // Turns RGBA back into ARGB. For example, 0xFF000080 becomes 0x80FF0000; the
                // unsigned shift keeps the alpha bits from spreading.
                rgbData[offset + row * scanlength + col] = (a << 24) | (rgba >>> 8);
            }
        }
    }

    /**
     * Returns the {@link Texture} cached on the {@code Native}, lazily constructing it on first call
     * and re-uploading the pixmap when the image was marked dirty since the last upload.
     */
    Texture texture() {
        Texture local = res.texture;
        if (local == null) {
            // First GPU use: upload the pixmap (no mipmaps, pixmap kept, managed texture).
            dirty = false;
            local = new Texture(new PixmapTextureData(pixmap(), null, false, false, true));
            res.texture = local;
        } else if (dirty) {
            // Pixels changed since the last upload: reload the GPU texture from its pixmap.
            dirty = false;
            // The texture holds the pixmap itself, so reloading its data sends the current pixels
            // to the GPU.
            local.load(local.getTextureData());
        }
        return local;
    }
}
