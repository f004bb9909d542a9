/*
 * Runs one auxiliary quest step at a time: either buying an item from a shop list, or a misc
 * action that uses a bag item, checks potential points or raises an attack skill by one point.
 * enterShop and enterMisc first clear state through leave, then record the task and step they
 * belong to. The caller then calls tick repeatedly with the current task and step, and gets back a
 * status code. Each step has a 30 s window that a buy or a skill action renews, and shiftDeadline
 * moves that window during pauses. NEED_LEVEL_GRIND comes with a target level that the caller
 * reads through requiredTargetLevel.
 */
package s1;

public final class QuestMiscStep {

    public static final int RUNNING = 0;
    public static final int TASK_CHANGED = 1;
    public static final int BLOCKED = 2;
    public static final int CANCELLED = 3;

    /**
     * Returned only by the misc path, together with the level stored for requiredTargetLevel().
     */
    public static final int NEED_LEVEL_GRIND = 4;

    public static final int REASON_NONE = 0;
    public static final int REASON_INVALID_ENTRY = 1;
    public static final int REASON_NO_RUN = 2;
    public static final int REASON_NO_CANDIDATE = 3;
    public static final int REASON_ROW_EXPIRED = 4;
    public static final int REASON_NO_ATTACK_SKILL = 5;
    public static final int REASON_NO_POINTS = 6;
    private static final String[] REASON_TEXT = {
            "bước phụ bị huỷ",
            "bước phụ không có hồ sơ đã bật",
            "bước phụ không còn lượt chạy hợp lệ",
            "không tìm thấy vật phẩm cần dùng trong túi",
            "nhiệm vụ không ghi nhận bước phụ sau 30 giây",
            "chưa thấy chiêu đánh cơ bản khả dụng trong danh sách kỹ năng (no_attack_skill)",
            "nhân vật không còn điểm tiềm năng/kỹ năng để cộng"
    };

    /**
     * The window a step has to make progress; once it passes, tick reports BLOCKED.
     */
    private static final long ROW_WINDOW_MS = 30_000L;
    private static final long RETRY_MS = 2000L;
    private static final long BUY_SETTLE_MS = 3000L;
    private static final int MAX_SHOP_BUYS = 4;

    private static final int PHASE_NONE = 0;
    private static final int PHASE_NEED_LIST = 1;
    private static final int PHASE_NEED_BUY = 2;
    private static final int PHASE_NEED_SEND = 3;
    private static final int PHASE_WAIT_TASK = 4;

    private final AutoShop shop;

    private boolean running;
    private boolean isShop;
    private int reason = REASON_NONE;
    /**
     * The task id and step index given at entry. tick compares them with the caller's current
     * values, and reasonText reports them even after leave.
     */
    private int keyTaskId = -1;
    private int keyTaskIndex = -1;
    private int phase = PHASE_NONE;
    private long rowDeadline;
    private long nextActionTime;
    private int shopNpcId = -1;
    private int shopTypeUI = -1;
    private int shopItemId = -1;
    /**
     * Counts the buy requests in the current shop step; once it reaches MAX_SHOP_BUYS no further
     * buy is sent and the step waits out its deadline.
     */
    private int shopBuysSent;
    private int miscAction = -1;
    private int miscParam = -1;
    private int requiredPoints = 1;
    private int requiredTargetLevel;

    public QuestMiscStep(AutoShop shop) {
        this.shop = shop;
    }

    /**
     * Starts a shop step from a transition-table row; a negative task id or a row of -1 leaves it
     * stopped with REASON_INVALID_ENTRY. The first tick may act at once because nextActionTime is
     * set to now.
     */
    public int enterShop(long now, int taskId, int stepIndex, int row) {
        leave();
        keyTaskId = taskId;
        keyTaskIndex = stepIndex;
        if (taskId < 0 || row == -1) {
            reason = REASON_INVALID_ENTRY;
            return BLOCKED;
        }
        running = true;
        isShop = true;
        shopNpcId = TaskTransitionTable.shopNpc(row);
        shopTypeUI = TaskTransitionTable.shopTypeUI(row);
        shopItemId = TaskTransitionTable.shopItemId(row);
        shopBuysSent = 0;
        phase = PHASE_NEED_LIST;
        rowDeadline = now + ROW_WINDOW_MS;
        nextActionTime = now;
        reason = REASON_NONE;
        return RUNNING;
    }

