package s1.xyz.torravia.ui.perf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@link GpuTimerBackend} over LWJGL's {@code GL15C}, reached by reflection so this
 * compiles without LWJGL on the classpath. Only {@code glGenQueries},
 * {@code glBeginQuery}, {@code glEndQuery}, {@code glGetQueryObjectui},
 * {@code glGetQueryObjecti} and {@code glDeleteQueries} in their plain {@code int} forms
 * are touched.
 *
 * {@link #createOrNull()} returns null when the current context reports no timer query
 * support; GPU time is then simply not measured. It never throws.
 */
public final class LwjglGpuTimerBackend implements GpuTimerBackend {

    /**
     * Standard GL enum values for the elapsed-time target and the two query-object parameters.
     */
    private static final int GL_TIME_ELAPSED = 0x88BF;
    private static final int GL_QUERY_RESULT = 0x8866;
    private static final int GL_QUERY_RESULT_AVAILABLE = 0x8867;

    private final Method gen;
    private final Method begin;
    private final Method end;
    private final Method getUnsigned;
    private final Method getInt;
    private final Method delete;

    private LwjglGpuTimerBackend(Class<?> gl15) throws ReflectiveOperationException {
        this.gen = gl15.getMethod("glGenQueries");
        this.begin = gl15.getMethod("glBeginQuery", int.class, int.class);
        this.end = gl15.getMethod("glEndQuery", int.class);
        this.getUnsigned = gl15.getMethod("glGetQueryObjectui", int.class, int.class);
        this.getInt = gl15.getMethod("glGetQueryObjecti", int.class, int.class);
        this.delete = gl15.getMethod("glDeleteQueries", int.class);
    }

    /** Null when timer queries are not available on this context. Never throws. */
    public static GpuTimerBackend createOrNull() {
        try {
            Class<?> glClass = Class.forName("org.lwjgl.opengl.GL");
            Object caps = glClass.getMethod("getCapabilities").invoke(null);
            if (caps == null) {
                return null;
            }
            // Any of the ARB or EXT timer query extensions, or a GL 3.3 context, suffices.
            if (!flag(caps, "GL_ARB_timer_query") && !flag(caps, "GL_EXT_timer_query")
                    && !flag(caps, "OpenGL33")) {
                return null;
            }
            // The GL15C entry points are used for every route, including the extension ones.
            return new LwjglGpuTimerBackend(Class.forName("org.lwjgl.opengl.GL15C"));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static boolean flag(Object caps, String name) {
        try {
            Field f = caps.getClass().getField(name);
            return f.getBoolean(caps);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    @Override
    public int genQuery() {
        return (Integer) call(gen);
    }

    @Override
    public void begin(int query) {
        call(begin, GL_TIME_ELAPSED, query);
    }

    @Override
    public void end() {
        call(end, GL_TIME_ELAPSED);
    }

    @Override
    public boolean available(int query) {
        // Any nonzero value means ready; zero means reading now would stall.
        return ((Integer) call(getInt, query, GL_QUERY_RESULT_AVAILABLE)) != 0;
    }

    @Override
    public long resultNanos(int query) {
        // The result is a 32-bit unsigned value returned as a Java int; masking keeps values above
        // 2^31 ns, about 2.1 s, from turning negative.
        return ((Integer) call(getUnsigned, query, GL_QUERY_RESULT)) & 0xFFFFFFFFL;
    }

    @Override
    public void delete(int query) {
        call(delete, query);
    }

    private static Object call(Method m, Object... args) {
        try {
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unwraps the reflective wrapper so GpuTimer's RuntimeException handler sees the GL
            // error itself.
            throw cause instanceof RuntimeException re ? re : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
