/*
 * Takes a skill event with a caster id and lists of target ids, resolves each id to a live mob or
 * character, and passes the resolved targets' ids and positions to the skill renderer. Events
 * whose skill is not a timeline skill, or whose caster cannot be resolved, are dropped. Each
 * handler also updates the caster: it ends any jump or fall attack, stores the resolved targets
 * with the first as focus, and turns the caster toward the first target. mixedEvent does this for
 * mobs and characters together, preferring the first mob when choosing direction.
 */
package s1;

/**
 * Converts already decoded game packets into render-domain notifications.
 */
public final class Tier130CombatAdapter {
	private Tier130CombatAdapter() {
	}

	public static void mobEvent(int casterId, int skillId, int[] attackedMobIds) {
		if (!Tier130SkillTimeline.isSkill(skillId)) return;
		Char caster = EntityRegistry.resolveChar(casterId);
		if (caster == null) return;
		// Targets beyond the first 16 are ignored, and unresolved ids are skipped with the rest
		// packed to the front, so actual counts the kept targets. Example: ids {5, 9, 7} with 9
		// gone give ids {5, 7} and actual 2.
		int count = boundedLength(attackedMobIds);
		int[] ids = new int[count];
		int[] x = new int[count];
		int[] y = new int[count];
		int actual = 0;
		Mob[] mobs = new Mob[count];
		for (int i = 0; i < count; i++) {
			Mob mob = resolveMob(attackedMobIds[i]);
			if (mob == null) continue;
			ids[actual] = attackedMobIds[i];
			x[actual] = mob.x;
			y[actual] = mob.y;
			mobs[actual] = mob;
			actual++;
		}
		// The target lists are replaced even when empty, so an event with no resolvable targets
		// clears the earlier targets while the old focus is kept.
		resetAirborne(caster);
		caster.attMobs = trimMobs(mobs, actual);
		if (actual > 0) caster.mobFocus = caster.attMobs[0];
		int direction = direction(caster, actual > 0 ? x[0] : caster.cx);
		// Empty target groups reach the renderer as null arrays, while the caster's own lists hold
		// empty arrays.
		Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx, caster.cy, direction,
				trim(ids, actual), trim(x, actual), trim(y, actual), null, null, null);
	}

	public static void charEvent(int casterId, int skillId, int[] attackedCharacterIds) {
		if (!Tier130SkillTimeline.isSkill(skillId)) return;
		Char caster = EntityRegistry.resolveChar(casterId);
		if (caster == null) return;
		int count = boundedLength(attackedCharacterIds);
		int[] ids = new int[count];
		int[] x = new int[count];
		int[] y = new int[count];
		int actual = 0;
		Char[] targets = new Char[count];
		for (int i = 0; i < count; i++) {
			Char target = EntityRegistry.resolveChar(attackedCharacterIds[i]);
			if (target == null) continue;
			ids[actual] = attackedCharacterIds[i];
			x[actual] = target.cx;
			y[actual] = target.cy;
			targets[actual] = target;
			actual++;
		}
		resetAirborne(caster);
		caster.attChars = trimChars(targets, actual);
		if (actual > 0) caster.charFocus = caster.attChars[0];
		int direction = direction(caster, actual > 0 ? x[0] : caster.cx);
		Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx, caster.cy, direction,
				null, null, null, trim(ids, actual), trim(x, actual), trim(y, actual));
	}

	public static void mixedEvent(int casterId, int skillId, int[] mobIds, int[] characterIds) {
		if (!Tier130SkillTimeline.isSkill(skillId)) return;
		Char caster = EntityRegistry.resolveChar(casterId);
		if (caster == null) return;
		int mobCount = boundedLength(mobIds);
		int charCount = boundedLength(characterIds);
		int[] mobActualIds = new int[mobCount];
		int[] mobActualX = new int[mobCount];
		int[] mobActualY = new int[mobCount];
		int actualMobs = 0;
		Mob[] actualMobObjects = new Mob[mobCount];
		for (int i = 0; i < mobCount; i++) {
			Mob mob = resolveMob(mobIds[i]);
			if (mob == null) continue;
			mobActualIds[actualMobs] = mobIds[i];
			mobActualX[actualMobs] = mob.x;
			mobActualY[actualMobs] = mob.y;
			actualMobObjects[actualMobs] = mob;
			actualMobs++;
		}
		int[] charActualIds = new int[charCount];
		int[] charActualX = new int[charCount];
		int[] charActualY = new int[charCount];
		int actualChars = 0;
		Char[] actualCharObjects = new Char[charCount];
		for (int i = 0; i < charCount; i++) {
			Char target = EntityRegistry.resolveChar(characterIds[i]);
			if (target == null) continue;
			charActualIds[actualChars] = characterIds[i];
			charActualX[actualChars] = target.cx;
			charActualY[actualChars] = target.cy;
			actualCharObjects[actualChars] = target;
			actualChars++;
		}
		resetAirborne(caster);
		caster.attMobs = trimMobs(actualMobObjects, actualMobs);
		caster.attChars = trimChars(actualCharObjects, actualChars);
		if (actualMobs > 0) caster.mobFocus = caster.attMobs[0];
		if (actualChars > 0) caster.charFocus = caster.attChars[0];
		// Example: no resolved mobs but a character at x 40 makes targetX 40. With neither, the
		// caster's own x is used and direction comes out as 1.
		int targetX = actualMobs > 0 ? mobActualX[0] : (actualChars > 0 ? charActualX[0] : caster.cx);
		int direction = direction(caster, targetX);
		Tier130SkillRenderer.acceptCombatEvent(casterId, skillId, caster.cx, caster.cy, direction,
				trim(mobActualIds, actualMobs), trim(mobActualX, actualMobs), trim(mobActualY, actualMobs),
				trim(charActualIds, actualChars), trim(charActualX, actualChars), trim(charActualY, actualChars));
	}

	private static int boundedLength(int[] values) {
		if (values == null) return 0;
		// At most 16 targets per event.
		return values.length > 16 ? 16 : values.length;
	}

	/**
	 * Copies the first count entries, and returns null rather than an empty array when count is 0.
	 */
	private static int[] trim(int[] values, int count) {
		if (values == null || count == 0) return null;
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	private static Mob[] trimMobs(Mob[] values, int count) {
		if (values == null || count == 0) return new Mob[0];
		Mob[] result = new Mob[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	private static Char[] trimChars(Char[] values, int count) {
		if (values == null || count == 0) return new Char[0];
		Char[] result = new Char[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	/**
	 * Gives 1 when targetX is at or beyond the caster's x and -1 when it is below, and stores that
	 * in cdir as well as returning it.
	 */
	private static int direction(Char caster, int targetX) {
		caster.cdir = caster.cx <= targetX ? 1 : -1;
		return caster.cdir;
	}

	/**
	 * Any exception from the lookup is treated as a missing mob.
	 */
	private static Mob resolveMob(int id) {
		try {
			return Mob.byId(id);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Ending a jump restamps timeSummon with the current time, and a fall attack is turned into an
	 * automatic fall.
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
