/*
 * Advances one character by one game frame. It steps animation counters, moves and animates the
 * character, and applies effect regeneration. For the local character it also reports position to
 * the server, uses consumables and buffs automatically, moves the camera and requests map changes.
 * update is the entry point: it runs applyPendingAnim and updateSkillAttack, then branches on
 * statusMe to per-status code (updateFalling for 4, updateDeathFall for 11, updateFallPhysics for
 * 12). It normally finishes with handleAirborneLanding and applyStatus. Remote characters (me
 * false) follow their queued movePoints and snap to syncX/syncY once the queue is empty. All state
 * lives on the Char passed in and in static fields of Char, GameScr, GameCanvas and TileMap, so
 * the method is meant to run once per tick for each character.
 */
package s2;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class CharMotion {
    private CharMotion() {
    }

    /**
     * Runs one frame for chr, and the order of steps matters. There are two early returns: the
     * local character entering a waypoint, and a remote character with more than 5 queued move
     * points. Both skip the closing landing check and applyStatus for that frame.
     */
    public static void update(Char chr) {
        // lerpSnap lasts one frame: it is cleared on the first update after it was set.
        boolean hadLerpSnap = chr.lerpSnap;
        // Saves the start-of-frame position in these two fields; handleAirborneLanding later
        // compares them with the final cx/cy to spot a remote character that stayed motionless in
        // frame 12.
        chr.fbyhorse = chr.cx;
        chr.FramecharRideHorse = chr.cy;
        if (hadLerpSnap) {
            chr.lerpSnap = false;
        }
        // Pending index advances go first, so effects that ran past their last frame are already
        // cleared before the rest of this frame reads them.
        applyPendingAnim(chr);
        // Only a living local character reports its position.
        if (chr.me && chr.cHp > 0) {
            int dxSend = Char.absDiff(chr.cxSend, chr.cx);
            int dySend = Char.absDiff(chr.cySend, chr.cy);
            long nowTime = System.currentTimeMillis();
            // Fast movers get a wider threshold: moveSpeed 8 gives max(24, 16) = 24, moveSpeed 15
            // gives 30.
            int sendThresholdDist = Math.max(24, chr.moveSpeed() * 2);
            // A send fires on a big jump (horizontal drift at or above the threshold, or vertical
            // drift of 24 or more) once 100 ms have passed. Any drift at all also fires once 250
            // ms have passed. Example: drifting 5 px with 260 ms since the last send raises the
            // flag.
            if (((dxSend >= sendThresholdDist || dySend >= 24) && nowTime - chr.timeSendmove >= 100L)
                    || ((dxSend > 0 || dySend > 0) && nowTime - chr.timeSendmove >= 250L)) {
                Char.isSendMove = true;
            }

            // isSendMove is static and is also raised later in this method (after standing still,
            // when stopping in water), so those requests go out here on the next frame. While
            // Char.flag is set the packet is suppressed, but timeSendmove and cxSend/cySend still
            // reset, so the same drift is not sent afterward.
            if (Char.isSendMove) {
                Char.isSendMove = false;
                if (!Char.flag) {
                    WorldRequests.charMove(Session_ME.getInstance(), chr.cx, chr.cy);
                }
                chr.timeSendmove = System.currentTimeMillis();
                chr.cxSend = chr.cx;
                chr.cySend = chr.cy;
            }
        }
        // The attached mob follows its owner before it updates.
        if (chr.mobMe != null) {
            Mob mobAdj;
            // Template ids 122 and 70, or any template with typeFly 1, hover 60 px above the
            // owner. gameTick % 6 gives 0..5, so the x target sways through offsets 18, 12, 6, 0,
            // -6, -12.
            if (chr.mobMe.templateId == 122 || chr.mobMe.templateId == 70
                    || (chr.mobMe.getTemplate() != null && chr.mobMe.getTemplate().typeFly == 1)) {
                // A mob in status 3 is not repositioned, but it still updates.
                if (chr.mobMe.status != 3) {
                    chr.mobMe.xFirst = chr.cx + (3 - GameCanvas.gameTick % 6) * 6;
                    chr.mobMe.yFirst = chr.cy - 60;
                    int dxMob = chr.mobMe.xFirst - chr.mobMe.x;
                    int dyMob = chr.mobMe.yFirst - chr.mobMe.y;
                    // Only gaps wider than 50 px are closed, by a tenth per frame: a gap of 120
                    // moves 12 px. Gaps of 50 or less are left alone, so the small sway is not
                    // chased.
                    if (dxMob > 50 || dxMob < -50) {
                        mobAdj = chr.mobMe;
                        mobAdj.x += dxMob / 10;
                    }
                    if (dyMob > 50 || dyMob < -50) {
                        mobAdj = chr.mobMe;
                        mobAdj.y += dyMob / 10;
                    }
                }
                chr.mobMe.update();
            } else {
                // Other mobs trail 20 px behind the owner: on the +20 side when cdir is -1,
                // otherwise on the -20 side. They copy the owner's direction and are forced to 20
                // px above the owner's feet every frame.
                if (chr.mobMe.status != 3) {
                    if (chr.cdir == -1) {
                        chr.mobMe.xFirst = chr.cx + 20;
                        chr.mobMe.yFirst = chr.cy;
                        chr.mobMe.dir = chr.cdir;
                        chr.mobMe.y = chr.cy - 20;
                    } else {
                        chr.mobMe.xFirst = chr.cx - 20;
                        chr.mobMe.yFirst = chr.cy;
                        chr.mobMe.dir = chr.cdir;
                        chr.mobMe.y = chr.cy - 20;
                    }
                    int dxMob = chr.mobMe.xFirst - chr.mobMe.x;
                    int dyMob = chr.mobMe.yFirst - chr.mobMe.y;
                    // Horizontal gaps over 50 px close by a tenth per frame, and smaller gaps
                    // close in one step. A gap of 30 moves 30; a gap of 80 moves 8.
                    if (dxMob > 50 || dxMob < -50) {
                        mobAdj = chr.mobMe;
                        mobAdj.x += dxMob / 10;
                    } else {
                        mobAdj = chr.mobMe;
                        mobAdj.x += dxMob;
                    }
                    if (dyMob > 50 || dyMob < -50) {
                        mobAdj = chr.mobMe;
                        mobAdj.y += dyMob / 10;
                    }
                }
                chr.mobMe.update();
            }
        }
        // beginSound is rebuilt each frame: the effect loop below sets it again while any type 7
        // effect is active, and soundTicks counts consecutive frames with it set.
        chr.beginSound = false;
        // resultTest counts down on every other tick, and reaching 60 or 30 jumps it straight to
        // 0. Starting at 90 it therefore ends after 30 decrements (about 60 ticks). Starting at 45
        // it ends after 15. Values under 30 simply count down to 0.
        if (chr.resultTest > 0) {
            if (GameCanvas.gameTick % 2 == 0) {
                chr.resultTest--;
                if (chr.resultTest == 30 || chr.resultTest == 60) {
                    chr.resultTest = 0;
                }
            }
        }
        // For skill template ids 77 and 73, updateSkillAttack runs once more here, in addition to
        // the unconditional call below.
        if (chr.myskill != null && (chr.myskill.template.id == 77 || chr.myskill.template.id == 73)) {
            updateSkillAttack(chr);
        }
        updateSkillAttack(chr);
        if (chr.mobMe != null) {
            chr.mobMe.update();
        }
        if (chr.arrow != null) {
            chr.arrow.update();
        }
        // vitaWolf is taken from the param of the slot 4 mount option whose template id is 66. If
        // several match, the last one wins, and without a match the old value stays.
        if (chr.arrItemMounts[4] != null && chr.arrItemMounts[4].options != null) {
            for (int i = 0; i < chr.arrItemMounts[4].options.size(); i++) {
                ItemOption opt = (ItemOption) chr.arrItemMounts[4].options.elementAt(i);
                if (opt.optionTemplate.id == 66) {
                    chr.vitaWolf = opt.param;
                }
            }
        }
        // Mount jumping needs vitaWolf of at least 500. The same bound gates the auto-enable
        // checks in the standing, running and remote idle paths.
        if (chr.isJump && chr.vitaWolf < 500) {
            chr.isJump = false;
        }
        // While isJump is set, a slot 4 mount with template id 443 and sys 2 or more spawns two
        // sparks each frame at the trail point. They sit 4 and 1 px toward negative x when cdir is
        // not 1, and toward positive x otherwise.
        if (chr.isJump) {
            if (chr.arrItemMounts[4].template.id == 443 && chr.arrItemMounts[4].sys >= 2) {
                // This only shifts the spawn point for the current frame: trailY is assigned
                // afresh by the status switch below whenever isJump is set.
                if (chr.idWolfW[1] == 1737) {
                    chr.trailY -= 5;
                }
                Domsang domsangA;
                Domsang domsangB;
                if (chr.cdir != 1) {
                    domsangA = new Domsang(chr.trailX - 4, chr.trailY, 0);
                    domsangB = new Domsang(chr.trailX - 1, chr.trailY, 0);
                } else {
                    domsangA = new Domsang(chr.trailX + 4, chr.trailY, 0);
                    domsangB = new Domsang(chr.trailX + 1, chr.trailY, 0);
                }
                if (chr.statusMe != 1 || chr.statusMe != 6) {
                    chr.vDomsang.addElement(domsangA);
                    chr.vDomsang.addElement(domsangB);
                }
            }
            // Each spark advances one frame, and those that reach frame 6 are removed from
            // vDomsang.
            for (int i = 0; i < chr.vDomsang.size(); i++) {
                Domsang spark = (Domsang) chr.vDomsang.elementAt(i);
                spark.advance();
                if (spark.frame >= 6) {
                    chr.vDomsang.removeElementAt(i);
                }
            }
        } else if (chr.fallAttack) {
            if (chr.arrItemMounts[4].template.id == 524 && chr.arrItemMounts[4].sys >= 2) {
                Domsang domsangA;
                Domsang domsangB;
                if (chr.cdir != 1) {
                    domsangA = new Domsang(chr.trailX, chr.trailY, 1);
                    domsangB = new Domsang(chr.trailX2, chr.trailY2, 1);
                } else {
                    domsangA = new Domsang(chr.trailX, chr.trailY, 1);
                    domsangB = new Domsang(chr.trailX2, chr.trailY2, 1);
                }
                if ((chr.statusMe == 2 || chr.statusMe == 10) && GameCanvas.gameTick % 3 == 0) {
                    chr.vDomsang.addElement(domsangA);
                    chr.vDomsang.addElement(domsangB);
                }
            }
            for (int i = 0; i < chr.vDomsang.size(); i++) {
                Domsang spark = (Domsang) chr.vDomsang.elementAt(i);
                spark.advance();
                if (spark.frame >= 6) {
                    chr.vDomsang.removeElementAt(i);
                }
            }
        }
        // Automatic actions for the local character. Each one is skipped in statuses 14 and 5, and
        // the first four also while NSOT_MOB.current is set or hp is 0.
        if (chr.me) {
            // The HP threshold uses integer math: cMaxHp 1000 with autoHpPercent 40 triggers below
            // 400. timeBeGinRun enforces at least 3000 ms between automatic potions.
            if (Char.timeStartBlink && NSOT_MOB.current == null
                    && chr.cHp < chr.cMaxHp * Char.autoHpPercent / 100
                    && System.currentTimeMillis() - chr.timeBeGinRun > 3000L
                    && chr.statusMe != 14 && chr.statusMe != 5 && chr.cHp > 0) {
                // With no active effects, a potion is used only if the bag holds a type 16 item
                // whose level does not exceed clevel. The slot found is not passed on to
                // useHpPotion.
                if (chr.vEff.size() == 0) {
                    for (int i = 0; i < chr.inv.arrItemBag.length; i++) {
                        Item bagItem = chr.inv.arrItemBag[i];
                        if (bagItem != null && bagItem.template.type == 16
                                && bagItem.template.level <= chr.clevel) {
                            AttackFlow.useHpPotion();
                            // Restarting timeBeGinRun starts the 3000 ms gap again.
                            chr.timeBeGinRun = System.currentTimeMillis();
                            break;
                        }
                    }
                } else {
                    // With active effects, the scan stops at the first effect of template type 17.
                    // The potion is used only when the last index is reached without finding one,
                    // and the bag is not checked in this branch.
                    for (int i = 0; i < chr.vEff.size(); i++) {
                        if (((Effect) Char.getMyChar().vEff.elementAt(i)).template.type != 17) {
                            if (i == chr.vEff.size() - 1) {
                                AttackFlow.useHpPotion();
                                chr.timeBeGinRun = System.currentTimeMillis();
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // Every 10th tick, the first bag item of type 18 whose level equals autoFoodLevel is
            // used. Its slot index goes to useItem. Nothing is used while GameScr.isPaintAuto is
            // set.
            if (Char.isAMP && GameCanvas.gameTick % 10 == 0 && !GameScr.isPaintAuto
                    && chr.statusMe != 14 && chr.statusMe != 5 && chr.cHp > 0) {
                int ampLevel = Char.autoFoodLevel;
                if (chr.vEff.size() == 0) {
                    for (int i = 0; i < chr.inv.arrItemBag.length; i++) {
                        Item bagItem = chr.inv.arrItemBag[i];
                        if (bagItem != null && bagItem.template.type == 18
                                && bagItem.template.level == ampLevel) {
                            ItemRequests.useItem(Session_ME.getInstance(), i);
                            break;
                        }
                    }
                } else {
                    // If any active effect has template type 0, the loop breaks and nothing is
                    // used. Otherwise the item search runs once, at the last index.
                    for (int i = 0; i < chr.vEff.size(); i++) {
                        if (((Effect) Char.getMyChar().vEff.elementAt(i)).template.type != 0) {
                            if (i == chr.vEff.size() - 1) {
                                for (int j = 0; j < chr.inv.arrItemBag.length; j++) {
                                    Item slotItem = chr.inv.arrItemBag[j];
                                    if (slotItem != null && slotItem.template.type == 18
                                            && slotItem.template.level == ampLevel) {
                                        ItemRequests.useItem(Session_ME.getInstance(), j);
                                        break;
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // Automatic buffing is rate-limited to one attempt per 500 ms by timeAutoBuff, and it
            // is skipped while TileMap.disableAutoBuff is set.
            if (Char.isAFood && NSOT_MOB.current == null && !TileMap.disableAutoBuff
                    && Char.getMyChar().statusMe != 14 && Char.getMyChar().statusMe != 5
                    && chr.cHp > 0 && System.currentTimeMillis() - chr.timeAutoBuff > 500L) {
                // At most one buff is cast per pass: the first skill that qualifies and whose icon
                // matches no active effect.
                for (int i = 0; i < chr.vSkill.size(); i++) {
                    boolean foundBuff = false;
                    Skill skill = (Skill) chr.vSkill.elementAt(i);
                    // A qualifying skill has template type 2, is not cooling down, and has a
                    // template id outside 67..72.
                    if ((skill.template.id < 67 || skill.template.id > 72)
                            && skill != null && skill.template.type == 2 && !skill.isCooldown()) {
                        for (int k = 0; k < chr.vEff.size(); k++) {
                            Effect eff = (Effect) chr.vEff.elementAt(k);
                            // An active buff is recognized by matching iconId between the effect
                            // template and the skill template.
                            if (eff == null || eff.template.iconId != skill.template.iconId) {
                                continue;
                            }
                            foundBuff = true;
                            break;
                        }
                        if (!foundBuff) {
                            // The skill is selected, the buff request is sent, and the trace calls
                            // record the decision before the send and the packets around it.
                            CombatRequests.traceSupportDecision("M", skill, Char.isAFood, skill.isCooldown(), false);
                            CombatRequests.traceSupportPacket("M", 41, skill, true);
                            SkillShortcuts.selectSkill(GameScr.gI(), skill, true);
                            CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
                            CombatRequests.traceSupportPacket("M", 74, skill, true);
                            chr.onSkillUsed();
                            chr.timeAutoBuff = System.currentTimeMillis();
                            break;
                        }
                    }
                }
            }
            // Every 4th tick, GameScr.autoUseMp runs while MP is below autoMpPercent of max:
            // cMaxMP 500 with autoMpPercent 30 triggers below 150.
            if (Char.isAHP && NSOT_MOB.current == null
                    && chr.cMP < chr.cMaxMP * Char.autoMpPercent / 100
                    && GameCanvas.gameTick % 4 == 0 && chr.statusMe != 14 && chr.statusMe != 5
                    && chr.cHp > 0) {
                GameScr.autoUseMp();
            }
            // Automatic support runs only for classId 6 with a positive autoSupportTargetId. It
            // acts when the target is at 0 hp, in status 14 or 5, or when autoSupportForce is set.
            if (Char.autoSupportEnabled && chr.nClass.classId == 6 && Char.autoSupportTargetId > 0
                    && Char.getMyChar().statusMe != 14 && Char.getMyChar().statusMe != 5) {
                Char target = EntityRegistry.findChar(Char.autoSupportTargetId);
                if (target != null && (target.cHp <= 0 || target.statusMe == 14
                        || target.statusMe == 5 || Char.autoSupportForce)) {
                    // Only the first skill with template type 4 is ever tried, because both
                    // branches break. In range, it becomes myskill, is applied to the target and
                    // clears autoSupportForce. Out of range, only a message is shown, and the
                    // check repeats every frame while the conditions hold.
                    for (int i = 0; i < chr.vSkill.size(); i++) {
                        Skill skill = (Skill) Char.getMyChar().vSkill.elementAt(i);
                        if (skill != null && skill.template.type == 4) {
                            // Both the distance limits are strict: a target exactly at rangeX is
                            // out of range.
                            if (Res.abs(chr.cx - target.cx) < skill.rangeX()
                                    && Res.abs(chr.cy - target.cy) < skill.rangeY()) {
                                Char.getMyChar().myskill = skill;
                                PlayerActions.applyBuff(GameScr.gI(), Char.autoSupportTargetId);
                                Char.autoSupportForce = false;
                                chr.onSkillUsed();
                                break;
                            } else {
                                InfoMe.addInfo(mResources.outOfRange, 20, mFont.tahoma_7_white);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Regeneration runs only while alive. Types 0 and 12 add param to both HP and MP, types 4
        // and 17 add it to HP only, and all of these apply only on regenTick.
        if (chr.cHp > 0) {
            for (int i = 0; i < chr.vEff.size(); i++) {
                Effect eff = (Effect) chr.vEff.elementAt(i);
                if (eff.template.type == 0 || eff.template.type == 12) {
                    if (GameCanvas.regenTick) {
                        chr.cHp += eff.param;
                        chr.cMP += eff.param;
                    }
                } else if (eff.template.type == 4 || eff.template.type == 17) {
                    if (GameCanvas.regenTick) {
                        chr.cHp += eff.param;
                    }
                } else if (eff.template.type == 13) {
                    if (GameCanvas.regenTick) {
                        // Type 13 drains 3% of max HP per regenTick but can never kill: cMaxHp
                        // 1000 drains 30, so at hp 20 the result is 1 instead of -10.
                        chr.cHp -= chr.cMaxHp * 3 / 100;
                        if (chr.cHp <= 0) {
                            chr.cHp = 1;
                        }
                    }
                } else if (eff.template.type == 7) {
                    chr.beginSound = true;
                }
            }
            if (chr.beginSound) {
                chr.soundTicks++;
            } else {
                chr.soundTicks = 0;
            }
            // The eff5 buffs add flat HP or MP on buffRegenTick, which is a separate timer from
            // regenTick.
            if (chr.eff5BuffHp > 0) {
                if (GameCanvas.buffRegenTick) {
                    chr.cHp += chr.eff5BuffHp;
                }
            }
            if (chr.eff5BuffMp > 0) {
                if (GameCanvas.buffRegenTick) {
                    chr.cMP += chr.eff5BuffMp;
                }
            }
            // Clamping after every addition caps the combined gain of one frame at the maximum.
            if (chr.cHp > chr.cMaxHp) {
                chr.cHp = chr.cMaxHp;
            }
            if (chr.cMP > chr.cMaxMP) {
                chr.cMP = chr.cMaxMP;
            }
        }
        // Camera follow. While in status 2 with nonzero cvx, the target look-ahead is gH23 in the
        // direction of travel; otherwise the target is 0.
        if (chr.cmtoChar) {
            int targetLookahead = 0;
            if (chr.statusMe == 2 && chr.cvx != 0) {
                targetLookahead = GameScr.gH23 * (chr.cvx > 0 ? 1 : -1);
            }
            // camSnap jumps straight to the target. Otherwise the look-ahead moves a quarter of
            // the gap per frame, at least 1 and at most 16. From 0 toward 60 the steps run 15, 11,
            // 8, and so on. A gap of 100 is capped at 16.
            if (GameScr.camSnap) {
                GameScr.smoothLookahead = targetLookahead;
            } else {
                int diff = targetLookahead - GameScr.smoothLookahead;
                if (diff != 0) {
                    // The arithmetic shift rounds toward minus infinity, so negative gaps always
                    // give at least -1. Only positive gaps of 1..3 give 0 and need the fallback
                    // below.
                    int step = diff >> 2;
                    if (step == 0) {
                        step = diff > 0 ? 1 : -1;
                    }
                    if (step > 16) {
                        step = 16;
                    } else if (step < -16) {
                        step = -16;
                    }
                    GameScr.smoothLookahead += step;
                }
            }
            // Both camera fields are set from the character's position each frame: gH6 from cx,
            // gW2 and the smoothed look-ahead, and cmx from cy and gH34.
            GameScr.gH6 = chr.cx - GameScr.gW2 + GameScr.smoothLookahead;
            GameScr.cmx = chr.cy - GameScr.gH34;
        }
        // tick wraps through 0..99.
        chr.tick = (chr.tick + 1) % 100;
        if (chr.me) {
            // The focused character is dropped once isNhanbanz is true for it or it is no longer
            // in vCharInMap.
            if (chr.charFocus != null && (chr.charFocus.isNhanbanz() || !GameScr.vCharInMap.contains(chr.charFocus))) {
                chr.charFocus = null;
            }
            // The local character is kept at least 10 px inside each horizontal map edge, and
            // horizontal speed stops at the edge.
            if (chr.cx < 10) {
                chr.cvx = 0;
                chr.cx = 10;
            } else if (chr.cx > TileMap.pixelWidth - 10) {
                chr.cx = TileMap.pixelWidth - 10;
                chr.cvx = 0;
            }
            // Char.flag keeps the change-map request from being sent again while one is pending.
            // The return skips the rest of this frame.
            if (!Char.flag && isInWaypoint(chr)) {
                Char.ischangingMap = true;
                Char.flag = true;
                QuestRequests.requestChangeMap(Session_ME.getInstance());
                GameCanvas.clearKeys();
                GameCanvas.startWaitDialog();
                return;
            }
            // The attack lock releases itself 2000 ms after timeLockAttack.
            if (chr.isLockAttack) {
                chr.isLockAttack = System.currentTimeMillis() - chr.timeLockAttack < 2000L;
            }
            // A key lock cancels any pending move target.
            if (chr.isLockKey) {
                chr.currentMovePoint = null;
            }
            // Moving toward currentMovePoint while in status 1 or 2 forces status 2 and faces the
            // target. The point is dropped within 10 px. Example: from cx 200 toward xEnd 150 the
            // character keeps going, and at cx 158 the gap is 8, so it stops. When cx equals xEnd
            // it faces cdir 1 and stops at once.
            if (chr.currentMovePoint != null && (chr.statusMe == 1 || chr.statusMe == 2)) {
                chr.statusMe = 2;
                if (chr.cx - chr.currentMovePoint.xEnd > 0) {
                    chr.cdir = -1;
                    if (chr.cx - chr.currentMovePoint.xEnd <= 10) {
                        chr.currentMovePoint = null;
                    }
                } else {
                    chr.cdir = 1;
                    if (chr.cx - chr.currentMovePoint.xEnd >= -10) {
                        chr.currentMovePoint = null;
                    }
                }
                if (chr.currentMovePoint != null) {
                    chr.cvx = chr.moveSpeed() * chr.cdir;
                    chr.cvy = 0;
                }
            }
            // After combat, statuses other than 1 and 6 keep currMove fresh. Once the character
            // has rested in 1 or 6 for over 500 ms, isSendMove is raised a single time
            // (isLastMove) so the resting position is reported.
            CharacterCombat.updateMyCombat(chr);
            if (chr.statusMe != 1 && chr.statusMe != 6) {
                chr.currMove = System.currentTimeMillis();
                chr.isLastMove = true;
            } else if (System.currentTimeMillis() - chr.currMove > 500L && chr.isLastMove) {
                Char.isSendMove = true;
                chr.isLastMove = false;
                chr.currMove = System.currentTimeMillis();
            }
        } else {
            // Every 20th tick a remote character with charID 0 or more recomputes paintName. It is
            // hidden when another character stands on the same cy within 35 px horizontally, or
            // 1..31 px higher within 24 px.
            if (GameCanvas.gameTick % 20 == 0 && chr.charID >= 0) {
                chr.paintName = true;
                for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
                    Char other = null;
                    // If reading the list throws, other stays null and that entry is skipped.
                    try {
                        other = (Char) GameScr.vCharInMap.elementAt(i);
                    } catch (Exception e) {
                    }
                    if (other != null && !other.equals(chr)) {
                        if ((other.cy == chr.cy && Res.abs(other.cx - chr.cx) < 35)
                                || (chr.cy - other.cy < 32 && chr.cy - other.cy > 0
                                && Res.abs(other.cx - chr.cx) < 24)) {
                            chr.paintName = false;
                        }
                    }
                }
            }
            // Remote characters in status 1 or 6 move along their queued movePoints.
            if (chr.statusMe == 1 || chr.statusMe == 6) {
                boolean reachedEnd = false;
                if (chr.currentMovePoint != null) {
                    // Within 4 px of the point on both axes the character snaps to it. With floor
                    // flag 2 there it stands and kicks up dust; otherwise it enters status 4 with
                    // cvy 0.
                    if (Char.absValue(chr.currentMovePoint.xEnd - chr.cx) < 4
                            && Char.absValue(chr.currentMovePoint.yEnd - chr.cy) < 4) {
                        chr.cx = chr.currentMovePoint.xEnd;
                        chr.cy = chr.currentMovePoint.yEnd;
                        chr.currentMovePoint = null;
                        if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                            chr.changeStatusStand();
                            GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                            GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                        } else {
                            chr.statusMe = 4;
                            chr.cvy = 0;
                        }
                        reachedEnd = true;
                    } else if (chr.cy == chr.currentMovePoint.yEnd) {
                        if (chr.cx != chr.currentMovePoint.xEnd) {
                            chr.cx = (chr.cx + chr.currentMovePoint.xEnd) / 2;
                            chr.cf = GameCanvas.gameTick % 5 + 2;
                        }
                    } else {
                        // A target below halves the x gap, shows frame 12 and accelerates downward
                        // from cvy 0 or more by 1 per frame. Once cvy passes 16, y also halves the
                        // remaining gap.
                        if (chr.cy < chr.currentMovePoint.yEnd) {
                            chr.cf = 12;
                            chr.cx = (chr.cx + chr.currentMovePoint.xEnd) / 2;
                            if (chr.cvy < 0) {
                                chr.cvy = 0;
                            }
                            chr.cy += chr.cvy;
                            if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                                GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                                GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                            }
                            chr.cvy++;
                            if (chr.cvy > 16) {
                                chr.cy = (chr.cy + chr.currentMovePoint.yEnd) / 2;
                            }
                        } else {
                            chr.cf = 7;
                            chr.cx = (chr.cx + chr.currentMovePoint.xEnd) / 2;
                            chr.cy = (chr.cy + chr.currentMovePoint.yEnd) / 2;
                        }
                    }
                } else {
                    // Having no current point counts as arriving, so the next queued point is
                    // taken.
                    reachedEnd = true;
                }
                // With more than 5 points queued, the character skips straight to the last point,
                // clears the queue, rests in status 6 and ends this frame's update early.
                if (reachedEnd && chr.movePoints.size() > 0) {
                    if (chr.movePoints.size() > 5) {
                        chr.currentMovePoint = (MovePoint) chr.movePoints.lastElement();
                        chr.movePoints.removeElementAt(0);
                        chr.cx = chr.currentMovePoint.xEnd;
                        chr.cy = chr.currentMovePoint.yEnd;
                        chr.movePoints.removeAllElements();
                        chr.statusMe = 6;
                        chr.currentMovePoint = null;
                        return;
                    }
                    // The next point is dequeued, and its dir picks the motion. Dir 2 runs at 5 px
                    // per frame. Dir 3 jumps with cvy -10, and dir 4 falls with cvy 0; both use
                    // horizontal speed |dx| / 9, so dx 90 gives 10. Any other dir teleports. When
                    // dx is 0, cdir keeps its previous value.
                    chr.currentMovePoint = (MovePoint) chr.movePoints.firstElement();
                    chr.movePoints.removeElementAt(0);
                    if (chr.currentMovePoint.dir == 2) {
                        chr.statusMe = 2;
                        if (chr.cx - chr.currentMovePoint.xEnd > 0) {
                            chr.cdir = -1;
                        } else if (chr.cx - chr.currentMovePoint.xEnd < 0) {
                            chr.cdir = 1;
                        }
                        chr.cvx = 5 * chr.cdir;
                        chr.cvy = 0;
                    } else if (chr.currentMovePoint.dir == 3) {
                        chr.statusMe = 3;
                        GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                        GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                        if (chr.cx - chr.currentMovePoint.xEnd > 0) {
                            chr.cdir = -1;
                        } else if (chr.cx - chr.currentMovePoint.xEnd < 0) {
                            chr.cdir = 1;
                        }
                        chr.cvx = Char.absValue(chr.cx - chr.currentMovePoint.xEnd) / 9 * chr.cdir;
                        chr.cvy = -10;
                    } else if (chr.currentMovePoint.dir == 4) {
                        chr.statusMe = 4;
                        if (chr.cx - chr.currentMovePoint.xEnd > 0) {
                            chr.cdir = -1;
                        } else if (chr.cx - chr.currentMovePoint.xEnd < 0) {
                            chr.cdir = 1;
                        }
                        chr.cvx = Char.absValue(chr.cx - chr.currentMovePoint.xEnd) / 9 * chr.cdir;
                        chr.cvy = 0;
                    } else {
                        chr.cx = chr.currentMovePoint.xEnd;
                        chr.cy = chr.currentMovePoint.yEnd;
                        chr.currentMovePoint = null;
                    }
                }
                // The status 6 frame animation. Frames 8..11 cycle until cp1 passes 5, then drop
                // to 0. Frames 0/1 alternate: cp1 1..6 shows frame 1, 7..11 shows frame 0, and cp1
                // wraps after 10, so frame 1 holds for six frames and frame 0 for five.
                if (chr.statusMe == 6) {
                    if (chr.cf >= 8 && chr.cf <= 11) {
                        chr.cf++;
                        chr.cp1++;
                        if (chr.cf > 11) {
                            chr.cf = 8;
                        }
                        if (chr.cp1 > 5) {
                            chr.cf = 0;
                        }
                    }
                    if (chr.cf <= 1) {
                        chr.cp1++;
                        if (chr.cp1 > 6) {
                            chr.cf = 0;
                        } else {
                            chr.cf = 1;
                        }
                        if (chr.cp1 > 10) {
                            chr.cp1 = 0;
                        }
                    }
                }
                // lcx/lcy follow the position each frame here and while in status 1. The status 2
                // case measures the distance covered since then to decide on a mount jump.
                chr.lcx = chr.cx;
                chr.lcy = chr.cy;
                // Once more than 7000 ms have passed since timeSummon, the mount jump turns on
                // automatically when allowed, and a pending fallAttack turns into autoFall.
                if (System.currentTimeMillis() - chr.timeSummon > 7000L) {
                    if (!chr.isJump && chr.canMountJump() && chr.vitaWolf >= 500) {
                        chr.isJump = true;
                        ServerEffect.addServerEffect(60, chr, 1);
                    }
                    if (chr.fallAttack) {
                        if (chr.canFallAttack()) {
                            chr.fallAttack = false;
                            chr.autoFall = true;
                        }
                    }
                }
            }
        }
        // While isInjure counts down, frame 21 is shown and the whole status switch is skipped, so
        // the character neither moves nor animates otherwise.
        if (chr.isInjure > 0) {
            chr.cf = 21;
            chr.isInjure--;
        } else {
            int startDist;
            switch (chr.statusMe) {
                // Status 1 clears mount state and speed and places the trail point beside the
                // character. It cycles cp1 over 0..30: remainders 0..4 of cp1 % 15 show frame 0
                // and 5..14 show frame 1.
                case 1:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    if (chr.isJump) {
                        if (chr.cdir == 1) {
                            chr.trailX = chr.cx + 21 + 4;
                            chr.trailY = chr.cy - 15;
                        } else {
                            chr.trailX = chr.cx - 24 - 4;
                            chr.trailY = chr.cy - 15;
                        }
                    }
                    for (int i = 0; i < chr.vDomsang.size(); i++) {
                        Domsang spark = (Domsang) chr.vDomsang.elementAt(i);
                        spark.advance();
                        if (spark.frame >= 6) {
                            chr.vDomsang.removeElementAt(i);
                        }
                    }
                    chr.cvx = 0;
                    chr.cvy = 0;
                    chr.cp1++;
                    chr.lcx = chr.cx;
                    chr.lcy = chr.cy;
                    if (chr.cp1 > 30) {
                        chr.cp1 = 0;
                    }
                    if (chr.cp1 % 15 < 5) {
                        chr.cf = 0;
                    } else {
                        chr.cf = 1;
                    }
                    triggerTileEvents(chr);
                    if (System.currentTimeMillis() - chr.timeSummon > 7000L) {
                        if (!chr.isJump && chr.canMountJump() && chr.vitaWolf >= 500) {
                            chr.isJump = true;
                            ServerEffect.addServerEffect(60, chr, 1);
                        }
                        if (chr.fallAttack) {
                            if (chr.canFallAttack()) {
                                chr.fallAttack = false;
                                chr.autoFall = true;
                            }
                        }
                    }
                    break;
                // Status 2: the running path.
                case 2:
                    // During fallAttack, timeBocdau counts frames. A slot 4 mount with template id
                    // 485 and sys 4 or more sets isMoto, but once the count passes 20 it is
                    // cleared again in the same frame.
                    if (chr.fallAttack) {
                        chr.timeBocdau++;
                        if (chr.arrItemMounts[4].template.id == 485 && chr.arrItemMounts[4].sys >= 4) {
                            chr.isMoto = true;
                        }
                        if (chr.timeBocdau > 20) {
                            chr.isMoto = false;
                        }
                    }
                    // The trail point sits 3 px higher when idWolfW[dyBody] is 1737. The two
                    // fallAttack trail points are placed on each side at foot level.
                    if (chr.isJump) {
                        if (chr.cdir == 1) {
                            if (chr.idWolfW[chr.dyBody] == 1737) {
                                chr.trailX = chr.cx + 21 + 4;
                                chr.trailY = chr.cy - 19;
                            } else {
                                chr.trailX = chr.cx + 21 + 4;
                                chr.trailY = chr.cy - 16;
                            }
                        } else {
                            if (chr.idWolfW[chr.dyBody] == 1737) {
                                chr.trailX = chr.cx - 24 - 4;
                                chr.trailY = chr.cy - 19;
                            } else {
                                chr.trailX = chr.cx - 24 - 4;
                                chr.trailY = chr.cy - 16;
                            }
                        }
                    } else if (chr.fallAttack) {
                        if (chr.cdir == 1) {
                            chr.trailX = chr.cx + 15;
                            chr.trailX2 = chr.cx - 25;
                            chr.trailY = chr.cy;
                            chr.trailY2 = chr.cy;
                        } else {
                            chr.trailX = chr.cx - 18;
                            chr.trailX2 = chr.cx + 25;
                            chr.trailY = chr.cy;
                            chr.trailY2 = chr.cy;
                        }
                    }
                    // startDist is the remote character's distance to its target before this
                    // frame's step. If the step below makes it larger, the character has overshot
                    // and the point is advanced.
                    startDist = 0;
                    if (!chr.me && chr.currentMovePoint != null) {
                        startDist = Char.absValue(chr.cx - chr.currentMovePoint.xEnd);
                    }
                    chr.cp1++;
                    if (chr.cp1 >= 10) {
                        chr.cp1 = 0;
                    }
                    // cp1 cycles 0..9, so cf runs 2, 2, 3, 3 ... 6, 6.
                    chr.cf = (chr.cp1 >> 1) + 2;
                    // Tile flag 0x40 just above the feet halves the speed. The shift rounds down:
                    // cvx 7 becomes 3 and -7 becomes -4.
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy - 1) & 0x40) == 64) {
                        chr.cx += chr.cvx >> 1;
                    } else {
                        chr.cx += chr.cvx;
                    }
                    // Walls are flag 4 ahead when facing right and flag 8 ahead when facing left,
                    // tested at the top corner (cy - chh). The local character stops flush against
                    // the tile; a remote one advances its path.
                    if (chr.cdir == 1) {
                        if (GameScr.autoJumpMode != 1) {
                            if (TileMap.isTileType(chr.cx + chr.chw, chr.cy - chr.chh, 4)) {
                                if (chr.me) {
                                    chr.cvx = 0;
                                    chr.cx = TileMap.tileXofPixel(chr.cx + chr.chw) - chr.chw;
                                } else {
                                    chr.advanceMovePoint();
                                }
                            }
                        } else if (TileMap.isTileType(chr.cx + chr.chw, chr.cy - chr.chh, 4)) {
                            // With autoJumpMode 1, hitting a wall makes the local character jump
                            // instead: status 3 and cvy lowered by 10.
                            if (chr.me) {
                                chr.statusMe = 3;
                                if (chr.statusMe == 3) {
                                    chr.cvy -= 10;
                                }
                            } else {
                                chr.advanceMovePoint();
                            }
                        }
                    } else if (GameScr.autoJumpMode != 1) {
                        if (TileMap.isTileType(chr.cx - chr.chw - 1, chr.cy - chr.chh, 8)) {
                            if (chr.me) {
                                chr.cvx = 0;
                                chr.cx = TileMap.tileXofPixel(chr.cx - chr.chw - 1) + TileMap.tileSize + chr.chw;
                            } else {
                                chr.advanceMovePoint();
                            }
                        }
                    } else if (TileMap.isTileType(chr.cx - chr.chw - 1, chr.cy - chr.chh, 8)) {
                        if (chr.me) {
                            chr.statusMe = 3;
                            if (chr.statusMe == 3) {
                                chr.cvy -= 10;
                            }
                        } else {
                            chr.advanceMovePoint();
                        }
                    }
                    // canFallAttack flips fallAttack on while running and clears autoFall.
                    if (!chr.fallAttack) {
                        if (chr.canFallAttack()) {
                            chr.fallAttack = true;
                            chr.autoFall = false;
                        }
                    }
                    // The mount jump starts once the larger axis of distance since lcx/lcy exceeds
                    // 150 px for the local character or 40 px for a remote one. dx0/dy0 are the
                    // same fields applyPendingAnim clears with eff0; they are borrowed here and
                    // zeroed afterward.
                    if (!chr.isJump) {
                        if (chr.canMountJump() && chr.vitaWolf >= 500) {
                            chr.dx0 = Res.abs(chr.cx - chr.lcx);
                            chr.dy0 = Res.abs(chr.cy - chr.lcy);
                            chr.dx0 = chr.dx0 > chr.dy0 ? chr.dx0 : chr.dy0;
                            if ((chr.me && chr.dx0 > 150) || (!chr.me && chr.dx0 > 40)) {
                                chr.isJump = true;
                                ServerEffect.addServerEffect(60, chr, 1);
                            }
                            chr.dy0 = 0;
                            chr.dx0 = 0;
                        }
                    }
                    // The local character loses 1 px/frame of speed and changes to standing once
                    // cvx reaches 0.
                    if (chr.me) {
                        if (chr.cvx > 0) {
                            chr.cvx--;
                        } else if (chr.cvx < 0) {
                            chr.cvx++;
                        } else {
                            chr.changeStatusStand();
                        }
                    }
                    // Without floor flag 2 under the feet, the local character starts falling in
                    // status 4 at 3 px/frame, but only if it has moved since the last sent
                    // position. A remote character advances its path instead.
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) != 2) {
                        if (chr.me) {
                            if ((chr.cx - chr.cxSend != 0 || chr.cy - chr.cySend != 0)
                                    && chr.me) {
                                chr.cf = 7;
                                chr.statusMe = 4;
                                chr.cvx = 3 * chr.cdir;
                                chr.cp2 = 0;
                            }
                        } else {
                            chr.advanceMovePoint();
                        }
                    }
                    if (!chr.me && chr.currentMovePoint != null
                            && Char.absValue(chr.cx - chr.currentMovePoint.xEnd) > startDist) {
                        chr.advanceMovePoint();
                    }
                    // During fallAttack, effect 120 appears 32 px behind the character every 5th
                    // tick; otherwise dust appears 8 px behind every frame.
                    if (chr.fallAttack) {
                        if (GameCanvas.gameTick % 5 == 0) {
                            ServerEffect.addServerEffect(120, chr.cx - (chr.cdir << 5), chr.cy, 0, (byte) chr.cdir);
                        }
                    } else {
                        GameCanvas.getInstance().addDust(chr.cdir, chr.cx - (chr.cdir << 3), chr.cy);
                    }
                    triggerTileEvents(chr);
                    int effX = chr.cx - (chr.cdir << 4);
                    int effY = chr.cy;
                    // Mounts with sys 4 or more emit effect 116, 117 or 118, matching
                    // mountEffectType 1, 2 or 3, every 8th tick, 16 px behind the character.
                    if (chr.isJump && chr.arrItemMounts[4].sys >= 4 && chr.mountEffectType() > 0
                            && GameCanvas.gameTick % 8 == 0) {
                        if (chr.mountEffectType() == 1) {
                            ServerEffect.addServerEffect(116, effX, effY, 2);
                        } else if (chr.mountEffectType() == 2) {
                            ServerEffect.addServerEffect(117, effX, effY, 2);
                        } else if (chr.mountEffectType() == 3) {
                            ServerEffect.addServerEffect(118, effX, effY, 2);
                        }
                    }
                    break;
                // Status 3: rising under cvy.
                case 3:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    if (chr.isJump) {
                        if (chr.cdir == 1) {
                            chr.trailX = chr.cx + 21 + 4;
                            chr.trailY = chr.cy - 30;
                        } else {
                            chr.trailX = chr.cx - 23 - 4;
                            chr.trailY = chr.cy - 30;
                        }
                    }
                    // autoJumpMode 1 fixes the horizontal jump speed at 5 px/frame in the facing
                    // direction.
                    if (GameScr.autoJumpMode == 1) {
                        if (chr.cdir == 1) {
                            chr.cvx = 5;
                        } else {
                            chr.cvx = -5;
                        }
                    }
                    if (chr.canFallAttack()) {
                        chr.fallAttack = true;
                        chr.autoFall = false;
                    }
                    chr.cx += chr.cvx;
                    chr.cy += chr.cvy;
                    // Hitting the top of the map sets cvy to -1, and the gravity step below turns
                    // that into 0, so the rise ends there.
                    if (chr.cy < 0) {
                        chr.cy = 0;
                        chr.cvy = -1;
                    }
                    chr.cvy++;
                    // Remote characters never overshoot the target x. With the target 10 px to the
                    // right, cvx 14 becomes 10, and cvx -3 becomes 10 as well. When the target x
                    // is reached exactly, cvx becomes 0.
                    if (!chr.me && chr.currentMovePoint != null) {
                        int dxTarget = chr.currentMovePoint.xEnd - chr.cx;
                        if (dxTarget > 0) {
                            if (chr.cvx > dxTarget) {
                                chr.cvx = dxTarget;
                            }
                            if (chr.cvx < 0) {
                                chr.cvx = dxTarget;
                            }
                        } else if (dxTarget < 0) {
                            if (chr.cvx < dxTarget) {
                                chr.cvx = dxTarget;
                            }
                            if (chr.cvx > 0) {
                                chr.cvx = dxTarget;
                            }
                        } else {
                            chr.cvx = dxTarget;
                        }
                    }
                    if (chr.cp1 == 0) {
                        chr.cf = 7;
                    } else {
                        chr.cf = 23;
                    }
                    // High jumps show frames 8, 9, 10, 11 as cvy passes -3, -2, -1, 0.
                    if (chr.canJumpHigh) {
                        if (chr.cvy == -3) {
                            chr.cf = 8;
                        } else if (chr.cvy == -2) {
                            chr.cf = 9;
                        } else if (chr.cvy == -1) {
                            chr.cf = 10;
                        } else if (chr.cvy == 0) {
                            chr.cf = 11;
                        }
                    }
                    // The wall test only applies within 12 px of the wall tile's x, so brushing a
                    // corner mid-air is not blocked.
                    if (chr.cdir == 1) {
                        if ((TileMap.tileTypeAt(chr.cx + chr.chw, chr.cy - 1) & 4) == 4
                                && chr.cx <= TileMap.tileXofPixel(chr.cx + chr.chw) + 12) {
                            chr.cx = TileMap.tileXofPixel(chr.cx + chr.chw) - chr.chw;
                            chr.cvx = 0;
                        }
                    } else if ((TileMap.tileTypeAt(chr.cx - chr.chw, chr.cy - 1) & 8) == 8
                            && chr.cx >= TileMap.tileXofPixel(chr.cx - chr.chw) + 12) {
                        chr.cx = TileMap.tileXofPixel(chr.cx + 24 - chr.chw) + chr.chw;
                        chr.cvx = 0;
                    }
                    // At the apex the local character enters status 4 and remembers cyStartFall,
                    // so updateFalling ignores floors above that height. cp2 1 selects the
                    // high-jump frames while falling.
                    if (chr.cvy == 0) {
                        if (chr.me) {
                            chr.cyStartFall = chr.cy;
                            chr.statusMe = 4;
                            chr.cp1 = 0;
                            if (chr.canJumpHigh) {
                                chr.cp2 = 1;
                            } else {
                                chr.cp2 = 0;
                            }
                            chr.cvy = 1;
                        } else {
                            chr.advanceMovePoint();
                        }
                    }
                    if (chr.me) {
                        // Unlike the check before the switch, this break only leaves the switch,
                        // so the rest of update still runs this frame.
                        if (!Char.flag && isInWaypoint(chr)) {
                            Char.flag = true;
                            Char.ischangingMap = true;
                            QuestRequests.requestChangeMap(Session_ME.getInstance());
                            GameCanvas.clearKeys();
                            GameCanvas.startWaitDialog();
                            break;
                        }
                    }
                    if (chr.cp3 < 0) {
                        chr.cp3++;
                    }
                    // A flag 8192 tile at head height ends the rise for the local character and
                    // starts a fall. A remote character advances its path.
                    if (chr.cy > chr.ch && TileMap.isTileType(chr.cx, chr.cy - chr.ch, 8192)) {
                        if (chr.me) {
                            chr.statusMe = 4;
                            chr.cp1 = 0;
                            chr.cp2 = 0;
                            chr.cvy = 1;
                        } else {
                            chr.advanceMovePoint();
                        }
                    }
                    // A remote character that has risen above its target row advances to the next
                    // point.
                    if (!chr.me && chr.currentMovePoint != null) {
                        if (chr.cy < chr.currentMovePoint.yEnd) {
                            chr.advanceMovePoint();
                        }
                    }
                    break;
                case 4:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    if (chr.isJump) {
                        if (chr.cdir == 1) {
                            chr.trailX = chr.cx + 21 + 4;
                            chr.trailY = chr.cy - 19;
                        } else {
                            chr.trailX = chr.cx - 24;
                            chr.trailY = chr.cy - 20;
                        }
                    }
                    // Status 4 places the trail point, then updateFalling does the motion.
                    updateFalling(chr);
                    break;
                // Status 5 slides toward (cp2, cp3). x moves a quarter of the gap per frame: a 40
                // px gap gives 10, then 7. For the first 7 frames y instead rises by 9 down to 3
                // px (cp1 - 10); after that y also closes a quarter of its gap.
                case 5:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    chr.cp1++;
                    chr.cx += (chr.cp2 - chr.cx) / 4;
                    if (chr.cp1 > 7) {
                        chr.cy += (chr.cp3 - chr.cy) / 4;
                    } else {
                        chr.cy += chr.cp1 - 10;
                    }
                    // Within 4 px in x and 10 px in y the character snaps to the spot, enters
                    // status 14 and starts the dead effect with 60.
                    if (Res.abs(chr.cp2 - chr.cx) < 4 && Res.abs(chr.cp3 - chr.cy) < 10) {
                        chr.cx = chr.cp2;
                        chr.cy = chr.cp3;
                        chr.statusMe = 14;
                        chr.startDeadEffect(60);
                        if (chr.me) {
                            ItemFocus.resetButton(GameScr.gI());
                        }
                    }
                    chr.cf = 21;
                    break;
                case 6:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    // Status 6 only clears the injured frame 21 once isInjure is over.
                    if (chr.cf == 21) {
                        if (chr.isInjure <= 0) {
                            chr.cf = 0;
                        }
                    }
                    break;
                case 9:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    // Status 9 moves by cvx in the facing direction and by jumpVy, which grows by
                    // 1 per frame.
                    chr.cx += chr.cvx * chr.cdir;
                    chr.cy += chr.jumpVy;
                    chr.jumpVy++;
                    if (chr.cp1 == 0) {
                        chr.cf = 7;
                    } else {
                        chr.cf = 23;
                    }
                    if (chr.canJumpHigh) {
                        if (chr.jumpVy == -3) {
                            chr.cf = 8;
                        } else if (chr.jumpVy == -2) {
                            chr.cf = 9;
                        } else if (chr.jumpVy == -1) {
                            chr.cf = 10;
                        } else if (chr.jumpVy == 0) {
                            chr.cf = 11;
                        }
                    }
                    // At the apex the character rests in status 6 and the first queued point is
                    // turned into a dir 4 fall. movePoints must not be empty here, or firstElement
                    // throws.
                    if (chr.jumpVy == 0) {
                        chr.statusMe = 6;
                        ((MovePoint) chr.movePoints.firstElement()).dir = 4;
                        chr.cp1 = 0;
                        chr.cvy = 1;
                    }
                    break;
                case 10:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    // Status 10 needs flag 64 at the feet; without it the character moves to
                    // status 4. The frame cycles 2..6.
                    if (!TileMap.isTileType(chr.cx, chr.cy, 64)) {
                        chr.statusMe = 4;
                    }
                    chr.cp1++;
                    if (chr.cp1 >= 5) {
                        chr.cp1 = 0;
                    }
                    chr.cf = chr.cp1 + 2;
                    if (chr.cdir == 1) {
                        if (TileMap.isTileType(chr.cx + chr.chw, chr.cy - 1, 4)) {
                            chr.cvx = 0;
                            chr.cx = TileMap.tileXofPixel(chr.cx + chr.chw) - chr.chw;
                        }
                    } else if (TileMap.isTileType(chr.cx - chr.chw - 1, chr.cy - 1, 8)) {
                        chr.cvx = 0;
                        chr.cx = TileMap.tileXofPixel(chr.cx - chr.chw - 1) + TileMap.tileSize + chr.chw;
                    }
                    chr.cx += chr.cvx;
                    // Speed decays by 1 per frame. When it reaches 0 and x differs from the last
                    // sent position, the status becomes 11. The local character also requests a
                    // send once delaySendmove has passed since timelastSendmove.
                    if (chr.cvx > 0) {
                        chr.cvx--;
                    } else if (chr.cvx < 0) {
                        chr.cvx++;
                    } else if (chr.cx - chr.cxSend != 0) {
                        if (chr.me) {
                            if (System.currentTimeMillis() - (chr.timelastSendmove + Char.delaySendmove) >= 0L) {
                                Char.isSendMove = true;
                            }
                        }
                        chr.statusMe = 11;
                    }
                    GameCanvas.getInstance();
                    // A splash and dust are added every frame spent in status 10.
                    GameCanvas.addWaterSplash(chr.cx, chr.cy);
                    GameCanvas.getInstance().addDust(chr.cdir, chr.cx - (chr.cdir << 3), chr.cy);
                    break;
                case 11:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    updateDeathFall(chr);
                    break;
                case 12:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    updateFallPhysics(chr);
                    break;
                case 13:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    break;
                case 14:
                    chr.isMoto = false;
                    chr.timeBocdau = 0;
                    break;
            }
        }
        // A pending wdx/wdy is passed to startDie once and then cleared.
        if (chr.wdx != 0 || chr.wdy != 0) {
            chr.startDie(chr.wdx, chr.wdy);
            chr.wdx = 0;
            chr.wdy = 0;
        }
        // moveFast holds a frame counter and a target x, y. Counts 0..9 tick up, with effect 60 at
        // count 0. At 10 the character teleports to the target, effect 60 plays again and the
        // array is cleared, which takes 11 frames in total.
        if (chr.moveFast != null) {
            if (chr.moveFast[0] == 0) {
                chr.moveFast[0]++;
                ServerEffect.addServerEffect(60, chr, 1);
            } else if (chr.moveFast[0] < 10) {
                chr.moveFast[0]++;
            } else {
                chr.cx = chr.moveFast[1];
                chr.cy = chr.moveFast[2];
                chr.moveFast = null;
                ServerEffect.addServerEffect(60, chr, 1);
                // After the teleport the local character falls (status 4) if there is no floor
                // flag 2; skill paint 38 is shown with 1 when falling and 0 otherwise.
                if (chr.me) {
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) != 2) {
                        chr.statusMe = 4;
                        Char.getMyChar().setSkillPaint(GameAssets.skillPaints[38], 1);
                    } else {
                        Char.getMyChar().setSkillPaint(GameAssets.skillPaints[38], 0);
                    }
                }
            }
        }
        // A remote character with no queued or current point is snapped to syncX/syncY and, if
        // alive, rests in status 6. A sync value of 0 counts as unset, so positions on x 0 or y 0
        // are never synced.
        if (!chr.me && chr.movePoints.size() == 0 && chr.syncX != 0 && chr.syncY != 0) {
            if (chr.currentMovePoint == null) {
                if (chr.syncX != chr.cx) {
                    chr.cx = chr.syncX;
                }
                if (chr.syncY != chr.cy) {
                    chr.cy = chr.syncY;
                }
                if (chr.cHp > 0) {
                    chr.statusMe = 6;
                }
            }
        }
        // frameCycle wraps through 0..5.
        chr.frameCycle++;
        if (chr.frameCycle > 5) {
            chr.frameCycle = 0;
        }
        handleAirborneLanding(chr);
        chr.applyStatus((byte) 0, chr.statusMe);
    }

    /**
     * Consumes one-shot pending flags, set outside this method. Each flag is cleared and moves its
     * counter forward one step. An effect whose index passes the length of its arrEfInfo ends, and
     * any offsets it had are reset.
     */
    static void applyPendingAnim(Char chr) {
        if (chr.pendI0) {
            chr.pendI0 = false;
            if (chr.eff0 != null) {
                chr.i0++;
                if (chr.i0 >= chr.eff0.arrEfInfo.length) {
                    chr.eff0 = null;
                    chr.dy0 = 0;
                    chr.dx0 = 0;
                    chr.i0 = 0;
                }
            }
        }
        if (chr.pendI1) {
            chr.pendI1 = false;
            if (chr.eff1 != null) {
                chr.i1++;
                if (chr.i1 >= chr.eff1.arrEfInfo.length) {
                    chr.eff1 = null;
                    chr.dy1 = 0;
                    chr.dx1 = 0;
                    chr.i1 = 0;
                }
            }
        }
        if (chr.pendI2) {
            chr.pendI2 = false;
            if (chr.eff2 != null) {
                chr.i2++;
                // eff2 never ends while its arrEfInfo is null; the index just keeps growing.
                if (chr.eff2.arrEfInfo != null && chr.i2 >= chr.eff2.arrEfInfo.length) {
                    chr.eff2 = null;
                    chr.dy2 = 0;
                    chr.dx2 = 0;
                    chr.i2 = 0;
                }
            }
        }
        if (chr.pendIndexSkill) {
            chr.pendIndexSkill = false;
            chr.indexSkill++;
        }
        if (chr.pendFv) {
            chr.pendFv = false;
            // Each entry in effPaints ends on its own and becomes null; the array itself stays.
            if (chr.effPaints != null) {
                for (int i = 0; i < chr.effPaints.length; i++) {
                    if (chr.effPaints[i] != null) {
                        chr.effPaints[i].index++;
                        if (chr.effPaints[i].index >= chr.effPaints[i].effCharPaint.arrEfInfo.length) {
                            chr.effPaints[i] = null;
                        }
                    }
                }
            }
        }
        if (chr.pendIndexEff) {
            chr.pendIndexEff = false;
            if (chr.eff != null) {
                chr.indexEff++;
                if (chr.indexEff >= chr.eff.arrEfInfo.length) {
                    // eff ends with indexEff set to -1 rather than 0.
                    chr.indexEff = -1;
                    chr.eff = null;
                }
            }
        }
        if (chr.pendIndexEffTask) {
            chr.pendIndexEffTask = false;
            if (chr.effTask != null) {
                chr.indexEffTask++;
                if (chr.indexEffTask >= chr.effTask.arrEfInfo.length) {
                    chr.indexEffTask = -1;
                    chr.effTask = null;
                }
            }
        }
        // This flag loops the task effect back to index 0 instead of ending it. If both task flags
        // are set in one frame, the index moves twice.
        if (chr.pendIndexEffTaskWrap) {
            chr.pendIndexEffTaskWrap = false;
            if (chr.effTask != null) {
                chr.indexEffTask++;
                if (chr.indexEffTask >= chr.effTask.arrEfInfo.length) {
                    chr.indexEffTask = 0;
                }
            }
        }
    }

    /**
     * Only remote characters are checked. inAir counts consecutive frames that look airborne:
     * frame 12 at exactly the start-of-frame position, or frame 0 with no floor flag 2 underfoot.
     * Any other nonzero frame, or a floor under frame 0, resets the count to 0.
     */
    static void handleAirborneLanding(Char chr) {
        if (!chr.me) {
            if (chr.cf == 12 && chr.fbyhorse == chr.cx && chr.FramecharRideHorse == chr.cy) {
                chr.inAir++;
            } else if (chr.cf != 0) {
                chr.inAir = 0;
            } else if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                chr.inAir = 0;
            } else {
                chr.inAir++;
            }
            if (chr.inAir > 1) {
                // After two such frames the ground below is probed. Example: from cy 100, rows 100
                // and 124 lack flag 2 and 148 has it. If that row starts at 144, the gap of 44 is
                // over 24, so cy becomes 122, the queue is cleared and the fall continues next
                // frame.
                int probeY = chr.cy;
                // Probe down in 24 px steps while tiles lack flag 2. At the first tile with it,
                // take that tile's row start. If that lies more than 24 px below, move half the
                // gap and keep falling. Otherwise land there and reset to standing.
                // Nothing changes if no such tile is found within 150 px.
                while (probeY < chr.cy + 150) {
                    if ((TileMap.tileTypeAt(chr.cx, probeY) & 2) != 2) {
                        probeY += 24;
                    } else {
                        probeY = TileMap.tileYofPixel(probeY);
                        int diff = probeY - chr.cy;
                        if (diff > 24) {
                            chr.cy += diff / 2;
                            if (!chr.fallAttack) {
                                if (!chr.isJump) {
                                    chr.cf = 12;
                                }
                            }
                            chr.movePoints.removeAllElements();
                            chr.currentMovePoint = null;
                        } else {
                            chr.statusMe = 1;
                            chr.movePoints.removeAllElements();
                            chr.currentMovePoint = null;
                            chr.cvx = 0;
                            chr.cvy = 0;
                            chr.cp1 = 0;
                            chr.cp2 = 0;
                            chr.cp3 = 0;
                            chr.inAir = 0;
                            chr.syncX = 0;
                            chr.syncY = 0;
                            chr.cy = probeY;
                        }
                        // lcy follows the corrected height so the running case's distance check
                        // starts from here.
                        chr.lcy = chr.cy;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skill bookkeeping, skipped while in status 14 or 5. It first ends the skill early when the
     * focused mob has status 0, clearing the focus, effects and arrow. Then it ends the skill once
     * the animation index passes its infos with no arrow in flight, keeping the focus. Finally it
     * fires the hit at a fixed index.
     */
    static void updateSkillAttack(Char chr) {
        SkillInfoPaint[] skillInfos;
        if (chr.statusMe != 14 && chr.statusMe != 5) {
            // A remote character returns to standing on a floor, or to status 6 in the air.
            if (chr.activeSkillPaint != null && chr.mobFocus != null && chr.mobFocus.status == 0) {
                if (!chr.me) {
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                        chr.changeStatusStand();
                    } else {
                        chr.statusMe = 6;
                    }
                }
                chr.indexSkill = 0;
                chr.activeSkillPaint = null;
                chr.eff2 = null;
                chr.eff1 = null;
                chr.eff0 = null;
                chr.i2 = 0;
                chr.i1 = 0;
                chr.i0 = 0;
                chr.mobFocus = null;
                chr.effPaints = null;
                chr.arrow = null;
            }
            // Unlike the reset above, this one keeps mobFocus and effPaints.
            if (chr.activeSkillPaint != null && chr.arrow == null && chr.indexSkill >= chr.getSkillInfoPaints().length) {
                if (!chr.me) {
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                        chr.changeStatusStand();
                    } else {
                        chr.statusMe = 6;
                    }
                }
                chr.indexSkill = 0;
                chr.activeSkillPaint = null;
                chr.eff2 = null;
                chr.eff1 = null;
                chr.eff0 = null;
                chr.i2 = 0;
                chr.i1 = 0;
                chr.i0 = 0;
                chr.arrow = null;
            }
            if ((skillInfos = chr.getSkillInfoPaints()) != null) {
                // The hit fires when indexSkill reaches length - length/3: 9 infos give index 6,
                // and 10 infos give 7. For the local character a type 2 skill sends the buff
                // request, so myskill must be set whenever infos exist.
                if (chr.me && chr.myskill.template.type == 2) {
                    if (chr.indexSkill == skillInfos.length - skillInfos.length / 3) {
                        CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
                        chr.onSkillUsed();
                    }
                } else if (chr.mobFocus != null
                        || (!chr.me && chr.charFocus != null)
                        || (chr.me && chr.charFocus != null && CharacterCombat.isMeCanAttackOtherPlayer(chr.charFocus))) {
                    if (chr.arrow == null) {
                        if (chr.indexSkill == skillInfos.length - skillInfos.length / 3) {
                            CharacterCombat.performSkillHit(chr);
                            if (chr.me) {
                                chr.onSkillUsed();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when cx, cy lies inside any waypoint rectangle in TileMap.vGo; the bounds are inclusive
     * on every side.
     */
    static boolean isInWaypoint(Char chr) {
        int count = TileMap.vGo.size();
        for (byte idx = 0; idx < count; idx++) {
            Waypoint wp = (Waypoint) TileMap.vGo.elementAt(idx);
            if (chr.cx >= wp.minX && chr.cx <= wp.maxX && chr.cy >= wp.minY && chr.cy <= wp.maxY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status 12 motion. cp1 counts frames. Wall flags 4 or 8 at head height stop horizontal speed,
     * and a flag 8192 tile at head height starts a fall in status 4 unless the feet are on flag 2.
     */
    static void updateFallPhysics(Char chr) {
        chr.cp1++;
        if (chr.cdir == 1) {
            if ((TileMap.tileTypeAt(chr.cx + chr.chw, chr.cy - chr.chh) & 4) == 4) {
                chr.cvx = 0;
            }
        } else if ((TileMap.tileTypeAt(chr.cx - chr.chw, chr.cy - chr.chh) & 8) == 8) {
            chr.cvx = 0;
        }
        if (chr.cy > chr.ch && TileMap.isTileType(chr.cx, chr.cy - chr.ch, 8192)) {
            if (!TileMap.isTileType(chr.cx, chr.cy, 2)) {
                chr.statusMe = 4;
                chr.cp1 = 0;
                chr.cp2 = 0;
                chr.cvy = 1;
            } else {
                chr.cy = TileMap.tileYofPixel(chr.cy);
            }
        }
        chr.cx += chr.cvx;
        chr.cy += chr.cvy;
        if (chr.cy < 0) {
            chr.cvy = 0;
            chr.cy = 0;
        }
        // At cvy 0 with no floor, the character falls in status 4 at half its move speed in the
        // facing direction: moveSpeed 9 gives 4.
        if (chr.cvy == 0) {
            if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) != 2) {
                chr.statusMe = 4;
                chr.cvx = (chr.moveSpeed() >> 1) * chr.cdir;
                chr.cp2 = 0;
                chr.cp1 = 0;
            }
        } else if (chr.cvy < 0) {
            chr.cvy++;
            if (chr.cvy == 0) {
                chr.cvy = 1;
            }
        } else {
            // While falling, cvy gains 1 every 5th frame and is capped at 3.
            if (chr.cvy < 20) {
                if (chr.cp1 % 5 == 0) {
                    chr.cvy++;
                }
            }
            if (chr.cvy > 3) {
                chr.cvy = 3;
            }
            if ((TileMap.tileTypeAt(chr.cx, chr.cy + 3) & 2) == 2) {
                if (chr.cy <= TileMap.tileXofPixel(chr.cy + 3)) {
                    chr.cvy = 0;
                    chr.cvx = 0;
                    chr.cy = TileMap.tileXofPixel(chr.cy + 3);
                }
            }
            // Sinking more than 8 px into a flag 64 tile ends the step in status 10; touching a
            // flag 2048 tile ends it in status 11.
            if (TileMap.isTileType(chr.cx, chr.cy, 64) && chr.cy % TileMap.tileSize > 8) {
                chr.statusMe = 10;
                chr.cvx = chr.cdir << 1;
                chr.cvy >>= 2;
                chr.cy = TileMap.tileYofPixel(chr.cy) + 12;
                return;
            }
            if (TileMap.isTileType(chr.cx, chr.cy, 2048)) {
                chr.statusMe = 11;
                return;
            }
        }
        // Horizontal speed decays by 1 per frame. The early returns above skip this decay.
        if (chr.cvx > 0) {
            chr.cvx--;
        } else if (chr.cvx < 0) {
            chr.cvx++;
        }
    }

    /**
     * Status 4 motion. Within 4 px of the bottom of the map the character stands.
     */
    static void updateFalling(Char chr) {
        if (chr.cy + 4 >= TileMap.pixelHeight) {
            chr.changeStatusStand();
            chr.cvy = 0;
            chr.cvx = 0;
        } else {
            // On a y that is a multiple of 24 with floor flag 2, the local character lands and
            // returns at once. A remote one advances its path, shows dust and keeps falling this
            // frame.
            if (chr.cy % 24 == 0) {
                if ((TileMap.tileTypeAt(chr.cx, chr.cy) & 2) == 2) {
                    if (chr.me) {
                        chr.cvy = 0;
                        chr.cvx = 0;
                        chr.cp2 = 0;
                        chr.cp1 = 0;
                        chr.changeStatusStand();
                        return;
                    }
                    chr.advanceMovePoint();
                    chr.cf = 0;
                    GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                    GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                }
            }
            chr.cf = 12;
            chr.cx += chr.cvx;
            // Remote characters never overshoot the target x, the same rule as in the rising case:
            // cvx is clamped to the remaining gap and flipped toward it if it points away.
            if (!chr.me && chr.currentMovePoint != null) {
                int dxTarget = chr.currentMovePoint.xEnd - chr.cx;
                if (dxTarget > 0) {
                    if (chr.cvx > dxTarget) {
                        chr.cvx = dxTarget;
                    }
                    if (chr.cvx < 0) {
                        chr.cvx = dxTarget;
                    }
                } else if (dxTarget < 0) {
                    if (chr.cvx < dxTarget) {
                        chr.cvx = dxTarget;
                    }
                    if (chr.cvx > 0) {
                        chr.cvx = dxTarget;
                    }
                } else {
                    chr.cvx = dxTarget;
                }
            }
            chr.cy += chr.cvy;
            // Gravity adds 1 per frame up to 20.
            if (chr.cvy < 20) {
                chr.cvy++;
            }
            if (chr.cdir == 1) {
                if ((TileMap.tileTypeAt(chr.cx + chr.chw, chr.cy - 1) & 4) == 4
                        && chr.cx <= TileMap.tileXofPixel(chr.cx + chr.chw) + 12) {
                    chr.cx = TileMap.tileXofPixel(chr.cx + chr.chw) - chr.chw;
                    chr.cvx = 0;
                }
            } else if ((TileMap.tileTypeAt(chr.cx - chr.chw, chr.cy - 1) & 8) == 8
                    && chr.cx >= TileMap.tileXofPixel(chr.cx - chr.chw) + 12) {
                chr.cx = TileMap.tileXofPixel(chr.cx + 24 - chr.chw) + chr.chw;
                chr.cvx = 0;
            }
            // Landing needs cvy over 4, a floor flag 2 just below, and a row at or below
            // cyStartFall. A cyStartFall of 0 allows any row.
            if (chr.cvy > 4 && (chr.cyStartFall == 0
                    || chr.cyStartFall <= TileMap.tileYofPixel(chr.cy + 3))
                    && (TileMap.tileTypeAt(chr.cx, chr.cy + 3) & 2) == 2) {
                if (chr.me) {
                    chr.cyStartFall = 0;
                    chr.cvy = 0;
                    chr.cvx = 0;
                    chr.cp2 = 0;
                    chr.cp1 = 0;
                    chr.cy = TileMap.tileXofPixel(chr.cy + 3);
                    chr.changeStatusStand();
                    GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                    GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                } else {
                    chr.advanceMovePoint();
                    chr.cy = TileMap.tileXofPixel(chr.cy + 3);
                    chr.cf = 0;
                    GameCanvas.getInstance().addDust(-1, chr.cx - -8, chr.cy);
                    GameCanvas.getInstance().addDust(1, chr.cx - 8, chr.cy);
                }
            } else {
                // cp2 1 shows frames 11, 8, 9, 10 for cvy 3, 2, 1, 0; otherwise frame 12 is shown.
                if (chr.cp2 == 1) {
                    if (chr.cvy == 3) {
                        chr.cf = 11;
                    } else if (chr.cvy == 2) {
                        chr.cf = 8;
                    } else if (chr.cvy == 1) {
                        chr.cf = 9;
                    } else if (chr.cvy == 0) {
                        chr.cf = 10;
                    }
                } else {
                    chr.cf = 12;
                }
                // A fall faster than 6 that sinks more than 8 px into a flag 64 tile enters status
                // 10. Horizontal speed becomes 2 px in the facing direction and cvy is quartered:
                // 12 becomes 3.
                if (chr.cvy > 6) {
                    if (TileMap.isTileType(chr.cx, chr.cy, 64) && chr.cy % TileMap.tileSize > 8) {
                        chr.cy = TileMap.tileYofPixel(chr.cy) + 8;
                        chr.statusMe = 10;
                        chr.cvx = chr.cdir << 1;
                        chr.cvy >>= 2;
                        chr.cy = TileMap.tileYofPixel(chr.cy) + 12;
                    }
                }
                // A remote character shows frame 0 just above a floor and advances its path once
                // below its target row.
                if (!chr.me) {
                    if ((TileMap.tileTypeAt(chr.cx, chr.cy + 1) & 2) == 2) {
                        chr.cf = 0;
                    }
                    if (chr.currentMovePoint != null) {
                        if (chr.cy > chr.currentMovePoint.yEnd) {
                            chr.advanceMovePoint();
                        }
                    }
                }
            }
        }
    }

    /**
     * Status 11 motion. cvy grows by 1 on even ticks up to 20, and the frame is 7. Leaving the
     * bottom of the map or touching a flag 2048 tile sets hp to 0 and status 5, while floor flag 2
     * lands the character.
     */
    static void updateDeathFall(Char chr) {
        chr.cy += chr.cvy;
        if (chr.cvy < 20) {
            if (GameCanvas.gameTick % 2 == 0) {
                chr.cvy++;
            }
        }
        chr.cf = 7;
        if (chr.cy >= TileMap.pixelHeight) {
            chr.cHp = 0;
            chr.statusMe = 5;
        } else if (TileMap.isTileType(chr.cx, chr.cy, 2)) {
            chr.changeStatusStand();
            chr.cvy = 0;
            chr.cvx = 0;
            chr.cp2 = 0;
            chr.cp1 = 0;
            chr.cy = TileMap.tileXofPixel(chr.cy);
        } else if (TileMap.isTileType(chr.cx, chr.cy, 2048)) {
            chr.cHp = 0;
            chr.statusMe = 5;
        }
    }

    /**
     * Unless skipTileEffects is set, touched tiles are triggered. Flag 1024 just below the feet
     * activates floor tiles at cy + 1 and cy - 2. Flag 512 one tile to either side activates that
     * side's tiles at the same two heights.
     */
    static void triggerTileEvents(Char chr) {
        if (!GameCanvas.skipTileEffects) {
            if (TileMap.isTileType(chr.cx, chr.cy + 1, 1024)) {
                TileMap.activateFloorTile(chr.cx, chr.cy + 1);
                TileMap.activateFloorTile(chr.cx, chr.cy - 2);
            }
            if (TileMap.isTileType(chr.cx - TileMap.tileSize, chr.cy + 1, 512)) {
                TileMap.activateSideTile(chr.cx - TileMap.tileSize, chr.cy + 1);
                TileMap.activateSideTile(chr.cx - TileMap.tileSize, chr.cy - 2);
            }
            if (TileMap.isTileType(chr.cx + TileMap.tileSize, chr.cy + 1, 512)) {
                TileMap.activateSideTile(chr.cx + TileMap.tileSize, chr.cy + 1);
                TileMap.activateSideTile(chr.cx + TileMap.tileSize, chr.cy - 2);
            }
        }
    }
}
