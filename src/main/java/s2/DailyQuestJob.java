package s2;

/**
 * Công việc tự động "Nhiệm vụ hằng ngày": tới field map có Rikudou (NPC 25),
 * nhận nhiệm vụ qua menu, dịch chuyển tới map nhiệm vụ, săn đủ chỉ tiêu
 * (đổi khu khi không còn mục tiêu), rồi quay về trả nhiệm vụ.
 *
 * <p>Field maps hợp lệ: 1, 27, 72. Khi chưa ở field map thì đi về map 1.
 */
public final class DailyQuestJob implements AutoJob {

  /** Rikudou — NPC nhận nhiệm vụ hằng ngày. */
  public static final int NPC_RIKUDOU_ID = 25;

  static final int TASK_ID = 0;
  private static final int MENU_ID = 1;
  private static final int SUB_CLAIM = 0;
  private static final int SUB_TURN_IN = 2;
  private static final int SUB_TELEPORT = 3;

  /** Các field map dùng để nhận/trả nhiệm vụ. */
  private static final int FIELD_MAP_1 = 1;
  private static final int FIELD_MAP_2 = 27;
  private static final int FIELD_MAP_3 = 72;
  private static final int DEFAULT_FIELD_MAP = 1;
  /** Phải tới được field map và thấy NPC trong thời hạn này, không thì cooldown. */
  private static final long FIELD_ARRIVAL_DEADLINE_MS = 30000L;
  /** Khoảng cách giữa các lần yêu cầu di chuyển về field map. */
  private static final long FIELD_TRAVEL_RETRY_MS = 2000L;
  /** Thời hạn chờ phản hồi của Rikudou (nhận/trả nhiệm vụ). */
  private static final long REPLY_TIMEOUT_MS = 6000L;
  /** Thời hạn chờ dịch chuyển tới map nhiệm vụ. */
  private static final long TELEPORT_TIMEOUT_MS = 15000L;
  /** Cooldown 5 phút sau khi thất bại. */
  private static final long RETRY_COOLDOWN_MS = 5L * 60L * 1000L;
  /** 5 giây không có mục tiêu hợp lệ -> đổi khu. */
  private static final long NO_TARGET_ZONE_HOP_MS = 5L * 1000L;
  /** Khoảng cách tối thiểu giữa hai lần đổi khu (10,1 giây). */
  private static final long ZONE_HOP_MIN_GAP_MS = 10L * 1000L + 100L;
  /** Số khu thử trong một vòng trước khi quay lại khu đầu. */
  private static final int MAX_ZONE_ATTEMPTS = 5;
  /** Số khu dùng để tính khu kế tiếp (modulo). */
  private static final int ZONE_ROTATION_SPAN = 20;

  /**
   * Flow: AT_FIELD sends one Rikudou menu and moves to CLAIM_WAIT, TASK_MAP_WAIT or TURN_IN_WAIT;
   * each wait returns to AT_FIELD on success, and KILLING returns there when the hunt ends.
   */
  private static final int PHASE_AT_FIELD = 0;
  private static final int PHASE_CLAIM_WAIT = 1;
  private static final int PHASE_TASK_MAP_WAIT = 2;
  private static final int PHASE_KILLING = 3;
  private static final int PHASE_TURN_IN_WAIT = 4;

  private final AutoNav nav;
  private final AutoTaskNpc npc;
  private final AutoQuest quest;
  private final AutoTaskOrder order;
  private final AutoZone zone;
  private final AutoJobToggle toggle;
  private final AutoDailyState dailyState;
  private final KillQuotaStep kill = new KillQuotaStep();

  private final AutoInboxEntry entry = new AutoInboxEntry();
  private final AutoNpcSpot spot = new AutoNpcSpot();
  private final TaskOrderInfo info = new TaskOrderInfo();
  private final DeathLoopGuard deathGuard = new DeathLoopGuard(-1);
  private final AutoTarget targetProbe = new AutoTarget();

  private int phase;
  private long phaseDeadline;
  private long lastFieldTravelAt;
  /** Task map id chờ ở PHASE_TASK_MAP_WAIT. */
  private int pendingTaskMapId;
  /** Đang săn; leave() sẽ dừng hunt. */
  private boolean killActive;
  /** Khu gốc khi tới map nhiệm vụ — các lần đổi khu quay vòng từ khu này. */
  private int zoneRotationBaseZone;
  private int zoneAttempt;
  private int zoneCycle;
  private long lastEligibleTargetAt;
  // Nửa Long.MIN_VALUE để phép trừ now - lastZoneHopAt không bị tràn số.
  private long lastZoneHopAt = Long.MIN_VALUE / 2;
  private boolean claimTextSeen;

