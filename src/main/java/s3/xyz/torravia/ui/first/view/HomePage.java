package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.FirstScreenFlow;
import s3.xyz.torravia.ui.first.FirstScreenKind;
import s3.xyz.torravia.ui.first.FirstScreenState;

/** The home page. Two arrangements over one persistent root — a signed-out welcome and a
 *  returning-user block — with a shared footer, a version label and a server picker that
 *  opens as an overlay rather than reflowing the card. Rebuilt only when the arrangement
 *  (new/returning) or the server list changes. */
public final class HomePage implements PageView {

    /** The status block's width. */
    private static final float STATUS_WIDTH = 460f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final Texture logo;
    private final String version;
    private final boolean exitVisible;

    private final Stack root = new Stack();
    private final List<FocusItem> stops = new ArrayList<>();
    private final List<FocusItem> middleStops = new ArrayList<>();
    private boolean stopsChanged;

    private boolean built;
    private boolean builtReturning;
    private FirstScreenFlow flow;

    // widgets from the last build
    private FlatButton main;
    private FlatButton loginButton;
    private FlatButton serverButton;
    private FlatButton exitButton;
    private FlatButton retry;
    private Cell<?> retryCell;
    private ParagraphBox status;
    private Label accountLabel;
    private Label serverLine;
    private Actor popupLayer;
    private boolean popupOpen;

    // the last observed bits, to refresh the status line only on change
    private String lastNotice;
    private boolean lastSplash;
    private boolean lastFailed;
    private int lastDone = -1;
    private int lastTotal = -1;

    // the last built server list and the last rendered account / server / status strings
    private String[] builtServerNames = new String[0];
    private int builtServerIndex = -1;
    private String shownStatus = "\u0000";
    private boolean shownError;
    private boolean shownRetry;
    private String shownAccount = "\u0000";
    private String shownServer = "\u0000";

