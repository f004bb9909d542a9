package s2.xyz.torravia.ui.aurora;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Selects and assembles the GLSL sources of the aurora passes. The shader text itself lives in
 * classpath resources under {@code shaders/aurora/}, kept out of Java string concatenation so the
 * shaders can be read and reviewed as shaders.
 * <p>
 * {@code common.glsl} holds the code shared by the intro and edge fragment shaders.
 */
public final class AuroraShaders {

    /** Intro layer counts of the two profiles. */
    public static final int LAYERS_HIGH = 84;
    public static final int LAYERS_LOW = 48;

    private static final String BASE = "shaders/aurora/";

    private AuroraShaders() { }

    public static String vertex() {
        return resource("aurora.vert");
    }

    /** The intro fragment shader with the given layer count. */
    public static String intro(int layers) {
        // The define goes after the precision header and before the shared code, so common.glsl
        // and intro.frag can both see LAYERS.
        return fragmentHeader("#define LAYERS " + layers + "\n")
            + resource("common.glsl") + resource("intro.frag");
    }

    /** The edge fragment shader. */
    public static String edge() {
        return fragmentHeader("") + resource("common.glsl") + resource("edge.frag");
    }

    public static String finish() {
        return fragmentHeader("") + resource("finish.frag");
    }

    /** The float-precision preamble plus any preprocessor defines — resources stay valid GLSL. */
    static String fragmentHeader(String defines) {
        // The precision line is only emitted under GL_ES because desktop GLSL has no
        // default-precision requirement; highp is chosen when the driver advertises it, and
        // mediump otherwise.
        return "#ifdef GL_ES\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n"
            + "#else\nprecision mediump float;\n#endif\n#endif\n"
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
            // A read of 0 bytes is treated the same as end of stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read shader resource " + path, e);
        }
    }
}
