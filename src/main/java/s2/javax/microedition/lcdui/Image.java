package s2.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import s2.xyz.torravia.gdx.NativeReaper;

import xyz.torravia.multi.resources.ImmutableResourceCache;
import xyz.torravia.multi.resources.ResourceBlob;
import xyz.torravia.multi.resources.Retention;

/**
 * MIDP {@code Image}: encoded bytes plus a lazily decoded {@link Pixmap}.
 */
public final class Image {
    /**
     * Decoded pixels and the derived GPU texture for one image.
     *
     * <p>Kept apart from {@link Image} so that {@link NativeReaper} can dispose
     * it once the owning {@code Image} is unreachable without holding the
     * {@code Image} itself. {@link #texture} is {@code volatile} because
     * {@code dispose()} may run on another thread.
     */
    private static final class Native {
        /**
         * The encoded (PNG) source bytes, or {@code null} when the image was
         * built from an in-memory pixmap.
         */
        private final ResourceBlob encoded;
        /**
         * Both sizes are fixed at construction and never change, so getWidth and getHeight answer
         * without decoding the pixels.
         */
        private final int width;
        private final int height;
        /**
         * The decoded pixels: set at construction for pixmap-backed images, or
         * decoded from {@link #encoded} on first use ({@link #pixmap()}).
         * Cleared by {@link #dispose()}.
         */
        private volatile Pixmap pixmap;
        /**
         * The derived GPU texture, or {@code null} until
         * {@link Image#texture()} first uploads it. Disposed by
         * {@link #dispose()}.
         */
        volatile Texture texture;

        Native(Pixmap bytes) {
            this.encoded = null;
            this.pixmap = bytes;
            this.width = bytes.getWidth();
            this.height = bytes.getHeight();
        }

        Native(ResourceBlob encoded, int width, int height) {
            this.encoded = encoded;
            // width/height come from the PNG header peek in the factories,
            // so the pixels are not decoded here.
            this.width = width;
            this.height = height;
        }

        /**
         * The decoded {@code Pixmap}, decoding it from the encoded blob on
         * first call.
         */
        Pixmap pixmap() {
            // This is a fast path: once the pixmap is set, reads need no lock. The volatile field
            // makes a pixmap published by another thread visible.
            Pixmap bytes = this.pixmap;
            if (bytes != null) {
                return bytes;
            }
            synchronized (this) {
                // Re-checked under the lock so two racing first calls decode only once.
                if (this.pixmap == null) {
                    // Only a blob-backed Native can reach here with a null pixmap. A pixmap-backed
                    // one was set in its constructor, and after dispose() a call decodes again
                    // from the blob.
                    byte[] data = this.encoded.toByteArray();
                    this.pixmap = new Pixmap(data, 0, data.length);
                }
                return this.pixmap;
            }
        }

        /**
         * The {@link NativeReaper} disposer: disposes the decoded
         * {@code Pixmap} and the GPU {@code Texture}, if present.
         */
        void dispose() {
            // The pixmap is released under the same lock that pixmap() decodes under, so a decode
            // that is in progress cannot leave behind a pixmap that was just disposed.
            synchronized (this) {
                if (this.pixmap != null) {
                    this.pixmap.dispose();
                    this.pixmap = null;
                }
            }
            // The texture is read into a local once, because another thread may write res.texture
            // concurrently.
            Texture currentTexture = this.texture;
            if (currentTexture != null) {
                currentTexture.dispose();
            }
        }
    }

    private final Native res;
    /**
     * Set by {@link #markDirty()} when the pixels changed, so the next
     * {@link #texture()} call re-uploads them from {@link #pixmap()}.
     */
    private volatile boolean dirty;

    /**
     * Marks the decoded pixels as modified; {@link #texture()} re-uploads at
     * its next call.
     */
    void markDirty() {
        this.dirty = true;
    }

    /** The decoded pixel data, decoded on first use. */
    Pixmap pixmap() {
        return res.pixmap();
    }

    private Image(Native res) {
        this.res = res;
        // Auto-dispose the GL texture + decoded pixmap once this Image is
        // unreachable.
        NativeReaper.track(this, res::dispose);
    }

    /**
     * Creates an image by decoding encoded bytes.
     */
    public static Image createImage(byte[] data, int offset, int length) {
        // peek the header first: PNG data goes to the shared cache and is
        // decoded lazily, other formats are decoded eagerly from a trimmed copy
        byte[] head = header(data, offset, length);
        // Data shorter than 24 bytes, or data that is not PNG, is decoded right away. It is copied
        // first so that the caller's offset and length are trimmed away.
        if (pngSize(head) == null) {
            byte[] copy = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            return new Image(new Native(new Pixmap(copy, 0, copy.length)));
        }
        // PNG bytes are interned with weak retention, so the cache may drop them once no Image
        // holds the blob.
        return fromBlob(ImmutableResourceCache.shared().intern(data, offset, length, Retention.WEAK));
    }

    /**
     * Builds an image from a cached blob. For PNG, {@code width/height} come
     * from the 24-byte header and the pixels are decoded lazily via
     * {@link #pixmap()}; other formats are decoded eagerly for their
     * dimensions.
     */
    private static Image fromBlob(ResourceBlob blob) {
        // A blob shorter than 24 bytes gives a short head. pngSize rejects it, and the image is
        // then decoded eagerly.
        byte[] head = new byte[Math.min(24, blob.length())];
        blob.copyTo(0, head, 0, head.length);
        int[] size = pngSize(head);
        if (size == null) {
            // non-PNG: eager decode, holding no blob
            byte[] copy = blob.toByteArray();
            return new Image(new Native(new Pixmap(copy, 0, copy.length)));
        }
        // The sizes are taken from IHDR without decoding. For example, bytes 16..19 of 00 00 01 00
        // read as width 256.
        return new Image(new Native(blob, size[0], size[1]));
    }

