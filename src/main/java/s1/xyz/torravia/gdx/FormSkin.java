/*
 * Builds every style and drawable the first-screen forms use, once, in the constructor. Each
 * drawable is the same region of a shared white texture, turned into its own copy by tint, which
 * also sets its colour and minimum size; padded then adds inner margins for buttons and fields.
 * The fonts come from a UiFonts made at the given scale, and several styles share them.
 * backingScale measures the window's pixel density.
 */
package s1.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.view.Palette;

/**
 * The look of {@link FormStage}: flat tints of the shared white texture for every drawable, and
 * the first screens' faces from {@link UiFonts} rasterised at {@link #scale}. Only the fonts are
 * owned; {@link #dispose()} frees them and leaves the white texture alone.
 */
final class FormSkin {

    /** Device pixels per world unit the fonts were rasterised at. */
    final float scale;

    final Drawable panel;
    final Drawable border;
    final Drawable dim;

    final Label.LabelStyle title;
    final Label.LabelStyle label;
    final Label.LabelStyle muted;

    final ScrollPane.ScrollPaneStyle scroll;
    final TextButton.TextButtonStyle button;
    final CheckBox.CheckBoxStyle check;
    final CheckBox.CheckBoxStyle radio;
    final TextField.TextFieldStyle field;

    private final UiFonts fonts;

    FormSkin(Texture white, float scale) {
        this.scale = scale;
        // This font cache is the one resource the skin owns, and dispose must be called when the
        // skin is dropped.
        this.fonts = new UiFonts(scale);
        // One region backs every drawable; tint returns a new drawable each time, so colours and
        // sizes set on one do not affect another.
        TextureRegion px = new TextureRegion(white);

        panel = tint(px, Palette.GLASS_HOVER, 0, 0);
        border = tint(px, Palette.DIVIDER, 0, 0);
        // Black at 0.55 alpha, with no minimum size, so it stretches to cover whatever area it is
        // given.
        dim = tint(px, new Color(0f, 0f, 0f, 0.55f), 0, 0);

        // Sizes are in world units, and UiFonts multiplies them by scale when it rasterises. At
        // scale 2 this title face becomes a 28-pixel font drawn at half size.
        BitmapFont titleFont = fonts.font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 14f);
        BitmapFont bodyFont = fonts.font(UiFonts.Face.BE_VIETNAM_REGULAR, 12f);
        BitmapFont smallFont = fonts.font(UiFonts.Face.BE_VIETNAM_REGULAR, 11f);
        BitmapFont buttonFont = fonts.font(UiFonts.Face.BE_VIETNAM_MEDIUM, 12f);

        title = new Label.LabelStyle(titleFont, Palette.TEXT);
        label = new Label.LabelStyle(bodyFont, Palette.SOFT);
        muted = new Label.LabelStyle(smallFont, Palette.MUTED);

        scroll = new ScrollPane.ScrollPaneStyle();
        scroll.vScrollKnob = tint(px, Palette.FAINT, 4f, 16f);

        // The arguments are up, down and checked; with checked null, a checked button keeps its up
        // look.
        button = new TextButton.TextButtonStyle(
                padded(tint(px, Palette.AMBER, 64f, 24f)),
                padded(tint(px, Palette.AMBER_PRESSED, 64f, 24f)),
                null, buttonFont);
        button.over = padded(tint(px, Palette.AMBER_HOVER, 64f, 24f));
        button.fontColor = Palette.INK;

        Drawable boxOff = tint(px, Palette.DIVIDER, 12f, 12f);
        Drawable boxOn = tint(px, Palette.AMBER, 12f, 12f);
        check = new CheckBox.CheckBoxStyle(boxOff, boxOn, bodyFont, Palette.SOFT);
        // Built the same way as check, sharing its box drawables and body font.
        radio = new CheckBox.CheckBoxStyle(boxOff, boxOn, bodyFont, Palette.SOFT);

        // The arguments are font, font colour, cursor, selection and background; the cursor is 1 ×
        // 14 units.
        field = new TextField.TextFieldStyle(bodyFont, Palette.TEXT,
                tint(px, Palette.AMBER, 1f, 14f),
                tint(px, Palette.SELECTION, 0, 0),
                padded(tint(px, Palette.GLASS_PRESSED, 0, 24f)));
        field.messageFontColor = Palette.MUTED;
    }

    /** Backbuffer pixels per window point: 2 on a 2x display, never below 1. */
    static float backingScale() {
        int points = Gdx.graphics.getWidth();
        // A width of 0 or less returns 1 rather than dividing by it. Otherwise, 2560 back-buffer
        // pixels over 1280 points gives 2.
        return points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
    }

    private static Drawable tint(TextureRegion px, Color color, float minW, float minH) {
        Drawable d = new TextureRegionDrawable(px).tint(color);
        d.setMinWidth(minW);
        d.setMinHeight(minH);
        return d;
    }

    /** Room around a button's or field's text. */
    private static Drawable padded(Drawable d) {
        // Changes d in place and returns it, so it must wrap a fresh drawable from tint, never one
        // already used by another style.
        d.setLeftWidth(8f);
        d.setRightWidth(8f);
        d.setTopHeight(4f);
        d.setBottomHeight(4f);
        return d;
    }

    void dispose() {
        // After this, every style's font is freed, so the skin's styles must not be drawn again.
        fonts.dispose();
    }
}
