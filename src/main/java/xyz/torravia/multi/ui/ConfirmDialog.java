/*
 * A fixed-size scene2d group that asks the user to confirm closing a session slot. refresh stores
 * the slot and card and rebuilds the title and body strings. draw paints the background, alert
 * icon, title, a target box with the card's pip, name and subtitle, and the wrapped body, then the
 * two child buttons. Both buttons are inner actors that share the dialog's flow, fonts and
 * GlyphLayout. A release inside either one calls cancelClose or confirmClose on the flow and then
 * runs onFlowChanged.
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

final class ConfirmDialog extends Group {
    private static final float PAD_X = 14f;
    private static final float BTN_Y = 12f;
    private static final float BTN_GAP = 8f;
    private static final float BTN_WIDTH = 142f;
    private static final Color TARGET_BOX_FILL = new Color(0x1E0D06FF);
    private static final Color TARGET_BOX_BORDER = new Color(0x6E3A1EFF);
    private static final Color DANGER_BORDER = new Color(0xE0583FFF);

    private final InstanceArt instanceArt;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final Drawable background;
    private final CancelButton cancelButton;
    private final DangerConfirmButton confirmButton;
    /**
     * One layout is shared by the dialog body and both buttons. It is valid only right after its
     * own setText call, so every measurement is read before the next text is measured.
     */
    private final GlyphLayout layout = new GlyphLayout();

    /**
     * A slot of 0 means no target; refresh stores 0 and a null card for any non-positive slot.
     */
    private int slot;
    private SessionCardModel card;
    private String titleText = "";
    private String bodyText = "";

    ConfirmDialog(InstanceArt instanceArt, SessionArt sessionArt, InstanceFonts fonts, ManagerFlow flow,
                  Runnable onFlowChanged) {
        this.instanceArt = instanceArt;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;
        // The dialog reuses the session card drawable for the "offline" state as its panel
        // background.
        this.background = sessionArt.cardDrawable("offline");
        // The layout constants assume this size. For example, the confirm button starts at 14 +
        // 142 + 8 = 164 and ends at 306, which leaves the same 14 margin on the right of the 320
        // width.
        setSize(320f, 146f);
        // Swallow touches so they don't reach actors behind the dialog.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        cancelButton = new CancelButton();
        cancelButton.setPosition(PAD_X, BTN_Y);
        addActor(cancelButton);
        confirmButton = new DangerConfirmButton();
        confirmButton.setPosition(PAD_X + BTN_WIDTH + BTN_GAP, BTN_Y);
        addActor(confirmButton);
    }

    void refresh(int slot, SessionCardModel card) {
        // A non-positive slot clears the target but leaves titleText and bodyText as they were.
        if (slot <= 0) {
            this.slot = 0;
            this.card = null;
            return;
        }
        // Text is rebuilt only when the slot or the card reference changes. The card is compared
        // by identity, so changing fields on the same card object does not refresh bodyText.
        if (this.slot != slot || this.card != card) {
            this.slot = slot;
            this.card = card;
            this.titleText = SessionUiText.confirmTitle(slot);
            this.bodyText = SessionUiText.confirmBody(slot, card);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With transform on, the batch is already in local space, so the body is drawn at 0,0 and
        // children are drawn directly. Otherwise the body is offset by the actor position and
        // Group.draw handles the children.
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawDialogBody(batch, 0f, 0f, parentAlpha);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawDialogBody(batch, getX(), getY(), parentAlpha);
            super.draw(batch, parentAlpha);
        }
    }

    private void drawDialogBody(Batch batch, float ox, float oy, float parentAlpha) {
        float w = getWidth();
        float h = getHeight();
        float contentW = w - PAD_X * 2f;
        // The tint is set to white at parent alpha before the background and icon, so they are
        // faded only by the parent.
        batch.setColor(1f, 1f, 1f, parentAlpha);
        background.draw(batch, ox, oy, w, h);
        // topY sits 12 below the top edge; with the height of 146 it is 134, and the 16 icon hangs
        // below it.
        float topY = oy + h - 12f;
        TextureRegion alertIcon = instanceArt.icon("alert");
        float iconSize = 16f;
        if (alertIcon != null) {
            batch.draw(alertIcon, ox + PAD_X, topY - iconSize, iconSize, iconSize);
        }
        BitmapFont titleFont = fonts.font(InstanceFonts.Weight.BOLD, 14);
        titleFont.setColor(SessionViewStyle.COLOR_GOLD_TITLE.r, SessionViewStyle.COLOR_GOLD_TITLE.g,
                SessionViewStyle.COLOR_GOLD_TITLE.b, parentAlpha);
        layout.setText(titleFont, titleText);
        // The title starts 6 right of the icon. Its y lowers the text top by half the height
        // difference so the text is vertically centred against the icon; a text height of 10 gives
        // topY - 3.
        titleFont.draw(batch, titleText, ox + PAD_X + iconSize + 6f, topY - (iconSize - layout.height) * 0.5f);

        float boxH = 22f;
        // With the default size, boxY = 134 - 16 - 8 - 22 = 88.
        float boxY = topY - iconSize - 8f - boxH;
        sessionArt.drawBorderedBox(batch, TARGET_BOX_FILL, TARGET_BOX_BORDER, 1f,
                ox + PAD_X, boxY, contentW, boxH, parentAlpha);
        // Without a card, the bordered target box is drawn empty.
        if (card != null) {
            float pipSize = 7f;
            TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(card.state));
            if (pip != null) {
                batch.setColor(1f, 1f, 1f, parentAlpha);
                batch.draw(pip, ox + PAD_X + 7f, boxY + (boxH - pipSize) * 0.5f, pipSize, pipSize);
            }
            float nameX = ox + PAD_X + 7f + pipSize + 6f;
            float innerRight = ox + PAD_X + contentW - 8f;
            BitmapFont cardTitleFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
            cardTitleFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
                    SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
            layout.setText(cardTitleFont, card.title);
            // The name may take at most 60% of the inner row. With contentW 292, nameX is 34 and
            // innerRight is 298, so the name is capped at 264 * 0.6 = 158.4.
            float nameW = Math.min(layout.width, (innerRight - nameX) * 0.6f);
            EllipsisText.draw(cardTitleFont, batch, card.title, nameX,
                    boxY + (boxH + layout.height) * 0.5f, nameW, Align.left);
            BitmapFont cardSubFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
            cardSubFont.setColor(SessionViewStyle.COLOR_WARM_SAND.r, SessionViewStyle.COLOR_WARM_SAND.g,
                    SessionViewStyle.COLOR_WARM_SAND.b, parentAlpha);
            // The subtitle gets the space left after the name plus a gap of 10. It is
            // right-aligned, so it hugs the box's inner right edge.
            float subX = nameX + nameW + 10f;
            EllipsisText.draw(cardSubFont, batch, card.cardSubtitle, subX,
                    boxY + (boxH + cardSubFont.getCapHeight()) * 0.5f, innerRight - subX, Align.right);
        }
        BitmapFont bodyFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
        bodyFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
                SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
        // The body wraps at contentW and starts 9 below the target box.
        bodyFont.draw(batch, bodyText, ox + PAD_X, boxY - 9f, contentW, Align.left, true);
        // The tint is restored to white so later draws in the same batch are not left tinted.
        batch.setColor(1f, 1f, 1f, parentAlpha);
    }

    /**
     * Pressed is set on touchDown and cleared on touchUp wherever the release lands. It only
     * selects the button's drawn state.
     */
    private final class CancelButton extends Actor {
        private boolean pressed;

        CancelButton() {
            setSize(BTN_WIDTH, 22f);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    // Stopping the event keeps it from reaching the dialog's own swallowing
                    // listener and any parent.
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // touchUp coordinates are button-local. Releasing outside the bounds cancels
                    // the action, so sliding off the button backs out.
                    boolean inside = x >= 0f && x <= getWidth() && y >= 0f && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside) {
                        flow.cancelClose();
                        // onFlowChanged runs after the flow changes so the owner can react, for
                        // example by hiding or refreshing the dialog.
                        onFlowChanged.run();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The first argument is fixed to false; only the pressed flag changes which wide
            // button drawable is used.
            String state = SessionViewStyle.squareButtonState(false, pressed);
            NinePatchDrawable bg = sessionArt.wideSecondaryButtonDrawable(state);
            batch.setColor(1f, 1f, 1f, parentAlpha);
            bg.draw(batch, getX(), getY(), getWidth(), getHeight());
            BitmapFont btnFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
            btnFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
                    SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
            // The label is measured so it can be centred horizontally. The y adds the text height
            // because BitmapFont draws downward from the given y.
            layout.setText(btnFont, "Hu\u1ef7");
            btnFont.draw(batch, "Hu\u1ef7",
                    getX() + (getWidth() - layout.width) * 0.5f,
                    getY() + (getHeight() + layout.height) * 0.5f);
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }

    private final class DangerConfirmButton extends Actor {
        private boolean pressed;

        DangerConfirmButton() {
            setSize(BTN_WIDTH, 22f);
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
                    if (inside) {
                        // This is the only path in the dialog that calls confirmClose, and it
                        // needs a release inside the button after a press on it.
                        flow.confirmClose();
                        onFlowChanged.run();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            Color fill = pressed ? SessionViewStyle.COLOR_DANGER_PRESS : SessionViewStyle.COLOR_DANGER_FILL;
            // The button is layered in three passes: a bordered box, then the banner drawable over
            // the full rect, then a solid fill inset by 2 on each side. Only a 2-wide ring of the
            // banner shows; on a 142 by 22 button the inner fill is 138 by 18.
            sessionArt.drawBorderedBox(batch, fill, DANGER_BORDER, 1.2f,
                    getX(), getY(), getWidth(), getHeight(), parentAlpha);
            sessionArt.alertBannerDrawable("alert")
                    .draw(batch, getX(), getY(), getWidth(), getHeight());
            sessionArt.drawSolidRect(batch, fill, getX() + 2f, getY() + 2f,
                    getWidth() - 4f, getHeight() - 4f, parentAlpha);
            BitmapFont btnFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
            btnFont.setColor(SessionViewStyle.COLOR_DANGER_TEXT.r, SessionViewStyle.COLOR_DANGER_TEXT.g,
                    SessionViewStyle.COLOR_DANGER_TEXT.b, parentAlpha);
            layout.setText(btnFont, "\u0110\u00f3ng phi\u00ean");
            btnFont.draw(batch, "\u0110\u00f3ng phi\u00ean",
                    getX() + (getWidth() - layout.width) * 0.5f,
                    getY() + (getHeight() + layout.height) * 0.5f);
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }
}
