package s2.xyz.torravia.ui.first.view;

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

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.FirstScreenFlow;
import s2.xyz.torravia.ui.first.LinkCopy;
import s2.xyz.torravia.ui.first.link.DeviceLinkView;
import s2.xyz.torravia.ui.first.link.LinkCode;
import s2.xyz.torravia.ui.first.link.LinkUrls;
import s2.xyz.torravia.ui.first.link.QrImage;

/**
 * Screen "Xác nhận trên trình duyệt": shows the link code, its status and a QR of the
 * confirmation URL while the user confirms in a browser.
 *
 * <p>Dynamic widgets get {@code setText} only when their shown value actually changes.
 */
public final class LinkPage implements PageView {

    private static final float COLUMN_W = 640f;
    private static final float CARD_PAD_V = 28f;
    private static final float CARD_PAD_H = 32f;
    private static final float QR_BOX = 156f;
    private static final float QR_INNER = 124f;
    /** Number of glyph cells for the code. */
    private static final int CODE_CHARS = 7;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final Table rootTable = new Table();
    private final List<FocusItem> stops = new ArrayList<>();

    private final Label[] codeLabels = new Label[CODE_CHARS];
    /** Mono face for the code digits; each digit cell is one measured advance wide. */
    private final BitmapFont mono;
    private final float monoAdvance;

    private FirstScreenFlow flow;

    // Dynamic widgets, touched only when their value actually changed.
    private Label subtitle;
    private Label statusLabel;
    private Image dot;
    private QrBox qrBox;
    private QrImage.Handle qr;
    private int qrModules;
    private String qrUrl = "";

    private String shownCode = "\u0000";
    private String shownRawCode;
    private String lastRemark;
    private boolean lastBrowserFailed;
    private boolean subtitleShown;
    private long shownSeconds = -1;
    private DeviceLinkView.Phase shownPhase;
    private String shownSub = "\u0000";
    private String shownStatus = "\u0000";
    private boolean shownProblem;

