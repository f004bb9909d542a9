package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * The current map: tiles, size, waypoints and map/zone ids.
 */
public class TileMap {
    public static int a;
    public static int aa;
    public static int ab;
    public static int ac;
    public static int ad;
    public static int ae;
    public static int b;
    public static int bgID;
    public static boolean buffBlocked;
    public static int c;
    public static int d;
    public static int feetTile;
    public static Image imgAnimTile;
    public static Image imgMarker;
    public static Image imgMiniMap;
    public static Image imgSurface;
    public static Image imgSurfaceAlt;
    public static Image imgTile;
    public static Image imgWater;
    public static int mapHeight;
    public static int mapID;
    public static String[] mapNames;
    public static int mapWidth;
    public static int[] miniMapBorderColors;
    public static int miniMapH;
    public static int miniMapMinX;
    public static int miniMapMinY;
    public static int miniMapOffsetX;
    public static int miniMapOffsetY;
    public static int miniMapW;
    public static int miniMapX;
    public static int miniMapY;
    public static int pixelHeight;
    public static int pixelWidth;
    public static int q;
    public static int r;
    public static int s;
    public static int shiftX;
    public static int shiftedX;
    public static int t;
    public static int tileID;
    /** Side of a map tile in pixels. */
    public static final int tileSize = 24;
    public static char[] tiles;
    public static MyVector vGo;
    public static int z;
    public static int zoneID;

    /** Places the mini-map box on screen. */
    public static void a(int x, int y, int w, int h) {
        miniMapX = x;
        miniMapY = y;
        miniMapW = w;
        miniMapH = h;
    }

    public static int groundAt(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean hasTileType(int x, int y, int type) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean isFarmMap(int mapID) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean isFoodShopMap(int mapID) {
        throw new UnsupportedOperationException("[world]");
    }

    public static boolean isVillageMap(int mapID) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int tileAt(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int tileTypeAt(int x, int y) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int toTileEdge(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static int toTileY(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void travelTo(int mapId) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void triggerFloorTile(int cx, int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void triggerSideTile(int value1, int value2) {
        throw new UnsupportedOperationException("[world]");
    }
}
