/*
 * Holds an image plus two timestamps; timeUse starts at construction time.
 */
package s3;

import s3.javax.microedition.lcdui.Image;

public final class MyImage {
	public Image img = null;
	public long timerequest = 0;
	public long timeUse = System.currentTimeMillis();
	public MyImage() {
	
	}
}
