package s1;

/**
 * A character on the map: the own character, other players and (through {@link Npc}) NPCs,
 * with position, stats, equipment, skills, effects and the auto settings of the own character.
 */
public class Char {
    private static Char myChar;
    public static int[][][] CharInfo;
    public static boolean autoBagEnabled;
    public static boolean autoBuyFoodEnabled;
    public static int autoCount;
    public static int autoDelay;
    public static int autoDistance;
    public static int autoHpPercent;
    public static int autoItemLevel;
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
    public static int hpPotionPercent;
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
    public static boolean isAReturnTown;
    public static boolean isASellFilter;
    public static boolean isAStayMap;
    public static boolean isAUseBuffItem;
    public static boolean isAUseSkill;
    public static boolean isAutoRevive;
    public static boolean isCharMarked;
    public static boolean isFocusLocked;
    public static boolean isSendMove;
    public static boolean ischangingMap;
    public static ItemBox itemBox;
    public static int itemPercent;
    public static int itemThreshold;
    public static int markedCharId;
    public static int mpPotionPercent;
    public static Clan myClan;
    public static boolean pkAvoid;
    public static boolean reviveAndReturn;
    public static boolean reviveRequested;
    public static int reviveTargetId;
    public static boolean timeStartBlink;
    public static boolean zoneHopOnThreat;

    public int FramecharRideHorse;
    public SkillPaint activeSkillPaint;
    public int ae;
    public int animTick;
    public Item[] arrItemBody;
    public Item[] arrItemMounts;
    public Arrowpaint arrow;
    public Char[] attChars;
    public Mob[] attMobs;
    public boolean autoFall;
    public boolean beginSound;
    public int body;
    public String cClanName;
    public long cExp;
    public int cExpDown;
    public int cHp;
    public int cMP;
    public int cMaxHp;
    public int cMaxMP;
    public String cName;
    public int cPk;
    public int cTypePk;
    public boolean canJumpHigh;
    public int cdir;
    public int cf;
    public int cgender;
    public int ch;
    public Char charFocus;
    public int charID;
    public ChatPopup chatPopup;
    public int chh;
    public int chw;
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
    public int cw;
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
    public int[] idWolfW;
    public int inAir;
    public int indexEff;
    public int indexEffTask;
    public int indexSkill;
    public Inventory inv;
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
    public int killCharId;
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
    public MyVector movePoints;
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
    public int statusMe;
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
    public MyVector vDomsang;
    public MyVector vEff;
    public MyVector vSkill;
    public MyVector vSkillFight;
    public int vitaWolf;
    public int wdx;
    public int wdy;
    public int wp;

    public static int abs(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int absDiff(int cxSend, int cx) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void applyAutoSettingsBlob(CharAutoSettingsBlob blob) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void captureAutoSettingsBlob(CharAutoSettingsBlob out) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void closeAutoTrade() {
        throw new UnsupportedOperationException("[world]");
    }

    public static Part defaultPart(int cgender) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int findCharIndex(int focusCharId) {
        throw new UnsupportedOperationException("[world]");
    }

    public static Item findItem(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int findItemIndex(int templateId) {
        throw new UnsupportedOperationException("[world]");
    }

    public static TaskOrder findTaskOrder(int kind) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int freeBagSlots() {
        throw new UnsupportedOperationException("[world]");
    }

    public static int freeBoxSlots() {
        throw new UnsupportedOperationException("[world]");
    }

    public static Char getMyChar() {
        if (myChar == null) {
            myChar = new Char();
        }
        return myChar;
    }

    public static boolean hasItem(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean isAttackDisabled() {
        throw new UnsupportedOperationException("[world]");
    }

    public static void moveTo(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public static Char peekMyChar() {
        return myChar;
    }

    public static void refreshAutoSettings() {
        throw new UnsupportedOperationException("[world]");
    }

    public static void resendPosition(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void teleportTo(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void walkMyCharTo(int cx, int cy) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean walkToPoint(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public int bodyFrame() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean canFallAttack() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean canWolfJump() {
        throw new UnsupportedOperationException("[world]");
    }

    public void changeStatusStand() {
        throw new UnsupportedOperationException("[world]");
    }

    public int[] coatFrames() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean doUsePotion(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public void dropPendingTaskAnim() {
        throw new UnsupportedOperationException("[world]");
    }

    public int[] effectFrames() {
        throw new UnsupportedOperationException("[world]");
    }

    public int f() {
        throw new UnsupportedOperationException("[world]");
    }

    public int[] fireWolfFrames() {
        throw new UnsupportedOperationException("[world]");
    }

    public int getHpBarColor() {
        throw new UnsupportedOperationException("[world]");
    }

    public int getMountEffectType() {
        throw new UnsupportedOperationException("[world]");
    }

    public Skill getSkill(SkillTemplate skillTemplate) {
        throw new UnsupportedOperationException("[world]");
    }

    public SkillInfoPaint[] getSkillInfoPaints() {
        throw new UnsupportedOperationException("[world]");
    }

    public int getSpeed() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean hasMpPotion() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isMountActive() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isNhanbanz() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isPaint() {
        throw new UnsupportedOperationException("[world]");
    }

    public int[] motoEffectFrames() {
        throw new UnsupportedOperationException("[world]");
    }

    public void nextMovePoint() {
        throw new UnsupportedOperationException("[world]");
    }

    public void onSkillUsed() {
        throw new UnsupportedOperationException("[world]");
    }

    public void paint(mGraphics g) {
        throw new UnsupportedOperationException("[world]");
    }

    public void setSkillPaint(SkillPaint skillPaint, int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public void startDeathTimer(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public void startDie(int wdx, int wdy) {
        throw new UnsupportedOperationException("[world]");
    }

    public void syncStatus(byte value, int statusMe) {
        throw new UnsupportedOperationException("[world]");
    }

    public void update() {
        throw new UnsupportedOperationException("[world]");
    }

    public void updateKickOption() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean usesAltPrimaryStat() {
        throw new UnsupportedOperationException("[world]");
    }
}