    /**
     * Uses the same entry rules as enterShop, and stores a non-positive requiredPoints as 1. Misc
     * steps skip the list phases and start at PHASE_NEED_SEND.
     */
    public int enterMisc(long now, int taskId, int stepIndex, int row, int requiredPoints) {
        leave();
        keyTaskId = taskId;
        keyTaskIndex = stepIndex;
        if (taskId < 0 || row == -1) {
            reason = REASON_INVALID_ENTRY;
            return BLOCKED;
        }
        running = true;
        isShop = false;
        miscAction = TaskTransitionTable.miscAction(row);
        miscParam = TaskTransitionTable.miscParam(row);
        this.requiredPoints = requiredPoints > 0 ? requiredPoints : 1;
        phase = PHASE_NEED_SEND;
        rowDeadline = now + ROW_WINDOW_MS;
        nextActionTime = now;
        reason = REASON_NONE;
        return RUNNING;
    }

    /**
     * Checks run in a fixed order: a stopped step or a missing character cancels, a changed task
     * or step wins over expiry, and expiry wins over any action. At most one request is sent per
     * call. nextActionTime is set 2 s ahead before dispatch, so a handler that sends nothing is
     * retried no sooner than that.
     */
    public int tick(long now, Char myChar, int taskId, int stepIndex) {
        if (!running) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        if (myChar == null) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        if (taskId != keyTaskId || stepIndex != keyTaskIndex) {
            return TASK_CHANGED;
        }
        if (now >= rowDeadline) {
            if (reason == REASON_NONE) reason = REASON_ROW_EXPIRED;
            return BLOCKED;
        }
        // A shop step waiting after a buy goes back to buying once the 3 s settle time passes, as
        // long as fewer than 4 buys were sent. Example: buys go out at 0, 3000, 6000 and 9000 ms;
        // with no task change, tick then returns BLOCKED at 39000 ms.
        if (phase == PHASE_WAIT_TASK && isShop && now >= nextActionTime
                && shopBuysSent < MAX_SHOP_BUYS) {
            phase = PHASE_NEED_BUY;
        }
        // A misc step in PHASE_WAIT_TASK never leaves it here, so after using an item it only
        // waits for the task to change or the deadline to pass.
        if (phase == PHASE_WAIT_TASK || now < nextActionTime) return RUNNING;
        nextActionTime = now + RETRY_MS;
        return isShop ? tickShop(now, myChar) : tickMisc(myChar);
    }

    private int tickShop(long now, Char myChar) {
        // If the item is already in the cached list, the buy is scheduled for the very next tick;
        // otherwise the list is requested again every 2 s.
        if (phase == PHASE_NEED_LIST) {
            int indexUI = shop.indexOf(shopTypeUI, shopItemId);
            if (indexUI >= 0) {
                phase = PHASE_NEED_BUY;
                nextActionTime = now;
                return RUNNING;
            }
            shop.requestShopList(shopTypeUI);
            return RUNNING;
        }
        int indexUI = shop.indexOf(shopTypeUI, shopItemId);
        // The list may have changed since it was last checked; if the item is gone, the step goes
        // back to requesting the list.
        if (indexUI < 0) {
            phase = PHASE_NEED_LIST;
            return RUNNING;
        }
        // Buys one unit per request. The deadline restarts from the buy, and the next buy is held
        // back for BUY_SETTLE_MS.
        shop.buyItem(shopTypeUI, indexUI, 1);
        shopBuysSent++;
        phase = PHASE_WAIT_TASK;
        nextActionTime = now + BUY_SETTLE_MS;
        rowDeadline = now + ROW_WINDOW_MS;
        return RUNNING;
    }

