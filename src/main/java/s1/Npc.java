/*
 * Represents a non-player character built on Char. The constructor takes its NpcTemplate from the
 * shared arrNpcTemplate table, or builds a placeholder when the table is missing or the id is out
 * of range. update() attaches a task effect from GameAssets.charEffects when the local player's
 * current task points at this template, then hands on to Char.update(). paint() either draws one
 * fixed sprite for a few template ids or assembles head, leg and body parts, then adds the task
 * effect and a name label. clearEffTask() resets those effects on the NPCs in GameScr.vSet so that
 * update() can assign them again.
 */
package s1;

public final class Npc extends Char {
    public NpcTemplate template;
    public static NpcTemplate[] arrNpcTemplate;

    static {
        s1.Main.main(57);
        staticInit();
    }

    public Npc(int status, int cx1, int cy1, int npcTemplateId) {
        cx = cx1;
        cy = cy1;
        statusMe = status;
        // A null table, or an id below 0 or past its end, yields a new placeholder template
        // carrying the requested id. This lets an NPC exist before templates load or after
        // clearTemplates().
        if (arrNpcTemplate == null || npcTemplateId < 0 || npcTemplateId >= arrNpcTemplate.length) {
            template = new NpcTemplate();
            template.npcTemplateId = npcTemplateId;
            if (npcTemplateId == 54) {
                template.name = "Sứ Giả Danh Hiệu";
            } else {
                template.name = "";
            }
        } else {
            // An in-range id shares the table's element. That slot may itself be null, which the
            // check below and the null guards in update() and paint() allow for.
            template = arrNpcTemplate[npcTemplateId];
        }
        // Template 54 gets ch 38 and cw 28, whichever branch produced its template. paint() places
        // its label and focus marker from ch.
        if (template != null && template.npcTemplateId == 54) {
            ch = 38;
            cw = 28;
        }
    }

    private static final String HERALD_TITLE_NAME = "[Sứ Giả Phong Thần]";

    /**
     * Each element of GameScr.vSet is cast to Npc, so any other type in that list throws
     * ClassCastException. Nulling effTask lets the next update() choose a fresh effect.
     */
    public static void clearEffTask() {
        for (int i = 0; i < GameScr.vSet.size(); i++) {
            Npc npcChar = (Npc) GameScr.vSet.elementAt(i);
            npcChar.effTask = null;
            npcChar.indexEffTask = -1;
            npcChar.dropPendingTaskAnim();
        }
    }

    // Class-load hook; intentionally empty.
    public static void staticInit() {}

    /**
     * After this call, each new Npc takes the placeholder branch of the constructor until
     * arrNpcTemplate is set again.
     */
    public static void clearTemplates() {
        arrNpcTemplate = null;
    }

