/*
 * Advances one Char by one frame: the local character reports its position, follows a movement
 * target and runs automatic item, buff and revive actions, while other characters replay queued
 * move points. Then a switch on statusMe applies standing, running, jumping, falling, water and
 * dying physics through the helper methods. applyPendingAnim runs first so effect indices are
 * current, and snapToGround and syncStatus run last on the settled position. Shared state lives on
 * the Char fields and on statics in Char, GameScr and GameCanvas, such as Char.isSendMove,
 * Char.flag and the camera fields.
 */
package s1;

/**
 * Per-frame movement and state update for {@link Char}.
 */
public final class CharMotion {

    private CharMotion() {} // Prevent instantiation

    /**
     * Per-frame character update: move sync, pet follow, auto-use of items and skills,
     * effect ticks, camera follow, and movement physics by status.
     */
    public static void update(Char self) {
		// fbyhorse and FramecharRideHorse keep the position from the start of the frame;
		// snapToGround compares the final position against them to detect a remote character stuck
		// in its fall frame.
		boolean _snap = self.lerpSnap;
			self.fbyhorse = self.cx;
			self.FramecharRideHorse  = self.cy;
			if (_snap) self.lerpSnap = false;
			// Consumes the pending animation flags before any code below reads the effect or skill
			// indices.
			applyPendingAnim(self);
			if (self.me && self.cHp > 0) {
				int dx = Char.absDiff(self.cxSend, self.cx);
				int dy = Char.absDiff(self.cySend, self.cy);
				long curTime = System.currentTimeMillis();
			// The horizontal threshold grows with speed, for example speed 8 gives max(24, 16) =
			// 24 and speed 15 gives 30.
			int distThreshold = Math.max(24, self.getSpeed()*2);
			// && binds tighter than ||, so a send happens after 100 ms for a large move, or after
			// 250 ms for any move. Example: dx = 30 with threshold 24 and 120 ms elapsed sends; dx
			// = 5 waits until 250 ms.
			if ((dx >= distThreshold || dy >= 24) && (curTime - self.timeSendmove) >=  100 || (dx > 0 || dy > 0) &&  curTime - self.timeSendmove >= 250) {
				Char.isSendMove = true;
			}
				// Char.isSendMove is also raised by the stand and water branches below, and it is
				// cleared only here, inside the alive local-character branch.
				if (Char.isSendMove) {
					Char.isSendMove = false;
					// While a map change is pending (Char.flag), no move packet goes out, but the
					// send time and the last-sent position still advance.
					if (!Char.flag)
						WorldRequests.charMove(Session_ME.getInstance(), self.cx, self.cy);
					self.timeSendmove = System.currentTimeMillis();
					self.cxSend = self.cx;
					self.cySend = self.cy;

				}

			}
			if (self.mobMe != null) {
				// Template ids 122 and 70 and templates with typeFly 1 hover above the owner; the
				// other pets trail behind on the ground.
				if (self.mobMe.templateId == 122 || self.mobMe.templateId == 70 || self.mobMe.getTemplate() != null && self.mobMe.getTemplate().typeFly == 1) {
					if (self.mobMe.status != 3) {
						// The x target sways with the tick: (3 - tick % 6) * 6 runs from +18 at
						// remainder 0 down to -12 at remainder 5, and y sits 60 px above the
						// owner.
						self.mobMe.xFirst = (self.cx + (3 - GameCanvas.gameTick % 6) * 6);
						self.mobMe.yFirst = (self.cy - 60);
						int dx = self.mobMe.xFirst - self.mobMe.x;
						int dy = self.mobMe.yFirst - self.mobMe.y;
						// Only a gap over 50 px moves the pet, by a tenth, so dx = 100 shifts it
						// by 10 and smaller gaps leave it in place.
						if (dx > 50 || dx < -50)
							self.mobMe.x += dx / 10;
						if (dy > 50 || dy < -50)
							self.mobMe.y += dy / 10;
					}
					self.mobMe.update();
				} else {
					if (self.mobMe.status != 3) {
						// The ground pet's target is 20 px on the side opposite cdir, at the
						// owner's height; its y is set directly to 20 px above the owner.
						if (self.cdir == -1) {
							self.mobMe.xFirst = (self.cx + 20);
							self.mobMe.yFirst = (self.cy);
							self.mobMe.dir = (self.cdir);
							self.mobMe.y = (self.cy - 20);
						} else {
							self.mobMe.xFirst = (self.cx - 20);
							self.mobMe.yFirst = (self.cy);
							self.mobMe.dir = (self.cdir);
							self.mobMe.y = (self.cy - 20);
						}
						int dx = self.mobMe.xFirst - self.mobMe.x;
						int dy = self.mobMe.yFirst - self.mobMe.y;
						// Within 50 px the pet jumps the whole gap at once; beyond that it closes
						// a tenth per frame.
						if (dx > 50 || dx < -50)
							self.mobMe.x += dx/10;
						else
							self.mobMe.x += dx;
						if (dy > 50 || dy < -50)
							self.mobMe.y += dy/10;
					}
					self.mobMe.update();
				}
			}
			self.beginSound = false;
			// Counts down on every second tick; landing on 60 or 30 drops straight to 0. Starting
			// at 70 gives 69 … 60 then 0; starting at 20 counts down to 0.
			if (self.resultTest > 0 && GameCanvas.gameTick % 2 == 0) {
				self.resultTest--;
				if (self.resultTest == 30)
					self.resultTest = 0;
				if (self.resultTest == 60)
					self.resultTest = 0;
			}

			// For these two skill template ids resetSkillState runs twice in the frame, so its
			// end-of-skill and two-thirds checks are applied a second time.
			if (self.myskill != null && (self.myskill.template.id == 0x4d || self.myskill.template.id == 0x49))
				resetSkillState(self);
			resetSkillState(self);
			if (self.mobMe != null) {
				self.mobMe.update();
			}
			if (self.arrow != null) {
				self.arrow.update();
			}
			// Scans the options of mount slot 4; each option with template id 0x42 overwrites
			// vitaWolf, so the last match wins.
			if (self.arrItemMounts[4] != null && self.arrItemMounts[4].options != null) {
				for (int i = 0; i < self.arrItemMounts[4].options.size(); i++) {
					ItemOption io = (ItemOption)self.arrItemMounts[4].options.elementAt(i);
					if (io.optionTemplate.id == 0x42)
						self.vitaWolf = io.param;
				}

			}
			// The jump mode needs vitaWolf of at least 500 and is dropped as soon as it falls
			// below.
			if (self.isJump && self.vitaWolf < 500)
				self.isJump = false;
			if (self.isJump) {

				// Reads arrItemMounts[4] without a null check, so it depends on slot 4 being
				// filled whenever isJump is set.
				if (self.arrItemMounts[4].template.id == 443 && self.arrItemMounts[4].sys >= 2) {
					if (self.idWolfW[1] == 1737)
						self.trailY1 -= 5;
					Domsang d1;
					Domsang d2;
					if (self.cdir != 1) {
						d1 = new Domsang(self.trailX1 - 4, self.trailY1, 0);
						d2 = new Domsang(self.trailX1 - 1, self.trailY1, 0);
					} else {
						d1 = new Domsang(self.trailX1 + 4, self.trailY1, 0);
						d2 = new Domsang(self.trailX1 + 1, self.trailY1, 0);
					}
					// Trail pairs are added every frame except in statuses 1 and 6.
					if (!(self.statusMe == 1 || self.statusMe == 6)) {
						self.vDomsang.addElement(d1);
						self.vDomsang.addElement(d2);
					}
				}
				// After removeElementAt(i) the loop still increments i, so the element shifted
				// into slot i skips its advance until the next frame.
				for (int i = 0; i < self.vDomsang.size(); i++) {
					Domsang d = (Domsang)self.vDomsang.elementAt(i);
					d.advance();
					if (d.frame >= 6)
						self.vDomsang.removeElementAt(i);
				}

			} else
			if (self.fallAttack) {
				if (self.arrItemMounts[4].template.id == 524 && self.arrItemMounts[4].sys >= 2) {
					Domsang d1;
					Domsang d2;
					if (self.cdir != 1) {
						d1 = new Domsang(self.trailX1, self.trailY1, 1);
						d2 = new Domsang(self.trailX2, self.trailY2, 1);
					} else {
						d1 = new Domsang(self.trailX1, self.trailY1, 1);
						d2 = new Domsang(self.trailX2, self.trailY2, 1);
					}
					// With fallAttack the pair is added only in statuses 2 and 10 and only on
					// every third tick; both direction branches give the same points.
					if ((self.statusMe == 2 || self.statusMe == 10) && GameCanvas.gameTick % 3 == 0) {
						self.vDomsang.addElement(d1);
						self.vDomsang.addElement(d2);
					}
				}
				for (int i = 0; i < self.vDomsang.size(); i++) {
					Domsang d = (Domsang)self.vDomsang.elementAt(i);
					d.advance();
					if (d.frame >= 6)
						self.vDomsang.removeElementAt(i);
				}

			}
			// Auto HP needs cHp below the percent of max, with integer math such as 1000 * 40 /
			// 100 = 400. It also needs 3 s since timeBeGinRun, which throttles repeats, and it is
			// skipped in statuses 14 and 5.
			if (self.me && Char.timeStartBlink && NSOT_MOB.instance == null && self.cHp < (self.cMaxHp * Char.autoHpPercent / 100) && (System.currentTimeMillis() - self.timeBeGinRun) > 3000L && self.statusMe != 14 && self.statusMe != 5 && self.cHp > 0) {
				Item item = null;
				// With no effects, autoUseHpItem runs only if the bag holds a type-16 item whose
				// level is at most clevel.
				if (self.vEff.size() == 0) {
					for (int i = 0; i < self.inv.arrItemBag.length; i++) {
						item = self.inv.arrItemBag[i];
						if (item != null && item.template.type == 16 && item.template.level <= self.clevel) {
							AttackFlow.autoUseHpItem();
							self.timeBeGinRun = System.currentTimeMillis();
							break;
						}
					}

				} else {
					// The loop halts at the first type-17 effect; autoUseHpItem runs only when it
					// reaches the last index without finding one, and this path does no bag check.
					for (int j = 0; j < self.vEff.size() && ((Effect)Char.getMyChar().vEff.elementAt(j)).template.type != 17; j++) {
						if (j == self.vEff.size() - 1) {
							AttackFlow.autoUseHpItem();
							self.timeBeGinRun = System.currentTimeMillis();
						}
					}

				}
			}

		// Every 10 ticks: uses the first bag item of type 18 whose level equals foodLevel
		// exactly, and only if no active effect has type 0.
		if (self.me && Char.isAMP && GameCanvas.gameTick % 10 == 0 && !GameScr.isPaintAuto && self.statusMe != 14 && self.statusMe != 5 && self.cHp > 0) {
			int levelHp = Char.foodLevel;
			if (self.vEff.size() == 0) {
				for (int k = 0; k < self.inv.arrItemBag.length; k++) {
					Item item = self.inv.arrItemBag[k];
					if (item == null || item.template.type != 18 || item.template.level != levelHp)
						continue;
					ItemRequests.useItem(Session_ME.getInstance(), k);
					break;
				}

			} else {
				// Same scan as above for an effect of type 0; the bag search runs only when index
				// l reaches the last effect without a type-0 match.
				int l = 0;
				while (l < self.vEff.size()) {
					if (((Effect)Char.getMyChar().vEff.elementAt(l)).template.type == 0)
						break;
					if (l == self.vEff.size() - 1) {
						for (int indexInBag = 0; indexInBag < self.inv.arrItemBag.length; indexInBag++) {
							Item item = self.inv.arrItemBag[indexInBag];
							if (item == null || item.template.type != 18 || item.template.level != levelHp)
								continue;
							ItemRequests.useItem(Session_ME.getInstance(), indexInBag);
							break;
						}

					}
					l++;
				}
			}
		}
		// Auto buff is throttled to one attempt per 500 ms and skipped while TileMap.buffBlocked
		// is set or in statuses 14 and 5.
		if (self.me && Char.isAFood && NSOT_MOB.instance == null && !TileMap.buffBlocked && Char.getMyChar().statusMe != 14 && Char.getMyChar().statusMe != 5 && self.cHp > 0 && (System.currentTimeMillis() - self.lastAutoBuffTime) > 500L)
		    for (int i = 0; i < self.vSkill.size(); i++) {
			boolean isUse = false;
			Skill skill = (Skill)self.vSkill.elementAt(i);
			// Candidates are type-2 skills outside template ids 67 to 72 that are off cooldown; a
			// skill counts as already active when any effect shares its iconId.
			if ((skill.template.id < 67 || skill.template.id > 72) && skill != null && skill.template.type == 2 && !skill.isCooldown()) {
				for (int j = 0; j < self.vEff.size(); j++) {
					Effect ef = (Effect)self.vEff.elementAt(j);
					if (ef != null && ef.template.iconId == skill.template.iconId) {
						isUse = true;
						break;
					}
				}

				// Selecting the skill must come before sendUseSkillMyBuff so the request carries
				// it; the break limits this to one buff per pass.
				if (!isUse) {
					CombatRequests.traceSupportDecision("M", skill, Char.isAFood, skill.isCooldown(), false);
					CombatRequests.traceSupportPacket("M", 41, skill, true);
					SkillShortcuts.selectSkill(GameScr.gI(), skill, true);
					CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
					CombatRequests.traceSupportPacket("M", 74, skill, true);
					self.onSkillUsed();
					self.lastAutoBuffTime = System.currentTimeMillis();
					break;
				}
			}
		}

			// MP refill is checked only on every fourth tick.
			if (self.me && Char.isAHP && NSOT_MOB.instance == null && self.cMP < (self.cMaxMP * Char.autoMpPercent / 100) && GameCanvas.gameTick % 4 == 0 && self.statusMe != 14 && self.statusMe != 5 && self.cHp > 0)
				GameScr.autoUseMpItem();
			Char char1;
			// Auto revive runs for class 6 when the target id is found in the map and that
			// character is dead, dying or Char.reviveRequested is set; char1 is assigned inside
			// the condition.
			if (self.me && Char.isAutoRevive && self.nClass.classId == 6 && Char.reviveTargetId > 0 && Char.getMyChar().statusMe != 14 && Char.getMyChar().statusMe != 5 && (char1 = EntityRegistry.findChar(Char.reviveTargetId)) != null && (char1.cHp <= 0 || char1.statusMe == 14 || char1.statusMe == 5 || Char.reviveRequested)) {
				int j = 0;
				// Uses the first type-4 skill in the list. If the target is inside both ranges it
				// casts and clears the request; otherwise it shows the out-of-range message.
				// Either way the scan stops there.
				do {
					if (j >= self.vSkill.size())
						break;
					Skill skill = (Skill)Char.getMyChar().vSkill.elementAt(j);
					if (skill != null && skill.template.type == 4) {
						if (Res.abs(self.cx - char1.cx) < skill.rangeX() && Res.abs(self.cy - char1.cy) < skill.rangeY()) {
							Char.getMyChar().myskill = skill;
							PlayerActions.useSkillOnChar(GameScr.gI(), Char.reviveTargetId);
							Char.reviveRequested = false;
							self.onSkillUsed();
							break;
						}
						InfoMe.addInfo(mResources.targetOutOfRange, 20, mFont.tahoma_7_white);
						break;
					}
					j++;
				} while (true);
			}
			if (self.cHp > 0) {
				for (int i = 0; i < self.vEff.size(); i++) {
					Effect ef = (Effect)self.vEff.elementAt(i);
					// On regen ticks, types 0 and 12 add param to both HP and MP, types 4 and 17
					// add it to HP only, and type 13 drains 3 % of max HP. Type 7 only sets
					// beginSound.
					if (ef.template.type != 0 && ef.template.type != 12) {
						if (ef.template.type == 4 || ef.template.type == 17) {
							if (GameCanvas.regenTick)
								self.cHp += ef.param;
						} else
						if (ef.template.type == 13) {
							if (GameCanvas.regenTick) {
								// Drain uses integer math, for example max 1000 gives 30; it
								// cannot kill, since a result of 0 or less is raised to 1.
								self.cHp -= (self.cMaxHp * 3) / 100;
								if (self.cHp <= 0)
									self.cHp = 1;
							}
						} else
						if (ef.template.type == 7)
							self.beginSound = true;
					} else
					if (GameCanvas.regenTick) {
						self.cHp += ef.param;
						self.cMP += ef.param;
					}
				}

				// soundTick counts consecutive frames that carry a type-7 effect and resets on the
				// first frame without one.
				if (self.beginSound)
					self.soundTick++;
				else
					self.soundTick = 0;
				if (self.eff5BuffHp > 0 && GameCanvas.buffTick)
					self.cHp += self.eff5BuffHp;
				if (self.eff5BuffMp > 0 && GameCanvas.buffTick)
					self.cMP += self.eff5BuffMp;
				// The clamps run after every addition above, so HP and MP end the frame within
				// their maxima.
				if (self.cHp > self.cMaxHp)
					self.cHp = self.cMaxHp;
				if (self.cMP > self.cMaxMP)
					self.cMP = self.cMaxMP;
			}
			if (self.cmtoChar) {
				int target = 0;
				// The camera leads by gH23 in the running direction, and by nothing when not
				// running.
				if (self.statusMe == 2 && self.cvx != 0)
					target = GameScr.gH23 * (self.cvx > 0 ? 1 : -1);
				if (GameScr.camSnap) {
					GameScr.smoothLookahead = target;
				} else {
					// Moves a quarter of the gap per frame, at least 1 and at most 16. Example:
					// target 120 from 0 steps 30, capped to 16; a gap of 8 steps 2; a gap of 3
					// gives 0 and is raised to 1.
					int diff = target - GameScr.smoothLookahead;
					if (diff != 0) {
						int step = diff >> 2;
						if (step == 0) step = diff > 0 ? 1 : -1;
						int maxStep = 32 >> 1;
						if (step > maxStep) step = maxStep;
						else if (step < -maxStep) step = -maxStep;
						GameScr.smoothLookahead += step;
					}
				}
				// The camera fields are rebuilt each frame from cx plus the lookahead, and from
				// cy.
				GameScr.gH6 = self.cx - GameScr.gW2 + GameScr.smoothLookahead;
				GameScr.cmx = self.cy - GameScr.gH34;
			}
			// tick cycles through 0 to 99.
			self.tick = (self.tick + 1) % 100;
			if (self.me) {
				// Focus is dropped when the focused character is a clone per isNhanbanz or has
				// left vCharInMap.
				if (self.charFocus != null && (self.charFocus.isNhanbanz() || !GameScr.vCharInMap.contains(self.charFocus)))
					self.charFocus = null;
				// Keeps the local character 10 px inside each map edge and stops horizontal speed
				// on contact.
				if (self.cx < 10) {
					self.cvx = 0;
					self.cx = 10;
				} else
				if (self.cx > TileMap.pixelWidth - 10) {
					self.cx = TileMap.pixelWidth - 10;
					self.cvx = 0;
				}
			// Entering a waypoint sends one change-map request, since Char.flag blocks repeats,
			// and returns at once; the rest of the frame, including snapToGround and syncStatus,
			// is skipped.
			if (!Char.flag && isInsideWaypoint(self)) {
				Char.ischangingMap = true;
					Char.flag = true;
					QuestRequests.requestChangeMap(Session_ME.getInstance());
					GameCanvas.clearKeyHold();
					GameCanvas.clearKeyPressed();
					return;
				}
				// The attack lock lifts 2000 ms after lockAttackTime.
				if (self.isLockAttack)
					self.isLockAttack = System.currentTimeMillis() - self.lockAttackTime < 2000L;
				if (self.isLockKey)
					self.currentMovePoint = null;
				// Walks toward the target x at getSpeed and stops within 10 px. Example: cx 200
				// and xEnd 195 give a difference of 5, so cdir becomes -1 and the target is
				// cleared.
				if (self.currentMovePoint != null && (self.statusMe == 1 || self.statusMe == 2)) {
					self.statusMe = 2;
					if (self.cx - self.currentMovePoint.xEnd > 0) {
						self.cdir = -1;
						if (self.cx - self.currentMovePoint.xEnd <= 10)
							self.currentMovePoint = null;
					} else {
						self.cdir = 1;
						if (self.cx - self.currentMovePoint.xEnd >= -10)
							self.currentMovePoint = null;
					}
					if (self.currentMovePoint != null) {
						self.cvx = self.getSpeed() * self.cdir;
						self.cvy = 0;
					}
				}
				CharacterCombat.updateMyCombat(self);
				// After movement stops, one final position send is raised 500 ms later; isLastMove
				// limits it to one per stop.
				if (self.statusMe == 1 || self.statusMe == 6) {
					if (System.currentTimeMillis() - self.currMove > 500L && self.isLastMove)
						{
						Char.isSendMove = true;
						self.isLastMove = false;
						self.currMove = System.currentTimeMillis();
					}

				} else {
					self.currMove = System.currentTimeMillis();
					self.isLastMove = true;
				}
			} else {
				// Every 20 ticks a remote name is hidden when another character stands at the same
				// cy within 35 px, or 1 to 31 px higher within 24 px horizontally.
				if (GameCanvas.gameTick % 20 == 0 && self.charID >= 0) {
					self.paintName = true;
					for (int k = 0; k < GameScr.vCharInMap.size(); k++) {
						Char player = null;
						try {
							player = (Char)GameScr.vCharInMap.elementAt(k);
						}
						catch (Exception exception) { }
					if (player != null && !player.equals(self) && (player.cy == self.cy && Res.abs(player.cx - self.cx) < 35 || (self.cy - player.cy) < 32 && (self.cy - player.cy) > 0 && Res.abs(player.cx - self.cx) < 24))
						self.paintName = false;
					}

				}
				boolean moveOrStand = false;
				if (self.statusMe == 1 || self.statusMe == 6) {
					moveOrStand = true;
				}
			if (moveOrStand) {
				boolean done = false;
				if (self.currentMovePoint != null) {
					// Within 4 px on both axes the point is reached and snapped. Ground (tile bit
					// 2) gives standing with dust; otherwise the character starts falling in
					// status 4.
					if (Char.abs(self.currentMovePoint.xEnd - self.cx) < 4 &&  Char.abs(self.currentMovePoint.yEnd - self.cy) < 4) {
						self.cx = self.currentMovePoint.xEnd;
						self.cy = self.currentMovePoint.yEnd;
						self.currentMovePoint = null;
						int transform = TileMap.tileTypeAt(self.cx, self.cy);
						if ((transform & 2) == 2) {
							self.changeStatusStand();
							GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
							GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
						} else {
							self.statusMe = 4;
							self.cvy = 0;
						}
						done = true;
					} else
				if (self.cy == self.currentMovePoint.yEnd) {
					if (self.cx != self.currentMovePoint.xEnd) {
						self.cx = (self.cx + self.currentMovePoint.xEnd) / 2;
						self.cf = GameCanvas.gameTick % 5 + 2;
					}
				} else if (self.cy < self.currentMovePoint.yEnd) {
						self.cf = 12;
						self.cx = (self.cx + self.currentMovePoint.xEnd) / 2;
						if (self.cvy < 0) {
							self.cvy = 0;
						}
						self.cy += self.cvy;
						int transform = TileMap.tileTypeAt(self.cx, self.cy);
						if ((transform & 2) == 2) {
							GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
							GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
						}
						self.cvy++;
						if (self.cvy > 16)
							self.cy = (self.cy + self.currentMovePoint.yEnd) / 2;
					} else {
						self.cf = 7;
						self.cx = (self.cx + self.currentMovePoint.xEnd) / 2;
					self.cy = (self.cy + self.currentMovePoint.yEnd) / 2;
				}
				} else {
					done = (self.currentMovePoint == null);
				}
				// A backlog of more than five points is skipped: the character jumps to the last
				// point, the queue is cleared, it idles in status 6, and the frame ends.
				if (done && self.movePoints.size() > 0) {
					int size = self.movePoints.size();
					if (size > 5) {
						self.currentMovePoint = (MovePoint)self.movePoints.lastElement();
						self.movePoints.removeElementAt(0);
						self.cx = self.currentMovePoint.xEnd;
						self.cy = self.currentMovePoint.yEnd;
						self.movePoints.removeAllElements();
						self.statusMe = 6;
						self.currentMovePoint = null;
						return;
					}

					self.currentMovePoint = (MovePoint)self.movePoints.firstElement();
					self.movePoints.removeElementAt(0);
					// Direction codes: 2 runs at speed 5, 3 jumps with cvy -10, 4 drops with cvy
					// 0, and any other value teleports. For jumps and drops cvx covers a ninth of
					// the gap per frame, so a 90 px gap gives 10.
					if (self.currentMovePoint.dir == 2) {
						self.statusMe = 2;
						if (self.cx - self.currentMovePoint.xEnd > 0)
							self.cdir = -1;
						else if (self.cx - self.currentMovePoint.xEnd < 0)
							self.cdir = 1;
						self.cvx = 5 * self.cdir;
						self.cvy = 0;
					} else if (self.currentMovePoint.dir == 3) {
						self.statusMe = 3;
						GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
						GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
						if (self.cx - self.currentMovePoint.xEnd > 0)
							self.cdir = -1;
						else if (self.cx - self.currentMovePoint.xEnd < 0)
							self.cdir = 1;
						self.cvx = Char.abs(self.cx - self.currentMovePoint.xEnd) / 9 * self.cdir;
						self.cvy = -10;
					} else if (self.currentMovePoint.dir == 4) {
						self.statusMe = 4;
						if (self.cx - self.currentMovePoint.xEnd > 0)
							self.cdir = -1;
						else if (self.cx - self.currentMovePoint.xEnd < 0)
							self.cdir = 1;
						self.cvx = Char.abs(self.cx - self.currentMovePoint.xEnd) / 9 * self.cdir;
						self.cvy = 0;
					} else {
						self.cx = self.currentMovePoint.xEnd;
						self.cy = self.currentMovePoint.yEnd;
						self.currentMovePoint = null;
					}
				}
				// The idle animation in status 6 cycles frames 8 to 11 until cp1 passes 5, and
				// alternates frames 0 and 1 on cp1, which wraps past 10.
				if (self.statusMe == 6) {
					if (self.cf >= 8 && self.cf <= 11) {
						self.cf++;
						self.cp1++;
						if (self.cf > 11)
							self.cf = 8;
						if (self.cp1 > 5)
							self.cf = 0;
					}
					if (self.cf <= 1) {
						self.cp1++;
						if (self.cp1 > 6)
							self.cf = 0;
						else
							self.cf = 1;
						if (self.cp1 > 10)
							self.cp1 = 0;
					}
				}
				self.lcx = self.cx;
				self.lcy = self.cy;
				// The wolf jump and the switch from fallAttack to autoFall wait 7 s after
				// timeSummon.
				if (System.currentTimeMillis() - self.timeSummon > 7000L) {
					if (!self.isJump && self.canWolfJump() && self.vitaWolf >= 500) {
						self.isJump = true;
						ServerEffect.addServerEffect(60, self, 1);
					}
					if (self.fallAttack && self.canFallAttack()) {
						self.fallAttack = false;
						self.autoFall = true;
					}
				}
			}
			}
			// While isInjure is positive, the hurt frame 21 replaces the whole status switch for
			// that many frames.
			if (self.isInjure > 0) {
				self.cf = 21;
				self.isInjure--;
			} else {
				switch (self.statusMe) {
			// cp1 wraps after 30, and cf is 0 while cp1 % 15 < 5, else 1. Example: cp1 17 gives
			// remainder 2, so frame 0.
			case 1:
				self.isMoto = false;
				self.timeBocdau = 0;
				if (self.isJump) {
					if (self.cdir == 1) {
						self.trailX1 = self.cx + 21 + 4;
						self.trailY1 = self.cy - 15;
					} else {
						self.trailX1 = self.cx - 24 - 4;
						self.trailY1 = self.cy - 15;
					}
				}

				for (int i = 0; i < self.vDomsang.size(); i++) {
					Domsang d = (Domsang)self.vDomsang.elementAt(i);
					d.advance();
					if (d.frame >= 6)
						self.vDomsang.removeElementAt(i);
				}

				self.cvx = 0;
				self.cvy = 0;
				self.cp1++;
				self.lcx = self.cx;
				self.lcy = self.cy;

				if (self.cp1 > 30)
					self.cp1 = 0;
				if (self.cp1 % 15 < 5)
					self.cf = 0;
				else
					self.cf = 1;
					checkTileTriggers(self);

					if (System.currentTimeMillis() - self.timeSummon > 7000L) {
						if (!self.isJump && self.canWolfJump() && self.vitaWolf >= 500) {
							self.isJump = true;
							ServerEffect.addServerEffect(60, self, 1);
						}
						if (self.fallAttack && self.canFallAttack()) {
							self.fallAttack = false;
							self.autoFall = true;
						}
					}
				break;

			case 2:
					// timeBocdau counts running frames with fallAttack; past 20 frames isMoto ends
					// each frame false even when the mount sets it.
					if (self.fallAttack) {
						self.timeBocdau++;
						if (self.arrItemMounts[4].template.id == 485 && self.arrItemMounts[4].sys >= 4)
							self.isMoto = true;

						if (self.timeBocdau > 20) {
							self.isMoto = false;
						}
					}
					if (self.isJump) {
				if (self.cdir == 1) {
					if (self.idWolfW[self.dyBody] == 1737) {
						self.trailX1 = self.cx + 21 + 4;
						self.trailY1 = self.cy - 19;
					} else {
						self.trailX1 = self.cx + 21 + 4;
						self.trailY1 = self.cy - 16;
					}
				} else {
					if (self.idWolfW[self.dyBody] == 1737) {
						self.trailX1 = self.cx - 24 - 4;
						self.trailY1 = self.cy - 19;
					} else {
						self.trailX1 = self.cx - 24 - 4;
						self.trailY1 = self.cy - 16;
					}
				}

					} else
				if (self.fallAttack)
					if (self.cdir == 1) {
						self.trailX1 = self.cx + 15;
						self.trailX2 = self.cx - 25;
						self.trailY1 = self.cy;
						self.trailY2 = self.cy;
					} else {
						self.trailX1 = self.cx - 18;
						self.trailX2 = self.cx + 25;
						self.trailY1 = self.cy;
						self.trailY2 = self.cy;
					}
					int oldX = 0;
					if (!self.me && self.currentMovePoint != null)
						oldX = Char.abs(self.cx - self.currentMovePoint.xEnd);
					self.cp1++;
				if (self.cp1 >= 10)
					self.cp1 = 0;
				// cp1 runs 0 to 9, so cf steps through frames 2 to 6.
				self.cf = 2 + (self.cp1 >> 1);
				int transform = TileMap.tileTypeAt(self.cx, self.cy - 1);
				// Tile bit 64 under the feet halves horizontal speed.
				if ((transform & 64) == 64) {
					self.cx += self.cvx >> 1;
				} else {
					self.cx += self.cvx;
				}

				// The wall test uses tile bit 4 on the right side and bit 8 on the left. With
				// autoJumpWall 1 the local character turns the hit into a jump (cvy -10);
				// otherwise it stops flush with the tile edge. Remote characters move to their
				// next point.
				if (self.cdir == 1) {
					if (GameScr.autoJumpWall == 1) {

						if (TileMap.hasTileType(self.cx + self.chw, self.cy - self.chh, 4)) {
							if (self.me) {
								self.statusMe = 3;
								if (self.statusMe == 3)
									self.cvy -= 10;
							} else {
								self.nextMovePoint();
							}
						}
					} else {

						if (TileMap.hasTileType(self.cx + self.chw, self.cy - self.chh, 4)) {
							if (self.me) {
								self.cvx = 0;
								self.cx = TileMap.toTileEdge(self.cx + self.chw) - self.chw;
							} else {
								self.nextMovePoint();
							}
						}
					}
				} else {
					if (GameScr.autoJumpWall == 1) {

						if (TileMap.hasTileType(self.cx - self.chw - 1, self.cy - self.chh, 8)) {
							if (self.me) {
								self.statusMe = 3;
								if (self.statusMe == 3)
									self.cvy -= 10;
							} else {
								self.nextMovePoint();
							}
						}
					} else {

						if (TileMap.hasTileType(self.cx - self.chw - 1, self.cy - self.chh, 8)) {
							if (self.me) {
								self.cvx = 0;
								self.cx = (TileMap.toTileEdge(self.cx - self.chw - 1) + TileMap.tileSize) + self.chw;
							} else {
								self.nextMovePoint();
							}
						}

					}
				}

				if (!self.fallAttack && self.canFallAttack()){
					self.fallAttack = true;
					self.autoFall = false;
				}
				// dx0 and dy0 serve as scratch for the larger of the x and y offsets from lcx and
				// lcy, and are zeroed afterwards. A wolf jump starts past 150 px for the local
				// character and past 40 px for others.
				if (!self.isJump && self.canWolfJump() && self.vitaWolf >= 500) {
					self.dx0 = Res.abs(self.cx - self.lcx);
					self.dy0 = Res.abs(self.cy - self.lcy);
					self.dx0 = self.dx0 > self.dy0 ? self.dx0 : self.dy0;
					if ((self.me && self.dx0 > 150) || (!self.me && self.dx0 > 40)) {
						self.isJump = true;
						ServerEffect.addServerEffect(60, self, 1);
					}
					self.dx0 = 0;
					self.dy0 = 0;
				}
				// The local character loses 1 of speed per frame and stands once cvx reaches 0.
				if (self.me) {
					if (self.cvx > 0) {
						self.cvx--;
					} else if (self.cvx < 0) {
						self.cvx++;
					} else {
						self.changeStatusStand();
					}
				}

				transform = TileMap.tileTypeAt(self.cx, self.cy);
				// Leaving the ground makes the local character fall (status 4, cvx 3 * cdir) only
				// when its position differs from the last sent one; remote characters advance
				// their path.
				if ((transform & 2) != 2) {
					if (self.me) {
						if ((self.cx - self.cxSend != 0 || self.cy - self.cySend != 0) &&
							self.me) {
							self.cf = 7;
							self.statusMe = 4;
							self.cvx = 3 * self.cdir;
							self.cp2 = 0;
						}
					} else {
						self.nextMovePoint();
					}
				}
				if (!self.me && self.currentMovePoint != null && Char.abs(self.cx - self.currentMovePoint.xEnd) > oldX)
					self.nextMovePoint();

					// fallAttack spawns effect 120 every fifth tick 32 px behind; other runs emit
					// dust 8 px behind.
					if (self.fallAttack) {
						if (GameCanvas.gameTick % 5 == 0)
							ServerEffect.addServerEffect(120, self.cx - (self.cdir << 5), self.cy, 0, (byte)self.cdir);
					} else {

						GameCanvas.instance().startDust(self.cdir, self.cx - (self.cdir << 3), self.cy);
					}
					checkTileTriggers(self);
					int tx = self.cx - (self.cdir << 4);
					int ty = self.cy;
					// The mount's effect type picks effect 116, 117 or 118 every eighth tick at 16
					// px behind; each break leaves the switch.
					if (self.isJump && self.arrItemMounts[4].sys >= 4 && self.getMountEffectType() > 0)
						if (GameCanvas.gameTick % 8 == 0) {
								if (self.getMountEffectType() == 1) {
								ServerEffect.addServerEffect(116, tx, ty, 2);
								break;
							}
								if (self.getMountEffectType() == 2) {
								ServerEffect.addServerEffect(117, tx, ty, 2);
								break;
							}
								if (self.getMountEffectType() == 3)
								ServerEffect.addServerEffect(118, tx, ty, 2);
						}
				break;

			case 3:
				self.isMoto = false;
				self.timeBocdau = 0;
				if (self.isJump) {
					if (self.cdir == 1) {
						self.trailX1 = self.cx + 21 + 4;
						self.trailY1 = self.cy - 30;
					} else {
						self.trailX1 = self.cx - 23 - 4;
						self.trailY1 = self.cy - 30;
					}
				}
				// With autoJumpWall 1 the jump keeps a fixed horizontal speed of 5.
				if (GameScr.autoJumpWall == 1)
					if (self.cdir == 1) {
						self.cvx = 5;
					} else
					{
						self.cvx = -5;
					}
				if (self.canFallAttack()) {
					self.fallAttack = true;
					self.autoFall = false;
				}
				// Hitting the top of the map pins y at 0 with cvy -1, which the following
				// increment turns into 0.
				self.cx += self.cvx;
				self.cy += self.cvy;
				if (self.cy < 0) {
					self.cy = 0;
					self.cvy = -1;
				}
				self.cvy++;
				// Remote cvx is clamped so the step never passes the target x and always points
				// toward it. Example: nx = 3 and cvx = 5 give 3; nx = 10 and cvx = -2 give 10.
				if (!self.me && self.currentMovePoint != null) {
					int nx = self.currentMovePoint.xEnd - self.cx;
					if (nx > 0) {
						if (self.cvx > nx)
							self.cvx = nx;
						if (self.cvx < 0)
							self.cvx = nx;
					} else if (nx < 0) {
						if (self.cvx < nx)
							self.cvx = nx;
						if (self.cvx > 0)
							self.cvx = nx;
					} else {
						self.cvx = nx;
					}
				}
				if (self.cp1 == 0)
					self.cf = 7;
				else
					self.cf = 23;
				// A high jump shows frames 8 to 11 as cvy goes from -3 to 0.
				if (self.canJumpHigh)
					if (self.cvy == -3)
						self.cf = 8;
					else if (self.cvy == -2)
						self.cf = 9;
					else if (self.cvy == -1)
						self.cf = 10;
					else if (self.cvy == 0)
						self.cf = 11;
				if (self.cdir == 1) {

					transform = TileMap.tileTypeAt(self.cx + self.chw, self.cy - 1);
					if ((transform & 4) == 4 && self.cx <= TileMap.toTileEdge(self.cx + self.chw) + 12) {
						self.cx = TileMap.toTileEdge(self.cx + self.chw) - self.chw;
						self.cvx = 0;
					}
				} else {
					transform = TileMap.tileTypeAt(self.cx - self.chw, self.cy - 1);
					if ((transform & 8) == 8 && self.cx >= TileMap.toTileEdge(self.cx - self.chw) + 12) {
						self.cx = TileMap.toTileEdge((self.cx + 24) - self.chw) + self.chw;
						self.cvx = 0;
					}
				}
				// At the apex the local character switches to falling in status 4; cyStartFall
				// records the height, and cp2 = 1 selects the high-jump frames in updateJumpFall.
				if (self.cvy == 0)
					if (self.me) {
						self.cyStartFall = self.cy;
						self.statusMe = 4;
						self.cp1 = 0;
						if (self.canJumpHigh)
							self.cp2 = 1;
						else
							self.cp2 = 0;
						self.cvy = 1;
					} else {
						self.nextMovePoint();
					}
				// A waypoint hit in mid-jump also requests the map change once and leaves the
				// switch.
				if (self.me && !Char.flag && isInsideWaypoint(self)) {
					Char.flag = true;
					Char.ischangingMap = true;
					QuestRequests.requestChangeMap(Session_ME.getInstance());
					GameCanvas.clearKeyHold();
					GameCanvas.clearKeyPressed();
					break;
				}
				if (self.cp3 < 0)
					self.cp3++;
				// Tile bit 8192 above the head ends the jump: the local character falls, a remote
				// one advances its path.
				if (self.cy > self.ch && TileMap.hasTileType(self.cx, self.cy - self.ch, 8192))
					if (self.me) {
						self.statusMe = 4;
						self.cp1 = 0;
						self.cp2 = 0;
						self.cvy = 1;
					} else {
						self.nextMovePoint();
					}
				// A remote character that has risen above its target y moves to the next point.
				if (!self.me && self.currentMovePoint != null && self.cy < self.currentMovePoint.yEnd)
					self.nextMovePoint();
				break;

			case 4:
				self.isMoto = false;
				self.timeBocdau = 0;
				if (self.isJump) {
					if (self.cdir == 1) {
						self.trailX1 = self.cx + 21 + 4;
						self.trailY1 = self.cy - 19;
					} else {
						self.trailX1 = self.cx - 24;
						self.trailY1 = self.cy - 20;
					}
				}
				updateJumpFall(self);
				break;

			case 11:
				self.isMoto = false;
				self.timeBocdau = 0;
				updateDeathFall(self);
				break;

			case 12:
				self.isMoto = false;
				self.timeBocdau = 0;
				updateFall(self);
				break;

			case 10:
				self.isMoto = false;
				self.timeBocdau = 0;
				// Status 10 holds only while tile bit 64 is present at the feet; otherwise the
				// character falls.
				if (!TileMap.hasTileType(self.cx, self.cy, 64))
					self.statusMe = 4;
				self.cp1++;
				if (self.cp1 >= 5)
					self.cp1 = 0;
				self.cf = self.cp1 + 2;
					if (self.cdir == 1) {
						if (TileMap.hasTileType(self.cx + self.chw, self.cy - 1, 4)) {
						self.cvx = 0;
						self.cx = TileMap.toTileEdge(self.cx + self.chw) - self.chw;
					}
				} else if (TileMap.hasTileType(self.cx - self.chw - 1, self.cy - 1, 8)) {
						self.cvx = 0;
						self.cx = (TileMap.toTileEdge(self.cx - self.chw - 1) + TileMap.tileSize) + self.chw;
				}
					self.cx += self.cvx;
					if (self.cvx > 0) {
						self.cvx--;
					} else if (self.cvx < 0) {
						self.cvx++;
					} else
					{
						// When the slide stops away from the last sent x, the local character
						// raises a send once delaySendmove has passed since timelastSendmove. Any
						// such character then switches to status 11.
						if (self.cx - self.cxSend != 0) {
						if (self.me && (System.currentTimeMillis() - (self.timelastSendmove + Char.delaySendmove)) >= 0x0L)
							{
							Char.isSendMove = true;
						}
						self.statusMe = 11;
						}
					}
					// A splash and dust are emitted on every frame spent in status 10.
					GameCanvas.instance();
					GameCanvas.startWaterSplash(self.cx, self.cy);
					GameCanvas.instance().startDust(self.cdir, self.cx - (self.cdir << 3), self.cy);
				break;

			case 6:
				self.isMoto = false;
				self.timeBocdau = 0;
				// Clears the hurt frame once the injury count has run out.
				if (self.cf == 21 && self.isInjure <= 0)
					self.cf = 0;
				break;

			case 9:
				self.isMoto = false;
				self.timeBocdau = 0;
				self.cx += self.cvx * self.cdir;
				self.cy += self.jumpVy;
				self.jumpVy++;
				if (self.cp1 == 0)
					self.cf = 7;
				else
					self.cf = 23;
				if (self.canJumpHigh)
					if (self.jumpVy == -3)
						self.cf = 8;
					else if (self.jumpVy == -2)
						self.cf = 9;
					else if (self.jumpVy == -1)
						self.cf = 10;
					else if (self.jumpVy == 0)
						self.cf = 11;
				// At the top of this jump the character idles in status 6 and marks the first
				// queued point as a drop (dir 4); firstElement throws on an empty Vector, so this
				// relies on a queued point.
				if (self.jumpVy == 0) {
					self.statusMe = 6;
					((MovePoint)self.movePoints.firstElement()).dir = 4;
					self.cp1 = 0;
					self.cvy = 1;
				}
				break;

			case 14:
				self.isMoto = false;
				self.timeBocdau = 0;
				break;

			case 5:
				self.isMoto = false;
				self.timeBocdau = 0;
				self.cp1++;
				// cx closes a quarter of the gap to cp2 each frame. For the first 7 frames cy
				// rises by cp1 - 10 (-9 up to -3), then eases a quarter toward cp3.
				self.cx += (self.cp2 - self.cx) / 4;
				if (self.cp1 > 7)
					self.cy += (self.cp3 - self.cy) / 4;
				else
					self.cy += self.cp1 - 10;
				// Within 4 px in x and 10 px in y the body settles into status 14 and
				// startDeathTimer(60) runs.
				if (Res.abs(self.cp2 - self.cx) < 4 && Res.abs(self.cp3 - self.cy) < 10) {
					self.cx = self.cp2;
					self.cy = self.cp3;
					self.statusMe = 14;
					self.startDeathTimer(60);
					if (self.me)
						ItemFocus.resetButton(GameScr.gI());
				}
				self.cf = 21;
				break;

			case 13:
				self.isMoto = false;
				self.timeBocdau = 0;
				break;
				}
			}
			// A pending knockback is handed to startDie once and then cleared.
			if (self.wdx != 0 || self.wdy != 0) {
				self.startDie(self.wdx, self.wdy);
				self.wdx = 0;
				self.wdy = 0;
			}
			// moveFast holds a frame counter and a destination x and y. The effect plays at frame
			// 0, the character waits until the counter reaches 10, then teleports and the effect
			// plays again.
			if (self.moveFast != null) {
				if (self.moveFast[0] == 0) {
					self.moveFast[0]++;
					ServerEffect.addServerEffect(60, self, 1);
				} else
				if (self.moveFast[0] < 10) {
					self.moveFast[0]++;
				} else {
					self.cx = self.moveFast[1];
					self.cy = self.moveFast[2];
					self.moveFast = null;
					ServerEffect.addServerEffect(60, self, 1);
					// Off the ground the local character falls and gets skill paint 38 with 1; on
					// the ground it gets the same paint with 0.
					if (self.me)
						if ((TileMap.tileTypeAt(self.cx, self.cy) & 2) != 2) {
							self.statusMe = 4;
							Char.getMyChar().setSkillPaint(GameAssets.skillPaints[38], 1);
						} else {
							Char.getMyChar().setSkillPaint(GameAssets.skillPaints[38], 0);
						}
				}
			}
			// An idle remote character with no path snaps to the last sync position; a zero in
			// either coordinate counts as no sync.
			if (!self.me && self.movePoints.size() == 0 && self.syncX != 0 && self.syncY != 0 && self.currentMovePoint == null) {

				if (self.syncX != self.cx) {
					self.cx = self.syncX;
				}
				if (self.syncY != self.cy) {
					self.cy = self.syncY;
				}
				if (self.cHp > 0)
					self.statusMe = 6;
			}
			// animTick cycles through 0 to 5.
			self.animTick++;
			if (self.animTick > 5)
				self.animTick = 0;
			// Runs after all movement so the ground probe sees the final position; syncStatus then
			// reports the settled status.
			snapToGround(self);
			self.syncStatus((byte)0, self.statusMe);
    }

