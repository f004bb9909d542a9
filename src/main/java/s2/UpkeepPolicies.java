/*
 * Holds pure decision helpers for the upkeep loop: a time-window check, countdowns, idle
 * detection, skill-point and food rules, permission gates, and walk targets near map edges. None
 * of them keeps state. Callers pass current values in and act on the returned boolean, count or
 * coordinate pair.
 */
package s2;

public final class UpkeepPolicies {

    private UpkeepPolicies() {
    }

    /**
     * A same-hour window includes endMinute, so 3:10 to 3:20 matches minute 20. A multi-hour
     * window excludes endMinute. When resumeHour is below disconnectHour the window runs across
     * midnight.
     */
    public static boolean shouldDisconnectForSchedule(int hour, int minute, int disconnectHour, int startMinute,
            int resumeHour, int endMinute) {
        // With equal hours, an endMinute below startMinute matches no minute at all.
        if (disconnectHour == resumeHour) {
            return hour == disconnectHour && minute >= startMinute && minute <= endMinute;
        }
        // Cross-midnight example with disconnect 23:50 and resume 1:10: 23:55 hits the first
        // clause, 0:30 the middle one (hour < 1), 1:05 the last, and 1:10 none.
        return (hour == disconnectHour && minute >= startMinute)
                || (disconnectHour < resumeHour ? hour > disconnectHour && hour < resumeHour
                        : hour > disconnectHour || hour < resumeHour)
                || (hour == resumeHour && minute < endMinute);
    }

    public static long decrementRemaining(long remainingMs, long deltaMs) {
        return remainingMs - deltaMs;
    }

    public static boolean countdownExpired(long remainingMs) {
        return remainingMs <= 0;
    }

    public static boolean samePosition(int currentX, int currentY, int previousX, int previousY) {
        return currentX == previousX && currentY == previousY;
    }

    public static boolean idleTimeoutReached(long lastMoveTime, long nowMs, long thresholdMs) {
        // A threshold of zero or less turns the idle check off.
        return thresholdMs > 0 && nowMs - lastMoveTime >= thresholdMs;
    }

    public static boolean shouldAutoJump(boolean autoJumpOnFullPower, boolean idleTimeoutReached, boolean isDie) {
        return autoJumpOnFullPower && idleTimeoutReached && !isDie;
    }

    public static boolean keepLevelShouldClose(boolean keepLevel, long currentExp, long maxExp) {
        // The percent is truncated: 979 of 1000 gives 97 and does not close, while 980 gives 98. A
        // maxExp of 0 or less returns false before any division.
        return keepLevel && maxExp > 0 && currentExp * 100L / maxExp >= 98L;
    }

    public static boolean shouldUseTrackedItem(boolean hasItem, boolean effectActive) {
        return hasItem && !effectActive;
    }

    public static boolean shouldDropTrackedId(boolean hasItem) {
        return !hasItem;
    }

    public static int allocatableSkillPoints(int currentPoint, int maxPoint, int[] requiredLevelByPoint, int charLevel,
            int availablePoints) {
        // Counts consecutive points upward from currentPoint+1. It stops at the first point whose
        // required level exceeds charLevel, at maxPoint, at the end of the table, or once
        // availablePoints are used. Example: current 2, max 5, levels at indexes 3..5 of 10, 20
        // and 40, charLevel 25 and 5 available gives 2.
        int used = 0;
        for (int i = currentPoint + 1; i <= maxPoint && i < requiredLevelByPoint.length; i++) {
            if (requiredLevelByPoint[i] <= charLevel && used < availablePoints) {
                used++;
            } else {
                break;
            }
        }
        return used;
    }

    public static boolean splitPotentialEvenly(int pPotential) {
        // 100 or more potential points means they are split evenly.
        return pPotential >= 100;
    }

    public static boolean shouldReturnForFood(boolean notMap138, boolean farmableMap,
            boolean useFoodLevel, boolean autoBuy, int foodPercent, int bagFreeSlots, int foodStoreQuantity) {
        // Every flag must hold, food must be at or below half, more than one bag slot must be free
        // and the food store must be empty.
        return notMap138 && farmableMap && useFoodLevel && autoBuy
                && foodPercent <= 50
                && bagFreeSlots > 1
                && foodStoreQuantity == 0;
    }

    public static boolean hsxaBuffRefreshEligible(int remainSeconds, int refreshLeadSeconds) {
        return remainSeconds <= refreshLeadSeconds;
    }

    public static boolean skillPayableAtFullMp(int manaUse, int cMaxMP) {
        return manaUse <= cMaxMP;
    }

    public static int[] headMapCorner(int x0, int y0, int x1, int y1, int mapWidth, int mapHeight) {
        int targetX = x0;
        int targetY = y0;
        // A rectangle touching the top, or within 24 of the bottom, gets a target 36 below y1 when
        // it lies in the top half, or 48 above y1 and 24 right of centre when it lies in the
        // bottom half. Example: height 480 with x 200..260 and y 0..100 gives (230, 136).
        if (y0 == 0 || y1 >= mapHeight - 24) {
            if (y1 <= mapHeight / 2) {
                targetX = (x1 + x0) / 2;
                targetY = y1 + 36;
            } else if (y0 >= mapHeight / 2) {
                targetX = (x1 + x0) / 2 + 24;
                targetY = y1 - 48;
            }
        } else if (x1 <= mapWidth / 2) {
            targetX = x1 + 24;
            targetY = y1;
        } else if (x0 >= mapWidth / 2) {
            targetX = x0 - 24;
            targetY = y1;
        }
        return new int[] { targetX, targetY };
    }

    public static int[] villageWaypointCorner(int x0, int y0, int x1, int y1, int mapWidth, int mapHeight) {
        int targetX = x0;
        int targetY = y0;
        // The rules are the same as in headMapCorner, with smaller offsets: 24 below instead of
        // 36, and 12 instead of 24 sideways.
        if (y0 == 0 || y1 >= mapHeight - 24) {
            if (y1 <= mapHeight / 2) {
                targetX = (x1 + x0) / 2;
                targetY = y1 + 24;
            } else if (y0 >= mapHeight / 2) {
                targetX = (x1 + x0) / 2 + 24;
                targetY = y1 - 48;
            }
        } else if (x1 <= mapWidth / 2) {
            targetX = x1 + 12;
            targetY = y1;
        } else if (x0 >= mapWidth / 2) {
            targetX = x0 - 12;
            targetY = y1;
        }
        return new int[] { targetX, targetY };
    }

    public static long villageChangeMapDelayMs(int changeMapSpeed) {
        // Multiplying first keeps the whole result, 10 ms per unit: speed 15 gives 150 ms.
        return 100L * changeMapSpeed / 10L;
    }

    public static boolean potionsMayRun(boolean autoActive, boolean hostHeld, int manualMode) {
        // While the host holds control, potions still run unless manualMode is 2; otherwise they
        // follow autoActive.
        if (hostHeld) {
            return manualMode != 2;
        }
        return autoActive;
    }

    public static boolean choresMayRun(boolean autoActive, boolean hostHeld) {
        // Chores stop entirely while the host holds control, unlike potions.
        return autoActive && !hostHeld;
    }

    public static boolean autoJumpMayRun(boolean hostHeld) {
        return !hostHeld;
    }
}
