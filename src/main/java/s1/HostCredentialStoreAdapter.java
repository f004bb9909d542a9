package s1;

/**
 * A {@link CredentialStore} kept in the host's credential vault for one slot.
 */
public class HostCredentialStoreAdapter implements CredentialStore {
    private final int slot;

    public HostCredentialStoreAdapter(int slot) {
        this.slot = slot;
    }

    @Override
    public String read(String key) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public void write(String key, String value) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public void writeFlag(String key, int value) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public int readFlag(String key) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public void erase(String key) {
        throw new UnsupportedOperationException("[bridges]");
    }
}
