package s1;

/**
 * Persistence seam for the stored login credentials:
 *
 * <ul>
 * <li>{@code acc} — the saved game account.</li>
 * <li>{@code token} — the device token issued by the server, a 43-character
 *     base64url string.</li>
 * <li>{@code pass} — the user password, kept only when the user chose to be
 *     remembered.</li>
 * <li>{@code check} — the remembered-login choice flag: {@code 1} remember,
 *     {@code 2} do not remember.</li>
 * </ul>
 */
public interface CredentialStore {
	/**
	 * Must return what write just stored, because the device token is read back to confirm the
	 * write before check is set to 1.
	 */
	String read(String key);
	void write(String key, String value);
	void writeFlag(String key, int value);
	int readFlag(String key);
	void erase(String key);
}
