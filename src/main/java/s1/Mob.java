package s1;

/**
 * A monster on the map.
 */
public class Mob {
    public static MobTemplate[] arrMobTemplate;

    /** Frames a dying mob takes to fall out of sight. */
    private static final int DIE_FRAMES = 12;
    /** Frames the hit flash lasts. */
    private static final int INJURE_FRAMES = 4;
    /**
     * The body stands on (x, y). With these sizes it covers x-12..x+11 horizontally and y-24..y-2
     * vertically.
     */
    private static final int W = 24;
    private static final int H = 24;

    public int dir;
    public int hp;
    public boolean isBoss;
    public int level;
    public int levelBoss;
    public int maxHp;
    public int mobId;
    /** 0 dead, 1 dying, 3 hidden (a pet away), other values alive. */
    public int status;
    public int templateId;
    public int x;
    public int xFirst;
    public int y;
    public int yFirst;
    private int tick;
    private int injured;

    /** The mob of the current map with id {@code id}, or null. */
    public static Mob byId(int id) {
        // A linear scan of the current map's mobs. A null vector, or no match, gives null.
        MyVector mobs = GameScr.vMobAttack;
        for (int i = 0; mobs != null && i < mobs.size(); i++) {
            Mob mob = (Mob) mobs.elementAt(i);
            if (mob.mobId == id) {
                return mob;
            }
        }
        return null;
    }

    /** The template of this mob, or null while the templates are not loaded. */
    public MobTemplate getTemplate() {
        MobTemplate[] templates = arrMobTemplate;
        // An id outside the loaded array gives null instead of throwing, as does an array that is
        // not loaded yet.
        return templates == null || templateId < 0 || templateId >= templates.length ? null : templates[templateId];
    }

    /** The mob is hit: it flashes for a few frames. */
    public void injure() {
        injured = INJURE_FRAMES;
    }

    /** The mob is killed: hp 0, and it falls away before it counts as dead. */
    public void startDie() {
        hp = 0;
        status = 1;
        tick = 0;
    }

    /** Advances the animation: the hit flash, and the fall of a dying mob until it is dead. */
    public void update() {
        // startDie resets tick, so a dying mob falls 2 px per update for DIE_FRAMES updates (12 ×
        // 2 = 24 px) and then becomes dead.
        tick++;
        if (injured > 0) {
            injured--;
        }
        // Only a dying mob moves here. A hidden or alive mob keeps its position.
        if (status == 1) {
            y += 2;
            if (tick >= DIE_FRAMES) {
                status = 0;
            }
        }
    }

    /**
     * Draws the mob as a placeholder body standing on (x, y), tinted by boss level, with its hp
     * bar; a dead or hidden mob draws nothing.
     */
    public void paint(mGraphics g) {
        if (status == 0 || status == 3) {
            return;
        }
        // The white hit flash takes precedence over every tint. Boss level 1 and 2 take precedence
        // over isBoss.
        int color = injured > 0 ? 0xFFFFFF : levelBoss == 1 ? 0x3A6FD8 : levelBoss == 2 ? 0xC83AC8 : isBoss ? 0xD84A3A : 0x8C5A2E;
        g.setColor(0);
        g.fillRect(x - W / 2 - 1, y - H - 1, W + 2, H + 1);
        g.setColor(color);
        g.fillRect(x - W / 2, y - H, W, H - 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x + (dir < 0 ? -W / 2 + 3 : W / 2 - 7), y - H + 5, 4, 4);
        // No bar is drawn while the mob is dying, or while maxHp is 0, which also keeps the
        // division below from dividing by zero.
        if (status != 1 && maxHp > 0) {
            // The bar is never empty while shown: hp 50 of 200 gives 50 × 24 / 200 = 6 px, and hp
            // 0 still gives 1 px.
            int w = Math.max(1, Math.min(W, hp * W / maxHp));
            g.setColor(0);
            g.fillRect(x - W / 2, y - H - 6, W, 3);
            g.setColor(0xE03030);
            g.fillRect(x - W / 2, y - H - 6, w, 3);
        }
    }
}
