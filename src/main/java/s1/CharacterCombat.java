package s1;

/**
 * Combat rules of the own character: skill effects, focus reset and whom it may attack.
 */
public class CharacterCombat {
    /** PK types ({@code cTypePk}): 1 fights others in type 1, 3 fights anyone, 4 and 5 are sides. */
    private static final int PK_FIGHT = 1;
    private static final int PK_ALL = 3;
    private static final int PK_SIDE_A = 4;
    private static final int PK_SIDE_B = 5;
    /**
     * attack shows this when the character's MP is below the skill's mana cost.
     */
    private static final String NOT_ENOUGH_MP = "Không đủ MP để dùng kỹ năng.";

    /** Set when the player attacked a target out of reach: the attack follows the walk to it. */
    static boolean attackWanted;

    /**
     * The skill of {@code self} strikes: for the own character the focused mob and the mobs around
     * it in the skill's reach (as many as the skill may hit), and the focused character when it
     * may be attacked, go to the server in one attack; other characters' strikes are only drawn.
     */
    public static void applySkillEffect(Char self) {
        if (!self.me || self.myskill == null) {
            return;
        }
        Skill skill = self.myskill;
        MyVector mobs = new MyVector();
        MyVector chars = new MyVector();
        // A maxFight of 0 or below still lets the focused mob be hit. The cap counts the focus, so
        // maxFight 3 allows the focus plus two others.
        int most = Math.max(1, skill.maxFight);
        Mob focus = self.mobFocus;
        // A dead focus sends no mobs at all, even when live mobs stand next to it.
        if (focus != null && alive(focus)) {
            mobs.addElement(focus);
            // Neighbours are measured from the focus, not from the attacker. They are taken in
            // vMobAttack order until the cap is reached. When vMobAttack is null, only the focus
            // is sent.
            for (int i = 0; GameScr.vMobAttack != null && i < GameScr.vMobAttack.size() && mobs.size() < most; i++) {
                Mob m = (Mob) GameScr.vMobAttack.elementAt(i);
                // The focus is skipped here so it is not sent twice.
                if (m != focus && alive(m) && Res.abs(m.x - focus.x) <= skill.rangeX()
                        && Res.abs(m.y - focus.y) <= skill.rangeY()) {
                    mobs.addElement(m);
                }
            }
        }
        // At most one character is ever sent, the focused one.
        if (self.charFocus != null && isMeCanAttackOtherPlayer(self.charFocus)) {
            chars.addElement(self.charFocus);
        }
        if (mobs.size() == 0 && chars.size() == 0) {
            return;
        }
        // attMobs and attChars are replaced on every strike with exactly the targets sent.
        self.attMobs = new Mob[mobs.size()];
        mobs.copyInto(self.attMobs);
        self.attChars = new Char[chars.size()];
        chars.copyInto(self.attChars);
        // Bit 1 marks mobs and bit 2 characters, so a strike on both sends 3. The early return
        // above means type is never 0 here.
        int type = (mobs.size() > 0 ? 1 : 0) | (chars.size() > 0 ? 2 : 0);
        CombatRequests.sendPlayerAttack(Session_ME.getInstance(), mobs, chars, type);
    }

    /**
     * Whether the own character may attack {@code charFocus}: a living other player who is its
     * duel partner or its sworn enemy, or when either of them fights anyone, both fight, or they
     * stand on opposite sides.
     */
    public static boolean isMeCanAttackOtherPlayer(Char charFocus) {
        Char me = Char.getMyChar();
        // Statuses 5 and 14 are never attackable, whatever the duel or PK state.
        if (charFocus == null || charFocus == me || charFocus.cHp <= 0 || charFocus.statusMe == 14
                || charFocus.statusMe == 5 || charFocus instanceof Npc) {
            return false;
        }
        // A test id of 0 never matches, but a kill id of 0 does. A kill target counts in both
        // directions.
        if (me.testCharId > 0 && me.testCharId == charFocus.charID
                || me.killCharId >= 0 && me.killCharId == charFocus.charID
                || charFocus.killCharId >= 0 && charFocus.killCharId == me.charID) {
            return true;
        }
        int mine = me.cTypePk;
        int theirs = charFocus.cTypePk;
        // && binds tighter than ||. PK types 0 and 2 match nothing here unless the other side is
        // type 3.
        return mine == PK_ALL || theirs == PK_ALL || mine == PK_FIGHT && theirs == PK_FIGHT
                || mine == PK_SIDE_A && theirs == PK_SIDE_B || mine == PK_SIDE_B && theirs == PK_SIDE_A;
    }

    /** {@code ch} focuses nothing: no mob, NPC, item or character. */
    public static void resetFocus(Char ch) {
        // attackWanted is left set. The next updateMyCombat then finds nothing in reach and drops
        // the pending attack.
        ch.mobFocus = null;
        ch.npcFocus = null;
        ch.itemFocus = null;
        ch.charFocus = null;
    }

