/*
 * Plain data holder for a class id, its name and its skill templates.
 */
package s1;

public final class NClass
{
    public int classId;
    public String name;
    public SkillTemplate[] skillTemplates;
}
