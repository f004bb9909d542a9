/*
 * Implements AutoLedgerStore by passing each key and string payload straight to the mResources
 * record helpers.
 */
package s3;

public final class RmsAutoLedgerStore implements AutoLedgerStore
{
    @Override
    public String read(String key)
    {
        return mResources.loadString(key);
    }

    @Override
    public void write(String key, String payload)
    {
        mResources.saveString(key, payload);
    }
}
