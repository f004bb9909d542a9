/*
 * Plain data holder pairing an id with two SkillInfoPaint arrays.
 */
package s2;

public final class SkillPaint {

	public int id;

	public SkillInfoPaint[] skillStand;

	public SkillInfoPaint[] skillfly;
}
