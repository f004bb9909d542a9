/*
 * Bounds checks for incoming lengths: extended frames up to 4 MiB, and small images up to 2 MiB
 * and no longer than the bytes available. complete requires an exact match, so both short reads
 * and overlong reads fail.
 */
package s3;

public final class Tier130TransportGuard {
    public static final int MAX_EXTENDED_FRAME_BYTES = 4 * 1024 * 1024;
    public static final int MAX_SMALL_IMAGE_BYTES = 2 * 1024 * 1024;

    private Tier130TransportGuard() {
    }

    public static boolean validExtendedLength(int length) {
        return length >= 0 && length <= MAX_EXTENDED_FRAME_BYTES;
    }

    public static boolean validSmallImageLength(int length, int available) {
        return length >= 0
                && length <= MAX_SMALL_IMAGE_BYTES
                && available >= length;
    }

    public static boolean complete(int read, int expected) {
        return read == expected;
    }
}
