package s3;

/**
 * Gate for skill-select frames. It tracks the attack skill id the server is assumed
 * to hold, reconstructed from this side's own sends, so a select frame is only needed
 * when that id changes, and it spaces select frames at least {@link #GAP_MS} apart.
 *
 * Buff and other sends never change the tracked server id.
 */
public final class SkillSelectGate {
	/** Minimum interval between select frames. */
	public static final long GAP_MS = 650;

	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_ATTACK = 1;
	public static final int TYPE_BUFF = 2;
	public static final int TYPE_OTHER = 3;
	/** A substituted send: the server id becomes {@link #SUBSTITUTE_SKILL_ID}. */
	public static final int TYPE_SUBSTITUTE = 4;

	private static final int SUBSTITUTE_SKILL_ID = 49;

	/**
	 * Half of MIN_VALUE lets nowMs - lastSentAt stay free of overflow while still exceeding
	 * GAP_MS, so the first select is allowed.
	 */
	private static long lastSentAt = Long.MIN_VALUE / 2;
	/**
	 * -1 means no known server skill, so any real attack id needs a select.
	 */
	private static int serverAttackSkill = -1;

	private SkillSelectGate() {
	}

	/** May a select frame go out now without breaking the 650 ms gap? */
	public static boolean canSend(long nowMs) {
		return nowMs - lastSentAt >= GAP_MS;
	}

	/**
	 * Client-side check for a support (type 2) cast: off cooldown, allowed by the
	 * options, and not already covered by a matching effect with at least two seconds left.
	 */
	public static boolean canUseSupport(Skill skill, MyVector effects, boolean autoBuff,
			boolean autoResuscitate, int hp, int maxHp, int resuscitatePercent, long nowMs) {
		if (skill == null || skill.template == null) return false;
		// Allows a cast 300 ms early. Example: coolDown 5000 after a use at 0 passes from 4700.
		if (nowMs - skill.lastTimeUseThisSkill < skill.coolDown - 300) return false;
		if (skill.template.type != 2) return false;
		int id = skill.template.id;
		if (id >= 67 && id <= 72) return false;
		if (id == 31 && !autoBuff) return false; // skill 31 only with auto-buff
		// Example: maxHp 1000 at 30 percent allows the cast only below 300 HP.
		if (id == 15) {
			// skill 15 only when auto-resuscitate is on and HP is below the threshold.
			if (!autoResuscitate || hp >= maxHp * resuscitatePercent / 100) return false;
		}
		// Skip when an effect with the same icon (or, for skill 58, a type-7 effect)
		// still has at least 2 seconds left.
		int nowSec = (int) (nowMs / 1000);
		// Effect times are compared in whole seconds. Example: timeStart 100, timeLenght 30,
		// nowSec 127 leaves 3 seconds, so the cast is skipped.
		for (int i = 0; i < effects.size(); i++) {
			Effect e = (Effect) effects.elementAt(i);
			if (e == null) continue;
			boolean same = e.template.iconId == skill.template.iconId
					|| (skill.template.id == 58 && e.template.type == 7);
			if (same && e.timeLenght - (nowSec - e.timeStart) >= 2) return false;
		}
		return true;
	}

	/** Record a sent frame: any send touches the cadence; only select frames set the server id. */
	public static void onSent(int skillId, int skillType, long nowMs) {
		lastSentAt = nowMs;
		if (skillType == TYPE_ATTACK) serverAttackSkill = skillId;
		else if (skillType == TYPE_SUBSTITUTE) serverAttackSkill = SUBSTITUTE_SKILL_ID;
		else if (skillType != TYPE_BUFF && skillType != TYPE_OTHER) serverAttackSkill = -1;
	}

	/** Does this attack id require a select frame right now? */
	public static boolean needsSelect(int attackSkillId) {
		return serverAttackSkill != attackSkillId;
	}

	public static void reset() {
		lastSentAt = Long.MIN_VALUE / 2;
		serverAttackSkill = -1;
	}
}
