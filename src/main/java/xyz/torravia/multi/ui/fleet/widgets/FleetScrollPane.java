/*
 * A vertical-only scroll pane whose content is a sized placeholder widget. When drawn, that widget
 * renders layer 1 of a FleetCanvas shifted by the current scroll position, a horizontal slide
 * offset and a fade alpha. Callers size the pane and its scrollable height through updateContent.
 * They set the slide and fade through setTransition and move the view with resetScroll,
 * scrollToBottom, requestScrollToBottom or scrollByPixels. A pending scroll-to-bottom flag links
 * these calls: it is raised by requestScrollToBottom and honoured by updateContent once there is
 * room to scroll.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/** Shared route scroller: the content widget renders the canvas content layer
 * offset by the current scroll position and transition. */
public final class FleetScrollPane extends ScrollPane {
    /**
     * These defaults apply until the first updateContent call replaces them. The body widget
     * reports them as its preferred size, and that size is what gives the pane its scroll range.
     */
    private float contentWidth = 1220f;
    private float contentHeight = 844f;
    private float slideOffsetX;
    private float fadeAlpha = 1f;
    /**
     * Raised by requestScrollToBottom and held until updateContent finds a real scroll range,
     * resetScroll runs, or scrollByPixels moves upward.
     */
    private boolean pendingScrollToBottom;

    public FleetScrollPane(FleetCanvas canvas, Texture white) {
        // The actor starts as null because the body widget's class reads fields of this instance,
        // which can only be referenced after the super call.
        super(null, createStyle(white));
        Widget body = new Widget() {
            @Override public float getPrefWidth() { return contentWidth; }
            @Override public float getPrefHeight() { return contentHeight; }
            @Override public void draw(Batch batch, float parentAlpha) {
                // A negative visual scroll is clamped to 0, so the canvas never gets an offset
                // above its top. The canvas is told the scroll first, then layer 1 is drawn
                // shifted by the slide and the pane position, with alpha multiplied by the fade.
                float scrollY = Math.max(0f, getVisualScrollY());
                canvas.setScrollY(scrollY);
                canvas.renderLayer(batch, 1,
                        slideOffsetX - FleetScrollPane.this.getX(),
                        -scrollY + FleetScrollPane.this.getY(),
                        parentAlpha * fadeAlpha);
            }
        };
        setActor(body);
        setSmoothScrolling(true);
        setFlickScroll(false);
        setFadeScrollBars(false);
        setScrollbarsOnTop(true);
        // Horizontal scrolling is disabled and vertical is allowed. With overscroll and flick
        // scrolling off, the position stays within 0 to maxY and touch drags do not scroll.
        setScrollingDisabled(true, false);
        setOverscroll(false, false);
        setVariableSizeKnobs(true);
    }

    /** No scissor clipping is applied; only empty bounds are rejected. */
    @Override public boolean clipBegin(float x, float y, float width, float height) {
        // ScrollPane draws its children only when clipBegin returns true, so a pane with zero or
        // negative size draws nothing.
        return width > 0f && height > 0f;
    }

    @Override public void clipEnd() {
        // Intentionally unclipped; see clipBegin().
    }

    private static ScrollPaneStyle createStyle(Texture white) {
        ScrollPaneStyle style = new ScrollPaneStyle();
        TextureRegion region = new TextureRegion(white);
        Drawable track = new TextureRegionDrawable(region).tint(FleetTokens.WELL);
        // Only the vertical bar is styled, since horizontal scrolling is disabled. The 28px
        // minimum knob height stops the variable-size knob from shrinking too far on tall content.
        track.setMinWidth(6f);
        Drawable knob = new TextureRegionDrawable(region).tint(FleetTokens.BORDER_HOVER);
        knob.setMinWidth(6f);
        knob.setMinHeight(28f);
        style.vScroll = track;
        style.vScrollKnob = knob;
        return style;
    }

    public void updateContent(float x, float y, float width, float height,
                              float requiredHeight, boolean scrollable) {
        // The half-pixel tolerance keeps floating-point jitter from forcing a new layout on every
        // call.
        boolean boundsChanged = Math.abs(getX() - x) > .5f || Math.abs(getY() - y) > .5f
                || Math.abs(getWidth() - width) > .5f || Math.abs(getHeight() - height) > .5f;
        if (boundsChanged) setBounds(x, y, width, height);
        // Example: with a viewport height of 844 and a required height of 1500, a scrollable route
        // gets content of 1500 and a scroll range of 656. A non-scrollable route gets 844 and no
        // range.
        float nextHeight = scrollable ? Math.max(height, requiredHeight) : height;
        // A route that no longer exceeds the viewport must snap back before the
        // old content-relative scroll position can hide its first row/chrome.
        if (!scrollable && getVisualScrollY() > 0f) resetScroll();
        if (Math.abs(contentWidth - width) > .5f || Math.abs(contentHeight - nextHeight) > .5f
                || boundsChanged) {
            contentWidth = width;
            contentHeight = nextHeight;
            if (getActor() instanceof Widget) ((Widget) getActor()).invalidateHierarchy();
            invalidate();
            // Validating at once makes getMaxY reflect the new content height before the pending
            // check below reads it.
            validate();
        }
        // The pending scroll is applied only when the range exceeds half a pixel. Otherwise the
        // flag survives until a later call finds the content taller.
        if (scrollable && pendingScrollToBottom && getMaxY() > .5f) {
            pendingScrollToBottom = false;
            scrollToBottom();
        }
    }

    public void setTransition(float slideOffsetX, float fadeAlpha) {
        this.slideOffsetX = slideOffsetX;
        this.fadeAlpha = fadeAlpha;
    }

    public void resetScroll() {
        pendingScrollToBottom = false;
        setScrollY(0f);
        // updateVisualScroll makes the display jump to the new position instead of animating there
        // under smooth scrolling.
        updateVisualScroll();
    }

    public void scrollToBottom() {
        // Validating first makes getMaxY use the current content size rather than a stale layout.
        validate();
        setScrollY(getMaxY());
        updateVisualScroll();
    }

    public boolean isAtBottom() {
        // The 12px slack counts near-bottom as bottom: with maxY 500, a scroll of 490 returns
        // true. A maxY of 1 or less means there is nothing to scroll, so the result is always
        // true.
        return getMaxY() <= 1f || getScrollY() >= getMaxY() - 12f;
    }

    public void requestScrollToBottom() {
        // The immediate scroll may find no range yet, so the flag lets updateContent retry once
        // the content has grown.
        pendingScrollToBottom = true;
        scrollToBottom();
    }

    /** Scrolling up releases a pending scroll-to-bottom request; the result is
     * clamped to the scroll range. */
    public void scrollByPixels(float deltaY) {
        if (deltaY < 0f) pendingScrollToBottom = false;
        // Example: with scrollY 100 and maxY 300, a delta of -150 gives 0 and clears the pending
        // flag, while +500 gives 300. No updateVisualScroll call is made here, so smooth scrolling
        // animates the move.
        setScrollY(Math.max(0f, Math.min(getMaxY(), getScrollY() + deltaY)));
    }
}
