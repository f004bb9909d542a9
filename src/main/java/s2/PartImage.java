/*
 * Plain data record: a short id plus byte fields dx and dy.
 */
package s2;

public final class PartImage {
	
	public short id;

	public byte dx;

	public byte dy;
}
