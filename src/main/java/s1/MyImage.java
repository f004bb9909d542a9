/*
 * Holds an image and two timestamps: timeUse starts at the creation time, and timerequest starts
 * at zero.
 */
package s1;

import s1.javax.microedition.lcdui.Image;

public final class MyImage
{
    public Image img;
    public long timerequest;
    public long timeUse;
    
    public MyImage() {
        this.img = null;
        this.timerequest = 0L;
        this.timeUse = System.currentTimeMillis();
    }
}
