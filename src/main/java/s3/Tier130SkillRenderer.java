/*
 * Tracks active skill casts and paints their effect frames from one shared image cache, with every
 * public entry point synchronized on the class. acceptCombatEvent stamps each event with a logical
 * clock. updateClock and updateClockAt advance that clock, expire finished events and tick the
 * cache. paintCast and paintFront draw each event's phases from its elapsed time. The logical
 * clock follows wall time but ignores backward steps. A forward jump of more than five seconds, or
 * a requested resume, drops all events. resetMap and onDisconnect clear the events, the cache and
 * the clock together.
 */
package s3;

import java.util.Vector;

import s3.javax.microedition.lcdui.Image;

public final class Tier130SkillRenderer {
    /**
     * A wall-clock step larger than this many milliseconds between two updates discards every
     * active event.
     */
    private static final long LARGE_FORWARD_JUMP_MS = 5000L;

    private static final Vector events = new Vector();
    private static final Tier130SkillCache cache = new Tier130SkillCache();
    /**
     * Wall time seen at the last touchClock; the next delta is measured from it.
     */
    private static long lastWallClock;
    /**
     * Timeline in milliseconds that never decreases; event start times and elapsed times are
     * measured on it.
     */
    private static long logicalClock;
    /**
     * False until the first touchClock, which sets both clocks to wall time without computing a
     * delta.
     */
    private static boolean clockInitialized;
    /**
     * One-shot flag that the next touchClock consumes.
     */
    private static boolean resumeRequested;

    private Tier130SkillRenderer() {
    }

    public static boolean isTier130Id(int id) {
        return Tier130SkillCache.isReservedId(id);
    }

    public static boolean acceptSmallImage(int id, byte[] bytes) {
        return cache.acceptPush(id, bytes);
    }

    public static Image getImage(int id, int zoom) {
        return cache.get(id, zoom);
    }

    public static boolean preloadInstalled(int zoom) {
        return cache.preloadInstalled(zoom);
    }

