/*
 * Implements AutoCharSettingsStore by passing each key and byte payload straight to the mResources
 * record helpers.
 */
package s3;

public final class RmsAutoCharSettingsStore implements AutoCharSettingsStore
{
    @Override
    public byte[] read(String key)
    {
        return mResources.loadBytes(key);
    }

    @Override
    public void write(String key, byte[] payload)
    {
        mResources.saveBytes(key, payload);
    }
}