    /**
     * Each pending flag is consumed once per call and advances one index. An index past its
     * effect's arrEfInfo ends that effect and zeroes its offsets; eff and effTask reset to -1 when
     * they end, while the wrap flag restarts effTask at 0 and keeps it.
     */
    static void applyPendingAnim(Char self) {
		// Apply pending animation advances; each runs only if its pending flag is set.
		if (self.pendI0) {
			self.pendI0 = false;
			if (self.eff0 != null) {
				self.i0++;
				if (self.i0 >= self.eff0.arrEfInfo.length) {
					self.eff0 = null;
					self.dy0 = 0;
					self.dx0 = 0;
					self.i0 = 0;
				}
			}
		}
		if (self.pendI1) {
			self.pendI1 = false;
			if (self.eff1 != null) {
				self.i1++;
				if (self.i1 >= self.eff1.arrEfInfo.length) {
					self.eff1 = null;
					self.dy1 = 0;
					self.dx1 = 0;
					self.i1 = 0;
				}
			}
		}
		if (self.pendI2) {
			self.pendI2 = false;
			if (self.eff2 != null) {
				self.i2++;
				// eff2 is kept when its arrEfInfo is null; only a non-null array can end it.
				if (self.eff2.arrEfInfo != null && self.i2 >= self.eff2.arrEfInfo.length) {
					self.eff2 = null;
					self.dy2 = 0;
					self.dx2 = 0;
					self.i2 = 0;
				}
			}
		}
		if (self.pendIndexSkill) {
			self.pendIndexSkill = false;
			self.indexSkill++;
		}
		if (self.pendFv) {
			self.pendFv = false;
			if (self.effPaints != null) {
				// Each effPaints entry ends on its own; the array itself stays in place.
				for (int j = 0; j < self.effPaints.length; j++) {
					if (self.effPaints[j] != null) {
						self.effPaints[j].index++;
						if (self.effPaints[j].index >= self.effPaints[j].effCharPaint.arrEfInfo.length) {
							self.effPaints[j] = null;
						}
					}
				}
			}
		}
		// eff, effTask, effTask wrap-around
		if (self.pendIndexEff) {
			self.pendIndexEff = false;
			if (self.eff != null) {
				self.indexEff++;
				if (self.indexEff >= self.eff.arrEfInfo.length) {
					self.indexEff = -1;
					self.eff = null;
				}
			}
		}
		if (self.pendIndexEffTask) {
			self.pendIndexEffTask = false;
			if (self.effTask != null) {
				self.indexEffTask++;
				if (self.indexEffTask >= self.effTask.arrEfInfo.length) {
					self.indexEffTask = -1;
					self.effTask = null;
				}
			}
		}
		if (self.pendIndexEffTaskWrap) {
			self.pendIndexEffTaskWrap = false;
			if (self.effTask != null) {
				self.indexEffTask++;
				if (self.indexEffTask >= self.effTask.arrEfInfo.length) {
					self.indexEffTask = 0;
				}
			}
		}
	}

