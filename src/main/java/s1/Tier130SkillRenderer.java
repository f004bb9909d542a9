/*
 * Keeps a bounded list of active skill cast events and draws their frames against a logical clock,
 * taking images from a shared cache. Combat events enter through acceptCombatEvent. Clock updates
 * advance the logical clock and drop finished events. paintCast and paintFront then draw each live
 * event's phases at its elapsed time. Methods that touch the event list or the clock are
 * synchronized on the class. Map resets and disconnects clear events, cache and clock, and a
 * resume request clears events at the next clock update.
 */
package s1;

import java.util.Vector;

import s1.javax.microedition.lcdui.Image;

/**
 * Event-driven owner of skill visuals. Render order is caster aura,
 * target strike, burst and spirit above.
 */
public final class Tier130SkillRenderer {
    /**
     * A wall-clock step larger than this drops every active event, but the logical clock still
     * advances by the full step.
     */
    private static final long LARGE_FORWARD_JUMP_MS = 5000L;

    private static final Vector events = new Vector();
    private static final Tier130SkillCache cache = new Tier130SkillCache();
    private static long lastWallClock;
    /**
     * Advanced only by non-negative wall deltas; event start times and elapsed times are measured
     * on it.
     */
    private static long logicalClock;
    private static boolean clockInitialized;
    private static boolean resumeRequested;

    private Tier130SkillRenderer() {
    }

    public static boolean isTier130Id(int id) {
        return Tier130SkillCache.isReservedId(id);
    }

    public static boolean acceptSmallImage(int id, byte[] rawImage) {
        // acceptSmallImage, getImage and preloadInstalled call the cache without taking this
        // class's lock.
        return cache.acceptPush(id, rawImage);
    }

    /**
     * Returns the cached image for the given id at the given zoom.
     */
    public static s1.javax.microedition.lcdui.Image getImage(int id, int zoom) {
        return cache.get(id, zoom);
    }

    /**
     * Preloads the installed skill frames for the given zoom into the cache.
     */
    public static boolean preloadInstalled(int zoom) {
        return cache.preloadInstalled(zoom);
    }

