/*
 * An effect playing on a mob or character. getImageId reads the image id of frame index from
 * effCharPaint.
 */
package s1;

public final class EffectPaint {
    public EffectCharPaint effCharPaint;
    public int index;
    public boolean isFly;
    public Mob eMob;
    public Char eChar;

    public final int getImageId() {
        return this.effCharPaint.arrEfInfo[this.index].idImg;
    }
}