    /**
     * Applies only to remote characters. inAir counts frames stuck in fall frame 12 at an
     * unchanged position, or in frame 0 without ground under the feet; any other frame resets it.
     */
    static void snapToGround(Char self) {
			if (!self.me) {
				if (self.cf == 12 && self.fbyhorse == self.cx && self.FramecharRideHorse  == self.cy) {
					self.inAir++;
				} else if (self.cf == 0 && ((TileMap.tileTypeAt(self.cx, self .cy) & 2) != 2)) {
					self.inAir++;
				} else {
					self.inAir = 0;
				}
				// The probe starts after two such frames in a row, so a single frame in the air
				// does not trigger it.
				if (self.inAir > 1) {
					// Probes downward in 24 px steps over 150 px for the first tile with bit 2,
					// and takes toTileY(h) as the target. A gap over 24 px is closed by half
					// per frame, e.g. 80 then 40. A smaller gap lands there and resets motion and
					// sync state.
					for (int h = self.cy; h < (self.cy + 150); h += 24) {
						int transform;
						if (((transform = TileMap.tileTypeAt(self.cx, h)) & 2) == 2) {
							h = TileMap.toTileY(h);
							int absDy = h - self.cy;
							if (absDy > 24) {
								self.cy += (h - self.cy) / 2;
								if (!self.fallAttack && !self.isJump)
									self.cf = 12;
								self.movePoints.removeAllElements();
								self.currentMovePoint = null;
							} else {
								self.statusMe = 1;
								self.movePoints.removeAllElements();
								self.currentMovePoint = null;
								self.cvx = 0;
								self.cvy = 0;
								self.cp1 = 0;
								self.cp2 = 0;
								self.cp3 = 0;
								self.inAir  = 0;
								self.syncX = 0;
								self.syncY  = 0;
								self.cy = h;
							}
							// lcy follows the corrected y so the next frame's movement starts from
							// it.
							self.lcy = self.cy;
							break;
						}
					}
				}
			}
		}

