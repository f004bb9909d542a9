package s3.xyz.torravia.ui.aurora;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The GLSL for the Aurora background, assembled from classpath resources under
 * {@code shaders/aurora/}.
 *
 * <p>Three fragment shaders share one vertex shader:
 * <ol>
 *   <li><b>intro</b> — compiled with a {@code LAYERS} define chosen by the renderer's profile.</li>
 *   <li><b>edge</b> — the animated edge band.</li>
 *   <li><b>finish</b> — composites the passes over the background color.</li>
 * </ol>
 */
public final class AuroraShaders {

    /** Intro layers in the high profile. */
    public static final int LAYERS_HIGH = 84;
    /** Intro layers in the low profile. */
    public static final int LAYERS_LOW = 48;

    private static final String BASE = "shaders/aurora/";

    private AuroraShaders() {
    }

    public static String vertex() {
        return resource("aurora.vert");
    }

    public static String intro(int layers) {
        // The define sits after the precision lines and before the shared code that reads LAYERS.
        return fragmentHeader("#define LAYERS " + layers + "\n") + resource("common.glsl") + resource("intro.frag");
    }

    public static String edge() {
        return fragmentHeader("") + resource("common.glsl") + resource("edge.frag");
    }

    public static String finish() {
        // The finish shader takes no shared code, only the precision preamble.
        return fragmentHeader("") + resource("finish.frag");
    }

    /**
     * The preamble every fragment shader shares: on GLES, the default float precision is highp where
     * the fragment stage supports it and mediump otherwise; the given defines follow.
     */
    static String fragmentHeader(String defines) {
        // Desktop GL skips the block, since it has no GL_ES and no need for a default precision.
        return "#ifdef GL_ES\n"
                + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
                + "precision highp float;\n"
                + "#else\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "#endif\n"
                + defines;
    }

    private static String resource(String name) {
        String path = BASE + name;
        try (InputStream in = AuroraShaders.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing shader resource " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1; a zero-length read also stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The resource is decoded as UTF-8 whatever the platform default is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            throw new IllegalStateException("cannot read shader resource " + path, ioe);
        }
    }
}
