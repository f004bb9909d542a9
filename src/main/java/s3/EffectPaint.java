/*
 * Links an effect paint sequence to a mob or a character; getImageId reads the entry at the
 * current index.
 */
package s3;

public final class EffectPaint {
	public int index;
	public Mob eMob;
	public Char eChar;
	public EffectCharPaint effCharPaint;
	public boolean isFly;

	public final int getImageId() {
		return effCharPaint.arrEfInfo[index].idImg;
	}
}
