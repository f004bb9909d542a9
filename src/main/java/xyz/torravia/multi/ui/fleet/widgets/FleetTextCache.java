/*
 * Caches laid-out text per font so each distinct string is measured and built into a
 * BitmapFontCache once, then reused. Entries come from entry(), which keeps one access-ordered map
 * per font and drops the least recently used string past a fixed size. width() and height() read
 * the cached layout, with fixed fallbacks when no font is given.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/** Per-font, size-bounded BitmapFontCache set: each distinct string is laid out
 * once and redrawn until evicted. */
public final class FleetTextCache {
    /**
     * This is a per-font limit: adding the 2049th distinct string for a font removes that font's
     * least recently used entry.
     */
    static final int MAX_ENTRIES_PER_FONT = 2048;

    public static final class Entry {
        public final BitmapFontCache cache;
        public final float width;
        public final float height;
        private float lastColorBits;

        Entry(BitmapFont font, String text) {
            // The true flag makes the cache use integer glyph positions. Text is laid out once at
            // the origin in white, and draw later moves and recolors it.
            cache = new BitmapFontCache(font, true);
            cache.setColor(FleetTokens.WHITE);
            GlyphLayout layout = cache.setText(text, 0f, 0f);
            width = layout.width;
            height = layout.height;
            lastColorBits = FleetTokens.WHITE.toFloatBits();
        }

        public void draw(Batch batch, float x, float gdxY, Color tint, float alpha) {
            // The tint, with alpha multiplied in, is packed into a single float. setColors
            // rewrites every glyph, so it runs only when that packed value differs from the
            // previous draw.
            float bits = Color.toFloatBits(tint.r, tint.g, tint.b, tint.a * alpha);
            if (bits != lastColorBits) {
                cache.setColors(bits);
                lastColorBits = bits;
            }
            // Rounding snaps the text to whole pixels.
            cache.setPosition(Math.round(x), Math.round(gdxY));
            cache.draw(batch);
        }
    }

    /**
     * Fonts are keyed by object identity, so two separate font instances get separate maps even if
     * they compare equal.
     */
    private final IdentityHashMap<BitmapFont, Map<String, Entry>> byFont = new IdentityHashMap<>();

    public Entry entry(BitmapFont font, String text) {
        // Null text shares the entry for the empty string.
        String safe = text != null ? text : "";
        Map<String, Entry> map = byFont.get(font);
        if (map == null) {
            // Access-ordered map so the least recently used string is evicted first.
            map = new LinkedHashMap<String, Entry>(256, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<String, FleetTextCache.Entry> eldest) {
                    return size() > MAX_ENTRIES_PER_FONT;
                }
            };
            byFont.put(font, map);
        }
        Entry entry = map.get(safe);
        if (entry == null) {
            entry = new Entry(font, safe);
            map.put(safe, entry);
        }
        return entry;
    }

    public float width(BitmapFont font, String text) {
        if (text == null || text.isEmpty()) return 0f;
        // Without a font the width is estimated at 6.5 per character, so "abcd" gives 26.
        if (font == null) return text.length() * 6.5f;
        return entry(font, text).width;
    }

    public float height(BitmapFont font, String text) {
        if (font == null) return 12f;
        // Empty or null text reports the font's cap height rather than zero, so an empty line
        // still takes vertical space.
        if (text == null || text.isEmpty()) return font.getCapHeight();
        return entry(font, text).height;
    }
}
