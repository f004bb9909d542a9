package xyz.torravia.multi.vault;

import java.io.IOException;

/**
 * Source of the vault's 256-bit master key: the operating system's key store, which keeps it
 * outside the data directory.
 */
interface MasterKeyProvider {
    /** Length of the key, in bytes. */
    int KEY_BYTES = 32;

    /**
     * The stored key, made and stored first when the key store holds none yet. Throws when no
     * key store answers or the stored key cannot be used.
     */
    byte[] loadOrCreate() throws IOException;
}
