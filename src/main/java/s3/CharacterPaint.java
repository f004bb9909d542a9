package s3;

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
            mFont.tahoma_7_yellow.drawString(g, c.cName, c.cx, c.cy - c.ch - mFont.tahoma_7_green.getHeight() - 5, 2, mFont.tahoma_7_grey);
        } else if (Char.getMyChar().charFocus != null && Char.getMyChar().charFocus.equals(c)) {
            mFont.tahoma_7_yellow.drawString(g, c.cName, c.cx, c.cy - c.ch - mFont.tahoma_7_green.getHeight() - 10, 2, mFont.tahoma_7_grey);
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
                        mFont.tahoma_7_blue1.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                    } else {
                        mFont.tahoma_7_white.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                    }
                    xf++;
                }
            } else {
                if (!GameScr.gI().nameLabelAlt) {
                    xf += mFont.tahoma_7.getHeight();
                    mFont.tahoma_7_yellow.drawString(g, mResources.overheadLabel, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
                } else {
                    xf += mFont.tahoma_7.getHeight();
                    mFont.tahoma_7_yellow.drawString(g, mResources.overheadLabelAlt, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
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
                mFont.tahoma_7_blue1.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            } else {
                mFont.tahoma_7_white.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            }
            xf++;
        } else if (c.paintName) {
            nameShown = true;
            xf += mFont.tahoma_7.getHeight();
            if (!c.isHuman) {
                mFont.tahoma_7_blue1.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            } else {
                mFont.tahoma_7_white.drawString(g, c.cName, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
            }
            xf++;
        }
        // Matches only a character whose id is the negated id of the local player.
        if (c.charID == -Char.getMyChar().charID) {
            xf += mFont.tahoma_7.getHeight();
            mFont.tahoma_7_yellow.drawString(g, mResources.ownerPrefix + " " + Char.getMyChar().cName + " " + mResources.ownerSuffix, c.cx, c.cy - xf, 2, mFont.tahoma_7_grey);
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
            mFont.tahoma_7_white.drawString(g, c.cClanName, c.cx + tX, c.cy - xf, 2, mFont.tahoma_7_blue);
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
                mFont.tahoma_7_yellow.drawString(g, titleStr, c.cx, titleY, 2, mFont.tahoma_7_grey);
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
}
