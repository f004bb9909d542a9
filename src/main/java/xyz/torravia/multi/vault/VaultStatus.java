/*
 * Exposes a single yes-or-no answer about whether the vault is available.
 */
package xyz.torravia.multi.vault;

public interface VaultStatus {
    boolean available();
}
