/*
 * Decides each tick whether to drink an HP or MP potion from the bag. evaluate picks at most one
 * resource and records it in pending; tick asks the character to use the matching potion type;
 * observe turns the outcome into a status. Each resource has an episode that ends when its value
 * climbs back above its working percentage. Within an episode, drinks are capped at EPISODE_MAX
 * and spaced by SETTLE_MS, and a failed use holds off further tries for STOCK_PROBE_MS. Only a
 * critical want with no usable potion returns BLOCKED.
 */
package s1;

public final class QuestPotionPolicy {

    public static final int OK = 0;
    public static final int DRANK = 1;
    public static final int DRINKING = 2;
    public static final int BLOCKED = 3;
    /**
     * Internal result of evaluate meaning that pending holds a resource to drink; tick never
     * returns it.
     */
    static final int WANT = 4;
    public static final String POLICY_VERSION = "potion-2026-09-22a";

    static final int HP = 0;
    static final int MP = 1;
    static final int[] TYPE = {16, 17};
    static final int EFFECT_HEAL = 21;
    static final int EFFECT_MIN_LEFT = 2;
    static final int HP_WORK_PERCENT = 50;
    static final int MP_WORK_PERCENT = 30;
    static final long[] SETTLE_MS = {3_500L, 1_500L};
    static final long MP_GRACE_MS = 3_000L;
    static final long STOCK_PROBE_MS = 5_000L;
    static final int EPISODE_MAX = 8;

    static final int REASON_NONE = 0;
    static final int REASON_HP_EMPTY = 1;
    static final int REASON_MP_EMPTY = 2;

    private static final String[] REASON_TEXT = {
            "dừng do sự cố uống thuốc không xác định",
            "HP dưới 25% mà trong hành trang không còn bình HP dùng được",
            "không đủ MP để dùng chiêu mà trong hành trang không còn bình MP dùng được"
    };

    /**
     * Per-resource state indexed by HP or MP: drinks counts uses in the current episode, noted
     * marks that DRANK was already reported, and empty with probeAfter records a failed use.
     */
    private final int[] drinks = new int[2];
    private final boolean[] noted = new boolean[2];
    private final boolean[] empty = new boolean[2];
    private final long[] settleUntil = new long[2];
    private final long[] probeAfter = new long[2];
    int reason = REASON_NONE;
    int pending = -1;
    private boolean pendingCritical = false;
    /**
     * Time at which MP first fell below the current skill's mana cost; 0 while it is not below.
     */
    private long starvedSince = 0L;

    public int tick(long now, Char myChar) {
        if (myChar == null || myChar.inv == null || myChar.inv.arrItemBag == null) return OK;
        if (myChar.cHp <= 0) return OK;
        // Returns OK without evaluating when the character is dead or statusMe is 14 or 5.
        if (myChar.statusMe == 14 || myChar.statusMe == 5) return OK;

        Skill skill = myChar.myskill;
        int status = evaluate(now, myChar.cHp, myChar.cMaxHp,
                myChar.cMP, myChar.cMaxMP,
                skill == null ? 0 : skill.manaUse,
                healEffectActive(myChar, now));
        if (status != WANT) return status;
        return observe(now, myChar.doUsePotion(TYPE[pending]));
    }

    int evaluate(long now, int cHp, int cMaxHp, int cMP, int cMaxMP,
            int manaUse, boolean healing) {
        pending = -1;
        // Starved means the current skill costs more MP than is left; the starvation start time
        // drives the MP grace period.
        boolean starved = cMaxMP > 0 && manaUse > 0 && cMP < manaUse;
        if (!starved) {
            starvedSince = 0L;
        } else if (starvedSince == 0L) {
            starvedSince = now;
        }

        if (cMaxHp > 0) {
            // HP is checked first, and a wanted HP drink returns before MP is looked at. The
            // products use long to avoid overflow. Critical means below 25%: for example, 240 of
            // 1000 gives 960 < 1000.
            if (100L * cHp >= (long)HP_WORK_PERCENT * cMaxHp) endEpisode(HP);
            else {
                int status = want(now, HP, 4L * cHp < cMaxHp, healing);
                if (status != OK) return status;
            }
        }

        if (cMaxMP <= 0) return OK;
        // MP below 30% is wanted even when not starved, but it is critical only after 3 s of
        // starvation.
        if (!starved && 100L * cMP >= (long)MP_WORK_PERCENT * cMaxMP) {
            endEpisode(MP);
            return OK;
        }
        return want(now, MP, starved && now - starvedSince >= MP_GRACE_MS, false);
    }

