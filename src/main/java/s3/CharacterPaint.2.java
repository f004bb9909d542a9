package s3;

/**
 * Draw helper for a character's body; it has no state of its own and works only through the Char
 * passed in.
 */
public final class CharacterPaint {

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
			if (ph.frames == null || ph.frames.length < 8) {
				ph = Char.defaultPart(c.cgender);
			} else {
				// Every frame must be non-null and its image ready (the boolean overload of
				// drawSmallImageNew). One failing frame swaps the whole head for the default, so a
				// head is never drawn from a mix of frames.
				for (int i = 0; i < ph.frames.length; i++) {
					if (ph.frames[i] == null || !SmallImage.drawSmallImageNew(ph.frames[i].id)) {
						ph = Char.defaultPart(c.cgender);
						break;
					}
				}
			}
			// coatFrames is requested only when the current head frame id is above 4. Otherwise it
			// stays null, and the coat is neither ticked nor drawn below.
			int id = ph.frames[Char.CharInfo[c.cf][0][0]].id;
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);

								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 1711, c.cx, c.cy + 2, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (1709) : (1710), c.cx, c.cy, 2, 33);
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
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
												c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
										SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
												c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);
									} else {
										// With isMoto set, the head and body move 3 pixels left
										// and 1 up. Only the right-facing branch applies this
										// offset.
										SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir - 3,
												c.cy - 1 - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0,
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 8 + yMH + c.dxBody, 0, 33);

								} else {
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2066, c.cx, c.cy + 2, 2, 33);
									} else {
										SmallImage.drawSmallImageNew(g, yMH == 0 ? (2064) : (2065), c.cx, c.cy, 2, 33);
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 0, 17);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 + yMH + c.dxHead, 2, 17);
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
								SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.frames[Char.CharInfo[c.cf][3][0]].dx,
										c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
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
										c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
										17);
								SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
										c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);

							} else {
								SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.frames[Char.CharInfo[c.cf][3][0]].dx,
										c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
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
										c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
										17);
								SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
										c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 2, 33);
							}

						} else if (c.arrItemMounts[4].template.id == 443) {
							// Mount 443 at sys 3 and above uses the spear image set plus the gd
							// marker. Lower levels use idWolfW, indexed by dyBody the same way.
							if (c.arrItemMounts[4].sys >= 3) {
								if (c.cdir == 1) {
									SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.frames[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2077, c.cx, c.cy, 0, 33);
										// The marker is a 3×3 cell from GameScr.dt, chosen by row
										// c.gd * 3. For example, gd 2 reads the cell at y 6.
										g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 30, 0);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 2076, c.cx, c.cy, 0, 33);
										g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 19, 0);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, mototankaSpear[c.dyBody], c.cx, c.cy - yM, 0, 33);
											g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx + 21, mototankaZ[c.dyBody], 0);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2073) : (2072), c.cx, c.cy, 0, 33);
											g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx + 21, c.cy - 19, 0);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);
								} else {
									SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.frames[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
											24);
									if (c.statusMe == 3) {
										SmallImage.drawSmallImageNew(g, 2077, c.cx, c.cy, 2, 33);
										g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx - 23, c.cy - 30, 0);
									} else if (c.statusMe == 4) {
										SmallImage.drawSmallImageNew(g, 2076, c.cx, c.cy, 2, 33);
										g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx - 24, c.cy - 20, 0);
									} else {
										if (c.statusMe == 2 || c.statusMe == 10) {
											SmallImage.drawSmallImageNew(g, mototankaSpear[c.dyBody], c.cx, c.cy - yM, 2, 33);
											g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx - 24, mototankaX[c.dyBody], 0);
										} else if (c.statusMe == 1 || c.statusMe == 6) {
											SmallImage.drawSmallImageNew(g, c.dyBody == 0 ? (2073) : (2072), c.cx, c.cy, 2, 33);
											g.drawRegion(GameScr.dt, 0, c.gd * 3, 3, 3, 0, c.cx - 24, c.cy - 20, 0);
										}
									}
									SmallImage.drawSmallImageNew(g, headImageId(c), c.cx + dx + c.heightCharName * c.cdir,
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 2, 33);
								}
							} else {
								if (c.cdir == 1) {
									SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.frames[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 0, 0);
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 0,
											17);
									SmallImage.drawSmallImageNew(g, bodyImageId(c), c.cx + dx + c.dyHead * c.cdir,
											c.cy - SmallImage.imageHeight(c.bodyFrame()) - 9 - dxx - yM + c.dxBody, 0, 33);

								} else {
									SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.frames[Char.CharInfo[c.cf][3][0]].dx,
											c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy - 10, 2,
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
											c.cy - Char.CharInfo[0][0][2] + ph.frames[Char.CharInfo[0][0][0]].dy - 12 - dxx - yM + c.dxHead, 2,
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
							SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx + Char.CharInfo[c.cf][3][1] + pw.frames[Char.CharInfo[c.cf][3][0]].dx,
									c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy, 0, 0);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 1, c.leg, Char.CharInfo[c.cf][1][0], pl.frames[Char.CharInfo[c.cf][1][0]].id),
									c.cx + Char.CharInfo[c.cf][1][1] + pl.frames[Char.CharInfo[c.cf][1][0]].dx,
									c.cy - Char.CharInfo[c.cf][1][2] + pl.frames[Char.CharInfo[c.cf][1][0]].dy, 0, 0);

							// Outside status 2 the glove aura goes behind the head and body. In
							// status 2 the directional aura is drawn after the body instead.
							if (c.statusMe != 2) {
								drawGloveAura(c, g, c.cx + 7, c.cy - 2);
							}
							SmallImage.drawSmallImageNew(g, ph.frames[Char.CharInfo[c.cf][0][0]].id, c.cx + Char.CharInfo[c.cf][0][1] + ph.frames[Char.CharInfo[c.cf][0][0]].dx,
									c.cy - Char.CharInfo[c.cf][0][2] + ph.frames[Char.CharInfo[c.cf][0][0]].dy, 0, 0);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 2, c.body, Char.CharInfo[c.cf][2][0], pb.frames[Char.CharInfo[c.cf][2][0]].id),
									c.cx + Char.CharInfo[c.cf][2][1] + pb.frames[Char.CharInfo[c.cf][2][0]].dx,
									c.cy - Char.CharInfo[c.cf][2][2] + pb.frames[Char.CharInfo[c.cf][2][0]].dy, 0, 0);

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
							SmallImage.drawSmallImageNew(g, pw.frames[Char.CharInfo[c.cf][3][0]].id, c.cx - Char.CharInfo[c.cf][3][1] - pw.frames[Char.CharInfo[c.cf][3][0]].dx,
									c.cy - Char.CharInfo[c.cf][3][2] + pw.frames[Char.CharInfo[c.cf][3][0]].dy, 2, 24);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 1, c.leg, Char.CharInfo[c.cf][1][0], pl.frames[Char.CharInfo[c.cf][1][0]].id),
									c.cx - Char.CharInfo[c.cf][1][1] - pl.frames[Char.CharInfo[c.cf][1][0]].dx,
									c.cy - Char.CharInfo[c.cf][1][2] + pl.frames[Char.CharInfo[c.cf][1][0]].dy, 2, 24);

							if (c.statusMe != 2) {
								drawGloveAura(c, g, c.cx - 7, c.cy - 2);
							}
							SmallImage.drawSmallImageNew(g, ph.frames[Char.CharInfo[c.cf][0][0]].id, c.cx - Char.CharInfo[c.cf][0][1] - ph.frames[Char.CharInfo[c.cf][0][0]].dx,
									c.cy - Char.CharInfo[c.cf][0][2] + ph.frames[Char.CharInfo[c.cf][0][0]].dy, 2,
									24);
							SmallImage.drawSmallImageNew(g,
									GarmentAssets.imageId(c, 2, c.body, Char.CharInfo[c.cf][2][0], pb.frames[Char.CharInfo[c.cf][2][0]].id),
									c.cx - Char.CharInfo[c.cf][2][1] - pb.frames[Char.CharInfo[c.cf][2][0]].dx,
									c.cy - Char.CharInfo[c.cf][2][2] + pb.frames[Char.CharInfo[c.cf][2][0]].dy, 2,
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

}
