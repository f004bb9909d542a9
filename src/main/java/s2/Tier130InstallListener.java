/*
 * Receives the number of verified assets out of the contract total.
 */
package s2;

public interface Tier130InstallListener {
    public void onProgress(int completed, int total);
}
