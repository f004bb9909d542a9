/*
 * Positioned egg sprite with frame, status and vertical speed. isPaint is true only when
 * Camera.isEntityInView accepts it with 30 and the shared owner mob is null or has a status other
 * than 8.
 */
package s3;

public final class EggMonters {
	public int x;

	public int y;

	public int frame = 0;
	public byte status = 0;
	public int vy;

	public static Mob ownerEgg;

	public final boolean isPaint() {
		if (Camera.isEntityInView(this.x, this.y, 30)) {
			if (ownerEgg == null || ownerEgg.status != 8) {
				return true;
			}
		}
		return false;
	}

	public EggMonters(int startX, int startY) {
		this.x = startX;
		this.y = startY;
	}

	static {
		Main.main(33);
		initStatics();
	}

	public static void initStatics() {
	}

	public static void clearOwner() {
		ownerEgg = null;
	}
}
