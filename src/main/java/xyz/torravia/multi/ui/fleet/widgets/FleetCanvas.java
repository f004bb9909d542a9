package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.ui.fleet.model.AvatarSource;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageFrames;
import xyz.torravia.multi.ui.fleet.style.FleetFonts;
import xyz.torravia.multi.ui.fleet.style.FleetIcons;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Immediate-mode layout + paint surface. Callers invoke paint methods with top-down window
 * coordinates while building a frame. Commands are captured, then {@link #render} draws them
 * through the given {@link Batch} using libGDX's bottom-left coordinates.
 *
 * <p>Hit testing uses the last-built top-down hit list. Body-layer paints and hits are offset by
 * the current scroll offset, and body paints are culled to the scroll viewport at render time.</p>
 */
public final class FleetCanvas {

    private static final int CMD_RECT = 1;
    private static final int CMD_STROKE = 2;
    private static final int CMD_ROUND = 3;
    private static final int CMD_ICON = 4;
    private static final int CMD_TEX = 5;
    private static final int CMD_TEXT = 6;
    private static final int CMD_FRAME = 7;

    private static final int MAX_CMDS = 8192;
    private static final int MAX_HITS = 1024;

    /**
     * Layer tags, stamped from the current build layer as each command / hit is emitted.
     */
    public static final int LAYER_CHROME = 0; // fixed chrome (header band)
    public static final int LAYER_BODY = 1;   // scrolling content body
    public static final int LAYER_MODAL = 2;  // modal backdrop + dialogs

    public final FleetFonts fonts;
    public final FleetIcons icons;
    public final FleetTextCache text;
    public final QrCodeTexture qr;
    public final StageFrames stageFrames;
    public final AvatarSource avatars;

    public static final class DrawCmd {
        int type;
        int layer;
        float x;
        float y;
        float w;
        float h;
        float extra;
        Color color;
        Color color2;
        TextureRegion region;
        FleetTextCache.Entry textEntry;
    }

    public static final class HitBox {
        public float x;
        public float y;
        public float w;
        public float h;
        public int kind;
        public int intArg;
        public int layer;
        public String strArg;
        public String strArg2;
    }

    public final HeroScreenRect hero = new HeroScreenRect();
    private final DrawCmd[] cmds = new DrawCmd[MAX_CMDS];
    private final HitBox[] hits = new HitBox[MAX_HITS];
    private int cmdCount;
    private int hitCount;
    private int currentLayer;
    private float viewW = 1440f;
    private float viewH = 900f;
    private float scrollX;
    private float scrollTopY; // viewport top edge in top-down window coordinates
    private float scrollW;
    private float scrollH;
    /** Bottom (top-down) of the deepest body paint this frame — the scrollable content height. */
    private float bodyBottom;
    /** How far the body has been scrolled, in px. Paints only the visible slice and offsets hit
     *  boxes to match. */
    private float scrollY;
    // Per-region sidebar / inspector display modes.
    private SidebarMode leftSidebarMode = SidebarMode.PINNED;
    private SidebarMode rightInspectorMode = SidebarMode.PINNED;
    // Transient open states for FLOATING drawers triggered at the window edge.
    private boolean leftFloatOpen;
    private boolean rightFloatOpen;
    // Last consumed mouse position (top-down window coordinates) + the left-button down state.
    private float mouseX = -1f;
    private float mouseY = -1f;
    private boolean pointerDown;

    public FleetCanvas(FleetFonts fonts, FleetIcons icons, FleetTextCache text, QrCodeTexture qr, StageFrames stageFrames, AvatarSource avatars) {
        this.fonts = fonts != null ? fonts : new FleetFonts();
        this.icons = icons;
        this.text = text != null ? text : new FleetTextCache();
        this.qr = qr;
        this.stageFrames = stageFrames;
        this.avatars = avatars;
        // Commands and hit boxes are preallocated and reused every frame, so a build allocates
        // nothing per item. Callers must not keep HitBox references across builds.
        for (int i = 0; i < MAX_CMDS; i++) this.cmds[i] = new DrawCmd();
        for (int i = 0; i < MAX_HITS; i++) this.hits[i] = new HitBox();
    }

    public SidebarMode leftSidebarMode() { return leftSidebarMode; }

    public SidebarMode rightInspectorMode() { return rightInspectorMode; }

    /** A floating left drawer is currently shown (FLOATING mode). */
    public boolean isLeftFloatOpen() { return leftSidebarMode == SidebarMode.FLOATING && leftFloatOpen; }

    /** A floating right drawer is currently shown (FLOATING mode). */
    public boolean isRightFloatOpen() { return rightInspectorMode == SidebarMode.FLOATING && rightFloatOpen; }

    /** Opens or closes the floating left drawer. */
    public void setLeftFloatOpen(boolean open) { leftFloatOpen = open; }

    public void setRightFloatOpen(boolean open) { rightFloatOpen = open; }

    public void setLeftSidebarMode(SidebarMode next) {
        // A null mode becomes PINNED. Any real mode change also closes that side's floating
        // drawer, so a stale open flag cannot carry over.
        SidebarMode n = next != null ? next : SidebarMode.PINNED;
        if (leftSidebarMode != n) {
            leftSidebarMode = n;
            leftFloatOpen = false;
        }
    }

    public void setRightInspectorMode(SidebarMode next) {
        SidebarMode n = next != null ? next : SidebarMode.PINNED;
        if (rightInspectorMode != n) {
            rightInspectorMode = n;
            rightFloatOpen = false;
        }
    }

    /** Sets both sidebar modes at once. */
    public void setSidebarModes(SidebarMode left, SidebarMode right) {
        setLeftSidebarMode(left);
        setRightInspectorMode(right);
    }

    /** Pixels each sidebar occupies while it is mounted (pinned or rail). Floating = 0. */
    public float sidebarOccupiedWidth() {
        switch (leftSidebarMode) {
            // Widths are in px: the rail is 56, pinned is 232, floating takes no layout space.
            case RAIL: return 56f;
            case FLOATING: return 0f;
            case PINNED:
            default: return 232f;
        }
    }

    public float inspectorOccupiedWidth(float fullW) {
        switch (rightInspectorMode) {
            case RAIL: return 44f;
            case FLOATING: return 0f;
            case PINNED:
            // A pinned inspector takes whatever width the caller supplies.
            default: return fullW;
        }
    }

    // ── Build lifecycle ──────────────────────────────────────────────

    public void beginBuild(float width, float height) {
        this.viewW = width;
        this.viewH = height;
        this.cmdCount = 0;
        this.hitCount = 0;
        this.currentLayer = LAYER_CHROME;
        float sideW = sidebarOccupiedWidth();
        this.scrollX = sideW;
        this.scrollTopY = 60f;
        // With no scroll region, the body defaults to everything right of the mounted sidebar and
        // below the 60px header. Sizes are clamped to at least 1.
        this.scrollW = Math.max(1f, width - sideW);
        this.scrollH = Math.max(1f, height - 60f);
        // Content height restarts at the viewport top each frame, so bodyBottom - scrollTopY
        // measures this frame's content only.
        this.bodyBottom = scrollTopY;
        this.hero.clear();
    }

    /** Retarget the scroll helpers to a destination body pane, and reset content height. */
    public void beginScrollRegion(float x, float y, float w, float h) {
        // While a modal is being built, scroll-region calls are ignored so they cannot drop the
        // layer back to body or chrome.
        if (currentLayer == LAYER_MODAL) return;
        scrollX = x;
        scrollTopY = y;
        scrollW = Math.max(1f, w);
        scrollH = Math.max(1f, h);
        bodyBottom = y;
        // The layer switches to body only after the viewport fields are set, which effectiveLayer
        // and culling then read.
        currentLayer = LAYER_BODY;
    }

    /** Close the body scroll helper scope. */
    public void endScrollRegion() {
        if (currentLayer == LAYER_MODAL) return;
        currentLayer = LAYER_CHROME;
    }

    public void setLayer(int layer) { this.currentLayer = layer; }

    public int currentLayer() { return currentLayer; }

    public int hitCount() { return hitCount; }

    public HitBox hitAt(int index) { return hits[index]; }

    public int cmdCount() { return cmdCount; }

    public float scrollX() { return scrollX; }

    public float scrollTopY() { return scrollTopY; }

    public float scrollW() { return scrollW; }

    public float scrollH() { return scrollH; }

    /** Content bottom (top-down) of the deepest body paint — the body's natural height. */
    public float bodyBottom() { return bodyBottom; }

    public float scrollY() { return scrollY; }

    /**
     * Negative scroll is clamped to 0; there is no upper clamp here.
     */
    public void setScrollY(float sy) { scrollY = Math.max(0f, sy); }

    public float width() { return viewW; }

    public float height() { return viewH; }

    public float mouseX() { return mouseX; }

    public float mouseY() { return mouseY; }

    public boolean pointerDown() { return pointerDown; }

    /**
     * Feed the current mouse position (top-down window coordinates) and the left-button down
     * state. Also snaps floating-drawer open flags based on edge proximity.
     *
     * @return {@code true} if the state changed
     */
    public boolean setPointer(float topDownX, float topDownY, boolean down) {
        boolean prevLeftFloat = leftFloatOpen;
        boolean prevRightFloat = rightFloatOpen;
        // Hovering the edge hot-strip opens the drawer; moving beyond the drawer width closes it.
        if (leftSidebarMode == SidebarMode.FLOATING) {
            // The 14px edge strip opens the drawer. Between 14 and 248 the flag stays as it was,
            // so the drawer stays open while the pointer is over it. A negative x (pointer gone)
            // closes it.
            if (topDownX >= 0f && topDownX <= 14f) {
                leftFloatOpen = true;
            } else if (topDownX < 0f || topDownX > 248f) {
                leftFloatOpen = false;
            }
        } else {
            leftFloatOpen = false;
        }
        if (rightInspectorMode == SidebarMode.FLOATING) {
            // On the right, the drawer closes only when x is left of viewW - 368 (a 356px drawer
            // plus 12px). Example: viewW=1440 closes below 1072.
            if (topDownX >= viewW - 14f && topDownX <= viewW) {
                rightFloatOpen = true;
            } else if (topDownX < 0f || topDownX < viewW - 356f - 12f) {
                rightFloatOpen = false;
            }
        } else {
            rightFloatOpen = false;
        }
        // Sub-half-pixel jitter is not reported as a change, but drawer toggles and button changes
        // always are.
        boolean changed = Math.abs(mouseX - topDownX) >= 0.5f || Math.abs(mouseY - topDownY) >= 0.5f || pointerDown != down
                || prevLeftFloat != leftFloatOpen || prevRightFloat != rightFloatOpen;
        mouseX = topDownX;
        mouseY = topDownY;
        pointerDown = down;
        return changed;
    }

    /** Body commands whose painted span is at/above the header band stamp as layer 0 (chrome). */
    private int effectiveLayer(float y, float h) {
        // A body command lying wholly above y=60.5 is treated as chrome, so it neither scrolls,
        // culls, nor extends bodyBottom. The 60 matches the header height fixed in beginBuild; the
        // half pixel absorbs rounding.
        return (currentLayer == LAYER_BODY && y + h <= 60.5f) ? LAYER_CHROME : currentLayer;
    }

    /** Hover testing in top-down window coordinates. */
    public boolean isHovered(float x, float y, float w, float h) {
        // A negative mouse position means no pointer, so nothing is hovered.
        if (mouseX < 0f || mouseY < 0f) return false;
        boolean body = effectiveLayer(y, h) == LAYER_BODY;
        if (body) {
            // A body hover only counts while the pointer is inside the scroll viewport, so content
            // scrolled under the header or past the pane edge cannot react.
            if (mouseX < scrollX || mouseX > scrollX + scrollW || mouseY < scrollTopY || mouseY > scrollTopY + scrollH) return false;
            // The pointer is moved into document coordinates by adding scrollY, the inverse of the
            // paint-time offset.
            float my = mouseY + scrollY;
            return mouseX >= x && mouseX <= x + w && my >= y && my <= y + h;
        }
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /** {@link #isHovered} plus the pointer button is still down — the "in the act of clicking" state. */
    public boolean isPressed(float x, float y, float w, float h) {
        return pointerDown && isHovered(x, y, w, h);
    }

    // ── Paint primitives (top-down source coordinates) ───────────────

    private DrawCmd nextCmd(int type, float x, float y, float w, float h, Color color) {
        // Once the buffer is full, the last slot is handed back without being counted, so further
        // paints overwrite it and only the most recent overflow command can survive. Callers may
        // still write fields on the returned command.
        if (cmdCount >= MAX_CMDS) {
            return cmds[MAX_CMDS - 1];
        }
        DrawCmd c = cmds[cmdCount++];
        int lyr = effectiveLayer(y, h);
        c.type = type;
        c.layer = lyr;
        c.x = x;
        c.y = y;
        c.w = w;
        c.h = h;
        c.extra = 0f;
        // A null color falls back to white so renderLayer can always read the color's channels.
        c.color = color != null ? color : FleetTokens.WHITE;
        c.color2 = null;
        c.region = null;
        c.textEntry = null;
        // bodyBottom only grows, and only from body-layer commands, giving the scrollable content
        // height for this frame.
        if (lyr == LAYER_BODY && y + h > bodyBottom) bodyBottom = y + h;
        return c;
    }

    public void fillRect(float x, float y, float w, float h, Color color) {
        if (color == null || w <= 0f || h <= 0f) return;
        nextCmd(CMD_RECT, x, y, w, h, color);
    }

    public void hLine(float x, float y, float w, Color color) {
        fillRect(x, y, w, 1f, color);
    }

    public void vLine(float x, float y, float h, Color color) {
        fillRect(x, y, 1f, h, color);
    }

    public void strokeRect(float x, float y, float w, float h, float bw, Color color) {
        if (color == null || w <= 0f || h <= 0f || bw <= 0f) return;
        nextCmd(CMD_STROKE, x, y, w, h, color).extra = bw;
    }

    public void roundRect(float x, float y, float w, float h, float radius, Color fill, Color border) {
        if (w <= 0f || h <= 0f) return;
        DrawCmd c = nextCmd(CMD_ROUND, x, y, w, h, fill);
        c.color = fill;
        c.extra = radius;
        c.color2 = border;
    }

    /** Sheet icon; paints nothing when there is no icon registry or the name has no region. */
    public void icon(String name, float x, float y, float size, Color tint) {
        if (name == null || name.isEmpty()) return;
        nextCmd(CMD_ICON, x, y, size, size, tint).region = icons != null ? icons.region(name, size) : null;
    }

    public void texture(TextureRegion region, float x, float y, float w, float h, Color tint) {
        if (region == null || w <= 0f || h <= 0f) return;
        nextCmd(CMD_TEX, x, y, w, h, tint).region = region;
    }

    /**
     * The slot's live frame, looked up from {@link #stageFrames} each time the canvas renders, so it
     * follows the session's current frame between builds; paints nothing while there is none.
     */
    public void liveFrame(int slot, float x, float y, float w, float h) {
        if (stageFrames == null || w <= 0f || h <= 0f) return;
        nextCmd(CMD_FRAME, x, y, w, h, FleetTokens.WHITE).extra = slot;
    }

    public void text(BitmapFont font, String str, float x, float y, Color color) {
        if (str == null || str.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, str);
        nextCmd(CMD_TEXT, x, y, e.width, e.height, color).textEntry = e;
    }

    public void textRight(BitmapFont font, String str, float rightX, float y, Color color) {
        if (str == null || str.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, str);
        nextCmd(CMD_TEXT, rightX - e.width, y, e.width, e.height, color).textEntry = e;
    }

    public void textCenter(BitmapFont font, String str, float centerX, float y, Color color) {
        if (str == null || str.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, str);
        nextCmd(CMD_TEXT, centerX - e.width * 0.5f, y, e.width, e.height, color).textEntry = e;
    }

    public void textVCenter(BitmapFont font, String str, float x, float boxY, float boxH, Color color) {
        if (str == null || str.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, str);
        nextCmd(CMD_TEXT, x, boxY + (boxH - e.height) * 0.5f, e.width, e.height, color).textEntry = e;
    }

    public void textBoxCenter(BitmapFont font, String str, float boxX, float boxY, float boxW, float boxH, Color color) {
        if (str == null || str.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, str);
        nextCmd(CMD_TEXT, boxX + (boxW - e.width) * 0.5f, boxY + (boxH - e.height) * 0.5f,
                e.width, e.height, color).textEntry = e;
    }

    /** Record a click hit box (top-down rect). {@code kind} + {@code strArg}/{@code intArg} describe
     *  the action; {@code strArg} may be the hit's id. */
    // ── Hit recording ────────────────────────────────────────────────

    public void hit(float x, float y, float w, float h, int kind, String strArg, int intArg) {
        hit2(x, y, w, h, kind, strArg, null, intArg);
    }

    /** Record a click hit with two string ids (e.g. {@code channelId}+{@code messageId}). */
    public void hit2(float x, float y, float w, float h, int kind, String strArg, String strArg2, int intArg) {
        // Hits beyond MAX_HITS are silently dropped, which makes those areas unclickable.
        if (hitCount >= MAX_HITS) {
            return;
        }
        HitBox hb = hits[hitCount++];
        hb.x = x;
        hb.y = y;
        hb.w = w;
        hb.h = h;
        hb.kind = kind;
        hb.strArg = strArg;
        hb.strArg2 = strArg2;
        hb.intArg = intArg;
        // The hit layer uses the same header rule as paints, so a hit box and its paint agree on
        // whether they scroll.
        hb.layer = effectiveLayer(y, h);
    }

    /** Hit-test in top-down window coordinates. Last recorded box wins. */
    public HitBox findHit(float topDownX, float topDownY) {
        // The search walks backwards, so boxes recorded later (drawn on top) win over earlier
        // overlapping boxes.
        for (int i = hitCount - 1; i >= 0; i--) {
            HitBox hb = hits[i];
            if (hb.layer == LAYER_BODY) {
                // Body hits mirror isHovered: outside the viewport they are skipped, not returned,
                // so a chrome or modal box recorded earlier can still match.
                if (topDownX < scrollX || topDownX > scrollX + scrollW || topDownY < scrollTopY || topDownY > scrollTopY + scrollH) continue;
                float docY = topDownY + scrollY;
                if (topDownX >= hb.x && topDownX <= hb.x + hb.w && docY >= hb.y && docY <= hb.y + hb.h) return hb;
            } else if (topDownX >= hb.x && topDownX <= hb.x + hb.w && topDownY >= hb.y && topDownY <= hb.y + hb.h) {
                return hb;
            }
        }
        return null;
    }

    // ── Paint pass (libGDX Y-up) ─────────────────────────────────────

    public void render(Batch batch, float offsetX, float offsetY, float alpha) {
        renderLayer(batch, -1, offsetX, offsetY, alpha);
    }

    /**
     * Paint the recorded commands in build order. With {@code targetLayer >= 0} only commands built
     * at that layer paint; with {@code -1} everything paints. The caller owns Batch begin/end.
     */
    public void renderLayer(Batch batch, int targetLayer, float offsetX, float offsetY, float alpha) {
        // renderLayer needs a non-null icon registry for its white texture, even though icon()
        // tolerates a null one.
        Texture white = icons.white();
        // Top-down visible viewport for clipping the scrolling body.
        float minY = scrollTopY;
        float maxY = scrollTopY + scrollH;
        for (int i = 0; i < cmdCount; i++) {
            DrawCmd c = cmds[i];
            // Commands are filtered by the layer stamped at build time, not by the current layer.
            if (targetLayer >= 0 && c.layer != targetLayer) continue;
            float cy = c.y;
            float ch = c.h;
            if (c.layer == LAYER_BODY) {
                // Cull body commands that never intersect the viewport.
                float scrY = cy - scrollY;
                // Culling works in screen space: scrollY is subtracted from the document y before
                // comparing against the viewport band. The 0.5px slack drops commands that would
                // touch the band only by a rounding sliver.
                if (scrY + ch <= minY + 0.5f || scrY >= maxY - 0.5f) continue;
                // Crop rects that straddle the viewport edge to the visible slice so partially-shown
                // blocks (e.g. a card edge mid-scroll) don't paint their full extent past the band.
                if (c.type == CMD_RECT && (scrY < minY || scrY + ch > maxY)) {
                    float ct = Math.max(minY, scrY);
                    float cb = Math.min(maxY, scrY + ch);
                    cy = ct + scrollY;
                    ch = cb - ct;
                } else if (scrY < minY - 1f || scrY + ch > maxY + 1f) {
                    // Other commands sticking out of the viewport are skipped whole.
                    continue;
                }
            }
            // Whole-pixel position and draw size.
            float dx = Math.round(c.x + offsetX);
            float topY = Math.round(cy + offsetY);
            float w = Math.round(c.w);
            float h = Math.round(ch);
            // Converts the top-down top edge to libGDX's bottom-left origin. Example: viewH=900,
            // topY=100, h=20 gives gdxY=780.
            float gdxY = viewH - topY - h;
            switch (c.type) {
                case CMD_RECT:
                    setBatchColor(batch, c.color, alpha);
                    batch.draw(white, dx, gdxY, w, h);
                    break;
                case CMD_STROKE:
                    // Stroke width is rounded to whole pixels with a minimum of 1.
                    drawStroke(batch, white, dx, gdxY, w, h, Math.max(1f, Math.round(c.extra)), c.color, alpha);
                    break;
                case CMD_ROUND:
                    drawRound(batch, white, dx, gdxY, w, h, c.extra, c.color, c.color2, alpha);
                    break;
                case CMD_ICON:
                case CMD_TEX:
                    if (c.region != null) {
                        setBatchColor(batch, c.color, alpha);
                        batch.draw(c.region, dx, gdxY, w, h);
                    }
                    break;
                case CMD_FRAME: {
                    TextureRegion frame = stageFrames.frame((int) c.extra);
                    if (frame != null) {
                        setBatchColor(batch, c.color, alpha);
                        batch.draw(frame, dx, gdxY, w, h);
                    }
                    break;
                }
                case CMD_TEXT:
                    // Cached text, positioned by its top edge in libGDX coordinates.
                    if (c.textEntry != null) {
                        // Text is anchored by its top edge in Y-up space, which is viewH minus the
                        // top-down top, not gdxY.
                        c.textEntry.draw(batch, dx, viewH - topY, c.color, alpha);
                    }
                    break;
                default:
                    break;
            }
        }
        // Reset the tint so later draws on the shared batch aren't affected by the last color.
        batch.setColor(FleetTokens.WHITE);
    }

    private static void setBatchColor(Batch batch, Color c, float alpha) {
        batch.setColor(c.r, c.g, c.b, c.a * alpha);
    }

    /** Stroke of width {@code bw} rendered as four fills (top/bottom/left/right). */
    private static void drawStroke(Batch batch, Texture white, float x, float y, float w, float h,
                                   float bw, Color c, float a) {
        setBatchColor(batch, c, a);
        batch.draw(white, x, y + h - bw, w, bw);
        batch.draw(white, x, y, w, bw);
        // The side strips span only between the top and bottom bars, so corners are not painted
        // twice; this matters with translucent colors.
        batch.draw(white, x, y + bw, bw, h - bw * 2f);
        batch.draw(white, x + w - bw, y + bw, bw, h - bw * 2f);
    }

    /** Rounded-rect approximation.
     *
     * <p>Radii of 5px or more without a border are rasterized as a scanline arc: one filled rect
     * per pixel row, inset at the rounded ends. Smaller radii and bordered rects use pixel-cut
     * corners.</p> */
    private static void drawRound(Batch batch, Texture white, float x, float y, float w, float h, float r,
                                  Color fill, Color border, float a) {
        if (r >= 5f && (border == null || border.a <= 0f)) {
            if (fill != null && fill.a > 0f) {
                setBatchColor(batch, fill, a);
                // The radius is capped at half the height so the two rounded ends never overlap; a
                // 10px-high bar with r=8 becomes a full pill with rad=5.
                float rad = Math.min(r, h * 0.5f);
                int ih = Math.max(1, Math.round(h));
                for (int row = 0; row < ih; row++) {
                    // Row centre in pixel-row units; dy is its distance past the start of the
                    // rounded band at either end, so one formula covers top and bottom. Example:
                    // h=20, rad=8, row 0 gives cy=0.5, dy=7.5, inset round(8-sqrt(64-56.25)) =
                    // round(5.22) = 5.
                    float cy = row + 0.5f; // distance into the NEAREST rounded end: top and bottom
                    // mirror each other without a vertical flip
                    float dy = cy < rad ? rad - cy : cy > h - rad ? cy - (h - rad) : 0f; // off the rounded ends -> full row
                    // Horizontal inset of this row from the circle equation; the Math.max guard
                    // keeps sqrt off a negative when rounding pushes dy past rad.
                    float dx = dy > 0f ? Math.round(rad - (float) Math.sqrt(Math.max(0f, rad * rad - dy * dy))) : 0f;
                    // Rows whose inset would consume the whole width are skipped, so a very narrow
                    // pill paints only its middle rows.
                    if (w - dx * 2f > 0f) batch.draw(white, x + dx, y + row, w - dx * 2f, 1f);
                }
            }
            return;
        }
        // Windows-95 chamfer: cut the corners by pixels (r>=6: 2px, r in [2,6): 1px, r<2: square)
        // so every edge stays an axis-aligned texel run.
        float cut = r >= 6f ? 2f : r >= 2f ? 1f : 0f;
        if (fill != null && fill.a > 0f) {
            setBatchColor(batch, fill, a);
            if (cut <= 0f) {
                batch.draw(white, x, y, w, h); // square corners; no slices needed
            } else {
                batch.draw(white, x + cut, y, w - cut * 2f, h);               // center band (full height)
                batch.draw(white, x, y + cut, cut, h - cut * 2f);             // left sliver
                batch.draw(white, x + w - cut, y + cut, cut, h - cut * 2f);   // right sliver
            }
        }
        if (border != null && border.a > 0f) {
            // Tick the border along the chamfer — no solid diagonal ramp.
            setBatchColor(batch, border, a);
            batch.draw(white, x + cut, y + h - 1f, w - cut * 2f, 1f); // top edge
            batch.draw(white, x + cut, y, w - cut * 2f, 1f);          // bottom edge
            batch.draw(white, x, y + cut, 1f, h - cut * 2f);          // left edge
            batch.draw(white, x + w - 1f, y + cut, 1f, h - cut * 2f); // right edge
            // With a 2px cut, one pixel per corner fills the diagonal step between the inset
            // edges.
            if (cut >= 2f) { // the 2x2 corner diagonals
                batch.draw(white, x + 1f, y + h - 2f, 1f, 1f);
                batch.draw(white, x + w - 2f, y + h - 2f, 1f, 1f);
                batch.draw(white, x + 1f, y + 1f, 1f, 1f);
                batch.draw(white, x + w - 2f, y + 1f, 1f, 1f);
            }
        }
    }

}
