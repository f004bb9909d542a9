/*
 * Draws one session as a fixed-width card in a scene2d stage and turns taps on it into calls on
 * the shared ManagerFlow. setModel stores the current SessionCardModel and resizes the two child
 * buttons. Each frame, draw paints the card body from that model and then the buttons on top. The
 * card and both buttons read the same card field and share one GlyphLayout, so each measurement
 * must be taken right before the text it sizes. Every pick or close request updates the flow first
 * and then runs onFlowChanged.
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
import com.badlogic.gdx.utils.TimeUtils;

final class SessionCard extends Group {
    private static final float PAD_X = 8f;
    private static final float BTN_Y = 7f;
    private static final float BTN_GAP = 5f;
    /**
     * With the close button shown, 153 plus the 5-pixel gap plus the 22-pixel close button fills
     * the same 180 as PRIMARY_WIDTH_FULL.
     */
    private static final float PRIMARY_WIDTH_WITH_CLOSE = 153f;
    private static final float PRIMARY_WIDTH_FULL = 180f;
    private static final Color BADGE_FILL_IDLE = new Color(0x2A1408FF);
    private static final Color BADGE_FILL_CLOSED = new Color(0x1E0E07FF);
    private static final Color BADGE_BORDER_CLOSED = new Color(0x5A3418FF);
    private static final Color NOTE_FILL_OFFLINE = new Color(0x280E0AFF);
    private static final Color NOTE_BORDER_OFFLINE = new Color(0x7A2314FF);
    private static final Color NOTE_FILL_LOGIN = new Color(0x22140AFF);
    private static final Color NOTE_BORDER_LOGIN = new Color(0x6E421CFF);
    private static final Color EMPTY_WELL_FILL = new Color(0x140804FF);
    private static final Color EMPTY_WELL_BORDER = new Color(0x3E200EFF);

    /**
     * Set when more than three sessions share the view, e.g. four sessions; compact cards use
     * tighter spacing, inline HP/MP rows and a short fixed note box.
     */
    private final boolean compact;
    private final InstanceArt instanceArt;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final PrimaryActionButton primaryButton;
    private final CloseActionButton closeButton;
    /**
     * Scratch layout reused for every text measurement in the card and its buttons; each setText
     * overwrites the last, so width and height must be read right after it.
     */
    private final GlyphLayout layout = new GlyphLayout();

    /**
     * Current model, null when the slot has nothing to show; the card's listener and both buttons
     * read it.
     */
    private SessionCardModel card;
    /**
     * True from a touchDown on the card background until the next touchUp; it feeds the frame
     * state so the pressed frame is shown.
     */
    private boolean cardPressed;

    SessionCard(int sessionCount, InstanceArt instanceArt, SessionArt sessionArt, InstanceFonts fonts,
                final ManagerFlow flow, final Runnable onFlowChanged) {
        this.compact = sessionCount > 3;
        this.instanceArt = instanceArt;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;
        // Width is 8 + 180 + 8 = 196, so the primary button fits at full width between the side
        // pads.
        float width = PAD_X * 2f + PRIMARY_WIDTH_FULL;
        float height = SessionViewStyle.cardHeight(sessionCount);
        setSize(width, height);
        primaryButton = new PrimaryActionButton();
        primaryButton.setPosition(PAD_X, BTN_Y);
        addActor(primaryButton);
        closeButton = new CloseActionButton();
        // Right-aligned: 196 - 8 - 22 = 166, so the close button ends exactly at the right pad.
        closeButton.setPosition(width - PAD_X - 22f, BTN_Y);
        addActor(closeButton);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only presses on the card itself count; presses on a child button are left to
                // that button's listener.
                if (event.getTarget() != SessionCard.this) {
                    return false;
                }
                cardPressed = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The pick fires only if the release point lies inside the card's local bounds, so
                // dragging off before release cancels it.
                boolean inside = x >= 0f && x <= getWidth() && y >= 0f && y <= getHeight();
                cardPressed = false;
                // A card whose primary action is VIEWING is already the viewed session, so tapping
                // it changes nothing.
                if (inside && card != null && card.primary != SessionCardModel.Primary.VIEWING) {
                    // The flow gets the card and the current time in milliseconds, and the owner
                    // is told afterwards.
                    flow.pick(card, TimeUtils.millis());
                    onFlowChanged.run();
                }
            }
        });
    }

    /**
     * Swaps the model and sizes the buttons to match: when closing is allowed the primary is 153
     * wide and the close button shows, otherwise the primary takes the full 180.
     */
    void setModel(SessionCardModel card) {
        this.card = card;
        // An empty slot hides the close button; the primary keeps its full width but draws nothing
        // while card is null.
        if (card == null) {
            closeButton.setVisible(false);
            primaryButton.setSize(PRIMARY_WIDTH_FULL, 22f);
            return;
        }
        closeButton.setVisible(card.canClose);
        float primaryW = card.canClose ? PRIMARY_WIDTH_WITH_CLOSE : PRIMARY_WIDTH_FULL;
        primaryButton.setSize(primaryW, 22f);
    }

    /**
     * Paints the card body under the children. With transform on, the batch is already moved to
     * the card's origin, so the body goes at 0,0; without it the body is offset by the card's
     * position and Group.draw then draws the children.
     */
    @Override public void draw(Batch batch, float parentAlpha) {
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawCardBody(batch, 0f, 0f, parentAlpha);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawCardBody(batch, getX(), getY(), parentAlpha);
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Lays the card out from top to bottom: frame, slot badge with status pip, optional pill and
     * status text, title, subtitle, then HP/MP bars, a note box or an empty well above the
     * buttons. ox and oy are the card's origin in batch space.
     */
    private void drawCardBody(Batch batch, float ox, float oy, float parentAlpha) {
        // With no model the card body stays blank.
        if (card == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        String frameState = SessionViewStyle.cardFrameState(card, cardPressed);
        Drawable frame = sessionArt.cardDrawable(frameState);
        batch.setColor(1f, 1f, 1f, parentAlpha);
        frame.draw(batch, ox, oy, w, h);

        // The top margin is 9, or 7 on compact cards, and the 18-pixel badge hangs from this line.
        float topY = oy + h - (compact ? 7f : 9f);
        float contentW = w - PAD_X * 2f;

        float badgeSize = 18f;
        float badgeX = ox + PAD_X;
        float badgeY = topY - badgeSize;
        final Color badgeFill;
        final Color badgeBorder;
        final Color badgeText;
        // Badge colours by priority: the active card wins over any state, then disconnected, then
        // closed, and any other state gets the idle look.
        if (card.active) {
            badgeFill = SessionViewStyle.COLOR_GOLD_PILL; badgeBorder = SessionViewStyle.COLOR_GOLD_TITLE; badgeText = SessionViewStyle.COLOR_DARK_INK;
        } else if (card.state == InstanceRowModel.State.DISCONNECTED) {
            badgeFill = SessionViewStyle.COLOR_DANGER_FILL; badgeBorder = SessionViewStyle.COLOR_STATUS_OFFLINE; badgeText = SessionViewStyle.COLOR_CREAM_TEXT;
        } else if (card.state == InstanceRowModel.State.CLOSED) {
            badgeFill = BADGE_FILL_CLOSED; badgeBorder = BADGE_BORDER_CLOSED; badgeText = SessionViewStyle.COLOR_MUTED_TAN;
        } else {
            badgeFill = BADGE_FILL_IDLE; badgeBorder = SessionViewStyle.COLOR_BRONZE_BORDER; badgeText = SessionViewStyle.COLOR_BADGE_INACTIVE;
        }
        sessionArt.drawBorderedBox(batch, badgeFill, badgeBorder, 1f, badgeX, badgeY, badgeSize, badgeSize, parentAlpha);
        BitmapFont slotFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
        String slotStr = SessionUiText.slotNumber(card.slot);
        layout.setText(slotFont, slotStr);
        slotFont.setColor(badgeText.r, badgeText.g, badgeText.b, parentAlpha);
        // Centres the number horizontally and its text height vertically in the 18-pixel badge.
        slotFont.draw(batch, slotStr,
                badgeX + (badgeSize - layout.width) * 0.5f,
                badgeY + (badgeSize + layout.height) * 0.5f);

        float pipSize = 7f;
        float pipX = badgeX + badgeSize + 5f;
        // (18 - 7) / 2 = 5.5 keeps the pip vertically centred on the badge.
        float pipY = badgeY + (badgeSize - pipSize) * 0.5f;
        TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(card.state));
        // A state with no pip icon draws none, but the status text keeps its place.
        if (pip != null) {
            batch.setColor(1f, 1f, 1f, parentAlpha);
            batch.draw(pip, pipX, pipY, pipSize, pipSize);
        }
        float statusX = pipX + pipSize + 4f;
        // Status text may run to the right pad unless a pill takes the end of the row.
        float statusRight = ox + w - PAD_X;

        // Active takes precedence over low HP, so at most one pill shows.
        if (card.active || card.lowHp) {
            String pillLabel = card.active ? "ĐANG XEM" : "MÁU THẤP";
            Color pillFill = card.active ? SessionViewStyle.COLOR_GOLD_PILL : SessionViewStyle.COLOR_AMBER_PILL;
            BitmapFont pillFont = fonts.font(InstanceFonts.Weight.BOLD, 9);
            layout.setText(pillFont, pillLabel);
            // The pill leaves 5 pixels around its label and is right-aligned at the pad; e.g. a
            // 50-pixel label gives a 60-wide pill starting at w - 8 - 60.
            float pillW = layout.width + 10f;
            float pillH = 14f;
            float pillX = ox + w - PAD_X - pillW;
            float pillY = badgeY + (badgeSize - pillH) * 0.5f;
            sessionArt.drawSolidRect(batch, pillFill, pillX, pillY, pillW, pillH, parentAlpha);
            pillFont.setColor(SessionViewStyle.COLOR_DARK_INK.r, SessionViewStyle.COLOR_DARK_INK.g, SessionViewStyle.COLOR_DARK_INK.b, parentAlpha);
            pillFont.draw(batch, pillLabel, pillX + (pillW - layout.width) * 0.5f, pillY + (pillH + layout.height) * 0.5f);
            // The status text stops 4 pixels before the pill, so EllipsisText cuts it short
            // instead of overlapping the pill.
            statusRight = pillX - 4f;
        }

        BitmapFont statusFont = fonts.font(InstanceFonts.Weight.SEMIBOLD, 10);
        Color statusColor = SessionViewStyle.cardStatusColor(card.state);
        statusFont.setColor(statusColor.r, statusColor.g, statusColor.b, parentAlpha);
        // Measured only for its height, which centres the status line on the badge the same way as
        // the slot number.
        layout.setText(statusFont, card.statusLabel);
        EllipsisText.draw(statusFont, batch, card.statusLabel, statusX, badgeY + (badgeSize + layout.height) * 0.5f,
                statusRight - statusX, Align.left);

        // The title starts 8 pixels below the badge, or 6 on compact cards.
        float titleTopY = badgeY - (compact ? 6f : 8f);
        BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 12);
        Color titleColor = card.state == InstanceRowModel.State.CLOSED ? SessionViewStyle.COLOR_MUTED_TAN : SessionViewStyle.COLOR_CREAM_TEXT;
        titleFont.setColor(titleColor.r, titleColor.g, titleColor.b, parentAlpha);
        EllipsisText.draw(titleFont, batch, card.title, ox + PAD_X, titleTopY, contentW, Align.left);

        // The subtitle starts 16 pixels below the title's top.
        float subTopY = titleTopY - 16f;
        BitmapFont subFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
        Color subColor = card.state == InstanceRowModel.State.CLOSED ? SessionViewStyle.COLOR_MUTED_TAN : SessionViewStyle.COLOR_WARM_SAND;
        subFont.setColor(subColor.r, subColor.g, subColor.b, parentAlpha);
        float subLineH = subFont.getLineHeight();
        // Closed cards wrap their subtitle over several lines instead of ending it with an
        // ellipsis, so the wrapped height must be measured.
        if (card.state == InstanceRowModel.State.CLOSED) {
            layout.setText(subFont, card.cardSubtitle, subColor, contentW, Align.left, true);
            subFont.draw(batch, card.cardSubtitle, ox + PAD_X, subTopY, contentW, Align.left, true);
            // Grows the subtitle height to cover every wrapped line: adding line height minus cap
            // height to the layout height gives about one line height per line, and a single line
            // keeps the plain line height.
            subLineH = Math.max(subLineH, layout.height + subFont.getLineHeight() - subFont.getCapHeight());
        } else {
            EllipsisText.draw(subFont, batch, card.cardSubtitle, ox + PAD_X, subTopY, contentW, Align.left);
        }

        float bodyTopY = subTopY - subLineH - (compact ? 4f : 7f);
        // The lowest the body may reach is the button top (7 + 22) plus 8, or 6 on compact cards,
        // i.e. oy + 37 on a normal card.
        float bodyBottomY = oy + BTN_Y + 22f + (compact ? 6f : 8f);
        // The body shows one of three things, checked in order: bars when the model has them, else
        // a non-empty note, else an empty well for a closed non-compact card.
        if (card.hasBars) {
            // Low HP turns the HP fill amber to match the pill.
            Color hpFill = card.lowHp ? SessionViewStyle.COLOR_AMBER_PILL : SessionViewStyle.COLOR_HP_FILL;
            if (compact) {
                // Both values are measured first so that the HP and MP bars get the same width and
                // end at the same x.
                BitmapFont valFont = fonts.font(InstanceFonts.Weight.SEMIBOLD, 10);
                layout.setText(valFont, card.hpText);
                float valueW = layout.width;
                layout.setText(valFont, card.mpText);
                valueW = Math.max(valueW, layout.width);
                drawInlineStatRow(batch, ox + PAD_X, bodyTopY, contentW, valueW, "HP",
                        SessionViewStyle.COLOR_HP_LABEL, card.hpText, card.hpRatio, hpFill, parentAlpha);
                // The MP row sits 17 pixels under the HP row on compact cards.
                drawInlineStatRow(batch, ox + PAD_X, bodyTopY - 17f, contentW, valueW, "MP",
                        SessionViewStyle.COLOR_MP_LABEL, card.mpText, card.mpRatio, SessionViewStyle.COLOR_MP_FILL, parentAlpha);
            } else {
                drawStackedStatRow(batch, ox + PAD_X, bodyTopY, contentW, "HP",
                        SessionViewStyle.COLOR_HP_LABEL, card.hpText, card.hpRatio, hpFill, parentAlpha);
                // Stacked rows are 27 apart, room for a text line plus its bar.
                drawStackedStatRow(batch, ox + PAD_X, bodyTopY - 27f, contentW, "MP",
                        SessionViewStyle.COLOR_MP_LABEL, card.mpText, card.mpRatio, SessionViewStyle.COLOR_MP_FILL, parentAlpha);
            }
        } else if (card.note != null && !card.note.isEmpty()) {
            boolean isOffline = card.state == InstanceRowModel.State.DISCONNECTED;
            Color fill = isOffline ? NOTE_FILL_OFFLINE : NOTE_FILL_LOGIN;
            Color border = isOffline ? NOTE_BORDER_OFFLINE : NOTE_BORDER_LOGIN;
            Color noteColor = isOffline ? SessionViewStyle.COLOR_STATUS_OFFLINE : SessionViewStyle.COLOR_WARM_SAND;
            BitmapFont noteFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
            noteFont.setColor(noteColor.r, noteColor.g, noteColor.b, parentAlpha);
            // The compact note is a fixed 20-pixel box holding a short per-state text instead of
            // the full note.
            if (compact) {
                float boxH = 20f;
                float boxY = bodyTopY + 3f - boxH;
                sessionArt.drawBorderedBox(batch, fill, border, 1f, ox + PAD_X, boxY, contentW, boxH, parentAlpha);
                EllipsisText.draw(noteFont, batch, SessionUiText.shortNote(card.state), ox + PAD_X + 6f, boxY + (boxH + noteFont.getCapHeight()) * 0.5f,
                        contentW - 12f, Align.left);
            } else {
                float boxY = bodyBottomY;
                // The normal note box reaches from the body bottom up to 3 above bodyTopY, never
                // shorter than 20, and the full note wraps inside it with 6-pixel insets.
                float boxH = Math.max(20f, bodyTopY + 3f - boxY);
                sessionArt.drawBorderedBox(batch, fill, border, 1f, ox + PAD_X, boxY, contentW, boxH, parentAlpha);
                noteFont.draw(batch, card.note, ox + PAD_X + 6f, boxY + boxH - 6f, contentW - 12f, Align.left, true);
            }
        } else if (!compact && card.state == InstanceRowModel.State.CLOSED) {
            float boxY = bodyBottomY;
            // The empty well is sized the same way but never shorter than 24, so the 18-pixel icon
            // always fits.
            float boxH = Math.max(24f, bodyTopY + 2f - boxY);
            sessionArt.drawBorderedBox(batch, EMPTY_WELL_FILL, EMPTY_WELL_BORDER, 1f, ox + PAD_X, boxY, contentW, boxH, parentAlpha);
            TextureRegion closedIcon = instanceArt.icon("status-closed");
            if (closedIcon != null) {
                float iconSize = 18f;
                // The closed icon is drawn faded to 78% of the parent alpha.
                batch.setColor(1f, 1f, 1f, 0.78f * parentAlpha);
                batch.draw(closedIcon, ox + PAD_X + (contentW - iconSize) * 0.5f, boxY + (boxH - iconSize) * 0.5f, iconSize, iconSize);
            }
        }
        // Resets the batch tint so the children and later actors are not drawn faded or tinted.
        batch.setColor(1f, 1f, 1f, parentAlpha);
    }

    /**
     * Label at the left, value right-aligned on the same top line, and a 6-high bar starting 18
     * below that top and spanning the full width.
     */
    private void drawStackedStatRow(Batch batch, float x, float topY, float width, String label, Color labelColor,
                                    String valueText, float ratio, Color fillColor, float parentAlpha) {
        BitmapFont labelFont = fonts.font(InstanceFonts.Weight.BOLD, 10);
        labelFont.setColor(labelColor.r, labelColor.g, labelColor.b, parentAlpha);
        labelFont.draw(batch, label, x, topY);
        BitmapFont valFont = fonts.font(InstanceFonts.Weight.SEMIBOLD, 10);
        valFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g, SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
        layout.setText(valFont, valueText);
        valFont.draw(batch, valueText, x + width - layout.width, topY);
        drawBar(batch, x, topY - 12f - 6f, width, 6f, ratio, fillColor, parentAlpha);
    }

    /**
     * Label, bar and value on one line: the bar starts 19 after the label and leaves valueW plus 6
     * for the value, never narrower than 12; e.g. width 180 and valueW 40 give a 115-wide bar.
     */
    private void drawInlineStatRow(Batch batch, float x, float topY, float width, float valueW, String label,
                                   Color labelColor, String valueText, float ratio, Color fillColor, float parentAlpha) {
        BitmapFont labelFont = fonts.font(InstanceFonts.Weight.BOLD, 10);
        labelFont.setColor(labelColor.r, labelColor.g, labelColor.b, parentAlpha);
        labelFont.draw(batch, label, x, topY);
        BitmapFont valFont = fonts.font(InstanceFonts.Weight.SEMIBOLD, 10);
        valFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g, SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
        layout.setText(valFont, valueText);
        valFont.draw(batch, valueText, x + width - layout.width, topY);
        float barH = 5f;
        float barX = x + 19f;
        float barW = Math.max(12f, width - 19f - valueW - 6f);
        // Centres the 5-high bar on the middle of the text's cap height.
        float barY = topY - valFont.getCapHeight() * 0.5f - barH * 0.5f;
        drawBar(batch, barX, barY, barW, barH, ratio, fillColor, parentAlpha);
    }

    /**
     * Draws a track with a 0.75 border, then a fill inset by that border on each side; width 100
     * and ratio 0.5 give a fill of (100 - 1.5) × 0.5 = 49.25.
     */
    private void drawBar(Batch batch, float x, float y, float width, float height, float ratio, Color fillColor, float parentAlpha) {
        sessionArt.drawBorderedBox(batch, SessionViewStyle.COLOR_BAR_TRACK, SessionViewStyle.COLOR_BRONZE_BORDER, 0.75f,
                x, y, width, height, parentAlpha);
        float innerW = Math.max(0f, (width - 1.5f) * ratio);
        // A zero or negative ratio leaves only the empty track.
        if (innerW > 0f) {
            sessionArt.drawSolidRect(batch, fillColor, x + 0.75f, y + 0.75f, innerW, height - 1.5f, parentAlpha);
        }
    }

    /**
     * Button that picks this card's session, with the same rules as a tap on the card; it draws
     * nothing while the card has no model.
     */
    private final class PrimaryActionButton extends Actor {
        private boolean pressed;

        PrimaryActionButton() {
            // Starting size only; setModel resizes it to the real width.
            setSize(PRIMARY_WIDTH_WITH_CLOSE, 22f);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    // Stopping the event keeps it from bubbling up to the card's listener, so one
                    // tap picks only once and the card frame does not show as pressed.
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    boolean inside = x >= 0f && x <= getWidth() && y >= 0f && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside && card != null && card.primary != SessionCardModel.Primary.VIEWING) {
                        flow.pick(card, TimeUtils.millis());
                        onFlowChanged.run();
                    }
                }
            });
        }

        @Override public void draw(Batch batch, float parentAlpha) {
            if (card == null) {
                return;
            }
            // The look comes from both the model and the press state; the text is muted only for
            // the state named disabled.
            String state = SessionViewStyle.primaryButtonState(card, pressed);
            NinePatchDrawable bg = sessionArt.primaryButtonDrawable(state);
            batch.setColor(1f, 1f, 1f, parentAlpha);
            bg.draw(batch, getX(), getY(), getWidth(), getHeight());
            BitmapFont btnFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
            boolean disabled = "disabled".equals(state);
            Color textColor = disabled ? SessionViewStyle.COLOR_MUTED_TAN : SessionViewStyle.COLOR_DARK_INK;
            btnFont.setColor(textColor.r, textColor.g, textColor.b, parentAlpha);
            layout.setText(btnFont, card.primaryLabel);
            // The label is centred inside the button with 4-pixel insets and cut with an ellipsis
            // when too long.
            EllipsisText.draw(btnFont, batch, card.primaryLabel,
                    getX() + 4f, getY() + (getHeight() + layout.height) * 0.5f,
                    getWidth() - 8f, Align.center);
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }

    /**
     * Square button that asks the flow to close this slot; setModel hides it when the model does
     * not allow closing.
     */
    private final class CloseActionButton extends Actor {
        private boolean pressed;

        CloseActionButton() {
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
                    // A close request needs a release inside the button and a model that allows
                    // closing; the flow is asked by slot number.
                    if (inside && card != null && card.canClose) {
                        flow.askClose(card.slot);
                        onFlowChanged.run();
                    }
                }
            });
        }

        /**
         * Drawn without checking the model: setModel hides it for a null card, and the group skips
         * hidden children.
         */
        @Override public void draw(Batch batch, float parentAlpha) {
            // Never disabled; only the pressed flag changes its look.
            String state = SessionViewStyle.squareButtonState(false, pressed);
            Drawable bg = sessionArt.squareButtonDrawable(state);
            batch.setColor(1f, 1f, 1f, parentAlpha);
            bg.draw(batch, getX(), getY(), getWidth(), getHeight());
            TextureRegion icon = sessionArt.icon("close-x");
            // A missing icon leaves just the button face; otherwise an 11-pixel icon is centred on
            // it.
            if (icon != null) {
                float iconSize = 11f;
                batch.draw(icon, getX() + (getWidth() - iconSize) * 0.5f,
                        getY() + (getHeight() - iconSize) * 0.5f, iconSize, iconSize);
            }
        }
    }
}
