package s1;

public final class CharacterPaint {
    // Bang do lech nhip tho cho title, 16 buoc.
    private static final byte[] TITLE_SINE_OFFSET = {0, 1, 1, 2, 2, 2, 1, 1, 0, -1, -1, -2, -2, -2, -1, -1};
    private static final String TITLE_101_NAME = "[Huyền Kim Lãnh Chúa]";

    /** Breathing offset cho title, doi buoc moi 3 tick. */
    public static int getBreatheOffset(int ticks) {
        // Java's % keeps the sign of a negative tick count, so the next line wraps the index back
        // into 0..15. For example, ticks -3 gives -1, which becomes 15. One full cycle takes 48
        // ticks.
        int idx = (ticks / 3) % TITLE_SINE_OFFSET.length;
        if (idx < 0) idx += TITLE_SINE_OFFSET.length;
        return TITLE_SINE_OFFSET[idx];
    }

    public static int getBreatheOffset() {
        return getBreatheOffset(GameCanvas.gameTick);
    }

    /** Map titleId -> ten title; chi 101 co ten, con lai tra null. */
    public static String getTitleName(int titleId) {
        switch (titleId) {
            case 101: return TITLE_101_NAME;
            default:  return null;
        }
    }

    private CharacterPaint() {
    }

    static void drawHpBar(Char c, mGraphics g, int tx, int ty) {
        // Integer pixel width out of a 26px bar, so cMaxHp must be non-zero. For example, 50 of
        // 200 hp gives 6px.
        int w = c.cHp * 26 / c.cMaxHp;
        // A living character always shows at least 2px. statusMe 5 or 14 forces an empty bar
        // whatever the hp.
        if (c.statusMe != 5 && c.statusMe != 14 && w < 2) {
            w = 2;
        } else if (c.statusMe == 5 || c.statusMe == 14) {
            w = 0;
        }
        if (w > 26) {
            w = 0;
        }
        g.setColor(16777215);
        g.fillRect(tx, ty, 26, 4);
        g.setColor(c.getHpBarColor());
        g.fillRect(tx, ty, w, 4);
        // The black outline is drawn last so it sits over both fills.
        g.setColor(0);
        g.drawRect(tx, ty, 26, 4);
    }

    static void drawNameShort(Char c, mGraphics g) {
        if (!c.isPaint()) {
            return;
        }
        if (Char.getMyChar().charFocus == null || !Char.getMyChar().charFocus.equals(c)) {
            mFont.tahoma_7_yellow.drawStringBorder(g, c.cName, c.cx, c.cy - c.ch - mFont.tahoma_7_green.getHeight() - 5, 2, mFont.tahoma_7_grey);
        } else if (Char.getMyChar().charFocus != null && Char.getMyChar().charFocus.equals(c)) {
            mFont.tahoma_7_yellow.drawStringBorder(g, c.cName, c.cx, c.cy - c.ch - mFont.tahoma_7_green.getHeight() - 10, 2, mFont.tahoma_7_grey);
        }
    }

