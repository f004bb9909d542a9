/*
 * Pairs an effect id with the per-frame offsets and image ids.
 */
package s1;

public final class EffectCharPaint {
    public int idEf;
    public EffectInfoPaint[] arrEfInfo;
}
