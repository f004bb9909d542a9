/*
 * Turns combat events into timed skill animation draws. acceptCombatEvent stamps each event with a
 * logical clock. updateClock and updateClockAt advance that clock and drop events whose skill
 * duration has passed. paintCast and paintFront ask the timeline for each live event's frame per
 * phase and draw the cached image. All state is static, and every public method that touches the
 * events or clock is synchronized on the class. The logical clock only moves forward, and a
 * forward step over 5 seconds drops all live events.
 */
package s2;

import java.util.Vector;

import s2.javax.microedition.lcdui.Image;

public final class Tier130SkillRenderer {
    /**
     * A wall-clock gap above this is treated as a pause, so live events are dropped instead of
     * being fast-forwarded.
     */
    private static final long LARGE_FORWARD_JUMP_MS = 5000L;

    /**
     * Live events in arrival order, oldest first, held to at most MAX_INSTANCES.
     */
    private static final Vector events = new Vector();
    private static final Tier130SkillCache cache = new Tier130SkillCache();
    private static long lastWallClock;
    /**
     * Time base for event ages. It grows by clamped wall-clock deltas, so it may drift from wall
     * time after a backward clock step.
     */
    private static long logicalClock;
    private static boolean clockInitialized;
    private static boolean resumeRequested;

    private Tier130SkillRenderer() {}

    public static boolean isTier130Id(int logicalSkillId) {
        return Tier130SkillCache.isReservedId(logicalSkillId);
    }

    public static boolean acceptSmallImage(int imageId, byte[] bytes) {
        return cache.acceptPush(imageId, bytes);
    }

    public static Image getImage(int imageId, int zoom) {
        return cache.get(imageId, zoom);
    }

    public static boolean preloadInstalled(int zoom) {
        return cache.preloadInstalled(zoom);
    }

