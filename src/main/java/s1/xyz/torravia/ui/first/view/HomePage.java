package s1.xyz.torravia.ui.first.view;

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

import s1.xyz.torravia.ui.UiFonts.Face;
import s1.xyz.torravia.ui.first.FirstScreenFlow;
import s1.xyz.torravia.ui.first.FirstScreenKind;
import s1.xyz.torravia.ui.first.FirstScreenState;

/** The first screen's home page: the new-player menu or the returning-player menu,
 *  chosen by {@code returning}. */
public final class HomePage implements PageView {

    /** Width of the message slot: a wrapping caption lays itself out inside it, so
     *  the slot's left is stable no matter how many lines the message wraps to. */
    private static final float STATUS_WIDTH = 460f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final Texture logo;
    private final String version;
    private final boolean exitVisible;

    /** One stable root; a rebuild only replaces its children. */
    private final Stack root = new Stack();

    /** The one list the pad navigates. The retry link joins/leaves it as the
     *  install fails or recovers. */
    private final List<FocusItem> stops = new ArrayList<FocusItem>();
    /** The non-footer controls in build order, so {@link #rebuildStops} can
     *  re-fill {@link #stops} (retry in, retry out) in the right order. */
    private final List<FocusItem> middleStops = new ArrayList<FocusItem>();
    private boolean stopsChanged;
    private boolean built;
    /** The menu the tree was built for. */
    private boolean builtReturning;

    private FirstScreenFlow flow;

    /** The button focus lands on when the page appears; null until it is built. */
    private FlatButton main;
    private FlatButton loginButton;
    private FlatButton serverButton;
    private FlatButton exitButton;
    /** Visible only while the install has failed. */
    private FlatButton retry;
    private Cell<?> retryCell;

    /** The status message; only its text and colour change. */
    private ParagraphBox status;
    private Label accountLabel;
    private Label serverLine;

    private Actor popupLayer;
    private boolean popupOpen;

    // What each live node last showed, so the state is applied to a Label only when
    // it changed — update runs every frame and must not write text per frame.
    private String lastNotice;
    private boolean lastSplash;
    private boolean lastFailed;
    private int lastDone = -1;
    private int lastTotal = -1;
    /** The server list and pick the tree was built from. */
    private String[] builtServerNames = new String[0];
    private int builtServerIndex = -1;
    /**
     * "\0" is used as a "never shown" marker so the first comparison with real text always
     * differs.
     */
    private String shownStatus = "\0", shownAccount = "\0", shownServer = "\0";
    private boolean shownError, shownRetry;

