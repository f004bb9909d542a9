/*
 * Draws a 488 by 42 alert banner for the current session alert: a kind-specific background, an
 * icon, and a bold title line over a regular detail line, each clipped by EllipsisText. A switch
 * button and a square dismiss button sit inside it as child actors. setAlert shows or hides the
 * banner, and draw renders nothing while no alert is set. A switch tap hands the current alert to
 * SwitchHandler, and a dismiss tap hands it to SessionAlerts.dismiss. Both buttons read the shared
 * alert field when the touch is released.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

final class AlertBanner extends Group {
	private static final float SWITCH_BTN_WIDTH = 82f;
	private static final float PAD_RIGHT = 8f;
	private static final float ICON_SIZE = 16f;
	private static final float TEXT_X = 33f;
	private static final float BTN_GAP = 4f;
	private static final float BTN_Y = 10f;

	interface SwitchHandler {
		void onSwitch(SessionAlerts.Alert alert);
	}

	private final InstanceArt instanceArt;
	private final SessionArt sessionArt;
	private final InstanceFonts fonts;
	private final SessionAlerts alerts;
	private final SwitchHandler switchHandler;

	private final BannerSwitchButton switchButton;
	private final BannerDismissButton dismissButton;

	private final GlyphLayout layout = new GlyphLayout();
	private SessionAlerts.Alert alert;

	AlertBanner(InstanceArt instanceArt, SessionArt sessionArt, InstanceFonts fonts, SessionAlerts alerts, SwitchHandler switchHandler) {
		this.instanceArt = instanceArt;
		this.sessionArt = sessionArt;
		this.fonts = fonts;
		this.alerts = alerts;
		this.switchHandler = switchHandler;
		setSize(488f, 42f);

		// The child buttons stop their own events, so this listener only catches presses on the
		// banner body.
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true; // swallow so taps behind the banner don't leak through
			}
		});

		// Worked layout: switchX = 458 - 4 - 82 = 372, and the 22-wide dismiss button ends at 480,
		// which is 8 short of the banner's width.
		float dismissX = 458f;
		float switchX = dismissX - BTN_GAP - SWITCH_BTN_WIDTH;
		switchButton = new BannerSwitchButton();
		switchButton.setPosition(switchX, BTN_Y);
		addActor(switchButton);

		dismissButton = new BannerDismissButton();
		dismissButton.setPosition(dismissX, BTN_Y);
		addActor(dismissButton);
	}

	/**
	 * The dismiss button has no visibility toggle of its own and is hidden only along with the
	 * whole group.
	 */
	void setAlert(SessionAlerts.Alert alert) {
		this.alert = alert;
		if (alert == null) {
			setVisible(false);
			switchButton.setVisible(false);
		} else {
			setVisible(true);
			switchButton.setVisible(alert.canSwitch);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (alert == null) {
			return;
		}
		// With a transform, the body is drawn at local 0,0 after applyTransform, and
		// resetTransform must follow to restore the batch matrix.
		if (isTransform()) {
			applyTransform(batch, computeTransform());
			drawBannerBody(batch, 0f, 0f, parentAlpha);
			drawChildren(batch, parentAlpha);
			resetTransform(batch);
		} else {
			drawBannerBody(batch, getX(), getY(), parentAlpha);
			super.draw(batch, parentAlpha);
		}
	}

	private void drawBannerBody(Batch batch, float x, float y, float parentAlpha) {
		float w = getWidth();
		float h = getHeight();

		String state = SessionViewStyle.alertBannerState(alert.kind);
		NinePatchDrawable bg = sessionArt.alertBannerDrawable(state);
		batch.setColor(1f, 1f, 1f, 0.97f * parentAlpha);
		bg.draw(batch, x, y, w, h);

		boolean isDisconnected = alert.kind == SessionAlerts.Kind.DISCONNECTED;
		// A DISCONNECTED alert uses the "alert" icon and every other kind uses "status-ingame". A
		// missing region is skipped.
		TextureRegion icon = instanceArt.icon(isDisconnected ? "alert" : "status-ingame");
		if (icon != null) {
			batch.setColor(1f, 1f, 1f, parentAlpha);
			// The icon is centered vertically: (42 - 16) / 2 = 13 above the bottom.
			batch.draw(icon, x + 9f, y + (h - ICON_SIZE) * 0.5f, ICON_SIZE, ICON_SIZE);
		}

		float textX = x + TEXT_X;
		// The text stops 8 before the leftmost visible button. With switch: 372 - 8 - 33 = 331
		// wide; without it: 458 - 8 - 33 = 417. The width never drops below 40.
		float rightEdge = alert.canSwitch ? (switchButton.getX() - PAD_RIGHT) : (dismissButton.getX() - PAD_RIGHT);
		float textW = Math.max(40f, rightEdge - TEXT_X);

		BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
		titleFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g, SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
		EllipsisText.draw(titleFont, batch, alert.title, textX, y + h - 8f, textW,
				Align.left);

		BitmapFont detailFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
		detailFont.setColor(SessionViewStyle.COLOR_WARM_SAND.r, SessionViewStyle.COLOR_WARM_SAND.g, SessionViewStyle.COLOR_WARM_SAND.b, parentAlpha);
		EllipsisText.draw(detailFont, batch, alert.detail, textX, y + h - 23f, textW,
				Align.left);

		// Resets the batch tint so later draws keep only parentAlpha.
		batch.setColor(1f, 1f, 1f, parentAlpha);
	}

	private final class BannerSwitchButton extends Actor {
		private boolean pressed;

		BannerSwitchButton() {
			setSize(SWITCH_BTN_WIDTH, 22f);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					pressed = true;
					event.stop();
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The handler fires only when the release lands inside the button's bounds, so
					// sliding off before lifting cancels the tap. It also does nothing if the
					// alert was cleared meanwhile.
					boolean inside = x >= 0f && x <= getWidth() && y >= 0f && y <= getHeight();
					pressed = false;
					event.stop();
					if (inside && alert != null) {
						switchHandler.onSwitch(alert);
					}
				}
			});
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The pressed flag picks the "press" or "idle" art.
			NinePatchDrawable bg = sessionArt.primaryButtonDrawable(pressed ? "press" : "idle");
			batch.setColor(1f, 1f, 1f, parentAlpha);
			bg.draw(batch, getX(), getY(), getWidth(), getHeight());

			BitmapFont btnFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
			btnFont.setColor(SessionViewStyle.COLOR_DARK_INK.r, SessionViewStyle.COLOR_DARK_INK.g, SessionViewStyle.COLOR_DARK_INK.b, parentAlpha);
			String label = "Chuyển tới";
			// The label is measured with the banner's shared GlyphLayout. Adding the layout height
			// centers it vertically because BitmapFont draws down from y.
			layout.setText(btnFont, label);
			btnFont.draw(batch, label,
					getX() + (getWidth() - layout.width) * 0.5f,
					getY() + (getHeight() + layout.height) * 0.5f);
			batch.setColor(1f, 1f, 1f, parentAlpha);
		}
	}

	private final class BannerDismissButton extends Actor {
		private boolean pressed;

		BannerDismissButton() {
			setSize(22f, 22f);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					pressed = true;
					event.stop();
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					boolean inside = x >= 0f && x <= getWidth() && y >= 0f && y <= getHeight();
					pressed = false;
					event.stop();
					if (inside && alert != null) {
						// Dismissing only notifies SessionAlerts; the banner changes only on a
						// later setAlert call.
						alerts.dismiss(alert);
					}
				}
			});
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The state depends on pressed alone here, since the first argument is fixed at false.
			String state = SessionViewStyle.squareButtonState(false, pressed);
			Drawable bg = sessionArt.squareButtonDrawable(state);
			batch.setColor(1f, 1f, 1f, parentAlpha);
			bg.draw(batch, getX(), getY(), getWidth(), getHeight());

			TextureRegion icon = sessionArt.icon("close-x");
			if (icon != null) {
				// The 11-unit icon is centered in the 22-unit button at a 5.5 offset on both axes.
				float iconSize = 11f;
				batch.draw(icon, getX() + (getWidth() - iconSize) * 0.5f, getY() + (getHeight() - iconSize) * 0.5f, iconSize, iconSize);
			}
		}
	}
}