    private int tickMisc(Char myChar) {
        // Action 0 uses the bag item whose template id is miscParam, passing its indexUI; if the
        // item is missing, the step is blocked.
        if (miscAction == 0) {
            Item[] bag = myChar.inv == null ? null : myChar.inv.arrItemBag;
            int bagIndex = findInBag(bag, miscParam);
            if (bagIndex < 0) {
                reason = REASON_NO_CANDIDATE;
                return BLOCKED;
            }
            ItemRequests.useItem(Session_ME.getInstance(), bagIndex);
            phase = PHASE_WAIT_TASK;
            return RUNNING;
        }
        if (miscAction == 1) {
            // Action 1 sends nothing here. While points remain it stays running; with none left it
            // asks for a grind to the next character level.
            if (myChar.pPoint > 0) return RUNNING;
            reason = REASON_NO_POINTS;
            requiredTargetLevel = myChar.clevel + 1;
            return NEED_LEVEL_GRIND;
        }
        if (miscAction == 2) {
            // Action 2 raises the chosen attack skill by one point per call. With no candidate
            // skill, it uses the class skill book if one is in the bag and renews the deadline.
            // Otherwise it keeps running with only the reason set, so expiry reports that reason.
            Skill target = selectAttackSkill(myChar.vSkill);
            if (target == null) {
                int classId = myChar.nClass == null ? 0 : myChar.nClass.classId;
                Item[] bag = myChar.inv == null ? null : myChar.inv.arrItemBag;
                int bookIndex = findInBag(bag, classSkillBook(classId));
                if (bookIndex >= 0) {
                    ItemRequests.useItem(Session_ME.getInstance(), bookIndex);
                    SessionTrace.record("NV LEARN SKILL class=" + classId + " book=" + classSkillBook(classId));
                    rowDeadline = System.currentTimeMillis() + ROW_WINDOW_MS;
                    reason = REASON_NONE;
                    return RUNNING;
                }
                reason = REASON_NO_ATTACK_SKILL;
                return RUNNING;
            }
            // room is the number of points the skill can still take.
            int room = target.template.maxPoint - target.point;
            if (room <= 0) {
                reason = REASON_NO_ATTACK_SKILL;
                return RUNNING;
            }
            int nextReqLevel = nextSkillPointRequiredLevel(target);
            // A positive result is taken as the level to reach before the next point can be spent.
            int targetLv = StepPreconditionResolver.resolveSkillUpgradeTargetLevel(
                    myChar.clevel, myChar.sPoint, target.point, target.point + 1, nextReqLevel);
            if (targetLv > 0) {
                reason = REASON_NO_POINTS;
                requiredTargetLevel = targetLv;
                return NEED_LEVEL_GRIND;
            }
            CombatRequests.upSkill(Session_ME.getInstance(), target.template.id, 1);
            rowDeadline = System.currentTimeMillis() + ROW_WINDOW_MS;
            return RUNNING;
        }
        reason = REASON_INVALID_ENTRY;
        return BLOCKED;
    }

    /**
     * Returns the character level needed for the skill's next point, taken from the template entry
     * whose point equals the current point plus one. Without such an entry, the fallback is the
     * skill's level (10 if unset) plus its point count (at least 1), and never below 11. For
     * example, level 15 with point 3 gives 18, and level 0 with point 0 gives 11.
     */
    static int nextSkillPointRequiredLevel(Skill target) {
        if (target == null) return 11;
        int nextPoint = target.point + 1;
        if (target.template != null && target.template.skills != null) {
            Skill[] options = target.template.skills;
            for (int i = 0; i < options.length; i++) {
                Skill opt = options[i];
                if (opt != null && opt.point == nextPoint && opt.level > 0) {
                    return opt.level;
                }
            }
        }
        int baseLevel = target.level > 0 ? target.level : 10;
        return Math.max(11, baseLevel + Math.max(1, target.point));
    }

