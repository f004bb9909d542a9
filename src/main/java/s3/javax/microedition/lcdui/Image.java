package s3.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import s3.xyz.torravia.gdx.NativeReaper;

import xyz.torravia.multi.resources.ImmutableResourceCache;
import xyz.torravia.multi.resources.ResourceBlob;
import xyz.torravia.multi.resources.Retention;

/**
 * {@code javax.microedition.lcdui.Image} backed by a libGDX {@link Pixmap} and a
 * lazily uploaded GPU {@link Texture}, both cached in {@link Native}. Mutable
 * ({@link #createImage(int,int)}) images carry a dirty flag: {@link Graphics}
 * {@linkplain #markDirty marks} the texture for re-upload, which happens on the
 * next {@link #texture()} call rather than per draw.
 *
 * <p>Decoding goes through the libGDX {@link Pixmap} loader. Encoded PNG bytes
 * are kept in the immutable resource tier ({@link ImmutableResourceCache}) and
 * decoded on first use; other formats are decoded eagerly.
 *
 * <p>Every image is registered with {@link NativeReaper}, which disposes the CPU
 * pixmap and the GPU texture once the image is unreachable.
 */
public final class Image {

    /**
     * The eight-byte PNG signature; pngSize compares the first eight header bytes against it.
     */
    private static final byte[] PNG_MAGIC = new byte[] {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

    private static final class Native {
        /** Null for the raw-RGBA + mutable constructors; decode paths retain the blob. */
        private final ResourceBlob encoded;
        private final int width;
        private final int height;
        private volatile Pixmap pixmap;
        /** Lazily-uploaded GPU texture; disposed in dispose(). */
        volatile Texture texture;

        Native(Pixmap pixmap) {
            this.encoded = null;
            this.pixmap = pixmap;
            this.width = pixmap.getWidth();
            this.height = pixmap.getHeight();
        }

        /** Decoded-on-first-use via the immutable resource tier. */
        Native(ResourceBlob encoded, int width, int height) {
            this.encoded = encoded;
            this.width = width;
            this.height = height;
        }

        /**
         * Double-checked lazy decode: the volatile read skips the lock once a pixmap exists. Only
         * the blob constructor leaves pixmap null, so encoded is non-null whenever decoding is
         * reached.
         */
        Pixmap pixmap() {
            Pixmap pm = pixmap;
            if (pm != null) {
                return pm;
            }
            synchronized (this) {
                if (pixmap == null) {
                    byte[] bytes = encoded.toByteArray();
                    // The pixmap is assigned only after decoding finishes, so other threads never
                    // see a partly built value.
                    pixmap = new Pixmap(bytes, 0, bytes.length);
                }
                return pixmap;
            }
        }

        /** Dispose the CPU pixmap and the GPU texture owned by this Native. */
        void dispose() {
            // The pixmap is cleared under the same monitor as pixmap(), so disposal cannot
            // interleave with a concurrent lazy decode.
            synchronized (this) {
                if (pixmap != null) {
                    pixmap.dispose();
                    pixmap = null;
                }
            }
            Texture t = texture;
            if (t != null) {
                t.dispose();
            }
        }
    }

    private final Native res;
    /** Set when the Pixmap was edited since the last upload; re-upload on next texture(). */
    private volatile boolean dirty;

    private Image(Native res) {
        this.res = res;
        // The reaper is handed res::dispose rather than a lambda over this image, so the cleanup
        // never keeps the Image reachable.
        NativeReaper.track(this, res::dispose);
    }

    Pixmap pixmap() {
        return res.pixmap();
    }

    /** Mark the backing texture for re-upload on the next {@link #texture()} call. */
    void markDirty() {
        dirty = true;
    }

    /**
     * Decode in-memory PNG/JPEG/BMP data. PNG content is byte-deduped through the
     * immutable resource tier. Non-PNG bytes are decoded directly without retaining
     * their caller-owned array in the resource tier.
     */
    public static Image createImage(byte[] data, int offset, int length) {
        // Non-PNG input is copied into its own slice so the caller can reuse its array after this
        // returns, and it is decoded now.
        if (pngSize(header(data, offset, length)) == null) {
            byte[] slice = new byte[length];
            System.arraycopy(data, offset, slice, 0, length);
            return new Image(new Native(new Pixmap(slice, 0, slice.length)));
        }
        // PNG bytes are interned with weak retention, so identical images share one blob and
        // decoding is deferred.
        return fromBlob(ImmutableResourceCache.shared().intern(data, offset, length, Retention.WEAK));
    }

    private static Image fromBlob(ResourceBlob blob) {
        // 24 bytes is enough for the signature, the IHDR length and type, and the width and height
        // fields. Shorter blobs yield null and take the eager path.
        byte[] head = new byte[Math.min(24, blob.length())];
        blob.copyTo(0, head, 0, head.length);
        int[] size = pngSize(head);
        if (size == null) {
            // Only PNG size can be read from the header, so other formats must decode before
            // getWidth/getHeight are valid.
            byte[] slice = blob.toByteArray();   // JPEG/BMP: decode eagerly for truthful size
            return new Image(new Native(new Pixmap(slice, 0, slice.length)));
        }
        return new Image(new Native(blob, size[0], size[1])); // PNG: decode on first use
    }

    private static byte[] header(byte[] data, int offset, int length) {
        // A header shorter than 24 bytes is still copied; pngSize then rejects it by length.
        byte[] head = new byte[Math.min(24, length)];
        System.arraycopy(data, offset, head, 0, head.length);
        return head;
    }

    /** Returns [w, h] if {@code bytes} is a PNG with a valid IHDR, else null. */
    private static int[] pngSize(byte[] bytes) {
        if (bytes.length < 24) {
            return null;
        }
        for (int i = 0; i < PNG_MAGIC.length; i++) {
            if (bytes[i] != PNG_MAGIC[i]) {
                return null;
            }
        }
        // bytes 8-11 chunk length, 12-15 chunk type; IHDR type must be bytes 12-15 = 'IHDR'.
        if (bytes[12] != 'I' || bytes[13] != 'H' || bytes[14] != 'D' || bytes[15] != 'R') {
            return null;
        }
        int width = readInt(bytes, 16);
        int height = readInt(bytes, 20);
        // Zero or negative dimensions, including values above Integer.MAX_VALUE read as negative,
        // are treated as not a PNG and fall back to eager decoding.
        return (width > 0 && height > 0) ? new int[] { width, height } : null;
    }

    private static int readInt(byte[] bytes, int at) {
        // Big-endian 32-bit read. For example, bytes 00 00 01 40 give 320.
        return ((bytes[at] & 0xff) << 24)
                | ((bytes[at + 1] & 0xff) << 16)
                | ((bytes[at + 2] & 0xff) << 8)
                | (bytes[at + 3] & 0xff);
    }

    /**
     * Load an image resource by path. The encoded bytes go through the immutable
     * resource tier; PNGs are decoded on first use, other formats eagerly.
     */
    public static Image createImage(String resourceName) {
        final ResourceBlob blob;
        try {
            blob = ImmutableResourceCache.shared().load(
                    Image.class.getClassLoader(), resourceName, () -> readResource(resourceName));
        } catch (IOException ex) {
            // The IOException is wrapped so the MIDP signature stays unchecked for callers.
            throw new RuntimeException("failed to read resource: " + resourceName, ex);
        }
        return fromBlob(blob);
    }

    private static byte[] readResource(String resourceName) throws IOException {
        InputStream in = Image.class.getResourceAsStream(resourceName);
        if (in == null) {
            // This is unchecked, so it passes through the loader's IOException handling in
            // createImage as is.
            throw new RuntimeException("resource not found: " + resourceName);
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            int n;
            while ((n = in.read(tmp)) >= 0) {
                buf.write(tmp, 0, n);
            }
            return buf.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // best effort
            }
        }
    }

