/*
 * Draws, and handles taps for, a vertical rail: a header with a title, the compact summary and two
 * square buttons, with one chip per session slot stacked below it. The constructor sizes the group
 * from sessionCount through SessionViewStyle, places the buttons at the top right and lays out the
 * chips downward. refresh must then supply card models and a summary, because a chip draws nothing
 * until it has a model. Buttons and chips send taps to the shared ManagerFlow and then run
 * onFlowChanged. One GlyphLayout is reused for every text measurement during a draw pass.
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
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Session rail: heading with pin and board buttons, plus one chip per session.
 */
final class SessionRail extends Group {

    /**
     * Chips sit 6 in from the left. With the rail 204 wide, this leaves an equal 6 margin on the
     * right (6 + 192 + 6).
     */
    private static final float CHIP_WIDTH = 192;
    private static final float CHIP_BADGE_SIZE = 20;
    /**
     * Text starts 32 from the chip's left edge. The badge spans 6 to 26, leaving a 6-unit gap
     * before the title.
     */
    private static final float CHIP_TEXT_X = CHIP_BADGE_SIZE + 12;
    /**
     * These colours are built from packed RGBA8888 ints and are used for chip badges that are
     * neither active nor disconnected.
     */
    private static final Color BADGE_FILL_IDLE = new Color(0x2A1408FF);
    private static final Color BADGE_FILL_CLOSED = new Color(0x1E0E07FF);
    private static final Color BADGE_BORDER_CLOSED = new Color(0x5A3418FF);

    private final int sessionCount;
    private final InstanceArt instanceArt;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final RailSquareButton pinButton;
    private final RailSquareButton boardButton;
    private final RailChip[] chips;
    private final GlyphLayout layout = new GlyphLayout();
    /**
     * Written by refresh and read by drawRailContents. When empty, the summary line under the
     * title is skipped.
     */
    private String summaryText = "";

    SessionRail(int sessionCount, InstanceArt instanceArt, SessionArt sessionArt,
                InstanceFonts fonts, ManagerFlow flow, Runnable onFlowChanged) {
        this.sessionCount = sessionCount;
        this.instanceArt = instanceArt;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;

        // The width must match the chip layout: two 6-unit margins around a 192-unit chip.
        float width = 204;
        float height = SessionViewStyle.railHeight(sessionCount);
        setSize(width, height);

        // Absorb touches on the rail background (e.g. gaps between chips)
        // so they do not reach actors behind the rail.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        // Buttons are 22 square and sit 6 from the top and right edges, with the pin button 3 to
        // the left of the board button. For example, the board button is at x 176 (204 - 6 - 22)
        // and the pin button at x 151 (176 - 3 - 22).
        float btnSize = 22;
        float headerY = height - 6 - btnSize;
        float boardBtnX = width - 6 - btnSize;
        float pinBtnX = boardBtnX - 3 - btnSize;

        // Each button changes the flow first and then runs onFlowChanged, so the listener sees the
        // updated state.
        pinButton = new RailSquareButton("pin", true, () -> {
            flow.togglePin();
            onFlowChanged.run();
        });
        pinButton.setPosition(pinBtnX, headerY);
        addActor(pinButton);

        boardButton = new RailSquareButton("board-grid", false, () -> {
            flow.openBoard();
            onFlowChanged.run();
        });
        boardButton.setPosition(boardBtnX, headerY);
        addActor(boardButton);

        float chipH = SessionViewStyle.railChipHeight(sessionCount);
        float gap = SessionViewStyle.railGap(sessionCount);
        // The first chip's top sits below the 6-unit margin, a 36-unit header band and one gap.
        // Chip i is placed at topChipY - i * (chipH + gap), so the chips step downward.
        float topChipY = height - 6 - 36 - gap - chipH;

        chips = new RailChip[sessionCount];
        // The chip count is fixed here. refresh can only change the model of each existing chip;
        // it cannot add or remove chips.
        for (int i = 0; i < sessionCount; i++) {
            RailChip chip = new RailChip(chipH);
            chip.setPosition(6, topChipY - i * (chipH + gap));
            chips[i] = chip;
            addActor(chip);
        }
    }

