package s1;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.vault.HostVaults;

/**
 * A {@link CredentialStore} kept in the host's credential vault for one slot.
 *
 * <p>The vault is shared by every slot and by the host, which keeps each account's device token
 * under its player id and {@code name:<account>} → the player id. So the token is read and written
 * under the player id of the slot's account (without one, under {@code token:<account>}); the
 * other keys under {@code <key>:<account>}; and the slot's account under {@code slot:<slot>}. The
 * slot's account is the one in the login form (the one the host prepared, or the user typed), else
 * the one last saved for the slot.
 */
public class HostCredentialStoreAdapter implements CredentialStore {
    private final int slot;

    public HostCredentialStoreAdapter(int slot) {
        this.slot = slot;
    }

    /** The slot's account: the one in the login form, else the one last saved for the slot. */
    private String account(HostCredentialVault vault) {
        String account = SelectServerScr.uname;
        // A non-empty login form name wins over the saved slot entry, so the form decides which
        // account's entries are used.
        return account != null && account.length() > 0 ? account : vault.load("slot:" + slot);
    }

    /** The vault entry behind {@code key} for this slot, or null when there is none to use. */
    private String entry(HostCredentialVault vault, String key) {
        if (CredentialLogin.KEY_ACCOUNT.equals(key)) {
            // The account key maps to the slot entry itself and needs no account to resolve.
            return "slot:" + slot;
        }
        String account = account(vault);
        if (account == null || account.length() == 0) {
            return null;
        }
        // Only the token key goes through the name mapping; with no mapping it falls back to
        // <key>:<account>.
        String playerId = CredentialLogin.KEY_TOKEN.equals(key) ? vault.load("name:" + account) : null;
        return playerId != null ? playerId : key + ":" + account;
    }

    @Override
    public String read(String key) {
        HostCredentialVault vault = HostVaults.current();
        if (vault == null) {
            return null;
        }
        if (CredentialLogin.KEY_ACCOUNT.equals(key)) {
            // Read goes through account(), so it can return the form's name even when nothing is
            // stored for the slot.
            return account(vault);
        }
        String entry = entry(vault, key);
        return entry == null ? null : vault.load(entry);
    }

    @Override
    public void write(String key, String value) {
        HostCredentialVault vault = HostVaults.current();
        // With no vault or no known account, the write is dropped without notice.
        String entry = vault == null ? null : entry(vault, key);
        if (entry != null) {
            vault.store(entry, value);
        }
    }

    @Override
    public void writeFlag(String key, int value) {
        write(key, Integer.toString(value));
    }

    @Override
    public int readFlag(String key) {
        try {
            // A null read also gives -1, as parseInt throws NumberFormatException for null.
            return Integer.parseInt(read(key));
        } catch (NumberFormatException e) {
            // Nothing stored (or not a number) reads as -1, as the record store's ints do.
            return -1;
        }
    }

    @Override
    public void erase(String key) {
        HostCredentialVault vault = HostVaults.current();
        String entry = vault == null ? null : entry(vault, key);
        if (entry != null) {
            vault.remove(entry);
        }
    }
}