    public LinkPage(Theme theme, Dims dims, FirstScreenFlow flow) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.flow = flow;
        this.mono = theme.font(UiFonts.Face.MONO_SEMIBOLD, 48f);
        this.monoAdvance = new GlyphLayout(mono, "M").width;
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
        return false;
    }

    @Override
    public FocusItem consumeFocusRequest() {
        return null;
    }

    @Override
    public void activateMain() {
        // No primary action here: confirmation happens in the user's browser.
    }

    @Override
    public void escape() {
        flow.back();
    }

    @Override
    public void shown(FirstScreenFlow f) {
        flow = f;
        // Invalidate every cache so the first update paints.
        shownRawCode = null;
        shownCode = "\u0000";
        shownSub = "\u0000";
        subtitleShown = false;
        shownStatus = "\u0000";
        shownSeconds = -1;
    }

    @Override
    public void update(FirstScreenFlow f, long nowMs) {
        flow = f;
        DeviceLinkView v = f.link();

        // The code itself, one glyph per fixed-width cell; dots until a code is known.
        if (!v.code.equals(shownRawCode)) {
            shownRawCode = v.code;
            String display = LinkCode.display(v.code);
            String codeText = display != null ? display : "·····-··";
            shownCode = codeText;
            for (int i = 0; i < CODE_CHARS; i++) {
                codeLabels[i].setText(i < codeText.length() ? String.valueOf(codeText.charAt(i)) : " ");
            }
        }

        refreshQr(f);
        refreshSubtitle(f, v);
        refreshStatus(f, v);
    }

    private void refreshQr(FirstScreenFlow f) {
        String url = f.confirmUrl();
        String want = url != null ? url : "";
        if (want.equals(qrUrl)) return;
        qrUrl = want;
        if (qr != null) {
            qr.dispose();
            qr = null;
        }
        if (!want.isEmpty()) {
            boolean[][] modules = QrImage.matrix(want);
            qrModules = modules.length;
            qr = QrImage.texture(modules, Palette.QR_DARK, Palette.QR_LIGHT);
        }
    }

    private void refreshSubtitle(FirstScreenFlow f, DeviceLinkView v) {
        String remark = f.linkStatusRemark();
        // Nothing about the subtitle's inputs has changed.
        if (subtitleShown && remark == lastRemark && v.browserFailed == lastBrowserFailed) return;
        subtitleShown = true;
        lastRemark = remark;
        lastBrowserFailed = v.browserFailed;

        String base = f.baseAddress();
        String text;
        if (remark != null) {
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

    private void refreshStatus(FirstScreenFlow f, DeviceLinkView v) {
        boolean problem = v.phase == DeviceLinkView.Phase.RECONNECTING;
        long secs = problem || v.phase == DeviceLinkView.Phase.CREATING
                ? -2
                : Math.max(0L, (f.linkRemainingMs() + 999L) / 1000L);

        if (secs == shownSeconds && v.phase == shownPhase) return;
        shownSeconds = secs;
        shownPhase = v.phase;

        String text;
        if (problem) {
            text = "Mất kết nối, đang thử lại";
        } else if (v.phase == DeviceLinkView.Phase.CREATING) {
            text = "Đang lấy mã…";
        } else {
            long m = secs / 60, s = secs % 60;
            text = "Đang chờ xác nhận · hết hạn sau " + m + ":" + (s < 10 ? "0" : "") + s;
        }
        if (text.equals(shownStatus) && problem == shownProblem) return;
        shownStatus = text;
        shownProblem = problem;
        statusLabel.setText(text);
        // Amber while waiting, the error colour on a fault.
        dot.setColor(problem ? Palette.ERROR : Palette.AMBER);
    }

    private void build() {
        rootTable.pad(28f, 36f, 28f, 36f);

        FlatButton back = kit.link("Quay lại", Palette.MUTED,
                Icon.CHEVRON_LEFT, null, 18f, 44f, () -> flow.back());
        // Pull the chevron's ink back into the same left edge as the column below.
        rootTable.add(back).size(back.getWidth(), 44f)
                .left().padLeft(-12f).row();

        Table col = new Table();
        col.add(kit.centered("Xác nhận trên trình duyệt", UiFonts.Face.BE_VIETNAM_BOLD, 34f, Palette.TEXT))
                .height(41f)
                .row();
        subtitle = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED);
        col.add(subtitle).height(24f).padTop(dims.g(10f)).row();

        col.add(card()).width(COLUMN_W).padTop(dims.g(28f)).row();

        col.add(steps()).padTop(dims.g(28f)).row();

        FlatButton reopen = kit.link("Mở lại trình duyệt", Palette.SOFT,
                null, null, 0f, 44f, () -> flow.reopenBrowser());
        FlatButton manual = kit.link("Tự nhập tài khoản", Palette.SOFT,
                null, null, 0f, 44f, () -> flow.manualLogin());
        Table links = new Table();
        links.add(reopen).size(reopen.getWidth(), 44f);
        links.add(kit.centered("·", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.DIVIDER))
                .width(12f);
        links.add(manual).size(manual.getWidth(), 44f);
        col.add(links).padTop(dims.g(28f));

        rootTable.add(col).expand().center();

        stops.add(back);
        stops.add(reopen);
        stops.add(manual);
    }

    private Table card() {
        Table card = new Table();
        card.setBackground(theme.fill(Palette.GLASS, 20f));
        card.pad(CARD_PAD_V, CARD_PAD_H, CARD_PAD_V, CARD_PAD_H);

        // Left: the code and its status, stacked.
        Table left = new Table();
        left.add(kit.left("Mã kết nối", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED))
                .left().height(22f).row();

        Table code = new Table();
        for (int i = 0; i < CODE_CHARS; i++) {
            codeLabels[i] = new Label("", new Label.LabelStyle(mono, Palette.AMBER));
            codeLabels[i].setAlignment(Align.center);
            code.add(codeLabels[i])
                    .width(monoAdvance)
                    .height(58f)
                    .padRight(i < CODE_CHARS - 1 ? 8f : 0f);
        }
        left.add(code).left().padTop(dims.g(12f)).row();

        Table status = new Table();
        dot = new Image(theme.fill(Palette.AMBER, 4f));
        dot.setColor(Palette.AMBER);
        status.add(dot).size(8f).padRight(10f);
        statusLabel = kit.left("", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.SOFT);
        status.add(statusLabel).height(22f);
        left.add(status).left().padTop(dims.g(12f));

        // Right: the QR of the confirmation URL.
        Table right = new Table();
        qrBox = new QrBox();
        right.add(qrBox).size(QR_BOX).row();
        right.add(kit.centered("Quét bằng điện thoại", UiFonts.Face.BE_VIETNAM_REGULAR, 14f, Palette.MUTED))
                .height(20f).padTop(dims.g(10f));

        card.add(left).left().expandX().fillX();
        card.add(right).right();
        return card;
    }

    private Table steps() {
        Table row = new Table();
        BitmapFont semibold = kit.font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 15f);
        BitmapFont regular = kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        for (int i = 0; i < LinkCopy.LINK_STEPS.length; i++) {
            Label n = new Label(String.valueOf(i + 1), new Label.LabelStyle(semibold, Palette.AMBER));
            Label t = new Label(LinkCopy.LINK_STEPS[i], new Label.LabelStyle(regular, Palette.SOFT));
            row.add(n).height(22f).padRight(8f);
            row.add(t).height(22f)
                    .padRight(i < LinkCopy.LINK_STEPS.length - 1 ? 28f : 0f);
        }
        return row;
    }

    @Override
    public void dispose() {
        if (qr != null) {
            qr.dispose();
            qr = null;
        }
    }

    /** The QR plate: a light rounded square with the code centred on it. */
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
            float a = parentAlpha * getColor().a;
            batch.setColor(1f, 1f, 1f, a);
            theme.fill(Palette.QR_LIGHT, 14f).draw(batch, getX(), getY(), getWidth(), getHeight());
            if (qr == null) return;

            // Whole device pixels per module within the inner area, centred on the plate.
            int modulePx = QrImage.modulePixels(qrModules, QR_INNER, theme.raster);
            float side = QrImage.drawnUnits(qrModules, modulePx, theme.raster);
            float x = getX() + (getWidth() - side) / 2f;
            float y = getY() + (getHeight() - side) / 2f;
            batch.draw(qr.texture, x, y, side, side);
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }
}
