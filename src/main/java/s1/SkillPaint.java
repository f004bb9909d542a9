/*
 * Holds an id and two SkillInfoPaint arrays, named stand and fly.
 */
package s1;

public final class SkillPaint {
	public int id;
	public SkillInfoPaint[] skillStand, skillfly;
}
