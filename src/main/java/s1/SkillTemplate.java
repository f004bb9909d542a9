package s1;

/**
 * The template of a skill.
 */
public class SkillTemplate {
    public int iconId;
    public int id;
    public int maxPoint;
    public String name;
    public Skill[] skills;
    /**
     * SkillShortcuts compares this with 1 for attack skills and with 2 for a buff.
     */
    public int type;
}
