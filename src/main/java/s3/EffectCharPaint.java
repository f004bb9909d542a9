/*
 * Data holder for an effect id and its list of image placement entries.
 */
package s3;

public final class EffectCharPaint {

	public int idEf;

	public EffectInfoPaint[] arrEfInfo;


}