    /** Build from ARGB ints ({@code processAlpha} ⇒ true alpha used, else opaque). */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = rgb[y * width + x];
                // The ARGB input is repacked as RGBA8888. Without processAlpha the pixel is forced
                // fully opaque.
                int a = processAlpha ? (argb >>> 24) : 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // For example, 0x80FF0000 with processAlpha gives 0xFF000080.
                pm.drawPixel(x, y, (r << 24) | (g << 16) | (b << 8) | a);
            }
        }
        return new Image(new Native(pm));
    }

    public int getWidth() {
        return res.width;
    }

    public int getHeight() {
        return res.height;
    }

    /** Mutable image: a fresh RGBA8888 Pixmap filled with opaque white. */
    public static Image createImage(int width, int height) {
        Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pm.setColor(1f, 1f, 1f, 1f);
        pm.fill();
        return new Image(new Native(pm));
    }

    /** Draw destination for this image (Graphics writes into its Pixmap). */
    public Graphics getGraphics() {
        // This forces a lazy PNG decode, since Graphics needs a concrete pixmap to write into.
        return new Graphics(this, pixmap());
    }

    /** Pixels as ARGB ints into {@code rgbData} (straight alpha). */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        Pixmap pm = pixmap();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgba = pm.getPixel(x + col, y + row); // RGBA8888: r<<24|g<<16|b<<8|a
                int a = rgba & 0xFF;
                // Unsigned shift moves RGB into the low 24 bits, and alpha is moved to the top.
                // For example, 0xFF000080 gives 0x80FF0000.
                rgbData[offset + row * scanlength + col] = (a << 24) | (rgba >>> 8);
            }
        }
    }

    /**
     * Lazily upload this image's {@link Pixmap} to a retained GPU {@link Texture}
     * and return it. The texture is created once and cached in {@link Native}; it
     * is disposed in {@link Native#dispose()}.
     *
     * <p>If the image was {@linkplain #markDirty() marked dirty}, the existing
     * texture's data is {@link Texture#load reloaded} in place (same GL id)
     * instead of creating a new texture.
     */
    Texture texture() {
        Texture t = res.texture;
        if (t == null) {
            // dirty is cleared before the upload, so a markDirty during the upload triggers
            // another reload later.
            dirty = false;
            // The PixmapTextureData owns no pixmap (disposePixmap false), so Native.dispose
            // remains the only place the pixmap is freed.
            t = new Texture(new PixmapTextureData(pixmap(), null, false, false, true));
            res.texture = t;
        } else if (dirty) {
            dirty = false;
            // Reload the (possibly edited) Pixmap into the same GL texture.
            t.load(t.getTextureData());
        }
        return t;
    }
}
