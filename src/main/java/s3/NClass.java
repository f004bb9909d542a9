/*
 * Plain data holder pairing a class id and name with skill templates.
 */
package s3;

public final class NClass
{
	public int classId;
	public String name;
	public SkillTemplate[] skills;
}