    /**
     * Ends a skill animation when its mob target reaches status 0, or when the paint finishes with
     * no arrow in flight. In both cases remote characters go back to standing, or to status 6 in
     * the air. The skill's effect fires at the two-thirds frame.
     */
    static void resetSkillState(Char self) {
			if (self.statusMe != 14 && self.statusMe != 5) {

				if (self.activeSkillPaint != null && self.mobFocus != null && self.mobFocus.status == 0) {
					if (!self.me) {
						int transform = TileMap.tileTypeAt(self.cx, self.cy);
						if ((transform & 2) == 2) {
							self.changeStatusStand();
						} else {
							self.statusMe = 6;
						}
					}
					self.indexSkill = 0;
					self.activeSkillPaint = null;
					self.eff2 = null;
					self.eff1 = null;
					self.eff0 = null;
					self.i2 = 0;
					self.i1 = 0;
					self.i0 = 0;
					self.mobFocus = null;
					self.effPaints = null;
					self.arrow = null;
				}

				if (self.activeSkillPaint != null && self.arrow == null && self.indexSkill >= self.getSkillInfoPaints().length) {
					if (!self.me) {
						int transform = TileMap.tileTypeAt(self.cx, self.cy);
						if ((transform & 2) == 2) {
							self.changeStatusStand();
						} else {
							self.statusMe = 6;
						}
					}
					self.indexSkill = 0;
					self.activeSkillPaint = null;
					self.eff2 = null;
					self.eff1 = null;
					self.eff0 = null;
					self.i2 = 0;
					self.i1 = 0;
					self.i0 = 0;
					self.arrow = null;
				}

				SkillInfoPaint skill[];
				if ((skill = self.getSkillInfoPaints()) != null) {
					if (self.me && self.myskill.template.type == 2) {
						// The trigger index is length minus a third, for example 9 frames give 6
						// and 10 give 7. Local buffs send the buff request there and return; this
						// reads myskill, so it must be set whenever paints exist.
						if (self.indexSkill == skill.length - skill.length / 3) {
							CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
							self.onSkillUsed();
							return;
						}
					} else
					if (self.mobFocus != null || !self.me && self.charFocus != null || self.me && self.charFocus != null && CharacterCombat.isMeCanAttackOtherPlayer(self.charFocus)) {
						if (self.arrow == null && self.indexSkill == skill.length - skill.length / 3) {
							CharacterCombat.applySkillEffect(self);
							if (self.me) {
								self.onSkillUsed();
							}
						}
					}
				}
			}
		}