  private volatile long retryNotBeforeMillis;
  private volatile String lastStopReason;
  private static DailyQuestJob instance;

  public DailyQuestJob(
      AutoNav nav,
      AutoTaskNpc npc,
      AutoQuest quest,
      AutoTaskOrder order,
      AutoZone zone,
      AutoJobToggle toggle,
      AutoDailyState dailyState) {
    this.nav = nav;
    this.npc = npc;
    this.quest = quest;
    this.order = order;
    this.zone = zone;
    this.toggle = toggle;
    this.dailyState = dailyState;
  }

  public static synchronized DailyQuestJob getInstance() {
    if (instance == null) {
      // One LiveAutoTaskOrder object serves as both the quest and the task-order source.
      LiveAutoTaskOrder live = new LiveAutoTaskOrder();
      instance =
          new DailyQuestJob(
              new LiveAutoNav(),
              new LiveAutoTaskNpc(),
              live,
              live,
              new LiveAutoZone(),
              new LiveAutoJobToggle("autoanv"),
              LiveAutoDailyState.getInstance());
    }
    return instance;
  }

  @Override
  public int id() {
    return 4;
  }

  @Override
  public int priority() {
    return 5;
  }

  @Override
  public boolean due(AutoClock clock, AutoLedger ledger, long now) {
    // The server's done flag is written to the ledger even while the toggle is off, so the job
    // stays not due for the rest of that day.
    int dayKey = clock.dayKey(now);
    // Server báo đã xong hôm nay -> đánh dấu vào ledger.
    if (dailyState.isTaskHangNgayDone()) {
      ledger.markDoneToday(id(), dayKey);
      return false;
    }
    // After a failure, retryNotBeforeMillis keeps the job idle until the 5-minute cooldown passes.
    return toggle.enabled() && now >= retryNotBeforeMillis && !ledger.isDoneToday(id(), dayKey);
  }

  public boolean isEnabled() {
    return toggle.enabled();
  }

  /** Lý do dừng lần cuối (cooldown) để GUI hiển thị. */
  public String lastStopReason() {
    return lastStopReason;
  }

  /** Nhãn nút trạng thái cho GUI. */
  public String statusSnapshot(AutoClock clock, AutoLedger ledger, long now) {
    boolean doneToday = ledger.isDoneToday(id(), clock.dayKey(now))
        || dailyState.isTaskHangNgayDone();
    return DailyQuestStatus.buttonLabel(toggle.enabled(), doneToday, retryNotBeforeMillis, now);
  }

  /** Người chơi đổi toggle. Khi bật thì bỏ cooldown. */
  public void setEnabled(boolean value) {
    toggle.setEnabled(value);
    if (value) {
      // Enabling clears the cooldown so the job can run at once; disabling leaves it.
      retryNotBeforeMillis = 0L;
    }
  }

  @Override
  public void enter(AutoWorld world, long now) {
    world.trace("AUTO DAILY ENTER");
    // Every entry starts from the field phase with fresh deadlines and zone counters;
    // lastEligibleTargetAt = now starts the no-target timer from entry.
    phase = PHASE_AT_FIELD;
    phaseDeadline = 0L;
    lastFieldTravelAt = 0L;
    deathGuard.reset();
    claimTextSeen = false;
    zoneAttempt = 0;
    zoneCycle = 0;
    lastEligibleTargetAt = now;
    lastZoneHopAt = Long.MIN_VALUE / 2;
  }

