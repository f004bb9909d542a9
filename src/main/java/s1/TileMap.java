package s1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import s1.javax.microedition.lcdui.Image;

/**
 * The current map: tiles, size, waypoints and map/zone ids.
 */
public class TileMap {
    /** Map catalog flags. */
    private static final int FLAG_VILLAGE = 1;
    private static final int FLAG_FARM = 2;
    private static final int FLAG_FOOD_SHOP = 4;
    private static final int[] PLACEHOLDER_COLORS = {0x3F7A2A, 0x6B4E2E, 0x6E6A64, 0x4E5A6B};

    public static int windowEndCol;
    public static int windowStartRow;
    public static int windowEndRow;
    public static int windowCols;
    public static int windowRows;
    public static int bgID;
    public static boolean buffBlocked;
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
    public static int[] miniMapBorderColors = {0x8A7250, 0x3A2E20};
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
    public static int shiftX;
    public static int shiftedX;
    public static int tileID;
    /** Type bits per cell of the current map (see {@link #tileTypeAt}). */
    private static int[] types;
    /** The map catalog by map id. */
    private static Hashtable catalog;
    /** The generated tileset while no tile art is served, and how many tiles it holds. */
    private static Image placeholder;
    private static int placeholderRows;
    /** Side of a map tile in pixels. */
    public static final int tileSize = 24;
    public static char[] tiles;
    public static MyVector vGo;
    public static int windowStartCol;
    public static int zoneID;

    /** Places the mini-map box on screen. */
    public static void a(int x, int y, int w, int h) {
        miniMapX = x;
        miniMapY = y;
        miniMapW = w;
        miniMapH = h;
    }

    /** The y where feet stand on the row holding {@code y}: its top edge, kept inside the map. */
    public static int groundAt(int y) {
        // Clamps to the last pixel row first, so a y below the map lands on the bottom row; e.g.
        // pixelHeight 240 and y 250 give 239, then 216.
        if (y >= pixelHeight) {
            y = pixelHeight - 1;
        }
        // A negative y is clamped to 0, since dividing it would give a negative edge: -30 gives
        // -24.
        return y < 0 ? 0 : toTileY(y);
    }

    /** Whether the cell under pixel (x, y) has every bit of {@code type}. */
    public static boolean hasTileType(int x, int y, int type) {
        return (tileTypeAt(x, y) & type) == type;
    }

    public static boolean isFarmMap(int mapID) {
        return (flagsOf(mapID) & FLAG_FARM) != 0;
    }

    public static boolean isFoodShopMap(int mapID) {
        return (flagsOf(mapID) & FLAG_FOOD_SHOP) != 0;
    }

    public static boolean isVillageMap(int mapID) {
        return (flagsOf(mapID) & FLAG_VILLAGE) != 0;
    }

    /** The tile (art) value of cell (col, row); 0 outside the map. */
    public static int tileAt(int col, int row) {
        // Also 0 before any map is loaded, while tiles is still null.
        if (tiles == null || col < 0 || row < 0 || col >= mapWidth || row >= mapHeight) {
            return 0;
        }
        return tiles[row * mapWidth + col];
    }

    /** The type bits of the cell under pixel (x, y); 0 outside the map. */
    public static int tileTypeAt(int x, int y) {
        // Negatives are rejected before dividing, because -5 / 24 truncates to 0 and would read
        // column 0 instead of outside.
        return x < 0 || y < 0 ? 0 : tileTypeAtCell(x / tileSize, y / tileSize);
    }

    /** The type bits of cell (col, row); 0 outside the map. */
    public static int tileTypeAtCell(int col, int row) {
        if (types == null || col < 0 || row < 0 || col >= mapWidth || row >= mapHeight) {
            return 0;
        }
        return types[row * mapWidth + col];
    }

    /** The left (or top) pixel edge of the cell holding pixel {@code value}. */
    public static int toTileEdge(int value) {
        // Integer division floors non-negative values: 50 gives 48, and 47 gives 24.
        return value / tileSize * tileSize;
    }

    /** The top pixel edge of the row holding pixel y {@code value}. */
    public static int toTileY(int value) {
        return value / tileSize * tileSize;
    }

