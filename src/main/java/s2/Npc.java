/*
 * Represents a non-player character on the map and decides how it is drawn. The constructor takes
 * its template from the shared `arrNpcTemplate` table, or builds a placeholder when the table is
 * missing or the id is out of range. Each `update` may pick a task-marker effect from
 * `GameAssets.charEffects`, using the player's current task and class. `paint` then draws the NPC
 * in one of three ways: a single image for a few template ids, a titled figure for id 54, or a
 * three-part figure mirrored by facing. After that come the marker and the name label.
 * `clearEffTask` resets every NPC's marker so the next update chooses it again.
 */
package s2;

public final class Npc extends Char {

	static {
		Main.main(57);
		initStatics();
	}

	public NpcTemplate template;

	/**
	 * Shared by every `Npc` and indexed by template id; while it is null, new NPCs get a
	 * placeholder template instead.
	 */
	public static NpcTemplate[] arrNpcTemplate;

	private static final String HERALD_TITLE_NAME = "[Sứ Giả Phong Thần]";

	public Npc(int statusMe, int x, int y, int templateId) {
		this.cx = x;
		this.cy = y;
		this.statusMe = statusMe;
		// Only a valid index into a loaded table is used. Any other id keeps its number on a new
		// template, with an empty name except for id 54.
		if (arrNpcTemplate != null && templateId >= 0 && templateId < arrNpcTemplate.length) {
			this.template = arrNpcTemplate[templateId];
		} else {
			this.template = new NpcTemplate();
			this.template.npcTemplateId = templateId;
			if (templateId == 54) this.template.name = "Sứ Giả Danh Hiệu";
			else this.template.name = "";
		}
		// Gives id 54 a fixed 28 by 38 box; `paint` uses `ch` from this box to place the title and
		// name.
		if (this.template != null && this.template.npcTemplateId == 54) {
			this.ch = 38; this.cw = 28;
		}
	}

	/**
	 * Assumes every element of `GameScr.vSet` is an `Npc`, because the cast would throw on
	 * anything else. Nulling `effTask` makes the next `update` choose a marker again.
	 */
	public static void clearEffTask() {
		for (int i = 0; i < GameScr.vSet.size(); i++) {
			Npc npc = (Npc) GameScr.vSet.elementAt(i);
			npc.effTask = null;
			npc.indexEffTask = -1;
			npc.dropPendingTaskAnim();
		}
	}

	@Override
	public final void update() {
		if (this.template == null) { super.update(); return; }
		// The marker is only chosen when `charEffects` has more than 62 entries, so indices 57 and
		// 62 exist. Both paths end in `super.update()`; only the marker choice differs.
		if (this.effTask != null || (GameAssets.charEffects != null && GameAssets.charEffects.length > 62)) {
			if (this.effTask == null) {
				// task NPC id per character class, indexed by classId
				byte[] classTaskNpcIds = new byte[]{-1, (byte) 9, (byte) 9, (byte) 10, (byte) 10, (byte) 11, (byte) 11};
				// For example, `classId` 3 maps to template 10. If the player's `ctaskId` is 9 or
				// 10 and this NPC is template 10, the class-specific branches below run. Otherwise
				// the NPC only gets a marker when it matches `getTaskNpcId()`.
				if (Char.getMyChar().ctaskId < 9 || Char.getMyChar().ctaskId > 10 || Char.getMyChar().nClass.classId <= 0 || classTaskNpcIds[Char.getMyChar().nClass.classId] != this.template.npcTemplateId) {
					GameScr.gI();
					byte taskNpcId = GameScr.getTaskNpcId();
					if (Char.getMyChar().taskMaint == null && taskNpcId == this.template.npcTemplateId) {
						this.effTask = GameAssets.charEffects[57];
						this.indexEffTask = 0;
						this.dropPendingTaskAnim();
					} else if (Char.getMyChar().taskMaint != null && taskNpcId == this.template.npcTemplateId) {
						// On the last sub-step, for example `index` 2 with three `subNames`,
						// marker 62 is used; earlier steps use 57.
						if (Char.getMyChar().taskMaint.index + 1 == Char.getMyChar().taskMaint.subNames.length) this.effTask = GameAssets.charEffects[62];
						else this.effTask = GameAssets.charEffects[57];
						this.indexEffTask = 0;
						this.dropPendingTaskAnim();
					}
				} else if (Char.getMyChar().taskMaint == null) {
					this.effTask = GameAssets.charEffects[57];
					this.indexEffTask = 0;
					this.dropPendingTaskAnim();
				} else if (Char.getMyChar().taskMaint != null && Char.getMyChar().taskMaint.index + 1 == Char.getMyChar().taskMaint.subNames.length) {
					this.effTask = GameAssets.charEffects[62];
					this.indexEffTask = 0;
					this.dropPendingTaskAnim();
				}
			}
			super.update();
			return;
		}
		super.update();
	}

