/*
 * Advances a character's state by one frame and holds the falling, landing, skill-cast and
 * tile-trigger helpers that this step uses. update first records the previous position and
 * consumes pending animation counters. For the local character it then throttles move packets and
 * runs automatic potion, buff and revive actions; for other characters it steps them toward queued
 * MovePoints. A switch on statusMe then applies the physics of the current state, handing falls to
 * updateAirFall, updateFallMotion and updateDropToGround. The frame ends with teleport handling,
 * ground snapping for non-local characters and syncStatus. All state lives in Char fields and in
 * static fields of Char, GameScr, GameCanvas and TileMap, so the order of the steps inside one
 * frame matters.
 */
package s3;

/**
 * Per-frame motion update for characters and related movement helpers.
 */
public final class CharMotion {
    /**
     * Only static helpers are offered; the class holds no state of its own.
     */
    private CharMotion() {}

    /**
     * Performs one frame of motion for ch, reading and writing its Char fields in place. Two paths
     * return early and so skip everything after them, including landOnGround and syncStatus: the
     * local character entering a waypoint, and a non-local character whose MovePoint queue has
     * grown past five entries.
     */
    public static void update(Char ch) {
        // lerpSnap acts as a one-frame flag: whenever it is found set, it is cleared here, before
        // any movement is applied.
        boolean hadLerpSnap = ch.lerpSnap;
        // The position before this frame's movement is kept in these two fields. landOnGround
        // later compares them with the new position to count frames in which a non-local character
        // hangs in place on fall frame 12.
        ch.fbyhorse = ch.cx;
        ch.FramecharRideHorse = ch.cy;
        if (hadLerpSnap) {
            ch.lerpSnap = false;
        }
        // Pending counters are applied before the skill-cast step, so an indexSkill increment
        // requested earlier is visible when updateSkillCast tests it later in this frame.
        applyPendingAnim(ch);
        if (ch.me && ch.cHp > 0) {
            // Move reporting applies only to the local character while it is alive. The distances
            // are measured from the last position actually sent (cxSend, cySend), not from last
            // frame's position.
            int odx = Char.distance(ch.cxSend, ch.cx);
            int ody = Char.distance(ch.cySend, ch.cy);
            long tS = System.currentTimeMillis();
            // The horizontal threshold grows with speed but never drops below 24: a speed of 8
            // gives 24, and a speed of 20 gives 40.
            int minMoveDelta = Math.max(24, ch.getSpeed() * 2);
            // && binds tighter than ||, so there are two triggers: a large step (x at least
            // minMoveDelta, or y at least 24) once 100 ms have passed, or any step at all once 250
            // ms have passed. Example with speed 20: moving 30 px in x after 120 ms does not send;
            // the same 30 px after 260 ms does.
            if ((odx >= minMoveDelta || ody >= 24) && tS - ch.timeSendmove >= 100
                    || (odx > 0 || ody > 0) && tS - ch.timeSendmove >= 250) {
                Char.isSendMove = true;
            }
            // isSendMove is static and is also raised later in this method (the resting-position
            // and water-exit cases). A request raised there is therefore consumed here on the next
            // update of the local character.
            if (Char.isSendMove) {
                Char.isSendMove = false;
                // Char.flag is set while a map change is pending, which suppresses the packet. The
                // timestamp and the last-sent position are still updated, so no backlog of
                // movement builds up.
                if (!Char.flag) {
                    WorldRequests.charMove(Session_ME.getInstance(), ch.cx, ch.cy);
                }
                ch.timeSendmove = System.currentTimeMillis();
                // cxSend and cySend are also compared with cx and cy in the run and status-10
                // cases to detect unsent movement.
                ch.cxSend = ch.cx;
                ch.cySend = ch.cy;
            }
        }
        // The attached mob is repositioned relative to the character and then updated. Its status
        // 3 leaves its position untouched, but it is still updated.
        if (ch.mobMe != null) {
            // Followers with template id 122 or 70, or with a template whose typeFly is 1, hover
            // 60 px above the character.
            if (ch.mobMe.templateId == 122 || ch.mobMe.templateId == 70
                    || (ch.mobMe.getTemplate() != null && ch.mobMe.getTemplate().typeFly == 1)) {
                if (ch.mobMe.status != 3) {
                    // The x target sways with the game tick: gameTick % 6 values 0..5 give offsets
                    // 18, 12, 6, 0, -6 and -12 px.
                    ch.mobMe.xFirst = ch.cx + (3 - GameCanvas.gameTick % 6) * 6;
                    ch.mobMe.yFirst = ch.cy - 60;
                    int sX = ch.mobMe.xFirst - ch.mobMe.x;
                    int sY = ch.mobMe.yFirst - ch.mobMe.y;
                    // The follower only closes a tenth of the gap, and only while the gap exceeds
                    // 50 px, so it trails loosely. Example: a gap of 80 moves it 8 px this frame.
                    if (sX > 50 || sX < -50) {
                        ch.mobMe.x += sX / 10;
                    }
                    if (sY > 50 || sY < -50) {
                        ch.mobMe.y += sY / 10;
                    }
                }
                ch.mobMe.update();
            } else {
                if (ch.mobMe.status != 3) {
                    // A follower that does not fly stands 20 px on the side opposite the facing
                    // direction: cdir -1 puts it at cx + 20, any other cdir at cx - 20. Its y is
                    // placed directly 20 px above the character.
                    if (ch.cdir == -1) {
                        ch.mobMe.xFirst = ch.cx + 20;
                        ch.mobMe.yFirst = ch.cy;
                        ch.mobMe.dir = ch.cdir;
                        ch.mobMe.y = ch.cy - 20;
                    } else {
                        ch.mobMe.xFirst = ch.cx - 20;
                        ch.mobMe.yFirst = ch.cy;
                        ch.mobMe.dir = ch.cdir;
                        ch.mobMe.y = ch.cy - 20;
                    }
                    int sX = ch.mobMe.xFirst - ch.mobMe.x;
                    int sY = ch.mobMe.yFirst - ch.mobMe.y;
                    // Within 50 px the follower snaps exactly onto its target x; beyond that it
                    // moves a tenth of the gap per frame.
                    if (sX <= 50 && sX >= -50) {
                        ch.mobMe.x += sX;
                    } else {
                        ch.mobMe.x += sX / 10;
                    }
                    if (sY > 50 || sY < -50) {
                        ch.mobMe.y += sY / 10;
                    }
                }
                ch.mobMe.update();
            }
        }
        // beginSound is recomputed every frame. Only an active effect of type 7 sets it again
        // below, and soundTick counts how many consecutive frames that happened.
        ch.beginSound = false;
        // resultTest counts down on even ticks only. Reaching 30 or 60 drops it straight to 0, so
        // a value of 61 ends after two decrements: 61 to 60, then 0.
        if (ch.resultTest > 0 && GameCanvas.gameTick % 2 == 0) {
            ch.resultTest--;
            if (ch.resultTest == 30 || ch.resultTest == 60) {
                ch.resultTest = 0;
            }
        }
        if (ch.myskill != null
                && (ch.myskill.template.id == 77 || ch.myskill.template.id == 73)) {
            updateSkillCast(ch);
        }
        // Skill casting is settled before the follower and arrow updates. A cast that ends this
        // frame has already nulled arrow, so the arrow.update below is skipped.
        updateSkillCast(ch);
        if (ch.mobMe != null) {
            ch.mobMe.update();
        }
        if (ch.arrow != null) {
            ch.arrow.update();
        }
        // Slot 4 of arrItemMounts is the mount slot read throughout this method. The param of
        // every option with template id 66 is copied into vitaWolf, so the last such option wins.
        if (ch.arrItemMounts[4] != null && ch.arrItemMounts[4].options != null) {
            for (int i = 0; i < ch.arrItemMounts[4].options.size(); i++) {
                ItemOption io;
                if ((io = (ItemOption)ch.arrItemMounts[4].options.elementAt(i)).optionTemplate.id == 66) {
                    ch.vitaWolf = io.param;
                }
            }
        }
        // Riding (isJump) needs vitaWolf of at least 500; below that it is switched off before any
        // trail work.
        if (ch.isJump && ch.vitaWolf < 500) {
            ch.isJump = false;
        }
        if (ch.isJump) {
            // The mount branch reads arrItemMounts[4].template without a null test, so isJump is
            // expected only while slot 4 holds an item. Template 443 with sys at least 2 emits two
            // trail particles per frame.
            if (ch.arrItemMounts[4].template.id == 443 && ch.arrItemMounts[4].sys >= 2) {
                Domsang ds0;
                Domsang ds1;
                // When idWolfW[1] is 1737, trailY is raised 5 px more on each frame this runs. The
                // status cases reset trailY from cy each frame.
                if (ch.idWolfW[1] == 1737) {
                    ch.trailY -= 5;
                }
                // The two particles sit 4 px and 1 px from the trail point. They go toward
                // negative x unless cdir is 1.
                if (ch.cdir != 1) {
                    ds0 = new Domsang(ch.trailX - 4, ch.trailY, 0);
                    ds1 = new Domsang(ch.trailX - 1, ch.trailY, 0);
                } else {
                    ds0 = new Domsang(ch.trailX + 4, ch.trailY, 0);
                    ds1 = new Domsang(ch.trailX + 1, ch.trailY, 0);
                }
                if (ch.statusMe != 1 || ch.statusMe != 6) {
                    ch.vDomsang.addElement(ds0);
                    ch.vDomsang.addElement(ds1);
                }
            }
            // Each particle advances one frame and is removed once its frame reaches 6.
            for (int i = 0; i < ch.vDomsang.size(); i++) {
                Domsang ds;
                (ds = (Domsang)ch.vDomsang.elementAt(i)).advanceFrame();
                if (ds.frame >= 6) {
                    ch.vDomsang.removeElementAt(i);
                }
            }
        } else if (ch.fallAttack) {
            // A fall attack with mount template 524 and sys at least 2 adds a pair of type-1
            // particles at the two trail points. They are added only on every third tick while
            // running (status 2) or in status 10.
            if (ch.arrItemMounts[4].template.id == 524 && ch.arrItemMounts[4].sys >= 2) {
                Domsang ds0;
                Domsang ds1;
                if (ch.cdir != 1) {
                    ds0 = new Domsang(ch.trailX, ch.trailY, 1);
                    ds1 = new Domsang(ch.trailX2, ch.trailY2, 1);
                } else {
                    ds0 = new Domsang(ch.trailX, ch.trailY, 1);
                    ds1 = new Domsang(ch.trailX2, ch.trailY2, 1);
                }
                if ((ch.statusMe == 2 || ch.statusMe == 10) && GameCanvas.gameTick % 3 == 0) {
                    ch.vDomsang.addElement(ds0);
                    ch.vDomsang.addElement(ds1);
                }
            }
            // Fall-attack particles age and expire at frame 6 in the same way as the riding trail.
            for (int i = 0; i < ch.vDomsang.size(); i++) {
                Domsang ds;
                (ds = (Domsang)ch.vDomsang.elementAt(i)).advanceFrame();
                if (ds.frame >= 6) {
                    ch.vDomsang.removeElementAt(i);
                }
            }
        }
        // Auto HP applies only when all of the following hold: local character, timeStartBlink on,
        // no NSOT_MOB.current, HP below autoHpPercent of max, more than 3 s since timeBeGinRun,
        // alive, and status neither 14 nor 5. Example: with max HP 1000 and a percent of 50, it
        // triggers below 500.
        if (ch.me && Char.timeStartBlink && NSOT_MOB.current == null
                && ch.cHp < ch.cMaxHp * Char.autoHpPercent / 100
                && System.currentTimeMillis() - ch.timeBeGinRun > 3000
                && ch.statusMe != 14 && ch.statusMe != 5 && ch.cHp > 0) {
            if (ch.vEff.size() == 0) {
                // With no active effects, AttackFlow.useHpItem is called only if the bag holds a
                // type-16 item whose level does not exceed clevel. Resetting timeBeGinRun enforces
                // the 3 s spacing.
                for (int i = 0; i < ch.inv.arrItemBag.length; i++) {
                    Item item;
                    if ((item = ch.inv.arrItemBag[i]) != null && item.template.type == 16
                            && item.template.level <= ch.clevel) {
                        AttackFlow.useHpItem();
                        ch.timeBeGinRun = System.currentTimeMillis();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < ch.vEff.size(); i++) {
                    // With effects active, the scan stops at the first effect of type 17. Only
                    // when the last index is reached without finding one is useHpItem called, and
                    // then without checking the bag.
                    if (((Effect)Char.getMyChar().vEff.elementAt(i))
                            .template.type == 17) {
                        break;
                    }
                    if (i == ch.vEff.size() - 1) {
                        AttackFlow.useHpItem();
                        ch.timeBeGinRun = System.currentTimeMillis();
                    }
                }
            }
        }
        // Auto MP item use is checked on every 10th tick. It is skipped while GameScr.isPaintAuto
        // is set, when the character is dead, or when the status is 14 or 5.
        if (ch.me && Char.isAMP && GameCanvas.gameTick % 10 == 0
                && !GameScr.isPaintAuto && ch.statusMe != 14 && ch.statusMe != 5
                && ch.cHp > 0) {
            int currentPotionLevel = Char.autoMpItemLevel;
            if (ch.vEff.size() == 0) {
                for (int i = 0; i < ch.inv.arrItemBag.length; i++) {
                    Item item;
                    // The item must match Char.autoMpItemLevel exactly, not merely be at or below
                    // it. The first matching bag slot index is sent with ItemRequests.useItem.
                    if ((item = ch.inv.arrItemBag[i]) != null && item.template.type == 18
                            && item.template.level == currentPotionLevel) {
                        ItemRequests.useItem(Session_ME.getInstance(), i);
                        break;
                    }
                }
            } else {
                // With effects active, an item is used only when no effect of type 0 exists. The
                // bag scan then runs once, on reaching the last effect index.
                for (int i = 0; i < ch.vEff.size(); i++) {
                    if (((Effect)Char.getMyChar().vEff.elementAt(i))
                            .template.type == 0) {
                        break;
                    }
                    if (i == ch.vEff.size() - 1) {
                        for (int j = 0; j < ch.inv.arrItemBag.length; j++) {
                            Item item;
                            if ((item = ch.inv.arrItemBag[j]) != null && item.template.type == 18
                                    && item.template.level == currentPotionLevel) {
                                ItemRequests.useItem(Session_ME.getInstance(), j);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Auto buff fires at most once every 500 ms. It needs the local character alive,
        // Char.isAFood on, no NSOT_MOB.current, TileMap.autoBuffBlocked off, and a status other
        // than 14 or 5.
        if (ch.me && Char.isAFood && NSOT_MOB.current == null
                && !TileMap.autoBuffBlocked && Char.getMyChar().statusMe != 14
                && Char.getMyChar().statusMe != 5 && ch.cHp > 0
                && System.currentTimeMillis() - ch.lastAutoBuffTime > 500) {
            for (int i = 0; i < ch.vSkill.size(); i++) {
                boolean k = false;
                Skill sk;
                // Candidate skills are those of type 2 that are not cooling down and whose
                // template id lies outside 67..72.
                if (!((sk = (Skill)ch.vSkill.elementAt(i)).template.id >= 67
                        && sk.template.id <= 72) && sk != null && sk.template.type == 2
                        && !sk.isCooldown()) {
                    // A skill is skipped if an active effect shows the same iconId, which treats
                    // that buff as already running.
                    for (int j = 0; j < ch.vEff.size(); j++) {
                        Effect ef;
                        if ((ef = (Effect)ch.vEff.elementAt(j)) != null && ef.template.iconId == sk.template.iconId) {
                            k = true;
                            break;
                        }
                    }
                    if (!k) {
                        // The chosen buff is traced, selected, sent and finished, in that order.
                        // The break after it means at most one buff goes out per update, and
                        // lastAutoBuffTime spaces the next one.
                        CombatRequests.traceSupportDecision("M", sk, Char.isAFood, sk.isCooldown(), false);
                        CombatRequests.traceSupportPacket("M", 41, sk, true);
                        SkillShortcuts.selectSkill(GameScr.gI(), sk, true);
                        CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
                        CombatRequests.traceSupportPacket("M", 74, sk, true);
                        ch.finishSkillUse();
                        ch.lastAutoBuffTime = System.currentTimeMillis();
                        break;
                    }
                }
            }
        }
        // The auto MP call is gated by Char.isAHP and by MP falling below autoMpPercent of max,
        // and is checked on every 4th tick. Example: with max MP 600 and a percent of 30, it runs
        // below 180.
        if (ch.me && Char.isAHP && NSOT_MOB.current == null
                && ch.cMP < ch.cMaxMP * Char.autoMpPercent / 100
                && GameCanvas.gameTick % 4 == 0 && ch.statusMe != 14 && ch.statusMe != 5
                && ch.cHp > 0) {
            GameScr.useMpItem();
        }
        Char ci;
        // Auto revive applies to class 6 only. It needs a positive reviveTargetId whose character
        // is found and is either dead, in status 14 or 5, or explicitly requested through
        // reviveRequested.
        if (ch.me && Char.isAutoRevive && ch.nClass.classId == 6
                && Char.reviveTargetId > 0 && Char.getMyChar().statusMe != 14
                && Char.getMyChar().statusMe != 5 && (ci = EntityRegistry.findCharById(Char.reviveTargetId)) != null
                && (ci.cHp <= 0 || ci.statusMe == 14 || ci.statusMe == 5 || Char.reviveRequested)) {
            // Only the first skill of type 4 is considered, whether or not it is in range, because
            // of the break after either branch.
            for (int i = 0; i < ch.vSkill.size(); i++) {
                Skill sk;
                if ((sk = (Skill)Char.getMyChar().vSkill.elementAt(i)) != null && sk.template.type == 4) {
                    // The target must lie strictly inside both range axes. Example: a range of 100
                    // x 50 accepts dx 99 and dy 49 but not dx 100.
                    if (Res.abs(ch.cx - ci.cx) < sk.getRangeX()
                            && Res.abs(ch.cy - ci.cy) < sk.getRangeY()) {
                        Char.getMyChar().myskill = sk;
                        PlayerActions.castBuffWithCooldown(GameScr.gI(), Char.reviveTargetId);
                        Char.reviveRequested = false;
                        ch.finishSkillUse();
                    } else {
                        // An out-of-range target leaves reviveRequested untouched, so the check
                        // repeats and the message is added again on each later update while the
                        // condition holds.
                        InfoMe.addInfo(mResources.outOfRangeMessage, 20, mFont.tahoma_7_white);
                    }
                    break;
                }
            }
        }
        if (ch.cHp > 0) {
            // Effects are applied by template type. Types 0 and 12 add param to both HP and MP,
            // types 4 and 17 add it to HP only, and these changes happen on a regen tick. Type 13
            // drains, and type 7 only marks beginSound.
            for (int i = 0; i < ch.vEff.size(); i++) {
                Effect ef;
                if ((ef = (Effect)ch.vEff.elementAt(i)).template.type != 0 && ef.template.type != 12) {
                    if (ef.template.type != 4 && ef.template.type != 17) {
                        if (ef.template.type == 13) {
                            if (GameCanvas.regenTick) {
                                // The drain removes 3% of max HP per regen tick but never kills.
                                // Example: with max 1000 it removes 30, and HP 20 becomes -10 and
                                // is then raised to 1.
                                ch.cHp -= ch.cMaxHp * 3 / 100;
                                if (ch.cHp <= 0) {
                                    ch.cHp = 1;
                                }
                            }
                        } else if (ef.template.type == 7) {
                            ch.beginSound = true;
                        }
                    } else if (GameCanvas.regenTick) {
                        ch.cHp += ef.param;
                    }
                } else if (GameCanvas.regenTick) {
                    ch.cHp += ef.param;
                    ch.cMP += ef.param;
                }
            }
            if (ch.beginSound) {
                ch.soundTick++;
            } else {
                ch.soundTick = 0;
            }
            // The eff5 bonuses use a separate tick flag, buffRegenTick, from the effect regen
            // above.
            if (ch.eff5BuffHp > 0 && GameCanvas.buffRegenTick) {
                ch.cHp += ch.eff5BuffHp;
            }
            if (ch.eff5BuffMp > 0 && GameCanvas.buffRegenTick) {
                ch.cMP += ch.eff5BuffMp;
            }
            // Clamping runs after all gains, so any overshoot within this frame is cut back to
            // max. Nothing here raises HP or MP that is below zero.
            if (ch.cHp > ch.cMaxHp) {
                ch.cHp = ch.cMaxHp;
            }
            if (ch.cMP > ch.cMaxMP) {
                ch.cMP = ch.cMaxMP;
            }
        }
        // When cmtoChar is set, the camera follows this character and adds a horizontal
        // look-ahead. The look-ahead is gH23 in the running direction while in status 2 with a
        // non-zero cvx, and 0 otherwise.
        if (ch.cmtoChar) {
            int l = 0;
            if (ch.statusMe == 2 && ch.cvx != 0) {
                l = GameScr.gH23 * (ch.cvx > 0 ? 1 : -1);
            }
            // camSnap jumps straight to the target; otherwise the look-ahead eases toward it
            // below.
            if (GameScr.camSnap) {
                GameScr.smoothLookahead = l;
            } else {
                int diff = l - GameScr.smoothLookahead;
                if (diff != 0) {
                    // Each frame moves a quarter of the gap, at least 1 and at most 16 px.
                    // Example: a gap of 80 gives 20, clamped to 16; a gap of 3 gives 0, raised to
                    // 1; a gap of -3 shifts to -1.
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
            // The view origin is the character position offset by gW2 and gH34, with the smoothed
            // look-ahead added on x.
            GameScr.gH6 = ch.cx - GameScr.gW2 + GameScr.smoothLookahead;
            GameScr.cmx = ch.cy - GameScr.gH34;
        }
        // tick cycles through 0..99.
        ch.tick = (ch.tick + 1) % 100;
        if (ch.me) {
            // A local focus target is dropped when its isNhanbanz check is true or when it is no
            // longer in GameScr.vCharInMap.
            if (ch.charFocus != null && (ch.charFocus.isNhanbanz() || !GameScr.vCharInMap.contains(ch.charFocus))) {
                ch.charFocus = null;
            }
            // The local character is kept between 10 and pixelWidth - 10, and hitting either edge
            // stops horizontal speed.
            if (ch.cx < 10) {
                ch.cvx = 0;
                ch.cx = 10;
            } else if (ch.cx > TileMap.pixelWidth - 10) {
                ch.cx = TileMap.pixelWidth - 10;
                ch.cvx = 0;
            }
            // Entering any waypoint requests a map change exactly once, because flag stays set
            // afterward. That same flag suppresses move packets at the top of this method.
            if (!Char.flag && isInWaypoint(ch)) {
                Char.ischangingMap = true;
                Char.flag = true;
                QuestRequests.requestChangeMap(Session_ME.getInstance());
                GameCanvas.clearKeyPressed();
                GameCanvas.clearKeyHold();
                // Returning here skips the status physics, landOnGround and syncStatus for this
                // frame.
                return;
            }
            // The attack lock expires 2000 ms after lockAttackStart.
            if (ch.isLockAttack) {
                ch.isLockAttack = System.currentTimeMillis() - ch.lockAttackStart < 2000;
            }
            // A key lock cancels any move target before the move step reads it.
            if (ch.isLockKey) {
                ch.currentMovePoint = null;
            }
            // Click-to-move takes effect only from standing or running, and it forces running. The
            // target is dropped once within 10 px. Example: at cx 200 with xEnd 195 the character
            // faces left and, being 5 px away, stops. An exact match takes the else branch and is
            // also dropped.
            if (ch.currentMovePoint != null && (ch.statusMe == 1 || ch.statusMe == 2)) {
                ch.statusMe = 2;
                if (ch.cx - ch.currentMovePoint.xEnd > 0) {
                    ch.cdir = -1;
                    if (ch.cx - ch.currentMovePoint.xEnd <= 10) {
                        ch.currentMovePoint = null;
                    }
                } else {
                    ch.cdir = 1;
                    if (ch.cx - ch.currentMovePoint.xEnd >= -10) {
                        ch.currentMovePoint = null;
                    }
                }
                if (ch.currentMovePoint != null) {
                    // While the target remains, speed is set to getSpeed() in the facing
                    // direction, and vertical speed is zeroed.
                    ch.cvx = ch.getSpeed() * ch.cdir;
                    ch.cvy = 0;
                }
            }
            // Combat runs after the movement intent for this frame has been settled.
            CharacterCombat.updateMyCharCombat(ch);
            // Any status other than standing (1) or idle (6) restarts the timer. After 500 ms at
            // rest, one more move send is raised so that the resting position is reported.
            if (ch.statusMe != 1 && ch.statusMe != 6) {
                ch.currMove = System.currentTimeMillis();
                ch.isLastMove = true;
            } else if (System.currentTimeMillis() - ch.currMove > 500 && ch.isLastMove) {
                Char.isSendMove = true;
                ch.isLastMove = false;
                ch.currMove = System.currentTimeMillis();
            }
        } else {
            // On every 20th tick a non-local character with a non-negative charID recomputes
            // paintName. The name is hidden if another character is on the same y within 35 px, or
            // stands 1 to 31 px higher within 24 px horizontally.
            if (GameCanvas.gameTick % 20 == 0 && ch.charID >= 0) {
                ch.paintName = true;
                for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
                    Char c = null;
                    // The try block makes the element read tolerate an index error, which leaves c
                    // null and skips that entry.
                    try {
                        c = (Char)GameScr.vCharInMap.elementAt(i);
                    } catch (Exception e) {}
                    if (c != null && !c.equals(ch)) {
                        if ((c.cy == ch.cy && Res.abs(c.cx - ch.cx) < 35)
                                || (ch.cy - c.cy < 32 && ch.cy - c.cy > 0 && Res.abs(c.cx - ch.cx) < 24)) {
                            ch.paintName = false;
                        }
                    }
                }
            }
            // Non-local characters follow their MovePoint queue only while standing (1) or idle
            // (6); the other statuses move them through the switch below.
            if (ch.statusMe == 1 || ch.statusMe == 6) {
                boolean canAddFb = false;
                if (ch.currentMovePoint != null) {
                    // Within 4 px on both axes the character snaps onto the point. It then stands
                    // if the tile has flag 2, or starts falling (status 4) otherwise, and becomes
                    // ready to take the next point.
                    if (Char.abs(ch.currentMovePoint.xEnd - ch.cx) < 4
                            && Char.abs(ch.currentMovePoint.yEnd - ch.cy) < 4) {
                        ch.cx = ch.currentMovePoint.xEnd;
                        ch.cy = ch.currentMovePoint.yEnd;
                        ch.currentMovePoint = null;
                        if ((TileMap.getTileType(ch.cx, ch.cy) & 2) == 2) {
                            ch.changeStatusStand();
                            GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
                            GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
                        } else {
                            ch.statusMe = 4;
                            ch.cvy = 0;
                        }
                        canAddFb = true;
                    } else if (ch.cy == ch.currentMovePoint.yEnd) {
                        if (ch.cx != ch.currentMovePoint.xEnd) {
                            ch.cx = (ch.cx + ch.currentMovePoint.xEnd) / 2;
                            ch.cf = GameCanvas.gameTick % 5 + 2;
                        }
                    } else if (ch.cy < ch.currentMovePoint.yEnd) {
                        ch.cf = 12;
                        ch.cx = (ch.cx + ch.currentMovePoint.xEnd) / 2;
                        if (ch.cvy < 0) {
                            ch.cvy = 0;
                        }
                        ch.cy += ch.cvy;
                        if ((TileMap.getTileType(ch.cx, ch.cy) & 2) == 2) {
                            GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
                            GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
                        }
                        ch.cvy++;
                        // Once cvy passes 16, y also halves its gap instead of overshooting at
                        // full speed.
                        if (ch.cvy > 16) {
                            ch.cy = (ch.cy + ch.currentMovePoint.yEnd) / 2;
                        }
                    } else {
                        ch.cf = 7;
                        ch.cx = (ch.cx + ch.currentMovePoint.xEnd) / 2;
                        ch.cy = (ch.cy + ch.currentMovePoint.yEnd) / 2;
                    }
                } else {
                    canAddFb = true;
                }
                // A new point is taken only after the current one is finished or absent. A backlog
                // of more than five points jumps straight to the last one, empties the queue,
                // idles and returns, which skips the rest of this update.
                if (canAddFb && ch.movePoints.size() > 0) {
                    if (ch.movePoints.size() > 5) {
                        ch.currentMovePoint = (MovePoint)ch.movePoints.lastElement();
                        ch.movePoints.removeElementAt(0);
                        ch.cx = ch.currentMovePoint.xEnd;
                        ch.cy = ch.currentMovePoint.yEnd;
                        ch.movePoints.removeAllElements();
                        ch.statusMe = 6;
                        ch.currentMovePoint = null;
                        return;
                    }
                    // Otherwise the oldest point is popped, and its dir chooses the motion: 2 runs
                    // at 5 px per frame, 3 jumps, 4 falls, and any other value teleports.
                    ch.currentMovePoint = (MovePoint)ch.movePoints.firstElement();
                    ch.movePoints.removeElementAt(0);
                    if (ch.currentMovePoint.dir == 2) {
                        ch.statusMe = 2;
                        if (ch.cx - ch.currentMovePoint.xEnd > 0) {
                            ch.cdir = -1;
                        } else if (ch.cx - ch.currentMovePoint.xEnd < 0) {
                            ch.cdir = 1;
                        }
                        ch.cvx = 5 * ch.cdir;
                        ch.cvy = 0;
                    } else if (ch.currentMovePoint.dir == 3) {
                        ch.statusMe = 3;
                        GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
                        GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
                        if (ch.cx - ch.currentMovePoint.xEnd > 0) {
                            ch.cdir = -1;
                        } else if (ch.cx - ch.currentMovePoint.xEnd < 0) {
                            ch.cdir = 1;
                        }
                        // Jump and fall cover the horizontal gap at a ninth of it per frame, with
                        // integer division. Example: a gap of 90 gives cvx 10, and a gap of 8
                        // gives 0.
                        ch.cvx = Char.abs(ch.cx - ch.currentMovePoint.xEnd) / 9 * ch.cdir;
                        ch.cvy = -10;
                    } else if (ch.currentMovePoint.dir == 4) {
                        ch.statusMe = 4;
                        if (ch.cx - ch.currentMovePoint.xEnd > 0) {
                            ch.cdir = -1;
                        } else if (ch.cx - ch.currentMovePoint.xEnd < 0) {
                            ch.cdir = 1;
                        }
                        ch.cvx = Char.abs(ch.cx - ch.currentMovePoint.xEnd) / 9 * ch.cdir;
                        ch.cvy = 0;
                    }
                    else {
                        // An unknown dir places the character on the point at once and clears it.
                        ch.cx = ch.currentMovePoint.xEnd;
                        ch.cy = ch.currentMovePoint.yEnd;
                        ch.currentMovePoint = null;
                    }
                }
                // The idle animation cycles cf 8 to 11 until cp1 passes 5, then drops to 0. From
                // frames 0 and 1, cp1 counts on: frame 1 while cp1 is 6 or less, frame 0 from 7,
                // and cp1 resets after 10.
                if (ch.statusMe == 6) {
                    if (ch.cf >= 8 && ch.cf <= 11) {
                        ch.cf++;
                        ch.cp1++;
                        if (ch.cf > 11) {
                            ch.cf = 8;
                        }
                        if (ch.cp1 > 5) {
                            ch.cf = 0;
                        }
                    }
                    if (ch.cf <= 1) {
                        ch.cp1++;
                        if (ch.cp1 > 6) {
                            ch.cf = 0;
                        }
                        else {
                            ch.cf = 1;
                        }
                        if (ch.cp1 > 10) {
                            ch.cp1 = 0;
                        }
                    }
                }
                // lcx and lcy record the resting position; the run case measures distance from it
                // to decide auto-mounting.
                ch.lcx = ch.cx;
                ch.lcy = ch.cy;
                // Seven seconds after timeSummon, a character that is allowed to ride and has
                // enough vitaWolf mounts, which plays server effect 60. A pending fall attack is
                // converted into autoFall.
                if (System.currentTimeMillis() - ch.timeSummon > 7000) {
                    if (!ch.isJump && ch.canRideWolf() && ch.vitaWolf >= 500) {
                        ch.isJump = true;
                        ServerEffect.addServerEffect(60, ch, 1);
                    }
                    if (ch.fallAttack && ch.canFallAttack()) {
                        ch.fallAttack = false;
                        ch.autoFall = true;
                    }
                }
            }
        }
        // While isInjure counts down, frame 21 is shown and the status switch is skipped entirely.
        if (ch.isInjure > 0) {
            ch.cf = 21;
            ch.isInjure--;
        } else {
            switch (ch.statusMe) {
                // Standing zeroes velocity, keeps the trail point ahead of the mount and ages the
                // particles. cp1 runs 0..30, so cp1 % 15 below 5 shows frame 0 for 5 frames and
                // frame 1 for 10.
                case 1: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    if (ch.isJump) {
                        if (ch.cdir == 1) {
                            ch.trailX = ch.cx + 21 + 4;
                            ch.trailY = ch.cy - 15;
                        } else {
                            ch.trailX = ch.cx - 24 - 4;
                            ch.trailY = ch.cy - 15;
                        }
                    }
                    Domsang ds;
                    for (int i = 0; i < ch.vDomsang.size(); i++) {
                        (ds = (Domsang)ch.vDomsang.elementAt(i)).advanceFrame();
                        if (ds.frame >= 6) {
                            ch.vDomsang.removeElementAt(i);
                        }
                    }
                    ch.cvx = 0;
                    ch.cvy = 0;
                    ch.cp1++;
                    ch.lcx = ch.cx;
                    ch.lcy = ch.cy;
                    if (ch.cp1 > 30) {
                        ch.cp1 = 0;
                    }
                    if (ch.cp1 % 15 < 5) {
                        ch.cf = 0;
                    } else {
                        ch.cf = 1;
                    }
                    // Tile triggers fire only from the standing and running states.
                    updateTileTriggers(ch);
                    if (System.currentTimeMillis() - ch.timeSummon > 7000) {
                        if (!ch.isJump && ch.canRideWolf() && ch.vitaWolf >= 500) {
                            ch.isJump = true;
                            ServerEffect.addServerEffect(60, ch, 1);
                        }
                        if (ch.fallAttack && ch.canFallAttack()) {
                            ch.fallAttack = false;
                            ch.autoFall = true;
                        }
                    }
                    break;
                }
                case 2: {
                    int oldDx;
                    // During a fall attack, timeBocdau counts run frames. Mount 485 with sys at
                    // least 4 sets isMoto, but only for the first 20 such frames.
                    if (ch.fallAttack) {
                        ch.timeBocdau++;
                        if (ch.arrItemMounts[4].template.id == 485 && ch.arrItemMounts[4].sys >= 4) {
                            ch.isMoto = true;
                        }
                        if (ch.timeBocdau > 20) {
                            ch.isMoto = false;
                        }
                    }
                    // The trail point follows the mount: 4 px outside a 21 or 24 px offset, 3 px
                    // higher for idWolfW[dyBody] 1737. A fall attack uses two points on opposite
                    // sides of the body.
                    if (ch.isJump) {
                        if (ch.cdir == 1) {
                            if (ch.idWolfW[ch.dyBody] == 1737) {
                                ch.trailX = ch.cx + 21 + 4;
                                ch.trailY = ch.cy - 19;
                            } else {
                                ch.trailX = ch.cx + 21 + 4;
                                ch.trailY = ch.cy - 16;
                            }
                        } else if (ch.idWolfW[ch.dyBody] == 1737) {
                            ch.trailX = ch.cx - 24 - 4;
                            ch.trailY = ch.cy - 19;
                        } else {
                            ch.trailX = ch.cx - 24 - 4;
                            ch.trailY = ch.cy - 16;
                        }
                    }
                    else if (ch.fallAttack) {
                        if (ch.cdir == 1) {
                            ch.trailX = ch.cx + 15;
                            ch.trailX2 = ch.cx - 25;
                            ch.trailY = ch.cy;
                            ch.trailY2 = ch.cy;
                        } else {
                            ch.trailX = ch.cx - 18;
                            ch.trailX2 = ch.cx + 25;
                            ch.trailY = ch.cy;
                            ch.trailY2 = ch.cy;
                        }
                    }
                    // For a non-local character the distance to its target before this frame's
                    // step is recorded. If the step increases it, the character has passed the
                    // point and is snapped to it further below.
                    oldDx = 0;
                    if (!ch.me && ch.currentMovePoint != null) {
                        oldDx = Char.abs(ch.cx - ch.currentMovePoint.xEnd);
                    }
                    ch.cp1++;
                    if (ch.cp1 >= 10) {
                        ch.cp1 = 0;
                    }
                    // cp1 cycles 0..9, so cf = cp1 / 2 + 2 shows run frames 2..6, each for two
                    // frames.
                    ch.cf = (ch.cp1 >> 1) + 2;
                    // Flag 64 at the feet halves speed with a shift. Example: cvx 7 becomes 3, and
                    // -7 becomes -4 because the shift rounds toward negative infinity.
                    if ((TileMap.getTileType(ch.cx, ch.cy - 1) & 64) == 64) {
                        ch.cx += ch.cvx >> 1;
                    } else {
                        ch.cx += ch.cvx;
                    }
                    // Walls are flag 4 on the right edge when facing right and flag 8 on the left
                    // edge otherwise, sampled at head height (cy - chh).
                    if (ch.cdir == 1) {
                        // In the normal jump mode the local character stops and is aligned flush
                        // against the tile. A non-local character snaps to its move point instead.
                        if (GameScr.autoJumpMode != 1) {
                            if (TileMap.isTileType(ch.cx + ch.chw, ch.cy - ch.chh, 4)) {
                                if (ch.me) {
                                    ch.cvx = 0;
                                    ch.cx = TileMap.tileStart(ch.cx + ch.chw) - ch.chw;
                                } else {
                                    ch.snapToMovePoint();
                                }
                            }
                        } else if (TileMap.isTileType(ch.cx + ch.chw, ch.cy - ch.chh, 4)) {
                            // With autoJumpMode 1 a wall makes the local character jump over it
                            // (status 3, cvy lowered by 10) instead of stopping.
                            if (ch.me) {
                                ch.statusMe = 3;
                                if (ch.statusMe == 3) {
                                    ch.cvy -= 10;
                                }
                            } else {
                                ch.snapToMovePoint();
                            }
                        }
                    } else if (GameScr.autoJumpMode != 1) {
                        if (TileMap.isTileType(ch.cx - ch.chw - 1, ch.cy - ch.chh, 8)) {
                            if (ch.me) {
                                ch.cvx = 0;
                                ch.cx = TileMap.tileStart(ch.cx - ch.chw - 1) + TileMap.tileSize + ch.chw;
                            } else {
                                ch.snapToMovePoint();
                            }
                        }
                    } else if (TileMap.isTileType(ch.cx - ch.chw - 1, ch.cy - ch.chh, 8)) {
                        if (ch.me) {
                            ch.statusMe = 3;
                            if (ch.statusMe == 3) {
                                ch.cvy -= 10;
                            }
                        } else {
                            ch.snapToMovePoint();
                        }
                    }
                    // The fall attack turns on whenever canFallAttack allows it, and autoFall is
                    // cleared.
                    if (!ch.fallAttack && ch.canFallAttack()) {
                        ch.fallAttack = true;
                        ch.autoFall = false;
                    }
                    // dx0 and dy0 serve here as scratch for the larger axis distance from the
                    // resting point (lcx, lcy). The threshold is 150 px for the local character
                    // and 40 px for others. Both are zeroed afterward, as they also hold effect
                    // offsets.
                    if (!ch.isJump && ch.canRideWolf() && ch.vitaWolf >= 500) {
                        ch.dx0 = Res.abs(ch.cx - ch.lcx);
                        ch.dy0 = Res.abs(ch.cy - ch.lcy);
                        ch.dx0 = (ch.dx0 > ch.dy0 ? ch.dx0 : ch.dy0);
                        if ((ch.me && ch.dx0 > 150) || (!ch.me && ch.dx0 > 40)) {
                            ch.isJump = true;
                            ServerEffect.addServerEffect(60, ch, 1);
                        }
                        ch.dy0 = 0;
                        ch.dx0 = 0;
                    }
                    // The local character loses 1 px per frame of horizontal speed and stands once
                    // it reaches 0. Example: cvx 5 stops after five frames.
                    if (ch.me) {
                        if (ch.cvx > 0) {
                            ch.cvx--;
                        } else if (ch.cvx < 0) {
                            ch.cvx++;
                        } else {
                            ch.changeStatusStand();
                        }
                    }
                    // Without flag 2 underfoot the character has walked off a ledge. The local one
                    // starts falling with cvx 3 in the facing direction, but only if its position
                    // differs from the last sent one; a non-local one snaps to its point.
                    if ((TileMap.getTileType(ch.cx, ch.cy) & 2) != 2) {
                        if (ch.me) {
                            if (ch.cx - ch.cxSend != 0 || ch.cy - ch.cySend != 0) {
                                if (ch.me) {
                                    ch.cf = 7;
                                    ch.statusMe = 4;
                                    ch.cvx = 3 * ch.cdir;
                                    ch.cp2 = 0;
                                }
                            }
                        } else {
                            ch.snapToMovePoint();
                        }
                    }
                    if (!ch.me && ch.currentMovePoint != null && Char.abs(ch.cx - ch.currentMovePoint.xEnd) > oldDx) {
                        ch.snapToMovePoint();
                    }
                    // A fall attack adds server effect 120 32 px behind the character on every 5th
                    // tick. Otherwise running leaves dust 8 px behind on every frame.
                    if (ch.fallAttack) {
                        if (GameCanvas.gameTick % 5 == 0) {
                            ServerEffect.addServerEffect(120, ch.cx - (ch.cdir << 5), ch.cy, 0, (byte)ch.cdir);
                        }
                    } else {
                        GameCanvas.getInstance().addDust(ch.cdir, ch.cx - (ch.cdir << 3), ch.cy);
                    }
                    updateTileTriggers(ch);
                    // Mount effects appear 16 px behind on every 8th tick while riding with sys at
                    // least 4. Effect types 1, 2 and 3 map to server effects 116, 117 and 118.
                    int toaX = ch.cx - (ch.cdir << 4);
                    int toaY = ch.cy;
                    if (ch.isJump && ch.arrItemMounts[4].sys >= 4 && ch.getMountEffectType() > 0 && GameCanvas.gameTick % 8 == 0) {
                        if (ch.getMountEffectType() == 1) {
                            ServerEffect.addServerEffect(116, toaX, toaY, 2);
                        } else if (ch.getMountEffectType() == 2) {
                            ServerEffect.addServerEffect(117, toaX, toaY, 2);
                        } else if (ch.getMountEffectType() == 3) {
                            ServerEffect.addServerEffect(118, toaX, toaY, 2);
                        }
                    }
                    break;
                }
                // A jump integrates velocity with gravity of 1 per frame. autoJumpMode 1 forces
                // cvx to 5 in the facing direction.
                case 3: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    if (ch.isJump) {
                        if (ch.cdir == 1) {
                            ch.trailX = ch.cx + 21 + 4;
                            ch.trailY = ch.cy - 30;
                        } else {
                            ch.trailX = ch.cx - 23 - 4;
                            ch.trailY = ch.cy - 30;
                        }
                    }
                    if (GameScr.autoJumpMode == 1) {
                        if (ch.cdir == 1) {
                            ch.cvx = 5;
                        } else {
                            ch.cvx = -5;
                        }
                    }
                    if (ch.canFallAttack()) {
                        ch.fallAttack = true;
                        ch.autoFall = false;
                    }
                    ch.cx += ch.cvx;
                    ch.cy += ch.cvy;
                    // Hitting the top of the map clamps y to 0 and sets cvy to -1. The gravity
                    // step then makes it 0, and the apex handling below takes over.
                    if (ch.cy < 0) {
                        ch.cy = 0;
                        ch.cvy = -1;
                    }
                    ch.cvy++;
                    int dx;
                    // A non-local character's horizontal speed is clamped so it never passes xEnd
                    // or points away from it. Example: with dx 3, cvx 5 and cvx -2 both become 3.
                    if (!ch.me && ch.currentMovePoint != null) {
                        if ((dx = ch.currentMovePoint.xEnd - ch.cx) > 0) {
                            if (ch.cvx > dx) {
                                ch.cvx = dx;
                            }
                            if (ch.cvx < 0) {
                                ch.cvx = dx;
                            }
                        } else if (dx < 0) {
                            if (ch.cvx < dx) {
                                ch.cvx = dx;
                            }
                            if (ch.cvx > 0) {
                                ch.cvx = dx;
                            }
                        } else {
                            ch.cvx = dx;
                        }
                    }
                    // cf is 7 when cp1 is 0 and 23 otherwise. canJumpHigh replaces this with
                    // frames 8..11 as cvy passes -3..0 near the apex.
                    if (ch.cp1 == 0) {
                        ch.cf = 7;
                    } else {
                        ch.cf = 23;
                    }
                    if (ch.canJumpHigh) {
                        if (ch.cvy == -3) {
                            ch.cf = 8;
                        } else if (ch.cvy == -2) {
                            ch.cf = 9;
                        } else if (ch.cvy == -1) {
                            ch.cf = 10;
                        } else if (ch.cvy == 0) {
                            ch.cf = 11;
                        }
                    }
                    if (ch.cdir == 1) {
                        // The wall test only stops the character when it is within 12 px of the
                        // start of the blocking tile. It then aligns the character flush against
                        // the wall and zeroes cvx.
                        if ((TileMap.getTileType(ch.cx + ch.chw, ch.cy - 1) & 4) == 4 && ch.cx <= TileMap.tileStart(ch.cx + ch.chw) + 12) {
                            ch.cx = TileMap.tileStart(ch.cx + ch.chw) - ch.chw;
                            ch.cvx = 0;
                        }
                    } else if ((TileMap.getTileType(ch.cx - ch.chw, ch.cy - 1) & 8) == 8 && ch.cx >= TileMap.tileStart(ch.cx - ch.chw) + 12) {
                        ch.cx = TileMap.tileStart(ch.cx + 24 - ch.chw) + ch.chw;
                        ch.cvx = 0;
                    }
                    // At the apex (cvy 0) the local character starts falling from here. It records
                    // cyStartFall and sets cp2 to 1 for a high jump, which gives the flip frames
                    // in updateAirFall.
                    if (ch.cvy == 0) {
                        if (ch.me) {
                            ch.cyStartFall = ch.cy;
                            ch.statusMe = 4;
                            ch.cp1 = 0;
                            if (ch.canJumpHigh) {
                                ch.cp2 = 1;
                            } else {
                                ch.cp2 = 0;
                            }
                            ch.cvy = 1;
                        } else {
                            ch.snapToMovePoint();
                        }
                    }
                    // This waypoint check mirrors the one before the switch but uses break, so the
                    // teleport, landing and syncStatus steps still run this frame.
                    if (ch.me && !Char.flag && isInWaypoint(ch)) {
                        Char.flag = true;
                        Char.ischangingMap = true;
                        QuestRequests.requestChangeMap(Session_ME.getInstance());
                        GameCanvas.clearKeyPressed();
                        GameCanvas.clearKeyHold();
                        break;
                    }
                    // A negative cp3 counts back up toward 0.
                    if (ch.cp3 < 0) {
                        ch.cp3++;
                    }
                    // A tile with flag 8192 at head height (ch px above the feet) ends the jump.
                    // The local character starts falling at cvy 1.
                    if (ch.cy > ch.ch && TileMap.isTileType(ch.cx, ch.cy - ch.ch, 8192)) {
                        if (ch.me) {
                            ch.statusMe = 4;
                            ch.cp1 = 0;
                            ch.cp2 = 0;
                            ch.cvy = 1;
                        } else {
                            ch.snapToMovePoint();
                        }
                    }
                    // A non-local character that is still higher than its target point (smaller y)
                    // is snapped to the point.
                    if (!ch.me && ch.currentMovePoint != null && ch.cy < ch.currentMovePoint.yEnd) {
                        ch.snapToMovePoint();
                    }
                    break;
                }
                case 4: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    if (ch.isJump) {
                        if (ch.cdir == 1) {
                            ch.trailX = ch.cx + 21 + 4;
                            ch.trailY = ch.cy - 19;
                        } else {
                            ch.trailX = ch.cx - 24;
                            ch.trailY = ch.cy - 20;
                        }
                    }
                    // The trail point is set before the fall step so that it follows this frame's
                    // starting position.
                    updateAirFall(ch);
                    break;
                }
                // Dying status 5 eases x a quarter of the way toward cp2 each frame. For the first
                // 7 frames y rises by cp1 - 10, which is -9 down to -3; after that y eases a
                // quarter of the way toward cp3.
                case 5: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    ch.cp1++;
                    ch.cx += (ch.cp2 - ch.cx) / 4;
                    if (ch.cp1 > 7) {
                        ch.cy += (ch.cp3 - ch.cy) / 4;
                    } else {
                        ch.cy += ch.cp1 - 10;
                    }
                    // Within 4 px in x and 10 px in y, the body snaps onto (cp2, cp3), becomes
                    // status 14 and starts the dead timer with 60. The local character also has
                    // its ItemFocus button reset.
                    if (Res.abs(ch.cp2 - ch.cx) < 4 && Res.abs(ch.cp3 - ch.cy) < 10) {
                        ch.cx = ch.cp2;
                        ch.cy = ch.cp3;
                        ch.statusMe = 14;
                        ch.startDeadTimer(60);
                        if (ch.me) {
                            ItemFocus.resetButton(GameScr.gI());
                        }
                    }
                    ch.cf = 21;
                    break;
                }
                case 6: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    // Idle clears the injury frame once isInjure has run out.
                    if (ch.cf == 21 && ch.isInjure <= 0) {
                        ch.cf = 0;
                    }
                    break;
                }
                // Status 9 moves x by cvx in the facing direction and y by jumpVy, which rises by
                // 1 per frame. Its frames are chosen the same way as in the jump case.
                case 9: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    ch.cx += ch.cvx * ch.cdir;
                    ch.cy += ch.jumpVy;
                    ch.jumpVy++;
                    if (ch.cp1 == 0) {
                        ch.cf = 7;
                    } else {
                        ch.cf = 23;
                    }
                    if (ch.canJumpHigh) {
                        if (ch.jumpVy == -3) {
                            ch.cf = 8;
                        } else if (ch.jumpVy == -2) {
                            ch.cf = 9;
                        } else if (ch.jumpVy == -1) {
                            ch.cf = 10;
                        } else if (ch.jumpVy == 0) {
                            ch.cf = 11;
                        }
                    }
                    // At the apex the character idles and the first queued point is changed to dir
                    // 4, so the queue step makes it fall. This expects a non-empty movePoints,
                    // since Vector.firstElement throws on an empty vector.
                    if (ch.jumpVy == 0) {
                        ch.statusMe = 6;
                        ((MovePoint)ch.movePoints.firstElement()).dir = 4;
                        ch.cp1 = 0;
                        ch.cvy = 1;
                    }
                    break;
                }
                case 10: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    // Status 10 lasts only while the tile at the feet has flag 64; otherwise it
                    // becomes a fall.
                    if (!TileMap.isTileType(ch.cx, ch.cy, 64)) {
                        ch.statusMe = 4;
                    }
                    // cp1 cycles 0..4, so cf shows frames 2..6.
                    ch.cp1++;
                    if (ch.cp1 >= 5) {
                        ch.cp1 = 0;
                    }
                    ch.cf = ch.cp1 + 2;
                    // The wall checks run before x moves, so speed is zeroed before it can carry
                    // the character into the tile.
                    if (ch.cdir == 1) {
                        if (TileMap.isTileType(ch.cx + ch.chw, ch.cy - 1, 4)) {
                            ch.cvx = 0;
                            ch.cx = TileMap.tileStart(ch.cx + ch.chw) - ch.chw;
                        }
                    } else if (TileMap.isTileType(ch.cx - ch.chw - 1, ch.cy - 1, 8)) {
                        ch.cvx = 0;
                        ch.cx = TileMap.tileStart(ch.cx - ch.chw - 1) + TileMap.tileSize + ch.chw;
                    }
                    // Friction reduces cvx by 1 per frame. Once cvx is 0 and x differs from the
                    // last sent x, the character drops into status 11.
                    ch.cx += ch.cvx;
                    if (ch.cvx > 0) {
                        ch.cvx--;
                    } else if (ch.cvx < 0) {
                        ch.cvx++;
                    } else if (ch.cx - ch.cxSend != 0) {
                        // The local character raises a send only after timelastSendmove plus
                        // delaySendmove has passed.
                        if (ch.me && System.currentTimeMillis() - (ch.timelastSendmove + Char.delaySendmove) >= 0) {
                            Char.isSendMove = true;
                        }
                        ch.statusMe = 11;
                    }
                    GameCanvas.getInstance();
                    // Splash and dust are added on every frame spent in this state.
                    GameCanvas.addSplash(ch.cx, ch.cy);
                    GameCanvas.getInstance().addDust(ch.cdir, ch.cx - (ch.cdir << 3), ch.cy);
                    break;
                }
                case 11: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    // Status 11 falls to the ground and can kill, see updateDropToGround.
                    updateDropToGround(ch);
                    break;
                }
                case 12: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    // Status 12 is the slow fall, see updateFallMotion.
                    updateFallMotion(ch);
                    break;
                }
                // Statuses 13 and 14 only reset the mount flags; they have no motion.
                case 13: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    break;
                }
                case 14: {
                    ch.isMoto = false;
                    ch.timeBocdau = 0;
                    break;
                }
            }
        }
        // A pending knockback stored in wdx and wdy starts the death motion once, and then both
        // are zeroed.
        if (ch.wdx != 0 || ch.wdy != 0) {
            ch.startDie(ch.wdx, ch.wdy);
            ch.wdy = (ch.wdx = 0);
        }
        // moveFast holds a counter in index 0 and a destination in indexes 1 and 2. Effect 60
        // plays when the counter starts, the counter then climbs to 10, and only after that does
        // the character jump to the destination and the effect play again.
        if (ch.moveFast != null) {
            if (ch.moveFast[0] == 0) {
                ++ch.moveFast[0];
                ServerEffect.addServerEffect(60, ch, 1);
            } else if (ch.moveFast[0] < 10) {
                ++ch.moveFast[0];
            } else {
                ch.cx = ch.moveFast[1];
                ch.cy = ch.moveFast[2];
                ch.moveFast = null;
                ServerEffect.addServerEffect(60, ch, 1);
                // After the jump, the local character starts falling if there is no flag 2
                // underfoot. Skill paint 38 plays with argument 1 when falling and 0 when landing
                // on ground.
                if (ch.me) {
                    if ((TileMap.getTileType(ch.cx, ch.cy) & 2) != 2) {
                        ch.statusMe = 4;
                        Char.getMyChar().playSkillPaint(GameAssets.skillPaints[38], 1);
                    } else {
                        Char.getMyChar().playSkillPaint(GameAssets.skillPaints[38], 0);
                    }
                }
            }
        }
        // A non-local character with no queued or current point is placed directly on targetX and
        // targetY, where 0 on either axis means no target. It is set idle if alive.
        if (!ch.me && ch.movePoints.size() == 0 && ch.targetX != 0 && ch.targetY != 0 && ch.currentMovePoint == null) {
            if (ch.targetX != ch.cx) {
                ch.cx = ch.targetX;
            }
            if (ch.targetY != ch.cy) {
                ch.cy = ch.targetY;
            }
            if (ch.cHp > 0) {
                ch.statusMe = 6;
            }
        }
        // frameCycle cycles 0..5.
        ++ch.frameCycle;
        if (ch.frameCycle > 5) {
            ch.frameCycle = 0;
        }
        // Ground snapping runs after all movement, and syncStatus then receives the final status
        // of this frame.
        landOnGround(ch);
        ch.syncStatus((byte)0, ch.statusMe);
    }

    /**
     * Each pend flag is consumed once and advances its counter by one. When a counter reaches the
     * length of its effect's arrEfInfo, the effect is dropped and its offsets and index are reset.
     * eff2 with a null arrEfInfo keeps counting and is never dropped here.
     */
    static void applyPendingAnim(Char ch) {
        if (ch.pendI0) {
            ch.pendI0 = false;
            if (ch.eff0 != null) {
                ++ch.i0;
                if (ch.i0 >= ch.eff0.arrEfInfo.length) {
                    ch.eff0 = null;
                    ch.dy0 = 0;
                    ch.dx0 = 0;
                    ch.i0 = 0;
                }
            }
        }
        if (ch.pendI1) {
            ch.pendI1 = false;
            if (ch.eff1 != null) {
                ++ch.i1;
                if (ch.i1 >= ch.eff1.arrEfInfo.length) {
                    ch.eff1 = null;
                    ch.dy1 = 0;
                    ch.dx1 = 0;
                    ch.i1 = 0;
                }
            }
        }
        if (ch.pendI2) {
            ch.pendI2 = false;
            if (ch.eff2 != null) {
                ++ch.i2;
                if (ch.eff2.arrEfInfo != null && ch.i2 >= ch.eff2.arrEfInfo.length) {
                    ch.eff2 = null;
                    ch.dy2 = 0;
                    ch.dx2 = 0;
                    ch.i2 = 0;
                }
            }
        }
        // indexSkill has no bound here; updateSkillCast ends the cast once it reaches the paint
        // count.
        if (ch.pendIndexSkill) {
            ch.pendIndexSkill = false;
            ++ch.indexSkill;
        }
        if (ch.pendFv) {
            ch.pendFv = false;
            if (ch.effPaints != null) {
                // Each effPaints slot advances its own index and is nulled on its own, so slots
                // can finish in different frames.
                for (int i = 0; i < ch.effPaints.length; ++i) {
                    if (ch.effPaints[i] != null
                            && ++ch.effPaints[i].index >= ch.effPaints[i].effCharPaint.arrEfInfo.length) {
                            ch.effPaints[i] = null;
                    }
                }
            }
        }
        if (ch.pendIndexEff) {
            ch.pendIndexEff = false;
            // The finished main effect sets indexEff to -1, not 0.
            if (ch.eff != null && ++ch.indexEff >= ch.eff.arrEfInfo.length) {
                    ch.indexEff = -1;
                    ch.eff = null;
            }
        }
        if (ch.pendIndexEffTask) {
            ch.pendIndexEffTask = false;
            if (ch.effTask != null
                    && ++ch.indexEffTask >= ch.effTask.arrEfInfo.length) {
                    ch.indexEffTask = -1;
                    ch.effTask = null;
            }
        }
        // The wrap flag loops the task effect back to index 0 instead of removing it. If both task
        // flags are set in one frame, indexEffTask advances twice.
        if (ch.pendIndexEffTaskWrap) {
            ch.pendIndexEffTaskWrap = false;
            if (ch.effTask != null
                    && ++ch.indexEffTask >= ch.effTask.arrEfInfo.length) {
                    ch.indexEffTask = 0;
            }
        }
    }

    // ================================================================
    // landOnGround() — snap char to ground if above terrain
    // ================================================================
    static void landOnGround(Char ch) {
        // Ground snapping is done only for characters other than the local one. inAir counts
        // consecutive frames that either show fall frame 12 without having moved, or show frame 0
        // over a tile lacking flag 2; any other frame resets it.
        if (!ch.me) {
            if (ch.cf == 12 && ch.fbyhorse == ch.cx && ch.FramecharRideHorse == ch.cy) {
                ++ch.inAir;
            } else if (ch.cf == 0 && (TileMap.getTileType(ch.cx, ch.cy) & 2) != 2) {
                ++ch.inAir;
            } else {
                ch.inAir = 0;
            }
            // After two such frames in a row, the code scans downward from cy in 24-pixel steps,
            // for up to 150 pixels. It acts at the first spot whose tile has flag 2.
            if (ch.inAir > 1) {
                int l = ch.cy;
                while (l < ch.cy + 150) {
                    if ((TileMap.getTileType(ch.cx, l) & 2) == 2) {
                        // Ground more than 24 px below is approached by halving the gap each
                        // frame, and the path is dropped. Example: from cy 100 with a row top of
                        // 160, cy goes to 130, then 145, and at 15 px it lands on 160.
                        if ((l = TileMap.tileRowTop(l)) - ch.cy > 24) {
                            ch.cy += (l - ch.cy) / 2;
                            // While riding or in a fall attack the current frame is kept;
                            // otherwise fall frame 12 is shown during the descent.
                            if (!ch.fallAttack && !ch.isJump) {
                                ch.cf = 12;
                            }
                            ch.movePoints.removeAllElements();
                            ch.currentMovePoint = null;
                        } else {
                            // Landing resets every motion field, the path and the target, so the
                            // character stands exactly on the row top.
                            ch.statusMe = 1;
                            ch.movePoints.removeAllElements();
                            ch.currentMovePoint = null;
                            ch.cvx = 0;
                            ch.cvy = 0;
                            ch.cp1 = 0;
                            ch.cp2 = 0;
                            ch.cp3 = 0;
                            ch.inAir = 0;
                            ch.targetX = 0;
                            ch.targetY = 0;
                            ch.cy = l;
                        }
                        ch.lcy = ch.cy;
                        return;
                    } else {
                        l += 24;
                    }
                }
            }
        }
    }

    // ================================================================
    // updateSkillCast() — advance skill animation & fire
    // ================================================================
    static void updateSkillCast(Char ch) {
        // Dead (14) and dying (5) characters keep whatever skill state they had.
        if (ch.statusMe == 14 || ch.statusMe == 5) {
            return;
        }
        // A cast aimed at a mob whose status is 0 is cancelled. A non-local caster stands on
        // ground or idles in the air, and all animation, focus, effect-paint and arrow state is
        // cleared.
        if (ch.activeSkillPaint != null && ch.mobFocus != null && ch.mobFocus.status == 0) {
            if (!ch.me) {
                if ((TileMap.getTileType(ch.cx, ch.cy) & 2) == 2) {
                    ch.changeStatusStand();
                } else {
                    ch.statusMe = 6;
                }
            }
            ch.indexSkill = 0;
            ch.activeSkillPaint = null;
            ch.eff2 = null;
            ch.eff1 = null;
            ch.eff0 = null;
            ch.i2 = 0;
            ch.i1 = 0;
            ch.i0 = 0;
            ch.mobFocus = null;
            ch.effPaints = null;
            ch.arrow = null;
        }
        // A cast ends once indexSkill reaches the paint count and no arrow is in flight. The same
        // reset as above is applied, but mobFocus and effPaints are kept.
        if (ch.activeSkillPaint != null && ch.arrow == null && ch.indexSkill >= ch.getSkillInfoPaints().length) {
            if (!ch.me) {
                if ((TileMap.getTileType(ch.cx, ch.cy) & 2) == 2) {
                    ch.changeStatusStand();
                } else {
                    ch.statusMe = 6;
                }
            }
            ch.indexSkill = 0;
            ch.activeSkillPaint = null;
            ch.eff2 = null;
            ch.eff1 = null;
            ch.eff0 = null;
            ch.i2 = 0;
            ch.i1 = 0;
            ch.i0 = 0;
            ch.arrow = null;
        }
        SkillInfoPaint[] sp;
        // The fire point is two thirds of the way through the paints, at index len - len / 3.
        // Example: 9 paints fire at 6, and 10 paints fire at 7.
        if ((sp = ch.getSkillInfoPaints()) != null) {
            // The local character's type-2 skill sends the buff packet at that point instead of
            // firing at a target.
            if (ch.me && ch.myskill.template.type == 2) {
                if (ch.indexSkill == sp.length - sp.length / 3) {
                    CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
                    ch.finishSkillUse();
                }
            } else if ((ch.mobFocus != null || (!ch.me && ch.charFocus != null)
                    || (ch.me && ch.charFocus != null
                            && CharacterCombat.isMeCanAttackOtherPlayer(ch.charFocus)))
                    && ch.arrow == null
                    && ch.indexSkill == sp.length - sp.length / 3) {
                // Firing needs a mob focus, a character focus for a non-local caster, or, for the
                // local caster, a character focus that it may attack. No arrow may already be in
                // flight.
                CharacterCombat.fireSkill(ch);
                if (ch.me) {
                    ch.finishSkillUse();
                }
            }
        }
    }

    // ================================================================
    // isInWaypoint() — check if char is in a waypoint area
    // ================================================================
    static boolean isInWaypoint(Char ch) {
        // Waypoint bounds are inclusive on all four sides, and the first waypoint that contains
        // the position is enough.
        int size = TileMap.vGo.size();
        for (byte i = 0; i < size; ++i) {
            Waypoint w;
            if (ch.cx >= (w = (Waypoint)TileMap.vGo.elementAt(i)).minX && ch.cx <= w.maxX
                    && ch.cy >= w.minY && ch.cy <= w.maxY) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    // updateFallMotion() — case 12: vertical motion with slow gravity
    // ================================================================
    static void updateFallMotion(Char ch) {
        // cp1 counts frames in this state and paces gravity below. Walls on the facing side, at
        // head height, only zero cvx here and do not reposition the character.
        ch.cp1++;
        if (ch.cdir == 1) {
            if ((TileMap.getTileType(ch.cx + ch.chw, ch.cy - ch.chh) & 4) == 4) {
                ch.cvx = 0;
            }
        } else if ((TileMap.getTileType(ch.cx - ch.chw, ch.cy - ch.chh) & 8) == 8) {
            ch.cvx = 0;
        }
        // A tile with flag 8192 at head height sends the character into the normal fall when there
        // is no ground at its feet. If there is ground, the character is placed on its row top.
        if (ch.cy > ch.ch && TileMap.isTileType(ch.cx, ch.cy - ch.ch, 8192)) {
            if (!TileMap.isTileType(ch.cx, ch.cy, 2)) {
                ch.statusMe = 4;
                ch.cp1 = 0;
                ch.cp2 = 0;
                ch.cvy = 1;
            } else {
                ch.cy = TileMap.tileRowTop(ch.cy);
            }
        }
        ch.cx += ch.cvx;
        ch.cy += ch.cvy;
        // Hitting the top of the map stops upward motion at y 0.
        if (ch.cy < 0) {
            ch.cvy = 0;
            ch.cy = 0;
        }
        // With zero vertical speed and no ground underfoot, the character switches to the normal
        // fall, carrying half its speed in the facing direction.
        if (ch.cvy == 0) {
            if ((TileMap.getTileType(ch.cx, ch.cy) & 2) != 2) {
                ch.statusMe = 4;
                ch.cvx = (ch.getSpeed() >> 1) * ch.cdir;
                ch.cp2 = 0;
                ch.cp1 = 0;
            }
        } else if (ch.cvy < 0) {
            // Upward speed decays by 1 per frame and goes from -1 directly to 1, so cvy 0 is never
            // reached through this path.
            ++ch.cvy;
            if (ch.cvy == 0) {
                ch.cvy = 1;
            }
        } else {
            // Downward speed grows by 1 only on every 5th frame of cp1 and is capped at 3, which
            // keeps this fall slow.
            if (ch.cvy < 20 && ch.cp1 % 5 == 0) {
                ++ch.cvy;
            }
            if (ch.cvy > 3) {
                ch.cvy = 3;
            }
            // Ground 3 px below the feet stops the fall on that tile's start, as long as the
            // character has not already passed it.
            if ((TileMap.getTileType(ch.cx, ch.cy + 3) & 2) == 2 && ch.cy <= TileMap.tileStart(ch.cy + 3)) {
                ch.cvy = 0;
                ch.cvx = 0;
                ch.cy = TileMap.tileStart(ch.cy + 3);
            }
            // Flag 64 deeper than 8 pixels into a tile ends the fall with status 10; flag 2048
            // with status 11.
            if (TileMap.isTileType(ch.cx, ch.cy, 64)
                    && ch.cy % TileMap.tileSize > 8) {
                    ch.statusMe = 10;
                    ch.cvx = ch.cdir << 1;
                    ch.cvy >>= 2;
                    ch.cy = TileMap.tileRowTop(ch.cy) + 12;
                    return;
            } else if (TileMap.isTileType(ch.cx, ch.cy, 2048)) {
                ch.statusMe = 11;
                return;
            }
        }
        // Horizontal speed decays by 1 per frame toward 0 in either direction.
        if (ch.cvx > 0) {
            ch.cvx--;
        } else if (ch.cvx < 0) {
            ch.cvx++;
        }
    }

    // ================================================================
    // updateAirFall() — airborne falling with gravity accumulation
    // ================================================================
    static void updateAirFall(Char ch) {
        // Reaching 4 px above the bottom of the map ends the fall with a stand and stops all
        // motion.
        if (ch.cy + 4 >= TileMap.pixelHeight) {
            ch.changeStatusStand();
            ch.cvx = (ch.cvy = 0);
            return;
        }
        // Only a y that is a multiple of 24 is tested for ground here. The local character stands;
        // a non-local one snaps to its point, adds dust and continues through the rest of the
        // step.
        if (ch.cy % 24 == 0 && (TileMap.getTileType(ch.cx, ch.cy) & 2) == 2) {
            if (ch.me) {
                ch.cvx = (ch.cvy = 0);
                ch.cp2 = 0;
                ch.cp1 = 0;
                ch.changeStatusStand();
                return;
            }
            ch.snapToMovePoint();
            ch.cf = 0;
            GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
            GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
        }
        ch.cf = 12;
        ch.cx += ch.cvx;
        int dx;
        // A non-local character's horizontal speed is clamped so it never passes xEnd, as in the
        // jump case.
        if (!ch.me && ch.currentMovePoint != null) {
            if ((dx = ch.currentMovePoint.xEnd - ch.cx) > 0) {
                if (ch.cvx > dx) {
                    ch.cvx = dx;
                }
                if (ch.cvx < 0) {
                    ch.cvx = dx;
                }
            } else if (dx < 0) {
                if (ch.cvx < dx) {
                    ch.cvx = dx;
                }
                if (ch.cvx > 0) {
                    ch.cvx = dx;
                }
            } else {
                ch.cvx = dx;
            }
        }
        ch.cy += ch.cvy;
        // Gravity adds 1 per frame up to a terminal speed of 20.
        if (ch.cvy < 20) {
            ++ch.cvy;
        }
        if (ch.cdir == 1) {
            // As in the jump case, a wall stops the character only within 12 px of the start of
            // the blocking tile.
            if ((TileMap.getTileType(ch.cx + ch.chw, ch.cy - 1) & 4) == 4
                    && ch.cx <= TileMap.tileStart(ch.cx + ch.chw) + 12) {
                    ch.cx = TileMap.tileStart(ch.cx + ch.chw) - ch.chw;
                    ch.cvx = 0;
            }
        } else if ((TileMap.getTileType(ch.cx - ch.chw, ch.cy - 1) & 8) == 8
                && ch.cx >= TileMap.tileStart(ch.cx - ch.chw) + 12) {
                ch.cx = TileMap.tileStart(ch.cx + 24 - ch.chw) + ch.chw;
                ch.cvx = 0;
        }
        // Landing needs a speed above 4 and flag 2 3 px below the feet. The landing row must also
        // be at or below cyStartFall, unless that is 0, so a fall does not catch on ground higher
        // than where it started.
        if (ch.cvy > 4 && (ch.cyStartFall == 0 || ch.cyStartFall <= TileMap.tileRowTop(ch.cy + 3))
                && (TileMap.getTileType(ch.cx, ch.cy + 3) & 2) == 2) {
            if (ch.me) {
                ch.cyStartFall = 0;
                ch.cvx = (ch.cvy = 0);
                ch.cp2 = 0;
                ch.cp1 = 0;
                ch.cy = TileMap.tileStart(ch.cy + 3);
                ch.changeStatusStand();
                GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
                GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
                return;
            }
            // A non-local character lands on the same tile start after being snapped to its point,
            // and shows frame 0.
            ch.snapToMovePoint();
            ch.cy = TileMap.tileStart(ch.cy + 3);
            ch.cf = 0;
            GameCanvas.getInstance().addDust(-1, ch.cx - -8, ch.cy);
            GameCanvas.getInstance().addDust(1, ch.cx - 8, ch.cy);
            return;
        }
        // cp2 1, which is set by a high jump's apex, shows flip frames 8..11 for cvy 0..3;
        // otherwise fall frame 12 is shown.
        if (ch.cp2 == 1) {
            if (ch.cvy == 3) {
                ch.cf = 11;
            } else if (ch.cvy == 2) {
                ch.cf = 8;
            } else if (ch.cvy == 1) {
                ch.cf = 9;
            } else if (ch.cvy == 0) {
                ch.cf = 10;
            }
        } else {
            ch.cf = 12;
        }
        // A fast fall (cvy above 6) into a flag-64 tile, more than 8 px into the tile, switches to
        // status 10. cvx becomes 2 in the facing direction, cvy is divided by 4, and y is placed
        // 12 px below the row top.
        if (ch.cvy > 6 && TileMap.isTileType(ch.cx, ch.cy, 64)
                && ch.cy % TileMap.tileSize > 8) {
                ch.cy = TileMap.tileRowTop(ch.cy) + 8;
                ch.statusMe = 10;
                ch.cvx = ch.cdir << 1;
                ch.cvy >>= 2;
                ch.cy = TileMap.tileRowTop(ch.cy) + 12;
        }
        // A non-local character shows frame 0 just above ground and snaps to its point once it has
        // dropped below it.
        if (!ch.me) {
            if ((TileMap.getTileType(ch.cx, ch.cy + 1) & 2) == 2) {
                ch.cf = 0;
            }
            if (ch.currentMovePoint != null && ch.cy > ch.currentMovePoint.yEnd) {
                ch.snapToMovePoint();
            }
        }
    }

    // ================================================================
    // updateDropToGround() — case 11: falling down to ground, dying below the map
    // ================================================================
    static void updateDropToGround(Char ch) {
        // Gravity adds 1 only on even ticks, up to 20, so this drop accelerates at half the usual
        // rate.
        ch.cy += ch.cvy;
        if (ch.cvy < 20 && GameCanvas.gameTick % 2 == 0) {
            ++ch.cvy;
        }
        ch.cf = 7;
        // Falling past the bottom of the map kills the character: HP becomes 0 and the status
        // becomes 5.
        if (ch.cy >= TileMap.pixelHeight) {
            ch.cHp = 0;
            ch.statusMe = 5;
            return;
        }
        // Flag 2 lands the character on the tile start with all motion stopped. Flag 2048 is
        // tested only when flag 2 is absent, and it kills the character.
        if (TileMap.isTileType(ch.cx, ch.cy, 2)) {
            ch.changeStatusStand();
            ch.cvx = (ch.cvy = 0);
            ch.cp2 = 0;
            ch.cp1 = 0;
            ch.cy = TileMap.tileStart(ch.cy);
        } else if (TileMap.isTileType(ch.cx, ch.cy, 2048)) {
            ch.cHp = 0;
            ch.statusMe = 5;
        }
    }

    // ================================================================
    // updateTileTriggers() — trigger special tiles under and beside the char
    // ================================================================
    static void updateTileTriggers(Char ch) {
        // skipTileTriggers turns off all tile triggers for this call.
        if (!GameCanvas.skipTileTriggers) {
            // A flag-1024 tile below the feet triggers both the tile below and the tile 2 px above
            // the feet.
            if (TileMap.isTileType(ch.cx, ch.cy + 1, 1024)) {
                TileMap.triggerTile(ch.cx, ch.cy + 1);
                TileMap.triggerTile(ch.cx, ch.cy - 2);
            }
            // Flag 512 is checked one tile to the left and one tile to the right at foot level.
            // Each side that matches triggers its side tile at the same two heights.
            if (TileMap.isTileType(ch.cx - TileMap.tileSize, ch.cy + 1, 512)) {
                TileMap.triggerSideTile(ch.cx - TileMap.tileSize, ch.cy + 1);
                TileMap.triggerSideTile(ch.cx - TileMap.tileSize, ch.cy - 2);
            }
            if (TileMap.isTileType(ch.cx + TileMap.tileSize, ch.cy + 1, 512)) {
                TileMap.triggerSideTile(ch.cx + TileMap.tileSize, ch.cy + 1);
                TileMap.triggerSideTile(ch.cx + TileMap.tileSize, ch.cy - 2);
            }
        }
    }

}
