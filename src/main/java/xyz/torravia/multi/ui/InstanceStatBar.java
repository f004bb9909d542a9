package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * A single stat bar: a 9-patch frame drawn over a fill region, clipped by
 * {@link #setRatio} to the current fill fraction. One instance per bar keeps
 * the clip independent.
 */
final class InstanceStatBar extends Widget {

	private final NinePatch frame;
	private final TextureRegion clippedFill;
	private final int fillFullWidth;
	private float drawRatio = 1f;

	InstanceStatBar(NinePatch frame, TextureRegion fill, float width, float height) {
		this.frame = frame;
		// Copies the region so that narrowing its width never changes the shared fill region
		// passed in.
		this.clippedFill = new TextureRegion(fill);
		this.fillFullWidth = fill.getRegionWidth();
		setSize(width, height);
	}

	/**
	 * Shows {@code ratio} (0–1) of the fill, clamped. The clipped region width
	 * is rounded and kept at least one pixel.
	 */
	void setRatio(float ratio) {
		drawRatio = Math.max(0f, Math.min(1f, ratio));
		// Floor of one pixel keeps the region width positive even at ratio 0; draw skips the fill
		// then. Example: width 200 at ratio 0.333 gives round(66.6) = 67.
		int clippedWidth = Math.max(1, Math.round(fillFullWidth * drawRatio));
		clippedFill.setRegionWidth(clippedWidth);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float x = getX(), y = getY(), w = getWidth(), h = getHeight();
		// Fully empty skips the fill draw, leaving only the frame.
		if (drawRatio > 0f) {
			// Drawn width scales with the widget rather than the texture, so the fill is clipped
			// rather than squashed.
			batch.draw(clippedFill, x, y, w * drawRatio, h);
		}
		frame.draw(batch, x, y, w, h);
	}
}
