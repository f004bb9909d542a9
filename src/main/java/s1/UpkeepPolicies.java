package s1;

/**
 * Pure, dependency-free policy helpers so their rules can be unit tested in isolation.
 */
public final class UpkeepPolicies {
    private UpkeepPolicies() {}

    /**
     * True inside the window from v:w to x:y. The start minute is inclusive, the end minute
     * exclusive (the timed login logs in then). Example: v=1, w=30, x=3, y=15 gives true from 1:30
     * through 3:14 and false at 3:15.
     */
    public static boolean shouldDisconnectForSchedule(int hour, int minute, int v, int w, int x, int y) {
        if (v == x) {
            return hour == v && minute >= w && minute < y;
        }
        return (hour == v && minute >= w)
                || (v < x ? hour > v && hour < x : hour > v || hour < x)
                || (hour == x && minute < y);
    }

    public static long decrementRemaining(long remainingMs, long elapsedMs) {
        return remainingMs - elapsedMs;
    }

    public static boolean countdownExpired(long remainingMs) {
        return remainingMs <= 0L;
    }

    public static boolean samePosition(int x1, int y1, int x2, int y2) {
        return x1 == x2 && y1 == y2;
    }

    public static boolean idleTimeoutReached(long stillSinceMs, long now, long thresholdMs) {
        // A threshold of zero or less disables the timeout.
        return thresholdMs > 0L && (now - stillSinceMs) >= thresholdMs;
    }

    public static boolean shouldAutoJump(boolean enabled, boolean idleTimeoutReached, boolean dead) {
        return enabled && idleTimeoutReached && !dead;
    }

    /** True when enabled and the exp ratio has reached at least 98%. */
    public static boolean keepLevelShouldClose(boolean enabled, long expNumerator, long expDenominator) {
        // Integer division truncates, so 979 of 1000 gives 97 and does not close. A zero
        // denominator returns false.
        return enabled && expDenominator > 0L
                && (expNumerator * 100L / expDenominator) >= 98L;
    }

    /** Buff item is "use" only when the item set contains the id AND the effect is not already active. */
    public static boolean shouldUseTrackedItem(boolean hasItem, boolean effectActive) {
        return hasItem && !effectActive;
    }

    public static boolean shouldDropTrackedId(boolean hasItem) {
        return !hasItem;
    }

    /**
     * Counts consecutive points from currentPoint + 1 and stops at the first level requirement not
     * met, at maxPoint, at the array end, or when availablePoints are used. Example: current 2,
     * max 5, levels 10, 12, 20 at points 3, 4, 5, character level 15 gives 2.
     */
    public static int allocatableSkillPoints(int currentPoint, int maxPoint, int[] requiredLevelByPoint,
            int charLevel, int availablePoints) {
        int spent = 0;
        int point = currentPoint + 1;
        while (point <= maxPoint && point < requiredLevelByPoint.length
                && requiredLevelByPoint[point] <= charLevel && spent < availablePoints) {
            spent++;
            point++;
        }
        return spent;
    }

    public static boolean splitPotentialEvenly(int pPoint) {
        return pPoint >= 100;
    }

    public static boolean shouldReturnForFood(boolean notMap138, boolean farmableMap, boolean useFoodLevel,
            boolean autoBuy, int foodLevel, int freeSlots, int stockAtLevel) {
        // Only a level the food shop sells sends the character back (FoodRestockPolicy.shouldReturnToBuy):
        // not 0, the level of a profile that sets none.
        return notMap138 && farmableMap && useFoodLevel && autoBuy
                && FoodRestockPolicy.shopIndexForLevel(foodLevel) >= 0 && freeSlots > 1 && stockAtLevel == 0;
    }

    public static boolean hsxaBuffRefreshEligible(int remainSec, int refreshThresholdSec) {
        return remainSec <= refreshThresholdSec;
    }

    public static boolean skillPayableAtFullMp(int manaUse, int cMaxMP) {
        return manaUse <= cMaxMP;
    }

    /** @return {x, y} of the corner waypoint; {minX, minY} when no corner rule applies. */
    public static int[] headMapCorner(int minX, int minY, int maxX, int maxY, int mapWidth, int mapHeight) {
        int targetX = minX;
        int targetY = minY;
        // A region touching the top or within 24 px of the bottom gets a point below it (upper
        // half) or above it (lower half). Otherwise the point is beside it, facing the map centre.
        if (minY == 0 || maxY >= mapHeight - 24) {
            if (maxY <= mapHeight / 2) {
                targetX = (maxX + minX) / 2;
                targetY = maxY + 36;
            } else if (minY >= mapHeight / 2) {
                targetX = (maxX + minX) / 2 + 24;
                targetY = maxY - 48;
            }
        } else if (maxX <= mapWidth / 2) {
            targetX = maxX + 24;
            targetY = maxY;
        } else if (minX >= mapWidth / 2) {
            targetX = minX - 24;
            targetY = maxY;
        }
        return new int[] {targetX, targetY};
    }

    /** Candidate village waypoint; {minX, minY} when no corner rule applies. */
    public static int[] villageWaypointCorner(int minX, int minY, int maxX, int maxY, int mapWidth, int mapHeight) {
        int targetX = minX;
        int targetY = minY;
        // Same rules as headMapCorner but with smaller offsets: 24 below and 12 to the side.
        if (minY == 0 || maxY >= mapHeight - 24) {
            if (maxY <= mapHeight / 2) {
                targetX = (maxX + minX) / 2;
                targetY = maxY + 24;
            } else if (minY >= mapHeight / 2) {
                targetX = (maxX + minX) / 2 + 24;
                targetY = maxY - 48;
            }
        } else if (maxX <= mapWidth / 2) {
            targetX = maxX + 12;
            targetY = maxY;
        } else if (minX >= mapWidth / 2) {
            targetX = minX - 12;
            targetY = maxY;
        }
        return new int[] {targetX, targetY};
    }

    /** Village map-change delay ({@code 100*speed/10} ms). */
    public static long villageChangeMapDelayMs(int nextMapSpeed) {
        // This equals 10 ms per unit; speed 25 gives 250 ms.
        return (100L * nextMapSpeed) / 10L;
    }

    public static boolean potionsMayRun(boolean autoActive, boolean hostHeld, int manualMode) {
        // While the host holds, potions follow manualMode, and any value but 2 allows them;
        // otherwise autoActive decides.
        return hostHeld ? manualMode != 2 : autoActive;
    }

    public static boolean choresMayRun(boolean autoActive, boolean hostHeld) {
        return autoActive && !hostHeld;
    }

    public static boolean autoJumpMayRun(boolean hostHeld) {
        return !hostHeld;
    }
}
