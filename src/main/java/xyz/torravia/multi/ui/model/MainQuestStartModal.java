/*
 * Walks a fixed copy of a list of target accounts one at a time, collecting for each a school
 * (class id 1–6), a stat allocation mode with optional custom percentages, and booster purchase
 * flags. Construction loads the first target. Each confirm or skip moves the index forward and
 * reloads the target fields, clears the booster flags and picks the starting step; targets that
 * already have a class start at allocation. confirmCurrent turns the current choices into an
 * immutable ConfirmedCommand, whose toCommandArgs gives an ordered string map. The allocation mode
 * and percentages are not reset between targets, so they carry over, and the modal closes once the
 * index passes the last target.
 */
package xyz.torravia.multi.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Main quest start modal model: walks a queue of target accounts one at a time
 * through school pick, stat allocation (70/30 default, quick presets) and boosters.
 */
public final class MainQuestStartModal {
    /**
     * Steps are 1-based; step stays 0 only when the modal is built from a null or empty list.
     */
    public static final int STEP_SCHOOL = 1;
    public static final int STEP_ALLOC = 2;
    public static final int STEP_BOOSTERS = 3;

    /**
     * Booster indices are also positions into BOOSTER_TITLES, BOOSTER_SUBTITLES and
     * BOOSTER_PRICES_LUONG, and BOOSTER_COUNT bounds the index that toggleBooster accepts.
     */
    public static final int BOOSTER_WOODEN_SWORD = 0;
    public static final int BOOSTER_MASK = 1;
    public static final int BOOSTER_EXP_X3 = 2;
    public static final int BOOSTER_COUNT = 3;

    /**
     * These values are stored in allocMode and sent unchanged; only PRESET_CUSTOM makes the four
     * percentages count in validation and in toCommandArgs. They also index PRESET_LABELS.
     */
    public static final int PRESET_SCHOOL = 0;
    public static final int PRESET_FOCUS = 1;
    public static final int PRESET_EVEN = 2;
    public static final int PRESET_CUSTOM = 3;

    /**
     * Index 0 is a placeholder so that a class id 1–6 indexes the array directly; schoolName and
     * schoolSubtitle guard the range.
     */
    public static final String[] SCHOOL_NAMES = {"", "Kiếm", "Tiêu", "Kunai", "Cung", "Đao", "Quạt"};
    public static final String[] SCHOOL_SUBTITLES = {
            "",
            "Hirosaki · Hỏa · Nội công",
            "Hirosaki · Hỏa · Ngoại công",
            "Ookaza · Băng · Ngoại công",
            "Ookaza · Băng · Nội công",
            "Haruna · Phong · Ngoại công",
            "Haruna · Phong · Nội công"
    };

    public static final String[] PRESET_LABELS = {
            "Tối ưu theo phái (70% chính / 30% Thể lực)",
            "Dồn 100% chỉ số chính",
            "Chia đều 4 chỉ số (25%)",
            "Tuỳ chỉnh % 4 chỉ số (Sức mạnh / Thân pháp / Tinh thần / Thể lực, tổng = 100%)"
    };

    /**
     * The order matches statIndex 0–3 in adjustCustomPct: strength, agility, intelligence,
     * stamina.
     */
    public static final String[] STAT_LABELS = {
            "Sức mạnh (STR)",
            "Thân pháp (AGI)",
            "Tinh thần (INT)",
            "Thể lực (STA)"
    };

    public static final String[] BOOSTER_TITLES = {
            "Kiếm Gỗ +100 Tấn công · 75 Lượng",
            "Mặt nạ Jiraiya / Konan (+3000 Tấn công, +15% EXP) · 100 Lượng",
            "Linh Chi Ngàn Năm x3 EXP (60 phút) · 100 Lượng"
    };

    public static final String[] BOOSTER_SUBTITLES = {
            "Mua ở Cửa hàng Goosho ngay từ Cấp 1 để đánh quái nhanh tới khi nhận vũ khí trường ở Cấp 10.",
            "Tự mua và trang bị Mặt nạ Jiraiya (Nam) hoặc Konan (Nữ) ở Thời trang Goosho ngay từ Cấp 1.",
            "Tự động mua và sử dụng ngay khi nhân vật đạt Cấp 10 (yêu cầu cấp độ của vật phẩm)."
    };

    /**
     * Prices are parallel to BOOSTER_TITLES by index; totalBoosterLuong adds the selected ones,
     * e.g. sword plus mask gives 75 + 100 = 175.
     */
    public static final int[] BOOSTER_PRICES_LUONG = {75, 100, 100};

