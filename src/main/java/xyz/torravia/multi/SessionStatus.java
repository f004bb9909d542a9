package xyz.torravia.multi;

/**
 * Safe per-session status snapshot.
 *
 * Deliberately narrow: no credentials, no packet data. Null names become
 * empty strings.
 *
 * Immutable value object; built by a session's {@link NsoSession#status()}.
 */
public final class SessionStatus {

  private final boolean loggedIn;
  private final boolean connected;

  private final String accountName;
  private final String characterName;
  private final String mapName;

  private final int fps;

  private final int level;
  private final int hp;
  private final int maxHp;
  private final int mp;
  private final int maxMp;

  public SessionStatus(boolean loggedIn, boolean connected, String accountName,
      String characterName, String mapName, int fps) {
    // Short form for callers without vitals: level, HP and MP all read 0.
    this(loggedIn, connected, accountName, characterName, mapName, fps, 0, 0, 0, 0, 0);
  }

  public SessionStatus(boolean loggedIn, boolean connected, String accountName,
      String characterName, String mapName, int fps, int level, int hp, int maxHp, int mp,
      int maxMp) {
    this.loggedIn = loggedIn;
    this.connected = connected;
    // Names are empty strings, never null, so they can be shown or concatenated without checks.
    this.accountName = accountName == null ? "" : accountName;
    this.characterName = characterName == null ? "" : characterName;
    this.mapName = mapName == null ? "" : mapName;
    // fps and the vitals are stored unchecked; hp may exceed maxHp and maxHp may be 0, so guard
    // any ratio against division by zero.
    this.fps = fps;
    this.level = level;
    this.hp = hp;
    this.maxHp = maxHp;
    this.mp = mp;
    this.maxMp = maxMp;
  }

  public boolean loggedIn() {
    return loggedIn;
  }

  public boolean connected() {
    return connected;
  }

  public String accountName() {
    return accountName;
  }

  public String characterName() {
    return characterName;
  }

  public String mapName() {
    return mapName;
  }

  public int fps() {
    return fps;
  }

  /** Character level; 0 when not supplied. */
  public int level() {
    return level;
  }

  /** Current HP; 0 when not supplied. */
  public int hp() {
    return hp;
  }

  public int maxHp() {
    return maxHp;
  }

  /** Current MP; 0 when not supplied. */
  public int mp() {
    return mp;
  }

  public int maxMp() {
    return maxMp;
  }
}
