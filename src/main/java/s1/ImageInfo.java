/*
 * Mutable holder of four public int fields, with no methods or validation.
 */
package s1;

public final class ImageInfo {

    public int left, top, right, bottom;
}
