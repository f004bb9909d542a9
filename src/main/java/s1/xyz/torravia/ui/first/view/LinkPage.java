/*
 * Shows the device-link sign-in page: a back link, a title and subtitle, a card with a seven-cell
 * connection code, a countdown status line and a QR code, then a numbered steps row and two
 * fallback links. build runs once from the constructor and keeps references to the labels, the dot
 * and the QR slot so that update can change them later. update is polled with the flow and
 * compares each input against cached "shown" values, so labels change and the QR texture is
 * rebuilt only when their source actually changes. shown resets those caches so the next update
 * rewrites the displayed text. The page owns the QR texture and frees it when the URL changes and
 * in dispose.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.FirstScreenFlow;
import s1.xyz.torravia.ui.first.LinkCopy;
import s1.xyz.torravia.ui.first.link.DeviceLinkView;
import s1.xyz.torravia.ui.first.link.LinkCode;
import s1.xyz.torravia.ui.first.link.LinkUrls;
import s1.xyz.torravia.ui.first.link.QrImage;

/** Confirm sign-in in the device browser: code, QR, sequential steps. */
public final class LinkPage implements PageView {

    /** Card width. */
    private static final float COLUMN_W = 640f;
    private static final float CARD_PAD_V = 28f;
    private static final float CARD_PAD_H = 32f;
    private static final float QR_BOX = 156f;
    private static final float QR_INNER = 124f;
    /**
     * Fixed number of code cells; the code table and the update loop both rely on this count.
     */
    private static final int CODE_CHARS = 7;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;

    private final Table rootTable = new Table();
    private final List<FocusItem> stops = new ArrayList<>();

    // One fixed-width monospace label per code character.
    private final Label[] codeLabels = new Label[CODE_CHARS];
    private final BitmapFont mono;
    /**
     * The width of "M" in the monospace font, used as each cell's width so every character
     * occupies the same slot.
     */
    private final float monoAdvance;

    private FirstScreenFlow flow;
    private Label subtitle;
    private Label statusLabel;
    private Image dot;
    private QrBox qrBox;
    private QrImage.Handle qr;
    private int qrModules;
    /**
     * An empty string means no QR texture exists; update compares the wanted URL against this
     * value.
     */
    private String qrUrl = "";

    // Re-derive guards: update(flow, now) is polled and must not churn the tree.
    private String shownCode = "\0";            // last glyph set applied to the cells
    private String shownRawCode;                // last raw LinkCode the display came from
    /**
     * "\0" cannot equal any subtitle text that is built, so the first comparison against it always
     * applies the text.
     */
    private String shownSub = "\0";
    private String lastRemark;
    private boolean lastBrowserFailed;
    private boolean subtitleShown;
    /**
     * -1 differs from both real countdown values and the -2 marker that refreshStatus uses for
     * phases without a countdown, so the first status pass always runs.
     */
    private long shownSeconds = -1;
    private DeviceLinkView.Phase shownPhase;
    private String shownStatus = "\0";
    private boolean shownProblem;