    /**
     * One hop toward {@code mapId} over the catalog's waypoints: the own character walks to the
     * waypoint of this map that starts the shortest route, and asks for the map change once
     * inside it. Nothing happens on the target map, during a map change, or without a route.
     */
    public static void travelTo(int mapId) {
        // Char.flag is set once a change is requested and cleared by loadMap, so calls made while
        // waiting send no second request.
        if (mapId == mapID || Char.flag || vGo == null) {
            return;
        }
        // A negative hop means there is no route, and the loop then never runs.
        int next = nextHop(mapID, mapId);
        for (int i = 0; next >= 0 && i < vGo.size(); i++) {
            Waypoint wp = (Waypoint) vGo.elementAt(i);
            if (wp.targetMapId != next) {
                continue;
            }
            Char me = Char.getMyChar();
            // The bounds are inclusive on both axes.
            if (me.cx >= wp.minX && me.cx <= wp.maxX && me.cy >= wp.minY && me.cy <= wp.maxY) {
                Char.resendPosition(me.cx, me.cy);
                Char.flag = true;
                Char.ischangingMap = true;
                QuestRequests.requestChangeMap(Session_ME.getInstance());
            } else {
                // Walks to the exit's horizontal middle, clamped 10 px inside the map, at the top
                // edge of the row holding maxY; e.g. minX 0 and maxX 30 give 15.
                int x = (wp.minX + wp.maxX) / 2;
                Char.walkToPoint(Math.max(10, Math.min(pixelWidth - 10, x)), groundAt(wp.maxY));
            }
            // Only the first waypoint leading to the hop is used; other waypoints to the same map
            // are ignored.
            return;
        }
    }

    /** A stepped-on floor tile stirs: a puff rises from the top of its cell. */
    public static void triggerFloorTile(int x, int y) {
        GameCanvas.instance().startDust(0, toTileEdge(x) + tileSize / 2, toTileY(y));
    }

    /** A side tile brushed by a character stirs: a puff rises from the middle of its cell. */
    public static void triggerSideTile(int x, int y) {
        GameCanvas.instance().startDust(0, toTileEdge(x) + tileSize / 2, toTileY(y) + tileSize / 2);
    }

