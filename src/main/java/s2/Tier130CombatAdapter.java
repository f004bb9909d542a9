/*
 * Each event method ignores unknown skills and unresolved casters, resolves at most 16 ids per
 * target list, and compacts the targets it finds so that ids and positions stay aligned by index.
 * It then clears the caster's airborne flags, stores the resolved targets and the first-target
 * focus on the caster, and turns the caster toward the first target. Finally it passes copies of
 * the compacted arrays to the renderer, with null for a list that resolved nothing.
 */
package s2;

/** Bridges combat events into the Tier130 skill renderer: resolves the
 * targets, updates the caster's attack state and direction, and forwards the
 * resolved ids and positions. */
public final class Tier130CombatAdapter {
    private Tier130CombatAdapter() {}

    public static void mobEvent(int casterId, int skillId, int[] mobIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) return;
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) return;

        // Only the first 16 ids are considered; with 20 ids, entries 16 to 19 are never resolved.
        int capacity = boundedLength(mobIds);
        int[] ids = new int[capacity];
        int[] x = new int[capacity];
        int[] y = new int[capacity];
        Mob[] targets = new Mob[capacity];
        int count = 0;
        for (int i = 0; i < capacity; i++) {
            Mob mob = resolveMob(mobIds[i]);
            // Unresolved ids leave no gaps, so count can end below capacity and positions in the
            // compacted arrays no longer match input indexes.
            if (mob == null) continue;
            ids[count] = mobIds[i];
            x[count] = mob.x;
            y[count] = mob.y;
            targets[count] = mob;
            count++;
        }

        resetAirborne(caster);
        // When nothing resolves, an empty array is stored rather than null, and the previous focus
        // is kept.
        caster.attMobs = trimMobs(targets, count);
        if (count > 0) caster.mobFocus = caster.attMobs[0];
        // With no target the caster's own x is used, which gives direction 1.
        int lockedDirection = direction(caster, count > 0 ? x[0] : caster.cx);
        // Mob data fills the first three target slots and the character slots are null.
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx,
                caster.cy, lockedDirection, trim(ids, count), trim(x, count),
                trim(y, count), null, null, null);
    }

    public static void charEvent(int casterId, int skillId, int[] charIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) return;
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) return;

        int capacity = boundedLength(charIds);
        int[] ids = new int[capacity];
        int[] x = new int[capacity];
        int[] y = new int[capacity];
        Char[] targets = new Char[capacity];
        int count = 0;
        for (int i = 0; i < capacity; i++) {
            Char target = EntityRegistry.resolveChar(charIds[i]);
            if (target == null) continue;
            ids[count] = charIds[i];
            x[count] = target.cx;
            y[count] = target.cy;
            targets[count] = target;
            count++;
        }

        resetAirborne(caster);
        caster.attChars = trimChars(targets, count);
        if (count > 0) caster.charFocus = caster.attChars[0];
        int lockedDirection = direction(caster, count > 0 ? x[0] : caster.cx);
        // Here only the character slots are filled.
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx,
                caster.cy, lockedDirection, null, null, null, trim(ids, count),
                trim(x, count), trim(y, count));
    }

    public static void mixedEvent(int casterId, int skillId, int[] mobIds,
                                  int[] charIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) return;
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) return;

        int mobCapacity = boundedLength(mobIds);
        int charCapacity = boundedLength(charIds);
        int[] mobTargetIds = new int[mobCapacity];
        int[] mobX = new int[mobCapacity];
        int[] mobY = new int[mobCapacity];
        Mob[] mobs = new Mob[mobCapacity];
        int mobCount = 0;
        for (int i = 0; i < mobCapacity; i++) {
            Mob mob = resolveMob(mobIds[i]);
            if (mob == null) continue;
            mobTargetIds[mobCount] = mobIds[i];
            mobX[mobCount] = mob.x;
            mobY[mobCount] = mob.y;
            mobs[mobCount] = mob;
            mobCount++;
        }

        int[] charTargetIds = new int[charCapacity];
        int[] charX = new int[charCapacity];
        int[] charY = new int[charCapacity];
        Char[] chars = new Char[charCapacity];
        int charCount = 0;
        for (int i = 0; i < charCapacity; i++) {
            Char target = EntityRegistry.resolveChar(charIds[i]);
            if (target == null) continue;
            charTargetIds[charCount] = charIds[i];
            charX[charCount] = target.cx;
            charY[charCount] = target.cy;
            chars[charCount] = target;
            charCount++;
        }

        resetAirborne(caster);
        caster.attMobs = trimMobs(mobs, mobCount);
        caster.attChars = trimChars(chars, charCount);
        if (mobCount > 0) caster.mobFocus = caster.attMobs[0];
        if (charCount > 0) caster.charFocus = caster.attChars[0];
        // Mob targets decide facing first; a character target decides only when no mob resolved.
        int primaryX = mobCount > 0 ? mobX[0] : charCount > 0 ? charX[0] : caster.cx;
        int lockedDirection = direction(caster, primaryX);
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx,
                caster.cy, lockedDirection, trim(mobTargetIds, mobCount),
                trim(mobX, mobCount), trim(mobY, mobCount),
                trim(charTargetIds, charCount), trim(charX, charCount),
                trim(charY, charCount));
    }

    private static int boundedLength(int[] values) {
        if (values == null) return 0;
        return values.length > 16 ? 16 : values.length;
    }

    /**
     * Empty results become null, which is how the renderer call receives a list with no resolved
     * targets.
     */
    private static int[] trim(int[] values, int length) {
        if (values == null || length == 0) return null;
        int[] out = new int[length];
        System.arraycopy(values, 0, out, 0, length);
        return out;
    }

    private static Mob[] trimMobs(Mob[] values, int length) {
        if (values == null || length == 0) return new Mob[0];
        Mob[] out = new Mob[length];
        System.arraycopy(values, 0, out, 0, length);
        return out;
    }

    private static Char[] trimChars(Char[] values, int length) {
        if (values == null || length == 0) return new Char[0];
        Char[] out = new Char[length];
        System.arraycopy(values, 0, out, 0, length);
        return out;
    }

    private static int direction(Char caster, int primaryX) {
        // Example: a caster at cx 100 with a target at x 80 gets -1; a target at x 100 or more
        // gives 1. The value is also written to cdir.
        caster.cdir = caster.cx <= primaryX ? 1 : -1;
        return caster.cdir;
    }

    /**
     * Any exception from the lookup is treated as a target that is not present.
     */
    private static Mob resolveMob(int mobId) {
        try {
            return Mob.byId(mobId);
        } catch (Exception missingMap) {
            return null;
        }
    }

    /**
     * A jumping caster stops jumping and timeSummon gets the current time; a falling attack
     * becomes an automatic fall.
     */
    private static void resetAirborne(Char caster) {
        if (caster.isJump) {
            caster.isJump = false;
            caster.timeSummon = System.currentTimeMillis();
        }
        if (caster.fallAttack) {
            caster.fallAttack = false;
            caster.autoFall = true;
        }
    }
}
