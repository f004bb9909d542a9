package s1;

/**
 * Effects the server asks the client to show on the map.
 */
public class ServerEffect {
    /** The effects playing on this map. */
    private static final MyVector effects = new MyVector();

    private EffectCharPaint paint;
    private Char owner;
    private int x;
    private int y;
    private int loops;
    private int frame;
    private int dir;

    /** Plays effect {@code id} of the effect table {@code loops} times on {@code self}. */
    public static void addServerEffect(int id, Char self, int loops) {
        // Follows the character: paint reads the owner's position each frame, not the one stored
        // here.
        add(id, self, self.cx, self.cy, loops, self.cdir);
    }

    /** Plays effect {@code id} {@code loops} times at (tx, ty). */
    public static void addServerEffect(int id, int tx, int ty, int loops) {
        add(id, null, tx, ty, loops, 1);
    }

    /** Plays effect {@code id} {@code loops} times at (x, y), facing {@code dir} (1 or -1). */
    public static void addServerEffect(int id, int x, int y, int loops, byte dir) {
        add(id, null, x, y, loops, dir);
    }

    /** Steps every effect one frame; an effect that played its loops ends. */
    public static void updateAll() {
        // Runs backwards so removing an effect does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ServerEffect e = (ServerEffect) effects.elementAt(i);
            // The frame wraps at the table length, and each wrap counts one loop.
            if (++e.frame >= e.paint.arrEfInfo.length) {
                e.frame = 0;
                if (--e.loops <= 0) {
                    effects.removeElementAt(i);
                }
            }
        }
    }

    /** Draws the current frame of every effect; one on a character follows it. */
    public static void paintAll(mGraphics g) {
        for (int i = 0; i < effects.size(); i++) {
            ServerEffect e = (ServerEffect) effects.elementAt(i);
            EffectInfoPaint f = e.paint.arrEfInfo[e.frame];
            int x = e.owner != null ? e.owner.cx : e.x;
            int y = e.owner != null ? e.owner.cy : e.y;
            // Facing -1 mirrors the x offset and passes transform 2; anchor is 3.
            SmallImage.drawSmallImageNew(g, f.idImg, x + f.dx * e.dir, y + f.dy, e.dir == -1 ? 2 : 0, 3);
        }
    }

    /** Effects with no entry in the effect table are not shown. */
    private static void add(int id, Char owner, int x, int y, int loops, int dir) {
        EffectCharPaint[] table = GameAssets.charEffects;
        if (table == null || id < 0 || id >= table.length || table[id] == null
                || table[id].arrEfInfo == null || table[id].arrEfInfo.length == 0) {
            return;
        }
        ServerEffect e = new ServerEffect();
        e.paint = table[id];
        e.owner = owner;
        e.x = x;
        e.y = y;
        // A loop count of zero or less still plays once.
        e.loops = Math.max(1, loops);
        // Any direction other than -1 faces 1.
        e.dir = dir == -1 ? -1 : 1;
        effects.addElement(e);
    }
}