    static void drawNameOverhead(Char c, mGraphics g) {
        // xf is the running upward offset from cy. Each row below adds its height, so block order
        // sets the stacking from bottom to top.
        int xf = c.ch + 5 + (c.isJump || c.fallAttack ? 15 : 0);
        // Invisible other characters get no rows at all, including the owner line and PK icons.
        if (c.isInvisible && !c.me) {
            return;
        }
        boolean nameShown = false;
        if (c.me) {
            GameScr.gI();
            // In label mode 1 the own name is replaced by a label and nameShown stays false, so
            // the clan and title rows are skipped too.
            if (GameScr.nameLabelMode != 1) {
                if (c.npcFocus == null && c.charFocus == null && c.mobFocus == null && c.itemFocus == null) {
                    nameShown = true;
                    xf += mFont.tahoma_7.getHeight();
                    if (!c.isHuman) {
                        mFont.tahoma_7_blue1.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                    } else {
                        mFont.tahoma_7_white.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                    }
                    xf++;
                }
            } else {
                if (!GameScr.gI().nameLabelAlt) {
                    xf += mFont.tahoma_7.getHeight();
                    mFont.tahoma_7_yellow.drawStringBorder(g, mResources.overheadLabel, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                } else {
                    xf += mFont.tahoma_7.getHeight();
                    mFont.tahoma_7_yellow.drawStringBorder(g, mResources.overheadLabelAlt, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                }
                xf++;
            }
        } else if (Char.getMyChar().charFocus != null && Char.getMyChar().charFocus.equals(c)) {
            nameShown = true;
            xf += 5;
            // The 26px bar starts 13px left of cx so it is centred on the character.
            drawHpBar(c, g, c.cx - 13, c.cy - xf);
            xf += mFont.tahoma_7.getHeight();
            if (!c.isHuman) {
                mFont.tahoma_7_blue1.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            } else {
                mFont.tahoma_7_white.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            }
            xf++;
        } else if (c.paintName) {
            nameShown = true;
            xf += mFont.tahoma_7.getHeight();
            if (!c.isHuman) {
                mFont.tahoma_7_blue1.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            } else {
                mFont.tahoma_7_white.drawStringBorder(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            }
            xf++;
        }
        // Matches only a character whose id is the negated id of the local player.
        if (c.charID == -Char.getMyChar().charID) {
            xf += mFont.tahoma_7.getHeight();
            mFont.tahoma_7_yellow.drawStringBorder(g, mResources.ownerPrefix + " " + Char.getMyChar().cName + " " + mResources.ownerSuffix, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            xf++;
        }
        if (!c.cClanName.equals("") && nameShown) {
            xf += mFont.tahoma_7.getHeight() - 1;
            int tX = 0;
            // Text shifts 5px right when a clan type is set, and the icon is placed left of the
            // text's half width.
            if (c.ctypeClan > 0) {
                tX = 5;
            }
            mFont.tahoma_7_white.drawStringBorder(g, c.cClanName, c.cx + tX, c.cy - xf, 2, mFont.tahoma_7_blue);
            if (c.ctypeClan == 3) {
                SmallImage.drawSmallImageNew(g, 1215, c.cx - (mFont.tahoma_7_white.getWidth(c.cClanName) / 2 + (7 - tX)), c.cy - xf + 1, 0, 17);
            } else if (c.ctypeClan == 4) {
                SmallImage.drawSmallImageNew(g, 1216, c.cx - (mFont.tahoma_7_white.getWidth(c.cClanName) / 2 + (7 - tX)), c.cy - xf + 1, 0, 17);
            } else if (c.ctypeClan == 2) {
                SmallImage.drawSmallImageNew(g, 1217, c.cx - (mFont.tahoma_7_white.getWidth(c.cClanName) / 2 + (7 - tX)), c.cy - xf + 1, 0, 17);
            }
            xf++;
        }
        // Title: chi ve khi da hien ten, co bob nhip tho.
        if (c.titleId > 0 && nameShown) {
            String titleStr = getTitleName(c.titleId);
            if (titleStr != null) {
                xf += mFont.tahoma_7.getHeight() + 2;
                // The bob is applied to titleY only, not to xf, so rows above the title do not
                // move with it.
                int breatheOff = getBreatheOffset();
                int titleY = c.cy - xf + breatheOff;
                int textW = mFont.tahoma_7_yellow.getWidth(titleStr);
                SmallImage.drawSmallImageNew(g, 1220,
                        c.cx - (textW >> 1) - 11, titleY + (mFont.tahoma_7.getHeight() >> 1), 0, 3);
                mFont.tahoma_7_yellow.drawStringBorder(g, titleStr, c.cx, titleY, 2, mFont.tahoma_7_grey);
                xf++;
            }
        }
        // Exactly 30, 60 or 90 matches no range and falls through to the PK checks.
        if (c.resultTest > 0 && c.resultTest < 30) {
            xf += SmallImage.smallImg[1117][4];
            SmallImage.drawSmallImageNew(g, 1117, c.cx, c.cy - xf, 0, 17);
        } else if (c.resultTest > 30 && c.resultTest < 60) {
            xf += SmallImage.smallImg[1117][4];
            SmallImage.drawSmallImageNew(g, 1126, c.cx, c.cy - xf, 0, 17);
        } else if (c.resultTest > 60 && c.resultTest < 90) {
            xf += SmallImage.smallImg[1117][4];
            SmallImage.drawSmallImageNew(g, 1118, c.cx, c.cy - xf, 0, 17);
        } else if (c.charID >= 0) {
            // Checks run in order: kill target, then PK types, then test id. Only the first match
            // draws.
            if (c.killCharId >= 0) {
                xf += SmallImage.smallImg[1122][4];
                SmallImage.drawSmallImageNew(g, 1122, c.cx, c.cy - xf, 0, 17);
            } else if (c.cTypePk == 3) {
                xf += SmallImage.smallImg[1121][4];
                SmallImage.drawSmallImageNew(g, 1121, c.cx, c.cy - xf, 0, 17);
            } else if (c.cTypePk == 2) {
                xf += SmallImage.smallImg[1124][4];
                SmallImage.drawSmallImageNew(g, 1124, c.cx, c.cy - xf, 0, 17);
            } else if (c.cTypePk == 1) {
                xf += SmallImage.smallImg[1123][4];
                SmallImage.drawSmallImageNew(g, 1123, c.cx, c.cy - xf, 0, 17);
            } else if (c.cTypePk == 4) {
                xf += SmallImage.smallImg[1240][4];
                SmallImage.drawSmallImageNew(g, 1240, c.cx, c.cy - xf, 0, 17);
            } else if (c.cTypePk == 5) {
                xf += SmallImage.smallImg[1241][4];
                SmallImage.drawSmallImageNew(g, 1241, c.cx, c.cy - xf, 0, 17);
            } else if (c.testCharId > 0) {
                xf += SmallImage.smallImg[1116][4];
                SmallImage.drawSmallImageNew(g, 1116, c.cx, c.cy - xf, 0, 17);
            }
        }
    }

	/**
	 * Paints a character's body: the mount when riding one, the head, leg,
	 * body and weapon parts drawn for the direction the character faces
	 * (cdir), the coat and glove aura effects, and the lock-move marker.
	 * The coat and mount-effect ticks advance at most once per canvas frame
	 * (tracked by c.lastCoatTick against GameCanvas.frameCount).
	 */
	static void drawBody(Char c, mGraphics g) {
		// Compare before storing the new frame number, so a second drawBody call in the same
		// canvas frame sees advance false and leaves tickCoat and tickEffmoto where they are.
		boolean advance = c.lastCoatTick != GameCanvas.frameCount;
		c.lastCoatTick = GameCanvas.frameCount;
		try {
			// Part indices come straight from the Char; an index outside GameAssets.parts throws,
			// and the outer catch then ends the draw with nothing painted.
			Part ph = GameAssets.parts[c.head];
			Part pl = GameAssets.parts[c.leg];
			Part pb = GameAssets.parts[c.body];
			Part pw = GameAssets.parts[c.wp];
			// An item in arrItemBody slot 11 replaces the head part, and the replacement is
			// written back into c.head, so it outlasts this call.
			if (c.arrItemBody != null && c.arrItemBody[11] != null) {
				ph = GameAssets.parts[c.arrItemBody[11].template.part];
				c.head = c.arrItemBody[11].template.part;
			}
			// A head part is accepted only with at least 8 frames; anything shorter falls back to
			// the gender default.
			if (ph.images == null || ph.images.length < 8) {
				ph = Char.defaultPart(c.cgender);
			} else {
				// Every frame must be non-null and its image ready (the boolean overload of
				// drawSmallImageNew). One failing frame swaps the whole head for the default, so a
				// head is never drawn from a mix of frames.
				for (int i = 0; i < ph.images.length; i++) {
					if (ph.images[i] == null || !SmallImage.drawSmallImageNew(ph.images[i].id)) {
						ph = Char.defaultPart(c.cgender);
						break;
					}
				}
			}
			// coatFrames is requested only when the current head frame id is above 4. Otherwise it
			// stays null, and the coat is neither ticked nor drawn below.
			int id = ph.images[Char.CharInfo[c.cf][0][0]].id;
			int[] coatFrames = id > 4 ? c.coatFrames() : null;
			// Coat cadence by status: 1 or 6 step on every 10th frame, 2 or 10 on every 2nd, 3 or
			// 4 on every 3rd. Other statuses never step the coat. For example, at status 2, frame
			// 100 steps and frame 101 does not.
			if (advance
					&& ((c.statusMe == 1 || c.statusMe == 6) && GameCanvas.frameCount % 10 == 0 || (c.statusMe == 2 || c.statusMe == 10) && GameCanvas.frameCount % 2 == 0 || GameCanvas.frameCount % 3 == 0 && (c.statusMe == 4 || c.statusMe == 3))) {
				if (coatFrames != null) {
					c.tickCoat++;
					// Wraps on reaching the length, so tickCoat stays a valid index into the array
					// it was last stepped against.
					if (c.tickCoat >= coatFrames.length) {
						c.tickCoat = 0;
					}
				}
			}
			int dx = 0;
			int dxx = 0;

			// For status 14 the mount is drawn only when isMountActive. It is drawn mirrored at
			// the last position (lcx, lcy), and image 1040 is always drawn at cx, cy.
			if (c.statusMe == 14) {
				if (c.isMountActive()) {
					if (c.arrItemMounts[4].template.id == 485) {
						if (c.arrItemMounts[4].sys < 2) {
							SmallImage.drawSmallImageNew(g, 1800, c.lcx, c.lcy, 2, 33);
						} else {
							SmallImage.drawSmallImageNew(g, 2063, c.lcx, c.lcy, 2, 33);
						}
					} else if (c.arrItemMounts[4].template.id == 524) {
						if (c.arrItemMounts[4].sys < 2) {
							SmallImage.drawSmallImageNew(g, 2064, c.lcx, c.lcy, 2, 33);
						} else {
							SmallImage.drawSmallImageNew(g, 2068, c.lcx, c.lcy, 2, 33);
						}
					}
				}
				SmallImage.drawSmallImageNew(g, 1040, c.cx, c.cy, 0, 33);
			} else {
				// An invisible character draws nothing for other viewers. Its own player sees a
				// marker that uses 1196 when frameCount % 50 is 48 and 1195 otherwise.
				if (c.isInvisible) {
					if (c.me) {
						if (GameCanvas.frameCount % 50 == 48 || GameCanvas.frameCount % 50 == 90) {
							SmallImage.drawSmallImageNew(g, 1196, c.cx, c.cy - 18, 0, 3);
						} else {
							SmallImage.drawSmallImageNew(g, 1195, c.cx, c.cy - 18, 0, 3);
						}
					}
				} else {
					int yM = 0;
					int yMH = 0;
					// tickEffmoto steps at most once per canvas frame through advance, and wraps
					// at the effmoto length.
					int[] effmoto = c.motoEffectFrames();
					if (effmoto != null) {
						if (advance) {
							c.tickEffmoto++;
							if (c.tickEffmoto >= effmoto.length) {
								c.tickEffmoto = 0;
							}
						}
					}
					// From here down, arrItemMounts[4] is read with no null check. A missing mount
					// slot ends the draw through the outer catch.
					if (c.fallAttack) {
						if (c.arrItemMounts[4].template.id == 485) {
							if (c.arrItemMounts[4].sys < 2) {
								// yMH is the rider's 1-pixel bob. For status 1 or 6 it is 1 when
								// frameCount % 20 is 13 to 19 (7 of 20 frames). For status 2 or 10
								// it is 1 when frameCount % 6 is 4 or 5. Otherwise it is 0.
								if (c.statusMe == 1 || c.statusMe == 6) {
									yMH = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										yMH = GameCanvas.frameCount % 6 > 3 ? 1 : 0;
									}
								}
								// With status 3 the rider's head shifts 5 pixels against the
								// facing: left when cdir is 1, right otherwise.
								if (c.statusMe == 3) {
									dx = -5 * c.cdir;
								}
								if (c.cdir == 1) {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 1711, c.cx, c.cy + 2, 0, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (1709) : (1710), c.cx, c.cy, 0, 33);
									}
									// Mounted riders always take the head frame and its y offset
									// from CharInfo[0], so the head keeps the first pose whatever
									// cf is.
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);

								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 1711, c.cx, c.cy + 2, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (1709) : (1710), c.cx, c.cy, 2, 33);
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 2, 33);
								}
							} else {
								if (c.statusMe == 1 || c.statusMe == 6) {
									yMH = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										yMH = GameCanvas.frameCount % 6 > 3 ? 1 : 0;
									}
								}
								if (c.statusMe == 3) {
									dx = -5 * c.cdir;
								}
								if (c.cdir == 1) {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2057, c.cx, c.cy + 2, 0, 33);
									} else {
										if (!c.isMoto) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2056) : (2055), c.cx, c.cy, 0, 33);
										} else {
											SmallImage.drawSmallImageNew(g, 2057, c.cx, c.cy, 0, 33);
										}
									}
									// The exhaust effect shows only while status is 2. It sits 25
									// pixels behind the mount, to the left when facing right and
									// to the right when facing left.
									if (c.statusMe == 2) {
										if (effmoto != null) {
											SmallImage.drawSmallImageNew(g, effmoto[c.tickEffmoto], c.cx - 25, c.cy - 2, 0, 33);
										}
									}
									if (!c.isMoto) {
										SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
												c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
										SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
												c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);
									} else {
										// With isMoto set, the head and body move 3 pixels left
										// and 1 up. Only the right-facing branch applies this
										// offset.
										SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir - 3,
												c.cy - 1 - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0,
												17);
										SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx - 3 + c.dyHead * c.cdir,
												c.cy - 1 - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);
									}

								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2057, c.cx, c.cy + 2, 2, 33);
									} else {
										if (!c.isMoto) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2056) : (2055), c.cx, c.cy, 2, 33);
										} else {
											SmallImage.drawSmallImageNew(g, 2057, c.cx, c.cy, 2, 33);
										}
									}
									if (c.statusMe == 2) {
										if (effmoto != null) {
											SmallImage.drawSmallImageNew(g, effmoto[c.tickEffmoto], c.cx + 25, c.cy - 2, 2, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 2, 33);

								}
							}
						} else if (c.arrItemMounts[4].template.id == 524) {
							if (c.arrItemMounts[4].sys < 2) {
								if (c.statusMe == 1 || c.statusMe == 6) {
									yMH = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										yMH = GameCanvas.frameCount % 6 > 3 ? 1 : 0;
									}
								}
								if (c.statusMe == 3) {
									dx = -5 * c.cdir;
								}
								if (c.cdir == 1) {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2066, c.cx, c.cy + 2, 0, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2064) : (2065), c.cx, c.cy, 0, 33);
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);

								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2066, c.cx, c.cy + 2, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2064) : (2065), c.cx, c.cy, 2, 33);
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 2, 33);

								}
							} else if (c.arrItemMounts[4].sys >= 2 && c.arrItemMounts[4].sys < 4) {
								// tickEffmoto is shared with the effmoto counter above, so in this
								// branch it can step twice in one frame. It wraps here against
								// coatMount's length.
								int[] coatMount = c.effectFrames();
								if (coatMount != null) {
									if (advance) {
										c.tickEffmoto++;
										if (c.tickEffmoto >= coatMount.length) {
											c.tickEffmoto = 0;
										}
									}
								}
								if (c.statusMe == 1 || c.statusMe == 6) {
									yMH = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										yMH = GameCanvas.frameCount % 6 > 3 ? 1 : 0;
									}

								}
								if (c.statusMe == 3) {
									dx = -5 * c.cdir;
								}
								if (c.cdir == 1) {
									if (c.statusMe == 3) {

										SmallImage.drawSmallImageNew(g, 2070, c.cx, c.cy + 2, 0, 33);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);
								} else {
									// Status 3 also reaches the status-4 test below. It fails that
									// test and matches neither inner case, so only 2070 is drawn
									// for it.
									if (c.statusMe == 3) {

										SmallImage.drawSmallImageNew(g, 2070, c.cx, c.cy + 2, 2, 33);
									}
									if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 2, 33);

								}
							} else {
								// coatMount is indexed below with no null check, so effectFrames
								// returning null here ends the whole draw through the outer catch.
								int[] coatMount = c.effectFrames();
								if (coatMount != null) {
									if (advance) {
										c.tickEffmoto++;
										if (c.tickEffmoto >= coatMount.length) {
											c.tickEffmoto = 0;
										}
									}
								}
								if (c.statusMe == 1 || c.statusMe == 6) {
									yMH = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										yMH = GameCanvas.frameCount % 6 > 3 ? 1 : 0;
									}
								}
								if (c.statusMe == 3) {
									dx = -5 * c.cdir;
								}
								if (c.cdir == 1) {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2070, c.cx, c.cy + 2, 0, 33);
										// The effect is drawn twice, once ahead of the mount and
										// once behind it. The side offsets swap sign in the
										// left-facing branch.
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 13, c.cy - 17, 0, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 24, c.cy + 2, 0, 33);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 15, c.cy, 0, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 27, c.cy, 0, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 15, c.cy, 0, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 27, c.cy, 0, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 0, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 15, c.cy, 0, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 27, c.cy, 0, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);
								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2070, c.cx, c.cy + 2, 2, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 12, c.cy - 17, 2, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 25, c.cy + 3, 2, 33);
									}
									if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 15, c.cy, 2, 33);
										SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 27, c.cy, 2, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 15, c.cy, 2, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 27, c.cy, 2, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, yMH == 0 ? (2068) : (2069), c.cx, c.cy, 2, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx - 15, c.cy, 2, 33);
											SmallImage.drawSmallImageNew(g, coatMount[c.tickEffmoto], c.cx + 27, c.cy, 2, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 2, 33);

								}
							}
						}
					} else if (c.isJump) {
						// This tick steps on every call, not once per canvas frame, so drawing the
						// same Char twice in one frame moves it twice.
						int[] effFireWolf = c.fireWolfFrames();
						if (effFireWolf != null) {
							c.tickEffFireW++;
							if (c.tickEffFireW >= effFireWolf.length) {
								c.tickEffFireW = 0;
							}
						}
						// dyBody is kept on the Char and later indexes the four-entry arrays
						// below, so it must stay between 0 and 3. For status 1 or 6 it is 0 or 1,
						// and yM = -dyBody lowers the rider by that pixel.
						if (c.statusMe == 1 || c.statusMe == 6) {
							c.dyBody = GameCanvas.frameCount % 20 > 12 ? 1 : 0;
							yM = -c.dyBody;
						} else {
							if (c.statusMe == 2 || c.statusMe == 10) {
								// Status 2 or 10 steps through a 12-frame gallop. frameCount % 12
								// of 0 to 3 gives dyBody 0 and yM 0. 4 to 6 gives 1 and 2. 7 to 9
								// gives 2 and 4. 10 or 11 gives 3 and 2. Any other status keeps
								// the dyBody left from an earlier call.
								if (GameCanvas.frameCount % 12 <= 3) {
									c.dyBody = 0;
								} else if (GameCanvas.frameCount % 12 <= 6) {
									c.dyBody = 1;
									yM = 2;
								} else if (GameCanvas.frameCount % 12 <= 9) {
									c.dyBody = 2;
									yM = 4;
								} else {
									c.dyBody = 3;
									yM = 2;
								}
							}
						}
						// Each array is indexed by dyBody. The Z and X arrays give the y of the
						// 3×3 marker for right- and left-facing drawing.
						int[] mototanka = { 2050, 2053, 2049, 2052 };
						int[] mototankaSpear = { 2075, 2078, 2074, 2079 };
						int[] mototankaZ = { c.cy - 22, c.cy - 23, c.cy - 22, c.cy - 23 };
						int[] mototankaX = { c.cy - 22, c.cy - 23, c.cy - 22, c.cy - 22 };
						// dxx raises the rider 5 pixels during status 3. dx moves the rider 5
						// pixels against the facing in status 3, and 3 pixels in other statuses.
						if (c.statusMe == 3) {
							dx = -5 * c.cdir;
							dxx = 5;
						} else {
							dx = -3 * c.cdir;
							dxx = 0;
						}
						if (c.arrItemMounts[4].template.id == 523) {
							if (c.cdir == 1) {
								// The weapon is drawn before the mount so the mount covers it. It
								// is lifted 10 pixels compared with the unmounted pose.
								SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.images[Char.CharInfo[c.cf][3][0]].dx,
										c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
								if (c.statusMe == 3) {
									SmallImage.drawSmallImageNew(g, 2051, c.cx, c.cy, 0, 33);
								} else if (c.statusMe == 4) {
									SmallImage.drawSmallImageNew(g, 2052, c.cx, c.cy, 0, 33);
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										SmallImage.drawSmallImageNew(g, mototanka[c.dyBody], c.cx, c.cy - yM, 0, 33);
									} else if (c.statusMe == 1 || c.statusMe == 6) {
										SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2047) : (2048), c.cx, c.cy, 0, 33);
									}
								}
								SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
										c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
										17);
								SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
										c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);

							} else {
								SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.images[Char.CharInfo[c.cf][3][0]].dx,
										c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
										24);
								if (c.statusMe == 3) {
									SmallImage.drawSmallImageNew(g, 2051, c.cx, c.cy, 2, 33);
								} else if (c.statusMe == 4) {
									SmallImage.drawSmallImageNew(g, 2052, c.cx, c.cy, 2, 33);
								} else {
									if (c.statusMe == 2 || c.statusMe == 10) {
										SmallImage.drawSmallImageNew(g, mototanka[c.dyBody], c.cx, c.cy - yM, 2, 33);
									} else if (c.statusMe == 1 || c.statusMe == 6) {
										SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2047) : (2048), c.cx, c.cy, 2, 33);
									}
								}
								SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
										c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
										17);
								SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
										c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 2, 33);
							}

						} else if (c.arrItemMounts[4].template.id == 443) {
							// Mount 443 at sys 3 and above uses the spear image set plus the gd
							// marker. Lower levels use idWolfW, indexed by dyBody the same way.
							if (c.arrItemMounts[4].sys >= 3) {
								if (c.cdir == 1) {
									SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.images[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2077, c.cx, c.cy, 0, 33);
										// The marker is a 3×3 cell from GameScr.imgMat, chosen by row
										// c.gd * 3. For example, gd 2 reads the cell at y 6.
										g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 30, 0);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 2076, c.cx, c.cy, 0, 33);
										g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 19, 0);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, mototankaSpear[c.dyBody], c.cx, c.cy - yM, 0, 33);
											g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx + 21, mototankaZ[c.dyBody], 0);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2073) : (2072), c.cx, c.cy, 0, 33);
											g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 19, 0);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);
								} else {
									SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.images[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
											24);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2077, c.cx, c.cy, 2, 33);
										g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx - 23, c.cy - 30, 0);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 2076, c.cx, c.cy, 2, 33);
										g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx - 24, c.cy - 20, 0);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, mototankaSpear[c.dyBody], c.cx, c.cy - yM, 2, 33);
											g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx - 24, mototankaX[c.dyBody], 0);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2073) : (2072), c.cx, c.cy, 2, 33);
											g.drawRegion(GameScr.imgMat, 0, c.gd * 3, 3, 3, 0, c.cx - 24, c.cy - 20, 0);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 2, 33);
								}
							} else {
								if (c.cdir == 1) {
									SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.images[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 1716, c.cx, c.cy, 0, 33);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 1717, c.cx, c.cy, 0, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, c.idWolfW[c.dyBody], c.cx, c.cy - yM, 0, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (1712) : (1713), c.cx, c.cy, 0, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);

								} else {
									SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.images[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
											24);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 1716, c.cx, c.cy, 2, 33);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 1717, c.cx, c.cy, 2, 33);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, c.idWolfW[c.dyBody], c.cx, c.cy - yM, 2, 33);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (1712) : (1713), c.cx, c.cy, 2, 33);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.images[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 2, 33);
								}
							}

						}
					} else {
						// Unmounted layering runs from back to front: the falling mount, coat,
						// weapon, leg, glove aura, head, body, then the front auras. Reordering
						// these calls changes what covers what.
						if (c.cdir == 1) {
							// The autoFall mount is drawn at the last position, not the current
							// one.
							if (c.autoFall && !c.fallAttack && !c.isJump) {
								if (c.arrItemMounts[4].template.id == 485) {
									if (c.arrItemMounts[4].sys <= 1) {
										SmallImage.drawSmallImageNew(g, 1800, c.lcx, c.lcy, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, 2063, c.lcx, c.lcy, 2, 33);
									}
								} else if (c.arrItemMounts[4].template.id == 524) {
									if (c.arrItemMounts[4].sys <= 1) {
										SmallImage.drawSmallImageNew(g, 2067, c.lcx, c.lcy, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, 2071, c.lcx, c.lcy, 2, 33);
									}
								}
							}
							// On the right-facing coat the x offset follows the frame: tickCoat 0
							// is -14, 1 is -22, 2 is -25, and later frames are -22. The
							// left-facing coat always uses -7.
							if (coatFrames != null) {
								if (c.tickCoat == 0) {
									SmallImage.drawSmallImageNew(g, coatFrames[c.tickCoat], c.cx - 14, c.cy - 18, 0, 20);
								} else if (c.tickCoat == 1) {
									SmallImage.drawSmallImageNew(g, coatFrames[c.tickCoat], c.cx - 22, c.cy - 18, 0, 20);
								} else if (c.tickCoat == 2) {
									SmallImage.drawSmallImageNew(g, coatFrames[c.tickCoat], c.cx - 25, c.cy - 18, 0, 20);
								} else {
									SmallImage.drawSmallImageNew(g, coatFrames[c.tickCoat], c.cx - 22, c.cy - 18, 0, 20);
								}
							}
							// Right-facing parts add the CharInfo and frame x offsets. The
							// left-facing branch subtracts them and passes transform 2 with a
							// different anchor, so keep the two branches in step.
							SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.images[Char.CharInfo[c.cf][3][0]].dx,
									c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy, 0, 0);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 1, c.leg, Char.CharInfo[c.cf][1][0], pl.images[Char.CharInfo[c.cf][1][0]].id),
									c.cx + Char.CharInfo[c.cf][1][1] + pl.images[Char.CharInfo[c.cf][1][0]].dx,
									c.cy - Char.CharInfo[c.cf][1][2] + pl.images[Char.CharInfo[c.cf][1][0]].dy, 0, 0);

							// Outside status 2 the glove aura goes behind the head and body. In
							// status 2 the directional aura is drawn after the body instead.
							if (c.statusMe != 2) {
								drawGloveAura(c, g, c.cx + 7, c.cy - 2);
							}
							SmallImage.drawSmallImageNew(g, ph.images[Char.CharInfo[c.cf][0][0]].id, c.cx + Char.CharInfo[c.cf][0][1] + ph.images[Char.CharInfo[c.cf][0][0]].dx,
									c.cy - Char.CharInfo[c.cf][0][2] + ph.images[Char.CharInfo[c.cf][0][0]].dy, 0, 0);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 2, c.body, Char.CharInfo[c.cf][2][0], pb.images[Char.CharInfo[c.cf][2][0]].id),
									c.cx + Char.CharInfo[c.cf][2][1] + pb.images[Char.CharInfo[c.cf][2][0]].dx,
									c.cy - Char.CharInfo[c.cf][2][2] + pb.images[Char.CharInfo[c.cf][2][0]].dy, 0, 0);

							if (c.statusMe == 2) {
								drawGloveAuraDirectional(c, g, c.cx - 14, c.cy - 2);
								drawGloveAuraTrail(c, g, c.cx + 7, c.cy - 1);
							} else {
								drawGloveAura(c, g, c.cx - 7, c.cy - 2);
								drawGloveAuraTrail(c, g, c.cx + 11, c.cy - 2);
							}
						} else {
							if (c.autoFall && !c.fallAttack && !c.isJump) {
								if (c.arrItemMounts[4].template.id == 485) {
									if (c.arrItemMounts[4].sys <= 0) {
										SmallImage.drawSmallImageNew(g, 1800, c.lcx, c.lcy, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, 2063, c.lcx, c.lcy, 2, 33);
									}
								} else if (c.arrItemMounts[4].template.id == 524) {
									if (c.arrItemMounts[4].sys <= 0) {
										SmallImage.drawSmallImageNew(g, 2067, c.lcx, c.lcy, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, 2071, c.lcx, c.lcy, 2, 33);
									}
								}
							}
							if (coatFrames != null) {
								SmallImage.drawSmallImageNew(g, coatFrames[c.tickCoat], c.cx - 7, c.cy - 18, 2, 20);
							}
							SmallImage.drawSmallImageNew(g, pw.images[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.images[Char.CharInfo[c.cf][3][0]].dx,
									c.cy - Char.CharInfo[c.cf][3][2] + pw.images[Char.CharInfo[c.cf][3][0]].dy, 2, 24);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 1, c.leg, Char.CharInfo[c.cf][1][0], pl.images[Char.CharInfo[c.cf][1][0]].id),
									c.cx - Char.CharInfo[c.cf][1][1] - pl.images[Char.CharInfo[c.cf][1][0]].dx,
									c.cy - Char.CharInfo[c.cf][1][2] + pl.images[Char.CharInfo[c.cf][1][0]].dy, 2, 24);

							if (c.statusMe != 2) {
								drawGloveAura(c, g, c.cx - 7, c.cy - 2);
							}
							SmallImage.drawSmallImageNew(g, ph.images[Char.CharInfo[c.cf][0][0]].id, c.cx - Char.CharInfo[c.cf][0][1] - ph.images[Char.CharInfo[c.cf][0][0]].dx,
									c.cy - Char.CharInfo[c.cf][0][2] + ph.images[Char.CharInfo[c.cf][0][0]].dy, 2,
									24);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 2, c.body, Char.CharInfo[c.cf][2][0], pb.images[Char.CharInfo[c.cf][2][0]].id),
									c.cx - Char.CharInfo[c.cf][2][1] - pb.images[Char.CharInfo[c.cf][2][0]].dx,
									c.cy - Char.CharInfo[c.cf][2][2] + pb.images[Char.CharInfo[c.cf][2][0]].dy, 2,
									24);

							if (c.statusMe == 2) {
								drawGloveAuraDirectional(c, g, c.cx + 14, c.cy - 2);
								drawGloveAuraTrail(c, g, c.cx - 3, c.cy - 2);
							} else {
								drawGloveAura(c, g, c.cx + 5, c.cy - 2);
								drawGloveAuraTrail(c, g, c.cx - 7, c.cy - 2);
							}
						}

					}
				}
			}
			// The lock-move marker is drawn last, above every other layer, in each branch that
			// reaches here, including status 14 and invisible.
			if (!c.isLockMove)
				return;
			else {
				SmallImage.drawSmallImageNew(g, 290, c.cx, c.cy, 0, 33);
			}
		} catch (Exception e) {
			return;
		}
	}

    // Picks the body image for a character from its body type, its status and its mount item,
    // and sets the head and body offsets to match.
    static int bodyImageId(Char character) {
        // Both offsets start at zero on every call, so a mount id that matches none of the four
        // checked ids leaves them at 0 rather than at whatever an earlier call set. Every path
        // then assigns at most one pair and returns.
        character.dyHead = 0;
        character.dxBody = 0;
        // statusMe is tested before isMoto, so a status of 3 uses this table whether or not isMoto
        // is set. This table holds the same values as the isMoto table below, so a change to one
        // has to be copied into the other or the two will draw the same character differently.
        if (character.statusMe == 3) {
            // Each case sets the offsets from the mount and then returns the body image id. The
            // default case catches every body value not listed, so the method always returns.
            switch (character.body) {
                case 1:
                    // arrItemMounts[4] and its template are read in every branch before any
                    // return. The array must hold at least five entries and neither that element
                    // nor its template may be null, or the method throws before it returns an
                    // image. Only the template id is compared.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    // This case and the default case pass the same arguments to
                    // GarmentAssets.imageId, so they differ only in the offsets they set. For
                    // example, mount 485 gives dyHead -1 here but 0 in the default case.
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
                case 3:
                    // In this table ids 443 and 523 set the same pair within each case. For body 3
                    // both give dyHead 4 and dxBody -4. Editing one id without the other makes the
                    // two drift apart.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 45);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 73);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 101);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    // Some bodies return a fixed id instead of calling GarmentAssets.imageId, so
                    // nothing else about the character affects their image. This table uses 137
                    // for body 10.
                    return 137;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 365);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 391);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 417);
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    // Worked example: with statusMe 3, body 29 and mount 524, the result is dyHead
                    // -11, dxBody -6 and imageId(character, 2, 29, 9, 472).
                    return GarmentAssets.imageId(character, 2, character.body, 9, 472);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 506);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    // Body 34 returns a fixed id here, but body 36 just below still goes through
                    // GarmentAssets.imageId.
                    return 531;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 559);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 798);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 970);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -12;
                        character.dxBody = -7;
                    }
                    return 1142;
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1348);
                // Body 154 has the largest upward head shift in this table, dyHead -15 with mount
                // 524. It is also the only case in this table whose image call passes 14 where the
                // others pass 9.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -8;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -15;
                        character.dxBody = -3;
                    }
                    // The fourth argument is 14 here and 9 in every other delegating case of this
                    // table.
                    return GarmentAssets.imageId(character, 2, character.body, 14, 1487);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1507);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1812;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1838;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1959;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1987;
                // Bodies 186 and 189 share every offset in this table but return different fixed
                // ids, 2117 and 2144.
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2117;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2144;
                // Bodies 197, 199 and 206 share the same four offset pairs and differ only in the
                // fixed id they return: 2342, 2373 and 2459.
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2342;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2373;
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2459;
                // Any body value without its own case lands here, including values the tables were
                // never written for. Such a body gets the offsets below and the same image call as
                // body 1.
                default:
                    // The default offsets are 3/-3 for mounts 443 and 523, 0/-4 for 485 and -7/-6
                    // for 524. A mount id outside these four keeps 0/0.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
            }
        } else if (!character.isMoto) {
            // This path is taken only when statusMe is not 3 and isMoto is false. Its offsets are
            // mostly smaller than in the other two tables, and its delegating cases pass 5 where
            // the other tables pass 9.
            switch (character.body) {
                case 1:
                    // Ids 443 and 523 again set identical pairs within each case of this table.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        // For body 1 mount 485 leaves both offsets at 0. The result is the same as
                        // having a mount id that is not checked at all.
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 9);
                case 3:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -3;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 41);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 70);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 97);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 133;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 369);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 395);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 421);
                // Worked example: with statusMe not 3, isMoto false, body 29 and mount 524, the
                // result is dyHead -6, dxBody -2 and imageId(character, 2, 29, 5, 468).
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 468);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 502);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    // Here body 34 returns 540, while the other two tables return 531 for the same
                    // body. Fixed ids are not shared across tables.
                    return 540;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 555);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 794);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 966);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return 1139;
                // Body 141 is the only case in this table whose image call passes 4 instead of 5.
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -1;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 4, 1343);
                // Mount 485 shifts the body right for body 154 (dxBody 1), and body 156 below does
                // the same with dxBody 2. Every other entry in the other two tables has dxBody of
                // 0 or below.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -3;
                        character.dxBody = -1;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 1479);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 1502);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1808;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1834;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1955;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1983;
                // Bodies 186 and 189 set the same offsets in this table and both return 2135.
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -2;
                    }
                    return 2135;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -2;
                    }
                    return 2135;
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -1;
                    }
                    return 2337;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -1;
                    }
                    return 2363;
                // Body 206 differs from 197 and 199 only for mount 524, with dyHead -9 instead of
                // -5, and in its returned id.
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -1;
                    }
                    return 2456;
                // This fallback uses the same offsets and image call as body 1 in this table. An
                // unlisted body therefore draws like body 1 here, not like the status-3 fallback.
                default:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 9);
            }
        } else {
            // This path runs when statusMe is not 3 and isMoto is true. Every case here repeats
            // the status-3 table value for value, including the fixed ids.
            switch (character.body) {
                case 1:
                    // As in the status-3 table, body 1 here is the only case that assigns both
                    // offsets twice inside a single mount branch.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
                case 3:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 45);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 73);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 101);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return 137;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 365);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 391);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 417);
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    // Worked example: with isMoto true, statusMe not 3, body 29 and mount 485, the
                    // result is dyHead -3, dxBody -3 and imageId(character, 2, 29, 9, 472).
                    return GarmentAssets.imageId(character, 2, character.body, 9, 472);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 506);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 531;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 559);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 798);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 970);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -12;
                        character.dxBody = -7;
                    }
                    return 1142;
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1348);
                // Body 154 again passes 14 to the image call and takes the largest head shift,
                // dyHead -15 for mount 524. This matches the status-3 table.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -8;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -15;
                        character.dxBody = -3;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 14, 1487);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1507);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1812;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1838;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1959;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1987;
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2117;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2144;
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2342;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2373;
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2459;
                // Unlisted bodies fall back to the same offsets and image call as the status-3
                // fallback: 3/-3, 0/-4 and -7/-6 for the checked mounts, and 0/0 otherwise.
                default:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
            }
        }
    }

	/**
	 * Returns the head image id for c.head and, as a side effect, writes c.dxHead and
	 * c.heightCharName. The id depends only on the head: each head maps to the same id in all
	 * three tables below, and state and mount change only the two offsets. A head with no case of
	 * its own falls to default and gets id 33; this includes gaps such as 32 to 110, negatives and
	 * anything above 214. c.arrItemMounts needs at least five entries, and element 4 and its
	 * template must not be null, since every path reads element 4. The results stay small.
	 * heightCharName runs from 3 down to -12, which head 162 with mount 524 reaches in every
	 * table. dxHead runs from -6 up to 1.
	 */
	static int headImageId(Char c) {
		int idImage = 0;
		c.dxHead = 0;
		c.heightCharName = 0;

		// statusMe 3 is tested before isMoto, so a character in that state uses this table whether
		// or not isMoto is set. This table matches the isMoto table at the end for every head and
		// mount except head 2. Here head 2 gets height 0 and dxHead -3 instead of 2 and -5. An
		// edit to one head here usually has to be repeated there.
		if (c.statusMe == 3) {
			switch (c.head) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 29:
			case 30:
			case 31:

			case 111:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 154:
			case 155:
			case 156:
			case 157:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			// The labels above share the default block, and heads listed nowhere land here too.
			// The position of the default label does not affect matching. Java rejects a duplicate
			// case label, so giving a listed head its own offsets means removing it from this list
			// first.
			default:
				// The base values are assigned, not added, so the result never depends on what an
				// earlier call left in the fields. The mount step below then adjusts them from
				// these values.
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				// Element 4 of arrItemMounts selects a fixed adjustment applied on top of the
				// head's base values. Ids 443 and 523 keep the base values, which is also the
				// result for any id other than 485 and 524. With the default head, 485 gives
				// height 0 and dxHead -4, and 524 gives height -5 and dxHead -6. The block is
				// copied into every case of this switch and of the isMoto switch, so an edit to it
				// has to reach each copy.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {
				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			// Head 2 shares image 33 with the default but has its own offsets here, 0 and -3
			// against 2 and -5.
			case 2:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 127:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 160:
				c.heightCharName = 2;
				c.dxHead = -2;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -5;
				c.dxHead = -3;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -4;
				c.dxHead = -3;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = 0;
				c.dxHead = -5;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 213:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			}
		} else if (!c.isMoto) {
			// Used when statusMe is not 3 and isMoto is false. Most heads with their own case here
			// have a height 2 lower and a dxHead 2 higher than in the statusMe 3 table; head 23,
			// for example, goes from 1 and -4 to -1 and -2. The exceptions are the default block
			// (height 3 lower, dxHead 2 higher) and head 2 (height 1 lower, same dxHead). Heads
			// 125, 126 and 213 are also exceptions: their height is unchanged, and their dxHead is
			// higher by 1, 2 and 2.
			switch (c.head) {
			case 0:
			case 1:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 30:
			case 128:
			case 141:
			case 143:
			case 154:
			case 156:
			case 164:
			case 165:
			case 166:
			case 167:
			case 171:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			// This list names fewer heads than the other two tables. Heads left out of it, such as
			// 3 to 8 or 114 to 123, still reach this block through default and get the same
			// values.
			default:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 33;
				// The mount step in this table differs from the other two. Mount 485 leaves the
				// height alone and only adds 1 to dxHead, and mount 524 lowers the height by 5
				// rather than 7. With the default head this gives -1 and -2 for 485 and -6 and -4
				// for 524. The same block is repeated in every case of this switch, so a change
				// has to be made in each of them.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 2:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 1;
				c.dxHead = -2;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -3;
				c.dxHead = -1;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 127:
				// Head 127 has a height 2 lower here than in the statusMe 3 table. Head 126, which
				// uses the same offsets there, keeps its height here.
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 1;
				c.dxHead = -2;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = -1;
				c.dxHead = -1;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -4;
				c.dxHead = -1;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 160:
				// -0 is plain int zero, so head 160 starts from 0 and 0 here. With mount 485 that
				// becomes 0 and 1, and with mount 524 it becomes -5 and -1.
				c.heightCharName = -0;
				c.dxHead = -0;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -7;
				c.dxHead = -1;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -5;
				c.dxHead = 0;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -6;
				c.dxHead = -1;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -3;
				c.dxHead = -1;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -4;
				// -0 is int zero, so head 212 starts at dxHead 0 in this table.
				c.dxHead = -0;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 213:
				// Head 213 keeps height 0 here instead of dropping by 2 like most heads in this
				// table.
				c.heightCharName = 0;
				c.dxHead = -1;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = -1;
				c.dxHead = -1;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			}
		} else {
			// Used when statusMe is not 3 and isMoto is true. Head for head, including the mount
			// step, this repeats the statusMe 3 table, except that head 2 takes the default's 2
			// and -5.
			switch (c.head) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 29:
			case 30:
			case 31:

			case 111:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 154:
			case 155:
			case 156:
			case 157:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			default:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				// This is the same adjustment as in the statusMe 3 table. Mount 485 takes 2 from
				// the height and adds 1 to dxHead, and mount 524 takes 7 from the height and
				// subtracts 1.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {
				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			// In this table head 2 has the same values and image as the default block. The
			// statusMe 3 table is the only place where head 2 differs from the default.
			case 2:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 127:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 160:
				c.heightCharName = 2;
				c.dxHead = -2;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -5;
				c.dxHead = -3;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -4;
				c.dxHead = -3;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = 0;
				c.dxHead = -5;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 213:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			}
		}
		// The initial 0 is never returned, because each of the three switches has a default that
		// sets idImage.
		return idImage;
	}

    /**
     * Returns the aura frame-id set for the character's glove, or null when the
     * character's status shows no aura or no matching glove is worn. Each set is
     * {sustain frame 0..3, trail frame}.
     */
    static int[] gloveAuraFrames(Char c) {
        // Any other status returns null before equipment is looked at.
        if (c.statusMe != 6 && c.statusMe != 1 && c.statusMe != 2 && c.statusMe != 10 && c.statusMe != 11) {
            return null;
        }
        int[] frames = null;
        // The local character reads the equipped item in body slot 13, while other characters use
        // the glove id, where -1 means none.
        if (c.me) {
            if (c.arrItemBody[13] == null) {
                return null;
            }
            if (c.arrItemBody[13].template.id == 425) {
                frames = new int[] { 1687, 1688, 1689, 1690, 1691 };
            } else if (c.arrItemBody[13].template.id == 426) {
                frames = new int[] { 1682, 1683, 1684, 1685, 1686 };
            } else if (c.arrItemBody[13].template.id == 427) {
                frames = new int[] { 1677, 1678, 1679, 1680, 1681 };
            }
        } else {
            if (c.glove == -1) {
                return null;
            }
            if (c.glove == 425) {
                frames = new int[] { 1687, 1688, 1689, 1690, 1691 };
            } else if (c.glove == 426) {
                frames = new int[] { 1682, 1683, 1684, 1685, 1686 };
            } else if (c.glove == 427) {
                frames = new int[] { 1677, 1678, 1679, 1680, 1681 };
            }
        }
        // This stays null when the glove id is not 425, 426 or 427, so callers draw nothing.
        return frames;
    }

    /**
     * Draws the glove aura, cycling through the four sustain frames by the game
     * tick; each frame has its own small position offset.
     */
    static void drawGloveAura(Char c, mGraphics g, int x, int y) {
        int[] frames;
        if ((frames = gloveAuraFrames(c)) == null) {
            return;
        }
        int flip = 33;
        int frame;
        // gameTick % 13 splits a 13-tick cycle: 10-12 gives frame 0, 7-9 frame 1, 4-6 frame 2, and
        // 0-3 frame 3, so frame 3 is held for one tick longer.
        if (GameCanvas.gameTick % 13 > 9) {
            frame = 0;
        } else if (GameCanvas.gameTick % 13 > 6) {
            frame = 1;
            y += 2;
        } else if (GameCanvas.gameTick % 13 > 3) {
            frame = 2;
            x -= 2;
            y++;
        } else {
            frame = 3;
            x -= 2;
        }
        SmallImage.drawSmallImageNew(g, frames[frame], x, y, 0, flip);
    }

    /**
     * Variant of the glove aura whose transform and anchor depend on the
     * character's facing direction.
     */
    static void drawGloveAuraDirectional(Char c, mGraphics g, int x, int y) {
        int[] frames;
        if ((frames = gloveAuraFrames(c)) == null) {
            return;
        }
        // Only cdir 1 gets transform 6 and only -1 gets anchor 40, so any other value gets 5 and
        // 36.
        int trans = c.cdir == 1 ? 6 : 5;
        int flip = c.cdir == -1 ? 40 : 36;
        // This uses the same phase split as drawGloveAura but adds no per-frame offsets.
        if (GameCanvas.gameTick % 13 > 9) {
            SmallImage.drawSmallImageNew(g, frames[0], x, y, trans, flip);
        } else if (GameCanvas.gameTick % 13 > 6) {
            SmallImage.drawSmallImageNew(g, frames[1], x, y, trans, flip);
        } else if (GameCanvas.gameTick % 13 > 3) {
            SmallImage.drawSmallImageNew(g, frames[2], x, y, trans, flip);
        } else {
            SmallImage.drawSmallImageNew(g, frames[3], x, y, trans, flip);
        }
    }

    /**
     * Draws the trail frame of the glove aura, shifted 2 px to the left.
     */
    static void drawGloveAuraTrail(Char c, mGraphics g, int x, int y) {
        int[] frames;
        if ((frames = gloveAuraFrames(c)) == null) {
            return;
        }
        int y1 = y;
        int x1 = x - 2;
        SmallImage.drawSmallImageNew(g, frames[4], x1, y1, 0, 33);
    }
}
