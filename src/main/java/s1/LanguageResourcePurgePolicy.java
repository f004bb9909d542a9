package s1;

/**
 * Whether the stored resource packs must go when the language changes: the packs a server sends
 * hold the texts of the language they were fetched in.
 */
public final class LanguageResourcePurgePolicy {

    private LanguageResourcePurgePolicy() {
    }

    /**
     * True when packs were fetched in a known language ({@code previous} is 0 or more) other than
     * {@code next}; a negative {@code previous} means no language was stored, so there is nothing
     * stale to purge.
     */
    public static boolean shouldPurgeResourcePacks(int previous, int next) {
        // Examples: (-1, 2) and (1, 1) give false; (0, 2) gives true.
        return previous >= 0 && previous != next;
    }
}