    public static synchronized boolean drawAsset(mGraphics g, int id,
                                                 int x, int y,
                                                 int trans, int anchor) {
        // Returns false when the id is unknown or its image is not cached yet. The x and y values
        // are logical coordinates multiplied by the clamped zoom.
        if (g == null || g.canvas == null || !Tier130SkillCache.isKnownId(id)) {
            return false;
        }
        int zoom = mGraphics.zoomLevel;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        s1.javax.microedition.lcdui.Image image = cache.get(id, zoom);
        if (image == null) {
            return false;
        }
        g.canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                trans, x * zoom, y * zoom, anchor);
        return true;
    }

    public static synchronized void acceptCombatEvent(int casterId, int skillId,
                                                      int casterX, int casterY,
                                                      int direction,
                                                      int[] mobIds, int[] mobX, int[] mobY,
                                                      int[] charIds, int[] charX, int[] charY) {
        if (!Tier130SkillTimeline.isSkill(skillId)) {
            return;
        }
        // Advancing the clock first expires finished events and gives the new event a current
        // start time.
        touchClock(System.currentTimeMillis());
        int zoom = mGraphics.zoomLevel;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        cache.prefetchFrames(skillId, zoom);
        Tier130SkillEvent event = new Tier130SkillEvent(casterId, skillId,
                casterX, casterY, direction, mobIds, mobX, mobY,
                charIds, charX, charY, logicalClock);
        // When MAX_INSTANCES events exist, the oldest are removed first, so the newest cast always
        // gets a slot.
        while (events.size() >= Tier130SkillTimeline.MAX_INSTANCES) {
            events.removeElementAt(0);
        }
        events.addElement(event);
    }

    public static synchronized void updateClock() {
        touchClock(System.currentTimeMillis());
        cache.tick();
    }

    public static synchronized void updateClockAt(long now) {
        touchClock(now);
        cache.tick();
    }

    public static synchronized void paintCast(mGraphics g) {
        if (g == null || g.canvas == null) {
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            // Events not yet started or past their skill's total duration are skipped here, not
            // removed; only touchClock removes them.
            long local = logicalClock - event.startedAt;
            if (local < 0L
                    || local >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                continue;
            }
            // The cast frame is anchored 21 units above the caster's ground point.
            drawPhase(g, event, Tier130SkillTimeline.PHASE_CAST,
                    local, event.casterX,
                    Tier130SkillTimeline.casterY(event.casterX, event.casterY));
        }
    }

    public static synchronized void paintFront(mGraphics g) {
        if (g == null || g.canvas == null) {
            return;
        }
        // The layer count runs across all events, so one paint draws at most MAX_TARGET_LAYERS
        // target groups in total, oldest events first.
        int layers = 0;
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            long local = logicalClock - event.startedAt;
            if (local < 0L
                    || local >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                continue;
            }
            int targets = event.targetCount();
            if (targets > Tier130SkillTimeline.MAX_TARGET_LAYERS) {
                targets = Tier130SkillTimeline.MAX_TARGET_LAYERS;
            }
            for (int t = 0; t < targets && layers < Tier130SkillTimeline.MAX_TARGET_LAYERS;
                    t++, layers++) {
                int tx = event.targetX(t);
                int ty = event.targetY(t);
                int handX = Tier130SkillTimeline.handX(event.casterX,
                        event.casterY, event.direction);
                int handY = Tier130SkillTimeline.handY(event.casterX,
                        event.casterY);
                // The strike moves from the caster's hand to the target's body, timed from the
                // start of the strike phase. drawPhase draws nothing outside that phase.
                drawPhase(g, event, Tier130SkillTimeline.PHASE_STRIKE,
                        local,
                        Tier130SkillTimeline.travel(event.skillId, handX,
                                Tier130SkillTimeline.bodyX(tx, ty),
                                local - Tier130SkillTimeline.phaseStart(
                                        event.skillId,
                                        Tier130SkillTimeline.PHASE_STRIKE)),
                        Tier130SkillTimeline.travel(event.skillId, handY,
                                Tier130SkillTimeline.bodyY(tx, ty),
                                local - Tier130SkillTimeline.phaseStart(
                                        event.skillId,
                                        Tier130SkillTimeline.PHASE_STRIKE)));
                // Burst and spirit are drawn at the target's own point, each only while its phase
                // has a frame.
                drawPhase(g, event, Tier130SkillTimeline.PHASE_BURST,
                        local, Tier130SkillTimeline.impactX(tx, ty),
                        Tier130SkillTimeline.impactY(tx, ty));
                drawPhase(g, event, Tier130SkillTimeline.PHASE_SPIRIT,
                        local, Tier130SkillTimeline.impactX(tx, ty),
                        Tier130SkillTimeline.impactY(tx, ty));
            }
        }
    }

    /**
     * resetMap and onDisconnect do the same full reset, including the image cache. The next clock
     * update then restarts the clock from wall time.
     */
    public static synchronized void resetMap() {
        clearState();
    }

    public static synchronized void onDisconnect() {
        clearState();
    }

    /**
     * Only sets a flag; touchClock clears the events and rebases the clock on its next call.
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
                                     int phase, long local,
                                     int anchorX, int anchorY) {
        // The frame is a row index into the shared skill data tables, negative when the phase has
        // no frame at this elapsed time.
        int frame = Tier130SkillTimeline.frameForPhase(event.skillId, phase, local);
        if (frame < 0) {
            return false;
        }
        // Zoom is clamped to 1..4 because the pivot tables are indexed by zoom - 1.
        int zoom = mGraphics.zoomLevel;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        int id = Tier130SkillData.FRAME_IDS[frame];
        s1.javax.microedition.lcdui.Image image = cache.get(id, zoom);
        if (image == null) {
            return false;
        }
        int w = image.getWidth();
        int pivotX = Tier130SkillTimeline.pivotPixels(
                Tier130SkillData.PIVOT_X_MILLI[frame][zoom - 1]);
        int pivotY = Tier130SkillTimeline.pivotPixels(
                Tier130SkillData.PIVOT_Y_MILLI[frame][zoom - 1]);
        pivotX = Tier130SkillTimeline.mirroredPivot(w, pivotX, event.direction);
        // Example: anchorX 100 at zoom 2 with pivot 12400 milli gives a 12-pixel pivot and x 188.
        // Facing left with a 40-pixel-wide image, the pivot becomes 28 and x becomes 172.
        int x = anchorX * zoom - pivotX;
        int y = anchorY * zoom - pivotY;
        // 2 mirrors horizontally; anchor 20 is top-left
        int trans = event.direction < 0 ? 2 : 0;
        g.canvas.drawRegion(image, 0, 0, w, image.getHeight(), trans,
                x, y, 20);
        return true;
    }

    private static void touchClock(long wall) {
        // A pending resume reset drops all events and restarts both clocks at the current wall
        // time, without advancing by the gap.
        if (resumeRequested) {
            resumeRequested = false;
            events.removeAllElements();
            lastWallClock = wall;
            logicalClock = wall;
            clockInitialized = true;
            return;
        }
        // The first update after startup or clearState only records the wall time, so the first
        // delta is not measured from zero.
        if (!clockInitialized) {
            lastWallClock = wall;
            logicalClock = wall;
            clockInitialized = true;
            return;
        }
        // A wall clock that moved backwards gives delta 0, so logicalClock never decreases.
        long delta = Tier130SkillTimeline.safeDelta(wall, lastWallClock);
        lastWallClock = wall;
        if (delta > LARGE_FORWARD_JUMP_MS) {
            events.removeAllElements();
        }
        logicalClock += delta;
        // Removing from the end keeps indices not yet visited stable. An event expires once its
        // elapsed time reaches its skill's total duration.
        for (int i = events.size() - 1; i >= 0; i--) {
            Tier130SkillEvent event =
                    (Tier130SkillEvent) events.elementAt(i);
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
        lastWallClock = 0L;
        logicalClock = 0L;
        resumeRequested = false;
    }
}