    public HomePage(Theme theme, Dims dims, Texture logo, String version, boolean exitVisible) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.logo = logo;
        this.version = version;
        this.exitVisible = exitVisible;
    }

    @Override public Actor root() { return root; }

    @Override public List<? extends FocusItem> stops() { return stops; }

    @Override public boolean consumeStopsChanged() {
        boolean was = stopsChanged;
        stopsChanged = false;
        return was;
    }

    @Override public FocusItem consumeFocusRequest() { return null; }

    @Override public void activateMain() {
        if (main != null) main.activate();
    }

    @Override public void escape() { closePopup(); }

    @Override public void shown(FirstScreenFlow flow) { closePopup(); }

    @Override public void update(FirstScreenFlow flow, long nowMs) {
        this.flow = flow;
        FirstScreenState s = flow.state();
        boolean returning = flow.returning();
        if (!built || returning != builtReturning || serversChanged(s)) build(flow, returning);

        boolean ready = s.canLogin();
        // On the returning layout the main button waits for a login-ready state and no
        // pending dialog.
        main.setEnabled(!returning || (ready && !s.dialogWaiting));
        if (loginButton != null) loginButton.setEnabled(ready);

        if (accountLabel != null && !s.savedUser.equals(shownAccount)) {
            shownAccount = s.savedUser;
            accountLabel.setText(shownAccount);
        }
        String sn = s.serverName();
        if (serverLine != null && !sn.equals(shownServer)) {
            shownServer = sn;
            serverLine.setText("M\u00e1y ch\u1ee7 " + sn);
        }
        refreshStatus(flow, s);
    }

    private boolean serversChanged(FirstScreenState s) {
        if (s.serverIndex != builtServerIndex) return true;
        return s.serverNames != builtServerNames && !Arrays.equals(s.serverNames, builtServerNames);
    }

    /** Updates the status line (error-coloured for a notice or a failed install, muted
     *  otherwise) and the retry row; showing or hiding retry rebuilds the focus stops. */
    private void refreshStatus(FirstScreenFlow flow, FirstScreenState s) {
        boolean splash = s.kind == FirstScreenKind.SPLASH;
        String notice = flow.notice();
        if (notice == lastNotice && splash == lastSplash && s.installFailed == lastFailed
                && s.installDone == lastDone && s.installTotal == lastTotal) return;
        lastNotice = notice;
        lastSplash = splash;
        lastFailed = s.installFailed;
        lastDone = s.installDone;
        lastTotal = s.installTotal;

        String text;
        boolean error = false;
        boolean showRetry = false;
        if (notice != null) {
            text = notice;
            error = true;
        } else if (splash && s.installFailed) {
            text = "Kh\u00f4ng c\u00e0i \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean";
            error = true;
            showRetry = true;
        } else if (splash) {
            text = s.installTotal > 0
                    ? "\u0110ang c\u00e0i t\u00e0i nguy\u00ean " + s.installDone + "/" + s.installTotal
                    : "\u0110ang kh\u1edfi \u0111\u1ed9ng\u2026";
        } else {
            text = "";
        }
        if (text.equals(shownStatus) && error == shownError && showRetry == shownRetry) return;

        boolean retryFlipped = showRetry != shownRetry;
        shownStatus = text;
        shownError = error;
        shownRetry = showRetry;
        status.setTextColor(error ? Palette.ERROR : Palette.MUTED);
        status.setText(text);
        retry.setVisible(showRetry);
        retryCell.height(showRetry ? 44f : 0f);
        root.invalidateHierarchy();
        if (retryFlipped) rebuildStops();
    }

    private void build(FirstScreenFlow flow, boolean returning) {
        built = true;
        builtReturning = returning;
        root.clearChildren();
        shownStatus = "\u0000";
        shownAccount = "\u0000";
        shownServer = "\u0000";
        shownRetry = false;
        lastDone = -1;
        builtServerNames = flow.state().serverNames;
        builtServerIndex = flow.state().serverIndex;
        middleStops.clear();
        loginButton = null;
        accountLabel = null;
        serverLine = null;

        Table content = new Table();
        content.pad(28f, 36f, 28f, 36f);
        content.add(returning ? centerReturning(flow) : centerNew(flow)).expand().center().row();
        content.add(footer(flow)).fillX().height(44f);
        root.add(content);

        popupLayer = popup(flow);
        popupLayer.setVisible(false);
        popupOpen = false;
        root.add(popupLayer);

        rebuildStops();
    }

    private Table centerNew(FirstScreenFlow flow) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoNew).row();
        c.add(kit.centered("NSO Classic", UiFonts.Face.BE_VIETNAM_BOLD, 34f, Palette.TEXT))
                .height(41f).padTop(dims.g(18f)).row();
        c.add(kit.centered("Ninja School Online \u00b7 b\u1ea3n c\u1ed5 \u0111i\u1ec3n",
                UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .height(24f).padTop(dims.g(6f)).row();

        FlatButton login;
        FlatButton second;
        if (flow.loginIsMain()) {
            login = kit.primary("\u0110\u0103ng nh\u1eadp", null, 400f, 54f, flow::openLogin);
            second = kit.glass("T\u1ea1o t\u00e0i kho\u1ea3n", Icon.EXTERNAL, 400f, 54f, flow::createAccount);
            main = login;
        } else {
            main = kit.primary("T\u1ea1o t\u00e0i kho\u1ea3n", Icon.EXTERNAL, 400f, 54f, flow::createAccount);
            login = kit.glass("\u0110\u0103ng nh\u1eadp", 400f, 54f, flow::openLogin);
            second = login;
        }
        c.add(main).size(400f, 54f).padTop(dims.g(44f)).row();
        c.add(second).size(400f, 54f).padTop(dims.g(12f)).row();
        middleStops.add(main);
        middleStops.add(second);
        loginButton = login;

        ParagraphBox note = ParagraphBox.centered(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, 400f);
        note.setText("T\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c t\u1ea1o tr\u00ean portal.example, r\u1ed3i \u0111\u0103ng nh\u1eadp t\u1ea1i \u0111\u00e2y.");
        c.add(note).padTop(dims.g(18f)).row();

        addStatus(c);
        return c;
    }

    private Table centerReturning(FirstScreenFlow flow) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoBack).row();
        c.add(kit.centered("Ch\u00e0o m\u1eebng tr\u1edf l\u1ea1i", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .height(24f).padTop(dims.g(22f)).row();
        accountLabel = kit.centered("", UiFonts.Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
        c.add(accountLabel).height(43f).minWidth(400f).padTop(dims.g(6f)).row();
        serverLine = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.FAINT);
        c.add(serverLine).height(22f).minWidth(400f).padTop(dims.g(6f)).row();

        FlatButton resume = kit.primary("Ch\u01a1i ti\u1ebfp", null, 400f, 54f, flow::playOn);
        main = resume;
        c.add(resume).size(400f, 54f).padTop(dims.g(40f)).row();
        middleStops.add(resume);

        FlatButton change = kit.link("\u0110\u1ed5i t\u00e0i kho\u1ea3n", Palette.SOFT, null, null, 0f, 44f, flow::openLogin);
        FlatButton another = kit.link("T\u1ea1o t\u00e0i kho\u1ea3n m\u1edbi", Palette.SOFT, null, null, 0f, 44f, flow::createAccount);
        Table links = new Table();
        links.add(change).size(change.getWidth(), 44f);
        links.add(kit.centered("\u00b7", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.DIVIDER)).width(12f);
        links.add(another).size(another.getWidth(), 44f);
        c.add(links).padTop(dims.g(14f)).row();
        middleStops.add(change);
        middleStops.add(another);

        addStatus(c);
        return c;
    }

    /** The status + retry rows; the status text is {@link #STATUS_WIDTH} wide and centred by
     *  {@link ParagraphBox}. */
    private void addStatus(Table c) {
        status = ParagraphBox.centered(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, STATUS_WIDTH);
        retry = kit.amberLink("Th\u1eed l\u1ea1i", 44f, () -> flow.retryInstall());
        // Hidden until a failed install shows it.
        retry.setVisible(false);
        Table block = new Table();
        block.add(status).row();
        // The retry row collapses to zero height while hidden and grows back when shown.
        retryCell = block.add(retry).size(retry.getWidth(), 0f);
        c.add(block).padTop(dims.g(10f)).row();
    }

    private Table footer(FirstScreenFlow flow) {
        Table f = new Table();
        String name = flow.state().serverName();
        String label = "M\u00e1y ch\u1ee7 " + (name.isEmpty() ? "NSO Classic" : name);
        serverButton = kit.link(label, Palette.MUTED, Icon.SERVER, Icon.CHEVRON_DOWN, 16f, 44f, this::togglePopup);
        f.add(serverButton).size(serverButton.getWidth(), 44f).left().padLeft(-12f);
        exitButton = null;
        if (exitVisible) {
            exitButton = kit.link("Tho\u00e1t", Palette.MUTED, null, null, 0f, 44f, flow::exitApp);
            f.add(exitButton).size(exitButton.getWidth(), 44f).padLeft(4f);
        }
        f.add().expandX();
        if (version != null && !version.isEmpty())
            f.add(kit.left("v" + version, UiFonts.Face.BE_VIETNAM_REGULAR, 14f, Palette.FAINT)).right();
        return f;
    }

    private Image logoImage() {
        Image img = new Image(logo);
        img.setScaling(Scaling.fit);
        return img;
    }

    /** The server-picker overlay: the whole card catches a tap-out dismiss; only the list
     *  panel draws, anchored just above the footer. */
    private Actor popup(FirstScreenFlow flow) {
        Table catcher = new Table();
        Actor hit = new Actor();
        hit.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) { closePopup(); }
        });
        catcher.add(hit).expand().fill();

        Table box = new Table();
        String[] names = flow.state().serverNames;
        String[] rows = names.length == 0 ? new String[]{"NSO Classic"} : names;
        for (int i = 0; i < rows.length; i++) {
            final int idx = i;
            boolean current = i == flow.state().serverIndex;
            FlatButton row = new FlatButton(theme, FlatButton.Style.LINK, rows[i],
                    kit.font(UiFonts.Face.BE_VIETNAM_MEDIUM, 15f),
                    current ? Palette.AMBER : Palette.TEXT, 10f,
                    current ? Icon.CHECK : null, null, 16f,
                    240f, 40f, () -> { this.flow.selectServer(idx); closePopup(); });
            box.add(row).size(240f, 40f).row();
        }
        box.pad(6f);
        box.setBackground(theme.fill(Palette.GLASS_HOVER, 14f));

        // Anchor the list just above the footer.
        Table anchored = new Table();
        anchored.setTouchable(Touchable.childrenOnly);
        anchored.bottom().left();
        anchored.add(box).padLeft(24f).padBottom(76f);

        Stack layer = new Stack();
        layer.add(catcher);
        layer.add(anchored);
        return layer;
    }

    private void togglePopup() {
        if (popupOpen) closePopup();
        else if (popupLayer != null) {
            popupOpen = true;
            popupLayer.setVisible(true);
        }
    }

    private void closePopup() {
        popupOpen = false;
        if (popupLayer != null) popupLayer.setVisible(false);
    }

    /** Rebuilds the navigation order: the centre buttons, the retry link when shown, then the
     *  footer's server picker and exit. */
    private void rebuildStops() {
        stops.clear();
        stops.addAll(middleStops);
        if (retry != null && retry.isVisible()) stops.add(retry);
        stops.add(serverButton);
        if (exitButton != null) stops.add(exitButton);
        stopsChanged = true;
    }
}
