/*
 * Animated effect drawn at a fixed position. advanceFrame steps the frame counter by type, and
 * paint draws one cell of a vertical strip image chosen by type, with the cell's row offset equal
 * to frame times the cell height.
 */
package s3;

public final class Domsang {

	private int xS;

	private int yS;

	public int frame = 0;

	private int typeEff;

	private int dem = 0;

	public Domsang(int startX, int startY, int type) {
		this.xS = startX;
		this.yS = startY;
		this.typeEff = type;
	}

	/**
	 * Type 0 advances on every call, types 1 to 5 on every second call, and any other type never
	 * advances.
	 */
	public final void advanceFrame() {
		if (typeEff == 1) {
			this.dem++;
			if (this.dem % 2 == 0) {
				this.frame++;
			}
		} else if (typeEff == 0) {
			this.frame++;
		} else if (typeEff == 2 || typeEff == 3 || typeEff == 4 || typeEff == 5) {
			this.dem++;
			if (this.dem % 2 == 0) {
				this.frame++;
			}
		}
	}



	public final void paint(mGraphics g) {
		if (typeEff == 0) {
			g.drawRegion(GameScr.imgDomsangType0, 0, frame * 3, 3, 3, 0, xS, yS, 0);
		} else if (typeEff == 1) {
			g.drawRegion(GameScr.imgDomsangType1, 0, frame * 20, 20, 20, 0, xS, yS, 33);
		} else if (typeEff == 2) {
			// Types 2 to 5 are drawn offset by 20 and 4 from the start point; frame << 3 equals
			// frame * 8 for the 8-pixel cells.
			g.drawRegion(GameScr.imgDomsangType2, 0, frame * 15, 14, 15, 0, xS + 20, yS + 4, 20);
		} else if (typeEff == 3) {
			g.drawRegion(GameScr.imgDomsangType3, 0, frame << 3, 8, 8, 0, xS + 20, yS + 4, 20);
		} else if (typeEff == 4) {
			g.drawRegion(GameScr.imgDomsangType4, 0, frame << 3, 8, 8, 0, xS + 20, yS + 4, 20);
		} else if (typeEff == 5) {
			g.drawRegion(GameScr.imgDomsangType5, 0, frame * 14, 14, 14, 0, xS + 20, yS + 4, 20);
		}
	}
}
