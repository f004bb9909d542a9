/*
 * Assembles GLSL program sources from classpath files under one base folder: the shared vertex
 * shader, plus fragment shaders built from a precision header, optional defines, the shared common
 * code and a pass-specific file. Each call rereads its resources; nothing is cached.
 */
package s1.xyz.torravia.ui.aurora;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the GLSL sources from the classpath and assembles them
 * (intro profiles, edge pass, finisher).
 */
public final class AuroraShaders {

    /** Intro layer counts of the high and low profiles. */
    public static final int LAYERS_HIGH = 84;
    public static final int LAYERS_LOW = 48;

    private static final String BASE = "shaders/aurora/";

    private AuroraShaders() {
    }

    public static String vertex() {
        return resource("aurora.vert");
    }

    public static String intro(int layers) {
        // The LAYERS define sits after the precision header and before common.glsl, so both
        // included files can use it.
        return fragmentHeader("#define LAYERS " + layers + "\n")
                + resource("common.glsl")
                + resource("intro.frag");
    }

    public static String edge() {
        return fragmentHeader("")
                + resource("common.glsl")
                + resource("edge.frag");
    }

    public static String finish() {
        return fragmentHeader("") + resource("finish.frag");
    }

    /**
     * Under GL ES this picks highp where the fragment stage supports it and otherwise mediump;
     * desktop GLSL does not define GL_ES, so no precision line is emitted there.
     */
    static String fragmentHeader(String defines) {
        return "#ifdef GL_ES\n"
                + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
                + "precision highp float;\n"
                + "#else\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "#endif\n"
                + defines;
    }

    /**
     * A missing or unreadable resource throws IllegalStateException; AuroraRenderer catches that
     * as a RuntimeException, falling back to the plain background or skipping the intro.
     */
    private static String resource(String name) {
        String path = BASE + name;
        try (InputStream in = AuroraShaders.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing shader resource " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            // The bytes are gathered first and decoded as UTF-8 once, so a multibyte character
            // split across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read shader resource " + path, e);
        }
    }
}
