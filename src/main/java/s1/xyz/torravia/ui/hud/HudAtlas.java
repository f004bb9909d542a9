/*
 * Loads the HUD art from the classpath under `ROOT`: a JSON catalog of elements and their states,
 * a JSON icon sheet, and their PNG atlases. `Loading` runs the work one step at a time. The first
 * step parses both JSON files and then queues the icon texture, one step for each state, and
 * finally a check that every icon the catalog names exists. Each state step repacks its grid atlas
 * with gutters, uploads it once per path, and caches its whole-cell regions and, if the element
 * has a nine-slice, its cap regions. The lookup methods only read these caches.
 */
package s1.xyz.torravia.ui.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class HudAtlas {

    /**
     * Prefix for every classpath path this class reads.
     */
    private static final String ROOT = "hud/v1/";

    /**
     * Width in pixels of the border of copied edge pixels added around each cell. It keeps linear
     * and mipmap filtering from mixing in neighbouring cells.
     */
    private static final int GUTTER = 4;

    public final HudCatalog catalog;
    private final HudIconSheet iconSheet;

    /**
     * The grid layout an atlas was first loaded with. Later states that use the same atlas must
     * match it.
     */
    private static final class GridInfo {
        final int rows;
        final int cols;
        final int frameW;
        final int frameH;

        GridInfo(int rows, int cols, int frameW, int frameH) {
            this.rows = rows;
            this.cols = cols;
            this.frameW = frameW;
            this.frameH = frameH;
        }
    }

    /**
     * Keyed by relative path. This map also holds the icon texture, so `dispose` frees it here.
     */
    private final Map<String, Texture> textures = new HashMap<>();
    /**
     * The repacked pixmaps behind the grid textures. They are kept because the textures were
     * uploaded as managed data.
     */
    private final Map<String, Pixmap> gridPixmaps = new HashMap<>();
    private final Map<String, GridInfo> grids = new HashMap<>();

    /**
     * For each state, one region per cell in row-major order, inside the gutters.
     */
    private final Map<HudCatalog.State, TextureRegion[]> wholeCellCache = new HashMap<>();

    /**
     * For each state and cell, three regions: left cap, middle, right cap. Any of them is null
     * when its width is zero.
     */
    private final Map<HudCatalog.State, TextureRegion[][]> nineSliceCache = new HashMap<>();
    private Texture iconTexture;

    private HudAtlas(HudCatalog catalog, HudIconSheet iconSheet) {
        this.catalog = catalog;
        this.iconSheet = iconSheet;
    }

    /**
     * Runs every step at once on the calling thread.
     */
    public static HudAtlas load() {
        Loading loading = begin();
        // Intentionally empty: `advance` does all the work and returns true once the queue is
        // empty.
        while (!loading.advance()) {
        }
        return loading.atlas();
    }

    public static Loading begin() {
        return new Loading();
    }

    /** Incremental loader: each {@link #advance()} runs one queued step. */
    public static final class Loading {

        private final ArrayDeque<Runnable> work = new ArrayDeque<>();
        private HudAtlas atlas;

        private Loading() {
            // The queue starts with only the parse step. That step appends the rest, so the loader
            // cannot know the total number of steps in advance.
            work.add(new Runnable() {
                @Override
                public void run() {
                    parse();
                }
            });
        }

        private void parse() {
            // Both JSON files must exist and parse, or this step throws before an atlas is
            // created.
            HudCatalog catalog = HudCatalog.parse(readClasspathString("catalog.json"));
            HudIconSheet icons = HudIconSheet.parse(readClasspathString("hud-icons-1024.json"));
            atlas = new HudAtlas(catalog, icons);
            // These steps are appended after the parse step has left the queue, so they run in
            // this order: icon texture, then one step per state, then the icon check.
            work.add(new Runnable() {
                @Override
                public void run() {
                    atlas.iconTexture = atlas.loadIconTexture("hud-icons-1024.png");
                }
            });
            for (HudCatalog.Element el : catalog.elements().values()) {
                for (HudCatalog.State st : el.states().values()) {
                    // One step per state, which lets a caller spread texture uploads across
                    // frames. A grid step only validates when a later state shares an
                    // already-loaded atlas.
                    work.add(new Runnable() {
                        @Override
                        public void run() {
                            atlas.loadGridTexture(st.atlas, st.rows, st.cols, st.frameWidth, st.frameHeight);
                            atlas.precomputeCells(st);
                            if (el.nineSlice != null) {
                                atlas.precomputeNineSlice(st, el.nineSlice);
                            }
                        }
                    });
                }
            }
            // This check runs last and compares names only against the icon sheet, not against the
            // texture.
            work.add(new Runnable() {
                @Override
                public void run() {
                    for (HudCatalog.Element el : catalog.elements().values()) {
                        if (el.icon != null) {
                            atlas.requireIcon(el.icon);
                        }
                        if (el.emptyIcon != null) {
                            atlas.requireIcon(el.emptyIcon);
                        }
                    }
                }
            });
        }

        /**
         * On a runtime exception, everything loaded so far is disposed before the exception is
         * rethrown, and `atlas()` then returns null. The method returns true once nothing is
         * queued, including when it is called again after the last step.
         */
        public boolean advance() {
            Runnable next = work.poll();
            if (next != null) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    dispose();
                    throw e;
                }
            }
            return work.isEmpty();
        }

        public HudAtlas atlas() {
            // Null until the parse step has run, and again after `dispose`.
            return atlas;
        }

        public void dispose() {
            work.clear();
            if (atlas != null) {
                atlas.dispose();
                atlas = null;
            }
        }
    }

    private void requireIcon(String name) {
        if (iconSheet.region(name) == null) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json: missing or unapproved icon \"" + name + "\"");
        }
    }

    private void precomputeCells(HudCatalog.State st) {
        if (wholeCellCache.containsKey(st)) {
            return;
        }
        // This depends on `loadGridTexture` having run earlier in the same step, so the texture
        // for `st.atlas` is present.
        Texture t = textures.get(st.atlas);
        int cells = st.rows * st.cols;
        TextureRegion[] regions = new TextureRegion[cells];
        for (int cell = 0; cell < cells; cell++) {
            HudAtlasRepack.CellRect r = HudAtlasRepack.cellRect(cell, st.cols, st.frameWidth, st.frameHeight, GUTTER);
            regions[cell] = new TextureRegion(t, r.x, r.y, r.w, r.h);
        }
        wholeCellCache.put(st, regions);
    }

    private void precomputeNineSlice(HudCatalog.State st, HudCatalog.NineSlice ns) {
        if (nineSliceCache.containsKey(st)) {
            return;
        }
        Texture t = textures.get(st.atlas);
        int cells = st.rows * st.cols;
        TextureRegion[][] out = new TextureRegion[cells][];
        int capL = ns.left;
        int capR = ns.right;
        // The middle spans whatever the caps leave, and is dropped when the caps fill the frame.
        // For example, a 48 px frame with caps of 12 gives a middle of 24 at x + 12 and a right
        // cap at x + 36.
        int midW = Math.max(0, st.frameWidth - capL - capR);
        for (int cell = 0; cell < cells; cell++) {
            HudAtlasRepack.CellRect r = HudAtlasRepack.cellRect(cell, st.cols, st.frameWidth, st.frameHeight, GUTTER);
            TextureRegion left = capL > 0 ? new TextureRegion(t, r.x, r.y, capL, r.h) : null;
            TextureRegion mid = midW > 0 ? new TextureRegion(t, r.x + capL, r.y, midW, r.h) : null;
            TextureRegion right = capR > 0
                    ? new TextureRegion(t, r.x + st.frameWidth - capR, r.y, capR, r.h)
                    : null;
            out[cell] = new TextureRegion[] { left, mid, right };
        }
        nineSliceCache.put(st, out);
    }

    private void loadGridTexture(String relativePath, int rows, int cols, int frameW, int frameH) {
        Texture existing = textures.get(relativePath);
        // A second state that uses the same atlas reuses its texture, but only if it declares the
        // same grid. Otherwise a catalog error is thrown.
        if (existing != null) {
            GridInfo g = grids.get(relativePath);
            if (g.rows != rows || g.cols != cols || g.frameW != frameW || g.frameH != frameH) {
                throw new HudCatalog.HudCatalogException(ROOT + relativePath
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
            textures.put(relativePath, uploadMipmappedLinear(packed));
            gridPixmaps.put(relativePath, packed);
            grids.put(relativePath, new GridInfo(rows, cols, frameW, frameH));
            // Ownership passed to gridPixmaps; keep it from being disposed below.
            packed = null;
        } finally {
            source.dispose();
            if (packed != null) {
                packed.dispose();
            }
        }
    }

    private Texture loadIconTexture(String relativePath) {
        // The icon sheet is loaded directly from its file with mipmaps and is not repacked.
        Texture t = new Texture(classpathFile(relativePath), true);
        t.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        textures.put(relativePath, t);
        return t;
    }

    private static Texture uploadMipmappedLinear(Pixmap pixmap) {
        // This follows the PixmapTextureData argument order: mipmaps on, pixmap not disposed by
        // the texture data, managed data. That is why the pixmap stays in `gridPixmaps`.
        Texture t = new Texture(new PixmapTextureData(pixmap, null, true, false, true));
        t.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        return t;
    }

    private static FileHandle classpathFile(String relativePath) {
        FileHandle fh = Gdx.files.classpath(ROOT + relativePath);
        if (!fh.exists()) {
            throw new HudCatalog.HudCatalogException(ROOT + relativePath + " missing from classpath");
        }
        return fh;
    }

    private static Pixmap readClasspathPixmap(String relativePath) {
        return new Pixmap(classpathFile(relativePath));
    }

    private static String readClasspathString(String relativePath) {
        return classpathFile(relativePath).readString("UTF-8");
    }

    public TextureRegion cellRegion(HudCatalog.State state, int cell) {
        TextureRegion[] cells = wholeCellCache.get(state);
        // Returns null for a state whose step has not run. A cell outside rows × cols throws.
        return cells == null ? null : cells[cell];
    }

    public TextureRegion[] nineSliceCell(HudCatalog.State state, int cell) {
        TextureRegion[][] cells = nineSliceCache.get(state);
        return cells == null ? null : cells[cell];
    }

    public TextureRegion iconRegion(String name) {
        HudIconSheet.Region r = iconSheet.region(name);
        if (r == null) {
            return null;
        }
        // Builds a new region on each call from the sheet rectangle. It needs the icon texture
        // step to have run first.
        return new TextureRegion(iconTexture, r.x, r.y, r.w, r.h);
    }

    public void dispose() {
        for (Texture t : textures.values()) {
            t.dispose();
        }
        for (Pixmap p : gridPixmaps.values()) {
            p.dispose();
        }
    }
}
