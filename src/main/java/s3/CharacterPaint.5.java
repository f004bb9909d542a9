package s3;

public final class CharacterPaint {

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
