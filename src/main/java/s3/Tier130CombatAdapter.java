/*
 * Each event method checks that the skill is a Tier130 skill and that the caster resolves, then
 * resolves the target ids in order, dropping missing ones and compacting the rest. The caster's
 * jump and fall-attack state is cleared, the resolved targets become its attack lists and focus,
 * and its facing is set toward the first target. The ids and positions are then passed to
 * Tier130SkillRenderer.acceptCombatEvent.
 */
package s3;

/**
 * Converts network combat events into Tier130 visual events.
 *
 * At most 16 targets of each kind are considered; targets that no longer
 * resolve in this client's registry are omitted.
 */
public final class Tier130CombatAdapter {
    private Tier130CombatAdapter() {
    }

    /**
     * Mob positions come from mob.x and mob.y. With ids {5, 9, 7} where 9 no longer resolves, the
     * renderer receives ids {5, 7} with matching coordinates, and the character arrays are null.
     */
    public static void mobEvent(int casterId, int skillId, int[] mobIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) {
            return;
        }
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) {
            return;
        }

        int mobCount = boundedLength(mobIds);
        int[] mobs = new int[mobCount];
        int[] mobX = new int[mobCount];
        int[] mobY = new int[mobCount];
        int found = 0;
        Mob[] attached = new Mob[mobCount];
        for (int i = 0; i < mobCount; i++) {
            Mob mob = resolveMob(mobIds[i]);
            if (mob == null) {
                continue;
            }
            mobs[found] = mobIds[i];
            mobX[found] = mob.x;
            mobY[found] = mob.y;
            attached[found] = mob;
            found++;
        }

        resetAirborne(caster);
        caster.attMobs = trimMobs(attached, found);
        if (found > 0) {
            caster.mobFocus = caster.attMobs[0];
        }
        int direction = direction(caster, found > 0 ? mobX[0] : caster.cx);
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId,
                caster.cx, caster.cy, direction, trim(mobs, found),
                trim(mobX, found), trim(mobY, found), null, null, null);
    }

    /**
     * Same flow as mobEvent but for characters, using each target's cx and cy; the mob arrays
     * passed to the renderer are null.
     */
    public static void charEvent(int casterId, int skillId, int[] characterIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) {
            return;
        }
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) {
            return;
        }

        int characterCount = boundedLength(characterIds);
        int[] characters = new int[characterCount];
        int[] characterX = new int[characterCount];
        int[] characterY = new int[characterCount];
        int found = 0;
        Char[] attached = new Char[characterCount];
        for (int i = 0; i < characterCount; i++) {
            Char target = EntityRegistry.resolveChar(characterIds[i]);
            if (target == null) {
                continue;
            }
            characters[found] = characterIds[i];
            characterX[found] = target.cx;
            characterY[found] = target.cy;
            attached[found] = target;
            found++;
        }

        resetAirborne(caster);
        caster.attChars = trimChars(attached, found);
        if (found > 0) {
            caster.charFocus = caster.attChars[0];
        }
        int direction = direction(caster, found > 0 ? characterX[0] : caster.cx);
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId,
                caster.cx, caster.cy, direction, null, null, null,
                trim(characters, found), trim(characterX, found),
                trim(characterY, found));
    }

    public static void mixedEvent(int casterId, int skillId, int[] mobIds,
            int[] characterIds) {
        if (!Tier130SkillTimeline.isSkill(skillId)) {
            return;
        }
        Char caster = EntityRegistry.resolveChar(casterId);
        if (caster == null) {
            return;
        }

        int mobCount = boundedLength(mobIds);
        int characterCount = boundedLength(characterIds);
        int[] mobs = new int[mobCount];
        int[] mobX = new int[mobCount];
        int[] mobY = new int[mobCount];
        int mobFound = 0;
        Mob[] attachedMobs = new Mob[mobCount];
        for (int i = 0; i < mobCount; i++) {
            Mob mob = resolveMob(mobIds[i]);
            if (mob == null) {
                continue;
            }
            mobs[mobFound] = mobIds[i];
            mobX[mobFound] = mob.x;
            mobY[mobFound] = mob.y;
            attachedMobs[mobFound] = mob;
            mobFound++;
        }

        int[] characters = new int[characterCount];
        int[] characterX = new int[characterCount];
        int[] characterY = new int[characterCount];
        int characterFound = 0;
        Char[] attachedCharacters = new Char[characterCount];
        for (int i = 0; i < characterCount; i++) {
            Char target = EntityRegistry.resolveChar(characterIds[i]);
            if (target == null) {
                continue;
            }
            characters[characterFound] = characterIds[i];
            characterX[characterFound] = target.cx;
            characterY[characterFound] = target.cy;
            attachedCharacters[characterFound] = target;
            characterFound++;
        }

        resetAirborne(caster);
        // Both lists are replaced even when empty, so targets from an earlier event do not stay
        // attached; each focus is only updated when its list has a target.
        caster.attMobs = trimMobs(attachedMobs, mobFound);
        caster.attChars = trimChars(attachedCharacters, characterFound);
        if (mobFound > 0) {
            caster.mobFocus = caster.attMobs[0];
        }
        if (characterFound > 0) {
            caster.charFocus = caster.attChars[0];
        }
        // Facing prefers the first resolved mob, then the first resolved character; with neither
        // it uses the caster's own x, which makes the caster face right.
        int focusX = mobFound > 0 ? mobX[0] : characterFound > 0 ? characterX[0]
                : caster.cx;
        int direction = direction(caster, focusX);
        Tier130SkillRenderer.acceptCombatEvent(casterId, skillId,
                caster.cx, caster.cy, direction, trim(mobs, mobFound),
                trim(mobX, mobFound), trim(mobY, mobFound),
                trim(characters, characterFound),
                trim(characterX, characterFound),
                trim(characterY, characterFound));
    }

    /**
     * Caps how many targets are considered: null gives 0, 20 ids give 16, and ids past the
     * sixteenth are ignored.
     */
    private static int boundedLength(int[] values) {
        if (values == null) {
            return 0;
        }
        return values.length > 16 ? 16 : values.length;
    }

    /**
     * Returns null instead of an empty array when nothing resolved, and that null is what the
     * renderer receives for that kind of target.
     */
    private static int[] trim(int[] values, int count) {
        if (values == null || count == 0) {
            return null;
        }
        int[] trimmed = new int[count];
        System.arraycopy(values, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Unlike trim, this returns an empty array, so the caster's attack list is never set to null
     * here.
     */
    private static Mob[] trimMobs(Mob[] values, int count) {
        if (values == null || count == 0) {
            return new Mob[0];
        }
        Mob[] trimmed = new Mob[count];
        System.arraycopy(values, 0, trimmed, 0, count);
        return trimmed;
    }

    private static Char[] trimChars(Char[] values, int count) {
        if (values == null || count == 0) {
            return new Char[0];
        }
        Char[] trimmed = new Char[count];
        System.arraycopy(values, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Sets and returns the caster's facing: 1 when the caster is at or left of focusX (cx 100 with
     * focus 100 gives 1), and -1 when it is to the right.
     */
    private static int direction(Char caster, int focusX) {
        caster.cdir = (caster.cx <= focusX) ? 1 : -1;
        return caster.cdir;
    }

    /**
     * Any exception from the lookup is treated as the mob being absent.
     */
    private static Mob resolveMob(int mobId) {
        try {
            return Mob.a(mobId);
        } catch (Exception missingMap) {
            return null;
        }
    }

    /**
     * Ends a jump by clearing isJump and stamping timeSummon with the current time, and turns a
     * fall attack into an automatic fall.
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
