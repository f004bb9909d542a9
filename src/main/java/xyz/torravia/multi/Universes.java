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
   * Construct universe {@code slot} (1-based, {@code 1..3}).
   *
   * @throws IllegalArgumentException if {@code slot} is out of range
   */
  public static NsoSession create(int slot) {
    switch (slot) {
      case 1:
        return new s1.NsoSession();
      case 2:
        return new s2.NsoSession();
      case 3:
        return new s3.NsoSession();
      default:
        throw new IllegalArgumentException("invalid session slot (must be 1..3): " + slot);
    }
  }
}