    /**
     * Immutable description of one queued account; the constructor turns nulls into empty strings
     * and clamps the class id.
     */
    public static final class TargetAccount {
        public final int slot;
        public final String accountId;
        public final String characterName;
        public final int currentClassId;
        public final String poolId;
        public final int seatIndex;

        public TargetAccount(int slot, String accountId, String characterName, int currentClassId) {
            // Short form: empty pool id and seat index -1.
            this(slot, accountId, characterName, currentClassId, "", -1);
        }

        public TargetAccount(int slot,
                             String accountId,
                             String characterName,
                             int currentClassId,
                             String poolId,
                             int seatIndex) {
            this.slot = slot;
            this.accountId = accountId == null ? "" : accountId;
            // Fallback name: reads the already normalized this.accountId, so the field order
            // matters; slot 3 with a null name and null account id gives "Slot 3".
            this.characterName = characterName == null || characterName.isEmpty()
                    ? (this.accountId.isEmpty() ? "Slot " + slot : this.accountId)
                    : characterName;
            // Any id outside 1–6 is stored as 0, so isAlreadyClassed is true exactly when the
            // stored id is nonzero.
            this.currentClassId = currentClassId >= 1 && currentClassId <= 6 ? currentClassId : 0;
            this.poolId = poolId == null ? "" : poolId;
            this.seatIndex = seatIndex;
        }

        public boolean isAlreadyClassed() {
            return currentClassId >= 1 && currentClassId <= 6;
        }
    }

    /**
     * Snapshot of one target's finished choices, built by confirmCurrent; unlike TargetAccount,
     * only poolId is null-normalized here.
     */
    public static final class ConfirmedCommand {
        public final int slot;
        public final String accountId;
        public final String characterName;
        public final int classId;
        public final int allocMode;
        public final int strPct;
        public final int agiPct;
        public final int intPct;
        public final int staPct;
        public final String poolId;
        public final int seatIndex;
        public final boolean buyWoodenSword;
        public final boolean buyMask;
        public final boolean buyExpBoost;

        public ConfirmedCommand(int slot,
                                String accountId,
                                String characterName,
                                int classId,
                                int allocMode,
                                int strPct,
                                int agiPct,
                                int intPct,
                                int staPct) {
            // The shorter constructors delegate with an empty pool, seat -1 and no boosters.
            this(slot, accountId, characterName, classId, allocMode, strPct, agiPct, intPct, staPct, "", -1,
                    false, false, false);
        }

        public ConfirmedCommand(int slot,
                                String accountId,
                                String characterName,
                                int classId,
                                int allocMode,
                                int strPct,
                                int agiPct,
                                int intPct,
                                int staPct,
                                String poolId,
                                int seatIndex) {
            this(slot, accountId, characterName, classId, allocMode, strPct, agiPct, intPct, staPct,
                    poolId, seatIndex, false, false, false);
        }

        public ConfirmedCommand(int slot,
                                String accountId,
                                String characterName,
                                int classId,
                                int allocMode,
                                int strPct,
                                int agiPct,
                                int intPct,
                                int staPct,
                                String poolId,
                                int seatIndex,
                                boolean buyWoodenSword,
                                boolean buyMask,
                                boolean buyExpBoost) {
            this.slot = slot;
            this.accountId = accountId;
            this.characterName = characterName;
            this.classId = classId;
            this.allocMode = allocMode;
            this.strPct = strPct;
            this.agiPct = agiPct;
            this.intPct = intPct;
            this.staPct = staPct;
            this.poolId = poolId == null ? "" : poolId;
            this.seatIndex = seatIndex;
            this.buyWoodenSword = buyWoodenSword;
            this.buyMask = buyMask;
            this.buyExpBoost = buyExpBoost;
        }

        public Map<String, String> toCommandArgs() {
            // LinkedHashMap keeps insertion order: classId, allocMode, then the percentages for
            // custom mode only, then each booster key only when true. Class 2, mode 0 with the
            // mask gives {classId=2, allocMode=0, buyMask=1}.
            Map<String, String> args = new LinkedHashMap<>();
            args.put("classId", String.valueOf(classId));
            args.put("allocMode", String.valueOf(allocMode));
            if (allocMode == PRESET_CUSTOM) {
                args.put("strPct", String.valueOf(strPct));
                args.put("agiPct", String.valueOf(agiPct));
                args.put("intPct", String.valueOf(intPct));
                args.put("staPct", String.valueOf(staPct));
            }
            if (buyWoodenSword) args.put("buyWoodenSword", "1");
            if (buyMask) args.put("buyMask", "1");
            if (buyExpBoost) args.put("buyExpBoost", "1");
            return args;
        }
    }

