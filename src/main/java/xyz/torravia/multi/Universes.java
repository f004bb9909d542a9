package xyz.torravia.multi;

/**
 * Factory for the per-universe sessions of the combined multi-client build.
 * Each universe's {@code NsoSession} implementation lives in its own package
 * ({@code s1}, {@code s2}, {@code s3}).
 */
public final class Universes {

  private Universes() { }

  /** How many universes this build compiles. */
  public static int count() {
    return 3;
  }

  /** Data namespace for this build. */
  public static String edition() {
    return "x3";
  }

  /**
   * Construct universe {@code slot} (1-based, {@code 1..3}). Each slot loads {@code s1} through a
   * class loader of its own, so that every session keeps its own static state; all other classes
   * (host, libGDX, JDK) come from the parent and are shared.
   *
   * @throws IllegalArgumentException if {@code slot} is out of range
   */
  public static NsoSession create(int slot) {
    // Bounds follow count(), but the message hard-codes 1..3, so change both together.
    if (slot < 1 || slot > count()) {
      throw new IllegalArgumentException("invalid session slot (must be 1..3): " + slot);
    }
    try {
      // A new loader on every call gives each call distinct s1 classes and statics, even for the
      // same slot.
      return (NsoSession) new UniverseLoader(Universes.class.getClassLoader())
          .loadClass("s1.NsoSession").getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot load the session of slot " + slot, e);
    }
  }

  /** Defines the classes under {@code s1.} itself; leaves every other class to its parent. */
  private static final class UniverseLoader extends ClassLoader {

    UniverseLoader(ClassLoader parent) {
      super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      // Parent-first outside s1, so NsoSession and the libGDX types are the same Class on both
      // sides and the cast succeeds.
      if (!name.startsWith("s1.")) {
        return super.loadClass(name, resolve);
      }
      // The per-name lock plus findLoadedClass stop a second defineClass of the same name on this
      // loader, which would throw LinkageError.
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        if (c == null) {
          // The parent only supplies the bytes; the class is defined here, not by the parent.
          try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
              throw new ClassNotFoundException(name);
            }
            byte[] bytes = in.readAllBytes();
            c = defineClass(name, bytes, 0, bytes.length);
          } catch (java.io.IOException e) {
            throw new ClassNotFoundException(name, e);
          }
        }
        if (resolve) {
          resolveClass(c);
        }
        return c;
      }
    }
  }
}
