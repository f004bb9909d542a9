/*
 * Data holder for one image id with its x and y offsets.
 */
package s3;

public final class EffectInfoPaint {

	public int dx;

	public int dy;

	public int idImg;

}
