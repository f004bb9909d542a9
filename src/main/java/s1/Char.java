package s1;

/**
 * A character on the map: the own character, other players and (through {@link Npc}) NPCs,
 * with position, stats, equipment, skills, effects and the auto settings of the own character.
 */
public class Char {
    private static Char myChar;
    /**
     * The frame table: per frame {@code cf}, for the head (0), leg (1), body (2) and weapon (3),
     * the image index into the part, and the x and y offset of that image from the feet.
     */
    public static int[][][] CharInfo = frameTable();
    public static boolean autoBagEnabled;
    public static boolean autoBuyFoodEnabled;
    public static int autoCount;
    public static int autoDelay;
    public static int autoDistance;
    public static int autoHpPercent;
    public static int autoLevel;
    public static int autoLimit;
    public static int autoMpPercent;
    public static boolean autoPotentialEnabled;
    public static boolean autoSkillPointEnabled;
    public static boolean autoSuicideEnabled;
    public static boolean bossTarget1;
    public static boolean bossTarget2;
    public static boolean bossTarget3;
    public static int combineTierCount;
    public static int delaySendmove;
    public static boolean flag;
    public static boolean focusFromCharList;
    public static int foodLevel;
    public static boolean huntPriorityEnabled;
    public static boolean huntPriorityFlag2;
    public static boolean huntPriorityFlag4;
    public static boolean ignoreZone;
    public static boolean isAAcceptFriend;
    public static boolean isAAcceptParty;
    public static boolean isAAcceptTrade;
    public static boolean isAAvoidPlayer;
    public static boolean isABuff;
    public static boolean isAChatReply;
    public static boolean isAFollowLeader;
    public static boolean isAFood;
    public static boolean isAGoBack;
    public static boolean isAHP;
    public static boolean isAHideOthers;
    public static boolean isALowEffect;
    public static boolean isAMP;
    public static boolean isAPause;
    public static boolean isAPickAll;
    public static boolean isAPickByLevel;
    public static boolean isAPickEvent;
    public static boolean isAPickFilter;
    public static boolean isAPickGem;
    public static boolean isAPickMaterial;
    public static boolean isAPickQuest;
    public static boolean isAPickYHM;
    public static boolean isAPickYHMS;
    public static boolean isAPickYen;
    public static boolean isAResuscitate;
    public static boolean isASellFilter;
    public static boolean isAStayMap;
    public static boolean isAUseBuffItem;
    public static boolean isAUseSkill;
    public static boolean isAutoRevive;
    public static boolean isCharMarked;
    public static boolean isFocusLocked;
    public static boolean isSendMove;
    public static boolean ischangingMap;
    public static ItemBox itemBox = new ItemBox();
    public static int itemPercent;
    public static int itemThreshold;
    public static int markedCharId;
    public static Clan myClan;
    public static boolean pkAvoid;
    public static boolean reviveAndReturn;
    public static boolean reviveRequested;
    public static int reviveTargetId;
    public static boolean timeStartBlink;
    public static boolean zoneHopOnThreat;
    /** The task orders the server gave (daily task, Ta Thu), see {@link #findTaskOrder}. */
    public static final MyVector taskOrders = new MyVector();
    /** The auto settings as last applied; keeps the blob fields Char has no field for. */
    private static final CharAutoSettingsBlob settings = new CharAutoSettingsBlob();
    /** The default head of each gender while its head part has no art. */
    private static final Part[] defaultHeads = new Part[2];