    /**
     * A null or short cards array leaves the remaining chips with a null model, which hides them
     * and makes them ignore taps. Extra cards beyond the chip count are ignored. A null summary
     * clears the header text. Nothing is drawn here; the next draw reads the new values.
     */
    void refresh(SessionCardModel[] cards, SessionSummary summary) {
        summaryText = summary != null ? summary.compact : "";
        for (int i = 0; i < chips.length; i++) {
            SessionCardModel card = cards != null && i < cards.length ? cards[i] : null;
            chips[i].setModel(card);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background is drawn before the children so the buttons and chips appear over it.
        // Under a transform, drawing uses local coordinates from 0,0. Otherwise it is offset by
        // the rail's position, and super.draw draws the children.
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawRailContents(batch, 0, 0, parentAlpha);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawRailContents(batch, getX(), getY(), parentAlpha);
            super.draw(batch, parentAlpha);
        }
    }

    private void drawRailContents(Batch batch, float ox, float oy, float parentAlpha) {
        // The background is drawn slightly translucent, at 0.96 of the parent alpha.
        batch.setColor(1, 1, 1, 0.96f * parentAlpha);
        sessionArt.railDrawable().draw(batch, ox, oy, getWidth(), getHeight());

        // Header — left title + summary, buttons drawn by their own actors.
        float headerTop = oy + getHeight() - 6;
        float btnSize = 22;
        float textX = ox + 6 + 2;

        BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 13);
        titleFont.setColor(SessionViewStyle.COLOR_GOLD_TITLE.r,
                SessionViewStyle.COLOR_GOLD_TITLE.g,
                SessionViewStyle.COLOR_GOLD_TITLE.b, parentAlpha);
        String title = SessionUiText.railTitle(sessionCount);
        layout.setText(titleFont, title);
        // Centres the title vertically in the 22-high button row: the top of the text is moved
        // down by half the space its height leaves in the row.
        titleFont.draw(batch, title, textX, headerTop - (btnSize - layout.height) * 0.5f);