    /**
     * Reads the map catalog the server sends ({@code CATALOG_MAP}): per map its name, zone count,
     * flags, tileset, size, tile and type grids and waypoints. False, and the catalog kept, on a
     * malformed or truncated blob.
     */
    public static boolean readMapCatalog(byte[] data) {
        if (data == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            Hashtable maps = new Hashtable();
            String[] names = new String[0];
            // The count is a signed short; zero or a negative count yields an empty catalog, which
            // is accepted if no bytes follow.
            for (int n = in.readShort(); n > 0; n--) {
                MapData m = new MapData();
                m.id = in.readShort();
                m.name = in.readUTF();
                in.readByte(); // zone count
                m.flags = in.readByte();
                m.tileID = in.readByte();
                m.bgID = in.readByte();
                m.width = in.readShort();
                m.height = in.readShort();
                // Width and height are signed; a negative product throws
                // NegativeArraySizeException, which is caught below as a malformed blob.
                int cells = m.width * m.height;
                m.tiles = new char[cells];
                m.types = new int[cells];
                for (int i = 0; i < cells; i++) {
                    // Tiles take two bytes each, big-endian; types are read unsigned, 0..65535.
                    m.tiles[i] = in.readChar();
                }
                for (int i = 0; i < cells; i++) {
                    m.types[i] = in.readUnsignedShort();
                }
                // The count is a signed byte, so a count above 127 reads negative and fails the
                // parse.
                m.waypoints = new Waypoint[in.readByte()];
                for (int i = 0; i < m.waypoints.length; i++) {
                    Waypoint wp = new Waypoint();
                    wp.minX = in.readShort();
                    wp.minY = in.readShort();
                    wp.maxX = in.readShort();
                    wp.maxY = in.readShort();
                    wp.targetMapId = in.readShort();
                    m.waypoints[i] = wp;
                }
                // names is indexed by map id and grown to id + 1; ids never seen stay null, and a
                // negative id throws and fails the parse.
                if (m.id >= names.length) {
                    String[] grown = new String[m.id + 1];
                    System.arraycopy(names, 0, grown, 0, names.length);
                    names = grown;
                }
                names[m.id] = m.name;
                // A repeated id replaces the earlier map and its name.
                maps.put(Integer.valueOf(m.id), m);
            }
            // Trailing bytes reject the whole blob.
            if (in.available() != 0) {
                return false;
            }
            // The catalog and names are published only after a complete parse, so any failure
            // keeps the previous ones.
            catalog = maps;
            mapNames = names;
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Installs map {@code mapId} of the catalog as the current map: grid, size, tileset,
     * waypoints; the map change it answers is over. A map the catalog lacks changes nothing.
     */
    public static void loadMap(int mapId) {
        MapData m = catalog == null ? null : (MapData) catalog.get(Integer.valueOf(mapId));
        if (m == null) {
            return;
        }
        mapID = mapId;
        tileID = m.tileID;
        bgID = m.bgID;
        mapWidth = m.width;
        mapHeight = m.height;
        pixelWidth = mapWidth * tileSize;
        pixelHeight = mapHeight * tileSize;
        // The current map shares the catalog's arrays; no copy is made.
        tiles = m.tiles;
        types = m.types;
        // A fresh vector, so travelTo only sees this map's exits.
        vGo = new MyVector();
        for (int i = 0; i < m.waypoints.length; i++) {
            vGo.addElement(m.waypoints[i]);
        }
        // && binds tighter than ||: rebuild when there is no tileset yet, or when the placeholder
        // is in use and has fewer rows than this map's highest tile. Served art is kept.
        if (imgTile == null || imgTile == placeholder && placeholderRows < maxTile()) {
            imgTile = placeholder = placeholderTiles();
        }
        // Ends the map-change state that travelTo set, along with the loading screen.
        Char.flag = false;
        Char.ischangingMap = false;
        GameCanvas.isLoading = false;
    }

    /** The catalog flags of a map; 0 for a map the catalog lacks. */
    private static int flagsOf(int mapId) {
        MapData m = catalog == null ? null : (MapData) catalog.get(Integer.valueOf(mapId));
        return m == null ? 0 : m.flags;
    }

    /** The map after {@code from} on a shortest waypoint route to {@code to}; -1 without one. */
    private static int nextHop(int from, int to) {
        if (catalog == null) {
            return -1;
        }
        // Breadth-first search; firstHop maps each reached map to the first map after from on its
        // route, and also serves as the visited set.
        Hashtable firstHop = new Hashtable();
        MyVector queue = new MyVector();
        queue.addElement(Integer.valueOf(from));
        // from is marked as visited, so exits leading back never requeue it; for to == from the
        // result is -1.
        firstHop.put(Integer.valueOf(from), Integer.valueOf(-1));
        for (int q = 0; q < queue.size(); q++) {
            Integer at = (Integer) queue.elementAt(q);
            // A target missing from the catalog is queued but has no exits.
            MapData m = (MapData) catalog.get(at);
            for (int i = 0; m != null && i < m.waypoints.length; i++) {
                Integer next = Integer.valueOf(m.waypoints[i].targetMapId);
                if (firstHop.containsKey(next)) {
                    continue;
                }
                // Neighbours of from are their own first hop, and deeper maps inherit their
                // parent's; e.g. for A to B to C, C yields B.
                int first = at.intValue() == from ? next.intValue() : ((Integer) firstHop.get(at)).intValue();
                // Checked on discovery, so the first match has the fewest hops.
                if (next.intValue() == to) {
                    return first;
                }
                firstHop.put(next, Integer.valueOf(first));
                queue.addElement(next);
            }
        }
        return -1;
    }

    /**
     * Placeholder tileset while no tile art is served: one 24 px row per tile value, earth
     * tones with a lighter top edge, so the ground of a map shows.
     */
    private static Image placeholderTiles() {
        // At least one row, so a map of all-zero tiles still gets an image.
        int rows = Math.max(1, maxTile());
        int[] rgb = new int[tileSize * tileSize * rows];
        for (int y = 0; y < tileSize * rows; y++) {
            // The four colours cycle per 24 px row.
            int base = PLACEHOLDER_COLORS[y / tileSize % PLACEHOLDER_COLORS.length];
            for (int x = 0; x < tileSize; x++) {
                // The top 3 pixels of each tile are lightened by a per-channel add; no base
                // channel plus edge passes 0xFF, so nothing carries into the next channel.
                int edge = y % tileSize < 3 ? 0x2A3A10 : 0;
                rgb[y * tileSize + x] = 0xFF000000 | (base + edge);
            }
        }
        placeholderRows = rows;
        return Image.createRGBImage(rgb, tileSize, tileSize * rows, false);
    }

    /** The highest tile value of the current map. */
    private static int maxTile() {
        int max = 0;
        for (int i = 0; i < tiles.length; i++) {
            max = Math.max(max, tiles[i]);
        }
        return max;
    }

    /** One map of the catalog. */
    private static final class MapData {
        int id;
        String name;
        int flags;
        int tileID;
        int bgID;
        int width;
        int height;
        char[] tiles;
        int[] types;
        Waypoint[] waypoints;
    }
}
