/*
 * Renders a text payload as a QR code texture and caches the texture for the most recent payload
 * only. A different payload disposes the old texture before building the new one. The owner must
 * call dispose to release the last texture.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import io.nayuki.qrcodegen.QrCode;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/** Sinh QR (nayuki) thành {@link TextureRegion} dùng lại, cache theo payload. */
public final class QrCodeTexture implements Disposable {

	private static final int BORDER_MODULES = 2;
	private static final int TARGET_PIXELS = 196;

	private String cachedPayload;
	private Texture cachedTexture;
	private TextureRegion cachedRegion;

	public TextureRegion regionFor(String payload) {
		// A null or empty payload is replaced by a fixed default, so the cache key is never null.
		String safe = (payload == null || payload.isEmpty()) ? "https://qr-default.example/link" : payload;
		if (safe.equals(cachedPayload) && cachedRegion != null) {
			return cachedRegion;
		}
		if (cachedTexture != null) {
			cachedTexture.dispose();
			cachedTexture = null;
			cachedRegion = null;
		}
		QrCode qr = QrCode.encodeText(safe, QrCode.Ecc.MEDIUM);
		int modules = qr.size + BORDER_MODULES * 2;
		// The integer scale fits the image within 196 pixels. For a 25-module code, 29 modules
		// give scale 6 and a 174-pixel image. Math.max keeps at least 1 pixel per module.
		int scale = Math.max(1, TARGET_PIXELS / modules);
		int imgSize = modules * scale;
		Pixmap pixmap = new Pixmap(imgSize, imgSize, Pixmap.Format.RGBA8888);
		/* Module màu WELL trên nền trắng. */
		pixmap.setColor(FleetTokens.WHITE);
		pixmap.fill();
		pixmap.setColor(FleetTokens.WELL);
		for (int y = 0; y < qr.size; y++) {
			for (int x = 0; x < qr.size; x++) {
				if (qr.getModule(x, y)) {
					// Modules are offset by the two-module quiet border on each side.
					pixmap.fillRectangle((x + BORDER_MODULES) * scale, (y + BORDER_MODULES) * scale, scale, scale);
				}
			}
		}
		cachedTexture = new Texture(pixmap);
		// Nearest filtering keeps module edges sharp when the region is drawn scaled.
		cachedTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		pixmap.dispose();
		// The payload is recorded only after the texture exists, so a failed encode leaves no
		// stale key.
		cachedPayload = safe;
		cachedRegion = new TextureRegion(cachedTexture);
		return cachedRegion;
	}

	@Override
	public void dispose() {
		if (cachedTexture != null) {
			cachedTexture.dispose();
			cachedTexture = null;
			cachedRegion = null;
		}
	}
}
