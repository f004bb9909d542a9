/*
 * Implements CredentialStore over mResources records. Strings and int flags are read and written
 * under their key, and erase deletes that key's record. Each method is a single delegating call.
 */
package s2;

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
        mResources.saveRecordInt(key, value);
    }

    @Override
    public int readFlag(String key) {
        return mResources.loadRecordInt(key);
    }

    @Override
    public void erase(String key) {
        mResources.deleteRecord(key);
    }
}