    public int FramecharRideHorse;
    public SkillPaint activeSkillPaint;
    public int ae;
    public int animTick;
    public Item[] arrItemBody = new Item[16];
    public Item[] arrItemMounts = new Item[5];
    public Arrowpaint arrow;
    public Char[] attChars;
    public Mob[] attMobs;
    public boolean autoFall;
    public boolean beginSound;
    public int body;
    public String cClanName = "";
    public long cExp;
    public int cExpDown;
    public int cHp;
    public int cMP;
    public int cMaxHp;
    public int cMaxMP;
    public String cName = "";
    public int cPk;
    public int cTypePk;
    public boolean canJumpHigh;
    public int cdir = 1;
    public int cf;
    public int cgender;
    public int ch = 40;
    public Char charFocus;
    public int charID;
    public ChatPopup chatPopup;
    public int chh = 16;
    public int chw = 11;
    public int clevel;
    public boolean cmtoChar;
    public int cp1;
    public int cp2;
    public int cp3;
    public int ctaskId;
    public int ctypeClan;
    public long currMove;
    public MovePoint currentMovePoint;
    public int cvx;
    public int cvy;
    public int cw = 22;
    public int cx;
    public int cxSend;
    public int cy;
    public int cySend;
    public int cyStartFall;
    public int dx0;
    public int dx1;
    public int dx2;
    public int dxBody;
    public int dxHead;
    public int dy0;
    public int dy1;
    public int dy2;
    public int dyBody;
    public int dyHead;
    public EffectCharPaint eff;
    public EffectCharPaint eff0;
    public EffectCharPaint eff1;
    public EffectCharPaint eff2;
    public int eff5BuffHp;
    public int eff5BuffMp;
    public EffectPaint[] effPaints;
    public EffectCharPaint effTask;
    public boolean fallAttack;
    public int fbyhorse;
    public Skill firstAttackSkill;
    public int gd;
    public int glove;
    public int head;
    public int heightCharName;
    public int i0;
    public int i1;
    public int i2;
    public int[] idWolfW = new int[4];
    public int inAir;
    public int indexEff = -1;
    public int indexEffTask = -1;
    public int indexSkill;
    public Inventory inv = new Inventory();
    public boolean isCaptcha;
    public boolean isHuman;
    public int isInjure;
    public boolean isInvisible;
    public boolean isJump;
    public boolean isLastMove;
    public boolean isLockAttack;
    public boolean isLockKey;
    public boolean isLockMove;
    public boolean isMoto;
    public boolean isNhanban;
    public ItemMap itemFocus;
    public int jumpVy;
    public int killCharId = -1;
    public long lastAutoBuffTime;
    public int lastCoatTick;
    public int lcx;
    public int lcy;
    public int leg;
    public boolean lerpSnap;
    public long lockAttackTime;
    public boolean me;
    public Mob mobFocus;
    public Mob mobMe;
    public int[] moveFast;
    public MyVector movePoints = new MyVector();
    public Skill myskill;
    public NClass nClass;
    public Npc npcFocus;
    public int pPoint;
    public boolean paintName;
    public boolean pendFv;
    public boolean pendI0;
    public boolean pendI1;
    public boolean pendI2;
    public boolean pendIndexEff;
    public boolean pendIndexEffTask;
    public boolean pendIndexEffTaskWrap;
    public boolean pendIndexSkill;
    public int resultTest;
    public int sPoint;
    public int soundTick;
    public int statusMe = 1;
    public int syncX;
    public int syncY;
    public Task taskMaint;
    public int testCharId;
    public int tick;
    public int tickCoat;
    public int tickEffFireW;
    public int tickEffmoto;
    public long timeBeGinRun;
    public int timeBocdau;
    public long timeSendmove;
    public long timeSummon;
    public int timelastSendmove;
    public int titleId;
    public int trailX1;
    public int trailX2;
    public int trailY1;
    public int trailY2;
    public MyVector vDomsang = new MyVector();
    public MyVector vEff = new MyVector();
    public MyVector vSkill = new MyVector();
    public MyVector vSkillFight = new MyVector();
    public int vitaWolf;
    public int wdx;
    public int wdy;
    public int wp;
    /** Which frames of the active skill paint play: 0 standing, 1 in the air. */
    private int skillPaintKind;
    /** Frames left before a character lying dead is no longer drawn. */
    private int deathTimer;

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int absDiff(int cxSend, int cx) {
        return abs(cxSend - cx);
    }

    /** Takes the auto settings of {@code blob} into use. */
    public static void applyAutoSettingsBlob(CharAutoSettingsBlob blob) {
        // The copy must come first. Its fields Char has no field for (nextMapSpeed, the login
        // times, the loot levels) stay in settings, and the lines below then put the rest into
        // use.
        copy(blob, settings);
        timeStartBlink = blob.timeStartBlink;
        isAHP = blob.isAHP;
        isAMP = blob.isAMP;
        isAFood = blob.isAFood;
        isABuff = blob.isABuff;
        isAResuscitate = blob.isAResuscitate;
        isAPickYen = blob.isAPickYen;
        isAPickYHM = blob.isAPickYHM;
        isAPickYHMS = blob.isAPickYHMS;
        autoHpPercent = blob.hpPercent;
        autoMpPercent = blob.mpPercent;
        foodLevel = blob.foodLevel;
        autoBuyFoodEnabled = blob.upkeepBuyFood;
        NSOT_MOB.villageChangeMapDelay = blob.nextMapSpeed;
        autoPotentialEnabled = blob.growthPotential;
        autoSkillPointEnabled = blob.growthSkill;
        pkAvoid = blob.avoidPk;
        reviveAndReturn = blob.huntRemap;
        bossTarget1 = blob.huntNormal;
        bossTarget2 = blob.huntElite;
        bossTarget3 = blob.huntChief;
        isAPickQuest = blob.lootQuestItems;
        isAPickEvent = blob.lootEventItems;
        isAPickAll = blob.lootAll;
        // The timed login's rest: logged out from the logout time until the login time.
        NSOT_MOB.onlineWindowEnabled = blob.autoLoginEnabled;
        NSOT_MOB.scheduleStartHour = blob.autoLogoutHour;
        NSOT_MOB.scheduleStartMinute = blob.autoLogoutMinute;
        NSOT_MOB.scheduleEndHour = blob.autoLoginHour;
        NSOT_MOB.scheduleEndMinute = blob.autoLoginMinute;
    }

