/*
 * Pairs a short id with byte offsets dx and dy.
 */
package s3;

public final class PartImage {

	public short id;

	public byte dx, dy;
}
