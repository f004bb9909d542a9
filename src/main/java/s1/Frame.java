package s1;

/**
 * Each array holds one entry per part, indexed alike.
 */
public final class Frame {
	/** imageId per part. */
	public short[] imageIds;
	/** Offsets per part. */
	public short[] offsets;
	/** Flags per part. */
	public byte[] flags;
}
