/*
 * Npc is a Char that draws and animates a world NPC from an NpcTemplate taken from the shared
 * static arrNpcTemplate table. update picks a task-marker effect (charEffects 57 or 62) when the
 * player's current task points at this NPC, then hands off to Char.update. paint uses one of three
 * layouts: a single fixed image for a few template ids, a title-and-name layout for template 54,
 * or a head, leg and body composite mirrored by direction, followed by the task effect and the
 * name. The marker, once set, stays until clearEffTask resets it on every NPC in GameScr.vSet.
 */
package s3;

public final class Npc extends Char {
	public NpcTemplate template;

	// [SỨ GIẢ PHONG THẦN] - nhãn danh hiệu vẽ phía trên NPC 54
	private static final String HERALD_TITLE_NAME = "[Sứ Giả Phong Thần]";

	public static NpcTemplate[] arrNpcTemplate;

	public Npc(int status, int x, int y, int templateId) {
		this.cx = x;
		this.cy = y;
		this.statusMe = status;

		// The table is used only when it is loaded and the id is in range, otherwise a placeholder
		// template is built. For example, id 54 with a null table gets the name "Sứ Giả Danh
		// Hiệu", and any other id gets an empty name, so paint always has a string to draw.
		if (arrNpcTemplate != null && templateId >= 0 && templateId < arrNpcTemplate.length) {
			this.template = arrNpcTemplate[templateId];
		} else {
			this.template = new NpcTemplate();
			this.template.npcTemplateId = templateId;
			if (templateId == 54) {
				this.template.name = "Sứ Giả Danh Hiệu";
			} else {
				this.template.name = "";
			}
		}

		// [SỨ GIẢ PHONG THẦN] - kích thước khung dùng khi vẽ tên
		if (template != null && template.npcTemplateId == 54) {
			// Only template 54 gets a fixed ch and cw here, and paint uses ch to place the title
			// and the name above the sprite.
			this.ch = 38;
			this.cw = 28;
		}
	}

	/**
	 * Every element of GameScr.vSet is cast to Npc. Setting the index to -1 makes paint's
	 * indexEffTask >= 0 check skip the marker.
	 */
	public static void clearEffTask() {
		int i = 0;
		for (; i < GameScr.vSet.size(); i++) {
			Npc npc = ((Npc) GameScr.vSet.elementAt(i));
			npc.effTask = null;
			npc.indexEffTask = -1;
			npc.dropPendingTaskAnim();
		}
	}

	@Override
	public final void update() {
		if (template == null) {
			super.update();
			return;
		}

		// Index 62 is read below, so a new marker is chosen only when charEffects has at least 63
		// entries. Once effTask is set, this choice is skipped until clearEffTask clears it.
		if (effTask != null || (GameAssets.charEffects != null && GameAssets.charEffects.length > 62)) {
			if (effTask == null) {

				// The table is indexed by classId and gives the template id matched for that
				// class. Index 0 is never read because classId > 0 is required. For example,
				// classId 3 gives 10, so an NPC with template 10 is marked while ctaskId is 9 or
				// 10.
				byte[] loadId = new byte[] { -1, 9, 9, 10, 10, 11, 11 };

				if (Char.getMyChar().ctaskId >= 9 && Char.getMyChar().ctaskId <= 10
						&& Char.getMyChar().nClass.classId > 0
						&& loadId[Char.getMyChar().nClass.classId] == template.npcTemplateId) {

					// With no task in progress the marker is 57. On the last sub-step (index + 1
					// == subNames.length, e.g. index 2 of 3 names) it is 62. Any other sub-step
					// gets no marker in this branch.
					if (Char.getMyChar().taskMaint == null) {
						effTask = GameAssets.charEffects[57];
						indexEffTask = 0;
						dropPendingTaskAnim();
					} else if (Char.getMyChar().taskMaint != null
							&& Char.getMyChar().taskMaint.index + 1 == Char.getMyChar().taskMaint.subNames.length) {

						effTask = GameAssets.charEffects[62];
						indexEffTask = 0;
						dropPendingTaskAnim();
					}

				} else {
					// The same choice is made against the NPC id that GameScr reports for the
					// task, except that an in-progress step that is not the last also gets 57.
					byte id = (byte) GameScr.gI().taskNpcTemplateId();
					if (Char.getMyChar().taskMaint == null && id == template.npcTemplateId) {

						effTask = GameAssets.charEffects[57];
						indexEffTask = 0;
						dropPendingTaskAnim();

					} else if (Char.getMyChar().taskMaint != null && id == template.npcTemplateId) {

						if (Char.getMyChar().taskMaint.index + 1 == Char.getMyChar().taskMaint.subNames.length) {
							effTask = GameAssets.charEffects[62];
						} else {
							effTask = GameAssets.charEffects[57];
						}
						indexEffTask = 0;
						dropPendingTaskAnim();
					}
				}
			}
			super.update();
		} else {
			super.update();
		}
	}