  /**
   * Returns 0 while work continues, 2 when Rikudou says today's tasks are all done, and 3 on
   * failure.
   */
  @Override
  public int step(AutoWorld world, AutoSession session, long now) {
    // Xử lý chết/hồi sinh trước mọi phase.
    int deathResult = deathGuard.step(world, nav, now);
    if (deathResult == 0) {
      return 0;
    }
    if (deathResult == 3) {
      // A failed revive while still dead is retried on the next step instead of failing the job.
      if (world.dead()) {
        world.trace("AUTO DAILY REVIVE RETRY");
        return 0;
      }
      clearKillActive();
      world.trace("AUTO DAILY FAILED REVIVE");
      return 3;
    }
    // Read once per revive, so the restart from the field phase happens only once.
    if (deathGuard.consumeJustResumed()) {
      // Vừa hồi sinh: dừng hunt và bắt đầu lại từ field map.
      clearKillActive();
      phase = PHASE_AT_FIELD;
      phaseDeadline = 0L;
    }
    switch (phase) {
      case PHASE_AT_FIELD:
        return stepAtField(world, now);
      case PHASE_CLAIM_WAIT:
        return stepClaimWait(world, now);
      case PHASE_TASK_MAP_WAIT:
        return stepTaskMapWait(world, now);
      case PHASE_KILLING:
        return stepKilling(world, session, now);
      case PHASE_TURN_IN_WAIT:
        return stepTurnInWait(world, now);
      default:
        armCooldown(now, "BAD PHASE");
        world.trace("AUTO DAILY FAILED BAD PHASE");
        return 3;
    }
  }

  @Override
  public void leave() {
    clearKillActive();
  }

  private void clearKillActive() {
    if (killActive) {
      kill.leave();
      killActive = false;
    }
  }

  private static boolean isFieldMap(int mapId) {
    return mapId == FIELD_MAP_1 || mapId == FIELD_MAP_2 || mapId == FIELD_MAP_3;
  }

