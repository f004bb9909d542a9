package s1;

/**
 * An item lying on the map.
 */
public class ItemMap {
    public int itemMapId;
    public boolean picked;
    public long pickedAt;
    /** 2 once taken. */
    public int state;
    public ItemTemplate template;
    public int xEnd;
    public int yEnd;

    /** Draws the item's icon on the ground at (xEnd, yEnd), or a placeholder box without art. */
    public void paint(mGraphics g) {
        // An item that has been taken is no longer drawn.
        if (state == 2) {
            return;
        }
        int icon = template == null ? -1 : template.iconID;
        // The icon is drawn only when the first call reports it is available. Otherwise the
        // placeholder box is drawn.
        if (icon >= 0 && SmallImage.drawSmallImageNew(icon)) {
            SmallImage.drawSmallImageNew(g, icon, xEnd, yEnd, 0, 33);
            return;
        }
        // The placeholder is a 12 by 12 frame with a 10 by 10 fill. Its base is at yEnd, centered
        // on xEnd.
        g.setColor(0x3A2A10);
        g.fillRect(xEnd - 6, yEnd - 12, 12, 12);
        g.setColor(0xF0C040);
        g.fillRect(xEnd - 5, yEnd - 11, 10, 10);
    }
}