    /** Fills {@code out} with the auto settings in use. */
    public static void captureAutoSettingsBlob(CharAutoSettingsBlob out) {
        // The copy must come first: the live values below then overwrite the copied ones.
        // nextMapSpeed and the login times come back only through settings, as last applied, not
        // from NSOT_MOB.
        copy(settings, out);
        out.timeStartBlink = timeStartBlink;
        out.isAHP = isAHP;
        out.isAMP = isAMP;
        out.isAFood = isAFood;
        out.isABuff = isABuff;
        out.isAResuscitate = isAResuscitate;
        out.isAPickYen = isAPickYen;
        out.isAPickYHM = isAPickYHM;
        out.isAPickYHMS = isAPickYHMS;
        out.hpPercent = autoHpPercent;
        out.mpPercent = autoMpPercent;
        out.foodLevel = foodLevel;
        out.upkeepBuyFood = autoBuyFoodEnabled;
        out.growthPotential = autoPotentialEnabled;
        out.growthSkill = autoSkillPointEnabled;
        out.avoidPk = pkAvoid;
        out.huntRemap = reviveAndReturn;
        out.huntNormal = bossTarget1;
        out.huntElite = bossTarget2;
        out.huntChief = bossTarget3;
        out.lootQuestItems = isAPickQuest;
        out.lootEventItems = isAPickEvent;
        out.lootAll = isAPickAll;
    }

    /** Closing the auto panel keeps its settings; closing a trade cancels it. */
    public static void closeAutoTrade() {
        if (GameScr.isPaintTrade) {
            TradeRequests.cancelTrade(Session_ME.getInstance());
        }
        // Both checks run; a trade and the auto panel are handled independently.
        if (GameScr.isPaintAuto) {
            refreshAutoSettings();
        }
    }

    /** The head drawn for {@code cgender} (0 or 1) when a head part has no art to draw. */
    public static Part defaultPart(int cgender) {
        // Any gender but 1 uses slot 0, so the index always fits the two-entry array.
        int g = cgender == 1 ? 1 : 0;
        // Built once per gender and then shared: every caller gets the same Part.
        if (defaultHeads[g] == null) {
            Part head = new Part(0);
            for (int i = 0; i < head.images.length; i++) {
                head.images[i] = new PartImage();
            }
            defaultHeads[g] = head;
        }
        return defaultHeads[g];
    }

