package xyz.torravia.multi.ui.fleet.avatar;

/** Access to one account's client for avatar captures. */
public interface AvatarPort {
  /**
   * Queues the task to run at the client's safe point; it may throw, and the caller then skips
   * this capture.
   */
  void post(Runnable safePoint);

  /** Captures the current avatar; called from a task queued through {@link #post}. */
  AvatarCapture capture();
}
