/*
 * Groups a skill id with its standing and flying paint-info arrays.
 */
package s3;

public final class SkillPaint {
	public int id;
	public SkillInfoPaint[] skillStand;
	public SkillInfoPaint[] skillfly;

}
