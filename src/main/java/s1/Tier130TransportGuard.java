/*
 * Size checks for incoming payloads: extended frames may be up to 4 MiB, small images up to 2 MiB
 * and only when that many bytes remain, and completion requires an exact length match.
 */
package s1;

public final class Tier130TransportGuard {
    public static final int MAX_EXTENDED_FRAME_BYTES = 4 * 1024 * 1024;
    public static final int MAX_SMALL_IMAGE_BYTES = 2 * 1024 * 1024;

    private Tier130TransportGuard() {
    }

    public static boolean validExtendedLength(int length) {
        return length >= 0 && length <= MAX_EXTENDED_FRAME_BYTES;
    }

    public static boolean validSmallImageLength(int length, int remaining) {
        return length >= 0 && length <= MAX_SMALL_IMAGE_BYTES
                && remaining >= length;
    }

    public static boolean complete(int actual, int expected) {
        return actual == expected;
    }
}
