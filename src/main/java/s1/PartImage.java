/*
 * Plain data holder with a short id and two byte fields, dx and dy.
 */
package s1;

public final class PartImage {
    public byte dx, dy;

    public short id;
}
