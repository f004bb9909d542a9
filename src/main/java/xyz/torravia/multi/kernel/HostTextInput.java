package xyz.torravia.multi.kernel;

/** Host routing port for typed characters. */
public interface HostTextInput {
  /**
   * Routes one typed character to the host; NONE drops it.
   */
  void onChar(char c);

  /** Ignores every character. */
  HostTextInput NONE = c -> {
  };

}
