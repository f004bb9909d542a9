package xyz.torravia.multi.control;

/**
 * Small shared helpers for the command value types.
 */
final class Commands {

  private Commands() {
  }

  /** commandId is mandatory: it is the dedup key and audit anchor. */
  static String requireId(String commandId) {
    // Shared by commands, patches and acks, so all of them reject the same ids.
    if (commandId == null || commandId.isEmpty()) {
      throw new IllegalArgumentException("commandId must be non-empty");
    }
    return commandId;
  }
}
