/*
 * Pairs an effect id with its list of image placements.
 */
package s2;

public final class EffectCharPaint {
   public int idEf;
   public EffectInfoPaint[] arrEfInfo;
}