    public HomePage(Theme theme, Dims dims, Texture logo, String version, boolean exitVisible) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.logo = logo;
        this.version = version;
        this.exitVisible = exitVisible;
    }

    @Override public Actor root() {
        return root;
    }

    @Override public List<? extends FocusItem> stops() {
        return stops;
    }

    @Override public boolean consumeStopsChanged() {
        boolean was = stopsChanged;
        stopsChanged = false;
        return was;
    }

    /** The home page never requests focus on its own. */
    @Override public FocusItem consumeFocusRequest() { return null; }

    @Override public void activateMain() {
        if (main != null) main.activate();
    }

    @Override public void escape() {
        closePopup();
    }

    @Override public void shown(FirstScreenFlow f) {
        closePopup();
    }

    @Override public void update(FirstScreenFlow f, long nowMs) {
        flow = f;
        FirstScreenState s = f.state();
        boolean returning = f.returning();
        // Rebuild when the menu changes or the server list or pick changes, so a
        // catalogue that arrives after the first build shows at once.
        if (!built || returning != builtReturning || serversChanged(s)) build(f, returning);

        boolean ready = s.canLogin();
        // On the new-player menu the main button is always enabled; returning players also need
        // login to be possible and no dialog waiting.
        main.setEnabled(!returning || ready && !s.dialogWaiting);
        // The login button exists only on the new-player menu.
        if (loginButton != null) loginButton.setEnabled(ready);

        // The labels exist only for the menu that shows them.
        if (accountLabel != null && !s.savedUser.equals(shownAccount)) {
            shownAccount = s.savedUser;
            accountLabel.setText(shownAccount);
        }
        String serverName = s.serverName();
        if (serverLine != null && !serverName.equals(shownServer)) {
            shownServer = serverName;
            serverLine.setText("M\u00e1y ch\u1ee7 " + serverName);
        }

        refreshStatus(f, s);
    }

    /** True when the live server list or pick no longer matches what was built from. */
    private boolean serversChanged(FirstScreenState s) {
        if (s.serverIndex != builtServerIndex) return true;
        // An identical array reference counts as unchanged without comparing its contents.
        return s.serverNames != builtServerNames && !Arrays.equals(s.serverNames, builtServerNames);
    }

    private void refreshStatus(FirstScreenFlow f, FirstScreenState s) {
        boolean splash = s.kind == FirstScreenKind.SPLASH;
        String notice = f.notice();
        // The notice is compared by reference, so a new String with the same content still
        // triggers a refresh, which the text check below then absorbs.
        if (notice == lastNotice && splash == lastSplash && s.installFailed == lastFailed
                && s.installDone == lastDone && s.installTotal == lastTotal) return;
        lastNotice = notice;
        lastSplash = splash;
        lastFailed = s.installFailed;
        lastDone = s.installDone;
        lastTotal = s.installTotal;

        boolean error = false, showRetry = false;
        String text;
        if (notice != null) { text = notice; error = true; }
        else if (splash && s.installFailed) { text = "Kh\u00f4ng c\u00e0i \u0111\u01b0\u1ee3c t\u00e0i nguy\u00ean"; error = true; showRetry = true; }
        else if (splash) text = s.installTotal > 0
                ? "\u0110ang c\u00e0i t\u00e0i nguy\u00ean " + s.installDone + "/" + s.installTotal
                : "\u0110ang kh\u1edfi \u0111\u1ed9ng\u2026";
        else text = "";

        // Colour and content only: ParagraphBox lays itself out against a fixed
        // width, so the left edge cannot move no matter how the text wraps.
        if (text.equals(shownStatus) && error == shownError && showRetry == shownRetry) return;
        // Recorded before the cache is overwritten, because the stops are rebuilt only when
        // retry's visibility flips.
        boolean retryFlipped = showRetry != shownRetry;
        shownStatus = text;
        shownError = error;
        shownRetry = showRetry;
        status.setTextColor(error ? Palette.ERROR : Palette.MUTED);
        status.setText(text);
        retry.setVisible(showRetry);
        // The hidden retry cell takes no height, so the caption does not leave a gap under it.
        retryCell.height(showRetry ? 44f : 0f);
        root.invalidateHierarchy();
        // Marks the stops changed, so the focus group sees retry join or leave the order.
        if (retryFlipped) rebuildStops();
    }

    /** Rebuild the whole tree for the current menu and server list. */
    private void build(FirstScreenFlow f, boolean returning) {
        built = true;
        builtReturning = returning;
        // Only the children are replaced; the root actor stays the same one the screen holds.
        root.clearChildren();
        // The new nodes start empty, so clear the "last shown" caches too or the
        // first refresh would find "nothing changed" and never fill them.
        shownStatus = shownAccount = shownServer = "\0";
        // The new retry link starts hidden, so its cache must match that.
        shownRetry = false;
        // A -1 count cannot match a real install count, so the next status refresh always writes
        // to the new caption.
        lastDone = -1;
        builtServerNames = f.state().serverNames;
        builtServerIndex = f.state().serverIndex;
        middleStops.clear();
        // These are cleared because only one menu sets them; the other menu must not keep stale
        // widgets.
        loginButton = null;
        accountLabel = null;
        serverLine = null;

        Table page = new Table();
        page.pad(28f, 36f, 28f, 36f);
        page.add(returning ? centerReturning(f) : centerNew(f)).expand().center().row();
        page.add(footer(f)).fillX().height(44f);
        root.add(page);

        popupLayer = popup(f);
        popupLayer.setVisible(false);
        popupOpen = false;
        // Stack stretches its children to fill the cell, so the popup must be hidden
        // rather than merely empty, or it would block the whole screen.
        root.add(popupLayer);

        // Stops are collected after both menu and footer exist, because the footer's buttons are
        // appended last.
        rebuildStops();
    }

    // ------------------------------------------------------------------- new ---

    private Table centerNew(FirstScreenFlow f) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoNew).row();
        c.add(kit.centered("NSO Classic", Face.BE_VIETNAM_BOLD, 34f, Palette.TEXT))
                .height(41f).padTop(dims.g(18f)).row();
        c.add(kit.centered("Ninja School Online \u00b7 b\u1ea3n c\u1ed5 \u0111i\u1ec3n", Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .height(24f).padTop(dims.g(6f)).row();

        // The flow decides whether logging in or creating an account is the
        // primary action; the other one becomes the glass button.
        FlatButton login;
        FlatButton createAccount;
        if (f.loginIsMain()) {
            login = kit.primary("\u0110\u0103ng nh\u1eadp", null, 400f, 54f, f::openLogin);
            createAccount = kit.glass("T\u1ea1o t\u00e0i kho\u1ea3n", Icon.EXTERNAL, 400f, 54f, f::createAccount);
            main = login;
        } else {
            main = kit.primary("T\u1ea1o t\u00e0i kho\u1ea3n", Icon.EXTERNAL, 400f, 54f, f::createAccount);
            login = kit.glass("\u0110\u0103ng nh\u1eadp", 400f, 54f, f::openLogin);
            // Here the glass button is the login button, so the second slot is filled by login.
            createAccount = login;
        }
        c.add(main).size(400f, 54f).padTop(dims.g(44f)).row();
        c.add(createAccount).size(400f, 54f).padTop(dims.g(12f)).row();
        middleStops.add(main);
        middleStops.add(createAccount);
        loginButton = login;

        // One guidance line below the buttons.
        ParagraphBox note = ParagraphBox.centered(theme, Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, 400f);
        note.setText("T\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c t\u1ea1o tr\u00ean game-portal.example, r\u1ed3i \u0111\u0103ng nh\u1eadp t\u1ea1i \u0111\u00e2y.");
        c.add(note).padTop(dims.g(18f)).row();

        addStatus(c);
        return c;
    }

    // ------------------------------------------------------------- returning ---

    private Table centerReturning(FirstScreenFlow f) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoBack).row();
        c.add(kit.centered("Ch\u00e0o m\u1eebng tr\u1edf l\u1ea1i", Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .height(24f).padTop(dims.g(22f)).row();
        accountLabel = kit.centered("", Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
        c.add(accountLabel).height(43f).minWidth(400f).padTop(dims.g(6f)).row();
        // A quiet line saying which server the player comes back to.
        serverLine = kit.centered("", Face.BE_VIETNAM_REGULAR, 15f, Palette.FAINT);
        c.add(serverLine).height(22f).minWidth(400f).padTop(dims.g(6f)).row();

        main = kit.primary("Ch\u01a1i ti\u1ebfp", null, 400f, 54f, f::playOn);
        c.add(main).size(400f, 54f).padTop(dims.g(40f)).row();
        middleStops.add(main);

        // Two links under the main button: switch account, or create a new one.
        FlatButton change = kit.link("\u0110\u1ed5i t\u00e0i kho\u1ea3n", Palette.SOFT, null, null, 0f, 44f, f::openLogin);
        FlatButton another = kit.link("T\u1ea1o t\u00e0i kho\u1ea3n m\u1edbi", Palette.SOFT, null, null, 0f, 44f, f::createAccount);
        Table links = new Table();
        // Links are sized to their own constructed width, so the cell never stretches or clips
        // them.
        links.add(change).size(change.getWidth(), 44f);
        links.add(kit.centered("\u00b7", Face.BE_VIETNAM_REGULAR, 15f, Palette.DIVIDER)).width(12f);
        links.add(another).size(another.getWidth(), 44f);
        c.add(links).padTop(dims.g(14f)).row();
        middleStops.add(change);
        middleStops.add(another);

        addStatus(c);
        return c;
    }

    private void addStatus(Table c) {
        // A fixed-width caption with the retry link directly under the text it
        // belongs to; the retry cell collapses to zero height while hidden.
        status = ParagraphBox.centered(theme, Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, STATUS_WIDTH);
        // Goes through the field rather than the parameter, so the click uses the flow from the
        // latest update.
        retry = kit.amberLink("Th\u1eed l\u1ea1i", 44f, () -> flow.retryInstall());
        retry.setVisible(false);
        Table slot = new Table();
        slot.add(status).row();
        // Starts at zero height, matching the hidden retry link.
        retryCell = slot.add(retry).size(retry.getWidth(), 0f);
        c.add(slot).padTop(dims.g(10f)).row();
    }

    // ---------------------------------------------------------------- footer ---

    private Table footer(FirstScreenFlow f) {
        Table footer = new Table();
        String name = f.state().serverName();
        // With no server name yet, the footer shows the default name instead of an empty label.
        String label = "M\u00e1y ch\u1ee7 " + (name.isEmpty() ? "NSO Classic" : name);
        serverButton = kit.link(label, Palette.MUTED, Icon.SERVER, Icon.CHEVRON_DOWN, 16f, 44f, this::togglePopup);
        // The negative left pad cancels the link's own inset so its text lines up with the page
        // edge.
        footer.add(serverButton).size(serverButton.getWidth(), 44f).left().padLeft(-12f);

        exitButton = null;
        if (exitVisible) {
            exitButton = kit.link("Tho\u00e1t", Palette.MUTED, null, null, 0f, 44f, f::exitApp);
            footer.add(exitButton).size(exitButton.getWidth(), 44f).padLeft(4f);
        }
        footer.add().expandX();
        if (version != null && !version.isEmpty()) {
            footer.add(kit.left("v" + version, Face.BE_VIETNAM_REGULAR, 14f, Palette.FAINT)).right();
        }
        return footer;
    }

    private Image logoImage() {
        Image img = new Image(logo);
        img.setScaling(Scaling.fit);
        return img;
    }

    // ----------------------------------------------------------------- popup ---

    private Actor popup(FirstScreenFlow f) {
        // Click-away sits behind the menu; clicking it closes the popup.
        Table catcher = new Table();
        Actor dismiss = new Actor();
        dismiss.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                closePopup();
            }
        });
        catcher.add(dismiss).expand().fill();

        Table menu = new Table();
        String[] names = f.state().serverNames;
        // No catalogue yet: show a single default entry rather than an empty menu.
        if (names.length == 0) names = new String[]{"NSO Classic"};
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            // Marks the picked server with amber text and a check icon.
            boolean current = i == f.state().serverIndex;
            FlatButton item = new FlatButton(theme, FlatButton.Style.LINK, names[i],
                    kit.font(Face.BE_VIETNAM_MEDIUM, 15f), current ? Palette.AMBER : Palette.TEXT,
                    10f, current ? Icon.CHECK : null, null, 16f, 240f, 40f, () -> {
                        // Uses the index captured per entry, not the loop variable.
                        flow.selectServer(index);
                        closePopup();
                    });
            menu.add(item).size(240f, 40f).row();
        }
        menu.pad(6f);
        menu.setBackground(theme.fill(Palette.GLASS_HOVER, 14f));

        // Bottom-left, just above the server button where it opened from.
        Table anchor = new Table();
        // The anchor lets clicks through except on the menu, so the catcher underneath still gets
        // clicks away from it.
        anchor.setTouchable(Touchable.childrenOnly);
        anchor.bottom().left();
        // The 76 unit bottom pad lifts the menu above the 44 unit footer row and the page padding.
        anchor.add(menu).padLeft(24f).padBottom(76f);

        Stack stack = new Stack();
        stack.add(catcher);
        stack.add(anchor);
        return stack;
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
        // Safe to call before a build; it only resets the flag.
        if (popupLayer != null) popupLayer.setVisible(false);
    }

    /** Rebuild the pad order: the middle controls first, then the retry link while
     *  it shows, then the server button and the exit link. */
    private void rebuildStops() {
        stops.clear();
        stops.addAll(middleStops);
        // The retry link is a real stop exactly when it is showing.
        if (retry != null && retry.isVisible()) stops.add(retry);
        stops.add(serverButton);
        if (exitButton != null) stops.add(exitButton);
        stopsChanged = true;
    }
}