    /**
     * Bounds are inclusive on all four sides, and the first waypoint that contains the point
     * answers true.
     */
    static boolean isInsideWaypoint(Char self) {
			final int waypointCount = TileMap.vGo.size();
			for (byte i = 0; i < waypointCount; i++) {
				Waypoint waypoint = (Waypoint)TileMap.vGo.elementAt(i);
			if (self.cx >= waypoint.minX && self.cx <= waypoint.maxX && self.cy >= waypoint.minY && self.cy <= waypoint.maxY) {
					return true;
				}
			}

			return false;
		}
    /**
     * Handles status 12. Walls stop cvx; tile bit 8192 overhead starts a fall in status 4 unless
     * the character stands on ground, where it snaps to the tile row.
     */
    static void updateFall(Char self) {
			int transform;
			self.cp1++;
			if (self.cdir == 1) {
				if ((TileMap.tileTypeAt(self.cx + self.chw, self.cy - self.chh) & 4) == 4)
					self.cvx = 0;
			} else
			if ((TileMap.tileTypeAt(self.cx - self.chw, self.cy - self.chh) & 8) == 8)
				self.cvx = 0;
			if (self.cy > self.ch && TileMap.hasTileType(self.cx, self.cy - self.ch, 8192))
					if (!TileMap.hasTileType(self.cx, self.cy, 2)) {
						self.statusMe = 4;
						self.cp1 = 0;
						self.cp2 = 0;
						self.cvy = 1;
					} else {
						self.cy = TileMap.toTileY(self.cy);
					}

			self.cx += self.cvx;
			self.cy += self.cvy;
			if (self.cy < 0) {
				self.cvy = 0;
				self.cy = 0;
			}
			// Hovering with no vertical speed off the ground starts a fall with half speed, for
			// example getSpeed 7 gives 3 * cdir.
			if (self.cvy == 0) {
				if ((TileMap.tileTypeAt(self.cx, self.cy) & 2) != 2) {
					self.statusMe = 4;
					self.cvx = (self.getSpeed() >> 1) * self.cdir;
					self.cp2 = 0;
					self.cp1 = 0;
				}
			} else
			if (self.cvy < 0) {
				self.cvy++;
				if (self.cvy == 0)
					self.cvy = 1;
			} else {
				// Falling speed grows by 1 on every fifth cp1 frame and is capped at 3.
				if (self.cvy < 20 && self.cp1 % 5 == 0)
					self.cvy++;
				if (self.cvy > 3)
					self.cvy = 3;
				transform = TileMap.tileTypeAt(self.cx, self.cy + 3);

				if ((transform & 2) == 2 && self.cy <= TileMap.toTileEdge(self.cy + 3)) {
					self.cvy = 0;
					self.cvx = 0;
					self.cy = TileMap.toTileEdge(self.cy + 3);
				}
				// Tile bit 64 deeper than 8 px into the tile switches to status 10 at row + 12
				// with cvx 2 * cdir and a quarter of cvy; returning skips the friction below.
				if (TileMap.hasTileType(self.cx, self.cy, 64) && self.cy % TileMap.tileSize > 8) {
					self.statusMe = 10;
					self.cvx = self.cdir << 1;
					self.cvy >>= 2;
					self.cy = TileMap.toTileY(self.cy) + 12;
					return;
				}
				// Tile bit 2048 switches to status 11, whose branch calls updateDeathFall.
				if (TileMap.hasTileType(self.cx, self.cy, 2048)) {
					self.statusMe = 11;
					return;
				}
			}
			if (self.cvx > 0) {
				self.cvx--;
			} else if (self.cvx < 0) {
				self.cvx++;
			}
		}

