/*
 * Pure decision and arithmetic helpers that take plain values and return a flag, a count, a delay
 * or a target point. They include a clock window for scheduled disconnects, countdown and idle
 * checks, an experience-percentage gate, skill point allocation and edge targets for leaving a
 * map. They also include gates that decide which automation may run while the host holds control.
 */
package s3;

/** Host-independent game policies. */
public final class UpkeepPolicies {
    private UpkeepPolicies() {
    }

    public static boolean shouldDisconnectForSchedule(int hour,
                                                      int minute,
                                                      int startHour,
                                                      int startMinute,
                                                      int endHour,
                                                      int endMinute) {
        // Within a single hour both minutes are inclusive, so 2:10–2:40 matches 2:40. If
        // startMinute exceeds endMinute, nothing matches.
        if (startHour == endHour) {
            return hour == startHour && minute >= startMinute && minute <= endMinute;
        }
        // The start minute is inclusive and the end minute exclusive. For 1:30–3:15, 1:30 and 3:14
        // match but 3:15 does not. When startHour is greater than endHour, the window runs across
        // midnight: 22:00–2:00 also matches 23:xx, 0:xx and 1:xx.
        return (hour == startHour && minute >= startMinute) ||
                (startHour < endHour ? hour > startHour && hour < endHour
                        : hour > startHour || hour < endHour) ||
                (hour == endHour && minute < endMinute);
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
        // A threshold of zero or less disables the check. With still since 1000, now 6000 and a
        // threshold of 5000, the result is true.
        return thresholdMs > 0L && now - stillSinceMs >= thresholdMs;
    }

    public static boolean shouldAutoJump(boolean enabled, boolean idleTimeoutReached, boolean dead) {
        return enabled && idleTimeoutReached && !dead;
    }

    public static boolean keepLevelShouldClose(boolean enabled, long expNumerator, long expDenominator) {
        // The percentage uses integer division: 980/1000 gives 98, which closes, while 979/1000
        // gives 97, which does not. The denominator check avoids dividing by zero.
        return enabled && expDenominator > 0L && (expNumerator * 100L / expDenominator) >= 98L;
    }

    public static boolean shouldUseTrackedItem(boolean hasItem, boolean effectActive) {
        return hasItem && !effectActive;
    }

    public static boolean shouldDropTrackedId(boolean hasItem) {
        return !hasItem;
    }

    /**
     * Counts points from currentPoint+1 up to maxPoint, stopping at the array end, at the first
     * point whose required level exceeds charLevel, or when availablePoints are used up. With
     * current 2, max 5, required {0,1,5,10,20,30}, level 12 and 5 available, point 3 (10) is
     * counted and point 4 (20) stops the loop, giving 1.
     */
    public static int allocatableSkillPoints(int currentPoint,
                                             int maxPoint,
                                             int[] requiredLevelByPoint,
                                             int charLevel,
                                             int availablePoints) {
        int spent = 0;
        for (int point = currentPoint + 1; point <= maxPoint && point < requiredLevelByPoint.length; point++) {
            if (requiredLevelByPoint[point] > charLevel || spent >= availablePoints) {
                break;
            }
            spent++;
        }
        return spent;
    }

    public static boolean splitPotentialEvenly(int pPoint) {
        return pPoint >= 100;
    }

    public static boolean shouldReturnForFood(boolean notMap138,
                                              boolean farmableMap,
                                              boolean useFoodLevel,
                                              boolean autoBuy,
                                              int foodLevel,
                                              int freeSlots,
                                              int stockAtLevel) {
        return notMap138 && farmableMap && useFoodLevel && autoBuy
                && foodLevel <= 50 && freeSlots > 1 && stockAtLevel == 0;
    }

    public static boolean hsxaBuffRefreshEligible(int remainSec, int refreshThresholdSec) {
        return remainSec <= refreshThresholdSec;
    }

    public static boolean skillPayableAtFullMp(int manaUse, int cMaxMP) {
        return manaUse <= cMaxMP;
    }

    /** Returns {targetX, targetY}, a point just outside the given bounds. */
    public static int[] headMapCorner(int minX,
                                      int minY,
                                      int maxX,
                                      int maxY,
                                      int mapWidth,
                                      int mapHeight) {
        int targetX = minX;
        int targetY = minY;
        // Bounds that touch the top or come within 24 px of the bottom target a point 36 below
        // them if they lie in the upper half. If they lie in the lower half, the target is 48
        // above maxY and 24 right of the center. Other bounds target 24 px beside the half they
        // sit in. Bounds that straddle the middle keep (minX, minY).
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

    public static int[] villageWaypointCorner(int minX,
                                              int minY,
                                              int maxX,
                                              int maxY,
                                              int mapWidth,
                                              int mapHeight) {
        int targetX = minX;
        int targetY = minY;
        // Same case choice as headMapCorner, with smaller offsets: 24 below, or 12 to the side.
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

    public static long villageChangeMapDelayMs(int nextMapSpeed) {
        // Works out to 10 ms per speed unit; speed 5 gives 50 ms.
        return 100L * nextMapSpeed / 10L;
    }

    public static boolean potionsMayRun(boolean autoActive, boolean hostHeld, int manualMode) {
        // While the host holds control, potions follow manualMode (anything but 2) and autoActive
        // is ignored.
        if (hostHeld) {
            return manualMode != 2;
        }
        return autoActive;
    }

    public static boolean choresMayRun(boolean autoActive, boolean hostHeld) {
        return autoActive && !hostHeld;
    }

    public static boolean autoJumpMayRun(boolean hostHeld) {
        return !hostHeld;
    }
}
