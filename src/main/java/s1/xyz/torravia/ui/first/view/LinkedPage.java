/*
 * Shows the linked-device handoff column and keeps it in step with the flow. The constructor
 * builds the column once: a badge, a status label, the account name, an animated bar and a hint
 * label. Each update call reads the flow's link and foreground flag, and rewrites a label only
 * when its value differs from the one last shown, which the shown fields cache. The page has no
 * focus stops, so the focus methods return empty, false or null, and activateMain and escape do
 * nothing.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.FirstScreenFlow;
import s1.xyz.torravia.ui.first.link.DeviceLinkView;

/**
 * The handoff page once a device is linked: a badge, the linked account and a
 * foreground hint. It has no focus stops and ignores escape.
 */
public final class LinkedPage implements PageView {

    private static final float COLUMN_W = 400f;
    private static final float BAR_W = 240f;
    private static final float BAR_H = 4f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    /**
     * When true, the bar draws a fixed segment instead of sweeping.
     */
    private final boolean reduceMotion;

    private final Table rootTable = new Table();
    private Label who;
    private Label hint;
    /**
     * Starts false, which matches the hint text set in build, so the hint is rewritten only once
     * needsForeground first turns true.
     */
    private boolean shownHint;
    private Label account;
    private String shownEmail;
    /**
     * Forces the first update to set the status label, even when the email is null and so equals
     * the null shownEmail.
     */
    private boolean whoShown;
    /**
     * Starts as a sentinel that differs from the empty name a null username maps to, so the first
     * update writes the account label.
     */
    private String shownAccount = "\0";

    public LinkedPage(Theme theme, Dims dims, boolean reduceMotion) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.reduceMotion = reduceMotion;
        build();
    }

    @Override
    public Actor root() {
        return rootTable;
    }

    @Override
    public List<? extends FocusItem> stops() {
        return Collections.emptyList();
    }

    @Override
    public boolean consumeStopsChanged() {
        return false;
    }

    @Override
    public FocusItem consumeFocusRequest() {
        return null;
    }

    @Override
    public void activateMain() {
    }

    @Override
    public void escape() {
    }

    @Override
    public void update(FirstScreenFlow flow, long nowMs) {
        DeviceLinkView link = flow.link();
        String email = link.email;
        // Null-safe comparison: a change from null to a value, from a value to null, or between
        // two values triggers a rewrite. An empty email shows the bare status text.
        if (!whoShown || (email == null ? shownEmail != null : !email.equals(shownEmail))) {
            whoShown = true;
            shownEmail = email;
            who.setText((email != null && !email.isEmpty()) ? "Đã kết nối với " + email : "Đã kết nối");
        }
        boolean needs = flow.needsForeground();
        if (needs != shownHint) {
            shownHint = needs;
            hint.setText(needs
                    ? "Quay lại NSO Classic để vào game"
                    : "Đang vào game…");
        }
        String name = link.username == null ? "" : link.username;
        if (!name.equals(shownAccount)) {
            shownAccount = name;
            account.setText(name);
        }
    }

    private void build() {
        Table col = new Table();
        col.add(new Badge()).size(72f).row();

        who = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED);
        col.add(who).height(24f).minWidth(COLUMN_W).padTop(dims.g(24f)).row();

        account = kit.centered("", UiFonts.Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
        col.add(account).height(43f).minWidth(COLUMN_W).padTop(dims.g(8f)).row();

        col.add(new Bar()).size(BAR_W, BAR_H).padTop(dims.g(24f)).row();

        hint = kit.centered("Đang vào game…", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED);
        col.add(hint).height(22f).minWidth(COLUMN_W).padTop(dims.g(24f));

        rootTable.add(col).expand().center();
    }

    /** The handoff mark: an amber disc carrying a dark check. */
    private final class Badge extends Widget {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Parent alpha times the widget's own alpha, so fading an ancestor fades both the disc
            // and the check.
            float alpha = parentAlpha * getColor().a;
            batch.setColor(1f, 1f, 1f, alpha);
            theme.fill(Palette.AMBER, 36f).draw(batch, getX(), getY(), getWidth(), getHeight());
            // Tints the icon texture with the ink colour. The reset to opaque white at the end
            // keeps later batch draws untinted.
            batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, alpha);
            float icon = 34f;
            batch.draw(theme.icon(Icon.CHECK, icon),
                    getX() + (getWidth() - icon) / 2f, getY() + (getHeight() - icon) / 2f, icon, icon);
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    /** The quiet progress bar: a short bright segment sweeping over a dim track. */
    private final class Bar extends Widget {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            float alpha = parentAlpha * getColor().a;
            float w = getWidth();
            float h = getHeight();
            batch.setColor(1f, 1f, 1f, alpha);
            theme.fill(Palette.GLASS, h / 2f).draw(batch, getX(), getY(), w, h);
            float from;
            float to;
            if (reduceMotion) {
                from = 0f;
                to = 0.62f;
            } else {
                // The sweep repeats every 1600 ms. Start runs from -0.4 to 1.0, and the segment
                // spans 0.4 of the track, clipped to 0..1. At 400 ms the phase is 0.25 and start
                // is -0.05, so the segment covers 0 to 0.35 of the width.
                float phase = (TimeUtils.millis() % 1600L) / 1600f;
                float start = -0.4f + phase * 1.4f;
                from = Math.max(0f, start);
                to = Math.min(1f, start + 0.4f);
            }
            // Skips slivers under 2% of the track, such as at the start and end of each cycle,
            // when the clipped segment shrinks to nothing.
            if (to - from > 0.02f) {
                theme.fill(Palette.AMBER, h / 2f).draw(batch, getX() + from * w, getY(), (to - from) * w, h);
            }
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }
}
