/*
 * Looks up LWJGL's GL15C query methods by reflection once, then answers each GpuTimerBackend call
 * by invoking the stored static Method. createOrNull first checks the GL capabilities object and
 * returns null on any lookup failure, so callers must handle null. Every call goes through call,
 * which rethrows failures as RuntimeException; GpuTimer catches those.
 */
package s3.xyz.torravia.ui.perf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * GPU time from {@code GL_TIME_ELAPSED} queries. Every call is reflective — see
 * {@link GpuTimerBackend} — and the query object is carried as an {@code int}.
 */
public final class LwjglGpuTimerBackend implements GpuTimerBackend {
    private static final int GL_TIME_ELAPSED = 0x88BF;          // 35007
    private static final int GL_QUERY_RESULT = 0x8866;          // 34918
    private static final int GL_QUERY_RESULT_AVAILABLE = 0x8867; // 34919

    private final Method gen;
    private final Method begin;
    private final Method end;
    private final Method getUnsigned;
    private final Method getInt;
    private final Method delete;

    /**
     * getMethod throws if any of the six signatures is missing, and createOrNull turns that into
     * null, so a constructed backend always holds all six methods.
     */
    private LwjglGpuTimerBackend(Class<?> gl15) throws ReflectiveOperationException {
        gen = gl15.getMethod("glGenQueries");
        begin = gl15.getMethod("glBeginQuery", int.class, int.class);
        end = gl15.getMethod("glEndQuery", int.class);
        getUnsigned = gl15.getMethod("glGetQueryObjectui", int.class, int.class);
        getInt = gl15.getMethod("glGetQueryObjecti", int.class, int.class);
        delete = gl15.getMethod("glDeleteQueries", int.class);
    }

    /** Null when there is no LWJGL GL context or it offers no timer query. */
    public static GpuTimerBackend createOrNull() {
        try {
            Object caps = Class.forName("org.lwjgl.opengl.GL")
                    .getMethod("getCapabilities").invoke(null);
            if (caps == null) {
                return null;
            }
            // Any one of the three flags is enough; a field that is missing or unreadable counts
            // as false through flag.
            if (!flag(caps, "GL_ARB_timer_query") && !flag(caps, "GL_EXT_timer_query")
                    && !flag(caps, "OpenGL33")) {
                return null;
            }
            return new LwjglGpuTimerBackend(Class.forName("org.lwjgl.opengl.GL15C"));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static boolean flag(Object caps, String name) {
        try {
            Field f = caps.getClass().getField(name);
            return f.getBoolean(caps);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    @Override public int genQuery() { return (Integer) call(gen); }

    @Override public void begin(int query) { call(begin, GL_TIME_ELAPSED, query); }

    @Override public void end() { call(end, GL_TIME_ELAPSED); }

    @Override public boolean available(int query) {
        // Any nonzero value means the driver has the result ready.
        return ((Integer) call(getInt, query, GL_QUERY_RESULT_AVAILABLE)) != 0;
    }

    @Override public long resultNanos(int query) {
        // The int is read as unsigned: a raw -1 becomes 4294967295 ns instead of a negative
        // duration.
        return ((Integer) call(getUnsigned, query, GL_QUERY_RESULT)) & 0xFFFFFFFFL;
    }

    @Override public void delete(int query) { call(delete, query); }

    private static Object call(Method m, Object... args) {
        try {
            // The receiver is null because the looked-up GL15C methods are static.
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            // A RuntimeException from the GL call is rethrown as is, and any other cause is
            // wrapped, so callers only ever see RuntimeException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                    : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