  private int stepAtField(AutoWorld world, long now) {
    boolean onField = isFieldMap(world.mapId());
    // Menus are only sent on a field map with Rikudou visible; clearing phaseDeadline lets the
    // arrival deadline restart next time.
    if (onField && npc.npcAt(NPC_RIKUDOU_ID, spot)) {
      phaseDeadline = 0L;
      if (order.present(TASK_ID)) {
        order.copy(TASK_ID, info);
        // A filled quota means the task is ready to turn in; otherwise Rikudou is asked to
        // teleport to info.mapId.
        if (info.count >= info.maxCount) {
          // Đủ chỉ tiêu: cần chỗ trống trong túi để nhận thưởng.
          if (world.bagFull()) {
            armCooldown(now, "BAG FULL");
            world.trace("AUTO DAILY FAILED BAG FULL");
            return 3;
          }
          discardStaleInbox();
          npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_TURN_IN);
          phase = PHASE_TURN_IN_WAIT;
          phaseDeadline = now + REPLY_TIMEOUT_MS;
        } else {
          // info keeps this copy; beginHunt later reads killId and maxCount from it.
          pendingTaskMapId = info.mapId;
          discardStaleInbox();
          npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_TELEPORT);
          phase = PHASE_TASK_MAP_WAIT;
          phaseDeadline = now + TELEPORT_TIMEOUT_MS;
        }
      } else {
        discardStaleInbox();
        npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_CLAIM);
        phase = PHASE_CLAIM_WAIT;
        phaseDeadline = now + REPLY_TIMEOUT_MS;
        claimTextSeen = false;
      }
      return 0;
    }
    // The 30-second arrival deadline is armed on the first step without field map and NPC, and
    // stays fixed until met or expired.
    if (phaseDeadline == 0L) {
      phaseDeadline = now + FIELD_ARRIVAL_DEADLINE_MS;
    }
    if (now >= phaseDeadline) {
      phaseDeadline = 0L;
      armCooldown(now, "FIELD");
      world.trace("AUTO DAILY FAILED FIELD");
      return 3;
    }
    // Travel always targets map 1, though maps 27 and 72 also count; requests repeat at most every
    // 2 seconds and never while loading.
    if (!onField && !nav.isLoading()) {
      // Luôn đi về field map 1; chỉ trace ở lần đầu.
      if (now - lastFieldTravelAt >= FIELD_TRAVEL_RETRY_MS) {
        if (lastFieldTravelAt == 0L) {
          world.trace("AUTO DAILY TRAVEL from=" + world.mapId() + " target=1");
        }
        nav.requestTravel(FIELD_MAP_1);
        lastFieldTravelAt = now;
      }
      return 0;
    }
    return 0;
  }

  /** Bỏ các tin cũ trong inbox trước khi gửi menu. */
  private void discardStaleInbox() {
    // Emptying the inbox before each menu means the wait phase only sees messages that arrive
    // after the request.
    while (AutoInbox.poll(entry)) {
      // discard stale
    }
  }

  private int stepClaimWait(AutoWorld world, long now) {
    while (AutoInbox.poll(entry)) {
      // Messages from other sources are dropped here, not kept for later phases.
      if (!isRikudouText(entry)) {
        continue;
      }
      if (isExhausted(entry.text)) {
        world.trace("AUTO DAILY DONE");
        world.notifyPlayer("[NV Hằng Ngày] Đã hoàn thành hết nhiệm vụ hôm nay.");
        return 2;
      }
      if (isClaimProgress(entry.text)) {
        // Đã nhận nhiệm vụ; chờ nhiệm vụ xuất hiện trong danh sách.
        claimTextSeen = true;
        continue;
      }
      // Câu trả lời khác của Rikudou: bị từ chối.
      armCooldown(now, "CLAIM REJECTED");
      world.trace("AUTO DAILY FAILED CLAIM REJECTED");
      return 3;
    }
    // The claim text alone is not enough; the phase waits until the task shows in the order list,
    // then AT_FIELD sees it and requests the teleport.
    if (claimTextSeen && order.present(TASK_ID)) {
      claimTextSeen = false;
      phase = PHASE_AT_FIELD;
      phaseDeadline = 0L;
      return 0;
    }
    if (now >= phaseDeadline) {
      armCooldown(now, "CLAIM TIMEOUT");
      world.trace("AUTO DAILY FAILED CLAIM TIMEOUT");
      return 3;
    }
    return 0;
  }

  private int stepTaskMapWait(AutoWorld world, long now) {
    // Arrival is checked before the inbox, so reaching the map wins over any Rikudou reply in the
    // same step.
    if (world.mapId() == pendingTaskMapId) {
      // Đã tới map nhiệm vụ: lấy khu hiện tại làm khu gốc rồi bắt đầu săn.
      zoneRotationBaseZone = world.zoneId();
      // The arrival zone counts as the first attempt of the rotation.
      zoneAttempt = 1;
      zoneCycle = 0;
      lastEligibleTargetAt = now;
      beginHunt(now);
      phase = PHASE_KILLING;
      return 0;
    }
    while (AutoInbox.poll(entry)) {
      if (isRikudouText(entry)) {
        // Rikudou trả lời thay vì dịch chuyển: bị từ chối.
        armCooldown(now, "TELEPORT REJECTED");
        world.trace("AUTO DAILY FAILED TELEPORT REJECTED");
        return 3;
      }
    }
    if (now >= phaseDeadline) {
      armCooldown(now, "TELEPORT TIMEOUT");
      world.trace("AUTO DAILY FAILED TELEPORT TIMEOUT");
      return 3;
    }
    return 0;
  }

  /** Bắt đầu (hoặc bắt đầu lại) một lượt săn theo nhiệm vụ. */
  private void beginHunt(long now) {
    kill.begin(new HuntSpec(info.killId, 1, false, false), quest, TASK_ID, info.maxCount, now);
    killActive = true;
  }

  private int stepKilling(AutoWorld world, AutoSession session, long now) {
    kill.step(world, session, now);
    int status = kill.status();
    if (status == 0) {
      // Only a running hunt tracks missing targets; a finished or stalled hunt is handled below.
      return trackZoneDryness(world, now);
    }
    // The hunt ended by itself; clearing the flag keeps leave() from calling kill.leave() again.
    killActive = false;
    if (status == 2) {
      // Săn bị kẹt: thử đổi khu.
      return hopZoneOnStall(world, now);
    }
    // Săn kết thúc: quay về field map để trả nhiệm vụ.
    phase = PHASE_AT_FIELD;
    phaseDeadline = 0L;
    return 0;
  }

  /** Đổi khu khi quá lâu không thấy mục tiêu hợp lệ. */
  private int trackZoneDryness(AutoWorld world, long now) {
    if (hasEligibleTarget(world)) {
      lastEligibleTargetAt = now;
      return 0;
    }
    // Up to 5 seconds without a target is tolerated.
    if (now - lastEligibleTargetAt < NO_TARGET_ZONE_HOP_MS) {
      return 0;
    }
    return hopZone(world, now, "no_target");
  }

  /** true khi có ít nhất một mục tiêu nhắm được và được chấp nhận. */
  private boolean hasEligibleTarget(AutoWorld world) {
    int count = world.targetCount();
    for (int i = 0; i < count && world.target(i, targetProbe); i++) {
      if (world.targetable(targetProbe) && world.accepted(targetProbe)) {
        return true;
      }
    }
    return false;
  }

  /** Chuyển sang khu kế tiếp trong vòng quay quanh khu gốc, rồi săn lại. */
  private int hopZone(AutoWorld world, long now, String reason) {
    // At most one hop per 10.1 seconds; inside that gap nothing changes and later steps check
    // again.
    if (now - lastZoneHopAt < ZONE_HOP_MIN_GAP_MS) {
      return 0;
    }
    lastZoneHopAt = now;
    zoneAttempt++;
    if (zoneAttempt > MAX_ZONE_ATTEMPTS) {
      // Hết vòng: quay lại khu gốc.
      zoneAttempt = 1;
      zoneCycle++;
      world.trace("AUTO DAILY ZONE CYCLE " + zoneCycle);
    }
    int from = world.zoneId();
    // Zones rotate from the base: with base 18, attempts 2..5 give 19, 0, 1, 2, and attempt 6
    // wraps to 1, back to 18.
    int to = (zoneRotationBaseZone + zoneAttempt - 1) % ZONE_ROTATION_SPAN;
    boolean sent = zone.requestZone(to);
    world.trace(
        sent
            ? "AUTO DAILY ZONE HOP from=" + from + " to=" + to + " reason=" + reason
            : "AUTO DAILY ZONE HOP REFUSED to=" + to + " reason=npc_missing");
    // The hunt restarts even if the zone request was refused, and the target timer restarts with
    // it.
    lastEligibleTargetAt = now;
    kill.leave();
    beginHunt(now);
    return 0;
  }

  /** Săn bị kẹt — đổi khu, hoặc săn lại ở khu hiện tại nếu vừa đổi khu. */
  private int hopZoneOnStall(AutoWorld world, long now) {
    // Just after a hop, a stall restarts the hunt in the current zone instead of hopping again.
    if (now - lastZoneHopAt < ZONE_HOP_MIN_GAP_MS) {
      lastEligibleTargetAt = now;
      beginHunt(now);
      return 0;
    }
    return hopZone(world, now, "stalled");
  }

  private int stepTurnInWait(AutoWorld world, long now) {
    boolean sawReward = false;
    boolean sawReject = false;
    boolean sawBagFull = false;
    // The whole batch is read before deciding, so a reward reply wins over a rejection or bag
    // notice in the same batch.
    while (AutoInbox.poll(entry)) {
      if (isRikudouText(entry)) {
        if (isTurnInReward(entry.text)) {
          sawReward = true;
        } else {
          sawReject = true;
        }
      } else if (entry.opcode == -26
          && entry.text != null
          && entry.text.indexOf("chỗ trống") >= 0) {
        // Thông báo túi không đủ chỗ trống.
        sawBagFull = true;
      }
    }
    if (sawReward) {
      // Đã nhận thưởng: quay về field map để nhận nhiệm vụ tiếp.
      phase = PHASE_AT_FIELD;
      phaseDeadline = 0L;
      return 0;
    }
    if (sawReject || sawBagFull) {
      armCooldown(now, "TURNIN REJECTED");
      world.trace("AUTO DAILY FAILED TURNIN REJECTED");
      return 3;
    }
    if (now >= phaseDeadline) {
      armCooldown(now, "TURNIN TIMEOUT");
      world.trace("AUTO DAILY FAILED TURNIN TIMEOUT");
      return 3;
    }
    return 0;
  }

  private static boolean isRikudouText(AutoInboxEntry e) {
    // Non-null text is required so the startsWith checks can run on it.
    return e.opcode == 38
        && e.npcId == NPC_RIKUDOU_ID
        && e.text != null;
  }

  private static boolean isExhausted(String text) {
    return text.startsWith("Con đã hoàn thành hết nhiệm vụ ngày hôm nay rồi");
  }

  private static boolean isClaimProgress(String text) {
    return text.startsWith("Đây là nhiệm vụ thứ ");
  }

  private static boolean isTurnInReward(String text) {
    return text.startsWith("Con hãy nhận lấy phần thưởng của mình");
  }

  /**
   * Every failure that names a reason sets this 5-minute cooldown; the failed-revive path returns
   * 3 without one.
   */
  private void armCooldown(long now, String reason) {
    lastStopReason = reason;
    retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
  }
}