    /**
     * Draws one cached asset at world coordinates scaled by the zoom, clamped to 1..4. For
     * example, at zoom 2 the point (10,5) lands at (20,10). It returns false without drawing for
     * an unknown id, a missing canvas, or an image not yet in the cache.
     */
    public static synchronized boolean drawAsset(mGraphics g, int assetId,
                                                 int x, int y, int transform, int anchor) {
        if (g == null || g.canvas == null || !Tier130SkillCache.isKnownId(assetId)) return false;
        int zoom = mGraphics.zoom;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        Image image = cache.get(assetId, zoom);
        if (image == null) return false;
        g.canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                transform, x * zoom, y * zoom, anchor);
        return true;
    }

    public static synchronized void acceptCombatEvent(int casterId, int logicalSkillId,
                                                      int casterX, int casterY, int direction,
                                                      int[] mobIds, int[] mobX, int[] mobY,
                                                      int[] charIds, int[] charX, int[] charY) {
        // Events for skills not in CLASS_SKILL_IDS are ignored before the clock or cache is
        // touched.
        if (!Tier130SkillTimeline.isSkill(logicalSkillId)) return;
        // Advancing first makes the start stamp current. It also prunes expired events before the
        // cap check below.
        touchClock(System.currentTimeMillis());
        int zoom = mGraphics.zoom;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        // Asks for the skill's frames at the current zoom now, so decoding can start before the
        // phases need them.
        cache.prefetchFrames(logicalSkillId, zoom);
        Tier130SkillEvent event = new Tier130SkillEvent(casterId, logicalSkillId, casterX, casterY,
                direction, mobIds, mobX, mobY, charIds, charX, charY, logicalClock);
        // Evicts the oldest events until there is room, so a 17th live cast pushes out the first.
        while (events.size() >= Tier130SkillTimeline.MAX_INSTANCES) {
            events.removeElementAt(0);
        }
        events.addElement(event);
    }

    public static synchronized void updateClock() {
        touchClock(System.currentTimeMillis());
        cache.tick();
    }

    /**
     * Same as updateClock, but takes the wall time from the caller.
     */
    public static synchronized void updateClockAt(long wallClockMs) {
        touchClock(wallClockMs);
        cache.tick();
    }

    /**
     * Draws the cast phase at the caster, 21 units above its y. It skips events whose age is
     * negative or has reached the skill's total duration.
     */
    public static synchronized void paintCast(mGraphics g) {
        if (g == null || g.canvas == null) return;
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            long localMs = logicalClock - event.startedAt;
            if (localMs < 0
                    || localMs >= Tier130SkillTimeline.totalDuration(event.skillId)) continue;
            drawPhase(g, event, Tier130SkillTimeline.PHASE_CAST, localMs,
                    event.casterX, Tier130SkillTimeline.casterY(event.casterX, event.casterY));
        }
    }

    /**
     * Draws strike, burst and spirit once per target, for up to 16 targets per event. It also
     * allows only 16 target layers in total across all events, so later events may draw none once
     * that budget is used.
     */
    public static synchronized void paintFront(mGraphics g) {
        if (g == null || g.canvas == null) return;
        int layerCount = 0;
        for (int i = 0; i < events.size(); i++) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            long localMs = logicalClock - event.startedAt;
            if (localMs < 0
                    || localMs >= Tier130SkillTimeline.totalDuration(event.skillId)) continue;

            int targetCount = event.targetCount();
            if (targetCount > Tier130SkillTimeline.MAX_TARGET_LAYERS) {
                targetCount = Tier130SkillTimeline.MAX_TARGET_LAYERS;
            }
            for (int target = 0; target < targetCount
                    && layerCount < Tier130SkillTimeline.MAX_INSTANCES; target++) {
                int hitX = event.targetX(target);
                int hitY = event.targetY(target);

                // The strike image moves from the caster's hand to the target's body. The movement
                // is eased by time measured from the strike phase start, and before that start
                // travel returns the hand position.
                drawPhase(g, event, Tier130SkillTimeline.PHASE_STRIKE, localMs,
                        Tier130SkillTimeline.travel(event.skillId,
                                Tier130SkillTimeline.handX(event.casterX, event.casterY,
                                        event.direction),
                                Tier130SkillTimeline.bodyX(hitX, hitY),
                                localMs - Tier130SkillTimeline.phaseStart(event.skillId,
                                        Tier130SkillTimeline.PHASE_STRIKE)),
                        Tier130SkillTimeline.travel(event.skillId,
                                Tier130SkillTimeline.handY(event.casterX, event.casterY),
                                Tier130SkillTimeline.bodyY(hitX, hitY),
                                localMs - Tier130SkillTimeline.phaseStart(event.skillId,
                                        Tier130SkillTimeline.PHASE_STRIKE)));
                // Burst and spirit both anchor at the target point. Each draws only while its own
                // phase has a frame at localMs.
                drawPhase(g, event, Tier130SkillTimeline.PHASE_BURST, localMs,
                        Tier130SkillTimeline.impactX(hitX, hitY),
                        Tier130SkillTimeline.impactY(hitX, hitY));
                drawPhase(g, event, Tier130SkillTimeline.PHASE_SPIRIT, localMs,
                        Tier130SkillTimeline.impactX(hitX, hitY),
                        Tier130SkillTimeline.impactY(hitX, hitY));
                layerCount++;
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
     * Only sets a flag. The next clock advance clears all events and restarts the clock at that
     * wall time, and the cache is kept.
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

    /**
     * Finds this phase's frame row at localMs, turns its per-zoom pivot from thousandths into
     * pixels, and mirrors it for left-facing events. It then draws with anchor 20 (TOP|LEFT in
     * lcdui) so the pivot lands on the scaled world point. For example, world x 50 at zoom 2 with
     * pivot 12 gives drawX 88. Transform 2 is the lcdui horizontal mirror.
     */
    private static boolean drawPhase(mGraphics g, Tier130SkillEvent event, int phase,
                                     long localMs, int worldX, int worldY) {
        int frame = Tier130SkillTimeline.frameForPhase(event.skillId, phase, localMs);
        if (frame < 0) return false;
        int zoom = mGraphics.zoom;
        if (zoom < 1) zoom = 1;
        if (zoom > 4) zoom = 4;
        int assetId = Tier130SkillData.FRAME_IDS[frame];
        Image image = cache.get(assetId, zoom);
        if (image == null) return false;

        int screenWidth = image.getWidth();
        // The pivot tables are indexed by zoom - 1, which is why zoom is clamped to 1..4 just
        // above.
        int pivotX = Tier130SkillTimeline.pivotPixels(Tier130SkillData.PIVOT_X_MILLI[frame][zoom - 1]);
        int pivotY = Tier130SkillTimeline.pivotPixels(Tier130SkillData.PIVOT_Y_MILLI[frame][zoom - 1]);
        pivotX = Tier130SkillTimeline.mirroredPivot(screenWidth, pivotX, event.direction);
        int drawX = worldX * zoom - pivotX;
        int drawY = worldY * zoom - pivotY;
        int transform = event.direction < 0 ? 2 : 0;
        g.canvas.drawRegion(image, 0, 0, screenWidth, image.getHeight(),
                transform, drawX, drawY, 20);
        return true;
    }

    /**
     * The order of cases matters: a pending resume wins, then first-use setup, then a normal
     * advance. For example, last 1000 and now 1400 adds 400 to the logical clock. Every event
     * whose age then reaches its skill's total duration is then removed.
     */
    private static void touchClock(long wallClockMs) {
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

        long dt = Tier130SkillTimeline.safeDelta(wallClockMs, lastWallClock);
        lastWallClock = wallClockMs;
        // After a gap over 5000 ms all events are dropped, but the logical clock still advances by
        // the whole gap.
        if (dt > LARGE_FORWARD_JUMP_MS) {
            events.removeAllElements();
        }
        logicalClock += dt;
        // Iterates backward so removals don't shift elements that are still unvisited.
        for (int i = events.size() - 1; i >= 0; i--) {
            Tier130SkillEvent event = (Tier130SkillEvent) events.elementAt(i);
            if (logicalClock - event.startedAt
                    >= Tier130SkillTimeline.totalDuration(event.skillId)) {
                events.removeElementAt(i);
            }
        }
    }

    /**
     * Unlike a resume, this also empties the cache. The next clock touch then sets the clock to
     * wall time.
     */
    private static void clearState() {
        events.removeAllElements();
        cache.clear();
        clockInitialized = false;
        lastWallClock = 0L;
        logicalClock = 0L;
        resumeRequested = false;
    }
}
