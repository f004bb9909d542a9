package s1;

/**
 * A skill of a character, with its level, cost, range and cooldown.
 */
public class Skill {
    public int coolDown;
    public int dx;
    public int dy;
    public boolean justCast;
    public long lastTimeUseThisSkill;
    public int level;
    public int manaUse;
    public int maxFight;
    public int point;
    public SkillTemplate template;

    /** Whether the cooldown since the last use is still running. */
    public boolean isCooldown() {
        // Still cooling while fewer than coolDown ms have passed since the last use, so a coolDown
        // of 0 or less is never cooling.
        return System.currentTimeMillis() - lastTimeUseThisSkill < coolDown;
    }

    /** How far the skill reaches sideways, in pixels. */
    public int rangeX() {
        return dx;
    }

    /** How far the skill reaches up or down, in pixels. */
    public int rangeY() {
        return dy;
    }
}
