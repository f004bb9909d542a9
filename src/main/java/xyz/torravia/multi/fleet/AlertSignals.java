package xyz.torravia.multi.fleet;

/**
 * Các giá trị thô mà tín hiệu cảnh báo đọc. Lần ghi cuối thắng; các trường đơn là {@code volatile} để
 * luồng đọc thấy giá trị mới nhất, còn vòng ghi nhận cái chết được đồng bộ.
 */
public final class AlertSignals {

  // Vòng chứa thời điểm của các cú chết gần nhất; khi đầy thì ghi đè mục cũ nhất.
  private static final int DEATH_MEMORY = 16;
  private final long[] deaths = new long[DEATH_MEMORY];
  private int deathCount;
  private int deathNext;

  private volatile int failedReconnects;
  private volatile boolean tokenRevoked;
  private volatile boolean captcha;

  private volatile int hpPotions;
  private volatile int mpPotions;
  private volatile int foodItems;
  private volatile boolean hpPotionsWanted;
  private volatile boolean mpPotionsWanted;
  private volatile boolean foodWanted;

  private volatile int leaderZoneId = -1;
  private volatile long zoneChangeExpectedUntilMs;

  private volatile long expiresAtMs;
  private volatile boolean revoked;
  private volatile boolean crashed;

  // ---- ghi -----------------------

  /** Ghi nhận một cú chết của nhân vật tại thời điểm {@code atMs}. */
  public synchronized void recordDeath(long atMs) {
    // Ring buffer. After 20 deaths, deathCount stays at 16, deathNext is 4, and slots 0 to 3 hold
    // deaths 17 to 20.
    deaths[deathNext] = atMs;
    deathNext = (deathNext + 1) % DEATH_MEMORY;
    if (deathCount < DEATH_MEMORY) deathCount++;
  }

  /** Đặt số lần reconnect thất bại hiện tại. */
  public void failedReconnects(int count) { this.failedReconnects = count; }

  /** Đặt trạng thái có captcha hay không. */
  public void captcha(boolean present) { this.captcha = present; }

  /** Đặt số potion HP/MP và đồ ăn hiện có. */
  public void stock(int hpPotions, int mpPotions, int foodItems) {
    // These are three separate volatile writes, so a reader running at the same time may see a mix
    // of old and new counts.
    this.hpPotions = hpPotions; this.mpPotions = mpPotions; this.foodItems = foodItems;
  }

  /** Đặt cờ cần potion HP/MP và đồ ăn. */
  public void wanted(boolean hpPotions, boolean mpPotions, boolean food) {
    // These flags are written one by one, so a reader may see some flags updated and others not
    // yet.
    this.hpPotionsWanted = hpPotions; this.mpPotionsWanted = mpPotions; this.foodWanted = food;
  }

  /** Đặt zone của leader (-1 = chưa biết). */
  public void leaderZoneId(int zoneId) { this.leaderZoneId = zoneId; }

  /** Đặt thời điểm mà tới đó việc đổi zone được xem là dự kiến. */
  public void zoneChangeExpectedUntil(long untilMs) { this.zoneChangeExpectedUntilMs = untilMs; }

  /** Đặt thời điểm hết hạn. */
  public void expiresAtMs(long atMs) { this.expiresAtMs = atMs; }

  /** Đặt cờ bị thu hồi. */
  public void revoked(boolean value) { this.revoked = value; }

  /** Đặt cờ token bị thu hồi. */
  public void tokenRevoked(boolean value) { this.tokenRevoked = value; }

  /** Đặt cờ crash. */
  public void crashed(boolean value) { this.crashed = value; }

  // ---- đọc -------------------------------------

  /** Số cú chết đã ghi có thời điểm không sớm hơn {@code sinceMs}. */
  public synchronized int deathsSince(long sinceMs) {
    int count = 0;
    // Reading slots 0 to deathCount-1 covers every live entry both before the ring fills and after
    // it. Slot order does not matter for a count. Only the last 16 deaths are kept, so the result
    // is at most 16.
    for (int i = 0; i < deathCount; i++) {
      if (deaths[i] >= sinceMs) count++;
    }
    return count;
  }

  public int failedReconnects() { return failedReconnects; }
  public boolean tokenRevoked() { return tokenRevoked; }
  public boolean captcha() { return captcha; }
  public int hpPotions() { return hpPotions; }
  public int mpPotions() { return mpPotions; }
  public int foodItems() { return foodItems; }
  public boolean hpPotionsWanted() { return hpPotionsWanted; }
  public boolean mpPotionsWanted() { return mpPotionsWanted; }
  public boolean foodWanted() { return foodWanted; }
  public int leaderZoneId() { return leaderZoneId; }
  public long expiresAtMs() { return expiresAtMs; }
  public boolean revoked() { return revoked; }
  public boolean crashed() { return crashed; }
  public long zoneChangeExpectedUntilMs() { return zoneChangeExpectedUntilMs; }
}
