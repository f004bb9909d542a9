package s1;

/**
 * A monster on the map.
 */
public class Mob {
    public static MobTemplate[] arrMobTemplate;

    public int dir;
    public int hp;
    public boolean isBoss;
    public int levelBoss;
    public int mobId;
    public int status;
    public int templateId;
    public int x;
    public int xFirst;
    public int y;
    public int yFirst;

    public static Mob a(int id) {
        throw new UnsupportedOperationException("[world]");
    }

    public MobTemplate getTemplate() {
        throw new UnsupportedOperationException("[world]");
    }

    public void update() {
        throw new UnsupportedOperationException("[world]");
    }
}