    int observe(long now, boolean sent) {
        int res = pending;
        if (res != HP && res != MP) return OK;
        // A use that was not sent marks the stock empty and delays the next try by 5 s; it blocks
        // only when the want was critical.
        if (!sent) {
            empty[res] = true;
            probeAfter[res] = now + STOCK_PROBE_MS;
            return pendingCritical ? block(res) : OK;
        }
        drinks[res]++;
        settleUntil[res] = now + SETTLE_MS[res];
        empty[res] = false;
        // DRANK is returned for the first drink of an episode, and DRINKING for the later ones.
        if (noted[res]) return DRINKING;
        noted[res] = true;
        return DRANK;
    }

    public void resetRun() {
        for (int res = HP; res <= MP; res++) {
            drinks[res] = 0;
            noted[res] = false;
            empty[res] = false;
            settleUntil[res] = 0L;
            probeAfter[res] = 0L;
        }
        reason = REASON_NONE;
        pending = -1;
        pendingCritical = false;
        starvedSince = 0L;
    }

    private int want(long now, int res, boolean critical, boolean healing) {
        // Gates apply in order: a known-empty stock is skipped until its probe time unless the
        // want is critical, then come the episode cap, the settle time, and for HP an active heal
        // effect.
        if (empty[res] && !critical && now < probeAfter[res]) return OK;
        if (drinks[res] >= EPISODE_MAX) return OK;
        if (now < settleUntil[res]) return OK;
        if (res == HP && healing) return OK;
        pending = res;
        pendingCritical = critical;
        return WANT;
    }

    private void endEpisode(int res) {
        drinks[res] = 0;
        noted[res] = false;
        empty[res] = false;
    }

    private int block(int res) {
        // REASON_HP_EMPTY plus the resource index gives REASON_MP_EMPTY for MP.
        reason = REASON_HP_EMPTY + res;
        return BLOCKED;
    }

    static boolean healEffectActive(Char myChar, long now) {
        MyVector effects = myChar.vEff;
        if (effects == null) return false;
        // Effect start and length are compared in whole seconds. For example, start 100, length 10
        // and now 107 s leave 3 s, which is at least EFFECT_MIN_LEFT, so the effect counts as
        // active.
        int seconds = (int)(now / 1000L);
        synchronized (effects) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect)effects.elementAt(i);
                if (effect != null && effect.template != null
                        && effect.template.id == EFFECT_HEAL
                        && effect.timeLenght - (seconds - effect.timeStart) >= EFFECT_MIN_LEFT) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String failedText() {
        return "Tạm dừng: lỗi khi uống bình HP/MP của người chơi.";
    }

    public String drankText(Char myChar) {
        // pending is not cleared after observe, so this reports the resource of the last drink
        // attempt.
        boolean hp = pending == HP;
        return "[NV 1-20] Uống bình " + (hp ? "HP" : "MP")
                + " trong hành trang để tiếp tục ("
                + (hp ? myChar.cHp + "/" + myChar.cMaxHp
                      : myChar.cMP + "/" + myChar.cMaxMP) + ").";
    }

    public String reasonText(Char myChar) {
        int code = (reason < 0 || reason >= REASON_TEXT.length)
                ? REASON_NONE : reason;
        // The reported item type is the MP potion type only for the MP-empty reason, and the HP
        // type otherwise.
        int type = (code == REASON_MP_EMPTY) ? TYPE[MP] : TYPE[HP];
        return "Tạm dừng: " + REASON_TEXT[code]
                + " (hồ sơ " + POLICY_VERSION
                + ", HP " + myChar.cHp + "/" + myChar.cMaxHp
                + ", MP " + myChar.cMP + "/" + myChar.cMaxMP
                + ", cần vật phẩm loại " + type
                + " cấp <= " + myChar.clevel
                + ", đã uống HP " + drinks[HP]
                + " / MP " + drinks[MP] + ").";
    }
}