    /**
     * Among skills whose template type is 1 and which are below their max point, picks the one
     * with the lowest level. On equal levels the earlier skill is kept, and elements that are not
     * Skill are skipped.
     */
    static Skill selectAttackSkill(MyVector vSkill) {
        if (vSkill == null) return null;
        Skill best = null;
        for (int i = 0; i < vSkill.size(); i++) {
            Object element = vSkill.elementAt(i);
            if (!(element instanceof Skill)) continue;
            Skill candidate = (Skill)element;
            if (candidate.template != null
                    && candidate.template.type == 1
                    && candidate.point < candidate.template.maxPoint
                    && (best == null || candidate.level < best.level)) {
                best = candidate;
            }
        }
        return best;
    }

    // Skill book template id for classes 1..6, -1 for any other class.
    static int classSkillBook(int classId) {
        // Example: class 3 maps to 40 + 2 * 9 = 58.
        return classId < 1 || classId > 6 ? -1 : 40 + (classId - 1) * 9;
    }

    /**
     * Returns the indexUI of the first item with the given template id rather than its position in
     * the array, or -1 if there is none or the bag is null.
     */
    static int findInBag(Item[] bag, int itemTemplateId) {
        if (bag == null) return -1;
        for (int i = 0; i < bag.length; i++) {
            Item item = bag[i];
            if (item != null && item.template != null && item.template.id == itemTemplateId) {
                return item.indexUI;
            }
        }
        return -1;
    }

    public boolean isRunning() { return running; }

    public int requiredTargetLevel() { return requiredTargetLevel; }

    /**
     * Clears the step but keeps reason, the task key and shopBuysSent; enterShop resets the
     * counter itself.
     */
    public void leave() {
        running = false;
        isShop = false;
        phase = PHASE_NONE;
        shopNpcId = -1;
        shopTypeUI = -1;
        shopItemId = -1;
        miscAction = -1;
        miscParam = -1;
        requiredPoints = 1;
        requiredTargetLevel = 0;
        rowDeadline = 0L;
        nextActionTime = 0L;
    }

    /**
     * Pushes the pending timers forward by deltaMs so time spent elsewhere does not count against
     * the step. Timers still at 0 stay unset, and nothing happens when the step is stopped or the
     * delta is non-positive.
     */
    public void shiftDeadline(long deltaMs) {
        if (!running || deltaMs <= 0L) return;
        if (rowDeadline != 0L) rowDeadline += deltaMs;
        if (nextActionTime != 0L) nextActionTime += deltaMs;
    }

    /**
     * Returns null while stopped or before the deadline. Once the deadline has passed, it keeps
     * any reason already set and otherwise records expiry, then returns the pause text.
     */
    public String pauseIfExpired(long now) {
        if (!running || now < rowDeadline) return null;
        if (reason == REASON_NONE) reason = REASON_ROW_EXPIRED;
        return reasonText();
    }

    public static String enteredShopText(int taskId, int stepIndex) {
        return "[NV 1-20] Bắt đầu mua vật phẩm nhiệm vụ (NV " + taskId
                + ", bước " + stepIndex + ").";
    }

    public static String enteredMiscText(int taskId, int stepIndex, int action) {
        return "[NV 1-20] Bắt đầu thao tác phụ nhiệm vụ (NV " + taskId
                + ", bước " + stepIndex + ", " + actionName(action) + ").";
    }

    public static String finishedText(int taskId, int stepIndex) {
        return "[NV 1-20] Kết thúc bước phụ, đọc lại trạng thái nhiệm vụ (NV "
                + taskId + ", bước " + stepIndex + ").";
    }

    private static String actionName(int action) {
        if (action == 0) return "dùng thức ăn";
        if (action == 1) return "cộng điểm tiềm năng";
        return action == 2 ? "cộng điểm kỹ năng" : "không rõ";
    }

    public String reasonText() {
        // An out-of-range code falls back to the first entry.
        int code = (reason < 0 || reason >= REASON_TEXT.length) ? REASON_NONE : reason;
        return "Tạm dừng: " + REASON_TEXT[code]
                + " (NV " + keyTaskId + ", bước " + keyTaskIndex + ").";
    }
}