    /**
     * Returns false when there is no target graphics, the id is unknown, or the image is not
     * cached yet, so the caller can fall back to other drawing. Screen coordinates are multiplied
     * by the zoom.
     */
    public static synchronized boolean drawAsset(mGraphics g, int id,
            int screenX, int screenY, int transform, int anchor) {
        if (g == null || g.a == null || !Tier130SkillCache.isKnownId(id)) {
            return false;
        }
        // Zoom is clamped to 1..4, the range the cache and the per-zoom pivot tables are indexed
        // by.
        int zoom = mGraphics.b;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > 4) {
            zoom = 4;
        }
        Image image = cache.get(id, zoom);
        if (image == null) {
            return false;
        }
        g.a.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                transform, screenX * zoom, screenY * zoom, anchor);
        return true;
    }

    public static synchronized void acceptCombatEvent(int casterId, int skillId,
            int casterX, int casterY, int direction, int[] mobIds, int[] mobX,
            int[] mobY, int[] charIds, int[] charX, int[] charY) {
        // Skills outside the class skill table are ignored.
        if (!Tier130SkillTimeline.isSkill(skillId)) {
            return;
        }
        // The clock advances before stamping, so startedAt is the current logical time and expired
        // events are already pruned.
        touchClock(System.currentTimeMillis());
        int zoom = mGraphics.b;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > 4) {
            zoom = 4;
        }
        // Frames are requested now so their decoding can begin before the first paint.
        cache.prefetchFrames(skillId, zoom);
        Tier130SkillEvent event = new Tier130SkillEvent(casterId, skillId,
                casterX, casterY, direction, mobIds, mobX, mobY,
                charIds, charX, charY, logicalClock);
        // When 16 events are active the oldest are dropped, so the new event is always admitted.
        while (events.size() >= Tier130SkillTimeline.MAX_INSTANCES) {
            events.removeElementAt(0);
        }
        events.addElement(event);
    }

    public static synchronized void updateClock() {
        touchClock(System.currentTimeMillis());
        cache.tick();
    }

    public static synchronized void updateClockAt(long wallClockMs) {
        touchClock(wallClockMs);
        cache.tick();
    }

    public static synchronized void paintCast(mGraphics g) {
        if (g == null || g.a == null) {
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            // localStart is the number of milliseconds since the cast. Events that have not
            // started yet or have already finished are skipped, because a paint can run before
            // touchClock prunes them.
            long localStart = logicalClock - event.startedAt;
            if (localStart < 0 || localStart >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                continue;
            }
            // The cast phase is drawn 21 units above the caster's position.
            int casterZ = Tier130SkillTimeline.casterY(event.casterX, event.casterY);
            drawPhase(g, event, Tier130SkillTimeline.PHASE_CAST, localStart,
                    event.casterX, casterZ);
        }
    }

    public static synchronized void paintFront(mGraphics g) {
        if (g == null || g.a == null) {
            return;
        }
        // totalLayers counts targets across all events, so one paint draws at most
        // MAX_TARGET_LAYERS (16) targets in total, and later events get nothing once that budget
        // is spent.
        int totalLayers = 0;
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            long localStart = logicalClock - event.startedAt;
            if (localStart < 0 || localStart >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                continue;
            }
            int count = event.targetCount();
            if (count > Tier130SkillTimeline.MAX_TARGET_LAYERS) {
                count = Tier130SkillTimeline.MAX_TARGET_LAYERS;
            }
            for (int t = 0; t < count && totalLayers < Tier130SkillTimeline.MAX_TARGET_LAYERS; t++, totalLayers++) {
                int targetX = event.targetX(t);
                int targetY = event.targetY(t);
                // The projectile is interpolated from the caster's hand to the target's body,
                // using the time since the strike phase began. Before the strike starts, that time
                // is negative and travel returns the hand position.
                int projectileX = Tier130SkillTimeline.travel(
                        event.skillId,
                        Tier130SkillTimeline.handX(event.casterX, event.casterY, event.direction),
                        Tier130SkillTimeline.bodyX(targetX, targetY),
                        localStart - Tier130SkillTimeline.phaseStart(event.skillId, Tier130SkillTimeline.PHASE_STRIKE));
                int projectileY = Tier130SkillTimeline.travel(
                        event.skillId,
                        Tier130SkillTimeline.handY(event.casterX, event.casterY),
                        Tier130SkillTimeline.bodyY(targetX, targetY),
                        localStart - Tier130SkillTimeline.phaseStart(event.skillId, Tier130SkillTimeline.PHASE_STRIKE));
                // For each target, the strike is drawn at the projectile and the burst and spirit
                // at the impact point. Each drawPhase draws only if its phase has a frame at
                // localStart.
                drawPhase(g, event, Tier130SkillTimeline.PHASE_STRIKE, localStart,
                        projectileX, projectileY);
                drawPhase(g, event, Tier130SkillTimeline.PHASE_BURST, localStart,
                        Tier130SkillTimeline.impactX(targetX, targetY),
                        Tier130SkillTimeline.impactY(targetX, targetY));
                drawPhase(g, event, Tier130SkillTimeline.PHASE_SPIRIT, localStart,
                        Tier130SkillTimeline.impactX(targetX, targetY),
                        Tier130SkillTimeline.impactY(targetX, targetY));
            }
        }
    }

    public static synchronized void resetMap() {
        clearState();
    }

    public static synchronized void onDisconnect() {
        clearState();
    }

    /**
     * The reset is deferred: the next clock update clears the events and restarts the clock.
     */
    public static synchronized void requestResumeReset() {
        resumeRequested = true;
    }

    public static synchronized int activeInstanceCount() {
        return events.size();
    }

    public static synchronized Tier130SkillCache cacheForTest() {
        return cache;
    }

    public static synchronized long logicalClockForTest() {
        return logicalClock;
    }

    private static boolean drawPhase(mGraphics g, Tier130SkillEvent event,
            int phase, long localStart, int worldX, int worldY) {
        // Returns a row index into the Tier130SkillData tables, or -1 when the phase is not active
        // at this time.
        int frame = Tier130SkillTimeline.frameForPhase(
                event.skillId, phase, localStart);
        if (frame < 0) {
            return false;
        }
        int zoom = mGraphics.b;
        if (zoom < 1) {
            zoom = 1;
        } else if (zoom > 4) {
            zoom = 4;
        }
        int id = Tier130SkillData.FRAME_IDS[frame];
        Image image = cache.get(id, zoom);
        if (image == null) {
            return false;
        }
        int width = image.getWidth();
        // Pivots are stored in thousandths of a pixel for each zoom and are rounded here. For a
        // left-facing effect they are mirrored: width 40 with pivot 10 gives 30.
        int pivotX = Tier130SkillTimeline.pivotPixels(
                Tier130SkillData.PIVOT_X_MILLI[frame][zoom - 1]);
        int pivotY = Tier130SkillTimeline.pivotPixels(
                Tier130SkillData.PIVOT_Y_MILLI[frame][zoom - 1]);
        pivotX = Tier130SkillTimeline.mirroredPivot(
                width, pivotX, event.direction);
        // For example, worldX 100 at zoom 2 with pivot 30 gives drawX 170.
        int drawX = worldX * zoom - pivotX;
        int drawY = worldY * zoom - pivotY;
        // 2 mirrors horizontally; anchor 20 is top-left
        int transform = event.direction < 0 ? 2 : 0;
        g.a.drawRegion(image, 0, 0, width, image.getHeight(),
                transform, drawX, drawY, 20);
        return true;
    }

    private static void touchClock(long wallClockMs) {
        // A pending resume drops all events and sets both clocks to the current wall time.
        if (resumeRequested) {
            resumeRequested = false;
            events.removeAllElements();
            lastWallClock = wallClockMs;
            logicalClock = wallClockMs;
            clockInitialized = true;
            return;
        }
        if (!clockInitialized) {
            logicalClock = wallClockMs;
            lastWallClock = wallClockMs;
            clockInitialized = true;
            return;
        }
        // A backward wall-clock step gives a delta of zero, so the logical clock never decreases.
        long delta = Tier130SkillTimeline.safeDelta(
                wallClockMs, lastWallClock);
        lastWallClock = wallClockMs;
        // Events are cleared, but the clock still advances by the full delta.
        if (delta > LARGE_FORWARD_JUMP_MS) {
            events.removeAllElements();
        }
        logicalClock += delta;
        // Iterates backwards so removals do not skip any element.
        for (int i = events.size() - 1; i >= 0; i--) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            if (logicalClock - event.startedAt
                    >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                events.removeElementAt(i);
            }
        }
    }

    private static void clearState() {
        events.removeAllElements();
        cache.clear();
        clockInitialized = false;
        lastWallClock = 0;
        logicalClock = 0;
        resumeRequested = false;
    }
}
