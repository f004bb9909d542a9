package s3.xyz.torravia.ui.first.view;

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

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.FirstScreenFlow;
import s3.xyz.torravia.ui.first.LinkCopy;
import s3.xyz.torravia.ui.first.link.DeviceLinkView;
import s3.xyz.torravia.ui.first.link.LinkCode;
import s3.xyz.torravia.ui.first.link.LinkUrls;
import s3.xyz.torravia.ui.first.link.QrImage;

/** The "Xác nhận trên trình duyệt" page: the code card (mono digits + QR), the steps, and
 * the two quiet escapes. */
public final class LinkPage implements PageView {

    private static final float COLUMN_W = 640;
    private static final float CARD_PAD_V = 28;
    private static final float CARD_PAD_H = 32;
    /** The white QR plate, and the squares inside it. */
    private static final float QR_BOX = 156;
    private static final float QR_INNER = 124;

    /** The seven displayed characters: XXXXX-XX. */
    private static final int CODE_CHARS = 7;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final Table rootTable = new Table();
    private final List<FocusItem> stops = new ArrayList<>();

    /** One label per displayed character, each in its own fixed-width cell. */
    private final Label[] codeLabels = new Label[CODE_CHARS];
    private final BitmapFont mono;
    private final float monoAdvance;

    private FirstScreenFlow flow;
    private Label subtitle;
    private Label statusLabel;
    private Image dot;
    private QrBox qrBox;
    private QrImage.Handle qr;
    /** The modules of the texture currently in {@link #qr}, for sizing it to the pixel. */
    private int qrModules;

    private String qrUrl = "";
    private String shownCode = "\u0000";
    /** The raw code last applied, so the display string is only re-cut when it changes. */
    private String shownRawCode;
    private String lastRemark;
    private boolean lastBrowserFailed;
    private boolean subtitleShown;
    private long shownSeconds = -1;
    private DeviceLinkView.Phase shownPhase;
    private String shownSub = "\u0000";
    private String shownStatus = "\u0000";
    private boolean shownProblem;

