/*
 * Callback that receives install progress as completed assets out of the total.
 */
package s3;

public interface Tier130InstallListener {
    void onProgress(int completed, int total);
}
