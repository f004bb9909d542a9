/*
 * Maps each credential operation to one mResources record call by key: strings use the string
 * record helpers, flags use the int helpers, and erase deletes the record.
 */
package s1;

/**
 * Production credential persistence backed by RecordStore.
 */
public final class RmsCredentialStore implements CredentialStore {
    @Override
    public String read(String key) {
        return mResources.loadRecordString(key);
    }

    @Override
    public void write(String key, String value) {
        mResources.saveRecordString(key, value);
    }

    @Override
    public void writeFlag(String key, int value) {
        mResources.saveInt(key, value);
    }

    @Override
    public int readFlag(String key) {
        return mResources.loadInt(key);
    }

    @Override
    public void erase(String key) {
        mResources.deleteRecord(key);
    }
}