    /**
     * @param theme the UI theme
     * @param dims  screen-fit dimensions
     * @param flow  the flow to read state from
     */
    public LinkPage(Theme theme, Dims dims, FirstScreenFlow flow) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.flow = flow;
        this.mono = theme.font(UiFonts.Face.MONO_SEMIBOLD, 48);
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
        // This page has no main action to activate.
    }

    @Override
    public void escape() {
        flow.back();
    }

    @Override
    public void shown(FirstScreenFlow current) {
        this.flow = current;
        // Re-shown, so everything re-applies rather than trusting what is already there.
        shownCode = "\u0000";
        shownRawCode = null;
        shownSub = "\u0000";
        subtitleShown = false;
        shownStatus = "\u0000";
        shownSeconds = -1;
    }

    @Override
    public void update(FirstScreenFlow current, long nowMs) {
        this.flow = current;
        DeviceLinkView link = current.link();

        if (!link.code.equals(shownRawCode)) {
            shownRawCode = link.code;
            String code = LinkCode.display(link.code);
            if (code == null) code = "\u00B7\u00B7\u00B7\u00B7\u00B7-\u00B7\u00B7";
            shownCode = code;
            for (int i = 0; i < CODE_CHARS; i++) {
                codeLabels[i].setText(String.valueOf(i < code.length() ? code.charAt(i) : ' '));
            }
        }

        refreshQr(current);
        refreshSubtitle(current, link);
        refreshStatus(current, link);
    }

    private void refreshQr(FirstScreenFlow current) {
        String url = current.confirmUrl();
        String want = url == null ? "" : url;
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

    private void refreshSubtitle(FirstScreenFlow current, DeviceLinkView link) {
        String remark = current.linkStatusRemark();
        if (subtitleShown && remark == lastRemark && link.browserFailed == lastBrowserFailed) return;
        subtitleShown = true;
        lastRemark = remark;
        lastBrowserFailed = link.browserFailed;

        String base = current.baseAddress();
        String text;
        if (remark != null) {
            text = remark;
        } else if (link.browserFailed) {
            // Shown with the address the user needs, because the browser did not open it.
            text = "Chưa mở được trình duyệt. Hãy mở " + LinkUrls.shortAddress(base);
        } else {
            text = "Trình duyệt đã mở " + LinkUrls.hostLabel(base);
        }
        if (text.equals(shownSub)) return;
        shownSub = text;
        subtitle.setText(text);
    }

    private void refreshStatus(FirstScreenFlow current, DeviceLinkView link) {
        boolean problem = link.phase == DeviceLinkView.Phase.RECONNECTING;
        long secs = problem || link.phase == DeviceLinkView.Phase.CREATING
                ? -2 : Math.max(0L, (current.linkRemainingMs() + 999L) / 1000L);
        if (secs == shownSeconds && link.phase == shownPhase) return;
        shownSeconds = secs;
        shownPhase = link.phase;

        String text;
        if (problem) {
            text = "Mất kết nối, đang thử lại";
        } else if (link.phase == DeviceLinkView.Phase.CREATING) {
            text = "Đang lấy mã…";
        } else {
            text = "Đang chờ xác nhận · hết hạn sau " + (secs / 60) + ":" + (secs % 60 < 10 ? "0" : "") + (secs % 60);
        }
        if (text.equals(shownStatus) && problem == shownProblem) return;
        shownStatus = text;
        shownProblem = problem;
        statusLabel.setText(text);
        dot.setColor(problem ? Palette.ERROR : Palette.AMBER);
    }

    private void build() {
        rootTable.pad(28, 36, 28, 36);

        FlatButton back = kit.link("Quay lại", Palette.MUTED, Icon.CHEVRON_LEFT, null, 18, 44, () -> flow.back());
        rootTable.add(back).size(back.getWidth(), 44).left().padLeft(-12).row();

        Table col = new Table();
        col.add(kit.centered("Xác nhận trên trình duyệt", UiFonts.Face.BE_VIETNAM_BOLD, 34, Palette.TEXT))
                .height(41).row();
        subtitle = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17, Palette.MUTED);
        col.add(subtitle).height(24).padTop(dims.g(10)).row();

        col.add(card()).width(COLUMN_W).padTop(dims.g(28)).row();
        col.add(steps()).padTop(dims.g(28)).row();

        // Two text links side by side: reopen the browser, or log in by hand.
        FlatButton reopen = kit.link("Mở lại trình duyệt", Palette.SOFT, null, null, 0, 44, () -> flow.reopenBrowser());
        FlatButton manual = kit.link("Tự nhập tài khoản", Palette.SOFT, null, null, 0, 44, () -> flow.manualLogin());
        Table links = new Table();
        links.add(reopen).size(reopen.getWidth(), 44);
        links.add(kit.centered("·", UiFonts.Face.BE_VIETNAM_REGULAR, 15, Palette.DIVIDER)).width(12);
        links.add(manual).size(manual.getWidth(), 44);
        col.add(links).padTop(dims.g(28));

        rootTable.add(col).expand().center();
        stops.add(back);
        stops.add(reopen);
        stops.add(manual);
    }

    /** The code card: code and status on the left, QR on the right. */
    private Table card() {
        Table card = new Table();
        card.setBackground(theme.fill(Palette.GLASS, 20));
        card.pad(CARD_PAD_V, CARD_PAD_H, CARD_PAD_V, CARD_PAD_H);

        Table left = new Table();
        left.add(kit.left("Mã kết nối", UiFonts.Face.BE_VIETNAM_REGULAR, 15, Palette.MUTED)).left().height(22).row();

        // One cell per character, each as wide as the mono font's "M".
        Table code = new Table();
        for (int i = 0; i < CODE_CHARS; i++) {
            codeLabels[i] = new Label("", new Label.LabelStyle(mono, Palette.AMBER));
            codeLabels[i].setAlignment(Align.center);
            code.add(codeLabels[i]).width(monoAdvance).height(58).padRight(i < CODE_CHARS - 1 ? 8 : 0);
        }
        left.add(code).left().padTop(dims.g(12)).row();

        Table status = new Table();
        dot = new Image(theme.fill(Palette.AMBER, 4));
        dot.setColor(Palette.AMBER);
        status.add(dot).size(8).padRight(10);
        statusLabel = kit.left("", UiFonts.Face.BE_VIETNAM_REGULAR, 15, Palette.SOFT);
        status.add(statusLabel).height(22);
        left.add(status).left().padTop(dims.g(12));

        Table right = new Table();
        qrBox = new QrBox();
        right.add(qrBox).size(QR_BOX).row();
        right.add(kit.centered("Quét bằng điện thoại", UiFonts.Face.BE_VIETNAM_REGULAR, 14, Palette.MUTED))
                .height(20).padTop(dims.g(10));

        // The left column takes the spare width; the QR keeps its fixed width.
        card.add(left).left().expandX().fillX();
        card.add(right).right();
        return card;
    }

    /** The numbered steps, in one row. */
    private Table steps() {
        Table row = new Table();
        BitmapFont semibold = kit.font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 15);
        BitmapFont regular = kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15);
        for (int i = 0; i < LinkCopy.LINK_STEPS.length; i++) {
            Label n = new Label(String.valueOf(i + 1), new Label.LabelStyle(semibold, Palette.AMBER));
            Label t = new Label(LinkCopy.LINK_STEPS[i], new Label.LabelStyle(regular, Palette.SOFT));
            row.add(n).height(22).padRight(8);
            row.add(t).height(22).padRight(i < LinkCopy.LINK_STEPS.length - 1 ? 28 : 0);
        }
        return row;
    }

    /** The light plate the QR is drawn on, centred inside it. */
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
            float alpha = parentAlpha * getColor().a;
            batch.setColor(1, 1, 1, alpha);
            theme.fill(Palette.QR_LIGHT, 14).draw(batch, getX(), getY(), getWidth(), getHeight());
            if (qr == null) return;
            // Module size snapped to whole pixels within the inner square.
            int modulePx = QrImage.modulePixels(qrModules, QR_INNER, theme.raster);
            float side = QrImage.drawnUnits(qrModules, modulePx, theme.raster);
            float x = getX() + (getWidth() - side) / 2f;
            float y = getY() + (getHeight() - side) / 2f;
            batch.draw(qr.texture, x, y, side, side);
            batch.setColor(1, 1, 1, 1);
        }
    }

    @Override
    public void dispose() {
        if (qr != null) {
            qr.dispose();
            qr = null;
        }
    }
}