    /**
     * Unmodifiable copy taken at construction, so later changes to the caller's list do not reach
     * the modal; queueIndex equals queue.size() once every target is done.
     */
    private final List<TargetAccount> queue;
    private int queueIndex;

    /**
     * Fields are public and can be written directly; the step methods check open before changing
     * state.
     */
    public boolean open;

    /**
     * These mirror the current target and are refreshed by loadCurrentTarget.
     */
    public String accountId = "";
    public String characterName = "";

    public int currentClassId;
    public int selectedClassId;

    public int step;
    public int slot;

    /**
     * The defaults give the 70/30 split. Neither allocMode nor the percentages are touched by
     * loadCurrentTarget, so one target's allocation carries over to the next.
     */
    public int allocMode = 0;
    public int strPct = 70;
    public int agiPct = 0;
    public int intPct = 0;
    public int staPct = 30;

    public boolean buyWoodenSword;
    public boolean buyMask;
    public boolean buyExpBoost;

    /**
     * queuePosition is 1-based (queueIndex + 1) and 0 when closed; queueTotal is the queue size.
     */
    public int queuePosition;
    public int queueTotal;

    public MainQuestStartModal(List<TargetAccount> targets) {
        // A null or empty list leaves the modal closed, with step, slot and selection at their
        // zero defaults.
        if (targets == null || targets.isEmpty()) {
            this.queue = Collections.emptyList();
            this.open = false;
            return;
        }
        this.queue = Collections.unmodifiableList(new ArrayList<>(targets));
        this.queueIndex = 0;
        this.open = true;
        loadCurrentTarget();
    }

    /**
     * Copy constructor — target fields are reloaded from the queue, the rest is taken as given.
     */
    private MainQuestStartModal(List<TargetAccount> queue,
                                int queueIndex,
                                boolean open,
                                int step,
                                int selectedClassId,
                                int allocMode,
                                int strPct,
                                int agiPct,
                                int intPct,
                                int staPct,
                                boolean buyWoodenSword,
                                boolean buyMask,
                                boolean buyExpBoost) {
        this.queue = queue;
        this.queueIndex = queueIndex;
        this.open = open;
        // Target fields are reloaded only when open and the index is in range. Otherwise they keep
        // their defaults, and unlike loadCurrentTarget the step, selection and booster flags are
        // taken from the arguments, not reset.
        if (open && queueIndex >= 0 && queueIndex < queue.size()) {
            TargetAccount cur = queue.get(queueIndex);
            this.slot = cur.slot;
            this.accountId = cur.accountId;
            this.characterName = cur.characterName;
            this.currentClassId = cur.currentClassId;
            this.queuePosition = queueIndex + 1;
            this.queueTotal = queue.size();
        }
        this.step = step;
        this.selectedClassId = selectedClassId;
        this.allocMode = allocMode;
        this.strPct = strPct;
        this.agiPct = agiPct;
        this.intPct = intPct;
        this.staPct = staPct;
        this.buyWoodenSword = buyWoodenSword;
        this.buyMask = buyMask;
        this.buyExpBoost = buyExpBoost;
    }

    /**
     * The copy shares the same unmodifiable queue; later changes to either instance's fields do
     * not affect the other.
     */
    public MainQuestStartModal copy() {
        return new MainQuestStartModal(queue, queueIndex, open, step, selectedClassId, allocMode,
                strPct, agiPct, intPct, staPct, buyWoodenSword, buyMask, buyExpBoost);
    }