	@Override
	public final void paint(mGraphics g) {
		// Status 15 hides the NPC entirely, and a nonzero cTypePk hands painting to Char.
		if (isPaint() && statusMe != 15) {
			if (cTypePk != 0) {
				super.paint(g);
				return;
			}

			if (template != null) {
                // Templates 13, 31 and 27 draw one fixed image and return before the name and task
                // marker are drawn. Template 13 also prints TileMap.zoneID above its image.
                if (template.npcTemplateId == 13) {
                    if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                        SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
                    }
                    SmallImage.drawSmallImageNew(g, 1060, cx, cy, 0, 33);
                    mFont.tahoma_7_white.drawString(g, String.valueOf(TileMap.zoneID), cx, cy - 10 - 2 - mFont.tahoma_7.getHeight(), 2);
                    return;
                } else if (template.npcTemplateId == 31) {
                    if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                        SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
                    }
                    SmallImage.drawSmallImageNew(g, 1291, cx, cy, 0, 33);
                    return;
				} else if (template.npcTemplateId == 27) {
					if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
						SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
					}
					SmallImage.drawSmallImageNew(g, 1224, cx, cy, 0, 33);
					return;
				}

				// [SỨ GIẢ PHONG THẦN] - vẽ sprite NPC, biểu tượng và nhãn danh hiệu phía trên tên
				if (template != null && template.npcTemplateId == 54) {
					SmallImage.drawSmallImageNew(g, 1350, cx, cy, 0, 33);
					boolean focused = Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this);
					// The title rises 4 px further when focused and moves with the breathe offset.
					// With ch 38 and font height h, the unfocused title sits at cy - 38 - h - 16 +
					// offset.
					int titleY = cy - ch - mFont.tahoma_7.getHeight() - (focused ? 20 : 16)
							+ CharacterPaint.getBreatheOffset();
					int titleW = mFont.tahoma_7_yellow.getWidth(HERALD_TITLE_NAME) >> 1;
					// The icon sits left of the centred title, at half the title width plus 11 px
					// from cx, level with the middle of the title line.
					SmallImage.drawSmallImageNew(g, 1220, cx - titleW - 11,
							titleY + (mFont.tahoma_7.getHeight() >> 1), 0, 3);
					mFont.tahoma_7_yellow.drawStringOutlined(g, HERALD_TITLE_NAME, cx, titleY, 2, mFont.tahoma_7_grey);
					if (focused) {
						// Đang chọn: tên sát sprite kèm dấu chọn
						mFont.tahoma_7_yellow.drawStringOutlined(g, template.name, cx, cy - ch - mFont.tahoma_7.getHeight() - 7, 2,
								mFont.tahoma_7_grey);
						SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 2, 0, 33);
					} else {
						mFont.tahoma_7_yellow.drawStringOutlined(g, template.name, cx, cy - ch - 3 - mFont.tahoma_7.getHeight(), 2,
								mFont.tahoma_7_grey);
					}
					return;
				}

				// CharInfo[cf][k] holds, for frame cf and slot k (0 head, 1 leg, 2 body), the part
				// image index and then its x and y offsets.
				Part headPart = GameAssets.parts[template.headId];
				Part legPart = GameAssets.parts[template.legId];
				Part bodyPart = GameAssets.parts[template.bodyId];

				// cdir 1 adds the x offsets; the other direction subtracts them and draws with
				// transform 2 and anchor 24 to mirror the figure.
				if (cdir == 1) {
					SmallImage.drawSmallImageNew(g, headPart.images[Char.CharInfo[cf][0][0]].id,
							cx + Char.CharInfo[cf][0][1] + headPart.images[Char.CharInfo[cf][0][0]].dx,
							cy - Char.CharInfo[cf][0][2] + headPart.images[Char.CharInfo[cf][0][0]].dy, 0, 0);

					SmallImage.drawSmallImageNew(g, legPart.images[Char.CharInfo[cf][1][0]].id,
							cx + Char.CharInfo[cf][1][1] + legPart.images[Char.CharInfo[cf][1][0]].dx,
							cy - Char.CharInfo[cf][1][2] + legPart.images[Char.CharInfo[cf][1][0]].dy, 0, 0);

					SmallImage.drawSmallImageNew(g, bodyPart.images[Char.CharInfo[cf][2][0]].id,
							cx + Char.CharInfo[cf][2][1] + bodyPart.images[Char.CharInfo[cf][2][0]].dx,
							cy - Char.CharInfo[cf][2][2] + bodyPart.images[Char.CharInfo[cf][2][0]].dy, 0, 0);
				} else {
					SmallImage.drawSmallImageNew(g, headPart.images[Char.CharInfo[cf][0][0]].id,
							cx - Char.CharInfo[cf][0][1] - headPart.images[Char.CharInfo[cf][0][0]].dx,
							cy - Char.CharInfo[cf][0][2] + headPart.images[Char.CharInfo[cf][0][0]].dy,
							2, 24);

					SmallImage.drawSmallImageNew(g, legPart.images[Char.CharInfo[cf][1][0]].id,
							cx - Char.CharInfo[cf][1][1] - legPart.images[Char.CharInfo[cf][1][0]].dx,
							cy - Char.CharInfo[cf][1][2] + legPart.images[Char.CharInfo[cf][1][0]].dy,
							2, 24);

					SmallImage.drawSmallImageNew(g, bodyPart.images[Char.CharInfo[cf][2][0]].id,
							cx - Char.CharInfo[cf][2][1] - bodyPart.images[Char.CharInfo[cf][2][0]].dx,
							cy - Char.CharInfo[cf][2][2] + bodyPart.images[Char.CharInfo[cf][2][0]].dy,
							2, 24);
				}

				// After drawing the current effect frame, the wrap flag is set on every second
				// game tick.
				if (indexEffTask >= 0 && effTask != null && cTypePk == 0) {
					SmallImage.drawSmallImageNew(g, effTask.arrEfInfo[indexEffTask].idImg,
							cx + effTask.arrEfInfo[indexEffTask].dx,
							cy + effTask.arrEfInfo[indexEffTask].dy, 0, 3);
					if (GameCanvas.gameTick % 2 == 0) {
						pendIndexEffTaskWrap = true;
					}
				}

				// When focused, the name is drawn 4 px higher to make room for image 988 under it.
				if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
					mFont.tahoma_7_yellow.drawStringOutlined(g, template.name, cx, cy - ch - mFont.tahoma_7.getHeight() - 7, 2, mFont.tahoma_7_grey);
					SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 2, 0, 33);
				} else {
					mFont.tahoma_7_yellow.drawStringOutlined(g, template.name, cx, cy - ch - 3 - mFont.tahoma_7.getHeight(), 2, mFont.tahoma_7_grey);
				}
			}
		}
	}

	public static void initStatics() {
	}

	/**
	 * After this, new Npc instances fall back to placeholder templates.
	 */
	public static void releaseTemplates() {
		arrNpcTemplate = null;
	}

	static {
		// Runs once when the class is first loaded, before initStatics.
		Main.main(57);
		initStatics();
	}
}
