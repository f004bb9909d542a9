/*
 * Holds the immutable view data for one account seat in a pool panel. The constructor rejects null
 * text and tone, clamps level to zero or more, HP and MP to 0–100, bag capacity to at least 1 and
 * bag use to the range 0 to capacity, and then builds the title and bag label from the clamped
 * values. emptySlot creates a placeholder card, flagged empty, for a seat with no character
 * assigned.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One account slot in an overview pool panel. */
public final class OverviewMemberCard {
    /**
     * A slot of 0 or less omits the "#n " prefix from displayTitle; emptySlot always passes 0.
     */
    public final int slot;
    public final String accountId;
    public final String characterName;
    public final String className;
    public final int level;
    public final String roleLabel;
    public final boolean lead;
    public final FleetTone tone;
    public final int hpPercent;
    public final int mpPercent;
    public final boolean hasFoodBuff;
    public final int bagUsed;
    public final int bagCapacity;
    public final String rateText;
    public final String jobAndZoneText;
    public final String dailyQuestText;
    public final boolean empty;
    public final String displayTitle;
    public final String displayBagText;

    public OverviewMemberCard(
            int slot,
            String accountId,
            String characterName,
            String className,
            int level,
            String roleLabel,
            boolean lead,
            FleetTone tone,
            int hpPercent,
            int mpPercent,
            boolean hasFoodBuff,
            int bagUsed,
            int bagCapacity,
            String rateText,
            String jobAndZoneText,
            String dailyQuestText,
            boolean empty) {
        this.slot = slot;
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.characterName = Objects.requireNonNull(characterName, "characterName");
        this.className = Objects.requireNonNull(className, "className");
        this.level = Math.max(0, level);
        this.roleLabel = Objects.requireNonNull(roleLabel, "roleLabel");
        this.lead = lead;
        this.tone = Objects.requireNonNull(tone, "tone");
        this.hpPercent = Math.max(0, Math.min(100, hpPercent));
        this.mpPercent = Math.max(0, Math.min(100, mpPercent));
        this.hasFoodBuff = hasFoodBuff;
        // Capacity is fixed first because the bagUsed clamp depends on it; for example capacity 0
        // becomes 1, and a used count of 5 is then cut to 1.
        this.bagCapacity = Math.max(1, bagCapacity);
        this.bagUsed = Math.max(0, Math.min(this.bagCapacity, bagUsed));
        this.rateText = Objects.requireNonNull(rateText, "rateText");
        this.jobAndZoneText = Objects.requireNonNull(jobAndZoneText, "jobAndZoneText");
        this.dailyQuestText = Objects.requireNonNull(dailyQuestText, "dailyQuestText");
        this.empty = empty;

        // Example: slot 2, characterName "Abc" and level 35 give "#2 Abc · Lv.35"; a level of 0
        // drops the level suffix.
        String slotTag = this.slot > 0 ? "#" + this.slot + " " : "";
        this.displayTitle = slotTag + this.characterName + (this.level > 0 ? " · Lv." + this.level : "");
        this.displayBagText = "Túi " + this.bagUsed + "/" + this.bagCapacity;
    }

    /**
     * seatIndex is zero-based: the id keeps it, while the shown number adds one. For example
     * poolId "p1" and seat 0 give id "empty-p1-0" and name "Ô trống #1", and a null poolId uses
     * "P". Slot 0 and level 0 leave the title as the bare name, and capacity 42 gives "Túi 0/42".
     */
    public static OverviewMemberCard emptySlot(String poolId, int seatIndex) {
        int slotNum = seatIndex + 1;
        return new OverviewMemberCard(
                0,
                "empty-" + (poolId != null ? poolId : "P") + "-" + seatIndex,
                "Ô trống #" + slotNum,
                "—",
                0,
                "Chưa gán",
                false,
                FleetTone.IDLE,
                0,
                0,
                false,
                0,
                42,
                "—",
                "Bấm để mở Đội hình & gán nhân vật",
                "0/20",
                true);
    }
}