    /**
     * Handles status 4. Reaching within 4 px of the map bottom stands the character. Standing
     * exactly on a 24 px row over ground lands the local character at once, while a remote one
     * advances its path and keeps going.
     */
    static void updateJumpFall(Char self) {
			int transform;
			if (self.cy + 4 >= TileMap.pixelHeight) {
				self.changeStatusStand();
				self.cvy = 0;
				self.cvx = 0;
			} else {
				if (self.cy % 24 == 0 && (TileMap.tileTypeAt(self.cx, self.cy) & 2) == 2) {

					if (self.me) {
						self.cvy = 0;
						self.cvx = 0;
						self.cp2 = 0;
						self.cp1 = 0;
						self.changeStatusStand();
						return;
					}
					self.nextMovePoint();
					self.cf = 0;
					GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
					GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
				}
				self.cf = 12;
				self.cx += self.cvx;
				// Same remote clamp as the jump branch: cvx never overshoots xEnd and points
				// toward it.
				if (!self.me && self.currentMovePoint != null) {
					int nx = self.currentMovePoint.xEnd - self.cx;
					if (nx > 0) {
						if (self.cvx > nx)
							self.cvx = nx;
						if (self.cvx < 0)
							self.cvx = nx;
					} else
					if (nx < 0) {
						if (self.cvx < nx)
							self.cvx = nx;
						if (self.cvx > 0)
							self.cvx = nx;
					} else {
						self.cvx = nx;
					}
				}

				self.cy += self.cvy;
				// Gravity adds 1 per frame up to 20.
				if (self.cvy < 20)
					self.cvy++;
				if (self.cdir == 1) {
					transform = TileMap.tileTypeAt(self.cx + self.chw, self.cy - 1);
					if ((transform & 4) == 4 && self.cx <= TileMap.toTileEdge(self.cx + self.chw) + 12) {
						self.cx = TileMap.toTileEdge(self.cx + self.chw) - self.chw;
						self.cvx = 0;
					}
				} else {
					transform = TileMap.tileTypeAt(self.cx - self.chw, self.cy - 1);
					if ((transform & 8) == 8 && self.cx >= TileMap.toTileEdge(self.cx - self.chw) + 12) {
						self.cx = TileMap.toTileEdge((self.cx + 24) - self.chw) + self.chw;
						self.cvx = 0;
					}
				}
				// Landing needs cvy over 4 and ground at cy + 3. The landing row must be at or
				// below cyStartFall (y grows downward, 0 means unset), so a platform passed on the
				// way up is not caught.
				if (self.cvy > 4 &&
					  (self.cyStartFall == 0 || self.cyStartFall <= TileMap.toTileY(self.cy + 3)) &&
					  (TileMap.tileTypeAt(self.cx, self.cy + 3) & 2) == 2) {

					if (self.me) {
						self.cyStartFall = 0;
						self.cvy = 0;
						self.cvx = 0;
						self.cp2 = 0;
						self.cp1 = 0;
						self.cy = TileMap.toTileEdge(self.cy + 3);
						self.changeStatusStand();
						GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
						GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
					} else {
						self.nextMovePoint();
						self.cy = TileMap.toTileEdge(self.cy + 3);
						self.cf = 0;
						GameCanvas.instance().startDust(-1, self.cx - -8, self.cy);
						GameCanvas.instance().startDust(1, self.cx - 8, self.cy);
					}
				} else {
					// cp2 = 1 picks the high-jump frames for cvy 0 to 3; otherwise frame 12.
					if (self.cp2 == 1) {
						if (self.cvy == 3)
							self.cf = 11;
						else if (self.cvy == 2)
							self.cf = 8;
						else if (self.cvy == 1)
							self.cf = 9;
						else if (self.cvy == 0)
							self.cf = 10;
					} else {
						self.cf = 12;
					}
					// Falling faster than 6 into tile bit 64, deeper than 8 px, enters status 10
					// at row + 12 with cvx 2 * cdir and a quarter of cvy.
					if (self.cvy > 6 && TileMap.hasTileType(self.cx, self.cy, 64) && self.cy % TileMap.tileSize > 8) {
						self.cy = TileMap.toTileY(self.cy) + 8;
						self.statusMe = 10;
						self.cvx = self.cdir << 1;
						self.cvy >>= 2;
						self.cy = TileMap.toTileY(self.cy) + 12;
					}
					if (!self.me) {
						// A remote character shows frame 0 just above ground, and advances its
						// path once it drops below the target y.
						if ((TileMap.tileTypeAt(self.cx, self.cy + 1) & 2) == 2)
							self.cf = 0;
						if (self.currentMovePoint != null && self.cy > self.currentMovePoint.yEnd)
							self.nextMovePoint();
					}
				}
			}
		}