        if (summaryText != null && !summaryText.isEmpty()) {
            BitmapFont subFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
            subFont.setColor(SessionViewStyle.COLOR_MUTED_TAN.r,
                    SessionViewStyle.COLOR_MUTED_TAN.g,
                    SessionViewStyle.COLOR_MUTED_TAN.b, parentAlpha);
            // The summary sits 4 below the button row. It is cut with an ellipsis to the rail
            // width minus both 6-unit margins and 4 more.
            EllipsisText.draw(subFont, batch, summaryText, textX, headerTop - btnSize - 4,
                    getWidth() - 6 * 2 - 4, 8);
        }
    }

    // ---- square controls ----

    private final class RailSquareButton extends Actor {
        private final String iconName;
        /**
         * Only the pin button sets this. The board button therefore shows the active style only
         * while it is pressed.
         */
        private final boolean tracksPin;
        private boolean pressed;

        RailSquareButton(String iconName, boolean tracksPin, Runnable onTap) {
            this.iconName = iconName;
            this.tracksPin = tracksPin;
            setSize(22, 22);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Stopping the event keeps the touch away from the rail's background listener
                    // and the rest of the parent chain. Returning true makes this actor receive
                    // the matching touchUp.
                    pressed = true;
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // The tap fires only when the touch is released inside the bounds, so dragging
                    // off the button cancels it. pressed is cleared in both cases.
                    boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside) {
                        onTap.run();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Pin state is read from the flow on every frame, so the button updates after
            // togglePin without a refresh.
            boolean activeOn = tracksPin && flow.pinned();
            String state = SessionViewStyle.squareButtonState(activeOn, pressed);
            Drawable bg = sessionArt.squareButtonDrawable(state);
            batch.setColor(1, 1, 1, parentAlpha);
            bg.draw(batch, getX(), getY(), getWidth(), getHeight());

            TextureRegion icon = sessionArt.icon(iconName);
            if (icon != null) {
                float iconSize = 12;
                // The icon is tinted dark ink only while the button is on and not pressed. The
                // colour is reset afterwards so later batch draws are not tinted.
                if (activeOn && !pressed) {
                    batch.setColor(SessionViewStyle.COLOR_DARK_INK.r, SessionViewStyle.COLOR_DARK_INK.g,
                            SessionViewStyle.COLOR_DARK_INK.b, parentAlpha);
                } else {
                    batch.setColor(1, 1, 1, parentAlpha);
                }
                batch.draw(icon, getX() + (getWidth() - iconSize) * 0.5f,
                        getY() + (getHeight() - iconSize) * 0.5f, iconSize, iconSize);
                batch.setColor(1, 1, 1, parentAlpha);
            }
        }
    }

    /**
     * One tappable row drawn from the card set by setModel: slot badge, status pip, pill or alert
     * icon, title, subtitle and HP bar.
     */
    private final class RailChip extends Actor {
        private SessionCardModel card;
        private boolean pressed;

        RailChip(float chipHeight) {
            setSize(CHIP_WIDTH, chipHeight);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
                    pressed = false;
                    event.stop();
                    // A tap does nothing when the chip has no model or shows the card already
                    // being viewed. Otherwise the flow receives the card and the current time in
                    // milliseconds.
                    if (inside && card != null && card.primary != SessionCardModel.Primary.VIEWING) {
                        flow.pick(card, TimeUtils.millis());
                        onFlowChanged.run();
                    }
                }
            });
        }

        void setModel(SessionCardModel card) {
            this.card = card;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // With no model the chip is invisible, but it still takes touches. touchUp ignores
            // them because card is null.
            if (card == null) {
                return;
            }

            float x = getX();
            float y = getY();
            float w = getWidth();
            float h = getHeight();

            String frameState = SessionViewStyle.cardFrameState(card, pressed);
            Drawable frame = sessionArt.chipDrawable(frameState);
            batch.setColor(1, 1, 1, parentAlpha);
            frame.draw(batch, x, y, w, h);

            // Slot badge — leftmost square.
            float badgeSize = CHIP_BADGE_SIZE;
            float badgeX = x + 6;
            float badgeY = y + (h - badgeSize) * 0.5f;
            Color badgeFill;
            Color badgeBorder;
            Color badgeText;
            // Badge colours are chosen in priority order: active first, then DISCONNECTED, then
            // CLOSED, then idle. An active disconnected card therefore gets the gold badge.
            if (card.active) {
                badgeFill = SessionViewStyle.COLOR_GOLD_PILL;
                badgeBorder = SessionViewStyle.COLOR_GOLD_TITLE;
                badgeText = SessionViewStyle.COLOR_DARK_INK;
            } else if (card.state == InstanceRowModel.State.DISCONNECTED) {
                badgeFill = SessionViewStyle.COLOR_DANGER_FILL;
                badgeBorder = SessionViewStyle.COLOR_STATUS_OFFLINE;
                badgeText = SessionViewStyle.COLOR_CREAM_TEXT;
            } else if (card.state == InstanceRowModel.State.CLOSED) {
                badgeFill = BADGE_FILL_CLOSED;
                badgeBorder = BADGE_BORDER_CLOSED;
                badgeText = SessionViewStyle.COLOR_MUTED_TAN;
            } else {
                badgeFill = BADGE_FILL_IDLE;
                badgeBorder = SessionViewStyle.COLOR_BRONZE_BORDER;
                badgeText = SessionViewStyle.COLOR_BADGE_INACTIVE;
            }
            sessionArt.drawBorderedBox(batch, badgeFill, badgeBorder, 1,
                    badgeX, badgeY, badgeSize, badgeSize, parentAlpha);

            BitmapFont slotFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
            String slotStr = SessionUiText.slotNumber(card.slot);
            layout.setText(slotFont, slotStr);
            slotFont.setColor(badgeText.r, badgeText.g, badgeText.b, parentAlpha);
            // Centres the slot number in the badge. The y value adds the text height because the
            // font's draw position is the top of the text.
            slotFont.draw(batch, slotStr,
                    badgeX + (badgeSize - layout.width) * 0.5f,
                    badgeY + (badgeSize + layout.height) * 0.5f);

            // The status pip overlaps the badge's bottom-right corner: 4 in from the right edge
            // and 2 below the bottom.
            TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(card.state));
            if (pip != null) {
                batch.setColor(1, 1, 1, parentAlpha);
                batch.draw(pip, badgeX + badgeSize - 4, badgeY - 2,
                        6.5f, 6.5f);
            }

            // Right side: pill or alert + title/subtitle
            float textX = x + CHIP_TEXT_X;
            float titleTop = y + h - 6.5f;
            float rightReserve = 6;
            String pillLabel = null;
            Color pillFill = null;

            // Only one right-edge marker is shown. The active pill wins over the disconnect alert,
            // which wins over the low-HP pill. rightReserve keeps the title clear of the marker,
            // and stays 6 if the alert icon is missing.
            if (card.active) {
                pillLabel = "ĐANG XEM";
                pillFill = SessionViewStyle.COLOR_GOLD_PILL;
            } else if (card.state == InstanceRowModel.State.DISCONNECTED) {
                TextureRegion alertIcon = instanceArt.icon("alert");
                if (alertIcon != null) {
                    float iconSize = 13;
                    batch.setColor(1, 1, 1, parentAlpha);
                    batch.draw(alertIcon, x + w - 6 - iconSize, y + h - 5 - iconSize, iconSize, iconSize);
                    rightReserve = iconSize + 10;
                }
            } else if (card.lowHp) {
                pillLabel = "MÁU THẤP";
                pillFill = SessionViewStyle.COLOR_AMBER_PILL;
            }

            if (pillLabel != null) {
                BitmapFont badgeFont = fonts.font(InstanceFonts.Weight.BOLD, 9);
                layout.setText(badgeFont, pillLabel);
                float pillW = layout.width + 8;
                float pillH = 13;
                float pillX = x + w - 6 - pillW;
                float pillY = y + h - 5 - pillH;
                sessionArt.drawSolidRect(batch, pillFill, pillX, pillY, pillW, pillH, parentAlpha);
                badgeFont.setColor(SessionViewStyle.COLOR_DARK_INK.r,
                        SessionViewStyle.COLOR_DARK_INK.g,
                        SessionViewStyle.COLOR_DARK_INK.b, parentAlpha);
                badgeFont.draw(batch, pillLabel,
                        pillX + (pillW - layout.width) * 0.5f,
                        pillY + (pillH + layout.height) * 0.5f);
                // The pill starts 6 + pillW from the right edge. Reserving pillW + 10 therefore
                // leaves a 4-unit gap between the end of the title and the pill.
                rightReserve = pillW + 10;
            }

            BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 12);
            Color titleColor = card.state == InstanceRowModel.State.CLOSED
                    ? SessionViewStyle.COLOR_MUTED_TAN : SessionViewStyle.COLOR_CREAM_TEXT;
            titleFont.setColor(titleColor.r, titleColor.g, titleColor.b, parentAlpha);
            // Only the title width shrinks for the marker. The subtitle, drawn 14 lower, is below
            // the 13-high marker that starts 5 from the top, so it uses the full width less the
            // 6-unit right margin.
            EllipsisText.draw(titleFont, batch, card.title, textX, titleTop,
                    x + w - rightReserve - textX, 8);

            BitmapFont subFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
            Color subColor = SessionViewStyle.railSubtitleColor(card);
            subFont.setColor(subColor.r, subColor.g, subColor.b, parentAlpha);
            EllipsisText.draw(subFont, batch, card.railSubtitle, textX, titleTop - 14,
                    x + w - textX - 6, 8);

            // A 2.5-high track runs across the text area, 4 above the chip bottom, and is filled
            // left to right by hpRatio. For example, barW is 192 - 6 - 32 = 154, so an hpRatio of
            // 0.5 fills 77.
            if (card.hasBars) {
                float barX = textX;
                float barY = y + 4;
                float barW = x + w - 6 - textX;
                float barH = 2.5f;
                sessionArt.drawSolidRect(batch, SessionViewStyle.COLOR_BAR_TRACK, barX, barY, barW, barH, parentAlpha);
                Color hpColor = card.lowHp ? SessionViewStyle.COLOR_AMBER_PILL : SessionViewStyle.COLOR_HP_FILL;
                sessionArt.drawSolidRect(batch, hpColor, barX, barY, barW * card.hpRatio, barH, parentAlpha);
            }

            // Resets the batch colour so actors drawn after this chip are not tinted.
            batch.setColor(1, 1, 1, parentAlpha);
        }
    }

}
