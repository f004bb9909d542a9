package xyz.torravia.multi.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ImmutableResourceCacheTest {

    @Test
    void equalBytesShareOneBlobAndOnlyEqualBytes() {
        ImmutableResourceCache cache = ImmutableResourceCache.shared();
        byte[] a = "--sprite sheet 42 of slot one--".getBytes(StandardCharsets.US_ASCII);
        byte[] b = ("xx" + "sprite sheet 42 of slot one").getBytes(StandardCharsets.US_ASCII);

        ResourceBlob first = cache.intern(a, 2, 27, Retention.PINNED);
        ResourceBlob same = cache.intern(b, 2, 27, Retention.PINNED);
        // Same length, one byte apart.
        ResourceBlob changed = cache.intern("sprite sheet 43 of slot one".getBytes(StandardCharsets.US_ASCII),
                0, 27, Retention.PINNED);
        // A prefix of the same bytes.
        ResourceBlob prefix = cache.intern(a, 2, 26, Retention.PINNED);

        assertSame(first, same);
        assertNotSame(first, changed);
        assertNotSame(first, prefix);
        assertEquals(27, first.length());
        assertEquals(26, prefix.key().length());
    }
}
