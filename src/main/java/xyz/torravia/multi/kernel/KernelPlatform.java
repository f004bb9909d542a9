package xyz.torravia.multi.kernel;

import java.nio.file.Path;

/** Platform hooks the host supplies to the kernel. */
public interface KernelPlatform {
  /** The slot's RMS root directory. */
  Path rmsRoot(int slot);

  /** Raises the host's windows. Default: no-op. */
  default Runnable windowRaiser() {
    // The default does nothing, so callers can run the raiser unconditionally.
    return () -> {
    };
  }

  /** A session's game-login ended. Default: no-op. */
  default void sessionEnded(int slot) {
  }
}
