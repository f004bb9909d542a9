/*
 * Adapts GpuTimer's backend calls to LWJGL's static GL15C query methods, found by reflection.
 * createOrNull first checks the current capabilities object for a timer-query flag, then resolves
 * the six methods; any failure along the way yields null instead of a backend. Every call goes
 * through call(), which turns reflective failures into RuntimeExceptions so GpuTimer can catch
 * them and mark itself broken.
 */
package s2.xyz.torravia.ui.perf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * GpuTimerBackend over LWJGL's GL15C, reached by reflection so there is no compile dependency
 * on it. Reflection is resolved once when the driver supports timer queries; any reflective failure
 * makes createOrNull() return null, so the HUD keeps its fallback figure instead of breaking.
 */
public final class LwjglGpuTimerBackend implements GpuTimerBackend {

    private static final int GL_TIME_ELAPSED = 0x88BF;
    private static final int GL_QUERY_RESULT = 0x8866;
    private static final int GL_QUERY_RESULT_AVAILABLE = 0x8867;

    private final Method gen;
    private final Method begin;
    private final Method end;
    private final Method getUnsigned;
    private final Method getInt;
    private final Method delete;

    /**
     * getMethod throws when any of the six signatures is absent, and createOrNull turns that into
     * null.
     */
    private LwjglGpuTimerBackend(Class<?> gl15) throws ReflectiveOperationException {
        gen = gl15.getMethod("glGenQueries");
        begin = gl15.getMethod("glBeginQuery", int.class, int.class);
        end = gl15.getMethod("glEndQuery", int.class);
        getUnsigned = gl15.getMethod("glGetQueryObjectui", int.class, int.class);
        getInt = gl15.getMethod("glGetQueryObjecti", int.class, int.class);
        delete = gl15.getMethod("glDeleteQueries", int.class);
    }

    /** The backend when the current GL context can time GPU pass durations, else null. */
    public static GpuTimerBackend createOrNull() {
        try {
            Object caps = Class.forName("org.lwjgl.opengl.GL")
                    .getMethod("getCapabilities").invoke(null);
            if (caps == null) return null;
            // Any one of the three flags is enough; a flag whose field is missing counts as false.
            if (!flag(caps, "GL_ARB_timer_query") && !flag(caps, "GL_EXT_timer_query")
                    && !flag(caps, "OpenGL33")) {   // core timer queries since GL 3.3
                return null;
            }
            return new LwjglGpuTimerBackend(Class.forName("org.lwjgl.opengl.GL15C"));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /**
     * getField only sees public fields, so a missing, inaccessible or non-boolean field reads as
     * false instead of throwing.
     */
    private static boolean flag(Object caps, String name) {
        try {
            Field f = caps.getClass().getField(name);
            return f.getBoolean(caps);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public int genQuery() {
        return (int) call(gen);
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
        return (int) call(getInt, query, GL_QUERY_RESULT_AVAILABLE) != 0;
    }

    @Override
    public long resultNanos(int query) {
        // The 32-bit result is unsigned, so the mask keeps it non-negative: an int of -1 becomes
        // 4294967295 ns, not -1.
        return ((int) call(getUnsigned, query, GL_QUERY_RESULT)) & 0xFFFFFFFFL;
    }

    @Override
    public void delete(int query) {
        call(delete, query);
    }

    private static Object call(Method m, Object... args) {
        try {
            // The GL methods are static, so the receiver is null.
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException from GL is rethrown unchanged; any other cause, checked
            // exceptions and Errors included, is wrapped.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