    private void loadCurrentTarget() {
        // A negative or past-end index closes the modal and clears the target and selection, while
        // queueTotal still reports the size and step is left as it was.
        if (queueIndex < 0 || queueIndex >= queue.size()) {
            open = false;
            slot = 0;
            accountId = "";
            characterName = "";
            currentClassId = 0;
            selectedClassId = 0;
            queuePosition = 0;
            queueTotal = queue.size();
            return;
        }
        TargetAccount cur = queue.get(queueIndex);
        this.open = true;
        this.slot = cur.slot;
        this.accountId = cur.accountId;
        this.characterName = cur.characterName;
        this.currentClassId = cur.currentClassId;
        this.queuePosition = queueIndex + 1;
        this.queueTotal = queue.size();
        // Booster flags are cleared for every new target, unlike the allocation fields.
        buyWoodenSword = false;
        buyMask = false;
        buyExpBoost = false;
        // An already classed target gets its class preselected and skips school pick; selectClass
        // and backToStep1 then refuse to change it.
        if (cur.isAlreadyClassed()) {
            this.selectedClassId = cur.currentClassId;
            this.step = STEP_ALLOC;
        } else {
            this.selectedClassId = 0;
            this.step = STEP_SCHOOL;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public TargetAccount currentTarget() {
        // Returns null when closed or when the index is out of range.
        return open && queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
    }

    public int currentIndex() {
        return queueIndex;
    }

    public int totalCount() {
        return queue.size();
    }

    public boolean selectClass(int classId) {
        // A class can only be chosen for an unclassed target, which keeps a preset class fixed.
        if (!open || classId < 1 || classId > 6) return false;
        TargetAccount cur = currentTarget();
        if (cur != null && cur.isAlreadyClassed()) return false;
        selectedClassId = classId;
        return true;
    }

    /**
     * Checks only the class; leaving step 2 uses canConfirm, so a custom split must add up to 100
     * before the booster step.
     */
    public boolean canProceedStep1() {
        return open && selectedClassId >= 1 && selectedClassId <= 6;
    }

    public boolean canProceedStep2() {
        return canConfirm();
    }

    public boolean proceedToStep2() {
        if (!canProceedStep1()) return false;
        step = STEP_ALLOC;
        return true;
    }

    public boolean proceedToStep3() {
        if (!canProceedStep2()) return false;
        step = STEP_BOOSTERS;
        return true;
    }

    /**
     * Dispatches on the current step and returns false on the booster step, where finishing goes
     * through confirmCurrent.
     */
    public boolean proceedNext() {
        if (!open) return false;
        if (step == STEP_SCHOOL) return proceedToStep2();
        if (step == STEP_ALLOC) return proceedToStep3();
        return false;
    }

    public boolean backToStep1() {
        // Allowed only from the allocation step and only for unclassed targets.
        if (!open || step != STEP_ALLOC) return false;
        TargetAccount cur = currentTarget();
        if (cur == null || cur.isAlreadyClassed()) return false;
        step = STEP_SCHOOL;
        return true;
    }

    public boolean backPrevious() {
        if (!open) return false;
        // Going back from boosters to allocation is always allowed; going back from allocation
        // goes through backToStep1's checks.
        if (step == STEP_BOOSTERS) {
            step = STEP_ALLOC;
            return true;
        }
        if (step == STEP_ALLOC) return backToStep1();
        return false;
    }

    /** Toggle a booster. Indices match the BOOSTER_* constants. */
    public boolean toggleBooster(int boosterIndex) {
        if (!open || boosterIndex < 0 || boosterIndex >= BOOSTER_COUNT) return false;
        switch (boosterIndex) {
            case BOOSTER_WOODEN_SWORD:
                buyWoodenSword = !buyWoodenSword;
                break;
            case BOOSTER_MASK:
                buyMask = !buyMask;
                break;
            case BOOSTER_EXP_X3:
                buyExpBoost = !buyExpBoost;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Any index outside the three boosters reports false.
     */
    public boolean isBoosterSelected(int boosterIndex) {
        switch (boosterIndex) {
            case BOOSTER_WOODEN_SWORD:
                return buyWoodenSword;
            case BOOSTER_MASK:
                return buyMask;
            case BOOSTER_EXP_X3:
                return buyExpBoost;
            default:
                return false;
        }
    }

    public int totalBoosterLuong() {
        int total = 0;
        if (buyWoodenSword) total += BOOSTER_PRICES_LUONG[BOOSTER_WOODEN_SWORD];
        if (buyMask) total += BOOSTER_PRICES_LUONG[BOOSTER_MASK];
        if (buyExpBoost) total += BOOSTER_PRICES_LUONG[BOOSTER_EXP_X3];
        return total;
    }

    /**
     * Stores only the mode and leaves the percentages alone, so switching back to custom restores
     * the earlier split.
     */
    public boolean selectAllocMode(int mode) {
        if (!open || mode < 0 || mode > PRESET_CUSTOM) return false;
        allocMode = mode;
        return true;
    }

    /**
     * Each value is clamped to 0–100 on its own, and the sum is not forced to 100: (80, 30, 0, 0)
     * is stored as is, with sum 110, and canConfirm rejects it in custom mode.
     */
    public void setCustomSplit(int str, int agi, int intel, int sta) {
        strPct = clampPct(str);
        agiPct = clampPct(agi);
        intPct = clampPct(intel);
        staPct = clampPct(sta);
    }

    /**
     * Unknown indices are ignored; with strPct 95 and delta 10 the result clamps to 100.
     */
    public void adjustCustomPct(int statIndex, int delta) {
        if (!open) return;
        switch (statIndex) {
            case 0: strPct = clampPct(strPct + delta); break;
            case 1: agiPct = clampPct(agiPct + delta); break;
            case 2: intPct = clampPct(intPct + delta); break;
            case 3: staPct = clampPct(staPct + delta); break;
            default: break;
        }
    }

    public int sumPct() {
        return strPct + agiPct + intPct + staPct;
    }

    public boolean isValidCustomSplit() {
        // The setters already clamp, but the fields are public, so the non-negative checks still
        // matter.
        return strPct >= 0 && agiPct >= 0 && intPct >= 0 && staPct >= 0 && sumPct() == 100;
    }

    public boolean canConfirm() {
        // Needs a chosen class and a mode in range; the non-custom presets pass whatever the
        // percentages are.
        if (!open || selectedClassId < 1 || selectedClassId > 6) return false;
        if (allocMode < 0 || allocMode > PRESET_CUSTOM) return false;
        if (allocMode == PRESET_CUSTOM) return isValidCustomSplit();
        return true;
    }

    public ConfirmedCommand confirmCurrent() {
        // Returns null without advancing when not confirmable. The command is built before
        // advanceQueue because advancing reloads slot, accountId and characterName for the next
        // target.
        if (!canConfirm()) return null;
        TargetAccount cur = currentTarget();
        ConfirmedCommand cmd = new ConfirmedCommand(slot, accountId, characterName, selectedClassId,
                allocMode, strPct, agiPct, intPct, staPct,
                cur != null ? cur.poolId : "",
                cur != null ? cur.seatIndex : -1,
                buyWoodenSword, buyMask, buyExpBoost);
        advanceQueue();
        return cmd;
    }

    /**
     * Advances without producing a command; the booster flags are cleared for the next target.
     */
    public void skipOrCancelCurrent() {
        if (!open) return;
        advanceQueue();
    }

    /** Cancels the whole remaining queue and closes the modal. */
    public void closeAll() {
        // Setting the index to the size makes loadCurrentTarget take its closing branch.
        queueIndex = queue.size();
        loadCurrentTarget();
    }

    private void advanceQueue() {
        queueIndex++;
        loadCurrentTarget();
    }

    public static String schoolName(int classId) {
        // Ids outside 1–6 give the "not chosen" label.
        return classId >= 1 && classId < SCHOOL_NAMES.length ? SCHOOL_NAMES[classId] : "Chưa chọn";
    }

    public static String schoolSubtitle(int classId) {
        return classId >= 1 && classId < SCHOOL_SUBTITLES.length ? SCHOOL_SUBTITLES[classId] : "";
    }

    private static int clampPct(int pct) {
        // -5 becomes 0 and 120 becomes 100.
        return Math.max(0, Math.min(100, pct));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the visible state but not the queue or queueIndex, so modals over different
        // queues with the same current fields are equal; hashCode uses the same fields.
        if (this == o) return true;
        if (!(o instanceof MainQuestStartModal)) return false;
        MainQuestStartModal that = (MainQuestStartModal) o;
        return open == that.open
                && step == that.step
                && slot == that.slot
                && currentClassId == that.currentClassId
                && selectedClassId == that.selectedClassId
                && allocMode == that.allocMode
                && strPct == that.strPct
                && agiPct == that.agiPct
                && intPct == that.intPct
                && staPct == that.staPct
                && buyWoodenSword == that.buyWoodenSword
                && buyMask == that.buyMask
                && buyExpBoost == that.buyExpBoost
                && queuePosition == that.queuePosition
                && queueTotal == that.queueTotal
                && Objects.equals(accountId, that.accountId)
                && Objects.equals(characterName, that.characterName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(open, step, slot, accountId, characterName, currentClassId, selectedClassId,
                allocMode, strPct, agiPct, intPct, staPct, buyWoodenSword, buyMask, buyExpBoost,
                queuePosition, queueTotal);
    }
}
