/*
 * Holds arrays of x offsets, y offsets and flag bytes for one frame.
 */
package s2;

public final class Frame {
	public short[] xOffsets;

	public short[] yOffsets;

	public byte[] flags;
}
