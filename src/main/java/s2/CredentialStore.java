/*
 * Keyed storage for login credentials: string values, integer flags, and erase.
 */
package s2;

public interface CredentialStore
{
	String read(String key);

	void write(String key, String value);

	void writeFlag(String key, int value);

	int readFlag(String key);

	void erase(String key);
}
