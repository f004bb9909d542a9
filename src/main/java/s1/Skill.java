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

    public boolean isCooldown() {
        throw new UnsupportedOperationException("[world]");
    }

    public int rangeX() {
        throw new UnsupportedOperationException("[world]");
    }

    public int rangeY() {
        throw new UnsupportedOperationException("[world]");
    }
}
