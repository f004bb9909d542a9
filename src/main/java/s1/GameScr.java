package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * The in-game screen: map view, HUD, panels (bag, shops, upgrade, trade, clan, party ...) and
 * their state.
 */
public class GameScr extends mScreen {
    public static int alertLineCount;
    public static Scroll alertScroll;
    public static Item[] arrItemAoNam;
    public static Item[] arrItemAoNu;
    public static Item[] arrItemBook;
    public static Item[] arrItemClanShop;
    public static Item[] arrItemConvert;
    public static Item[] arrItemElites;
    public static Item[] arrItemFashion;
    public static Item[] arrItemGangTayNam;
    public static Item[] arrItemGangTayNu;
    public static Item[] arrItemGiayNam;
    public static Item[] arrItemGiayNu;
    public static Item[] arrItemGrocery;
    public static Item[] arrItemGroceryLock;
    public static Item[] arrItemLien;
    public static Item[] arrItemNgocBoi;
    public static Item[] arrItemNhan;
    public static Item[] arrItemNonNam;
    public static Item[] arrItemNonNu;
    public static Item[] arrItemPhu;
    public static Item[] arrItemQuanNam;
    public static Item[] arrItemQuanNu;
    public static Item[] arrItemSplit;
    public static Item[] arrItemStack;
    public static Item[] arrItemStackLock;
    public static ItemStands[] arrItemStands;
    public static Item[] arrItemStore;
    public static Item[] arrItemTradeMe;
    public static Item[] arrItemTradeOrder;
    public static Item[] arrItemUpGrade;
    public static Item[] arrItemUpPeal;
    public static Item[] arrItemView;
    public static Item[] arrItemWeapon;
    public static int autoJumpWall;
    public static int autoRestrict;
    public static boolean camSnap;
    public static int cellSize;
    public static int clanVersion;
    public static int cmdBarH;
    public static int cmdx;
    public static int cmdy;
    public static int cmvx;
    public static int cmvxEnd;
    public static int cmvy;
    public static int cmx;
    public static int cmy;
    public static int[] cn;
    public static int[] co;
    public static int[] combineCosts;
    public static int contentX;
    public static int contentY;
    public static int[] cp;
    public static int[] cq;
    public static int[] crystalCollectCosts;
    public static int[] crystalValues;
    public static int[] cs;
    public static int csPadMaxH;
    public static int[] ct;
    public static int[] cu;
    public static Char currentCharViewInfo;
    public static int dataVersion;
    public static int dragY;
    public static int effectVersion;
    public static MyVector effects;
    public static MyVector effectsBottom;
    public static MyVector effectsTop;
    public static long[] exps;
    public static boolean fe;
    public static int focusIndex;
    public static int frameCount;
    public static int frameDelay;
    public static int frameIndex;
    public static int frameTick;
    public static int gH;
    public static int gH2;
    public static int gH23;
    public static int gH3;
    public static int gH34;
    public static int gH6;
    public static int gW;
    public static int gW2;
    public static int gW23;
    public static int gW3;
    public static int gW34;
    public static int gW6;
    public static int gridX;
    public static int gridY;
    public static int gssh;
    public static int gssw;
    public static ItemOptionTemplate[] iOptionTemplates;
    public static int iconVersion;
    public static Image imgArrow;
    public static Image imgArrow2;
    public static Image imgBtnl;
    public static Image imgBtnlf;
    public static Image imgButton;
    public static Image imgButton2;
    public static Image imgChat;
    public static Image imgDomsang0;
    public static Image imgDomsang1;
    public static Image imgDomsang2;
    public static Image imgDomsang3;
    public static Image imgDomsang4;
    public static Image imgDomsang5;
    public static Image imgEff10;
    public static Image imgEff132;
    public static Image imgEff6;
    public static Image imgEff9;
    public static Image imgEff99;
    public static Image imgFocus;
    public static Image imgHpp;
    public static Image imgLua;
    public static Image imgMapBorder;
    public static Image imgMat;
    public static Image imgMenu;
    public static Image imgMiniMapButton;
    public static Image imgMpp;
    public static Image imgRight;
    public static Image imgRight2;
    public static Image imgSelect;
    public static Image imgSkill;
    public static Image imgTf;
    public static Image imgTopBar;
    public static Image imgTransparent;
    public static Image imgTrung1;
    public static int indexColumn;
    public static int indexMenu;
    public static int indexRow;
    public static int indexSelect;
    public static int indexTitle;
    public static int indextabTrangbi;
    public static InfoDlg infoDlg;
    public static int inforH;
    public static int inforW;
    public static int inforX;
    public static int inforY;
    public static GameScr instance;
    public static boolean isClanSubView;
    public static boolean isCoinOnly;
    public static boolean isEffectPending;
    public static boolean isInfoDlgShown;
    public static boolean isMemberInfoLocked;
    public static boolean isPaintAlert;
    public static boolean isPaintAoNam;
    public static boolean isPaintAoNu;
    public static boolean isPaintAuctionBuy;
    public static boolean isPaintAuctionSale;
    public static boolean isPaintAuto;
    public static boolean isPaintBodyGem;
    public static boolean isPaintBox;
    public static boolean isPaintCharInMap;
    public static boolean isPaintCharInfo;
    public static boolean isPaintClan;
    public static boolean isPaintClanInfo;
    public static boolean isPaintConvert;
    public static boolean isPaintDialog;
    public static boolean isPaintDichChuyen;
    public static boolean isPaintEffect;
    public static boolean isPaintEliteShop;
    public static boolean isPaintEnchant;
    public static boolean isPaintEnemies;
    public static boolean isPaintExtract;
    public static boolean isPaintFindTeam;
    public static boolean isPaintFriend;
    public static boolean isPaintGangTayNam;
    public static boolean isPaintGangTayNu;
    public static boolean isPaintGemExtract;
    public static boolean isPaintGemTool;
    public static boolean isPaintGiaoDo;
    public static boolean isPaintGiayNam;
    public static boolean isPaintGiayNu;
    public static boolean isPaintGotNgoc;
    public static boolean isPaintGrocery;
    public static boolean isPaintGroceryLock;
    public static boolean isPaintHud;
    public static boolean isPaintInfoMe;
    public static boolean isPaintItemInfo;
    public static boolean isPaintItemPanel;
    public static boolean isPaintKhamNgoc;
    public static boolean isPaintLien;
    public static boolean isPaintList;
    public static boolean isPaintLuckySpin;
    public static boolean isPaintLucky_Draw;
    public static boolean isPaintLuyenNgoc;
    public static boolean isPaintLuyenThach;
    public static boolean isPaintMessage;
    public static boolean isPaintNgocBoi;
    public static boolean isPaintNhan;
    public static boolean isPaintNonNam;
    public static boolean isPaintNonNu;
    public static boolean isPaintOtherList;
    public static boolean isPaintOverlay;
    public static boolean isPaintPhu;
    public static boolean isPaintPopup;
    public static boolean isPaintQuanNam;
    public static boolean isPaintQuanNu;
    public static boolean isPaintRefine;
    public static boolean isPaintSelectBox;
    public static boolean isPaintSplit;
    public static boolean isPaintStack;
    public static boolean isPaintStackLock;
    public static boolean isPaintStore;
    public static boolean isPaintSubMenu;
    public static boolean isPaintTajimaDestroy;
    public static boolean isPaintTask;
    public static boolean isPaintTeam;
    public static boolean isPaintThaoNgoc;
    public static boolean isPaintTinhluyen;
    public static boolean isPaintTrade;
    public static boolean isPaintUpGrade;
    public static boolean isPaintUpPearl;
    public static boolean isPaintWeapon;
    public static boolean isPaintZone;
    public static boolean isShowKeyPanel;
    public static boolean isShowMap;
    public static boolean isStepEnabled;
    public static boolean isUpGradeExtended;
    public static boolean isUpPearlPrimary;
    public static boolean isUpgradeGold;
    public static boolean isViewClan;
    public static boolean isViewNext;
    public static boolean isViewPrev;
    public static Item itemSell;
    public static Item itemSplit;
    public static Item itemUpGrade;
    public static int itemVersion;
    public static int itemsPerRow;
    public static int kg;
    public static int kh;
    public static int ki;
    public static int kj;
    public static int kk;
    public static int kl;
    public static int km;
    public static int kn;
    public static int ko;
    public static int kp;
    public static int kq;
    public static int kr;
    public static int ks;
    public static int kt;
    public static int ku;
    public static int kv;
    public static int kw;
    public static int[] kx;
    public static int[] ky;
    public static int kz;
    public static int la;
    public static int lastStepTime;
    public static int lastUpdateTime;
    public static int lb;
    public static int[] levelBonus;
    public static int levelIndex;
    public static int levelProgress;
    public static int[] levelResist;
    public static int[] levelSpeed;
    public static int[] levelThresholds;
    public static int lp;
    public static int lq;
    public static int lu;
    public static int luckyDrawExtra;
    public static byte luckyDrawType;
    public static Item[] luckySpinResult;
    public static int lv;
    public static int lw;
    public static int lx;
    public static int ly;
    public static byte[] mapData;
    public static int mapVersion;
    public static NClass[] nClasss;
    public static int nameLabelMode;
    public static boolean needClanMemberRequest;
    public static int p;
    public static int pageIndex;
    public static int panelCols;
    public static int panelHeight;
    public static int panelItemH;
    public static int panelItemW;
    public static int panelOffsetX;
    public static int panelOffsetY;
    public static int panelPadding;
    public static int panelRows;
    public static int panelScroll;
    public static int panelSpacing;
    public static String panelTitle;
    public static int panelWidth;
    public static int panelX;
    public static int panelY;
    public static int partVersion;
    public static MyVector pendingList;
    public static int popupHeight;
    public static int popupWidth;
    public static int popupX;
    public static int popupY;
    public static int q;
    public static int r;
    public static int rowCount;
    public static SkillOptionTemplate[] sOptionTemplates;
    public static Scroll scrInfo;
    public static Scroll scrList;
    public static Scroll scrMain;
    public static int selectedCardIndex;
    public static Item selectedCardInfo;
    public static int selectedSkill;
    public static boolean skillBarEnabled;
    public static int skillBarOffsetX;
    public static int[] skillButtonX;
    public static int[] skillButtonY;
    public static int skillCount;
    public static int skillPage;
    public static int skillVersion;
    public static int[] slotCooldowns;
    public static int[] slotH;
    public static Image[] slotIcons;
    public static int[] slotIds;
    public static String[] slotLabels;
    public static String[] slotNames;
    public static int[] slotStates;
    public static int[] slotTargets;
    public static int[] slotTimes;
    public static int[] slotValues;
    public static int[] slotW;
    public static int[] slotX;
    public static int[] slotY;
    public static int smoothLookahead;
    public static int stepSize;
    public static MyVector tempList;
    public static int[] tileData;
    public static int touchDx;
    public static int touchStartX;
    public static int touchStartY;
    public static Object touchTarget;
    public static int[] upAdornCosts;
    public static int[] upAdornCrystals;
    public static int[] upClotheCosts;
    public static int[] upClotheCrystals;
    public static int[] upGoldCosts;
    public static int[] upWeaponCosts;
    public static int[] upWeaponCrystals;
    public static MyVector updateCache;
    public static int updateCount;
    public static MyVector updateQueue;
    public static MyVector vCharInMap;
    public static MyVector vClan;
    public static MyVector vEnemies;
    public static MyVector vFriend;
    public static MyVector vFriendWait;
    public static MyVector vItemMap;
    public static MyVector vList;
    public static MyVector vMob;
    public static MyVector vMobAttack;
    public static MyVector vMobSoul;
    public static MyVector vNpc;
    public static MyVector vParty;
    public static MyVector vPtMap;
    public static MyVector vSet;

