/*
 * Length checks for incoming resource data: extended frames up to 4 MiB, small images up to 2 MiB
 * that must also fit in the bytes remaining, and an exact-length completeness test.
 */
package s2;

public final class Tier130TransportGuard {
    public static final int MAX_EXTENDED_FRAME_BYTES = 4 * 1024 * 1024;
    public static final int MAX_SMALL_IMAGE_BYTES = 2 * 1024 * 1024;

    private Tier130TransportGuard() {}

    public static boolean validExtendedLength(int length) {
        return length >= 0 && length <= MAX_EXTENDED_FRAME_BYTES;
    }

    /**
     * For example, length 100 with 80 bytes remaining fails even though it is under the cap.
     */
    public static boolean validSmallImageLength(int length, int remaining) {
        return length >= 0 && length <= MAX_SMALL_IMAGE_BYTES && remaining >= length;
    }

    public static boolean complete(int actual, int expected) {
        return actual == expected;
    }
}
