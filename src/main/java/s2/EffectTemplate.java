/*
 * Plain data for an effect: id, type byte and icon id.
 */
package s2;

public final class EffectTemplate
{
    public byte id;
    public byte type;
    public int iconId;
}