    public MyVector alertLines;
    public String alertTitle;
    public TField auctionSaleField;
    public int cardInfoOffset;
    public Command1 centerWithoutBar;
    public Command1 cmdAoNamBuy;
    public Command1 cmdAoNamView;
    public Command1 cmdAoNuBuy;
    public Command1 cmdAoNuView;
    public Command1 cmdBagStack;
    public Command1 cmdBagThrow;
    public Command1 cmdBagUse;
    public Command1 cmdClose;
    public Command1 cmdClosePanel;
    public Command1 cmdDead;
    public Command1 cmdDefault;
    public Command1 cmdDefaultRight;
    public Command1 cmdEliteBuy;
    public Command1 cmdEliteView;
    public Command1 cmdExtraLeft;
    public Command1 cmdExtraRight;
    public Command1 cmdGangTayNamBuy;
    public Command1 cmdGangTayNamView;
    public Command1 cmdGangTayNuBuy;
    public Command1 cmdGangTayNuView;
    public Command1 cmdItemAction;
    public Command1 cmdItemInfo;
    public Command1 cmdItemView;
    public Command1 cmdLuyenNgocBag;
    public Command1 cmdLuyenNgocFinish;
    public Command1 cmdLuyenNgocPut;
    public Command1 cmdLuyenNgocStart;
    public Command1 cmdLuyenNgocTake;
    public Command1 cmdLuyenNgocView;
    public Command1 cmdNonNamBuy;
    public Command1 cmdNonNamView;
    public Command1 cmdNonNuBuy;
    public Command1 cmdNonNuView;
    public Command1 cmdSplitSelect;
    public Command1 cmdSplitUnavailable;
    public Command1 cmdStoreBuy;
    public Command1 cmdStoreBuy2;
    public Command1 cmdStoreBuy3;
    public Command1 cmdStoreBuy4;
    public Command1 cmdStoreView;
    public Command1 cmdStoreView2;
    public Command1 cmdStoreView3;
    public Command1 cmdStoreView4;
    public int cy;
    public int cz;
    public int da;
    public int dc;
    public Command1 defaultLeftCommand;
    public Command1 defaultRightCommand;
    public boolean enemiesPanelOpen;
    public int focusCharId;
    public Command1 ge;
    public int[] infoSlotX;
    public int[] infoSlotY;
    public boolean isPaintSubList;
    public boolean isShowPanel;
    public Item itemFocus;
    public Command1 jx;
    public Command1 jy;
    public Command1 jz;
    public Command1 ka;
    public long lastBuffLiveTime;
    public boolean luckyDrawClosed;
    public String luckyDrawCountdown;
    public short luckyDrawItemCount;
    public String luckyDrawItemName;
    public String luckyDrawItemZone;
    public String luckyDrawPlayerName;
    public short luckyDrawSeconds;
    public short luckyDrawServerId;
    public long luckyDrawStartTime;
    public String luckyDrawWinner;
    public int luyenNgocCoin;
    public int luyenNgocCount;
    public long luyenNgocEndTime;
    public int luyenNgocPercent;
    public int luyenNgocPrice;
    public int luyenNgocSelect;
    public int luyenNgocState;
    public String luyenNgocText;
    public int memberInfoMode;
    public Command1 mf;
    public Command1 mg;
    public Command1 mh;
    public Command1 mi;
    public Command1 mj;
    public Command1 mk;
    public Command1 ml;
    public Command1 mm;
    public Command1 mn;
    public Command1 mo;
    public int[] mountSlotX;
    public int[] mountSlotY;
    public Command1 mp;
    public Command1 mq;
    public Command1 mr;
    public Command1 ms;
    public Command1 mt;
    public Command1 mv;
    public Command1 mw;
    public Command1 mz;
    public Command1 na;
    public boolean nameLabelAlt;
    public Command1 nb;
    public Command1 nc;
    public Command1 nd;
    public Command1 ne;
    public Command1 nf;
    public Command1 ng;
    public Command1 nh;
    public Command1 ni;
    public Command1 nj;
    public Command1 nk;
    public Command1 nl;
    public Command1 nm;
    public Command1 nn;
    public Command1 no;
    public Command1 np;
    public Command1 nq;
    public Command1 oj;
    public Command1 ok;
    public Command1 ol;
    public Command1 om;
    public Command1 on;
    public Command1 oo;
    public Command1 op;
    public int pickerIndex;
    public MyVector pickerItems;
    public int pickerSize;
    public int pickerX;
    public int pickerY;
    public int scrollX;
    public int scrollY;
    public int selectedCharId;
    public Item selectedClanItem;
    public Member selectedClanMember;
    public int selectedEquipRow;
    public String selectedLink;
    public String selectedName;
    public int selectedSlot;
    public int sortColumn1Mode;
    public int sortColumn2Mode;
    public int sortColumn3Mode;
    public int sortLevel;
    public int sortName;
    public int sortPrice;
    public int taskMenuIndex;
    public TField tfAuctionPrice;
    public TField tfSalePrice;
    public int titleHeight;
    public Command1 tradeRightCommand;
    public int tradeXu;
    public int[] zoneCharCounts;
    public int[] zonePartyCounts;

    public static void autoUseMpItem() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean canUseTextBox() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean ci() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void doUpgradeItem() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static GameScr gI() {
        if (instance == null) {
            instance = new GameScr();
        }
        return instance;
    }

    public static int getTaskNpcId() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean isLuckySpinActive() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean isPaintUI() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean isPanelOpen() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void openMenu(int value1, int value2, int value3) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void refreshStore() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void actView(byte value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public boolean cj() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void onLuckySpinSelect() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void updateGridTouch(int value1, int value2, int value3, int value4, int value5) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void updateItemFocusCommands() {
        throw new UnsupportedOperationException("[screen]");
    }
}