    public LinkPage(Theme theme, Dims dims, FirstScreenFlow flow) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.flow = flow;
        mono = theme.font(UiFonts.Face.MONO_SEMIBOLD, 48f);
        monoAdvance = new GlyphLayout(mono, "M").width;
        build();
    }

    @Override
    public Actor root() {
        return rootTable;
    }

    @Override
    public List<? extends FocusItem> stops() {
        return stops;
    }

    @Override
    public boolean consumeStopsChanged() {
        // The stop list is filled once in build and never changes afterwards.
        return false;
    }

    @Override
    public FocusItem consumeFocusRequest() {
        return null;
    }

    @Override
    public void activateMain() {
        // No primary action on this page.
    }

    @Override
    public void escape() {
        flow.back();
    }

    @Override
    public void shown(FirstScreenFlow flow) {
        this.flow = flow;
        // Clearing these caches makes the next update rewrite the code cells, subtitle and status
        // even if the flow state has not changed since the page was last visible.
        shownCode = "\0";
        // A null value never equals a code string, so the cells are repainted on the next update.
        shownRawCode = null;
        shownSub = "\0";
        subtitleShown = false;
        shownStatus = "\0";
        shownSeconds = -1;
    }

    @Override
    public void update(FirstScreenFlow flow, long nowMs) {
        this.flow = flow;
        DeviceLinkView v = flow.link();

        // Code — idempotent diff: swap glyphs only when a new LinkCode arrives.
        if (!v.code.equals(shownRawCode)) {
            shownRawCode = v.code;
            String display = LinkCode.display(v.code);
            // Placeholder until a code exists — never blank, never raw text.
            String codeText = display == null ? "·····-··" : display;
            shownCode = codeText;
            for (int i = 0; i < CODE_CHARS; i++) {
                // Only the first CODE_CHARS characters are shown, and any positions past the end
                // of a shorter text get a space.
                codeLabels[i].setText(String.valueOf(i < codeText.length() ? codeText.charAt(i) : ' '));
            }
        }

        // QR — regenerate only when the confirm URL changes.
        String url = flow.confirmUrl();
        String want = url == null ? "" : url;
        if (!want.equals(qrUrl)) {
            qrUrl = want;
            // The old texture is released before it is replaced, so every URL change frees exactly
            // the texture it supersedes.
            if (qr != null) {
                qr.dispose();
                qr = null;
            }
            if (!want.isEmpty()) {
                boolean[][] modules = QrImage.matrix(want);
                // The module count is kept so that QrBox can size the drawn image later.
                qrModules = modules.length;
                qr = QrImage.texture(modules, Palette.QR_DARK, Palette.QR_LIGHT);
            }
        }

        refreshSubtitle(flow, v);
        refreshStatus(flow, v);
    }

    /** Subtitle mirrors the browser's state in plain words. */
    private void refreshSubtitle(FirstScreenFlow flow, DeviceLinkView v) {
        String remark = flow.linkStatusRemark();
        // The remark is compared by identity, so a new string with the same content falls through
        // to the text comparison below, which then skips the label update.
        if (subtitleShown && remark == lastRemark && v.browserFailed == lastBrowserFailed) return;
        subtitleShown = true;
        lastRemark = remark;
        lastBrowserFailed = v.browserFailed;

        String base = flow.baseAddress();
        String text;
        if (remark != null) {
            // A status remark from the flow wins over the client-side phrasing.
            text = remark;
        } else if (v.browserFailed) {
            text = "Chưa mở được trình duyệt. Hãy mở " + LinkUrls.shortAddress(base);
        } else {
            text = "Trình duyệt đã mở " + LinkUrls.hostLabel(base);
        }
        if (text.equals(shownSub)) return;
        shownSub = text;
        subtitle.setText(text);
    }

    /** Bottom status line: countdown, or the reconnect loop in plain words. */
    private void refreshStatus(FirstScreenFlow flow, DeviceLinkView v) {
        boolean problem = v.phase == DeviceLinkView.Phase.RECONNECTING;
        // Reconnecting and creating phases have no countdown, so both use the marker -2. Otherwise
        // the remaining milliseconds are rounded up to whole seconds: 61500 ms gives (61500 + 999)
        // / 1000 = 62, shown as "1:02", and any negative remainder is clamped to 0.
        long secs = problem || v.phase == DeviceLinkView.Phase.CREATING
                ? -2
                : Math.max(0, (flow.linkRemainingMs() + 999) / 1000);
        // This first guard skips the update when neither the seconds nor the phase has changed.
        if (secs == shownSeconds && v.phase == shownPhase) return;
        shownSeconds = secs;
        shownPhase = v.phase;

        String text;
        if (problem) {
            text = "Mất kết nối, đang thử lại";
        } else if (v.phase == DeviceLinkView.Phase.CREATING) {
            text = "Đang lấy mã…";
        } else {
            // Seconds are shown as minutes:seconds with a leading zero, so 5 seconds becomes
            // "0:05".
            text = "Đang chờ xác nhận · hết hạn sau " + (secs / 60) + ":"
                    + (secs % 60 < 10 ? "0" : "") + secs % 60;
        }
        // The dot colour depends on the problem flag as well as the text, so both are checked
        // before returning.
        if (text.equals(shownStatus) && problem == shownProblem) return;
        shownStatus = text;
        shownProblem = problem;
        statusLabel.setText(text);
        dot.setColor(problem ? Palette.ERROR : Palette.AMBER);
    }

    private void build() {
        rootTable.pad(28f, 36f, 28f, 36f);

        FlatButton back = kit.link("Quay lại", Palette.MUTED, Icon.CHEVRON_LEFT, null, 18f, 44f,
                () -> flow.back());
        // The negative left padding shifts the back button 12 units to the left of the table's
        // padded edge.
        rootTable.add(back).size(back.getWidth(), 44f).left().padLeft(-12f).row();

        Table col = new Table();
        col.add(kit.centered("Xác nhận trên trình duyệt", UiFonts.Face.BE_VIETNAM_BOLD, 34f, Palette.TEXT))
                .height(41f).row();
        subtitle = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED);
        col.add(subtitle).height(24f).padTop(dims.g(10f)).row();

        // The card is fixed to COLUMN_W, and the centred column holding the other rows takes its
        // width from it.
        col.add(card()).width(COLUMN_W).padTop(dims.g(28f)).row();

        col.add(steps()).padTop(dims.g(28f)).row();

        FlatButton reopen = kit.link("Mở lại trình duyệt", Palette.SOFT, null, null, 0f, 44f,
                () -> flow.reopenBrowser());
        FlatButton manual = kit.link("Tự nhập tài khoản", Palette.SOFT, null, null, 0f, 44f,
                () -> flow.manualLogin());
        Table links = new Table();
        links.add(reopen).size(reopen.getWidth(), 44f);
        links.add(kit.centered("·", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.DIVIDER))
                .width(12f);
        links.add(manual).size(manual.getWidth(), 44f);
        col.add(links).padTop(dims.g(28f));

        rootTable.add(col).expand().center();

        // The order in which the stops are added here sets the focus order: back, then reopen,
        // then manual.
        stops.add(back);
        stops.add(reopen);
        stops.add(manual);
    }

    private Table card() {
        Table card = new Table();
        card.setBackground(theme.fill(Palette.GLASS, 20f));
        card.pad(CARD_PAD_V, CARD_PAD_H, CARD_PAD_V, CARD_PAD_H);

        Table left = new Table();
        left.add(kit.left("Mã kết nối", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED))
                .left().height(22f).row();

        Table code = new Table();
        for (int i = 0; i < CODE_CHARS; i++) {
            Label cell = new Label("", new Label.LabelStyle(mono, Palette.AMBER));
            cell.setAlignment(Align.center);
            codeLabels[i] = cell;
            // Every cell is one monospace advance wide with an 8-unit gap between cells and no gap
            // after the last cell.
            code.add(cell).width(monoAdvance).height(58f)
                    .padRight(i < CODE_CHARS - 1 ? 8f : 0f);
        }
        left.add(code).left().padTop(dims.g(12f)).row();

        Table status = new Table();
        // The dot's colour is changed later by refreshStatus, between the amber and error colours.
        dot = new Image(theme.fill(Palette.AMBER, 4f));
        dot.setColor(Palette.AMBER);
        status.add(dot).size(8f).padRight(10f);
        statusLabel = kit.left("", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.SOFT);
        status.add(statusLabel).height(22f);
        left.add(status).left().padTop(dims.g(12f));

        Table right = new Table();
        qrBox = new QrBox();
        right.add(qrBox).size(QR_BOX).row();
        right.add(kit.centered("Quét bằng điện thoại", UiFonts.Face.BE_VIETNAM_REGULAR, 14f, Palette.MUTED))
                .height(20f).padTop(dims.g(10f));

        // The left side expands to fill the card, which pushes the QR column against the right
        // padding.
        card.add(left).left().expandX().fillX();
        card.add(right).right();
        return card;
    }

    /** The steps — small amber numerals, body copy beside each. */
    private Table steps() {
        Table row = new Table();
        BitmapFont semibold = kit.font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 15f);
        BitmapFont regular = kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        // Each step adds two cells, an amber number counting from 1 and its text, with a 28-unit
        // gap between steps and none after the last one.
        for (int i = 0; i < LinkCopy.LINK_STEPS.length; i++) {
            Label n = new Label(String.valueOf(i + 1), new Label.LabelStyle(semibold, Palette.AMBER));
            Label t = new Label(LinkCopy.LINK_STEPS[i], new Label.LabelStyle(regular, Palette.SOFT));
            row.add(n).height(22f).padRight(8f);
            row.add(t).height(22f).padRight(i < LinkCopy.LINK_STEPS.length - 1 ? 28f : 0f);
        }
        return row;
    }

    @Override
    public void dispose() {
        // The QR texture is the only resource this page creates and frees itself.
        if (qr != null) {
            qr.dispose();
            qr = null;
        }
    }

    /** The card's QR slot: light rounded square with the QR texture centred on it. */
    private final class QrBox extends Widget {

        @Override
        public float getPrefWidth() {
            return QR_BOX;
        }

        @Override
        public float getPrefHeight() {
            return QR_BOX;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The widget's own alpha is multiplied into the parent's alpha so the box fades
            // together with its parent.
            float a = parentAlpha * getColor().a;
            batch.setColor(1f, 1f, 1f, a);
            theme.fill(Palette.QR_LIGHT, 14f).draw(batch, getX(), getY(), getWidth(), getHeight());
            if (qr == null) return;
            // The QR is drawn with a whole number of pixels per module, chosen from QR_INNER, and
            // the resulting side length is centred inside the box.
            int modulePx = QrImage.modulePixels(qrModules, QR_INNER, theme.raster);
            float side = QrImage.drawnUnits(qrModules, modulePx, theme.raster);
            float x = getX() + (getWidth() - side) / 2f;
            float y = getY() + (getHeight() - side) / 2f;
            batch.draw(qr.texture, x, y, side, side);
            // The batch colour is reset after drawing so that later draws in the batch are not
            // tinted by this box.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }
}
