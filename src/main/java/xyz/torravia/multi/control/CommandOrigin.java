package xyz.torravia.multi.control;

/**
 * Who issued a control command or config patch — the provenance tag carried
 * by every {@link AutoCommand} / {@link AutoConfigPatch}. A command built
 * without an explicit origin is {@link #USER}.
 */
public enum CommandOrigin {
  /** Direct human action. */
  USER,
  /** The automation rules. */
  RULE,
  /** A timed schedule. */
  SCHEDULE,
  /** An external agent. */
  AGENT,
  /** Internal system actions. */
  SYSTEM
}
