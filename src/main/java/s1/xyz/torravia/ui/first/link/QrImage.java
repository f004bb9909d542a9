package s1.xyz.torravia.ui.first.link;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import io.nayuki.qrcodegen.QrCode;

/**
 * The link page's QR code: the module matrix from qrcodegen, a texture with one texel per module
 * (drawn with nearest filtering, so it scales without blur), and the sizing that puts every module
 * on whole device pixels. The quiet zone is left to the caller's light backdrop.
 */
public final class QrImage {

    private QrImage() {}

    /** A QR texture; the caller frees it with {@link #dispose()}. */
    public static final class Handle {
        public final Texture texture;

        Handle(Texture texture) {
            this.texture = texture;
        }

        public void dispose() {
            texture.dispose();
        }
    }

    /** The modules of {@code text} at medium error correction, {@code [row][column]}, true = dark. */
    public static boolean[][] matrix(String text) {
        // qrcodegen throws when the text fits no QR version at this correction level.
        QrCode qr = QrCode.encodeText(text, QrCode.Ecc.MEDIUM);
        int n = qr.size;
        boolean[][] m = new boolean[n][n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                // getModule takes column then row; the array is stored row first.
                m[y][x] = qr.getModule(x, y);
            }
        }
        return m;
    }

    /** Uploads {@code modules} as a texture, row 0 at the top. GL thread only. */
    public static Handle texture(boolean[][] modules, Color dark, Color light) {
        int n = modules.length;
        // The matrix is taken as square, n by n.
        Pixmap p = new Pixmap(n, n, Pixmap.Format.RGBA8888);
        try {
            int d = Color.rgba8888(dark);
            int l = Color.rgba8888(light);
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    p.drawPixel(x, y, modules[y][x] ? d : l);
                }
            }
            Texture t = new Texture(p);
            t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            return new Handle(t);
        } finally {
            // The pixmap is freed even when the upload throws; the texture outlives it.
            p.dispose();
        }
    }

    /** Whole device pixels per module that fit {@code modules} into {@code innerUnits}; at least 1. */
    public static int modulePixels(int modules, float innerUnits, float raster) {
        // Guards the division for an empty matrix.
        if (modules <= 0) return 1;
        // 33 modules in 200 units at raster 2 give floor(400 / 33) = 12 px per module.
        return Math.max(1, (int) Math.floor(innerUnits * raster / modules));
    }

    /** The side in units of {@code modules} drawn at {@code modulePx} device pixels each. */
    public static float drawnUnits(int modules, int modulePx, float raster) {
        // The product is an int before the division; 33 modules at 12 px and raster 2 give 198
        // units.
        return modules * modulePx / raster;
    }
}
