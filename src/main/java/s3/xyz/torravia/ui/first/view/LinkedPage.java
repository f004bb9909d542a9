package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.FirstScreenFlow;
import s3.xyz.torravia.ui.first.link.DeviceLinkView;

/**
 * Linked page. Purely reactive: shows the linked email and account name, and a
 * hint driven by {@link FirstScreenFlow#needsForeground()} that swaps
 * "Đang vào game…" for "Quay lại NSO Classic để vào game" while the app
 * needs to be brought back to the foreground.
 */
public final class LinkedPage implements PageView {

    private static final float COLUMN_W = 400f;
    private static final float BAR_W = 240f;
    private static final float BAR_H = 4f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final boolean reduceMotion;

    private final Table rootTable = new Table();

    private Label who;
    private Label hint;
    // Memoised so the per-frame {@link #update} path only sets label text
    // when the value genuinely changes — setText() invalidates layout, so
    // calling it unconditionally would thrash the hierarchy every frame.
    private boolean shownHint;
    private Label account;
    private String shownEmail;   // last email rendered in the "who" headline
    private boolean whoShown;

    // Last account name rendered ("" = blank). Initialised to a
    // sentinel that no real username can equal so the very first update
    // always sets the label, then guards repaints afterwards.
    private String shownAccount = "\u0000";

    public LinkedPage(Theme theme, Dims dims, boolean reduceMotion) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.reduceMotion = reduceMotion;
        build();
    }

    @Override public Actor root() { return rootTable; }

    // Nothing on this page takes focus or responds to the controller.
    @Override public List<? extends FocusItem> stops() { return Collections.emptyList(); }
    @Override public boolean consumeStopsChanged() { return false; }
    @Override public FocusItem consumeFocusRequest() { return null; }
    @Override public void activateMain() { /* nothing focusable */ }
    @Override public void escape() { /* no back navigation here */ }

    @Override
    public void update(FirstScreenFlow flow, long nowMs) {
        DeviceLinkView link = flow.link();

        // Headline names who we are linked as. update() is called every frame, so
        // we diff: only re-set the label when the email actually changed.
        String email = link.email;
        if (!whoShown || !(email == null ? shownEmail == null : email.equals(shownEmail))) {
            whoShown = true;
            shownEmail = email;
            who.setText(email != null && !email.isEmpty()
                    ? "Đã kết nối với " + email : "Đã kết nối");
        }

        // Live foreground hint.
        boolean needs = flow.needsForeground();
        if (needs != shownHint) {
            shownHint = needs;
            hint.setText(needs ? "Quay lại NSO Classic để vào game"
                               : "Đang vào game…");
        }

        // Show the linked account's username.
        String acct = link.username == null ? "" : link.username;
        if (!acct.equals(shownAccount)) {
            shownAccount = acct;
            account.setText(acct);
        }
    }

    // ---- build
    private void build() {
        Table col = new Table();

        Actor badge = new Badge();
        col.add(badge).size(72f).row();

        // "Đã kết nối với <email>" while we know the email, "Đã kết nối" otherwise.
        who = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED);
        col.add(who).height(24f).minWidth(COLUMN_W).padTop(dims.g(24f)).row();

        // The game account name, big below the headline (empty until known).
        account = kit.centered("", UiFonts.Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
        col.add(account).height(43f).minWidth(COLUMN_W).padTop(dims.g(8f)).row();

        col.add(new Bar()).size(BAR_W, BAR_H).padTop(dims.g(24f)).row();

        hint = kit.centered("Đang vào game…",
                UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED);
        col.add(hint).height(22f).minWidth(COLUMN_W).padTop(dims.g(24f));

        rootTable.add(col).expand().center();
    }

    // ---- amber shape, glyph centered ------------------------------------------

    private final class Badge extends Widget {
        @Override public void draw(Batch batch, float parentAlpha) {
            float a = parentAlpha * getColor().a;
            batch.setColor(1, 1, 1, a);
            theme.fill(Palette.AMBER, 36f).draw(batch, getX(), getY(), getWidth(), getHeight());
            batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, a);
            float s = 34f;
            batch.draw(theme.icon(Icon.CHECK, s),
                    getX() + (getWidth() - s) / 2f, getY() + (getHeight() - s) / 2f, s, s);
            batch.setColor(1, 1, 1, 1);
        }
    }

    // ---- the indeterminate bar: a 40%-wide segment sweeping left → right ------

    private final class Bar extends Widget {
        @Override public void draw(Batch batch, float parentAlpha) {
            float a = parentAlpha * getColor().a;
            float w = getWidth(), h = getHeight();
            batch.setColor(1, 1, 1, a);
            theme.fill(Palette.GLASS, h / 2f).draw(batch, getX(), getY(), w, h);

            float segW, left;
            if (reduceMotion) {
                // Static block so the state still reads as "in progress".
                left = 0f; segW = 0.62f;
            } else {
                // One sweep every 1600 ms of wall-clock time; the segment
                // occupies [pos, pos+0.4] clipped to the track.
                float t = (TimeUtils.millis() % 1600L) / 1600f;
                float pos = -0.4f + t * (1f + 0.4f); // slide so it fully enters/exits
                left = Math.max(0f, pos);
                segW = Math.min(1f, pos + 0.4f) - left;
            }
            if (segW > 0.02f) {
                theme.fill(Palette.AMBER, h / 2f).draw(batch, getX() + left * w, getY(), segW * w, h);
            }
            batch.setColor(1, 1, 1, 1);
        }
    }
}
