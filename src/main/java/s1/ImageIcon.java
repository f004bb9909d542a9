package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * Image together with its id.
 */
public final class ImageIcon {

    /**
     * Public and unset until assigned, so it may be null.
     */
    public Image img;

    public long id;
}
