/*
 * Persists named login strings and integer flags for the credential logic.
 */
package s3;

public interface CredentialStore {

    String read(String key);

    void write(String key, String value);

    void writeFlag(String key, int value);

    int readFlag(String key);

    void erase(String key);
}