	public static void initStatics() {}

	public static void clearTemplateCache() { arrNpcTemplate = null; }

	@Override
	public final void paint(mGraphics g) {
		// Status 15 is never drawn, and a nonzero `cTypePk` hands all drawing to `Char`.
		if (!this.isPaint() || this.statusMe == 15) return;
		if (this.cTypePk != 0) { super.paint(g); return; }
		if (this.template == null) return;

		// Templates 13, 31 and 27 are one image each, with image 988 above them only while
		// focused. Template 13 also prints the zone id 12 px plus one font height above `cy`.
		if (this.template.npcTemplateId == 13) {
			if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) SmallImage.drawSmallImageNew(g, 988, this.cx, this.cy - this.ch - 1, 0, 33);
			SmallImage.drawSmallImageNew(g, 1060, this.cx, this.cy, 0, 33);
			mFont.tahoma_7_white.drawString(g, String.valueOf(TileMap.zoneID), this.cx, (this.cy - 10) - 2 - mFont.tahoma_7.getHeight(), 2);
			return;
		}
		if (this.template.npcTemplateId == 31) {
			if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) SmallImage.drawSmallImageNew(g, 988, this.cx, this.cy - this.ch - 1, 0, 33);
			SmallImage.drawSmallImageNew(g, 1291, this.cx, this.cy, 0, 33);
			return;
		}
		if (this.template.npcTemplateId == 27) {
			if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) SmallImage.drawSmallImageNew(g, 988, this.cx, this.cy - this.ch - 1, 0, 33);
			SmallImage.drawSmallImageNew(g, 1224, this.cx, this.cy, 0, 33);
			return;
		}

		if (this.template != null && this.template.npcTemplateId == 54) {
			SmallImage.drawSmallImageNew(g, 1350, this.cx, this.cy, 0, 33);
			boolean focused = Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this);
			// Focus lifts the title 4 px higher to leave room for the name line, and the breathe
			// offset makes it bob. With `ch` 38, font height h and `cy` 200, an unfocused title
			// sits at 146 - h plus the offset.
			int titleY = this.cy - this.ch - mFont.tahoma_7.getHeight() - (focused ? 20 : 16) + CharacterPaint.getBreatheOffset();
			// Image 1220 is placed half the title's width plus 11 px left of `cx`, centred on the
			// title's text line.
			int halfWidth = mFont.tahoma_7_yellow.getWidth(HERALD_TITLE_NAME) >> 1;
			SmallImage.drawSmallImageNew(g, 1220, this.cx - halfWidth - 11, titleY + (mFont.tahoma_7.getHeight() >> 1), 0, 3);
			mFont.tahoma_7_yellow.drawStringBorder(g, HERALD_TITLE_NAME, this.cx, titleY, 2, mFont.tahoma_7_grey);
			// When focused, the name moves up from 3 to 7 px above the box and image 988 is drawn
			// 2 px above it.
			if (focused) {
				mFont.tahoma_7_yellow.drawStringBorder(g, this.template.name, this.cx, this.cy - this.ch - mFont.tahoma_7.getHeight() - 7, 2, mFont.tahoma_7_grey);
				SmallImage.drawSmallImageNew(g, 988, this.cx, this.cy - this.ch - 2, 0, 33);
				return;
			}
			mFont.tahoma_7_yellow.drawStringBorder(g, this.template.name, this.cx, this.cy - this.ch - 3 - mFont.tahoma_7.getHeight(), 2, mFont.tahoma_7_grey);
			return;
		}

		// Each row of `Char.CharInfo[cf]` holds an image index followed by x and y offsets. Rows
		// 0, 1 and 2 are for head, legs and body, drawn in that order so the body lands on top.
		Part headPart = GameAssets.parts[this.template.headId];
		Part legPart = GameAssets.parts[this.template.legId];
		Part bodyPart = GameAssets.parts[this.template.bodyId];
		// Facing 1 adds the x offsets. The other facing subtracts them and passes 2 and 24 instead
		// of 0 and 0, which draws the figure mirrored.
		if (this.cdir == 1) {
			SmallImage.drawSmallImageNew(g, headPart.images[Char.CharInfo[this.cf][0][0]].id, this.cx + Char.CharInfo[this.cf][0][1] + headPart.images[Char.CharInfo[this.cf][0][0]].dx, this.cy - Char.CharInfo[this.cf][0][2] + headPart.images[Char.CharInfo[this.cf][0][0]].dy, 0, 0);
			SmallImage.drawSmallImageNew(g, legPart.images[Char.CharInfo[this.cf][1][0]].id, this.cx + Char.CharInfo[this.cf][1][1] + legPart.images[Char.CharInfo[this.cf][1][0]].dx, this.cy - Char.CharInfo[this.cf][1][2] + legPart.images[Char.CharInfo[this.cf][1][0]].dy, 0, 0);
			SmallImage.drawSmallImageNew(g, bodyPart.images[Char.CharInfo[this.cf][2][0]].id, this.cx + Char.CharInfo[this.cf][2][1] + bodyPart.images[Char.CharInfo[this.cf][2][0]].dx, this.cy - Char.CharInfo[this.cf][2][2] + bodyPart.images[Char.CharInfo[this.cf][2][0]].dy, 0, 0);
		} else {
			SmallImage.drawSmallImageNew(g, headPart.images[Char.CharInfo[this.cf][0][0]].id, (this.cx - Char.CharInfo[this.cf][0][1]) - headPart.images[Char.CharInfo[this.cf][0][0]].dx, this.cy - Char.CharInfo[this.cf][0][2] + headPart.images[Char.CharInfo[this.cf][0][0]].dy, 2, 24);
			SmallImage.drawSmallImageNew(g, legPart.images[Char.CharInfo[this.cf][1][0]].id, (this.cx - Char.CharInfo[this.cf][1][1]) - legPart.images[Char.CharInfo[this.cf][1][0]].dx, this.cy - Char.CharInfo[this.cf][1][2] + legPart.images[Char.CharInfo[this.cf][1][0]].dy, 2, 24);
			SmallImage.drawSmallImageNew(g, bodyPart.images[Char.CharInfo[this.cf][2][0]].id, (this.cx - Char.CharInfo[this.cf][2][1]) - bodyPart.images[Char.CharInfo[this.cf][2][0]].dx, this.cy - Char.CharInfo[this.cf][2][2] + bodyPart.images[Char.CharInfo[this.cf][2][0]].dy, 2, 24);
		}
		// The marker frame comes from `indexEffTask`. `paint` never advances that index; it only
		// sets `pendIndexEffTaskWrap` on even game ticks.
		if (this.indexEffTask >= 0 && this.effTask != null && this.cTypePk == 0) {
			SmallImage.drawSmallImageNew(g, this.effTask.arrEfInfo[this.indexEffTask].idImg, this.cx + this.effTask.arrEfInfo[this.indexEffTask].dx, this.cy + this.effTask.arrEfInfo[this.indexEffTask].dy, 0, 3);
			if (GameCanvas.gameTick % 2 == 0) this.pendIndexEffTaskWrap = true;
		}
		// A focused NPC's name sits 4 px higher and gets image 988 under it; the unfocused label
		// ends the method.
		if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
			mFont.tahoma_7_yellow.drawStringBorder(g, this.template.name, this.cx, this.cy - this.ch - mFont.tahoma_7.getHeight() - 7, 2, mFont.tahoma_7_grey);
			SmallImage.drawSmallImageNew(g, 988, this.cx, this.cy - this.ch - 2, 0, 33);
			return;
		}
		mFont.tahoma_7_yellow.drawStringBorder(g, this.template.name, this.cx, this.cy - this.ch - 3 - mFont.tahoma_7.getHeight(), 2, mFont.tahoma_7_grey);
	}
}