    @Override
    public final void update() {
        if (template == null) {
            super.update();
            return;
        }
        // The task logic runs only while effTask is set or charEffects has more than 62 entries,
        // which keeps indexes 57 and 62 in bounds. Char.update() runs in either case.
        if (effTask != null || (GameAssets.charEffects != null && GameAssets.charEffects.length > 62)) {
            // The table is indexed by the player's class id, and slot 0 is unused. Class 3, for
            // example, maps to template 10.
            byte[] npcTask = {-1, 9, 9, 10, 10, 11, 11};
            if (effTask == null) {
                // For task ids 9 and 10 the target template comes from the class table. With no
                // task step running, effect 57 is shown. On the last step, where index + 1 equals
                // the number of subNames (say index 2 of 3), effect 62 is shown. Any earlier step
                // leaves effTask null.
                if (Char.getMyChar().ctaskId >= 9 && Char.getMyChar().ctaskId <= 10 && Char.getMyChar().nClass.classId > 0 && npcTask[Char.getMyChar().nClass.classId] == template.npcTemplateId) {
                    if (Char.getMyChar().taskMaint == null) {
                        effTask = GameAssets.charEffects[57];
                        indexEffTask = 0;
                        dropPendingTaskAnim();
                    } else if (Char.getMyChar().taskMaint != null && Char.getMyChar().taskMaint.index + 1 == Char.getMyChar().taskMaint.subNames.length) {
                        effTask = GameAssets.charEffects[62];
                        indexEffTask = 0;
                        dropPendingTaskAnim();
                    }
                } else {
                    // Other tasks take their target from GameScr.getTaskNpcId(). Here a step that
                    // is not the last shows effect 57 instead of nothing.
                    GameScr.gI();
                    int id = GameScr.getTaskNpcId();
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
        // Nothing is drawn when isPaint() is false or statusMe is 15. A nonzero cTypePk falls back
        // to Char's own drawing.
        if (!isPaint() || statusMe == 15) {
            return;
        }
        if (cTypePk != 0) {
            super.paint(g);
            return;
        }
        if (template == null) {
            return;
        }
        // Templates 13, 31 and 27 are single sprites, with image 988 drawn above them when this
        // NPC is the player's npcFocus. Template 13 also prints TileMap.zoneID just above its
        // sprite.
        if (template.npcTemplateId == 13) {
            if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
            }
            SmallImage.drawSmallImageNew(g, 1060, cx, cy, 0, 33);
            mFont.tahoma_7_white.drawString(g, String.valueOf(TileMap.zoneID), cx, cy - 10 - 2 - mFont.tahoma_7.getHeight(), 2);
        } else if (template.npcTemplateId == 31) {
            if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
            }
            SmallImage.drawSmallImageNew(g, 1291, cx, cy, 0, 33);
        } else if (template.npcTemplateId == 27) {
            if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 1, 0, 33);
            }
            SmallImage.drawSmallImageNew(g, 1224, cx, cy, 0, 33);
        } else if (template != null && template.npcTemplateId == 54) {
            SmallImage.drawSmallImageNew(g, 1350, cx, cy, 0, 33);
            boolean isFocus = Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this);
            // The title line sits 16 pixels above the name, or 20 when focused, and moves with
            // getBreatheOffset(). With ch 38 and a font height of 10, yHerald is cy - 64 unfocused
            // and cy - 68 focused, before the offset.
            int yHerald = cy - ch - mFont.tahoma_7.getHeight() - (isFocus ? 16 + 4 : 16)
                    + CharacterPaint.getBreatheOffset();
            // Half the title width, taken with a right shift by one, puts icon 1220 11 pixels left
            // of the centred title's left edge and half a font height below yHerald.
            int halfName = mFont.tahoma_7_yellow.getWidth(HERALD_TITLE_NAME) >> 1;
            SmallImage.drawSmallImageNew(g, 1220, cx - halfName - 11, yHerald + (mFont.tahoma_7.getHeight() >> 1), 0,
                    3);
            mFont.tahoma_7_yellow.drawStringBorder(g, HERALD_TITLE_NAME, cx, yHerald, 2, mFont.tahoma_7_grey);
            if (isFocus) {
                mFont.tahoma_7_yellow.drawStringBorder(g, template.name, cx, cy - ch - mFont.tahoma_7.getHeight() - 7, 2,
                        mFont.tahoma_7_grey);
                SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 2, 0, 33);
            } else {
                mFont.tahoma_7_yellow.drawStringBorder(g, template.name, cx, cy - ch - 3 - mFont.tahoma_7.getHeight(), 2,
                        mFont.tahoma_7_grey);
            }
        } else {
            // Each CharInfo[cf] row is indexed 0 for head, 1 for leg and 2 for body. A row holds
            // an image index into the part, an x offset, and a y offset that is subtracted from
            // cy. The part image then adds its own dx and dy.
            Part head = GameAssets.parts[template.headId];
            Part leg = GameAssets.parts[template.legId];
            Part body = GameAssets.parts[template.bodyId];
            // With cdir 1 the x offsets are added. Otherwise they are subtracted to mirror the
            // figure, and the last two arguments change from 0, 0 to 2, 24. The body is drawn
            // last, over head and leg.
            if (cdir == 1) {
                SmallImage.drawSmallImageNew(g, head.images[Char.CharInfo[cf][0][0]].id,
                        cx + Char.CharInfo[cf][0][1] + head.images[Char.CharInfo[cf][0][0]].dx,
                        cy - Char.CharInfo[cf][0][2] + head.images[Char.CharInfo[cf][0][0]].dy, 0, 0);
                SmallImage.drawSmallImageNew(g, leg.images[Char.CharInfo[cf][1][0]].id,
                        cx + Char.CharInfo[cf][1][1] + leg.images[Char.CharInfo[cf][1][0]].dx,
                        cy - Char.CharInfo[cf][1][2] + leg.images[Char.CharInfo[cf][1][0]].dy, 0, 0);
                SmallImage.drawSmallImageNew(g, body.images[Char.CharInfo[cf][2][0]].id,
                        cx + Char.CharInfo[cf][2][1] + body.images[Char.CharInfo[cf][2][0]].dx,
                        cy - Char.CharInfo[cf][2][2] + body.images[Char.CharInfo[cf][2][0]].dy, 0, 0);
            } else {
                SmallImage.drawSmallImageNew(g, head.images[Char.CharInfo[cf][0][0]].id,
                        cx - Char.CharInfo[cf][0][1] - head.images[Char.CharInfo[cf][0][0]].dx,
                        cy - Char.CharInfo[cf][0][2] + head.images[Char.CharInfo[cf][0][0]].dy, 2,
                        24);
                SmallImage.drawSmallImageNew(g, leg.images[Char.CharInfo[cf][1][0]].id,
                        cx - Char.CharInfo[cf][1][1] - leg.images[Char.CharInfo[cf][1][0]].dx,
                        cy - Char.CharInfo[cf][1][2] + leg.images[Char.CharInfo[cf][1][0]].dy, 2,
                        24);
                SmallImage.drawSmallImageNew(g, body.images[Char.CharInfo[cf][2][0]].id,
                        cx - Char.CharInfo[cf][2][1] - body.images[Char.CharInfo[cf][2][0]].dx,
                        cy - Char.CharInfo[cf][2][2] + body.images[Char.CharInfo[cf][2][0]].dy, 2,
                        24);
            }
            // pendIndexEffTaskWrap is raised only on even gameTick values, so only on every other
            // frame while the effect shows.
            if (indexEffTask >= 0 && effTask != null && cTypePk == 0) {
                SmallImage.drawSmallImageNew(g, effTask.arrEfInfo[indexEffTask].idImg,
                        cx + effTask.arrEfInfo[indexEffTask].dx,
                        cy + effTask.arrEfInfo[indexEffTask].dy, 0, 3);
                if (GameCanvas.gameTick % 2 == 0) {
                    pendIndexEffTaskWrap = true;
                }
            }
            if (Char.getMyChar().npcFocus != null && Char.getMyChar().npcFocus.equals(this)) {
                mFont.tahoma_7_yellow.drawStringBorder(g, template.name, cx, cy - ch - mFont.tahoma_7.getHeight() - 7, 2,
                        mFont.tahoma_7_grey);
                SmallImage.drawSmallImageNew(g, 988, cx, cy - ch - 2, 0, 33);
            } else {
                mFont.tahoma_7_yellow.drawStringBorder(g, template.name, cx, cy - ch - 3 - mFont.tahoma_7.getHeight(), 2,
                        mFont.tahoma_7_grey);
            }
        }
    }
}
