/*
 * Each method delegates to one mResources helper: strings go through saveString and loadString,
 * integer flags through saveInt and loadInt, and erase through deleteRecord.
 */
package s3;

/** CredentialStore backed by the record store helpers in mResources. */
public final class RmsCredentialStore implements CredentialStore
{
    @Override
    public void write(String key, String value)
    {
        mResources.saveString(key, value);
    }

    /**
     * Flags are stored as int records, not strings.
     */
    @Override
    public void writeFlag(String key, int value)
    {
        mResources.saveInt(key, value);
    }

    @Override
    public String read(String key)
    {
        return mResources.loadString(key);
    }

    @Override
    public int readFlag(String key)
    {
        return mResources.loadInt(key);
    }

    @Override
    public void erase(String key)
    {
        mResources.deleteRecord(key);
    }
}