    /** The row of the character with id {@code focusCharId} in the map's character list, or -1. */
    public static int findCharIndex(int focusCharId) {
        for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
            // The first row with that id wins.
            if (((Char) GameScr.vCharInMap.elementAt(i)).charID == focusCharId) {
                return i;
            }
        }
        return -1;
    }

    /** The first bag item of template {@code templateId}, or null. */
    public static Item findItem(int templateId) {
        int index = findItemIndex(templateId);
        return index < 0 ? null : getMyChar().inv.arrItemBag[index];
    }

    /** The bag slot of the first item of template {@code templateId}, or -1. */
    public static int findItemIndex(int templateId) {
        Item[] bag = getMyChar().inv.arrItemBag;
        // A null bag counts as holding no items.
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] != null && bag[i].template != null && bag[i].template.id == templateId) {
                return i;
            }
        }
        return -1;
    }

    /** The task order {@code kind} (0 daily task, 1 Ta Thu) the character holds, or null. */
    public static TaskOrder findTaskOrder(int kind) {
        for (int i = 0; i < taskOrders.size(); i++) {
            TaskOrder order = (TaskOrder) taskOrders.elementAt(i);
            if (order.taskId == kind) {
                return order;
            }
        }
        return null;
    }

    public static int freeBagSlots() {
        return freeSlots(getMyChar().inv.arrItemBag);
    }

    public static int freeBoxSlots() {
        return freeSlots(getMyChar().inv.arrItemBox);
    }

    public static Char getMyChar() {
        // Created on first use and marked as the own character. peekMyChar returns null instead of
        // creating it.
        if (myChar == null) {
            myChar = new Char();
            myChar.me = true;
            myChar.cmtoChar = true;
        }
        return myChar;
    }

    public static boolean hasItem(int templateId) {
        return findItemIndex(templateId) >= 0;
    }

    /** Attacks are off while the server restricts auto play or the own attack is locked. */
    public static boolean isAttackDisabled() {
        // && binds tighter than ||. Testing myChar for null avoids creating the own character just
        // to ask.
        return GameScr.autoRestrict == 1 || myChar != null && myChar.isLockAttack;
    }

    /** Walks the own character to (x, y). */
    public static void moveTo(int x, int y) {
        walkToPoint(x, y);
    }

    public static Char peekMyChar() {
        return myChar;
    }

    /** Stores the auto settings in use as the own character's record. */
    public static void refreshAutoSettings() {
        // A fresh blob is used, so the stored record never shares an object with settings.
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        captureAutoSettingsBlob(blob);
        blob.persistAsCurrentCharacter();
    }

    /** Sends (x, y) as the own position again, so the server sees the character alive. */
    public static void resendPosition(int x, int y) {
        WorldRequests.charMove(Session_ME.getInstance(), x, y);
    }

    /** Puts the own character at (x, y) at once and tells the server. */
    public static void teleportTo(int x, int y) {
        Char me = getMyChar();
        // The pending walk is dropped, so the motion does not carry the character back toward it.
        me.currentMovePoint = null;
        me.cx = x;
        me.cy = y;
        // The sent position already equals the new one, matching what resendPosition reports.
        me.cxSend = x;
        me.cySend = y;
        me.cvx = 0;
        me.cvy = 0;
        // The status depends on bit 2 of the tile: set gives 1, clear gives 4. walkToPoint refuses
        // status 4, so after landing on such a tile the character cannot be walked until its
        // status changes.
        me.statusMe = (TileMap.tileTypeAt(x, y) & 2) == 2 ? 1 : 4;
        resendPosition(x, y);
    }

    /** Walks the own character to (cx, cy). */
    public static void walkMyCharTo(int cx, int cy) {
        walkToPoint(cx, cy);
    }

    /**
     * Starts the own character walking to (x, y). False, and nothing started, while it is dead,
     * falling or its keys are locked.
     */
    public static boolean walkToPoint(int x, int y) {
        Char me = getMyChar();
        // Only statuses 1, 2 and 6 may walk. Status 6, which nextMovePoint sets, is turned back
        // into 1 before the walk starts.
        if (me.cHp <= 0 || me.isLockKey || (me.statusMe != 1 && me.statusMe != 2 && me.statusMe != 6)) {
            return false;
        }
        if (me.statusMe == 6) {
            me.statusMe = 1;
        }
        // CharMotion ends a walk within 10 px of its x: aiming 10 px past x ends it on x.
        me.currentMovePoint = new MovePoint(x + Integer.signum(x - me.cx) * 10, y, 2);
        return true;
    }

    /** Queues a move of this (other) character to (x, y): a walk, a jump up or a fall down. */
    public void addMovePoint(int x, int y) {
        // A new point starts where the last queued point ends, or where the current walk ends, or
        // at cy. A chain of points then compares each y with the one before.
        MovePoint last = movePoints.size() > 0 ? (MovePoint) movePoints.lastElement() : currentMovePoint;
        int fromY = last == null ? cy : last.yEnd;
        // Screen y grows downwards, so a smaller y is a jump up (3) and a larger y a fall (4).
        // Example: queued from y 200, a point at y 150 is type 3, at 260 type 4, at 200 type 2.
        movePoints.addElement(new MovePoint(x, y, y == fromY ? 2 : y < fromY ? 3 : 4));
    }

    /** The body image drawn while riding. */
    public int bodyFrame() {
        return CharacterPaint.bodyImageId(this);
    }

    /** A fall-attack mount (485, 524) is ridden. */
    public boolean canFallAttack() {
        int id = mountId();
        return id == 485 || id == 524;
    }

    /** A wolf mount (443, 523) is ridden. */
    public boolean canWolfJump() {
        int id = mountId();
        return id == 443 || id == 523;
    }

    public void changeStatusStand() {
        statusMe = 1;
        cf = 0;
        cvx = 0;
        cvy = 0;
        cp1 = 0;
        cp2 = 0;
        cp3 = 0;
    }

    /** The frames of the worn coat (body slot 12), or null without one. */
    public int[] coatFrames() {
        // Slot 12 is read only when the array is long enough to have it.
        return partFrames(arrItemBody == null || arrItemBody.length <= 12 ? null : arrItemBody[12]);
    }

    /**
     * Uses the first bag potion of template type {@code type} (16 hp, 17 mp) the character's
     * level allows; false without one.
     */
    public boolean doUsePotion(int type) {
        Item[] bag = inv.arrItemBag;
        for (int i = 0; i < bag.length; i++) {
            // The lowest bag slot that qualifies is used, whatever the potion's strength. Potions
            // above the character's level are skipped.
            if (bag[i] != null && bag[i].template.type == type && bag[i].template.level <= clevel) {
                ItemRequests.useItem(Session_ME.getInstance(), i);
                return true;
            }
        }
        return false;
    }

    /** Drops the task effect advances still pending, after the effect was replaced. */
    public void dropPendingTaskAnim() {
        pendIndexEffTask = false;
        pendIndexEffTaskWrap = false;
    }

    /** The frames of the ridden mount's own effect, or null. */
    public int[] effectFrames() {
        return partFrames(arrItemMounts[4]);
    }

    /** The fire trail frames of a wolf mount of at least grade 2, or null. */
    public int[] fireWolfFrames() {
        // canWolfJump is tested first; it proves slot 4 holds a mount, so reading sys cannot meet
        // null.
        return canWolfJump() && arrItemMounts[4].sys >= 2 ? partFrames(arrItemMounts[4]) : null;
    }

    /** Green above half hp, yellow above a quarter, red below; red for a character in PK. */
    public int getHpBarColor() {
        // Integer products stand in for divisions. Example with max hp 1000: hp 250 or less is
        // red, 251 to 500 yellow, 501 up green. A max hp of 0 or less is always red.
        if (cTypePk == 3 || cMaxHp <= 0 || cHp * 4 <= cMaxHp) {
            return 0xE02020;
        }
        return cHp * 2 > cMaxHp ? 0x20C020 : 0xE0C020;
    }

    /** The trail a wolf mount of grade 4 leaves: 1 or 2 by wolf kind, 3 from grade 8; 0 else. */
    public int getMountEffectType() {
        if (!canWolfJump()) {
            return 0;
        }
        // Reached only with a wolf mount, so slot 4 is filled. From sys 8 on, the kind of wolf no
        // longer matters.
        if (arrItemMounts[4].sys >= 8) {
            return 3;
        }
        return mountId() == 443 ? 1 : 2;
    }

    /** The own skill of {@code skillTemplate}, or null when the character lacks it. */
    public Skill getSkill(SkillTemplate skillTemplate) {
        for (int i = 0; i < vSkill.size(); i++) {
            Skill skill = (Skill) vSkill.elementAt(i);
            // Templates are compared by identity, not by id.
            if (skill.template == skillTemplate) {
                return skill;
            }
        }
        return null;
    }

    /** The frames of the active skill paint, standing or in the air; null without one. */
    public SkillInfoPaint[] getSkillInfoPaints() {
        if (activeSkillPaint == null) {
            return null;
        }
        // Any kind but 1 plays the standing frames.
        return skillPaintKind == 1 ? activeSkillPaint.skillfly : activeSkillPaint.skillStand;
    }

    /** Walking speed in pixels per frame; a mount adds 2. */
    public int getSpeed() {
        // Example: 4 pixels per frame on foot, 6 on a mount.
        return isMountActive() ? 6 : 4;
    }

    /** Whether the bag holds an mp potion the character's level allows. */
    public boolean hasMpPotion() {
        Item[] bag = inv.arrItemBag;
        for (int i = 0; i < bag.length; i++) {
            // The same rule as doUsePotion(17), without using the potion.
            if (bag[i] != null && bag[i].template.type == 17 && bag[i].template.level <= clevel) {
                return true;
            }
        }
        return false;
    }

    public boolean isMountActive() {
        return arrItemMounts[4] != null && arrItemMounts[4].template != null;
    }

    public boolean isNhanbanz() {
        return isNhanban;
    }

    /**
     * Whether to draw this character: it is in view, it is not another player hidden by the
     * auto setting, and, lying dead, its death timer has not run out.
     */
    public boolean isPaint() {
        // The hide setting is static and hides every other player, never NPCs.
        if (!me && isAHideOthers && !(this instanceof Npc)) {
            return false;
        }
        // A lying dead character stays drawn until its timer reaches 0. The timer only counts down
        // in update while the status is 14.
        if (!me && statusMe == 14 && deathTimer <= 0) {
            return false;
        }
        return Camera.isEntityInView(cx, cy, ch);
    }

    /** The exhaust frames of the moto mount (485), or null. */
    public int[] motoEffectFrames() {
        return mountId() == 485 ? partFrames(arrItemMounts[4]) : null;
    }

    /** Another character skips the point it walks to: it stands there and takes the next. */
    public void nextMovePoint() {
        if (currentMovePoint != null) {
            // It snaps to the end of the skipped walk, so it never stays partway along it.
            cx = currentMovePoint.xEnd;
            cy = currentMovePoint.yEnd;
            currentMovePoint = null;
        }
        cvx = 0;
        cvy = 0;
        statusMe = 6;
    }

    /** The selected skill was used now: its cooldown starts. */
    public void onSkillUsed() {
        if (myskill != null) {
            // The cooldown starts from the wall clock time of the cast.
            myskill.lastTimeUseThisSkill = System.currentTimeMillis();
            myskill.justCast = true;
        }
    }

    /**
     * Draws the character: its parts (a placeholder figure while they have no art), the frame of
     * its skill and effects, and its name.
     */
    public void paint(mGraphics g) {
        if (!isPaint()) {
            return;
        }
        if (partsDrawable()) {
            CharacterPaint.drawBody(this, g);
        } else {
            paintPlaceholder(g);
        }
        paintSkill(g);
        paintEffect(g, eff0, i0, dx0, dy0);
        // Each flag is set after the draw and is true exactly when that effect exists this paint.
        pendI0 = eff0 != null;
        paintEffect(g, eff1, i1, dx1, dy1);
        pendI1 = eff1 != null;
        paintEffect(g, eff2, i2, dx2, dy2);
        pendI2 = eff2 != null;
        paintEffect(g, eff, indexEff, 0, 0);
        pendIndexEff = eff != null;
        if (effPaints != null) {
            for (int i = 0; i < effPaints.length; i++) {
                EffectPaint e = effPaints[i];
                if (e != null) {
                    // The effect sits on its mob, else on its character, else on this one. The
                    // offset is taken from (cx, cy) because paintEffect adds cx and cy back.
                    // Example: mob at x 340 and cx 300 gives dx 40.
                    int ex = e.eMob != null ? e.eMob.x : e.eChar != null ? e.eChar.cx : cx;
                    int ey = e.eMob != null ? e.eMob.y : e.eChar != null ? e.eChar.cy : cy;
                    paintEffect(g, e.effCharPaint, e.index, ex - cx, ey - cy);
                }
            }
            // Set whenever the array exists, even if every entry is null.
            pendFv = true;
        }
        if (arrow != null) {
            arrow.paint(g);
        }
        CharacterPaint.drawNameOverhead(this, g);
    }

    /** Starts the skill paint {@code skillPaint}, standing (0) or in the air (1). */
    public void setSkillPaint(SkillPaint skillPaint, int kind) {
        activeSkillPaint = skillPaint;
        skillPaintKind = kind;
        // Restarts at the first frame and lets that frame start its effects.
        indexSkill = 0;
        pendIndexSkill = false;
    }

    /** A dead character stays drawn for {@code frames} more frames. */
    public void startDeathTimer(int frames) {
        deathTimer = frames;
    }

    /**
     * The character dies: it is thrown by (wdx, wdy) and falls to the ground, where it lies dead
     * (status 5, then 14).
     */
    public void startDie(int wdx, int wdy) {
        // cp2 and cp3 hold where the fall ends: the x thrown by wdx, and the ground under cy +
        // wdy.
        cHp = 0;
        statusMe = 5;
        cp1 = 0;
        cp2 = cx + wdx;
        cp3 = TileMap.groundAt(cy + wdy);
        cvx = 0;
        cvy = 0;
        // Pending and queued moves are dropped, so a dying character does not walk on.
        currentMovePoint = null;
        movePoints.removeAllElements();
    }

    /**
     * The status follows the hp the server gave: a character whose hp ran out starts to die, one
     * lying dead with hp again stands up.
     */
    public void syncStatus(byte value, int statusMe) {
        // Nothing changes until a max hp is known.
        if (cMaxHp <= 0) {
            return;
        }
        // The status passed in decides the case. Statuses 5, 14 and 11 are left as they are when
        // hp is 0.
        if (cHp <= 0 && statusMe != 5 && statusMe != 14 && statusMe != 11) {
            startDie(0, 0);
        } else if (cHp > 0 && statusMe == 14) {
            changeStatusStand();
        }
    }

    public void update() {
        CharMotion.update(this);
        // The countdown stops at 0 and runs only while lying dead.
        if (statusMe == 14 && deathTimer > 0) {
            deathTimer--;
        }
    }

    /** The left soft key takes off the focused worn item into the bag. */
    public void updateKickOption() {
        GameScr screen = GameScr.gI();
        if (screen.itemFocus != null) {
            screen.left = new Command1(mResources.unequipText, new IActionListener() {
                public void perform(int count, Object data) {
                    ItemRequests.itemBodyToBag(Session_ME.getInstance(), ((Item) data).indexUI);
                }
            }, 0, screen.itemFocus);
        }
    }

    /** Whether the class puts its potential into chakra rather than strength. */
    public boolean usesAltPrimaryStat() {
        return nClass != null
                && PotentialAllocationPolicy.primaryStat(nClass.classId) == PotentialAllocationPolicy.STAT_CHAKRA;
    }

    private static void copy(CharAutoSettingsBlob from, CharAutoSettingsBlob to) {
        to.autoLoginEnabled = from.autoLoginEnabled;
        to.autoLoginHour = from.autoLoginHour;
        to.autoLoginMinute = from.autoLoginMinute;
        to.autoLogoutHour = from.autoLogoutHour;
        to.autoLogoutMinute = from.autoLogoutMinute;
        to.autoReconnect = from.autoReconnect;
        to.avoidPk = from.avoidPk;
        to.changeMapNoBoss = from.changeMapNoBoss;
        to.equipmentLevel = from.equipmentLevel;
        to.foodLevel = from.foodLevel;
        to.growthPotential = from.growthPotential;
        to.growthSkill = from.growthSkill;
        to.hpPercent = from.hpPercent;
        to.hpmpLootLevel = from.hpmpLootLevel;
        to.huntChief = from.huntChief;
        to.huntElite = from.huntElite;
        to.huntEmptyMap = from.huntEmptyMap;
        to.huntGroup = from.huntGroup;
        to.huntNormal = from.huntNormal;
        to.huntRemap = from.huntRemap;
        to.huntTatl = from.huntTatl;
        to.huntWhenNoMp = from.huntWhenNoMp;
        to.isABuff = from.isABuff;
        to.isAFood = from.isAFood;
        to.isAHP = from.isAHP;
        to.isAMP = from.isAMP;
        to.isAPickYHM = from.isAPickYHM;
        to.isAPickYHMS = from.isAPickYHMS;
        to.isAPickYen = from.isAPickYen;
        to.isAResuscitate = from.isAResuscitate;
        to.lootAll = from.lootAll;
        to.lootEquipmentEnabled = from.lootEquipmentEnabled;
        to.lootEventItems = from.lootEventItems;
        to.lootNone = from.lootNone;
        to.lootQuestItems = from.lootQuestItems;
        to.lootRefineEnabled = from.lootRefineEnabled;
        to.lootStoneEnabled = from.lootStoneEnabled;
        to.lootSvc = from.lootSvc;
        to.mpPercent = from.mpPercent;
        to.nextMapSpeed = from.nextMapSpeed;
        // Cloned, so the two blobs never share one pickup list.
        to.pickupTemplateIds = from.pickupTemplateIds == null ? null : from.pickupTemplateIds.clone();
        to.refineLevel = from.refineLevel;
        to.stoneLevel = from.stoneLevel;
        to.tickSpGame = from.tickSpGame;
        to.timeStartBlink = from.timeStartBlink;
        to.upkeepBuyFood = from.upkeepBuyFood;
    }

    private static int freeSlots(Item[] items) {
        int free = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] == null) {
                free++;
            }
        }
        return free;
    }

    /**
     * Frames 0-1 stand, 2-6 walk, 7 jump, 8-11 roll, 12 fall, 13-20 attack poses, 21 hurt, 22-23
     * more jump poses; a head has 8 images, a leg 10, a body 18 and a weapon 2 (drawn raised in
     * the attack poses).
     */
    private static int[][][] frameTable() {
        int[][] images = {{0, 0, 0}, {1, 0, 1}, {0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 5}, {0, 5, 6},
            {0, 6, 7}, {0, 7, 8}, {0, 7, 9}, {0, 7, 10}, {0, 7, 11}, {0, 8, 12}, {2, 0, 13},
            {2, 0, 14}, {2, 1, 15}, {3, 1, 16}, {3, 0, 13}, {4, 2, 14}, {4, 2, 15}, {5, 0, 16},
            {6, 9, 17}, {7, 6, 7}, {0, 6, 8}};
        int[][][] table = new int[images.length][][];
        for (int f = 0; f < images.length; f++) {
            // Only the attack frames 13 to 20 draw the weapon's image 1.
            int weapon = f >= 13 && f <= 20 ? 1 : 0;
            // The offsets are the same in every frame; only the image indexes change. Example:
            // frame 7 gives head image 0, leg 6, body 7 and weapon 0.
            table[f] = new int[][] {{images[f][0], -8, 40}, {images[f][1], -7, 14}, {images[f][2], -8, 28},
                {weapon, 4, 28}};
        }
        return table;
    }

    /** The template id of the ridden mount, or -1. */
    private int mountId() {
        return isMountActive() ? arrItemMounts[4].template.id : -1;
    }

    /** The image ids of an item's part, or null when the item or its part art is missing. */
    private static int[] partFrames(Item item) {
        Part[] parts = GameAssets.parts;
        if (item == null || item.template == null || parts == null || item.template.part < 0
                || item.template.part >= parts.length || parts[item.template.part] == null
                || parts[item.template.part].images == null) {
            return null;
        }
        PartImage[] images = parts[item.template.part].images;
        int[] ids = new int[images.length];
        for (int i = 0; i < images.length; i++) {
            // A missing image is given id -1, so the array keeps one entry per image.
            ids[i] = images[i] == null ? -1 : images[i].id;
        }
        return ids;
    }

    /** Whether the head, leg and body parts are loaded and the body can be drawn. */
    private boolean partsDrawable() {
        Part[] parts = GameAssets.parts;
        // All four part indexes must lie inside the table, the weapon included, or the placeholder
        // is drawn.
        if (parts == null || head < 0 || leg < 0 || body < 0 || wp < 0 || head >= parts.length
                || leg >= parts.length || body >= parts.length || wp >= parts.length) {
            return false;
        }
        Part b = parts[body];
        return parts[head] != null && parts[leg] != null && b != null && parts[wp] != null && b.images != null
                && b.images[0] != null && SmallImage.drawSmallImageNew(b.images[0].id);
    }

    /** A plain figure standing on (cx, cy) in place of the missing part art. */
    private void paintPlaceholder(mGraphics g) {
        // Grey for a dead character, blue for the own, amber for an NPC, green for other players.
        int body = statusMe == 14 ? 0x707070 : me ? 0x2F6FD0 : this instanceof Npc ? 0xC08A2A : 0x2FA050;
        int x = cx - cw / 2;
        // Dying or lying dead, a flat bar ch wide and 8 high is drawn at the feet instead of a
        // standing figure.
        if (statusMe == 14 || statusMe == 5) {
            g.setColor(body);
            g.fillRect(cx - ch / 2, cy - 8, ch, 8);
            return;
        }
        g.setColor(0);
        // Example with cw 22 and ch 40: a black box of 24 by 41 with its top at cy - 41, a body 22
        // by 28 from cy - 28, and a head 16 by 12 from cy - 40.
        g.fillRect(x - 1, cy - ch - 1, cw + 2, ch + 1);
        g.setColor(body);
        g.fillRect(x, cy - ch + 12, cw, ch - 12);
        g.setColor(0xF0C8A0);
        g.fillRect(x + 3, cy - ch, cw - 6, 12);
        g.setColor(0);
        // A 2 by 3 eye, right of centre when facing right (cdir 1), left otherwise.
        g.fillRect(cdir == 1 ? cx + 3 : cx - 5, cy - ch + 4, 2, 3);
    }

    /** Draws the current frame of the active skill and starts the effects that frame names. */
    private void paintSkill(mGraphics g) {
        SkillInfoPaint[] frames = getSkillInfoPaints();
        // An index past the last frame draws nothing and starts no effects.
        if (frames == null || indexSkill >= frames.length) {
            return;
        }
        SkillInfoPaint f = frames[indexSkill];
        // A skill frame starts its effects only once. pendIndexSkill stays true until
        // setSkillPaint clears it, so later paints do not reset i0, i1 or i2 to 0.
        if (!pendIndexSkill) {
            // For a negative or unknown id, effectOf hands back the running effect. Only a real id
            // restarts an effect and moves it; the offsets are mirrored by cdir.
            eff0 = effectOf(f.effS0Id, eff0);
            if (eff0 != null && f.effS0Id >= 0) {
                i0 = 0;
                dx0 = f.e0dx * cdir;
                dy0 = f.e0dy;
            }
            eff1 = effectOf(f.effS1Id, eff1);
            if (eff1 != null && f.effS1Id >= 0) {
                i1 = 0;
                dx1 = f.e1dx * cdir;
                dy1 = f.e1dy;
            }
            eff2 = effectOf(f.effS2Id, eff2);
            if (eff2 != null && f.effS2Id >= 0) {
                i2 = 0;
                dx2 = f.e2dx * cdir;
                dy2 = f.e2dy;
            }
        }
        pendIndexSkill = true;
    }

    /** The effect {@code id} of the effect table; {@code current} for a negative or unknown id. */
    private static EffectCharPaint effectOf(int id, EffectCharPaint current) {
        EffectCharPaint[] effects = GameAssets.charEffects;
        return id < 0 || effects == null || id >= effects.length || effects[id] == null ? current : effects[id];
    }

    /** Draws frame {@code index} of {@code e} at (cx + dx, cy + dy), mirrored when facing left. */
    private void paintEffect(mGraphics g, EffectCharPaint e, int index, int dx, int dy) {
        // A missing effect or an index outside its frames draws nothing.
        if (e == null || e.arrEfInfo == null || index < 0 || index >= e.arrEfInfo.length) {
            return;
        }
        EffectInfoPaint f = e.arrEfInfo[index];
        // The image's own x offset flips with cdir, and the image is drawn mirrored (2) when
        // facing left.
        SmallImage.drawSmallImageNew(g, f.idImg, cx + dx + f.dx * cdir, cy + dy + f.dy, cdir == 1 ? 0 : 2, 3);
    }
}
