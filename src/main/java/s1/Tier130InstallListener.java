/*
 * Callback that receives install progress as a completed count out of a total.
 */
package s1;

public interface Tier130InstallListener {
	void onProgress(int completed, int total);
}
