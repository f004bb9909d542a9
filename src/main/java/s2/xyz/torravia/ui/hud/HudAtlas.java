package s2.xyz.torravia.ui.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * The loaded HUD resource layer: the {@link HudCatalog}, the grid element sheets repacked
 * by {@link HudAtlasRepack} and uploaded as {@link Texture}s, the
 * {@link HudIconSheet}-backed icon {@link Texture}, and {@link TextureRegion} lookups for
 * every grid cell / nine-slice piece / icon.
 *
 * <h2>Incremental loading</h2>
 * <ol>
 *   <li>{@link #begin()} allocates a {@link Loading} and queues only the parse step.</li>
 *   <li>Every {@link Loading#advance()} call performs one unit of queued work and
 *       returns whether everything is done.</li>
 * </ol>
 * {@link #load()} drives the same queue in a tight loop, so both paths run identical code.
 *
 * <p>Whole-cell regions and nine-slice pieces are cached per state at load.
 */
public final class HudAtlas {

    /** Classpath root under which the HUD bundle is packaged. */
    private static final String ROOT = "hud/v1/";

    /** Extruded gutter, in repacked pixels, around each cell (see {@link HudAtlasRepack}). */
    private static final int GUTTER = 4;

    /** The catalog: frame grids, nine-slice widths, atlas paths. */
    public final HudCatalog catalog;
    private final HudIconSheet iconSheet;

    /** Per-grid-sheet repack geometry, used to check that states sharing a sheet agree. */
    private static final class GridInfo {
        final int rows, cols, frameW, frameH;

        GridInfo(int rows, int cols, int frameW, int frameH) {
            this.rows = rows;
            this.cols = cols;
            this.frameW = frameW;
            this.frameH = frameH;
        }
    }

    /** relative atlas path -> uploaded texture (several states may share a sheet, so
     * textures are deduplicated by path). */
    private final Map<String, Texture> textures = new HashMap<String, Texture>();
    /** relative atlas path -> the repacked pixmap its managed texture was uploaded from;
     * kept alive until {@link #dispose()}. */
    private final Map<String, Pixmap> gridPixmaps = new HashMap<String, Pixmap>();
    private final Map<String, GridInfo> grids = new HashMap<String, GridInfo>();
    /** per-state precomputed whole-cell regions (absent until {@link #precomputeCells}). */
    private final Map<HudCatalog.State, TextureRegion[]> wholeCellCache = new HashMap<HudCatalog.State, TextureRegion[]>();
    /** per-state precomputed nine-slice pieces (absent until {@link #precomputeNineSlice}). */
    private final Map<HudCatalog.State, TextureRegion[][]> nineSliceCache = new HashMap<HudCatalog.State, TextureRegion[][]>();
    private Texture iconTexture;

    private HudAtlas(HudCatalog catalog, HudIconSheet iconSheet) {
        this.catalog = catalog;
        this.iconSheet = iconSheet;
    }

    /**
     * Synchronous load: drives the {@link #begin} queue to completion and returns the
     * fully built atlas.
     */
    public static HudAtlas load() {
        Loading loading = begin();
        while (!loading.advance()) {
            // one work unit per iteration
        }
        return loading.atlas();
    }

    /**
     * Creates a {@link Loading} with only the parse step queued; performs no asset IO and
     * allocates no texture. The work happens in {@link Loading#advance()} calls.
     */
    public static Loading begin() {
        return new Loading();
    }

    /**
     * The pending work of one HUD load (see {@link #advance}); disposable mid-queue —
     * {@link #dispose} frees any textures already uploaded.
     */
    public static final class Loading {
        /**
         * Each Runnable is one unit of work, so a caller can spread the load across frames.
         */
        private final ArrayDeque<Runnable> work = new ArrayDeque<Runnable>();
        private HudAtlas atlas;

        private Loading() {
            work.add(new Runnable() {
                @Override
                public void run() {
                    // Parsing queues the remaining steps, so the queue size is only known after
                    // the first advance().
                    parse();
                }
            });
        }

        private void parse() {
            // The catalog and icon sheet are parsed before the atlas exists, so a parse failure
            // leaves nothing to free.
            HudCatalog catalog = HudCatalog.parse(readClasspathString("catalog.json"));
            HudIconSheet icons = HudIconSheet.parse(readClasspathString("hud-icons-1024.json"));
            atlas = new HudAtlas(catalog, icons);
            // Icon sheet first, then one grid sheet plus its slice precompute per state,
            // then the icon-name check.
            work.add(new Runnable() {
                @Override
                public void run() {
                    atlas.iconTexture = atlas.loadIconTexture("hud-icons-1024.png");
                }
            });
            for (final HudCatalog.Element el : catalog.elements().values()) {
                for (final HudCatalog.State st : el.states().values()) {
                    work.add(new Runnable() {
                        @Override
                        public void run() {
                            // Each unit uploads its sheet before slicing it, because the
                            // precompute steps read textures.get(st.atlas).
                            atlas.loadGridTexture(st.atlas, st.rows, st.cols, st.frameWidth, st.frameHeight);
                            atlas.precomputeCells(st);
                            if (el.nineSlice != null) {
                                atlas.precomputeNineSlice(st, el.nineSlice);
                            }
                        }
                    });
                }
            }
            // Every icon name in the catalog must resolve against the icon sheet.
            work.add(new Runnable() {
                @Override
                public void run() {
                    for (HudCatalog.Element el : catalog.elements().values()) {
                        if (el.icon != null) atlas.requireIcon(el.icon);
                        if (el.emptyIcon != null) atlas.requireIcon(el.emptyIcon);
                    }
                }
            });
        }

        /**
         * Performs one unit of the queued work.
         *
         * @return true when the queue is empty and the atlas may be adopted via {@link #atlas()}
         * @throws RuntimeException from a failing unit; the {@link Loading} is disposed
         *         (partial textures freed) first
         */
        public boolean advance() {
            // Polling an empty queue does nothing, so extra calls after completion keep returning
            // true.
            Runnable next = work.poll();
            if (next != null) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    // Partial uploads are freed before the exception reaches the caller; the
                    // Loading cannot be resumed afterwards.
                    dispose();
                    throw e;
                }
            }
            // Reports true on the call that ran the last unit, not on a later one.
            return work.isEmpty();
        }

        /** @return the atlas, or null before the parse step has run */
        public HudAtlas atlas() {
            return atlas;
        }

        /** Drops pending work and frees whatever was already uploaded. */
        public void dispose() {
            work.clear();
            if (atlas != null) {
                // Setting atlas to null after disposal keeps a half-built atlas from being
                // adopted.
                atlas.dispose();
                atlas = null;
            }
        }
    }

    /**
     * Checks that an icon name from the catalog exists in the icon sheet.
     *
     * @param name the icon field value from {@code catalog.json}
     * @throws HudCatalog.HudCatalogException if the icon sheet has no such icon
     */
    private void requireIcon(String name) {
        if (iconSheet.region(name) == null) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json: missing or unapproved icon \"" + name + "\"");
        }
    }

    /**
     * Precomputes the whole-cell regions of a state once.
     */
    private void precomputeCells(HudCatalog.State st) {
        // States are keyed by identity or equality of the catalog objects; a state that was
        // already computed is skipped.
        if (wholeCellCache.containsKey(st)) {
            return;
        }
        Texture t = textures.get(st.atlas);
        // Each cell's region excludes its gutter, so filtering samples replicated texels at the
        // cell edges.
        int cells = st.rows * st.cols;
        TextureRegion[] regions = new TextureRegion[cells];
        for (int cell = 0; cell < cells; cell++) {
            HudAtlasRepack.CellRect r =
                    HudAtlasRepack.cellRect(cell, st.cols, st.frameWidth, st.frameHeight, GUTTER);
            regions[cell] = new TextureRegion(t, r.x, r.y, r.w, r.h);
        }
        wholeCellCache.put(st, regions);
    }

    /**
     * Precomputes the three slice pieces of every cell once (left cap, center, right cap at
     * the element's fixed widths).
     */
    private void precomputeNineSlice(HudCatalog.State st, HudCatalog.NineSlice ns) {
        if (nineSliceCache.containsKey(st)) {
            return;
        }
        Texture t = textures.get(st.atlas);
        int cells = st.rows * st.cols;
        TextureRegion[][] out = new TextureRegion[cells][];
        int capL = ns.left;
        int capR = ns.right;
        // If the caps together are as wide as the frame or wider, there is no center piece and its
        // entry is null.
        int midW = Math.max(0, st.frameWidth - capL - capR);
        for (int cell = 0; cell < cells; cell++) {
            HudAtlasRepack.CellRect r =
                    HudAtlasRepack.cellRect(cell, st.cols, st.frameWidth, st.frameHeight, GUTTER);
            // Zero-width caps are stored as null rather than as empty regions; consumers must
            // check each entry.
            TextureRegion left = capL > 0 ? new TextureRegion(t, r.x, r.y, capL, r.h) : null;
            TextureRegion mid = midW > 0 ? new TextureRegion(t, r.x + capL, r.y, midW, r.h) : null;
            TextureRegion right = capR > 0
                    ? new TextureRegion(t, r.x + st.frameWidth - capR, r.y, capR, r.h)
                    : null;
            out[cell] = new TextureRegion[] {left, mid, right};
        }
        nineSliceCache.put(st, out);
    }

    /**
     * Reads one grid sheet, repacks it with extruded gutters and uploads it as a mipmapped
     * {@link Texture}. A sheet already loaded is skipped if the grid matches.
     *
     * <p>The repacked pixmap is retained, not disposed, since the managed texture is
     * backed by it; it is freed in {@link #dispose()}.
     */
    private void loadGridTexture(String relativePath, int rows, int cols, int frameW, int frameH) {
        Texture existing = textures.get(relativePath);
        if (existing != null) {
            // Several states may share one sheet; all must agree on the grid.
            GridInfo g = grids.get(relativePath);
            if (g.rows != rows || g.cols != cols || g.frameW != frameW || g.frameH != frameH) {
                throw new HudCatalog.HudCatalogException("hud/v1/" + relativePath
                        + ": states disagree on its grid (" + g.cols + "x" + g.rows + " cells of "
                        + g.frameW + "x" + g.frameH + " vs " + cols + "x" + rows + " cells of "
                        + frameW + "x" + frameH + ")");
            }
            return;
        }
        Pixmap source = readClasspathPixmap(relativePath);
        Pixmap packed = null;
        try {
            packed = HudAtlasRepack.withGutters(source, rows, cols, frameW, frameH, GUTTER);
            // If the upload throws, nothing has been recorded and the finally block frees the
            // packed pixmap.
            textures.put(relativePath, uploadMipmappedLinear(packed));
            gridPixmaps.put(relativePath, packed); // retained as the texture's data
            grids.put(relativePath, new GridInfo(rows, cols, frameW, frameH));
            // Nulling packed keeps the finally block from freeing a pixmap the texture now relies
            // on.
            packed = null; // ownership transferred to gridPixmaps
        } finally {
            // The source is always freed, whether the repack succeeded or failed.
            source.dispose(); // decoded source PNG never outlives the upload
            if (packed != null) packed.dispose(); // repack or upload failed before the put
        }
    }

    /** Loads the icon sheet as a mipmapped, linearly filtered {@link Texture}. */
    private Texture loadIconTexture(String relativePath) {
        // The icon texture loads straight from the file, so it has no retained pixmap to free
        // later.
        Texture t = new Texture(classpathFile(relativePath), true);
        t.setFilter(
                Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        textures.put(relativePath, t);
        return t;
    }

    /**
     * Uploads a fully built pixmap as a managed, mipmapped, linearly filtered texture; the
     * pixmap is not disposed by the texture.
     */
    private static Texture uploadMipmappedLinear(Pixmap pixmap) {
        // Mipmaps are generated from the pixmap, and the texture depends on it for reloads, so it
        // stays alive.
        Texture t = new Texture(new PixmapTextureData(pixmap, null, true, false, true));
        t.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        return t;
    }

    /** Resolves a bundle-relative path under the classpath root {@code hud/v1/}. */
    private static FileHandle classpathFile(String relativePath) {
        FileHandle fh = Gdx.files.classpath(ROOT + relativePath);
        if (!fh.exists()) {
            // A missing asset is reported as a catalog error, so every load failure surfaces as
            // one exception type.
            throw new HudCatalog.HudCatalogException("hud/v1/" + relativePath + " missing from classpath");
        }
        return fh;
    }

    private static Pixmap readClasspathPixmap(String relativePath) {
        return new Pixmap(classpathFile(relativePath));
    }

    private static String readClasspathString(String relativePath) {
        return classpathFile(relativePath).readString("UTF-8");
    }

    /**
     * Returns the precomputed whole-cell region for a state, or null when none was
     * precomputed for it.
     */
    public TextureRegion cellRegion(HudCatalog.State state, int cell) {
        TextureRegion[] cells = wholeCellCache.get(state);
        // An out-of-range cell throws, and a state that was never precomputed returns null.
        return cells == null ? null : cells[cell];
    }

    /**
     * Returns the precomputed slice pieces ({@code {left, center, right}}, null entries for
     * zero-width pieces) for a cell of a nine-slice state, or null when the state has none.
     */
    public TextureRegion[] nineSliceCell(HudCatalog.State state, int cell) {
        TextureRegion[][] cells = nineSliceCache.get(state);
        return cells == null ? null : cells[cell];
    }

    /**
     * Returns a new region for a named icon, or null for an unknown name.
     */
    public TextureRegion iconRegion(String name) {
        HudIconSheet.Region r = iconSheet.region(name);
        if (r == null) {
            return null;
        }
        // A new region is built on every call, so callers may change it without affecting anyone
        // else.
        return new TextureRegion(iconTexture, r.x, r.y, r.w, r.h);
    }

    /** Releases every texture and retained pixmap the atlas owns. */
    public void dispose() {
        // These maps are never cleared, so calling dispose() a second time would dispose the same
        // objects again.
        for (Texture t : textures.values()) {
            t.dispose();
        }
        for (Pixmap p : gridPixmaps.values()) {
            p.dispose();
        }
    }
}
