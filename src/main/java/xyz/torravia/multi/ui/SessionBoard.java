/*
 * Builds a fixed-width scene2d panel that holds one session card per session in a three-column
 * grid. It also draws its own header (a title and an optional summary pill), two divider lines and
 * a footer, and hosts a close button. The constructor creates and positions every card once, and
 * refresh later hands each card its model by index. draw paints this chrome first and the child
 * actors on top of it. Both the cards and the close button are given the same flow and
 * onFlowChanged callback.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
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

final class SessionBoard extends Group {

	private static final int COLUMNS = 3;
	private static final float WIDTH = 620;

	private final int sessionCount;
	private final float padY;
	private final boolean showHotkeys;
	private final SessionArt sessionArt;
	private final InstanceFonts fonts;
	private final ManagerFlow flow;
	private final Runnable onFlowChanged;
	private final NinePatchDrawable background;
	private final SessionCard[] cardActors;
	private final BoardCloseButton closeButton;
	private final GlyphLayout layout = new GlyphLayout();
	private String summaryFull = "";

	private static final Color SUMMARY_PILL_FILL = new Color(0x261209FF);
	private static final Color SUMMARY_PILL_BORDER = new Color(0x6E421CFF);

	SessionBoard(int sessionCount, InstanceArt instanceArt, SessionArt sessionArt, InstanceFonts fonts,
			ManagerFlow flow, Runnable onFlowChanged, boolean showHotkeys) {
		this.sessionCount = sessionCount;
		this.showHotkeys = showHotkeys;
		// More than three sessions means a second grid row, and the vertical padding is then 8
		// instead of 9.
		this.padY = sessionCount > 3 ? 8 : 9;
		this.sessionArt = sessionArt;
		this.fonts = fonts;
		this.flow = flow;
		this.onFlowChanged = onFlowChanged;
		background = sessionArt.railDrawable();

		float width = WIDTH;
		float height = SessionViewStyle.boardHeight(sessionCount);
		setSize(width, height);
		// Returning true marks every touch-down on the board as handled and gives this listener
		// touch focus, including touches on the empty space between cards.
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
		});

		closeButton = new BoardCloseButton();
		// The 22x22 button sits 10 in from the right edge, and its top is 1 below the header top:
		// (height - padY - 23) + 22 = height - padY - 1.
		closeButton.setPosition(width - 10 - 22, height - padY - 23);
		addActor(closeButton);

		// topY is the bottom of the 24-high header band, and the first card row starts one gap
		// below it.
		float topY = height - padY - 24;
		float cardWidth = 196;
		float cardHeight = SessionViewStyle.cardHeight(sessionCount);
		float gap = 6;
		float firstRowY = topY - gap - cardHeight;
		cardActors = new SessionCard[sessionCount];
		for (int index = 0; index < sessionCount; index++) {
			int column = index % COLUMNS;
			int row = index / COLUMNS;
			SessionCard cardActor = new SessionCard(sessionCount, instanceArt, sessionArt, fonts, flow, onFlowChanged);
			// Index 4 gives column 1 and row 1, so x = 10 + 202 = 212 and y = firstRowY -
			// (cardHeight + 6). Three columns span 10 + 3*196 + 2*6 = 610, which leaves a 10
			// margin inside the 620 width.
			float cardX = 10 + column * (cardWidth + gap);
			float cardY = firstRowY - row * (cardHeight + gap);
			cardActor.setPosition(cardX, cardY);
			cardActors[index] = cardActor;
			addActor(cardActor);
		}
	}

	/**
	 * A null array, or one shorter than the card count, leaves the remaining cards with a null
	 * model, and extra entries are ignored. A null summary empties summaryFull, which hides the
	 * pill.
	 */
	void refresh(SessionCardModel[] sessions, SessionSummary summary) {
		this.summaryFull = summary != null ? summary.full : "";
		for (int index = 0; index < cardActors.length; index++) {
			SessionCardModel session = sessions != null && index < sessions.length ? sessions[index] : null;
			cardActors[index].setModel(session);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// With a transform applied the batch is already in local coordinates, so the chrome is
		// drawn at 0,0. Without one, the chrome is drawn at the actor's position and Group.draw
		// offsets the children itself.
		if (isTransform()) {
			applyTransform(batch, computeTransform());
			drawBoardChrome(batch, 0, 0, parentAlpha);
			drawChildren(batch, parentAlpha);
			resetTransform(batch);
		} else {
			drawBoardChrome(batch, getX(), getY(), parentAlpha);
			super.draw(batch, parentAlpha);
		}
	}

	private void drawBoardChrome(Batch batch, float ox, float oy, float parentAlpha) {
		float width = getWidth();
		float height = getHeight();
		batch.setColor(1, 1, 1, parentAlpha);
		background.draw(batch, ox, oy, width, height);
		float padX = 10;

		float contentWidth = width - padX * 2;
		float headerY = oy + height - padY;
		float headerHeight = 24;
		BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 14);
		titleFont.setColor(SessionViewStyle.COLOR_GOLD_TITLE.r, SessionViewStyle.COLOR_GOLD_TITLE.g,
				SessionViewStyle.COLOR_GOLD_TITLE.b, parentAlpha);
		String title = SessionUiText.boardTitle(sessionCount);
		layout.setText(titleFont, title);
		// Centres the title vertically by lowering the baseline by half of the header height left
		// over after the text height.
		float titleBaseline = headerY - (headerHeight - layout.height) * 0.5f;
		titleFont.draw(batch, title, ox + padX, titleBaseline);
		float titleWidth = layout.width;

		if (summaryFull != null && !summaryFull.isEmpty()) {
			BitmapFont summaryFont = fonts.font(InstanceFonts.Weight.SEMIBOLD, 10);
			float pillX = ox + padX + titleWidth + 10;
			// The pill must end before the close button: 22 is the button width and 8 is a gap.
			float pillMaxEnd = ox + width - padX - 22 - 8;
			float pillMaxWidth = pillMaxEnd - pillX;
			layout.setText(summaryFont, summaryFull);
			// The extra 14 is 7 of padding on each side, matching pillX + 7 and pillWidth - 14
			// below.
			float pillWidth = Math.min(layout.width + 14, pillMaxWidth);
			float pillHeight = 18;
			// Centres the 18-high pill in the 24-high header band, 3 below its top.
			float pillY = headerY - (headerHeight + pillHeight) * 0.5f;
			sessionArt.drawBorderedBox(batch, SUMMARY_PILL_FILL, SUMMARY_PILL_BORDER, 1, pillX, pillY, pillWidth,
					pillHeight, parentAlpha);
			summaryFont.setColor(SessionViewStyle.COLOR_WARM_SAND.r, SessionViewStyle.COLOR_WARM_SAND.g,
					SessionViewStyle.COLOR_WARM_SAND.b, parentAlpha);
			// layout still holds the summary measurement here, so its height centres the text
			// inside the pill. Text wider than the capped pill is ellipsised.
			EllipsisText.draw(summaryFont, batch, summaryFull, pillX + 7, pillY + (pillHeight + layout.height) * 0.5f,
					pillWidth - 14, 8);
		}

		float headerLineY = headerY - headerHeight - 3;
		sessionArt.drawSolidRect(batch, SessionViewStyle.COLOR_DIVIDER, ox + padX, headerLineY, contentWidth, 1,
				parentAlpha);
		BitmapFont footerFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
		float footerHeight = 14;
		float footerLineY = oy + padY + footerHeight + 3;
		sessionArt.drawSolidRect(batch, SessionViewStyle.COLOR_DIVIDER, ox + padX, footerLineY, contentWidth, 1,
				parentAlpha);
		// Centres the font's cap height in the 14-high footer band that sits above the bottom
		// padding.
		float footerBaseline = oy + padY + (footerHeight + footerFont.getCapHeight()) * 0.5f;
		float hintWidth = 0;
		if (showHotkeys) {
			String hotkeyHint = SessionUiText.footerHotkeyHint(sessionCount);
			layout.setText(footerFont, hotkeyHint);
			// The hotkey hint may take at most half the content width, and it is right-aligned
			// against the right padding.
			hintWidth = Math.min(layout.width, contentWidth * 0.5f);
			footerFont.setColor(SessionViewStyle.COLOR_WARM_SAND.r, SessionViewStyle.COLOR_WARM_SAND.g,
					SessionViewStyle.COLOR_WARM_SAND.b, parentAlpha);
			EllipsisText.draw(footerFont, batch, hotkeyHint, ox + width - padX - hintWidth, footerBaseline, hintWidth,
					Align.right);
		}
		footerFont.setColor(SessionViewStyle.COLOR_MUTED_TAN.r, SessionViewStyle.COLOR_MUTED_TAN.g,
				SessionViewStyle.COLOR_MUTED_TAN.b, parentAlpha);
		// The fixed note gets whatever width the hint leaves, minus a 12 gap when a hint is shown.
		EllipsisText.draw(footerFont, batch,
				"M\u1ed7i t\u00e0i kho\u1ea3n ch\u1ec9 m\u1edf \u1edf m\u1ed9t phi\u00ean.", ox + padX, footerBaseline,
				contentWidth - hintWidth - (hintWidth > 0 ? 12 : 0), 8);
		// Leaves the batch at a white tint with parentAlpha before the children draw.
		batch.setColor(1, 1, 1, parentAlpha);
	}

	/**
	 * The pressed flag is set only between touch-down and touch-up on this button and selects its
	 * drawn state.
	 */
	private final class BoardCloseButton extends Actor {
		private boolean pressed;

		BoardCloseButton() {
			setSize(22, 22);
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					pressed = true;
					event.stop();
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// touchUp arrives even when the pointer was dragged off the button, so only a
					// release inside the 22x22 bounds toggles the board. event.stop keeps both
					// events from bubbling to the board's own listener.
					boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
					pressed = false;
					event.stop();
					if (inside) {
						flow.toggleBoard();
						onFlowChanged.run();
					}
				}
			});
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			String state = SessionViewStyle.squareButtonState(false, pressed);
			Drawable background = sessionArt.squareButtonDrawable(state);
			batch.setColor(1, 1, 1, parentAlpha);
			background.draw(batch, getX(), getY(), getWidth(), getHeight());
			TextureRegion icon = sessionArt.icon("close-x");
			// When the icon is missing, only the button background is drawn.
			if (icon != null) {
				float iconSize = 12;
				// Centres a 12x12 icon in the 22x22 button, at an inset of 5 on each side.
				batch.draw(icon, getX() + (getWidth() - iconSize) * 0.5f, getY() + (getHeight() - iconSize) * 0.5f,
						iconSize, iconSize);
			}
		}
	}
}
