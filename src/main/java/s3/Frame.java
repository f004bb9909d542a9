/*
 * Holds one frame's left and right bound arrays plus flag bytes, without behaviour.
 */
package s3;

public final class Frame {
    public short[] leftBounds;
    public short[] rightBounds;
    public byte[] flags;

}
