/*
 * Starts one libGDX headless application per JVM, then puts a dynamic GL20 proxy into Gdx.gl and
 * Gdx.gl20, so code that builds shaders, textures and framebuffers runs without a GPU. The proxy
 * reports success for the status queries, gives every created object an id from one shared
 * counter, counts draw calls into draws, and answers everything else with zero, false, null or an
 * empty string. start is synchronized and guarded by started, so later calls from other tests keep
 * the first proxy and its counters.
 */
package s1;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: a headless libGDX application whose GL accepts everything. Shaders compile,
 * programs link, framebuffers are complete and every object gets an id, so SpriteBatch, Texture,
 * FrameBuffer and FreeType fonts can be built off screen. Draw calls are counted.
 */
final class HeadlessGl {

    /** glDrawElements and glDrawArrays calls so far. */
    static final AtomicInteger draws = new AtomicInteger();

    /**
     * One counter for every object kind, starting at 1, so no object gets id 0.
     */
    private static final AtomicInteger ids = new AtomicInteger(1);
    private static boolean started;

    private HeadlessGl() {
    }

    static synchronized void start() {
        if (started) return;
        started = true;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate keeps the headless loop from calling render; the game drives its own
        // frames.
        config.updatesPerSecond = -1;
        // An empty listener: the application exists only so libGDX's statics are set up before GL
        // is swapped.
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glDrawElements":
                        case "glDrawArrays":
                            draws.incrementAndGet();
                            return null;
                        // Writes 1 into the result buffer for every shader query, so the compile
                        // status reads as success.
                        case "glGetShaderiv":
                            ((IntBuffer) args[2]).put(0, 1);
                            return null;
                        // Only GL_LINK_STATUS reads 1; every other program parameter reads 0.
                        case "glGetProgramiv":
                            ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                            return null;
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glCreateProgram":
                        case "glCreateShader":
                        case "glGenBuffer":
                        case "glGenTexture":
                        case "glGenFramebuffer":
                        case "glGenRenderbuffer":
                            return ids.getAndIncrement();
                        case "glGetShaderInfoLog":
                        case "glGetProgramInfoLog":
                        case "glGetString":
                            // Empty strings rather than null for info logs and glGetString.
                            return "";
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
        // Assigned after the application is built, so later code reads the proxy.
        Gdx.gl = gl;
        Gdx.gl20 = gl;
    }

    /**
     * void methods come here too and get null; boxed zero and false cover the primitive returns
     * listed.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }
}
