/*
 * Animates a small effect fixed at one point. advance moves type 0 one frame every tick and types
 * 1 to 5 one frame every second tick. paint cuts that frame from the type's GameScr image strip,
 * where the source y is the frame times the cell height. For example, type 3 at frame 2 reads y 16
 * from an 8×8 strip. A type outside 0 to 5 neither advances nor draws.
 */
package s1;

public final class Domsang {
    private int originX;
    private int originY;
    public int frame = 0;
    private int typeEff;
    private int tickCounter = 0;

    public Domsang(int x, int y, int type) {
        originX = x;
        originY = y;
        typeEff = type;
    }

    public final void advance() {
        if (typeEff == 1) {
            if (++tickCounter % 2 == 0) {
                frame++;
            }
        } else if (typeEff == 0) {
            frame++;
        } else if (typeEff == 2 || typeEff == 3 || typeEff == 4 || typeEff == 5) {
            if (++tickCounter % 2 == 0) {
                frame++;
            }
        }
    }

    public final void paint(mGraphics graphics) {
        if (typeEff == 0) {
            graphics.drawRegion(GameScr.imgDomsang0, 0, frame * 3, 3, 3, 0, originX, originY, 0);
        } else if (typeEff == 1) {
            graphics.drawRegion(GameScr.imgDomsang1, 0, frame * 20, 20, 20, 0, originX, originY, 33);
        } else if (typeEff == 2) {
            // Types 2 to 5 are drawn 20 right and 4 down from the origin, with anchor 20.
            graphics.drawRegion(GameScr.imgDomsang2, 0, frame * 15, 14, 15, 0, originX + 20, originY + 4, 20);
        } else if (typeEff == 3) {
            graphics.drawRegion(GameScr.imgDomsang3, 0, frame << 3, 8, 8, 0, originX + 20, originY + 4, 20);
        } else if (typeEff == 4) {
            graphics.drawRegion(GameScr.imgDomsang4, 0, frame << 3, 8, 8, 0, originX + 20, originY + 4, 20);
        } else if (typeEff == 5) {
            graphics.drawRegion(GameScr.imgDomsang5, 0, frame * 14, 14, 14, 0, originX + 20, originY + 4, 20);
        }
    }
}