    /**
     * One frame of the own character's fighting: a focus that died, was picked up or left the map
     * is dropped, and an attack the player asked for out of reach starts once the walk brought the
     * target within the skill's reach.
     */
    public static void updateMyCombat(Char self) {
        // When vMobAttack is null, a mob focus is kept for as long as it is alive.
        if (self.mobFocus != null && (!alive(self.mobFocus)
                || GameScr.vMobAttack != null && !GameScr.vMobAttack.contains(self.mobFocus))) {
            self.mobFocus = null;
        }
        if (self.itemFocus != null && (self.itemFocus.picked
                || GameScr.vItemMap != null && !GameScr.vItemMap.contains(self.itemFocus))) {
            self.itemFocus = null;
        }
        // isMeCanAttackOtherPlayer already fails for zero HP, so this drops the focus only when it
        // has no HP and status 14. With any other status it stays focused.
        if (self.charFocus != null && (self.charFocus.cHp <= 0 && !isMeCanAttackOtherPlayer(self.charFocus)
                && self.charFocus.statusMe == 14)) {
            self.charFocus = null;
        }
        // A null move point means the walk is over. The wish is cleared either way, so a target
        // still out of reach is not chased again.
        if (attackWanted && self.currentMovePoint == null) {
            attackWanted = false;
            if (inReach(self)) {
                startAttack(self);
            }
        }
    }

    /**
     * The player attacks the focused target with the selected skill: at once when it is in reach,
     * else after walking up to it. A buff skill is cast on the own character.
     */
    static void attack(Char me) {
        Skill skill = me.myskill;
        // A skill paint that is still playing blocks a new attack until it ends.
        if (skill == null || me.isLockAttack || me.activeSkillPaint != null) {
            return;
        }
        // Type 2 is the buff skill and needs no target. Any other skill needs a mob focus or an
        // attackable character focus.
        if (skill.template.type != 2 && me.mobFocus == null
                && !(me.charFocus != null && isMeCanAttackOtherPlayer(me.charFocus))) {
            return;
        }
        // Cooldown is checked before mana, so no MP warning appears during a cooldown.
        if (skill.isCooldown()) {
            return;
        }
        if (me.cMP < skill.manaUse) {
            InfoMe.addInfo(NOT_ENOUGH_MP, 15, mFont.tahoma_7_red);
            return;
        }
        if (skill.template.type != 2 && !inReach(me)) {
            // The target check above guarantees charFocus is non-null whenever mobFocus is null at
            // this point.
            int tx = me.mobFocus != null ? me.mobFocus.x : me.charFocus.cx;
            int ty = me.mobFocus != null ? me.mobFocus.y : me.charFocus.cy;
            // The stop point lies on the attacker's own side of the target, max(12, rangeX / 2)
            // away. For example, rangeX 60 stops 30px short and rangeX 20 stops 12px short.
            int side = me.cx < tx ? -1 : 1;
            me.currentMovePoint = new MovePoint(tx + side * Math.max(12, skill.rangeX() / 2), ty, 2);
            attackWanted = true;
            return;
        }
        startAttack(me);
    }

    private static void startAttack(Char me) {
        Skill skill = me.myskill;
        int tx = me.mobFocus != null ? me.mobFocus.x : me.charFocus != null ? me.charFocus.cx : me.cx;
        // When the target has the same x, the current facing is kept.
        if (tx != me.cx) {
            me.cdir = tx > me.cx ? 1 : -1;
        }
        // Bit 2 of the tile under the character picks the standing frames and paint mode 0.
        // Without it, the flying frames and mode 1 are used.
        boolean standing = (TileMap.tileTypeAt(me.cx, me.cy) & 2) == 2;
        // A skill id past the end of the paint table gets no paint, so the skill strikes at once.
        SkillPaint paint = GameAssets.skillPaints != null && skill.template.id < GameAssets.skillPaints.length
                ? GameAssets.skillPaints[skill.template.id] : null;
        SkillInfoPaint[] frames = paint == null ? null : standing ? paint.skillStand : paint.skillfly;
        // CharMotion strikes at frame length - length / 3, which a paint of fewer than 3 frames
        // ends before reaching.
        if (frames != null && frames.length >= 3) {
            // The strike (or the buff) goes out when the paint reaches its hit frame.
            me.setSkillPaint(paint, standing ? 0 : 1);
            return;
        }
        // Without the skill's art to reach a hit frame, the strike goes out at once.
        if (skill.template.type == 2) {
            CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
        } else {
            applySkillEffect(me);
        }
        // Only the immediate path calls this; the paint path returns before it.
        me.onSkillUsed();
    }

    /** Whether the focused target stands within the selected skill's reach. */
    private static boolean inReach(Char me) {
        Skill skill = me.myskill;
        if (skill == null) {
            return false;
        }
        if (me.mobFocus != null) {
            // Reach is a box checked per axis, not a distance. With rangeX 40, a mob 40px away is
            // in reach and one 41px away is not. A mob focus wins even when a character is also
            // focused.
            return Res.abs(me.mobFocus.x - me.cx) <= skill.rangeX() && Res.abs(me.mobFocus.y - me.cy) <= skill.rangeY();
        }
        return me.charFocus != null && Res.abs(me.charFocus.cx - me.cx) <= skill.rangeX()
                && Res.abs(me.charFocus.cy - me.cy) <= skill.rangeY();
    }

    /** A mob that can be hit: status 0 and 1 are dead or dying. */
    static boolean alive(Mob m) {
        // Both the status and the HP must pass. A mob with HP left but status 0 or 1 cannot be
        // hit.
        return m.status != 0 && m.status != 1 && m.hp > 0;
    }
}
