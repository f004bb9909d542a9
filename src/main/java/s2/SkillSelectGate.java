package s2;

/**
 * Client-side pacing of skill selection packets, and tracking of the attack skill
 * last selected on the server.
 */
public final class SkillSelectGate {

	/**
	 * Minimum gap between two skill selection packets.
	 */
	public static final long GAP_MS = 650L;

	/* Skill types passed to onSent. */
	public static final int TYPE_UNKNOWN = -1;

	public static final int TYPE_ATTACK = 1;

	public static final int TYPE_BUFF = 2;

	public static final int TYPE_OTHER = 3;

	public static final int TYPE_SUBSTITUTE = 4;

	private static final int SUBSTITUTE_SKILL_ID = 49;

	/**
	 * Half of MIN_VALUE makes now - lastSentAt stay positive, without overflowing, for
	 * non-negative now, so the first canSend is true.
	 */
	private static long lastSentAt = Long.MIN_VALUE / 2;

	/** Attack skill id last selected on the server; -1 when unknown. */
	private static int serverAttackSkill = -1;

	private SkillSelectGate() {
	}

	public static boolean canSend(long now) {
		return now - lastSentAt >= GAP_MS;
	}

	/**
	 * Whether a buff skill is off cooldown and its effect is not already active
	 * with at least 2 seconds left.
	 */
	public static boolean canUseSupport(Skill skill, MyVector effects, boolean autoBuff,
			boolean autoResuscitate, int hp, int maxHp, int resuscitatePercent, long nowMs) {
		if (skill == null
				|| skill.template == null
				|| nowMs - skill.lastTimeUseThisSkill < skill.coolDown - 300L
				|| skill.template.type != 2
				|| (skill.template.id >= 67 && skill.template.id <= 72)
				|| (!autoBuff && skill.template.id == 0x1f)) {
			return false;
		}
		if (skill.template.id == 15
				&& (!autoResuscitate || hp >= maxHp * resuscitatePercent / 100)) {
			return false;
		}
		// Effect start and length are in seconds. Example: length 60, started 59 s ago, leaves 1
		// s, so it may be recast.
		int nowSeconds = (int) (nowMs / 1000L);
		for (int i = 0; i < effects.size(); i++) {
			Effect e = (Effect) effects.elementAt(i);
			// The && binds tighter than ||. An effect matches by icon or, for skill 58, any effect
			// of type 7.
			if (e != null && (e.template.iconId == skill.template.iconId || skill.template.id == 58 && e.template.type == 7)
					&& e.timeLenght - (nowSeconds - e.timeStart) >= 2) {
				return false;
			}
		}
		return true;
	}

	public static void onSent(int id, int type, long now) {
		lastSentAt = now;
		// Buff and other selections keep the tracked attack skill. Unknown types clear it, so the
		// next needsSelect is true.
		if (type == TYPE_ATTACK) {
			serverAttackSkill = id;
		} else if (type == TYPE_SUBSTITUTE) {
			serverAttackSkill = SUBSTITUTE_SKILL_ID;
		} else if (type != TYPE_BUFF && type != TYPE_OTHER) {
			serverAttackSkill = -1;
		}
	}

	/**
	 * True if attackId is not the skill last selected on the server.
	 */
	public static boolean needsSelect(int attackId) {
		return serverAttackSkill != attackId;
	}

	public static void reset() {
		lastSentAt = Long.MIN_VALUE / 2;
		serverAttackSkill = -1;
	}
}
