/*
 * Draws one session row as a scene2d Group: a state background, a status icon, an active marker,
 * two lines of text, HP and MP bars, and a primary action icon beside a close icon. The
 * constructor fixes all positions from the art's design width and height; refresh then fills in
 * content and rebinds the callbacks. The click listeners call whatever Runnable is stored in the
 * mutable action fields, so each refresh changes what a tap does without adding listeners.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

final class InstancePanelRow extends Group {
    private static final float ICON_SIZE = 18f;
    private static final float MARKER_SIZE = 8f;
    private static final float BAR_WIDTH = 40f;
    private static final float BAR_HEIGHT = 5f;

    private final Image background;
    private final Image statusIcon;
    private final Image activeMarker;
    private final Label infoLabel;
    private final InstanceStatBar hpBar;
    private final InstanceStatBar mpBar;
    private final Image primaryIcon;
    private final Image closeIcon;
    private final ClickListener primaryClick;
    private final ClickListener closeClick;
    /**
     * Static NO_OP is initialized with the class, before these instance fields read it, so taps
     * before the first refresh do nothing.
     */
    private Runnable primaryAction = NO_OP;
    private Runnable closeAction = NO_OP;

    private static final Runnable NO_OP = new Runnable() {
        @Override
        public void run() {
        }
    };

    InstancePanelRow(InstanceArt art, BitmapFont font) {
        float w = art.rowDesignWidth;
        float h = art.rowDesignHeight;
        setSize(w, h);

        background = new Image(art.rowDrawable("idle"));
        background.setBounds(0f, 0f, w, h);
        addActor(background);

        statusIcon = new Image();
        // Centers the 18-unit icon vertically; a 32-unit row puts it at y 7.
        statusIcon.setBounds(4f, (h - ICON_SIZE) / 2f, ICON_SIZE, ICON_SIZE);
        addActor(statusIcon);

        activeMarker = new Image(art.iconDrawable("active-marker"));
        activeMarker.setBounds(2f, 2f, MARKER_SIZE, MARKER_SIZE);
        activeMarker.setVisible(false);
        addActor(activeMarker);

        infoLabel = new Label("", new Label.LabelStyle(font, Color.WHITE));
        infoLabel.setFontScale(0.7f);
        infoLabel.setAlignment(Align.left | Align.top);
        infoLabel.setWrap(true);
        float infoX = 28f;
        // Layout runs left to right from here: info at x 28 taking 42% of the width, bars 4 units
        // after, actions 6 after the bars, close 4 after the primary icon; a 240-wide row gives
        // bars at 132.8 and actions at 178.8.
        float infoW = w * 0.42f;
        infoLabel.setBounds(infoX, 2f, infoW, h - 4f);
        addActor(infoLabel);

        float barsX = infoX + infoW + 4f;
        // HP sits from 1 unit above the middle and MP ends 1 unit below it, leaving a 2-unit gap;
        // with height 32 that is y 17 to 22 and y 10 to 15.
        float barTop = h / 2f + 1f;
        hpBar = new InstanceStatBar(art.barFrame, art.barHpFill, BAR_WIDTH, BAR_HEIGHT);
        hpBar.setBounds(barsX, barTop, BAR_WIDTH, BAR_HEIGHT);
        addActor(hpBar);
        mpBar = new InstanceStatBar(art.barFrame, art.barMpFill, BAR_WIDTH, BAR_HEIGHT);
        mpBar.setBounds(barsX, h / 2f - 1f - BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        addActor(mpBar);

        float actionsX = barsX + BAR_WIDTH + 6f;
        primaryIcon = new Image();
        primaryIcon.setBounds(actionsX, (h - ICON_SIZE) / 2f, ICON_SIZE, ICON_SIZE);
        primaryClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                primaryAction.run();
            }
        };
        primaryIcon.addListener(primaryClick);
        addActor(primaryIcon);

        closeIcon = new Image(art.iconDrawable("action-close"));
        closeIcon.setBounds(actionsX + ICON_SIZE + 4f, (h - ICON_SIZE) / 2f, ICON_SIZE, ICON_SIZE);
        closeClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeAction.run();
            }
        };
        closeIcon.addListener(closeClick);
        addActor(closeIcon);
    }

    void refresh(InstanceArt art, InstanceRowModel model,
                 Runnable onOpen, Runnable onSwitch, Runnable onClose) {
        // Either icon being held makes the whole background show its pressed state.
        boolean pressed = primaryClick.isVisualPressed() || closeClick.isVisualPressed();
        background.setDrawable(art.rowDrawable(model.rowCatalogState(pressed)));
        statusIcon.setDrawable(art.iconDrawable(model.statusIconName()));
        activeMarker.setVisible(model.active);
        infoLabel.setText(describe(model));

        boolean showBars = model.state == InstanceRowModel.State.INGAME;
        hpBar.setVisible(showBars);
        mpBar.setVisible(showBars);
        if (showBars) {
            hpBar.setRatio(ratio(model.status.hp(), model.status.maxHp()));
            mpBar.setRatio(ratio(model.status.mp(), model.status.maxMp()));
        }

        // Open takes precedence over switch; with neither, the icon is hidden, and hidden actors
        // are skipped by scene2d hit testing so its click cannot fire.
        boolean showPrimary = model.canOpen || model.canSwitch;
        primaryIcon.setVisible(showPrimary);
        if (model.canOpen) {
            primaryIcon.setDrawable(art.iconDrawable("action-open"));
            primaryAction = onOpen;
        } else if (model.canSwitch) {
            primaryIcon.setDrawable(art.iconDrawable("action-switch"));
            primaryAction = onSwitch;
        }

        closeIcon.setVisible(model.canClose);
        // Always rebound; whether the tap is reachable depends only on canClose.
        closeAction = onClose;
    }

    private static float ratio(int current, int max) {
        // Returns 0 when max is zero or negative; no clamp is applied, so 45 of 60 gives 0.75 and
        // a current above max gives more than 1.
        return max > 0 ? (float) current / (float) max : 0f;
    }

    private static String describe(InstanceRowModel model) {
        // An empty character name shows as "-", and the account name is appended in parentheses
        // only when present, e.g. "Knight (main)".
        String who = model.status.characterName().isEmpty() ? "-" : model.status.characterName();
        String accountLabel =
                model.status.accountName().isEmpty() ? "" : " (" + model.status.accountName() + ")";
        String line1 = who + accountLabel;
        String line2;
        switch (model.state) {
            case CLOSED:
                line2 = "Chua mo";
                break;
            case LOGIN:
                line2 = "Da ket noi, chua vao game";
                break;
            case DISCONNECTED:
                line2 = "Mat ket noi";
                break;
            // Every state not listed, including INGAME, shows map, level and frame rate, such as
            // "Town Lv12 60fps".
            default:
                line2 = model.status.mapName() + " Lv" + model.status.level() + " "
                        + model.status.fps() + "fps";
                break;
        }
        return line1 + "\n" + line2;
    }
}