    /**
     * Handles status 11. Gravity adds 1 on every second tick up to 20, using frame 7.
     */
    static void updateDeathFall(Char self) {
			self.cy += self.cvy;
			if (self.cvy < 20 && GameCanvas.gameTick % 2 == 0)
				self.cvy++;
			self.cf = 7;
			// Passing the map bottom, or touching tile bit 2048, sets HP to 0 and status 5; ground
			// (bit 2) stands the character on the tile edge instead.
			if (self.cy >= TileMap.pixelHeight) {
				self.cHp = 0;
				self.statusMe = 5;
			} else {
				if (TileMap.hasTileType(self.cx, self.cy, 2)) {
					self.changeStatusStand();
					self.cvy = 0;
					self.cvx = 0;
					self.cp2 = 0;
					self.cp1 = 0;
					self.cy = TileMap.toTileEdge(self.cy);
				} else
				if (TileMap.hasTileType(self.cx, self.cy, 2048)) {
					self.cHp = 0;
					self.statusMe = 5;
				}
			}
		}

    /**
     * Does nothing with lowGraphic set. Tile bit 1024 under the feet triggers the floor tile at
     * two heights, and bit 512 one tile to the left or right triggers that side tile the same way.
     */
    static void checkTileTriggers(Char self) {
			if (!GameCanvas.lowGraphic) {
			if (TileMap.hasTileType(self.cx, self.cy + 1, 1024)) {
				TileMap.triggerFloorTile(self.cx, self.cy + 1);
				TileMap.triggerFloorTile(self.cx, self.cy - 2);
			}
			if (TileMap.hasTileType(self.cx - TileMap.tileSize, self.cy + 1, 512)) {
				TileMap.triggerSideTile(self.cx - TileMap.tileSize, self.cy + 1);
				TileMap.triggerSideTile(self.cx - TileMap.tileSize, self.cy - 2);
			}
			if (TileMap.hasTileType(self.cx + TileMap.tileSize, self.cy + 1, 512)) {
				TileMap.triggerSideTile(self.cx + TileMap.tileSize, self.cy + 1);
				TileMap.triggerSideTile(self.cx + TileMap.tileSize, self.cy - 2);
			}
			}
	}
}