    private static byte[] header(byte[] data, int offset, int length) {
        byte[] head = new byte[Math.min(24, length)];
        System.arraycopy(data, offset, head, 0, head.length);
        return head;
    }

    /**
     * {@code {width, height}} for a PNG header (8-byte signature + IHDR), else
     * {@code null}.
     */
    private static int[] pngSize(byte[] bytes) {
        // 24 bytes cover the 8-byte signature, the 4-byte chunk length, "IHDR" at 12..15, then
        // width at 16 and height at 20.
        if (bytes.length < 24) {
            return null;
        }
        // PNG signature (0x89 "PNG" CR LF 1A LF)
        if ((bytes[0] & 0xFF) != 0x89 || bytes[1] != 'P' || bytes[2] != 'N'
                || bytes[3] != 'G' || (bytes[4] & 0xFF) != 0x0D
                || (bytes[5] & 0xFF) != 0x0A || (bytes[6] & 0xFF) != 0x1A
                || (bytes[7] & 0xFF) != 0x0A) {
            return null;
        }
        // Bytes 8..11 hold the chunk length and are not checked; only the chunk type must be IHDR.
        if (bytes[12] != 'I' || bytes[13] != 'H' || bytes[14] != 'D' || bytes[15] != 'R') {
            return null;
        }
        int width = readInt(bytes, 16);
        int height = readInt(bytes, 20);
        // A zero value or a value with the high bit set (which reads as negative) is rejected, and
        // such data falls back to an eager decode.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new int[] {width, height};
    }

    private static int readInt(byte[] bytes, int at) {
        // Reads a big-endian unsigned 32-bit value into an int. For example, 00 00 00 F0 gives
        // 240.
        return ((bytes[at] & 0xFF) << 24) | ((bytes[at + 1] & 0xFF) << 16)
                | ((bytes[at + 2] & 0xFF) << 8) | (bytes[at + 3] & 0xFF);
    }

    /**
     * The {@code createImage("/x.png")} importer: loads the resource bytes
     * through the shared resource cache and builds the {@code Image} from
     * that blob.
     */
    public static Image createImage(String resourceName) {
        ResourceBlob blob;
        try {
            blob = ImmutableResourceCache.shared().load(Image.class.getClassLoader(),
                    resourceName, () -> readResource(resourceName));
        } catch (IOException failure) {
            // The checked IOException is wrapped, because the MIDP-style signature here declares
            // no IOException.
            throw new RuntimeException("failed to read resource: " + resourceName, failure);
        }
        return fromBlob(blob);
    }

    /** The cache-miss loader: reads the whole resource. */
    private static byte[] readResource(String resourceName) throws IOException {
        InputStream in = Image.class.getResourceAsStream(resourceName);
        if (in == null) {
            // A missing resource throws a RuntimeException from inside the loader rather than an
            // IOException, so it is not wrapped by createImage(String).
            throw new RuntimeException("resource not found: " + resourceName);
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            int n;
            // read returns -1 at end of stream. A read of 0 bytes just loops again.
            while ((n = in.read(tmp)) >= 0) {
                buf.write(tmp, 0, n);
            }
            return buf.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // close failure after a full read is non-actionable
            }
        }
    }

    /** MIDP {@code Image.createRGBImage}: pixels are 0xAARRGGBB ints. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // rgb must hold at least width*height ints in row-major order, with no scan
                // offset.
                int argb = rgb[y * width + x];
                // When processAlpha is false, every pixel is forced fully opaque and the source
                // alpha byte is ignored.
                int a = processAlpha ? (argb >>> 24) : 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // Pixmap is RGBA8888: 0xRRGGBBAA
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

    /** J2ME {@code Image.createImage(width, height)}: white, opaque. */
    public static Image createImage(int width, int height) {
        Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pm.setColor(1f, 1f, 1f, 1f);
        pm.fill();
        return new Image(new Native(pm));
    }

    /** A new {@link Graphics} drawing into this image's pixmap. */
    public Graphics getGraphics() {
        return new Graphics(this, pixmap());
    }

    /** J2ME {@code getRGB}: ARGB ints for the rect, converted from the
     *  Pixmap's RGBA8888 (0xRRGGBBAA) to MIDP's ARGB order. */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        Pixmap pm = pixmap();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgba = pm.getPixel(x + col, y + row);
                int a = rgba & 0xFF;
                // rgba >>> 8 shifts RGB down into the low 24 bits. For example, RGBA 0x11223344
                // gives ARGB 0x44112233.
                rgbData[offset + row * scanlength + col] = (a << 24) | (rgba >>> 8);
            }
        }
    }

    /**
     * The GPU texture for this image, uploading the decoded pixels on first
     * use.
     */
    Texture texture() {
        Texture existingTexture = res.texture;
        if (existingTexture == null) {
            // dirty is cleared before the upload, so that pixel edits made during the upload mark
            // the image dirty again for the next call.
            this.dirty = false;
            // The Pixmap is passed as not owned (the final true argument is managedness, not
            // disposal). Native.dispose() remains the only owner of the pixmap.
            Texture created = new Texture(new PixmapTextureData(pixmap(), null, false, false, true));
            res.texture = created;
            return created;
        }
        if (this.dirty) {
            // re-upload from the modified pixmap into the existing texture
            this.dirty = false;
            // Reloading the texture's own PixmapTextureData re-reads the same Pixmap, so edits
            // made through Graphics reach the GPU.
            existingTexture.load(existingTexture.getTextureData());
        }
        return existingTexture;
    }
}
